/*
 * Lets a click on a report preview cell or chart open another report, filtered by the clicked
 * values, and keeps the jump rules that drive this. clickLink and chartClickLink choose a config
 * and resolve the target report. They turn the clicked data into QFilters and pack those, plus the
 * source report's where filters, as serialized strings into the custom params of a new-tab
 * FormShowParameter. On the opened preview, addJumpQFilters reads the same param keys back into
 * the RptFilterInfo, so the keys used on both sides must stay in step. Other methods trim the
 * cached config list when columns are deleted or pivoted, flag header leaves as hyperlinks, and
 * load and save configs in hrptmc_reportjump keyed by the work report.
 */
package kd.hr.hrptmc.business.repdesign.jump;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;

/**
 * One shared instance serves all callers, so every piece of report data comes in through method
 * parameters; the only instance state is the jump config helper.
 */
public class ReportJumpConfigService implements ReportManageConstants, ReportManageConstants.RptJumpConfigConstants {

    /**
     * volatile makes a thread that reads a non-null value in getInstance see a fully built
     * instance, which the double-checked lock relies on.
     */
    private static volatile ReportJumpConfigService service = null;

    /**
     * Bound to the jump config entity; queryReportJumpConfig and saveReportJumpConfig select rows
     * by the workrpt field, while deleteReportJumpConfig selects them by the report field.
     */
    private final HRBaseServiceHelper jumpConfigHelper = new HRBaseServiceHelper("hrptmc_reportjump");

    private static final String PAGE_KEY_JUMP_CONFIG = "ReportJumpConfigKey";

    private static final Log LOGGER = LogFactory.getLog(ReportJumpConfigService.class);

    private ReportJumpConfigService() {}

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance; after the first creation the lock is never taken again.
     */
    public static ReportJumpConfigService getInstance() {
        if (service == null) {
            synchronized (ReportJumpConfigService.class) {
                if (service == null) {
                    service = new ReportJumpConfigService();
                }
            }
        }
        return service;
    }

    /**
     * 添加报表跳转过滤条件，解析过滤条件并在取数前添加到取数条件中
     *
     * @param rptFilterInfo rptFilterInfo
     */
    public void addJumpQFilters(RptFilterInfo rptFilterInfo, IFormView view) {
        // Only getJumpFormShowParameter sets this marker to "true", so a preview opened any other
        // way returns here and its filters are left untouched.
        if (!"true".equals(view.getFormShowParameter().getCustomParam("mark_is_report_jump_view"))) {
            return;
        }

        // These are the source report's where filters, present only when the source had some; they
        // are added before the click filters, and both kinds go into the same where list.
        List<String> whereFilters = (List<String>) view.getFormShowParameter().getCustomParam("reportWhereFilters");
        if (whereFilters != null && !whereFilters.isEmpty()) {
            whereFilters.forEach(qFilterStr -> rptFilterInfo.addWhereQFilter(QFilter.fromSerializedString(qFilterStr)));
        }

        // Filters built from the clicked values; the source always sets this key, possibly to an
        // empty list, in which case only an info line is logged.
        List<String> jumpQFilters = (List<String>) view.getFormShowParameter().getCustomParam("jumpQFilters");
        if (jumpQFilters == null || jumpQFilters.isEmpty()) {
            LOGGER.info("ReportPreview Add JumpQFilter Filter is Null.");
        } else {
            LOGGER.info("ReportPreview Add JumpQFilter start transfer");
            long startTime = System.currentTimeMillis();
            jumpQFilters.forEach(qFilterStr -> rptFilterInfo.addWhereQFilter(QFilter.fromSerializedString(qFilterStr)));
            LOGGER.info("ReportPreview Add JumpQFilter whereQFilters: {}, cost time: {}",
                    rptFilterInfo.getWhereQFilter(),
                    (System.currentTimeMillis() - startTime));
        }

    }

    /**
     * 设置表头设置可跳转的字段
     *
     * @param reportConfigInfo 报表配置数据
     * @param reportInfo 报表预览数据
     */
    public void setTableHeadHyperLink(ReportConfigInfo reportConfigInfo, ReportInfo reportInfo) {
        // Any exception is logged and swallowed, so the preview still renders, just without link
        // flags on the header.
        try {
            List<ReportJumpConfigBo> reportJumpConfigList = reportConfigInfo.getReportJumpConfigList();
            if (reportJumpConfigList == null || reportJumpConfigList.isEmpty()) {
                return;
            }

            // Builds the union of every alias named in any rule group; for example, groups "a,b"
            // and "b,c" give {a, b, c}.
            Set<String> hyperLinkFields = Sets.newHashSetWithExpectedSize(16);
            reportJumpConfigList.forEach(config -> {
                String[] split = config.getRuleGroup().split(",");
                hyperLinkFields.addAll(Arrays.asList(split));
            });

            List<ReportHeadRowInfo> hf = reportInfo.getHead().getHf();
            for (ReportHeadRowInfo reportHeadRowInfo : hf) {
                setHeadHyperLink(reportHeadRowInfo, hyperLinkFields);
            }
        } catch (Exception exception) {
            LOGGER.error("ReportJumpConfigService.setTableHeadHyperLink error: ", exception);
        }
    }

    /**
     * 表头设置可跳转的字段，递归处理table head
     *
     * @param rowInfo    head
     * @param hyperLinkFields 可跳转的字段
     */
    private void setHeadHyperLink(ReportHeadRowInfo rowInfo, Set<String> hyperLinkFields) {
        List<ReportHeadRowInfo> children = rowInfo.getChildren();
        if (children == null || children.isEmpty()) {
            String codeAlias = rowInfo.getCodeAlias();
            if (codeAlias.contains("β")) {
                codeAlias = codeAlias.substring(codeAlias.indexOf("β") + 1);
            }
            if (hyperLinkFields.contains(codeAlias)) {
                rowInfo.setHyperLink(true);
            }
        } else {
            for (ReportHeadRowInfo child : children) {
                setHeadHyperLink(child, hyperLinkFields);
            }
        }
    }

