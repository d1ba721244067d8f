/*
 * Adds rows for administrative organizations that sit in the summary tree but have no data in the
 * report dataset, then runs the enlarged dataset through an AlgoX job that adds a structure
 * long-number field and expands rows with a flat-map. doHandler does this only when a row field is
 * a preset index field and tree display or sub-organization inclusion is on; otherwise the dataset
 * passes unchanged to the next handler. It first collects the organizations already present from a
 * copy of the input. It then walks the organization tree recursively in buildAdminOrgRow to append
 * the missing ones, unions them in, and marks the summary info as flat-mapped. The job key set in
 * the constructor becomes part of the AlgoX session name.
 */
package kd.hr.hrptmc.business.repcalculate.org.handler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.repcalculate.ReportCalculateHandler;
import kd.hr.hrptmc.business.repcalculate.algox.helper.AlgoxJobKeyHelper;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgFlatMapFunction;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgLongNumberMapFunction;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * 行政组织汇总处理器
 */
public class AdminOrgHandler extends ReportCalculateHandler {

    private static final Log LOGGER = LogFactory.getLog(AdminOrgGroupHandler.class);

    private final AdminOrgSummaryInfo adminOrgSummaryInfo;

    private static final String SESSION_JOB_NAME = "HR_REPORT_ADMIN_ORG_JOB_GROUP";
    private static final String SESSION_JOB_TITLE = "HR_REPORT_ADMIN_ORG_JOB_GROUP_TITLE";

    /**
     * Stays null when the analyse-object relation id is null or zero, because the constructor
     * returns early; string concatenation then puts "null" into the session name.
     */
    private String algoXJobKey;

    private final boolean isAlgoX;

    public AdminOrgHandler(ReportCalculateInfo calculateInfo, boolean isAlgoX) {
        super(calculateInfo);
        this.adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();

        this.isAlgoX = isAlgoX;

        if (calculateInfo.getAnObjRelId() == null || calculateInfo.getAnObjRelId() == 0) {
            return;
        }

        // A non-null, non-zero report id takes precedence over the analyse-object relation id when
        // deriving the job key.
        this.algoXJobKey = calculateInfo.getReportId() != null && calculateInfo.getReportId() != 0 ?
            AlgoxJobKeyHelper.getRepAlgoxJobKeyByReportmanage(calculateInfo.getReportId()) :
            AlgoxJobKeyHelper.getRepAlgoxJobKeyByAnalyseObject(calculateInfo.getAnObjRelId());
    }

