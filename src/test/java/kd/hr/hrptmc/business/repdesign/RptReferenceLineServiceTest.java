/*
 * Checks RptReferenceLineService: reference-line configs that are saved, read back, replaced and
 * deleted, and the display name given to a legend value. Configs are saved under two ids; the
 * first groups them for deleteRefLineConfig and the second is what queryRefLineConfig reads by.
 * Display names come from the sample data plus one analysis-object group item saved before the
 * tests.
 */
package kd.hr.hrptmc.business.repdesign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.AssignObjInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReferenceLineInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.example.SampleCalculation;
import kd.hr.hrptmc.example.SampleData;

public class RptReferenceLineServiceTest {
    private final RptReferenceLineService service = RptReferenceLineService.getInstance();

    @BeforeClass
    public static void load() {
        SampleData.load();
        // The group item ties the number "senior" to the name "Senior staff" under group field 7,
        // which the display-name test relies on.
        DynamicObject item = new DynamicObject("hrptmc_anobjgroupitem");
        item.set("id", 71L);
        item.set("groupfield", 7L);
        item.set("number", "senior");
        item.set("name", new LocaleString("Senior staff"));
        new HRBaseServiceHelper("hrptmc_anobjgroupitem").saveOne(item);
    }

    /**
     * Every line gets the same style, and with no content arguments the content stays null rather
     * than an empty array.
     */
    private static ReferenceLineInfo line(String name, String fixValue, String... content) {
        ReferenceLineInfo line = new ReferenceLineInfo();
        line.setDn(new LocaleString(name));
        line.setLs(new String[]{"solid", "#00ff00"});
        line.setFv(fixValue);
        line.setDc(content.length == 0 ? null : content);
        return line;
    }

    @Test
    public void savesLinesInOrderAndReplacesOrDeletesThem() {
        // Saving under 1 and 10 stores the two lines, and the query returns them in the order
        // given.
        service.saveRefLineConfig(1L, 10L, Arrays.asList(line("Floor", "12.5", "name", "value"), line("Cap", null)));
        List<ReferenceLineInfo> lines = service.queryRefLineConfig(10L);
        assertEquals("Floor", lines.get(0).getDn().getLocaleValue());
        assertEquals("12.5", lines.get(0).getFv());
        assertArrayEquals(new String[]{"name", "value"}, lines.get(0).getDc());
        assertArrayEquals(new String[]{"solid", "#00ff00"}, lines.get(1).getLs());
        assertNull(lines.get(1).getDc());

        // Saving again under the same ids replaces the earlier lines, leaving one.
        service.saveRefLineConfig(1L, 10L, Arrays.asList(line("Only", "1")));
        assertEquals(1, service.queryRefLineConfig(10L).size());
        service.saveRefLineConfig(1L, 11L, Arrays.asList(line("Other", "2")));
        // Deleting by the first id removes the lines stored under both 10 and 11.
        service.deleteRefLineConfig(1L);
        assertTrue(service.queryRefLineConfig(10L).isEmpty() && service.queryRefLineConfig(11L).isEmpty());
    }

    @Test
    public void turnsLegendValuesIntoTheirDisplayNames() {
        ReportManageConfigInfo config = new ReportManageConfigInfo();
        config.setAssignObj(new AssignObjInfo());
        config.getAssignObj().setAnObj(new AssignObjInfo.AnObj());
        config.getAssignObj().getAnObj().setId("1");
        FieldInfo group = SampleCalculation.legend("level", "text", "normal", null);
        group.setGroupField(true);
        // Group field id 7 matches the item saved in load, so "senior" maps to its name, while
        // "junior", which has no item, comes back unchanged.
        group.setGroupFieldId("7");

        assertEquals("Senior staff", service.getRefFieldDisplayName(group, config, "senior"));
        assertEquals("junior", service.getRefFieldDisplayName(group, config, "junior"));
        assertEquals("Female", service.getRefFieldDisplayName(SampleCalculation.legend("gender", "combo", "normal", null), config, "2"));
        // The checkbox values 1 and 0 map to the two texts asserted here.
        assertEquals("是", service.getRefFieldDisplayName(SampleCalculation.legend("active", "checkbox", "normal", null), config, "1"));
        assertEquals("否", service.getRefFieldDisplayName(SampleCalculation.legend("active", "checkbox", "normal", null), config, "0"));
        assertEquals("R&D", service.getRefFieldDisplayName(SampleCalculation.legend("dept.name", "basedata", "basedata", "sample_dept"), config, "12"));
        // For a text field the value is looked up among the sample records: 3 gives the name Cid,
        // while 99 finds none and is returned as it is.
        assertEquals("Cid", service.getRefFieldDisplayName(SampleCalculation.legend("name", "text", "normal", null), config, "3"));
        assertEquals("99", service.getRefFieldDisplayName(SampleCalculation.legend("name", "text", "normal", null), config, "99"));
    }
}
