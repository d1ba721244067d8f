/*
 * Rolls report rows up the administrative organization tree when tree display with sub-orgs is
 * requested, using an AlgoX job. doHandler turns the incoming DataSet into a DataSetX and adds a
 * long-number column through a map function if it is missing. Unless the summary info says
 * flattening was already done, it expands each row per ancestor level with
 * AdminOrgFlatMapFunction. Rows are then grouped and reduced per long number and ordered by it,
 * and the committed job's output is read back as a DataSet. Whatever the outcome, control passes
 * on to the next handler in the chain through doNext.
 */
package kd.hr.hrptmc.business.repcalculate.org.handler;

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.hrptmc.business.repcalculate.ReportCalculateHandler;
import kd.hr.hrptmc.business.repcalculate.algox.helper.AlgoxJobKeyHelper;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgFlatMapFunction;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgLongNumberMapFunction;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgReduceFunction;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * description: 行政组织值处理器
 */
public class AdminOrgGroupHandler extends ReportCalculateHandler {

    private static final Log LOGGER = LogFactory.getLog(AdminOrgGroupHandler.class);
    private static final String SESSION_JOB_NAME = "HR_REPORT_ADMIN_ORG_JOB_GROUP";
    private static final String SESSION_JOB_TITLE = "HR_REPORT_ADMIN_ORG_JOB_GROUP_TITLE";
    private final AdminOrgSummaryInfo adminOrgSummaryInfo;

    private String algoXJobKey;

    public AdminOrgGroupHandler(ReportCalculateInfo calculateInfo) {
        super(calculateInfo);
        this.adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        // A job key is set only when an analysis-object relation ID is present; the report ID
        // takes priority over that relation ID when both are non-zero.
        if (calculateInfo.getAnObjRelId() != null && calculateInfo.getAnObjRelId() != 0) {
            if (calculateInfo.getReportId() != null && calculateInfo.getReportId() != 0) {
                this.algoXJobKey = AlgoxJobKeyHelper.getRepAlgoxJobKeyByReportmanage(calculateInfo.getReportId());
            } else {
                this.algoXJobKey = AlgoxJobKeyHelper.getRepAlgoxJobKeyByAnalyseObject(calculateInfo.getAnObjRelId());
            }
        }

    }

    @Override
    public DataSet doHandler(DataSet dataSet) {
        if (checkNeedOrgGroup()) {
            calculateInfo.getCostTimeHelper().nestedStart();
            String traceId = TraceIdUtil.getCurrentTraceIdString();
            // Appending the current trace ID keeps session names distinct across concurrent
            // calculations for the same report.
            JobSession session = AlgoX.createSession(SESSION_JOB_NAME + algoXJobKey + "_" + traceId,
                    SESSION_JOB_TITLE + algoXJobKey + "_" + traceId);
            DataSet resultDataSet = dataSet;
            LOGGER.info("[repcalculate-ALGOX] AdminOrgGroupHandler doHandler algoXJobKey:{}", algoXJobKey);
            // Without both org maps the session is left unused and the input DataSet is passed on
            // unchanged.
            if (adminOrgSummaryInfo.getAdminOrgIdMap() != null && adminOrgSummaryInfo.getAdminLongNumberMap() != null) {
                // 预设索引字段的唯一键
                Set<String> presetIndexFields = calculateInfo.getRowFieldList().stream()
                        .filter(field -> field instanceof PresetIndexField).map(ReportField::getUniqueKey)
                        .collect(Collectors.toSet());
                // 行政组织处理
                DataSetX dataSetX = session.fromInput(new DataSetInput(dataSet));
                int fieldIndex = dataSetX.getRowMeta().getFieldIndex("ROW_FIELD_ADMIN_ORG_LONG_NUMBER", false);
                DataSetX addLongStructNumberDataSetX = dataSetX;
                RowMeta newRowMeta = dataSetX.getRowMeta();
                if (fieldIndex < 0) { // 说明查询数据集里面没有查长编码字段
                    addLongStructNumberDataSetX = dataSetX.map(
                            new AdminOrgLongNumberMapFunction(adminOrgSummaryInfo, dataSetX.getRowMeta()));
                    newRowMeta = addLongStructNumberDataSetX.getRowMeta();
                }
                DataSetX newResultDataSetX = addLongStructNumberDataSetX;
                if (!adminOrgSummaryInfo.getHasDoneFlatMap()) {
                    newResultDataSetX = addLongStructNumberDataSetX
                            .flatMap(new AdminOrgFlatMapFunction(adminOrgSummaryInfo, newRowMeta, calculateInfo));
                }
                // Grouping on the long number merges the per-ancestor copies produced by the flat
                // map into one row per org level.
                newResultDataSetX = newResultDataSetX
                        .groupBy(new String[]{"ROW_FIELD_ADMIN_ORG_LONG_NUMBER"})
                        .reduceGroup(new AdminOrgReduceFunction(newRowMeta, presetIndexFields))
                        .orderBy(new String[]{"ROW_FIELD_ADMIN_ORG_LONG_NUMBER"});
                DataSetOutput output = new DataSetOutput(newResultDataSetX.getRowMeta());
                String id = output.getId();
                newResultDataSetX.output(output);
                // The pipeline runs on commit, waiting at most 600 seconds, and only afterwards
                // can the output be read by its ID.
                session.commit(600, TimeUnit.SECONDS);
                resultDataSet = session.readDataSet(id);
            }
            calculateInfo.getCostTimeHelper().logCost(AdminOrgGroupHandler.class.getSimpleName(),
                    AdminOrgGroupHandler.class.getSimpleName());
            return doNext(resultDataSet);
        }
        // When tree display or sub-org inclusion is off, the data passes through untouched.
        return doNext(dataSet);
    }

    /**
     * 是否需要按行政组织分组汇总
     */
    private boolean checkNeedOrgGroup() {
        return adminOrgSummaryInfo != null && adminOrgSummaryInfo.getTreeShow()
                && adminOrgSummaryInfo.getIncludeSubOrg();
    }

}