    /**
     * 行转列时更新跳转规则配置缓存，移除已删除列字段配置的跳转
     *
     * @param rowColTransposition 行转列数据配置
     * @param reportConfigInfo    报表缓存配置数据
     */
    public void updateJumpConfigCache(MergeInfo rowColTransposition, ReportConfigInfo reportConfigInfo) {
        List<ReportJumpConfigBo> reportJumpConfigList = reportConfigInfo.getReportJumpConfigList();
        if (reportJumpConfigList == null || reportJumpConfigList.isEmpty()) {
            return;
        }

        Set<String> pivotFields = Sets.newHashSetWithExpectedSize(16);
        List<RowFieldInfo> headers = rowColTransposition.getHeaders();
        for (RowFieldInfo header : headers) {
            String numberAlias = header.getGroupName().getNumberAlias();
            pivotFields.add(numberAlias);
            header._getChildFields().forEach(field -> pivotFields.add(field.getNumberAlias()));
        }

        for (String pivotField : pivotFields) {
            updateJumpConfigCache(pivotField, reportConfigInfo);
        }

    }

    /**
     * 更新跳转规则配置缓存，移除已删除列字段配置的跳转
     *
     * @param deleteFieldAlias 删除的字段别名
     * @param reportConfigInfo 报表缓存配置数据
     */
    public void updateJumpConfigCache(String deleteFieldAlias, ReportConfigInfo reportConfigInfo) {
        List<ReportJumpConfigBo> reportJumpConfigList = reportConfigInfo.getReportJumpConfigList();

        if (reportJumpConfigList == null || reportJumpConfigList.isEmpty()) {
            return;
        }

        // 类型为2、3、4的报表，删除列字段时直接删除所有的跳转配置
        if ("2".equals(reportConfigInfo.getType())
                || "3".equals(reportConfigInfo.getType())
                || "4".equals(reportConfigInfo.getType())) {
            reportJumpConfigList.clear();
            return;
        }

        // An explicit iterator is used so that configs can be removed during the traversal without
        // a ConcurrentModificationException.
        Iterator<ReportJumpConfigBo> iterator = reportJumpConfigList.iterator();
        while (iterator.hasNext()) {
            ReportJumpConfigBo reportJumpConfigBo = iterator.next();
            String ruleGroup = reportJumpConfigBo.getRuleGroup();
            // Collectors.toList gives a list that can be modified. The remove below would throw on
            // an Arrays.asList view whenever the alias is present.
            List<String> ruleGroupList = Arrays.stream(ruleGroup.split(",")).collect(Collectors.toList());
            // Removes only the first occurrence; the list is used solely for the emptiness test,
            // so for example "a" deleted from "a" leaves it empty and the config goes.
            ruleGroupList.remove(deleteFieldAlias);
            if (ruleGroupList.isEmpty()) {
                iterator.remove();
            } else {
                List<ReportJumpConfigBo.ReportJumpRuleEntryBo> jumpRuleEntry = reportJumpConfigBo.getJumpRuleEntry();
                jumpRuleEntry.removeIf(row -> HRStringUtils.equals(row.getSourceField(), deleteFieldAlias));
            }
        }

    }

    //图表点击跳转
    public FormShowParameter chartClickLink(Map<String, String> allFieldData, ReportManageConfigInfo reportManageConfigInfo, List<QFilter> whereFilters, StringBuilder errorMsg) {
        List<ReportJumpConfigBo> reportJumpConfigList = reportManageConfigInfo.getReportConfig().getReportJumpConfigList();
        if (reportJumpConfigList == null || reportJumpConfigList.isEmpty()) {
            return null;
        }

        Long reportId = Long.valueOf(reportJumpConfigList.get(0).getJumpReportId());

        DynamicObject reportDy;

        // A same-object jump looks the report up together with the current analysis object id, so
        // a target report that belongs to another object resolves to null here.
        if (reportJumpConfigList.get(0).getJumpSameAnObj()) {
            //本对象内跳转
            long anObjId =  Long.parseLong(reportManageConfigInfo.getAssignObj().getAnObj().getId());
            reportDy = ReportManageService.getRptManage(reportId, anObjId);
        } else {
            //跨对象跳转
            reportDy = ReportManageService.getRptManage(reportId);
        }
        if (reportDy == null) {
            return null;
        }

        //获取图表点击字段对应的条件列表
        List<QFilter> qFilters = getQFilters(reportManageConfigInfo, allFieldData);

        //跨对象跳转 检测目标报表对象是否有字段可配置点击字段的过滤值
        if(!reportJumpConfigList.get(0).getJumpSameAnObj()){

            // For a cross-object jump every filter property must be a query field alias of the
            // target report's object. The first one missing stops the jump, so no partial filter
            // set is ever sent.
            Long JumpAnObjId = ReportManageService.getAnObjId(reportId);
            List<String> fieldList = AnalyseObjectService.getInstance().getQueryFieldAliasList(JumpAnObjId);

            for(QFilter qFilter : qFilters){
                String aliasKey = qFilter.getProperty();
                if(fieldList.contains(aliasKey)){
                    continue;
                }else {
                    //目标报表没有当前点击字段的字段不跳转
                    errorMsg.append(ResManager.loadKDString("目标报表缺失当前点击字段信息，无法跳转，请联系管理员检查配置。",
                            "ReportJumpConfigService_1",
                            "hrmp-hrptmc-business",
                            new Object[0]));
                    return null;
                }
            }
        }
        return getJumpFormShowParameter(reportId, reportDy.getString("name"), qFilters, whereFilters);
    }

