/*
 * Registers the row-to-column (transpose) settings of a report calculation as AlgoX field
 * wrappers, and builds the header values that each transpose expands into. The constructor walks
 * every transpose config once and resolves each field through the shared AlgoXFieldParser into
 * ordered maps keyed by extended AlgoX alias. The getters read those maps and drop dependency-only
 * fields. createTransposeData returns one list of alias-to-value maps per config. A config's
 * values come either from its fixed preset names or from a distinct grouped query built on the
 * parser's context.
 */
package kd.hr.hrptmc.business.repcalculate.algox.parser.specific;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.IReportQueryPlan;
import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.business.service.complexobj.model.DimensionData;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXAggregateIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXEntityPrimitiveIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXLatitudeAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXPresetIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.parser.AlgoXFieldParser;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.utils.ParseUtils;
import kd.hr.hrptmc.business.repcalculate.algox.query.QueryServiceFactory;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.ColumnAllValueHelper;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repcalculate.utils.SortFieldUtil;
import kd.hr.hrptmc.business.repcalculate.utils.sort.DimComparator;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

/**
 * 行转列字段解析
 */
public class TransposeParser implements Serializable {

    private static final Log LOGGER = LogFactory.getLog(ColFieldParser.class);
    private static final long serialVersionUID = -6891653835558675396L;
    /**
     * Latitude and aggregate fields from every config's transpose field list, in config order;
     * getLatitudeFieldList relies on this order, and value fields are never put here.
     */
    private final List<ReportField> transposeFields;
    /**
     * 输入
     */
    protected AlgoXFieldParser algoXFieldParser;
    private ReportCalculateInfo calculateInfo;
    /**
     * LinkedHashMap keeps registration order for the getter lists; a repeated extended alias
     * replaces the earlier wrapper but keeps its first position.
     */
    private Map<String, AlgoXLatitudeAlgoXField> latitudeFieldMap = new LinkedHashMap<>();
    private Map<String, AlgoXEntityPrimitiveIndexAlgoXField> entityPrimitiveIndexFieldMap =
            new LinkedHashMap<>();
    /**
     * Filled from both the transpose field lists and the value field lists, so one map holds
     * aggregate fields of either role.
     */
    private Map<String, AlgoXAggregateIndexAlgoXField> aggregateIndexFieldMap = new LinkedHashMap<>();

    private Map<String, AlgoXPresetIndexAlgoXField> presetIndexFieldMap = new LinkedHashMap<>();
    /**
     * The parser's context, reused as the source of entity, joins, filters, virtual entity service
     * and job key for every transpose query.
     */
    private HRComplexObjContext complexObjContext;
    /**
     * False only when the calculation has no transpose configs; then every map stays empty.
     */
    private boolean parseFlag;

    public TransposeParser(ReportCalculateInfo calculateInfo, AlgoXFieldParser algoXFieldParser) {
        this.calculateInfo = calculateInfo;
        this.algoXFieldParser = algoXFieldParser;
        // Captured at construction, so createTransposeData uses the parser's context as it was
        // when this object was built.
        this.complexObjContext = algoXFieldParser.getContext();
        transposeFields = Lists.newArrayListWithExpectedSize(10);
        // init runs here so the maps are filled before any getter can be called.
        parseFlag = init();
    }

    private boolean init() {
        List<TransposeConfigInfo> transposeConfigInfoList = calculateInfo.getTransposeConfigInfoList();
        // Null or empty config list: nothing is registered and the getters return empty lists.
        if (CollectionUtils.isEmpty(transposeConfigInfoList)) {
            return false;
        }
        for (TransposeConfigInfo transposeConfigInfo : transposeConfigInfoList) {
            List<ReportField> transposeFieldList = transposeConfigInfo.getTransposeFieldList();
            for (ReportField reportField : transposeFieldList) {
                // These are separate ifs, not else-if, so a field that is an instance of both
                // types goes into both maps and into transposeFields twice.
                if (reportField instanceof LatitudeField) {
                    LatitudeField latitudeField = (LatitudeField) reportField;
                    putLatitudeField(latitudeField);
                    this.transposeFields.add(latitudeField);
                }
                if (reportField instanceof AggregateIndexField) {
                    AggregateIndexField aggregateIndexField = (AggregateIndexField) reportField;
                    putAggregateIndexField(aggregateIndexField);
                    this.transposeFields.add(aggregateIndexField);
                }
            }
            // Value fields are only registered in the maps; they do not enter transposeFields.
            List<ReportField> transposeValueFieldList = transposeConfigInfo.getTransposeValueFieldList();
            for (ReportField valueReportField : transposeValueFieldList) {
                if (valueReportField instanceof EntityPrimitiveIndexField) {
                    EntityPrimitiveIndexField entityPrimitiveIndexField =
                            (EntityPrimitiveIndexField) valueReportField;
                    putEntityPrimitiveIndexField(entityPrimitiveIndexField);
                }
                if (valueReportField instanceof AggregateIndexField) {
                    AggregateIndexField aggregateIndexField = (AggregateIndexField) valueReportField;
                    putAggregateIndexField(aggregateIndexField);
                }
                // Preset index fields are taken only from value lists, never from transpose field
                // lists.
                if (valueReportField instanceof PresetIndexField) {
                    PresetIndexField presetIndexField = (PresetIndexField) valueReportField;
                    putPresetIndexField(presetIndexField);
                }
            }
        }
        return true;
    }

