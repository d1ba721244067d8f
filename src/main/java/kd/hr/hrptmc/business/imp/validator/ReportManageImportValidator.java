/*
 * Checks each row of a report-management import against the other data in the same import and, for
 * jump targets, against the database. For every imported report, checkJumpReport first gathers the
 * jump-report targets from the "hrptmc_reportjump" rows that point back to it. Targets not
 * imported in this batch must already exist in the database. The main loop then requires the
 * report's "anobjid" to match the id of an analysis object in the same import. Failures are
 * written to the ImportLogger at row rowHeadNum + i, so the list order must match the sheet's row
 * order.
 */
package kd.hr.hrptmc.business.imp.validator;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;

@ExcludeFromJacocoGeneratedReport
public class ReportManageImportValidator extends AbstractImportValidator {

    @Override
    public boolean validateImpl(int rowHeadNum, ImportContext ctx, HREXPImpEnum impEnum, Map<String, List<DynamicObject>> allPreData,
                                Map<String, List<DynamicObject>> allExistData, ImportLogger importLogger) {
        List<DynamicObject> dynamicObjects = allPreData.get(impEnum.getNumber());
        List<DynamicObject> importAnObjObjects = allPreData.get(HREXPImpEnum.ANALYSEOBJECT.getNumber());
        List<DynamicObject> importPreIndexObjects = allPreData.get(HREXPImpEnum.PREINDEX.getNumber());
        List<DynamicObject> importReportPreIndex = allPreData.get("hrptmc_reportpreindex");
        List<DynamicObject> preReportJumpList = allPreData.get("hrptmc_reportjump");
        // Ids of every report in this import; checkJumpReport drops jump targets found here, so
        // only targets outside this batch are looked up in the database.
        List<Long> dynamicObjectIds = dynamicObjects.stream().map(data -> data.getLong("id")).collect(Collectors.toList());

        for (int i = 0; i < dynamicObjects.size(); i++) {
            DynamicObject dynamicObject = dynamicObjects.get(i);
            checkJumpReport(rowHeadNum, impEnum, importLogger, preReportJumpList, dynamicObjectIds, i, dynamicObject);

            // 校验分析对象
            if (importAnObjObjects == null || !importAnObjObjects.stream().anyMatch(data -> data.getLong("id") == dynamicObject.getLong("anobjid"))) {
                importLogger.log(rowHeadNum + i,
                        ResManager.loadKDString("依赖的分析对象不存在。", "ReportManageImportValidator_2", "hrmp-hrptmc-business", new Object[0]));
            }
        }
        return false;
    }

    /**
     * Example: row id 10 with jump rows {report 10 → 20}, {report 10 → 30}, {report 11 → 40} maps
     * to [20, 30, null]. If 30 is in this batch, the list becomes [20]. If the database count for
     * id 20 is 0, the row is logged.
     */
    private void checkJumpReport(int rowHeadNum, HREXPImpEnum impEnum, ImportLogger importLogger, List<DynamicObject> preReportJumpList, List<Long> dynamicObjectIds, int i, DynamicObject dynamicObject) {
        if (CollectionUtils.isEmpty(preReportJumpList)) {
            return;
        }
        List<Long> rptManageIdList = preReportJumpList.stream().map(dyObj -> {
            // Jump rows belonging to other reports map to null instead of being filtered out, so
            // the list keeps the size of preReportJumpList until the null removal below.
            if (dynamicObject.getLong("id") == dyObj.getLong("report")) {
                return dyObj.getLong("jumpreport");
            }
            return null;
        }).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(rptManageIdList)) {
            return;
        }

        rptManageIdList.removeAll(dynamicObjectIds);
        rptManageIdList.removeIf(Objects::isNull);
        if (CollectionUtils.isNotEmpty(rptManageIdList)) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(impEnum.getNumber());
            QFilter idFilter = new QFilter("id", "in", rptManageIdList);
            // 获取数据库中存在的跳转报表数量
            int existData = helper.count(impEnum.getNumber(), new QFilter[]{idFilter});
            // Compares the count of stored ids with the number of distinct targets looked up, so a
            // single unmatched target is enough to log the row.
            if (existData != rptManageIdList.stream().distinct().count()) {
                importLogger.log(rowHeadNum + i,
                        ResManager.loadKDString("跳转报表不存在，请检查配置。", "ReportManageImportValidator_1", "hrmp-hrptmc-business", new Object[0]));
            }
        }
    }
}