    /**
     * Each chart key is reduced to its origin alias and looked up among the assigned object's
     * query fields. Keys with no matching field yield null and are skipped, so the result can hold
     * fewer filters than the map has entries. toMap would throw if two query fields shared an
     * alias.
     */
    private List<QFilter> getQFilters(ReportManageConfigInfo reportManageConfigInfo, Map<String, String> allFieldData) {
        List<QFilter> qFilters = new ArrayList<>(allFieldData.size());

        Map<String, QueryFieldBo> fieldBoMap = reportManageConfigInfo.getAssignObj().getQueryFields().stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, field -> field));
        for (Map.Entry<String, String> entry : allFieldData.entrySet()) {
            String originFieldAlias = AnalyseObjectUtil.getOriginFieldAlias(entry.getKey());
            //日期也要转义
            QFilter qFilter = getQFilter(fieldBoMap.get(originFieldAlias), originFieldAlias, entry.getValue());
            if(null != qFilter){
                qFilters.add(qFilter);
            }
        }
        return qFilters;
    }

    /**
     * Converts the displayed value to a typed value with transferValue. An empty string or the
     * text "null" becomes an empty-value test on the alias, ORed with the same test on the alias
     * from subStringFieldAlias; for example, a base-data field "org.name" also tests "org". Any
     * other result, including null from a blank number, is compared with "=". A null field gives a
     * null filter, which callers skip.
     */
    private QFilter getQFilter(QueryFieldBo queryFieldBo, String originFieldAlias, String dimValue) {
        if (queryFieldBo == null) {
            return null;
        }

        // This empty default lets transferValue stream over the enum list when the field has no
        // enum data.
        List<Map<String, Object>> enumList = Lists.newArrayListWithCapacity(10);
        if (HRStringUtils.isNotEmpty(queryFieldBo.getData())) {
            enumList = (List<Map<String, Object>>) SerializationUtils.fromJsonString(queryFieldBo.getData(), List.class);
        }
        Object transferValue = transferValue(dimValue, queryFieldBo.getValueType(), queryFieldBo.getControlType(), enumList);
        if (transferValue instanceof String && (HRStringUtils.equals((String) transferValue, "null") || StringUtils.isEmpty(transferValue))) {
            // 空字符串
            return new QFilter(originFieldAlias, "=", QEmptyValue.value)
                    .or(new QFilter(subStringFieldAlias(queryFieldBo, originFieldAlias), "=", QEmptyValue.value));
        } else {
            return new QFilter(originFieldAlias, "=", transferValue);
        }
    }

    /**
     * Opens the preview form in a new main tab, with the target report's name as the caption. The
     * custom params set here are the ones addJumpQFilters reads back, and the filters travel as
     * strings that QFilter.fromSerializedString rebuilds.
     */
    private FormShowParameter getJumpFormShowParameter(Long reportId, String reportName, List<QFilter> qFilters, List<QFilter> whereFilters) {

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_report_preview");
        showParameter.getOpenStyle()
                .setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("mark_is_report_jump_view", "true");
        showParameter.setCustomParam("reportId", reportId);
        showParameter.setCustomParam("reportName", reportName);

        showParameter.setCaption(reportName);
        // 将过滤条件序列化传递到目标报表
        if (!CollectionUtils.isEmpty(whereFilters)) {
            List<String> stringWhereFilters = whereFilters.stream().map(QFilter::toSerializedString)
                    .collect(Collectors.toList());
            showParameter.setCustomParam("reportWhereFilters", stringWhereFilters);
        }

        showParameter.setHasRight(true);

        // 将跳转条件序列化传递
        LOGGER.info("ReportJumpConfig_clickLink qfilter: {}", qFilters);
        List<String> qFilterStrList = qFilters.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
        showParameter.setCustomParam("jumpQFilters", qFilterStrList);
        return showParameter;
    }

    /**
     * 报表点击跳转，生成跳转Qfilters
     *
     * @param clickField              点击的字段别名
     * @param dataList                点击处整行数据列表
     * @param reportManageConfigInfo  报表管理数据
     * @param whereFilters      过滤字段列表
     */
    public FormShowParameter clickLink(String clickField, List<Map<String, String>> dataList, ReportManageConfigInfo reportManageConfigInfo, List<QFilter> whereFilters) {

        ReportConfigInfo reportConfigInfo = reportManageConfigInfo.getReportConfig();
        List<ReportJumpConfigBo> reportJumpConfigList = reportConfigInfo.getReportJumpConfigList();
        if (reportJumpConfigList == null || reportJumpConfigList.isEmpty()) {
            return null;
        }

        // 行转列字段，获取字段的值时需要处理下
        String fieldAlias = clickField;
        String pivotAlias = null;
        // For a pivot column, the part before the first β is the joined dimension value and the
        // rest is the field alias; for example, "xεyβamount" gives pivotAlias "xεy" and fieldAlias
        // "amount". A plain alias leaves pivotAlias null.
        if (clickField.contains("β")) {  // 解决行转列字段关联跳转配置
            pivotAlias = clickField.substring(0, clickField.indexOf("β"));
            fieldAlias = clickField.substring(clickField.indexOf("β") + 1);
        }

        ReportJumpConfigBo currentReportJumpConfig = null;
        for (ReportJumpConfigBo reportJumpConfigBo : reportJumpConfigList) {
            String[] split = reportJumpConfigBo.getRuleGroup().split(",");
            List<String> groupFields = Arrays.asList(split);
            if (groupFields.contains(fieldAlias)) {
                currentReportJumpConfig = reportJumpConfigBo;
                break;
            }
        }

        if (currentReportJumpConfig == null) {
            return null;
        }
        Long reportId = Long.valueOf(currentReportJumpConfig.getJumpReportId());
        DynamicObject reportDy;
        // This follows the same lookup rule as chartClickLink: a same-object jump also passes the
        // current analysis object id, so a report from another object is not found.
        if (currentReportJumpConfig.getJumpSameAnObj()) {
            //本对象内跳转
            long anObjId = Long.parseLong(reportManageConfigInfo.getAssignObj().getAnObj().getId());
            reportDy = ReportManageService.getRptManage(reportId, anObjId);
        } else {
            //跨对象跳转
            reportDy = ReportManageService.getRptManage(reportId);
        }

        if (reportDy == null) {
            return null;
        }

        //是否携带过滤条件
        if (!currentReportJumpConfig.getCarryFilter()) {
            // Reassigning the parameter only affects this call; the caller's list is not cleared.
            whereFilters = Collections.emptyList();
        } else {
            //跨对象跳转 映射过滤条件
            ReportCrossAnObjJumpService.getInstance().mapWhereFiltersForCrossAnObj(currentReportJumpConfig, whereFilters, reportManageConfigInfo);
        }

        try {
            //生成跳转Qfilters
            List<QFilter> qFilters = generateJumpQFilters(currentReportJumpConfig, pivotAlias, dataList, reportManageConfigInfo);
            return getJumpFormShowParameter(reportId, reportDy.getString("name"), qFilters, whereFilters);
        } catch (Exception exception) {
            LOGGER.error("ReportJumpConfigService clickLink error: ", exception);
        }
        return null;
    }

    /**
     * 行转列 需要处理列字段的值
     */
    private List<QFilter> generateJumpQFilters(ReportJumpConfigBo reportJumpConfig, String pivotAlias, List<Map<String, String>> dataList, ReportManageConfigInfo reportManageConfigInfo) {

        List<QFilter> qFilters = Lists.newArrayListWithCapacity(10);

        // The column map is keyed by number alias; toMap would throw on a duplicate alias.
        Map<String, FieldInfo> columnMap = reportManageConfigInfo.getColumns().stream().collect(Collectors.toMap(FieldInfo::getNumberAlias, Function.identity()));

        // 汇总列字段值
        Map<String, Map<String, Object>> fieldMap = transferDataMap(dataList, reportManageConfigInfo);

        Map<String, QueryFieldBo> fieldBoMap = reportManageConfigInfo.getAssignObj().getQueryFields().stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, field -> field));
        for (ReportJumpConfigBo.ReportJumpRuleEntryBo reportJumpRuleEntryBo : reportJumpConfig.getJumpRuleEntry()) {
            String type = reportJumpRuleEntryBo.getType();
            String sourceField = reportJumpRuleEntryBo.getSourceField();
            String targetField = reportJumpRuleEntryBo.getTargetField();

            if (HRStringUtils.equals(type, "field")) {  // 关联数据

                FieldInfo colField = columnMap.get(sourceField);
                if (colField != null) {
                    // 行转列，取出本行列字段值
                    String[] dimValues;
                    if (pivotAlias == null) {
                        continue;
                    } else {
                        // 拼接的值以ε作为分隔符，只需要拿到此列的维度值即可
                        dimValues = pivotAlias.split("ε");
                    }

                    // Finds the position of the source column in getColumns, which is the same
                    // position its value holds in the split prefix.
                    int dimValIndex = 0;
                    for (; dimValIndex < reportManageConfigInfo.getColumns().size(); dimValIndex++) {
                        String numberAlias = reportManageConfigInfo.getColumns().get(dimValIndex).getNumberAlias();
                        if (HRStringUtils.equals(colField.getNumberAlias(), numberAlias)) {
                            break;
                        }
                    }

                    // The value is typed by the source column's query field, looked up by its
                    // number, while the filter is placed on the target field's origin alias.
                    QueryFieldBo queryFieldBo = fieldBoMap.get(colField.getNumber());
                    String dimValue = dimValues[dimValIndex];

                    String originFieldAlias = AnalyseObjectUtil.getOriginFieldAlias(targetField);
                    QFilter qFilter = getQFilter(queryFieldBo, originFieldAlias, dimValue);
                    if(null != qFilter){
                        qFilters.add(qFilter);
                    }

                } else {
                    // A source field that is absent from the clicked rows adds no filter.
                    Map<String, Object> fieldDataMap = fieldMap.get(sourceField);
                    if (fieldDataMap == null) {
                        continue;
                    }
                    Set<String> values = (Set<String>) fieldDataMap.get("value");
                    Map<String, Object> originalData = (Map<String, Object>) fieldDataMap.get("originalData");
                    // 字段为分组字段时 需要根据分组组合查询条件
                    if (originalData.get("isGroupField") != null && (boolean) originalData.get("isGroupField")) {
                        AnObjGroupField groupField = (AnObjGroupField) originalData.get("groupField");
                        StringBuilder groupItemIdSb = new StringBuilder();
                        for (String value : values) {
                            String groupItemId = AnObjGroupFieldService.getInstance().findGroupItemIdByName(value, groupField);
                            groupItemIdSb.append(groupItemId).append(",");
                        }
                        QFilter groupFieldQFilter = AnObjGroupFieldService.getInstance().getGroupFieldQFilter(groupItemIdSb.substring(0, groupItemIdSb.length() - 1), groupField);
                        qFilters.add(groupFieldQFilter);
                    } else {
                        String valueType = (String) originalData.get("valueType");
                        String controlType = (String) originalData.get("controlType");
                        String data = (String) originalData.get("data");

                        List<Map<String, Object>> enumList = Lists.newArrayListWithCapacity(10);
                        if (HRStringUtils.isNotEmpty(data)) {
                            enumList = (List<Map<String, Object>>) SerializationUtils.fromJsonString(data, List.class);
                        }

                        // Each distinct value is typed separately with the field's own value type,
                        // control type and enum data.
                        List<Object> transferValues = Lists.newArrayListWithCapacity(10);
                        for (String value : values) {
                            Object transferValue = transferValue(value, valueType, controlType, enumList);
                            transferValues.add(transferValue);
                        }

                        String originFieldAlias = AnalyseObjectUtil.getOriginFieldAlias(targetField);
                        QueryFieldBo queryFieldBo = fieldBoMap.get(originFieldAlias);
                        QFilter qFilter;
                        // A single value gives equality, with an empty string, "null" or null
                        // turned into the empty-value test on the alias or its base-data parent.
                        // Several values, for example from a multi-row selection, give an "in"
                        // filter holding the typed values as they are.
                        if (transferValues.size() == 1) {
                            Object value = transferValues.get(0);
                            if (value == null
                                    || (value instanceof String && (HRStringUtils.isEmpty((String) value) || HRStringUtils.equals((String) value, "null")))) {
                                // 空字符串
                                qFilter = new QFilter(originFieldAlias, "=", QEmptyValue.value)
                                        .or(new QFilter(subStringFieldAlias(queryFieldBo, originFieldAlias), "=", QEmptyValue.value));
                            } else {
                                qFilter = new QFilter(originFieldAlias, "=", value);
                            }
                        } else {
                            qFilter = new QFilter(originFieldAlias, "in", transferValues);
                        }
                        qFilters.add(qFilter);
                    }
                }
            } else {  // 默认值
                // A fixed value configured on the rule, resolved against the assigned object's
                // query fields and group fields.
                List<QueryFieldBo> queryFields = reportManageConfigInfo.getAssignObj().getQueryFields();
                List<AnObjGroupField> anObjGroupFields = reportManageConfigInfo.getAssignObj().getAnObjGroupFields();
                transferValueQFilter(qFilters, queryFields, anObjGroupFields, targetField, sourceField);
            }
        }

        return qFilters;
    }

    /**
     * Returns the part before the last dot for a dotted base-data alias, so "org.name" gives
     * "org". Any other alias comes back unchanged, and then both halves of the OR test the same
     * property.
     */
    private String subStringFieldAlias(QueryFieldBo queryFieldBo, String originFieldAlias) {
        if (queryFieldBo != null && AnalyseObjectUtil.isBaseDataType(queryFieldBo.getComplexType()) && originFieldAlias.contains(".")) {
            return originFieldAlias.substring(0, originFieldAlias.lastIndexOf("."));
        }
        return originFieldAlias;
    }

    /**
     * 根据字段别名汇总字段值，包含字段类型、控件类型、值列表
     *
     * @param dataList 数据列表
     * @return 字段别名对应的汇总数据
     */
    private Map<String, Map<String, Object>> transferDataMap(List<Map<String, String>> dataList, ReportManageConfigInfo reportManageConfigInfo) {
        Map<String, Map<String, Object>> finalMap = Maps.newHashMapWithExpectedSize(16);
        // With no rows the map is empty, and generateJumpQFilters then skips every "field" rule
        // that is not a pivot column.
        if (dataList.isEmpty()) {
            return finalMap;
        }

        Map<String, QueryFieldBo> queryFieldBoMap = reportManageConfigInfo.getAssignObj().getQueryFields().stream()
                .collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, Function.identity()));
        Map<String, AnObjGroupField> anObjGroupFieldMap = reportManageConfigInfo.getAssignObj().getAnObjGroupFields().stream()
                .collect(Collectors.toMap(AnObjGroupField::getNumber, Function.identity()));

        Set<String> fieldAliasSet = dataList.get(0).keySet();
        // 去除No列
        fieldAliasSet.removeIf(field -> HRStringUtils.equals(field, "No"));

        for (String fieldAliasKey : fieldAliasSet) {
            Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
            Set<String> values = Sets.newHashSetWithExpectedSize(16);
            for (Map<String, String> dataMap : dataList) {
                String valueStr = dataMap.get(fieldAliasKey);
                String value = "";
                if (HRStringUtils.isNotEmpty(valueStr)) {
                    Map<String, Object> valueMap = (Map<String, Object>) SerializationUtils.fromJsonString(valueStr, Map.class);
                    Object valueObj = valueMap.get("value");
                    if (valueObj instanceof String) {
                        value = valueObj.toString();
                    }
                }
                values.add(value);
            }
            resultMap.put("value", values);
            String originFieldAlias = AnalyseObjectUtil.getOriginFieldAlias(fieldAliasKey);
            // Suffixes after "!" are cut before the lookup, so "f!x" is looked up as "f"; the
            // result map is still keyed by the full original key.
            if (originFieldAlias.contains("!")) {
                originFieldAlias = originFieldAlias.split("!")[0];
            }

            QueryFieldBo queryFieldBo = queryFieldBoMap.get(originFieldAlias);
            if (queryFieldBo != null) {
                Map<String, Object> originDataMap = Maps.newHashMapWithExpectedSize(16);
                originDataMap.put("valueType", queryFieldBo.getValueType());
                originDataMap.put("controlType", queryFieldBo.getControlType());
                originDataMap.put("data", queryFieldBo.getData());
                resultMap.put("originalData", originDataMap);
            }

            AnObjGroupField groupField = anObjGroupFieldMap.get(originFieldAlias);
            if (groupField != null) {
                Map<String, Object> originDataMap = Maps.newHashMapWithExpectedSize(16);
                originDataMap.put("isGroupField", true);
                originDataMap.put("groupField", groupField);
                resultMap.put("originalData", originDataMap);
            }

            finalMap.put(fieldAliasKey, resultMap);
        }

        return finalMap;
    }

    @ExcludeFromJacocoGeneratedReport
    public boolean setJumpRuleSourceFieldDisplayName(List<ReportJumpConfigBo> reportJumpConfigList, ReportManageConfigInfo reportManageConfigInfo) {
        if (reportJumpConfigList == null || reportJumpConfigList.isEmpty()) {
            return false;
        }

        boolean hasNotExistReportId = false;

        List<QueryFieldBo> queryFields = reportManageConfigInfo.getAssignObj().getQueryFields();
        Map<String, QueryFieldBo> queryFieldMap = queryFields.stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, field -> field));

        // 校验跳转的报表在哪个对象
        List<Long> targetReportIds = reportJumpConfigList.stream().map(config -> Long.valueOf(config.getJumpReportId())).collect(Collectors.toList());
        HRBaseServiceHelper reportHelper = new HRBaseServiceHelper("hrptmc_reportmanage");
        // A single query covers every target report id, and the result is mapped from report id to
        // analysis object id.
        DynamicObjectCollection reportDys = reportHelper.queryOriginalCollection("id, anobjid.id", new QFilter[] {new QFilter("id", "in", targetReportIds)});
        Map<Long, Long> existReportToAnObjIdMap = reportDys.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("anobjid.id")));
        long anObjId = Long.parseLong(reportManageConfigInfo.getAssignObj().getAnObj().getId());

        for (Iterator<ReportJumpConfigBo> iterator = reportJumpConfigList.iterator(); iterator.hasNext();) {
            ReportJumpConfigBo reportJumpConfigBo = iterator.next();
            Long jumpReportId = Long.valueOf(reportJumpConfigBo.getJumpReportId());
            Long jumpReportAnObjId = existReportToAnObjIdMap.get(jumpReportId);
            // Comparing the long anObjId with the Long from the map unboxes it, so report objects
            // are compared by value.
            if (jumpReportAnObjId == null
                    || (reportJumpConfigBo.getJumpSameAnObj() && anObjId != jumpReportAnObjId)) {
                iterator.remove();
                hasNotExistReportId = true;
                continue;
            }
            List<ReportJumpConfigBo.ReportJumpRuleEntryBo> jumpRuleEntry = reportJumpConfigBo.getJumpRuleEntry();
            for (ReportJumpConfigBo.ReportJumpRuleEntryBo reportJumpRuleEntryBo : jumpRuleEntry) {
                String targetField = reportJumpRuleEntryBo.getTargetField();
                String originTargetField = AnalyseObjectUtil.getOriginFieldAlias(targetField);
                QueryFieldBo queryFieldBo = queryFieldMap.get(originTargetField);
                // The type test comes first, so the query field is only consulted for "value"
                // rules; a group-field target has no query field and gets no display name.
                if (HRStringUtils.equals(reportJumpRuleEntryBo.getType(), "value")
                        && HRStringUtils.isEmpty(reportJumpRuleEntryBo.getSourceFieldDisplayName())
                        && queryFieldBo != null && AnalyseObjectUtil.isBaseDataType(queryFieldBo.getComplexType())
                        && (queryFieldBo.getFieldAlias().endsWith(".name") || queryFieldBo.getFieldAlias().endsWith(".number"))) {
                    String dataId = reportJumpRuleEntryBo.getSourceField();
                    String baseDataNum = queryFieldBo.getBaseDataNum();
                    MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseDataNum);
                    List<Object> idValues = Lists.newArrayListWithCapacity(10);
                    // For a long primary key, "1,2" becomes [1L, 2L]; a single id without a comma
                    // gives a one-element list.
                    if (dataId.contains(",")) {
                        String[] dataIds = dataId.split(",");
                        for (String id : dataIds) {
                            Object idValue = getIdValue(id, dataEntityType);
                            idValues.add(idValue);
                        }
                    } else {
                        Object idValue = getIdValue(dataId, dataEntityType);
                        idValues.add(idValue);
                    }

                    HRBaseServiceHelper helper = new HRBaseServiceHelper(baseDataNum);
                    // Names come back in query order, not id order, and ids with no record
                    // contribute no name.
                    DynamicObject[] dys = helper.queryOriginalArray("name", new QFilter[] {new QFilter("id", "in", idValues)});
                    StringBuilder nameSb = new StringBuilder();
                    Arrays.stream(dys).map(dy -> dy.getString("name")).forEach(name -> nameSb.append(name).append(','));
                    // When no record is found the display name stays empty, and the next call will
                    // try again.
                    if (nameSb.length() > 0) {
                        reportJumpRuleEntryBo.setSourceFieldDisplayName(nameSb.substring(0, nameSb.length() - 1));
                    }
                }
            }
        }

        return hasNotExistReportId;
    }

    /**
     * Parses the text to Long only when the entity's primary key is long or Long; any other key
     * type keeps the text. Non-numeric text with a long key throws NumberFormatException.
     */
    private Object getIdValue(String id, MainEntityType dataEntityType) {
        Class<?> propertyType = dataEntityType.getPrimaryKey()
                .getPropertyType();
        Object idVal = id;
        if (propertyType == Long.class || propertyType == long.class) {
            idVal = Long.valueOf(id);
        }
        return idVal;
    }

    /**
     * 返回当前值对应的转换值，枚举类型需要转换
     *
     * @param value 字段值
     * @param valueType 字段数据类型
     * @param controlType 字段控件类型
     * @param enumList 字段数据值列表，数据中包含name，value
     * @return 转换值
     */
    public Object transferValue(String value, String valueType, String controlType, List<Map<String, Object>> enumList) {

        if (HRStringUtils.equals(controlType, FieldControlType.COMBO.getValue())
                || HRStringUtils.equals(controlType, FieldControlType.MUL_COMBO.getValue())
                || HRStringUtils.equals(controlType, FieldControlType.CHECKBOX.getValue())) {

            String currentLang = RequestContext.get().getLang().name();
            Optional<Map<String, Object>> enumItemOp = enumList.stream().filter(enumItem-> {
                Map<String, String> map = (Map<String, String>) enumItem.get("name");
                Optional<Map.Entry<String, String>> any = map.entrySet().stream().filter(entry -> HRStringUtils.equals(currentLang, entry.getKey())).findAny();
                return any.filter(stringStringEntry -> HRStringUtils.equals(stringStringEntry.getValue(), value)).isPresent();
            }).findAny();

            // 枚举类型按当前语言的名称取对应的值
            if (enumItemOp.isPresent()) {
                return enumItemOp.get().get("value");
            } else {
                return value;
            }

        } else {
            DataTypeEnum valueTypeEnum = DataTypeEnum.of(valueType);
            switch (valueTypeEnum) {
                case INTEGER:
                    if (HRStringUtils.isNotEmpty(value)) {
                        // Non-numeric text makes Integer.valueOf, and Long.valueOf below, throw;
                        // only the date branch catches its own failure.
                        return Integer.valueOf(value);
                    }
                    break;
                case LONG:
                    if (HRStringUtils.isNotEmpty(value)) {
                        return Long.valueOf(value);
                    }
                    break;
                case STRING:
                case LOCALESTRING:
                    return value;
                case DATETIME:
                    if (HRStringUtils.isNotEmpty(value)) {
                        try {
                            // A date that does not parse is logged, and the method falls through
                            // to return null.
                            return HRDateTimeUtils.parseDate(value);
                        } catch (Exception ex) {
                            LOGGER.error("ReportJumpConfigService.transferValue error:", ex);
                        }
                    }
                    break;
                case BOOLEAN:
                    if (HRStringUtils.isNotEmpty(value)) {
                        return Boolean.valueOf(value);
                    }
                    break;
                default:
                    // Unlisted value types are returned as the raw text.
                    return value;
            }
        }

        return null;
    }

    /**
     * Builds the filter for a fixed-value rule. A datetime target expects "start,end" and gets a
     * range filter. A base-data .name or .number target gets an "in" filter on its sibling ".id"
     * alias, so "org.name" becomes "org.id". Any other query field gets equality on targetField
     * with the raw text. A target that is not a query field is tried as a group field, and one
     * that is neither adds nothing.
     */
    private void transferValueQFilter(List<QFilter> qFilters, List<QueryFieldBo> queryFields, List<AnObjGroupField> anObjGroupFields, String targetField, String sourceField) {
        String originTargetField = AnalyseObjectUtil.getOriginFieldAlias(targetField);
        Optional<QueryFieldBo> sourceFieldOp = queryFields.stream().filter(field -> HRStringUtils.equals(originTargetField, field.getFieldAlias())).findAny();
        if (sourceFieldOp.isPresent()) {
            QueryFieldBo sourceFieldBo = sourceFieldOp.get();
            if (HRStringUtils.equals(sourceFieldBo.getValueType(), DataTypeEnum.DATETIME.getDataTypeKey())) {

                String[] dateValSp = sourceField.split(",");
                try {
                    // A value without a comma throws at index 1, and that exception is caught
                    // below together with parse failures.
                    Date startDate = HRDateTimeUtils.parseDate(dateValSp[0]);
                    Date endDate = HRDateTimeUtils.parseDate(dateValSp[1]);

                    // 日期字段按起止日期生成范围过滤
                    qFilters.add(new QFilter(originTargetField, ">=", startDate).and(originTargetField, "<=", endDate));

                    return;
                } catch (Exception exception) {
                    // After a date failure no return is reached, so the method goes on to the
                    // group-field lookup, which for a query-field alias usually adds nothing.
                    LOGGER.error(exception);
                }
            } else if (AnalyseObjectUtil.isBaseDataType(sourceFieldBo.getComplexType())
                    && (sourceFieldBo.getFieldAlias().endsWith(".name")
                    || sourceFieldBo.getFieldAlias().endsWith(".number"))) {
                String baseDataNum = sourceFieldBo.getBaseDataNum();
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseDataNum);
                List<Object> idValues = Lists.newArrayListWithCapacity(10);
                if (sourceField.contains(",")) {
                    String[] dataIds = sourceField.split(",");
                    for (String id : dataIds) {
                        Object idValue = getIdValue(id, dataEntityType);
                        idValues.add(idValue);
                    }
                } else {
                    Object idValue = getIdValue(sourceField, dataEntityType);
                    idValues.add(idValue);
                }
                // 基础资料名称或编码字段，过滤条件改为按id过滤
                String idFieldAlias = originTargetField.substring(0, originTargetField.lastIndexOf(".")) + ".id";
                qFilters.add(new QFilter(idFieldAlias, "in", idValues));
                return;
            } else {
                qFilters.add(new QFilter(targetField, "=", sourceField));
                return;
            }
        }
        // 目标字段为分组字段时，按分组字段生成过滤条件
        Optional<AnObjGroupField> anObjGroupFieldOp = anObjGroupFields.stream().filter(field -> HRStringUtils.equals(originTargetField, field.getNumber())).findAny();
        if (anObjGroupFieldOp.isPresent()) {
            QFilter groupFieldQFilter = AnObjGroupFieldService.getInstance().getGroupFieldQFilter(sourceField, anObjGroupFieldOp.get());
            qFilters.add(groupFieldQFilter);
        }
    }

    /**
     * 查出所有报表，按是否属于当前对象分别放入两个列表
     *
     * @param anObjId  对象ID
     * @param jumpReportList   其他对象报表
     * @param currentAnObjJumpReportList 当前对象报表
     */
    public void queryReportsForJump(long anObjId, List<Map<String, Object>> jumpReportList, List<Map<String, Object>> currentAnObjJumpReportList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject[] reportDys = helper.queryOriginalArray("id, number, name, anobjid.id", new QFilter[0]);
        for (DynamicObject reportDy : reportDys) {
            Map<String, Object> reportMap = Maps.newHashMapWithExpectedSize(3);
            reportMap.put("id", reportDy.getString("id"));
            reportMap.put("number", reportDy.getString("number"));
            reportMap.put("name", reportDy.getString("name"));
            if (reportDy.getLong("anobjid.id") == anObjId) {
                currentAnObjJumpReportList.add(reportMap);
            } else {
                jumpReportList.add(reportMap);
            }
        }
    }

    /**
     * 查询报表跳转配置
     *
     * @param workRptId 工作报表id
     * @return 跳转配置列表
     */
    @ExcludeFromJacocoGeneratedReport
    public List<ReportJumpConfigBo> queryReportJumpConfig(long workRptId) {

        DynamicObject[] reportJumpConfigDys = jumpConfigHelper.loadDynamicObjectArray(new QFilter[] {new QFilter("workrpt", "=", workRptId)});
        List<ReportJumpConfigBo> reportJumpConfigBos = Lists.newArrayListWithExpectedSize(reportJumpConfigDys.length);

        for (DynamicObject reportJumpConfigDy : reportJumpConfigDys) {
            ReportJumpConfigBo reportJumpConfigBo = new ReportJumpConfigBo();
            reportJumpConfigBo.setId(reportJumpConfigDy.getString("id"));
            reportJumpConfigBo.setReportId(reportJumpConfigDy.getDynamicObject("report").getString("id"));
            reportJumpConfigBo.setCarryFilter(reportJumpConfigDy.getBoolean("carryfilter"));
            reportJumpConfigBo.setRuleGroup(reportJumpConfigDy.getString("rulegroup"));
            reportJumpConfigBo.setIndex(reportJumpConfigDy.getInt("index"));
            reportJumpConfigBo.setJumpSameAnObj(reportJumpConfigDy.getBoolean("jumpsameanobj"));
            DynamicObject jumpReportDy = reportJumpConfigDy.getDynamicObject("jumpreport");
            if (jumpReportDy != null) {
                reportJumpConfigBo.setJumpReportId(reportJumpConfigDy.getDynamicObject("jumpreport").getString("id"));
            } else {
                reportJumpConfigBo.setJumpReportId("0");
            }

            DynamicObjectCollection jumpRuleCol = reportJumpConfigDy.getDynamicObjectCollection("jumpruleentry");
            List<ReportJumpConfigBo.ReportJumpRuleEntryBo> jumpRuleEntry = Lists.newArrayListWithExpectedSize(jumpRuleCol.size());
            for (DynamicObject jumpRuleDy : jumpRuleCol) {
                ReportJumpConfigBo.ReportJumpRuleEntryBo jumpRuleEntryBo = new ReportJumpConfigBo.ReportJumpRuleEntryBo();
                jumpRuleEntryBo.setId(jumpRuleDy.getString("id"));
                jumpRuleEntryBo.setType(jumpRuleDy.getString("type"));
                jumpRuleEntryBo.setSourceField(jumpRuleDy.getString("sourcefield"));
                jumpRuleEntryBo.setTargetField(jumpRuleDy.getString("targetfield"));
                jumpRuleEntry.add(jumpRuleEntryBo);
            }
            reportJumpConfigBo.setJumpRuleEntry(jumpRuleEntry);

            DynamicObjectCollection fieldMapCol = reportJumpConfigDy.getDynamicObjectCollection("fieldmapentry");
            List<ReportJumpConfigBo.ReportJumpFieldMapEntryBo> fieldMapEntry = Lists.newArrayListWithExpectedSize(fieldMapCol.size());
            for (DynamicObject fieldMapDy : fieldMapCol) {
                ReportJumpConfigBo.ReportJumpFieldMapEntryBo fieldMapEntryBo = new ReportJumpConfigBo.ReportJumpFieldMapEntryBo();
                fieldMapEntryBo.setId(fieldMapDy.getString("id"));
                fieldMapEntryBo.setSourceField(fieldMapDy.getString("mapsource"));
                fieldMapEntryBo.setTargetField(fieldMapDy.getString("maptarget"));
                fieldMapEntry.add(fieldMapEntryBo);
            }
            reportJumpConfigBo.setJumpFieldMapEntry(fieldMapEntry);
            reportJumpConfigBos.add(reportJumpConfigBo);
        }

        reportJumpConfigBos = reportJumpConfigBos.stream().sorted(Comparator.comparing(ReportJumpConfigBo::getIndex)).collect(Collectors.toList());

        return reportJumpConfigBos;
    }

    /**
     * 保存报表跳转配置
     *
     * @param reportId 报表ID
     * @param workRptId 工作报表id
     * @param reportJumpConfigBos 跳转配置
     */
    public void saveReportJumpConfig(long reportId, long workRptId, List<ReportJumpConfigBo> reportJumpConfigBos) {

        jumpConfigHelper.deleteByFilter(new QFilter[] {new QFilter("workrpt", "=", workRptId)});

        if (reportJumpConfigBos == null || reportJumpConfigBos.isEmpty()) {
            return;
        }

        int index = 1;

        DynamicObjectCollection addCol = new DynamicObjectCollection();
        for (ReportJumpConfigBo reportJumpConfigBo : reportJumpConfigBos) {
            DynamicObject newDy = jumpConfigHelper.generateEmptyDynamicObject();
            newDy.set("report", reportId);
            newDy.set("workrpt", workRptId);
            setJumpConfigValue(newDy, index++, reportJumpConfigBo);
            addCol.add(newDy);
        }

        jumpConfigHelper.save(addCol);
    }

    /**
     * 删除报表跳转配置
     *
     * @param reportId 报表id
     */
    public void deleteReportJumpConfig(long reportId) {

        jumpConfigHelper.deleteByFilter(new QFilter[] {new QFilter("report", "=", reportId)});
    }

    /**
     * 设置跳转规则集合到DynamicObject对象中
     *
     * @param dy                      DynamicObject对象
     * @param index                   index
     * @param reportJumpConfigBo      规则集合
     */
    @ExcludeFromJacocoGeneratedReport
    private void setJumpConfigValue(DynamicObject dy, int index, ReportJumpConfigBo reportJumpConfigBo) {
        dy.set("index", index);
        dy.set("rulegroup", reportJumpConfigBo.getRuleGroup());
        dy.set("jumpreport", Long.valueOf(reportJumpConfigBo.getJumpReportId()));
        dy.set("jumpsameanobj", reportJumpConfigBo.getJumpSameAnObj());
        dy.set("carryfilter", reportJumpConfigBo.getCarryFilter());

        if (reportJumpConfigBo.getJumpRuleEntry() != null) {
            // The empty entry collection is created against this row, and its new entries are
            // added before it is set back on the row.
            DynamicObjectCollection newJumpRuleCol = jumpConfigHelper.generateEmptyEntryCollection(dy, "jumpruleentry");
            for (ReportJumpConfigBo.ReportJumpRuleEntryBo reportJumpRuleEntryBo : reportJumpConfigBo.getJumpRuleEntry()) {
                DynamicObject newJumpRuleDy = jumpConfigHelper.generateEmptyEntryDynamicObject("jumpruleentry");
                newJumpRuleDy.set("type", reportJumpRuleEntryBo.getType());
                newJumpRuleDy.set("sourcefield", reportJumpRuleEntryBo.getSourceField());
                newJumpRuleDy.set("targetfield", reportJumpRuleEntryBo.getTargetField());
                newJumpRuleCol.add(newJumpRuleDy);
            }
            dy.set("jumpruleentry", newJumpRuleCol);
        }

        if (reportJumpConfigBo.getJumpFieldMapEntry() != null) {
            DynamicObjectCollection newFieldMapCol = jumpConfigHelper.generateEmptyEntryCollection(dy, "fieldmapentry");
            for (ReportJumpConfigBo.ReportJumpFieldMapEntryBo fieldMapEntryBo : reportJumpConfigBo.getJumpFieldMapEntry()) {
                DynamicObject newFieldMapEntryDy = jumpConfigHelper.generateEmptyEntryDynamicObject("fieldmapentry");
                newFieldMapEntryDy.set("mapsource", fieldMapEntryBo.getSourceField());
                newFieldMapEntryDy.set("maptarget", fieldMapEntryBo.getTargetField());
                newFieldMapCol.add(newFieldMapEntryDy);
            }
            dy.set("fieldmapentry", newFieldMapCol);
        }
    }

}