    /**
     * Each put method follows the same steps: look up the AlgoX field info by the report field
     * alias, wrap the field with it, and store the wrapper under its extended alias.
     */
    private void putLatitudeField(LatitudeField latitudeField) {
        String fieldAlias = latitudeField.getFieldAlias();
        AlgoXFieldInfo algoxFieldInfo = algoXFieldParser.getAlgoXFieldInfo(fieldAlias);
        AlgoXLatitudeAlgoXField algoxLatitudeField = new AlgoXLatitudeAlgoXField(latitudeField, algoxFieldInfo);
        latitudeFieldMap.put(algoxLatitudeField.getAlgoXAliasExtend(), algoxLatitudeField);
    }

    private void putEntityPrimitiveIndexField(EntityPrimitiveIndexField entityPrimitiveIndexField) {
        String fieldAlias = entityPrimitiveIndexField.getFieldAlias();
        AlgoXFieldInfo algoxFieldInfo = algoXFieldParser.getAlgoXFieldInfo(fieldAlias);
        AlgoXEntityPrimitiveIndexAlgoXField algoxEntityPrimitiveIndexField =
                new AlgoXEntityPrimitiveIndexAlgoXField(entityPrimitiveIndexField, algoxFieldInfo);
        entityPrimitiveIndexFieldMap.put(algoxEntityPrimitiveIndexField.getAlgoXAliasExtend(),
                algoxEntityPrimitiveIndexField);
    }

    private void putAggregateIndexField(AggregateIndexField aggregateIndexField) {
        String fieldAlias = aggregateIndexField.getFieldAlias();
        AlgoXFieldInfo algoxFieldInfo = algoXFieldParser.getAlgoXFieldInfo(fieldAlias);

        AlgoXAggregateIndexAlgoXField algoxAggregateIndexAlgoxField =
                new AlgoXAggregateIndexAlgoXField(aggregateIndexField, algoxFieldInfo);
        aggregateIndexFieldMap.put(algoxAggregateIndexAlgoxField.getAlgoXAliasExtend(), algoxAggregateIndexAlgoxField);
    }

    @ExcludeFromJacocoGeneratedReport
    private void putPresetIndexField(PresetIndexField presetIndexField) {
        String fieldAlias = presetIndexField.getFieldAlias();
        AlgoXFieldInfo algoxFieldInfo = algoXFieldParser.getAlgoXFieldInfo(fieldAlias);
        AlgoXPresetIndexAlgoXField algoxPresetIndexAlgoxField =
                new AlgoXPresetIndexAlgoXField(presetIndexField, algoxFieldInfo);
        presetIndexFieldMap.put(algoxPresetIndexAlgoxField.getAlgoXAliasExtend(), algoxPresetIndexAlgoxField);
    }

    /**
     * Ordering and the mix of latitude and aggregate wrappers are left to ParseUtils, which gets
     * transposeFields as the order source.
     */
    public List<AlgoXCalculateAlgoXField> getLatitudeFieldList() {
        return ParseUtils.getLatitudeFieldList(transposeFields, latitudeFieldMap, aggregateIndexFieldMap);
    }

    public List<AlgoXEntityPrimitiveIndexAlgoXField> getEntityPrimitiveIndexFieldList() {

        // Wrappers whose field reports isDependField are left out; they stay registered but are
        // not returned as output fields.
        return entityPrimitiveIndexFieldMap.values().stream()
                .filter(algoxEntityPrimitiveIndexAlgoxField ->
                        !algoxEntityPrimitiveIndexAlgoxField.getEntityPrimitiveIndexField().isDependField())
                .collect(Collectors.toList());
    }