    @Override
    public DataSet doHandler(DataSet dataSet) {

        if (hasPresetIndex()) {

            // Opens the timing scope closed by logCost below, or by the one in the branch without
            // a root organization.
            calculateInfo.getCostTimeHelper().nestedStart();
            LOGGER.info("[repcalculate-ALGOX] AdminOrgGroupHandler doHandler for preset index algoXJobKey:{}", algoXJobKey);

            // 获取可见的行政组织
            AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
            if (adminOrgSummaryInfo != null) {
                // Missing organization rows are only needed when the tree is shown or
                // sub-organizations are included.
                if (adminOrgSummaryInfo.getTreeShow() || adminOrgSummaryInfo.getIncludeSubOrg()) {
                    // 根据行政组织id构建行政组织树
                    Map<Long, AdminOrg> adminOrgMap = adminOrgSummaryInfo.getAdminOrgIdMap();
                    AdminOrg rootOrg = adminOrgMap.get(adminOrgSummaryInfo._getRootOrgId());

                    if (rootOrg != null) {

                        // 查询在数据集中已存在的行政组织
                        Map<Long, String> adminOrgValueMap = new HashMap<>(16);

                        // 行政组织id字段，行政组织字段对应的字段下标
                        int orgIdIndex;
                        // Stays -1 when no store field mapping matches; the names read are then
                        // null, and since no column index equals -1, buildAdminOrgRow leaves
                        // every name column null.
                        int orgFieldAliasIndex = -1;

                        // The loop below reads the copy, leaving dataSet itself for the union.
                        DataSet copy = dataSet.copy();
                        String adminOrgSelectField = adminOrgSummaryInfo.getAdminOrgSelectField();
                        String adminOrgFieldAlias = adminOrgSummaryInfo.getAdminOrgFieldAlias();
                        if (isAlgoX) {
                            // In AlgoX mode column names carry "_DOC_SPLIT_" in place of dots, so
                            // "adminorg.id" is looked up as "adminorg_DOC_SPLIT_id".
                            adminOrgSelectField = adminOrgSelectField.replace(".", "_DOC_SPLIT_");
                            adminOrgFieldAlias = adminOrgFieldAlias.replace(".", "_DOC_SPLIT_");
                        }

                        orgIdIndex = copy.getRowMeta().getFieldIndex(adminOrgSelectField);

                        if (calculateInfo.getStoreFieldMapList() != null && !calculateInfo.getStoreFieldMapList().isEmpty()) {
                            // 针对 adminorg.id，adminorg.name，adminorg.number ,adminorg.simplename的场景需要找到adminorg_id对应的实际数据集字段
                            for (RptMetaFieldMap rptMetaFieldMap : calculateInfo.getStoreFieldMapList()) {
                                if (HRStringUtils.equals(rptMetaFieldMap.getMetaFieldNumber(), adminOrgSelectField)) {
                                    // 拿到实际的mname
                                    String suffix = adminOrgSummaryInfo.getAdminOrgFieldAlias().substring(adminOrgSummaryInfo.getAdminOrgFieldAlias().lastIndexOf("."));
                                    String originNum = rptMetaFieldMap.getFieldAlias().replace(".id", suffix);
                                    for (RptMetaFieldMap metaFieldMap : calculateInfo.getStoreFieldMapList()) {
                                        if (HRStringUtils.equals(metaFieldMap.getFieldAlias(), originNum)) {
                                            orgFieldAliasIndex = copy.getRowMeta().getFieldIndex(metaFieldMap.getMetaFieldNumber());
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        } else {
                            // Without store field mappings, the alias itself names the column.
                            orgFieldAliasIndex = copy.getRowMeta().getFieldIndex(adminOrgFieldAlias);
                        }
                        // Duplicate organization ids keep the last name read; only which keys are
                        // present matters to buildAdminOrgRow.
                        for (Row row : copy) {
                            Long orgId = row.getLong(orgIdIndex);
                            String orgName = orgFieldAliasIndex < 0 ? null : row.getString(orgFieldAliasIndex);
                            adminOrgValueMap.put(orgId, orgName);
                        }

                        // 构建数据集
                        DataSetBuilder dataSetBuilder = Algo.create("AdminOrgQuery").createDataSetBuilder(dataSet.getRowMeta());
                        // 展示字段
                        String showField = adminOrgSummaryInfo.getAdminOrgFieldAlias().substring(adminOrgSummaryInfo.getAdminOrgFieldAlias().lastIndexOf(".") + 1);
                        buildAdminOrgRow("", rootOrg, orgIdIndex, orgFieldAliasIndex, showField, dataSetBuilder, dataSet.getRowMeta(), adminOrgValueMap);
                        // The appended rows carry only the id and display value; every other
                        // column is null.
                        dataSet = dataSet.union(dataSetBuilder.build());

                        String traceId = TraceIdUtil.getCurrentTraceIdString();
                        // The trace id keeps sessions for the same job key apart between
                        // concurrent requests.
                        JobSession session =
                            AlgoX.createSession(SESSION_JOB_NAME + algoXJobKey + "_" + traceId, SESSION_JOB_TITLE + algoXJobKey + "_" + traceId);

                        // 结构长编码
                        DataSetX dataSetX = session.fromInput(new DataSetInput(dataSet));
                        // 添加结构长编码字段
                        DataSetX addLongStructNumberDataSetX = dataSetX.map(new AdminOrgLongNumberMapFunction(adminOrgSummaryInfo, dataSetX.getRowMeta()));

                        // 查询可见的行政组织明细
                        RowMeta newRowMeta = addLongStructNumberDataSetX.getRowMeta();
                        // The row meta is read after the map because the map adds the long-number
                        // column.
                        DataSetX newResultDataSetX =
                            addLongStructNumberDataSetX.flatMap(new AdminOrgFlatMapFunction(adminOrgSummaryInfo, newRowMeta, calculateInfo));

                        DataSetOutput output = new DataSetOutput(newResultDataSetX.getRowMeta());
                        String id = output.getId();
                        newResultDataSetX.output(output);
                        // Blocks for up to 600 seconds; the result is then read back by the
                        // output's id.
                        session.commit(600, TimeUnit.SECONDS);
                        dataSet = session.readDataSet(id);

                        // 执行过flatMap方法
                        adminOrgSummaryInfo.setHasDoneFlatMap(true);
                    } else {
                        calculateInfo.getCostTimeHelper().logCost("AdminOrgHandler", "AdminOrgHandler");
                        return doNext(dataSet);
                    }
                }
            }

            calculateInfo.getCostTimeHelper().logCost("AdminOrgHandler", "AdminOrgHandler");
        }

        return doNext(dataSet);
    }

    /**
     * Depth-first walk that appends a row for each organization missing from adminOrgValueMap.
     * structLongNumber is the "!"-joined id path of the ancestors: for root 1, child 2 and
     * grandchild 3, the call for 3 receives "1!2".
     */
    private void buildAdminOrgRow(String structLongNumber, AdminOrg currentOrg, int orgIdIndex, int orgFieldAliasIndex, String showField,
        DataSetBuilder dataSetBuilder, RowMeta rowMeta, Map<Long, String> adminOrgValueMap) {
        List<AdminOrg> childOrgList = currentOrg.getChildOrgList();
        long orgId = currentOrg.getOrgId();
        // Organizations already in the data get no new row, but their children are still visited.
        if (!adminOrgValueMap.containsKey(orgId)) {
            Field[] fields = rowMeta.getFields();
            Object[] rowValues = new Object[fields.length];
            for (int i = 0; i < rowValues.length; i++) {
                if (i == orgIdIndex) {
                    rowValues[i] = orgId;
                } else if (i == orgFieldAliasIndex) {
                    rowValues[i] = currentOrg.getShowValue(showField);
                } else {
                    rowValues[i] = null;
                }
            }
            dataSetBuilder.append(rowValues);
        }

        if (childOrgList != null && !childOrgList.isEmpty()) {
            // The path is extended only when there are children to pass it to.
            if (HRStringUtils.isEmpty(structLongNumber)) {
                structLongNumber = String.valueOf(currentOrg.getOrgId());
            } else {
                structLongNumber = structLongNumber + "!" + currentOrg.getOrgId();
            }

            for (AdminOrg child : childOrgList) {
                // 已在当前路径上的组织不再递归，避免循环引用
                Set<String> structNumbers = Arrays.stream(structLongNumber.split("!")).collect(Collectors.toSet());

                if (!structNumbers.contains(String.valueOf(child.getOrgId()))) {
                    buildAdminOrgRow(structLongNumber, child, orgIdIndex, orgFieldAliasIndex, showField, dataSetBuilder, rowMeta, adminOrgValueMap);
                } else {
                    LOGGER.info("AdminOrgHandler.buildAdminOrgRow: orgId: {}, orgNum: {}, orgLongNumber: {}",
                        child.getOrgId(), child.getOrgNumber(), child.getStructLongNumber());
                }
            }
        }
    }

    /**
     * True when any row field is a preset index field; an empty field list gives false.
     */
    private boolean hasPresetIndex() {
        // 存在编码、名称指标
        return calculateInfo.getRowFieldList().stream()
            .anyMatch(field -> field instanceof PresetIndexField);
    }
}
