/*
 * Prepares and applies jump rules that lead from the current report to a report built on a
 * different analysis object. The setup methods take the current report's row fields and non-number
 * filters, load the target report's non-index fields and group fields through getDimQueryFieldBos,
 * and fill each jump config with the compatible target fields for every row field and every
 * filter. At query time, mapWhereFiltersForCrossAnObj renames the properties of the where filters
 * to the target fields that the config maps them to. Configs marked as jumping within the same
 * analysis object are skipped everywhere. Apart from the lazily created single instance, no state
 * is kept between calls; results are either returned or written into the configs and filters
 * passed in.
 */
package kd.hr.hrptmc.business.repdesign.jump;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilter.QFilterNest;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo.ReportJumpFieldMapEntryBo;

public class ReportCrossAnObjJumpService implements ReportManageConstants, ReportManageConstants.RptJumpConfigConstants {

    /**
     * Holds the one shared instance. It is volatile so that a thread which reads it as non-null in
     * getInstance sees a fully constructed object.
     */
    private static volatile ReportCrossAnObjJumpService service = null;
    private final HRBaseServiceHelper jumpConfigHelper = new HRBaseServiceHelper("hrptmc_reportjump");
    private static final String PAGE_KEY_JUMP_CONFIG = "ReportJumpConfigKey";

    private static final Log LOGGER = LogFactory.getLog(ReportCrossAnObjJumpService.class);

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private ReportCrossAnObjJumpService() {
    }

    /**
     * 获取实例对象 => 单例模式
     */
    public static ReportCrossAnObjJumpService getInstance() {
        // 使用`DCL`双重检测机制来保证线程安全
        if (service == null) {
            synchronized (ReportCrossAnObjJumpService.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (service == null) {
                    service = new ReportCrossAnObjJumpService();
                }
            }
        }

        return service;
    }


    /**
     * 跳转规则的目标范围
     *
     * @param reportManageConfigInfo 当前分析体信息
     * @param targetQueryFieldBos    目标字段信息
     * @return 跳转规则目标范围
     */
    public Map<String, List<QueryFieldBo>> buildJumpRuleTargetRange(ReportManageConfigInfo reportManageConfigInfo,
                                                                    List<QueryFieldBo> targetQueryFieldBos) {
        List<FieldInfo> allRowFields = getAllRowFields(reportManageConfigInfo);
        Map<String, List<QueryFieldBo>> jumpRuleTargetRange = Maps.newHashMapWithExpectedSize(16);
        // Candidates come from targetQueryFieldBos exactly as given. If two row fields share a
        // number alias, the later one's list replaces the earlier one in the map.
        for (FieldInfo fieldInfo : allRowFields) {
            List<QueryFieldBo> queryFieldBos = getJumpRuleTargetFieldSelectRange(fieldInfo, targetQueryFieldBos);
            jumpRuleTargetRange.put(fieldInfo.getNumberAlias(), queryFieldBos);
        }
        return jumpRuleTargetRange;
    }