    public List<AlgoXAggregateIndexAlgoXField> getAggregateIndexFieldList() {
        // Two filters: an aggregate field must be an index field and must not be dependency-only,
        // so non-index aggregates used as transpose keys are left out.
        return aggregateIndexFieldMap.values().stream()
                .filter(algoxAggregateIndexAlgoxField ->
                        algoxAggregateIndexAlgoxField.getAggregateIndexField().isIndexField())
                .filter(algoxAggregateIndexAlgoxField ->
                        !algoxAggregateIndexAlgoxField.getAggregateIndexField().isDependField())
                .collect(Collectors.toList());
    }


    public List<AlgoXPresetIndexAlgoXField> getPresetIndexFieldList() {
        return presetIndexFieldMap.values().stream()
                .filter(algoxPresetIndexAlgoxField ->
                        !algoxPresetIndexAlgoxField.getPresetIndexField().isDependField())
                .collect(Collectors.toList());

    }

    /**
     * Returns one inner list per config, in config order. Unlike init, this assumes the config
     * list is non-null and each transpose field list has at least one entry, because only get(0)
     * decides the case.
     */
    public List<List<Map<String, Object>>> createTransposeData() {

        List<List<Map<String, Object>>> resultList = Lists.newArrayListWithCapacity(10);

        for (TransposeConfigInfo transposeConfigInfo : calculateInfo.getTransposeConfigInfoList()) {
            List<ReportField> transposeFieldList = transposeConfigInfo.getTransposeFieldList();
            ReportField transposeField = transposeFieldList.get(0);
            List<Map<String, Object>> transposeData;
            if (transposeField instanceof LatitudeField) {
                LatitudeField transposeLatitudeField = (LatitudeField) transposeField;
                List<Object> transPositionNames = transposeLatitudeField.getTransPositionNames();
                // No preset names means dynamic: the values come from querying the data.
                if (transPositionNames == null || transPositionNames.isEmpty()) {
                    // 预设动态行转列
                    transposeData = createTransposeData(transposeFieldList);
                } else {
                    // 预设静态行转列
                    String fieldAlias = transposeLatitudeField.getFieldAlias();
                    // Static case, e.g. alias f1 with names [1, "A"] gives [{f1:"1"}, {f1:"A"}];
                    // no query is run.
                    transposeData = Lists.newArrayListWithCapacity(transPositionNames.size());
                    for (Object transPositionName : transPositionNames) {
                        Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
                        // String.valueOf makes every preset name a string, and a null name becomes
                        // "null".
                        map.put(fieldAlias, String.valueOf(transPositionName));
                        transposeData.add(map);
                    }
                }
            } else {
                // 维度指标转行时，不支持预设动态行转列
                transposeData = createTransposeData(transposeFieldList);
            }
            // Added even when empty, so the result index stays aligned with the config index.
            resultList.add(transposeData);
        }
        return resultList;
    }

