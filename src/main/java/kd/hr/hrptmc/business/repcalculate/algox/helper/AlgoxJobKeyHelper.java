/*
 * Builds AlgoX job keys by joining a fixed prefix and a name with an underscore. The prefix is PRE
 * for a given analysis-object name, AN for the name loaded for an analysis-object id, and REP for
 * the name loaded for a report-management id. The two id-based methods each query one record
 * through a static service helper bound to that entity.
 */
package kd.hr.hrptmc.business.repcalculate.algox.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

/**
 * algox作业命名key规则帮助类
 */
public class AlgoxJobKeyHelper {

    private static final HRBaseServiceHelper ANALYSEOBJECT_SERVICE_HELPER = new HRBaseServiceHelper("hrptmc_analyseobject");
    private static final HRBaseServiceHelper REPORTMANAGE_SERVICE_HELPER = new HRBaseServiceHelper("hrptmc_reportmanage");

    @ExcludeFromJacocoGeneratedReport
    public static String getPreAlgoxJobKeyByAnalyseObject(String analyseobjectName) {
        // For the name "x" the key is "PRE_x". String.join writes a null name as the text "null".
        return String.join("_", "PRE", analyseobjectName);
    }

    @ExcludeFromJacocoGeneratedReport
    public static String getRepAlgoxJobKeyByAnalyseObject(Long analyseobjectId) {
        DynamicObject dynamicObject = ANALYSEOBJECT_SERVICE_HELPER.queryOne(analyseobjectId);
        return String.join("_", "AN", dynamicObject.getString("name"));
    }

    public static String getRepAlgoxJobKeyByReportmanage(Long reportmanageId) {
        DynamicObject dynamicObject = REPORTMANAGE_SERVICE_HELPER.queryOne(reportmanageId);
        // The key uses the record's name field, so two report records with the same name produce
        // the same key.
        return String.join("_", "REP", dynamicObject.getString("name"));
    }

}