    /**
     * 设置每条跳转配置的字段映射
     *
     * @param reportJumpConfigList   跳转配置集合
     * @param reportManageConfigInfo 当前分析体信息
     */
    public void setJumpFieldMap(List<ReportJumpConfigBo> reportJumpConfigList,
                                ReportManageConfigInfo reportManageConfigInfo) {
        // A null or empty config list leaves nothing to fill.
        if (reportJumpConfigList == null || reportJumpConfigList.isEmpty()) {
            return;
        }
        List<FilterBo> filterBoList = reportManageConfigInfo.getFilter();
        // Only dimension filters get a mapping entry; filters of the NUMBER type are left out.
        List<FilterBo> dimFilterBoList = filterBoList.stream()
                .filter(filterBo -> !HRStringUtils.equals(filterBo.getFilterType(), FilterType.NUMBER.getValue()))
                .collect(Collectors.toList());
        // With no dimension filters, every config keeps the entries it already had; they are not
        // cleared.
        if (dimFilterBoList.isEmpty()) {
            return;
        }
        for (ReportJumpConfigBo reportJumpConfigBo : reportJumpConfigList) {
            // Jumps within the same analysis object need no field mapping, so their entries stay
            // untouched.
            if (reportJumpConfigBo.getJumpSameAnObj()) {
                continue;
            }
            String jumpReportId = reportJumpConfigBo.getJumpReportId();
            List<QueryFieldBo> dimFieldBos = Lists.newArrayListWithCapacity(10);
            // Without a target report id, the candidate list stays empty and entries get no select
            // range, but they are still rebuilt from the filters. A non-numeric id makes
            // Long.parseLong throw.
            if (!HRStringUtils.isEmpty(jumpReportId)) {
                // 跳转分析体单选过滤单选的有效字段
                dimFieldBos = getDimQueryFieldBos(Long.parseLong(jumpReportId));
            }
            List<ReportJumpFieldMapEntryBo> jumpFieldMapEntry =
                    Lists.newArrayListWithExpectedSize(dimFilterBoList.size());
            // 原字段名跟源字段的映射关系
            Map<String, String> originFieldMap = new HashMap<>(16);
            if (reportJumpConfigBo.getJumpFieldMapEntry() != null) {
                // The saved mapping is keyed by source field, so a target chosen earlier survives
                // the rebuild. Entries without a target are left out; Collectors.toMap throws on a
                // repeated source field, so saved entries must be unique.
                originFieldMap = reportJumpConfigBo.getJumpFieldMapEntry()
                        .stream().filter(entry -> entry.getTargetField() != null)
                        .collect(Collectors.toMap(ReportJumpFieldMapEntryBo::getSourceField,
                                ReportJumpFieldMapEntryBo::getTargetField));
            }
            // One new entry is built per dimension filter, in filter order. For example, a saved
            // mapping {a.name→x.name} with filters [a.name, b.num] yields a.name→x.name and b.num
            // with no target. Any saved entry whose source is no longer a filter is dropped when
            // the list is replaced below.
            for (FilterBo filterBo : dimFilterBoList) {
                ReportJumpFieldMapEntryBo reportJumpFieldMapEntryBo = new ReportJumpFieldMapEntryBo();
                reportJumpFieldMapEntryBo.setSourceField(filterBo.getFieldAlias());
                // 过滤设置的显示名称，
                reportJumpFieldMapEntryBo.setSourceFieldDisplayName(filterBo.getFieldName().getLocaleValue());
                if (!HRStringUtils.isEmpty(jumpReportId)) {
                    // 新规跳转的时候，目标字段备选范围
                    reportJumpFieldMapEntryBo
                            .setTargetFieldSelectRange(
                                    getFieldMapTargetFieldSelectRange(filterBo, dimFieldBos));
                }
                // 若有保存原字段名跟源字段映射，则设置，目标字段
                String originTargetField = originFieldMap.get(filterBo.getFieldAlias());
                if (originTargetField != null) {
                    reportJumpFieldMapEntryBo.setTargetField(originTargetField);
                }
                jumpFieldMapEntry.add(reportJumpFieldMapEntryBo);
            }
            reportJumpConfigBo.setJumpFieldMapEntry(jumpFieldMapEntry);
        }
    }