    /**
     * Builds a fresh query context for one config's transpose fields. The context copies its data
     * source from the parser's context and asks for distinct grouped rows, and the result is
     * post-processed by ColumnAllValueHelper.
     */
    public List<Map<String, Object>> createTransposeData(List<ReportField> reportFieldList) {

        HRComplexObjContext context = new HRComplexObjContext();
        //分组结果集
        context.setQueryMode("2");
        //先理依赖字段的顺序
        List<ReportField> reportFields = SortFieldUtil.resetDepSortField(reportFieldList);
        // Sized to the reordered fields; dependency fields added below can make the list grow past
        // that size.
        List<HRComplexObjFieldInfo> complexObjFieldInfoList =
                Lists.newArrayListWithExpectedSize(reportFields.size());

        for (ReportField newField : reportFields) {
            HRComplexObjFieldInfo complexObjFieldInfo;
            // Every non-latitude field is cast to AggregateIndexField; any other field type here
            // throws ClassCastException.
            if (newField instanceof LatitudeField) {
                complexObjFieldInfo = ReportFieldUtils.entityField2ComplexField((LatitudeField) newField);
            } else {
                AggregateIndexField transposeAggregateIndexField = (AggregateIndexField) newField;
                complexObjFieldInfo = ReportFieldUtils.aggregateIndexField2ComplexField(transposeAggregateIndexField);
                // Dependencies are appended before the aggregate field itself, so each field's
                // inputs precede it in the list.
                addCalculateFieldDependFields(transposeAggregateIndexField, complexObjFieldInfoList);
            }
            complexObjFieldInfoList.add(complexObjFieldInfo);
        }
        // Grouping uses the dependency-ordered fields, including their dependencies.
        context.setGroupFieldList(ReportFieldUtils.getGroupByComplexFieldsWithDepend(reportFields));
        // Sort fields are taken from the caller's original list, not the reordered one.
        List<ReportField> sortFields = ParseUtils.getSortFields(reportFieldList);

        //先将行转列可能有依赖字段
        context.setComplexObjFieldInfoList(complexObjFieldInfoList);
        context.setTransferField(complexObjContext.isTransferField());
        context.setReturnEnumOriginalValue(Boolean.TRUE);
        context.setEntityNumber(complexObjContext.getEntityNumber());
        context.setEntityTable(complexObjContext.getEntityTable());
        context.setJoinRelationList(complexObjContext.getJoinRelationList());
        context.setVirtualEntity(complexObjContext.getVirtualEntity());
        // Distinct grouped rows give each combination of transpose values once.
        context.setDistinct(true);
        // Query params are derived from both the parser's context and this new context for the
        // transpose field columns.
        context.setVirtualEntityQueryParamInfo(ParseUtils.getVirtualEntityQueryParamInfoWithColList(
                this.complexObjContext, context, reportFields));
        context.setVirtualEntityQueryService(complexObjContext.getVirtualEntityQueryService());
        context.setQfilterList(complexObjContext.getQfilterList());
        // No ordering in the query; the rows are sorted in memory below with DimComparator
        // instead.
        context.setOrder(Boolean.FALSE);
        context.setReturnDependOrderValue(Boolean.TRUE);
        // Sort setup is keyed by the report id, so report-specific sort settings apply to this
        // query.
        SortFieldUtil.initSortField(context, reportFields, calculateInfo.getReportId());

        //AlgoXJobKey
        context.setAlgoxJobKey(String.format("%s_transpose", complexObjContext.getAlgoxJobKey()));

        LOGGER.info("TransposeParser_query_context_{}" + context);

        IReportQueryPlan reportQueryPlan = QueryServiceFactory.getReportQueryPlanByALgoX(calculateInfo, context);

        // Rows from the grouped query, keyed by field alias to DimensionData.
        List<Map<String, DimensionData>> dimensionData = reportQueryPlan.queryDimensionData();
        ColumnAllValueHelper transposeAllValueHelper = new ColumnAllValueHelper(complexObjContext, reportFieldList);
        // The queried rows pass through the helper, which is built from the parser's context and
        // the original field list, before being sorted or converted.
        List<Map<String, DimensionData>> allDimensionData = transposeAllValueHelper.getAllDimensionData(dimensionData);
        // Without sort fields the order is whatever the helper returns.
        if (!sortFields.isEmpty()) {
            allDimensionData.sort(new DimComparator(sortFields));
        }
        return ColumnAllValueHelper.convertToObjMapList(allDimensionData);
    }

    /**
     * Adds to complexObjFieldInfoList the query fields that an aggregate field depends on,
     * searching only the calculation's row fields. Nested aggregate dependencies are resolved
     * recursively first. Example: A depends on {x, B} and B on {y}, with row order x, B, y and x,
     * y entity fields. The result is [x, y, B], and the caller then adds A.
     */
    @ExcludeFromJacocoGeneratedReport
    private void addCalculateFieldDependFields(final AggregateIndexField aggregateIndexField,
                                               final List<HRComplexObjFieldInfo> complexObjFieldInfoList) {
        final Set<String> dependentFieldSet = aggregateIndexField.getDependentFieldSet();
        // 所有行字段
        final List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        // A null or empty dependency set adds nothing.
        if (dependentFieldSet != null && !dependentFieldSet.isEmpty()) {
            for (ReportField field : rowFieldList) {
                // Row fields not named in the dependency set are skipped; a dependency absent from
                // the row fields is never added.
                if (!dependentFieldSet.contains(field.getFieldAlias())) {
                    continue;
                }
                if (field instanceof EntityPropField) {
                    final EntityPropField entityPropField = (EntityPropField) field;
                    final HRComplexObjFieldInfo fieldInfo =
                            ReportFieldUtils.entityField2ComplexField(entityPropField);
                    complexObjFieldInfoList.add(fieldInfo);
                } else if (field instanceof AggregateIndexField) {
                    final HRComplexObjFieldInfo fieldInfo =
                            ReportFieldUtils.aggregateIndexField2ComplexField((AggregateIndexField) field);
                    // The recursion runs before B is added, so B's own dependencies land ahead of
                    // it.
                    addCalculateFieldDependFields((AggregateIndexField) field, complexObjFieldInfoList);
                    complexObjFieldInfoList.add(fieldInfo);
                } else if (field instanceof PresetIndexField) {
                    final HRComplexObjFieldInfo fieldInfo =
                            ReportFieldUtils.presetIndexField2ComplexField((PresetIndexField) field);
                    complexObjFieldInfoList.add(fieldInfo);
                }
            }
        }

    }

    /**
     * Lets callers skip transpose handling when no configs were present.
     */
    public boolean isParseFlag() {
        return parseFlag;
    }
}
