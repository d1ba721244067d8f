/*
 * Turns a report's column fields into AlgoX field objects and queries the distinct dimension
 * values those columns can take. The constructor runs init once, which sorts each LatitudeField
 * and AggregateIndexField into its own map keyed by extended alias and into allAliasFieldMap keyed
 * by AlgoX alias. getLatitudeFieldList and getAlgoXAliasExtend only read these maps after
 * construction. createColumnData builds a separate distinct, grouped query context from the
 * parser's context, runs it through AlgoX, fills in all column values, optionally sorts them, and
 * returns plain maps.
 */
package kd.hr.hrptmc.business.repcalculate.algox.parser.specific;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXLatitudeAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.parser.AlgoXFieldParser;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.utils.ParseUtils;
import kd.hr.hrptmc.business.repcalculate.algox.query.QueryServiceFactory;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.ColumnAllValueHelper;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repcalculate.utils.SortFieldUtil;
import kd.hr.hrptmc.business.repcalculate.utils.sort.DimComparator;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * 在算法平台的分析维度解析，等同于查询结果的行维度
 **/
public class ColFieldParser implements Serializable {

    private static final Log LOGGER = LogFactory.getLog(ColFieldParser.class);

    private static final long serialVersionUID = -2372659187206227417L;

    /**
     * 分析维度（查询结果的行维度）
     */
    private final List<ReportField> columnFieldList;

    /**
     * 映射：分析维度字段扩展别名 -> 分析维度字段
     */
    private final Map<String, AlgoXLatitudeAlgoXField> latitudeFieldMap = new LinkedHashMap<>(16);

    /**
     * 映射：聚合指标字段扩展别名 -> 聚合指标字段
     */
    private final Map<String, AlgoXAggregateIndexAlgoXField> aggregateIndexFieldMap = new LinkedHashMap<>();

    /**
     * 映射：算法平台字段别名 -> 算法平台字段
     */
    private final Map<String, Map<String, AlgoXField>> allAliasFieldMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * 查询上下文
     */
    private final HRComplexObjContext complexObjContext;

    /**
     * Supplies both the shared query context and the AlgoXFieldInfo looked up for each column's
     * field alias during init.
     */
    protected AlgoXFieldParser algoXFieldParser;

    /**
     * 查询标识
     */
    private final boolean parseFlag;

    public ColFieldParser(ReportCalculateInfo calculateInfo, AlgoXFieldParser algoXFieldParser) {
        // The assignments must stay ahead of init, because init reads columnFieldList and
        // algoXFieldParser.
        this.columnFieldList = calculateInfo.getColumnFieldList();
        this.algoXFieldParser = algoXFieldParser;
        this.complexObjContext = algoXFieldParser.getContext();
        // True only when the column list is non-empty, so callers can use isParseFlag to tell
        // whether any column parsing took place.
        this.parseFlag = init();
    }

    private boolean init() {
        // A null or empty column list leaves all three maps empty and yields false.
        if (CollectionUtils.isEmpty(columnFieldList)) {
            return false;
        }
        for (ReportField reportField : columnFieldList) {
            // The two type checks are independent, so a field that is both types lands in both
            // maps, and a field that is neither is ignored.
            if (reportField instanceof LatitudeField) {
                LatitudeField latitudeField = (LatitudeField) reportField;
                putLatitudeField(latitudeField);
            }

            if (reportField instanceof AggregateIndexField) {
                AggregateIndexField aggregateIndexField = (AggregateIndexField) reportField;
                putAggregateIndexField(aggregateIndexField);
            }
        }
        return true;
    }

    private void putLatitudeField(LatitudeField latitudeField) {
        String fieldAlias = latitudeField.getFieldAlias();
        AlgoXFieldInfo algoxFieldInfo = algoXFieldParser.getAlgoXFieldInfo(fieldAlias);
        AlgoXLatitudeAlgoXField algoXLatitudeField
                = new AlgoXLatitudeAlgoXField(latitudeField, algoxFieldInfo);
        // A second field with the same extended alias replaces the first value, while
        // LinkedHashMap keeps the key's original insertion position.
        latitudeFieldMap.put(algoXLatitudeField.getAlgoXAliasExtend(), algoXLatitudeField);
        // Also registers the field under its AlgoX alias, so one AlgoX alias can gather several
        // extended aliases for getAlgoXAliasExtend.
        ParseUtils.addToAllAliasFieldMap(algoXLatitudeField, allAliasFieldMap);
    }

    @ExcludeFromJacocoGeneratedReport
    private void putAggregateIndexField(AggregateIndexField aggregateIndexField) {
        String fieldAlias = aggregateIndexField.getFieldAlias();
        AlgoXFieldInfo algoxFieldInfo = algoXFieldParser.getAlgoXFieldInfo(fieldAlias);
        AlgoXAggregateIndexAlgoXField algoxAggregateIndexAlgoxField = new AlgoXAggregateIndexAlgoXField(
                aggregateIndexField, algoxFieldInfo);
        aggregateIndexFieldMap.put(algoxAggregateIndexAlgoxField.getAlgoXAliasExtend(), algoxAggregateIndexAlgoxField);
        ParseUtils.addToAllAliasFieldMap(algoxAggregateIndexAlgoxField, allAliasFieldMap);
    }