    /**
     * 查询目标分析体的字段，组织成集合返回
     *
     * @param jumpReportId 跳转报表id
     * @param dimFilterBos 分析体的过滤条件
     * @return 跳转分析体的字段集合
     */
    public List<ReportJumpFieldMapEntryBo> queryJumpReportFields(long jumpReportId, List<FilterBo> dimFilterBos) {
        // The target report's candidate fields are loaded once and reused for every filter. An
        // empty filter list gives an empty result.
        List<QueryFieldBo> dimFieldBos = getDimQueryFieldBos(jumpReportId);
        List<ReportJumpFieldMapEntryBo> result = Lists.newArrayListWithExpectedSize(dimFilterBos.size());
        for (FilterBo dimFilterBo : dimFilterBos) {
            ReportJumpFieldMapEntryBo fieldMapEntryBo = new ReportJumpFieldMapEntryBo();
            fieldMapEntryBo.setSourceField(dimFilterBo.getFieldAlias());
            // 如果是分组字段过滤名称可能叫变更人字段_变更人1
            String filterName = dimFilterBo.getGroupField()
                    ? dimFilterBo.getFilterAlias().getLocaleValue() : dimFilterBo.getFieldName().getLocaleValue();
            fieldMapEntryBo.setSourceFieldDisplayName(filterName);
            // 若是基础资料，需要设置目标默认字段
            String baseDataNum = dimFilterBo.getBaseDataNum();
            // For base-data filters, a default target is picked: a candidate with the same base
            // data number whose alias ends in the same segment after the last dot. For example,
            // filter org.name matches candidate adminorg.name when both share the base data
            // number, but it does not match adminorg.number. An alias with no dot is compared
            // whole, because lastIndexOf then returns -1.
            if (HRStringUtils.isNotEmpty(baseDataNum)) {
                String filterBoShortNum = dimFilterBo.getFieldAlias()
                        .substring(dimFilterBo.getFieldAlias().lastIndexOf(".") + 1);
                dimFieldBos.stream()
                        .filter(fieldBo -> {
                            if (HRStringUtils.equals(baseDataNum, fieldBo.getBaseDataNum())) {
                                String fieldShortNum = fieldBo.getFieldAlias()
                                        .substring(fieldBo.getFieldAlias().lastIndexOf(".") + 1);
                                return HRStringUtils.equals(filterBoShortNum, fieldShortNum);
                            } else {
                                return false;
                            }
                        })
                        .findAny()
                        .ifPresent(anyFindField -> {
                            fieldMapEntryBo.setTargetField(anyFindField.getFieldAlias());
                            fieldMapEntryBo.setTargetFieldDisplayName(anyFindField.getFieldName().getLocaleValue());
                        });
            }
            // The select range is set for every filter here, whether or not a default target was
            // found.
            fieldMapEntryBo.setTargetFieldSelectRange(getFieldMapTargetFieldSelectRange(dimFilterBo, dimFieldBos));
            result.add(fieldMapEntryBo);
        }
        return result;
    }


    /**
     * 获取分析体的非指标字段
     *
     * @param jumpReportId 跳转报表id
     * @return 分析体内过滤条件字段和分组字段
     */
    public List<QueryFieldBo> getDimQueryFieldBos(long jumpReportId) {

        // 跳转目标分析体相关信息
        Long anObjId = ReportManageService.getAnObjId(jumpReportId);
        List<QueryFieldBo> queryFieldBos =
                AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjId);
        // 跳转过滤条件分组字段也可以选
        List<AnObjGroupField> groupFields =
                AnObjGroupFieldService.getInstance().getGroupFields(anObjId, queryFieldBos);
        // 取非指标字段
        List<QueryFieldBo> dimQueryFields = queryFieldBos.stream()
                .filter(field -> !AnalyseObjectService.getInstance().isIndexField(field.getValueType()))
                .collect(Collectors.toList());

