/*
 * Seeds one stored report, then hands the validator three imported reports, one analyse object and
 * four jump links, and expects exactly two row messages. Row numbers start at the first argument
 * of validateImpl, so the three imported reports land on rows 3, 4 and 5.
 */
package kd.hr.hrptmc.business.imp.validator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportContext;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;

public class ReportManageImportValidatorTest {

    /**
     * Builds an entity row from alternating key and value arguments; an odd count of arguments
     * reads past the array end on the last key.
     */
    private static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject dynamicObject = new DynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            dynamicObject.set((String) keyValues[i], keyValues[i + 1]);
        }
        return dynamicObject;
    }

    @Test
    public void logsRowsWhoseAnalyseObjectOrJumpTargetIsMissing() {
        HRBaseServiceHelper reportHelper = new HRBaseServiceHelper("hrptmc_reportmanage");
        // Report 9020 exists only in storage, so the jump 9010→9020 has to be resolved against
        // saved data rather than the import batch.
        reportHelper.saveOne(row("hrptmc_reportmanage", "id", 9020L, "number", "stored", "name", "Stored", "anobjid", 1L));

        Map<String, List<DynamicObject>> preData = new HashMap<>();
        preData.put("hrptmc_reportmanage", Arrays.asList(
            row("hrptmc_reportmanage", "id", 9010L, "anobjid", 1L),
            row("hrptmc_reportmanage", "id", 9030L, "anobjid", 2L),
            row("hrptmc_reportmanage", "id", 9040L, "anobjid", 1L)));
        preData.put("hrptmc_analyseobject", Arrays.asList(row("hrptmc_analyseobject", "id", 1L)));
        // Row 3 (9010) links to the stored 9020 twice and to 9030 from the same batch; row 5
        // (9040) links to 9999, which exists nowhere.
        preData.put("hrptmc_reportjump", Arrays.asList(
            row("hrptmc_reportjump", "report", 9010L, "jumpreport", 9020L),
            row("hrptmc_reportjump", "report", 9010L, "jumpreport", 9020L),
            row("hrptmc_reportjump", "report", 9010L, "jumpreport", 9030L),
            row("hrptmc_reportjump", "report", 9040L, "jumpreport", 9999L)));

        ImportLogger logger = new ImportLogger();
        new ReportManageImportValidator().validateImpl(3, new ImportContext(), HREXPImpEnum.REPORTMANAGE, preData,
            new HashMap<>(), logger);

        Map<Integer, List<String>> messages = logger.getRowMessages();
        // Only two messages: row 3 gets none, so a repeated link and links to stored or batch
        // reports all pass.
        assertEquals(2, messages.size());
        // Row 4 (9030) points at analyse object 2, which is absent from the batch.
        assertEquals(Arrays.asList("依赖的分析对象不存在。"), messages.get(4));
        assertEquals(Arrays.asList("跳转报表不存在，请检查配置。"), messages.get(5));
    }
}