    /**
     * 获取算法平台中分析维度字段的提取对象
     *
     * @return 算法平台中分析维度字段的提取对象
     */
    public List<AlgoXCalculateAlgoXField> getLatitudeFieldList() {
        // Combines the original column order with both maps to build the result list.
        return ParseUtils.getLatitudeFieldList(this.columnFieldList, this.latitudeFieldMap, this.aggregateIndexFieldMap);
    }

    /**
     * 生成查询结果的行维度的值
     *
     * @param calculateInfo 报表计算对象
     * @return 行维度数据
     */

    public List<Map<String, Object>> createColumnData(ReportCalculateInfo calculateInfo) {
        // A fresh context is used so the column query's settings do not alter the shared
        // complexObjContext of the main query.
        HRComplexObjContext context = new HRComplexObjContext();
        context.setQueryMode("2");
        // Works on the list returned by resetDepSortField, while sortFields below still comes from
        // the original columnFieldList.
        List<ReportField> copyColumnFields = SortFieldUtil.resetDepSortField(this.columnFieldList);
        List<HRComplexObjFieldInfo> complexObjFieldInfoList = new ArrayList<>(copyColumnFields.size());
        for (ReportField reportField : copyColumnFields) {
            HRComplexObjFieldInfo complexObjFieldInfo;
            // Every field here must be an EntityPropField or an AggregateIndexField, since any
            // other type fails the cast in the else branch with ClassCastException.
            if (reportField instanceof EntityPropField) {
                complexObjFieldInfo = ReportFieldUtils.entityField2ComplexField((EntityPropField) reportField);
            } else {
                complexObjFieldInfo = ReportFieldUtils.aggregateIndexField2ComplexField((AggregateIndexField) reportField);
            }
            complexObjFieldInfoList.add(complexObjFieldInfo);
        }
        List<ReportField> sortFields = ParseUtils.getSortFields(this.columnFieldList);
        context.setComplexObjFieldInfoList(complexObjFieldInfoList);
        // Grouping by the same fields that are selected, together with setDistinct(true), returns
        // each combination of column values only once.
        context.setGroupFieldList(complexObjFieldInfoList);
        context.setTransferField(false);
        context.setDistinct(true);
        context.setReturnEnumOriginalValue(true);
        // Entity, joins, virtual entity and filters are copied from the main context, so column
        // values come from the same data and filters as the report body.
        context.setEntityNumber(this.complexObjContext.getEntityNumber());
        context.setEntityTable(this.complexObjContext.getEntityTable());
        context.setJoinRelationList(this.complexObjContext.getJoinRelationList());
        context.setVirtualEntity(this.complexObjContext.getVirtualEntity());
        context.setVirtualEntityQueryParamInfo(ParseUtils.getVirtualEntityQueryParamInfoWithColList(this.complexObjContext, context, copyColumnFields));
        context.setVirtualEntityQueryService(this.complexObjContext.getVirtualEntityQueryService());
        context.setQfilterList(this.complexObjContext.getQfilterList());
        // Ordering in the query itself is turned off here, and initSortField below sets up the
        // sort fields on the context for this report.
        context.setOrder(false);
        context.setReturnDependOrderValue(true);
        SortFieldUtil.initSortField(context, copyColumnFields, calculateInfo.getReportId());
        // Derives a distinct job key, for example a shared key of job1 becomes job1_column.
        context.setAlgoxJobKey(String.format("%s_column", this.complexObjContext.getAlgoxJobKey()));
        LOGGER.info("ColFieldParser_query_context_{}" + context);
        IReportQueryPlan reportQueryPlan = QueryServiceFactory.getReportQueryPlanByALgoX(calculateInfo, context);
        List<Map<String, DimensionData>> dimensionData = reportQueryPlan.queryDimensionData();
        ColumnAllValueHelper columnValueHelper = new ColumnAllValueHelper(this.complexObjContext, this.columnFieldList);
        // The helper expands the queried dimension rows into the full set of column values, using
        // the shared context and the original column list.
        List<Map<String, DimensionData>> allDimValue = columnValueHelper.getAllDimensionData(dimensionData);
        // With no sort fields the order produced by the helper is kept as it is.
        if (!sortFields.isEmpty()) {
            allDimValue.sort(new DimComparator(sortFields));
        }
        // Turns each DimensionData map into a plain object map for the caller.
        return ColumnAllValueHelper.convertToObjMapList(allDimValue);
    }

    /**
     * 获取算法平台字段别名映射的值
     *
     * @param algoXAlias 算法平台字段别名
     * @return 算法平台字段别名映射的值
     */
    public List<String> getAlgoXAliasExtend(String algoXAlias) {
        // A new list is built on every call, so callers may change it, and an unknown alias yields
        // an empty list rather than null.
        List<String> algoXAliasExtendList = new ArrayList<>();
        Map<String, AlgoXField> algoXFieldMap = allAliasFieldMap.get(algoXAlias);
        if (algoXFieldMap != null) {
            // The returned order follows the inner map's key iteration order.
            algoXAliasExtendList.addAll(algoXFieldMap.keySet());
        }
        return algoXAliasExtendList;
    }

    public boolean isParseFlag() {
        return parseFlag;
    }
}