        // 分组字段构建查询字段对象
        for (AnObjGroupField groupField : groupFields) {
            // Each group field becomes a synthetic candidate: string-valued, a multi-select combo,
            // and flagged as a group field. These are appended after the ordinary fields. The ENUM
            // and COMBO/MUL_COMBO branches below rely on that flag, so group fields only ever
            // match group fields.
            QueryFieldBo queryFieldBo = new QueryFieldBo();
            queryFieldBo.setFieldAlias(groupField.getNumber());
            queryFieldBo.setFieldName(groupField.getName());
            queryFieldBo.setValueType(DataTypeEnum.STRING.getDataTypeKey());
            queryFieldBo.setControlType(FieldControlType.MUL_COMBO.getValue());
            queryFieldBo.setComplexType(FieldComplexType.NORMAL.getValue());
            queryFieldBo.setGroupField(true);
            dimQueryFields.add(queryFieldBo);
        }
        return dimQueryFields;
    }

    /**
     * 跨分析体跳转设置跳转目标字段范围
     *
     * @param reportJumpConfigList   跳转配置集合
     * @param reportManageConfigInfo 当前分析体信息
     */
    public void setJumpRuleTargetRangeForCrossAnObj(List<ReportJumpConfigBo> reportJumpConfigList,
                                                    ReportManageConfigInfo reportManageConfigInfo) {
        if (reportJumpConfigList == null || reportJumpConfigList.isEmpty()) {
            return;
        }
        List<FieldInfo> allRowFields = getAllRowFields(reportManageConfigInfo);
        for (ReportJumpConfigBo reportJumpConfigBo : reportJumpConfigList) {
            if (reportJumpConfigBo.getJumpSameAnObj()) {
                continue;
            }
            // A config that already has a non-empty rule range is left as is, so this method only
            // fills in missing ranges and never refreshes them.
            if (reportJumpConfigBo.getJumpRuleTargetRange() != null && !reportJumpConfigBo.getJumpRuleTargetRange().isEmpty()) {
                continue;
            }
            List<QueryFieldBo> allTargetFields = Lists.newArrayListWithCapacity(10);
            String jumpReportId = reportJumpConfigBo.getJumpReportId();
            List<QueryFieldBo> dimFieldBos = Lists.newArrayListWithCapacity(10);
            // With no target report id, both the per-field lists and allTargetFields end up empty.
            if (!HRStringUtils.isEmpty(jumpReportId)) {
                dimFieldBos = getDimQueryFieldBos(Long.parseLong(jumpReportId));
                allTargetFields.addAll(dimFieldBos);
            }
            Map<String, List<QueryFieldBo>> jumpRuleTargetRange = Maps.newHashMapWithExpectedSize(16);
            for (FieldInfo fieldInfo : allRowFields) {
                // This uses the same per-row-field matching as buildJumpRuleTargetRange, but
                // against the target fields loaded for this particular config.
                List<QueryFieldBo> queryFieldBos = getJumpRuleTargetFieldSelectRange(fieldInfo, dimFieldBos);
                jumpRuleTargetRange.put(fieldInfo.getNumberAlias(), queryFieldBos);
            }
            reportJumpConfigBo.setJumpRuleTargetRange(jumpRuleTargetRange);
            // allTargetFields gets the full candidate list, including group fields, no matter
            // which row fields matched.
            reportJumpConfigBo.setAllTargetFields(allTargetFields);
        }
    }

    /**
     * Collects the current report's row fields that can serve as jump sources. Rows with merge
     * type "0" contribute their own group-name field. Rows with merge type "1" contribute the
     * fields found by walking their child fields. Any other merge type contributes nothing.
     */
    private List<FieldInfo> getAllRowFields(ReportManageConfigInfo reportManageConfigInfo) {
        List<FieldInfo> fieldInfoList = Lists.newArrayListWithCapacity(10);
        for (RowFieldInfo row : reportManageConfigInfo.getRows()) {
            if (HRStringUtils.equals(row.getMergeType(), "0")) {
                // 独立合计，默认是字段名称
                // 其中拆分日期和计算字段需要特殊处理
                // 分组字段的计算规则分析体不能作为筛选条件，也不能做跳转字段，所以过滤
                if (row.getGroupName().getSplitDateSub() ||
                        (HRStringUtils.equals(row.getGroupName().getCalculateField(), "true") && !row.getGroupName().getGroupField()) ||
                        AnalyseObjectService.getInstance().isIndexField(row.getGroupName().getValueType())) {
                    continue;
                }

                fieldInfoList.add(row.getGroupName());
            }

            if (HRStringUtils.equals(row.getMergeType(), "1")) {
                // 合并统计，需取下级列分组集合
                // 其中拆分日期和计算字段需要特殊处理
                ReportManageService.recursive(row._getChildFields(), (field) -> {
                    // Here, split-date and calculated fields are kept only when they are group
                    // fields with a non-index value type. All other child fields are added without
                    // the index check that merge type "0" applies.
                    if (field.getSplitDateSub() || HRStringUtils.equals(field.getCalculateField(), "true")) {
                        // 分组字段的计算规则分析体不能当筛选条件，也不能做跳转字段，所以非分组字段的时候过滤
                        if (!field.getGroupField() || AnalyseObjectService.getInstance().isIndexField(field.getValueType())) {
                            return;
                        }
                    }
                    fieldInfoList.add(field);
                });
            }
        }
        return fieldInfoList;
    }

    /**
     * 跨分析体跳转情况，需要对条件筛选类型特殊处理，然后对条件字段重新映射
     *
     * @param reportJumpConfig   跳转配置明细
     * @param whereFilters       查询条件
     * @param reportManageConfigInfo 当前分析体信息
     */
    public void mapWhereFiltersForCrossAnObj(ReportJumpConfigBo reportJumpConfig,
                                             List<QFilter> whereFilters,
                                             ReportManageConfigInfo reportManageConfigInfo) {
        // 跳转同分析体的情况下，直接返回
        if (reportJumpConfig.getJumpSameAnObj()) {
            return;
        }

        // Entries without a target field are left out, so their property keeps its name; no source
        // field may repeat, because Collectors.toMap throws then.
        Map<String, String> jumpFieldMap = reportJumpConfig.getJumpFieldMapEntry().stream().
                filter(entry -> entry.getTargetField() != null).collect(Collectors.toMap(ReportJumpFieldMapEntryBo::getSourceField, ReportJumpFieldMapEntryBo::getTargetField));
        // 这里对管理行政组织/基础资料/历史基础资料增加.id
        // 因为原有逻辑对于管理行政组织/基础资料/历史基础资料过滤有特殊处理
        Map<String, String> newjumpFieldMap = Maps.newHashMapWithExpectedSize(jumpFieldMap.size());
        // This walks the current report's filters, not the mapping entries, so a mapping whose
        // source is not a current filter is never applied.
        for (FilterBo filterBo : reportManageConfigInfo.getFilter()) {
            if (!HRStringUtils.equals(filterBo.getFilterType(), FilterType.ADMIN_ORG.getValue()) &&
                    !HRStringUtils.equals(filterBo.getFilterType(), FilterType.BASE_DATA.getValue()) &&
                    !HRStringUtils.equals(filterBo.getFilterType(), FilterType.HIS_BASE_DATA.getValue())) {
                // A filter with no saved mapping puts a null value here, which setFilterProperty
                // treats as no rename.
                newjumpFieldMap.put(filterBo.getFieldAlias(), jumpFieldMap.get(filterBo.getFieldAlias()));
            } else {
                String targetField = jumpFieldMap.get(filterBo.getFieldAlias());
                // An unmapped filter keeps its property name.
                if (targetField == null) {
                    continue;
                }

                // Both aliases have their last segment replaced by .id; for example, source
                // org.name mapped to adminorg.number becomes org.id→adminorg.id. For these three
                // filter types both aliases must contain a dot, otherwise a
                // StringIndexOutOfBoundsException is thrown.
                targetField = targetField.substring(0, targetField.lastIndexOf(".")) + ".id";
                String sourceField = filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf(".")) + ".id";
                newjumpFieldMap.put(sourceField, targetField);
            }
        }

        // The where filters are changed in place. Any property without a non-null mapping keeps
        // its name.
        for (QFilter whereFilter : whereFilters) {
            setFilterProperty(whereFilter, newjumpFieldMap);
        }
    }

    /**
     * Renames this filter's property when the map holds a non-null target for it, then recurses
     * into every nested filter returned by getNests(true), so conditions at any depth are
     * remapped.
     */
    private void setFilterProperty(QFilter whereFilter, Map<String, String> jumpFieldMap) {
        // 获取当前过滤条件的字段名称
        String property = whereFilter.getProperty();
        // 获取字段名称的映射值
        String mappedProperty = jumpFieldMap.get(property);
        // 判断是否找到该字段名称的映射值
        if (mappedProperty != null) {
            // 如果找到，则设置新的字段名称
            whereFilter.__setProperty(mappedProperty);
        }
        List<QFilterNest> nests = whereFilter.getNests(true);
        for (QFilterNest nest : nests) {
            setFilterProperty(nest.getFilter(), jumpFieldMap);

        }
    }

    /**
     * Picks the target candidates compatible with one source row field, in up to three steps.
     * First, base-data name or number fields match by complex type. If that gives nothing,
     * enum-like controls match by control type. Otherwise, plain fields match by value type. A
     * type that fits none of these cases gives an empty list.
     */
    private List<QueryFieldBo> getJumpRuleTargetFieldSelectRange(FieldInfo fieldInfo,
                                                                 List<QueryFieldBo> queryFieldBos) {
        List<QueryFieldBo> result = Lists.newArrayListWithCapacity(10);
        // Only the .name or .number sub-field of a base-data field takes this path; for example,
        // org.id skips it and goes straight to the checks below.
        if (AnalyseObjectUtil.isBaseDataType(fieldInfo.getComplexType())
                && (fieldInfo.getNumber().endsWith(".name") || fieldInfo.getNumber().endsWith(".number"))) {
            FieldComplexType complexType = FieldComplexType.getEnum(fieldInfo.getComplexType());
            switch (complexType) {
                case ADMIN_ORG:
                    // 行政组织
                    result = queryFieldBos.stream()
                            .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getComplexType(),
                                    FieldComplexType.ADMIN_ORG.getValue()))
                            .collect(Collectors.toList());
                    break;
                case BASE_DATA:
                case HIS_BASE_DATA:
                    // 基础资料
                    result = queryFieldBos.stream()
                            .filter(queryFieldBo -> AnalyseObjectUtil.isBaseDataType(queryFieldBo.getComplexType()))
                            .filter(queryFieldBo -> HRStringUtils.equals(fieldInfo.getBaseDataNum(), queryFieldBo.getBaseDataNum()))
                            .collect(Collectors.toList());
                    break;
                default:
                    break;
            }
        }
        // 优先，基础资料和管理组织不需要过滤支持，若存在，直接返回
        if (!result.isEmpty()) {
            return result;
        }
        if (AnalyseObjectUtil.isEnumType(fieldInfo.getControlType())) {
            // 过滤支持类型
            FieldControlType controlType = FieldControlType.getFieldControlTypeByValue(fieldInfo.getControlType());
            switch (controlType) {
                case BASE_DATA:
                case HIS_BASE_DATA:
                case ORG:
                case USER:
                // The whole base-data family, including org, user and admin-division controls,
                // matches base-data candidates that share the source's base data number.
                case ADMIN_DIVISION:
                    // 基础资料
                    result = queryFieldBos.stream()
                            .filter(queryFieldBo -> AnalyseObjectUtil.isBaseDataType(queryFieldBo.getComplexType()))
                            .filter(queryFieldBo -> HRStringUtils.equals(fieldInfo.getBaseDataNum(), queryFieldBo.getBaseDataNum()))
                            .collect(Collectors.toList());
                    break;
                case COMBO:
                case MUL_COMBO:
                    // 分组字段取分组字段，其他取非分组字段的枚举字段
                    if (fieldInfo.getGroupField()) {
                        result = queryFieldBos.stream()
                                .filter(QueryFieldBo::getGroupField)
                                .collect(Collectors.toList());
                    } else {
                        result = queryFieldBos.stream()
                                .filter(queryFieldBo -> !queryFieldBo.getGroupField() && AnalyseObjectUtil.isEnumType(queryFieldBo.getControlType()))
                                .collect(Collectors.toList());
                    }
                    break;
                default:
                    break;
            }
        } else {
            // 不过滤支持类型
            DataTypeEnum valueType = DataTypeEnum.of(fieldInfo.getValueType());
            switch (valueType) {
                case STRING:
                case LOCALESTRING:
                    // 过滤设为文本类型框
                    // 或者原字段属于文本类型
                    result = queryFieldBos.stream()
                            .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getValueType(),
                                    DataTypeEnum.STRING.getDataTypeKey()) ||
                                    HRStringUtils.equals(queryFieldBo.getValueType(),
                                            DataTypeEnum.LOCALESTRING.getDataTypeKey()))
                            .collect(Collectors.toList());
                    break;
                case DATETIME:
                    // Dates and booleans need an exact value-type match.
                    result = queryFieldBos.stream()
                            .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getValueType(),
                                    DataTypeEnum.DATETIME.getDataTypeKey()))
                            .collect(Collectors.toList());
                    break;
                case BOOLEAN:
                    result = queryFieldBos.stream()
                            .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getValueType(),
                                    DataTypeEnum.BOOLEAN.getDataTypeKey()))
                            .collect(Collectors.toList());
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Applies the same kind of type matching as getJumpRuleTargetFieldSelectRange, but it is
     * driven by the filter type alone and has no fallback. NUMBER, and any other filter type not
     * listed, gives an empty range.
     */
    private List<Map<String, String>> getFieldMapTargetFieldSelectRange(FilterBo filterBo,
                                                                        List<QueryFieldBo> queryFieldBos) {
        FilterType filterType = FilterType.getFilterTypeByValue(filterBo.getFilterType());
        List<QueryFieldBo> filteredFields = Lists.newArrayListWithCapacity(10);
        switch (filterType) {
            case STRING:
                filteredFields = queryFieldBos.stream()
                        .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getValueType(),
                                DataTypeEnum.STRING.getDataTypeKey())
                                || HRStringUtils.equals(queryFieldBo.getValueType(),
                                DataTypeEnum.LOCALESTRING.getDataTypeKey()))
                        .collect(Collectors.toList());
                break;
            case DATE:
                filteredFields = queryFieldBos.stream()
                        .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getValueType(),
                                DataTypeEnum.DATETIME.getDataTypeKey()))
                        .collect(Collectors.toList());
                break;
            case BOOLEAN:
                filteredFields = queryFieldBos.stream()
                        .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getValueType(),
                                DataTypeEnum.BOOLEAN.getDataTypeKey()))
                        .collect(Collectors.toList());
                break;
            case ENUM:
                // 分组字段取分组字段，其他取非分组字段的枚举字段
                if (filterBo.getGroupField()) {
                    filteredFields = queryFieldBos.stream()
                            .filter(QueryFieldBo::getGroupField)
                            .collect(Collectors.toList());
                } else {
                    filteredFields = queryFieldBos.stream()
                            .filter(queryFieldBo -> !queryFieldBo.getGroupField() && AnalyseObjectUtil.isEnumType(queryFieldBo.getControlType()))
                            .collect(Collectors.toList());
                }
                break;
            case ADMIN_ORG:
                // 行政组织
                filteredFields = queryFieldBos.stream()
                        .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getComplexType(),
                                FieldComplexType.ADMIN_ORG.getValue()))
                        .collect(Collectors.toList());
                break;
            case BASE_DATA:
            case HIS_BASE_DATA:
                // 基础资料
                filteredFields = queryFieldBos.stream()
                        .filter(queryFieldBo -> AnalyseObjectUtil.isBaseDataType(queryFieldBo.getComplexType()))
                        .filter(queryFieldBo -> HRStringUtils.equals(queryFieldBo.getBaseDataNum(),
                                filterBo.getBaseDataNum()))
                        .collect(Collectors.toList());
                break;
            default:
                break;
        }
        // Each candidate becomes a two-key map, in the shape the entry's select range stores:
        // number holds the field alias and name holds its localized display name.
        return filteredFields.stream().map(queryFieldBo -> {
            Map<String, String> fieldMap = Maps.newHashMapWithExpectedSize(2);
            fieldMap.put("number", queryFieldBo.getFieldAlias());
            fieldMap.put("name", queryFieldBo.getFieldName().getLocaleValue());
            return fieldMap;
        }).collect(Collectors.toList());

    }

}
