/*
 * Builds the query setup for one report calculation and hands the work to a calculation strategy.
 * The constructor checks the row and column fields, then runs init. init reads the analysis
 * object's query settings and, through initQueryDataContext, rewrites calculateInfo's row field
 * list in several ordered passes. Those passes also fill the shared HRComplexObjContext with
 * fields, group fields, filters, join conditions, sort fields and virtual-entity parameters. init
 * then picks a strategy from CalculateFactory with the resulting query scheme. The public count,
 * calculate and totalCalculate methods delegate to that strategy and differ only in how they pass
 * paging values.
 */
package kd.hr.hrptmc.business.repcalculate;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbp.business.service.complexobj.util.FieldFullPathParseUtil;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.complexobj.util.MapCacheUtil;
import kd.hr.hbp.business.service.query.util.QFilterUtilHR;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.HRComplexObjConditionRow;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContextOptimizer;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.model.virtulentity.SummaryQueryParamInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityQueryParamInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualFieldInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.ReportTimeZoneUtil;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.anobj.virtualentity.VirtualEntityService;
import kd.hr.hrptmc.business.center.query.EsQueryConverter;
import kd.hr.hrptmc.business.datastore.metadata.util.RptDataExtractQueryConverter;
import kd.hr.hrptmc.business.repcalculate.algox.helper.AlgoxJobKeyHelper;
import kd.hr.hrptmc.business.repcalculate.chart.RptChartQueryAdapterFactory;
import kd.hr.hrptmc.business.repcalculate.chart.adapter.AbstractRptChartQueryAdapter;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repcalculate.utils.SortFieldUtil;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;
import kd.hr.hrptmc.common.util.HRReportParamUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 计算报表统计结果
 *
 */
public class CalculateContext {

    /**
     * Input for the calculation; its row field list is replaced or extended several times during
     * init, so read it only after construction.
     */
    private final ReportCalculateInfo calculateInfo;

    /**
     * Shared query context that the strategy is built from; it stays null after the one-argument
     * constructor until initQueryDataContext loads it.
     */
    private HRComplexObjContext complexObjContext;
    /**
     * Strategy chosen at the end of init from the query scheme; it can be swapped later through
     * setCalculate.
     */
    private CalculateStrategy calculate;
    /**
     * Cleared only for summary reports that end up with no group fields; calculate then drops the
     * caller's paging values.
     */
    private boolean needPage = true;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private String concurrentID;

    /**
     * Uses the caller's context, so initQueryDataContext skips loading one and the filter clearing
     * and chart limit that come with loading; paramCheck runs first, so an invalid input throws
     * before any field is set.
     */
    public CalculateContext(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        paramCheck(calculateInfo);
        this.calculateInfo = calculateInfo;
        this.complexObjContext = complexObjContext;
        init(calculateInfo);
    }

    /**
     * Leaves complexObjContext null, so init relies on initQueryDataContext to load it from the
     * analysis object id.
     */
    public CalculateContext(ReportCalculateInfo calculateInfo) {
        paramCheck(calculateInfo);
        this.calculateInfo = calculateInfo;
        init(calculateInfo);
    }

    /**
     * Order matters: the date-time sort reset must run before resetDepSortField turns null sort
     * types into the no-sort value, and initQueryDataContext must run before the scheme choice
     * because it can switch calculateInfo to AlgoX.
     */
    private void init(ReportCalculateInfo calculateInfo) {
        // 别名含 ! 的日期时间字段清空排序类型
        for (ReportField reportField : calculateInfo.getRowFieldList()) {
            // The sort type is set to null rather than to the no-sort value; resetDepSortField
            // later turns that null into the no-sort value.
            if (DataTypeEnum.DATETIME.getDataTypeKey().equals(reportField.getFieldType())
                    && reportField.getFieldAlias().contains("!")) {
                reportField.setSortord(null);
            }
        }

        // 查询分析对象相关配置属性
        RepQueryConfigBo repQueryConfigBo = AnalyseObjectService.getInstance().queryRepQueryConfigBo(calculateInfo.getReportId(), null);

        // From here on complexObjContext must be set, either passed to the constructor or loaded
        // in this call.
        initQueryDataContext(repQueryConfigBo);
        if (repQueryConfigBo.isEnableEntityJoinOptimize()) {
            // Applied after all fields, filters and join conditions have been placed in the
            // context, so the optimizer sees the finished setup.
            HRComplexObjContextOptimizer.optimize(complexObjContext);
        }

        String anObjQueryScheme;
        // isAlgoX can have been set true just above, when a summary report has an aggregate field
        // among its column fields, so such reports always get scheme "2".
        if (calculateInfo.isAlgoX() || (calculateInfo.isRouteByBigData() && calculateInfo.isAnObjPivot())) {
            // 固定使用查询方案 2
            anObjQueryScheme = "2";
            // The context's own query scheme is changed only in this forced branch; otherwise the
            // context keeps its scheme and only the strategy receives the configured one.
            complexObjContext.setQueryScheme("2");
        } else {
            // 采用当前配置的查询方案
            anObjQueryScheme = repQueryConfigBo.getQueryScheme();
        }
        complexObjContext.setKSQLDetailOptimize(repQueryConfigBo.isKsqlDetailOptimize());
        complexObjContext.setExportQueryScheme(repQueryConfigBo.getExportQueryScheme());

        // 统计查询参数设置启用优化的维度数
        complexObjContext.setAlgoXOptimizedDimCount(repQueryConfigBo.getAlgoXOptimizedDimCount());
        // 统计查询参数设置多少行数据的查询走优化的算法
        complexObjContext.setAlgoXOptimizeDataCount(repQueryConfigBo.getAlgoXOptimizeDataCount());
        // Batch sizes and the sum threshold are copied as configured; the ES branch at the end of
        // init may lower two of them.
        complexObjContext.setkSqlCountBatch(repQueryConfigBo.getkSqlCountBatch());
        complexObjContext.setkSqlSumBatch(repQueryConfigBo.getkSqlSumBatch());
        complexObjContext.setkSqlSumThreshold(repQueryConfigBo.getkSqlSumThreshold());
        // 设置AlgoX是否优化明细查询
        complexObjContext.setAlgoXDetailOptimize(calculateInfo.isAlgoXDetailOptimize());

        // The strategy is created here, so settings made on the context below it are visible to
        // the strategy only through that context.
        calculate = CalculateFactory.getCalculate(anObjQueryScheme, complexObjContext, calculateInfo);
        complexObjContext.setTransferField(calculateInfo.isTransferField());


        // 设置当前用户日期格式及日期时间格式
        complexObjContext.setCurrentUserDateFormat(ReportTimeZoneUtil.getUserDateFormat());
        complexObjContext.setCurrentUserDateTimeFormat(ReportTimeZoneUtil.getUserDateTimeFormat());

        // 是否使用 es 数据
        complexObjContext.setEsQuery(calculateInfo.isEsQuery());
        complexObjContext.setEsIndex(calculateInfo.getEsIndex());

        complexObjContext.setObjSortValueMap(calculateInfo.getObjSortValueMap());
        complexObjContext.setAfterKeyMap(calculateInfo.getAfterKeyMap());
        complexObjContext.setEsLimit(calculateInfo.getEsLimit());

        // For ES queries the count batch and the sum threshold are capped at 10000, e.g. a
        // configured count batch of 50000 becomes 10000 while 8000 is kept; the sum batch is not
        // capped.
        if (calculateInfo.isEsQuery()) {
            // es 查询时批量数与阈值上限为 10000
            if (complexObjContext.getkSqlCountBatch() > 10000) {
                complexObjContext.setkSqlCountBatch(10000);
            }
            if (complexObjContext.getkSqlSumThreshold() > 10000) {
                complexObjContext.setkSqlSumThreshold(10000);
            }
        }
    }

    /**
     * start and limit are ignored; the strategy always gets -1, -1.
     */
    public long count(int start, int limit) {
        return calculate.count(-1, -1);
    }

    /**
     * Passed straight to the strategy with no paging adjustment.
     */
    public Long dataCount() {
        return calculate.dataCount();
    }

    /**
     * When needPage is false the caller's paging is replaced by -1, -1, the same pair count and
     * totalCalculate pass.
     */
    public DataSet calculate(int start, int limit) {
        if (!needPage) {
            start = -1;
            limit = -1;
        }
        return calculate.calculate(start, limit);
    }

    /**
     * Like count, ignores its arguments and always passes -1, -1.
     */
    public DataSet totalCalculate(int start, int limit) {
        return calculate.totalCalculate(-1, -1);
    }

    /**
     * Fills the context from calculateInfo in a fixed order: filters, row field rewrites, query
     * fields, group and paging decisions, sorting, join conditions, virtual-entity parameters and
     * the AlgoX job key.
     */
    private void initQueryDataContext(RepQueryConfigBo repQueryConfigBo) {
        Long anObjRelId = calculateInfo.getAnObjRelId();
        // With no analysis object id (null or 0) nothing is prepared, and the context stays as
        // passed to the constructor.
        if (anObjRelId == null || anObjRelId == 0) {
            return;
        }

        // 初始化实体定义相关上下文
        if (complexObjContext == null) {
            // Only a freshly loaded context has its analysis object data filters cleared and a
            // chart dimension limit applied; a context passed in is used as given.
            complexObjContext = AnalyseObjectService.getInstance().getComplexObjContextNoQueryField(anObjRelId);
            // 清理分析对象数据过滤条件
            RptDataExtractQueryConverter.getInstance().clearAnObjDataFilters(calculateInfo, complexObjContext);
            new EsQueryConverter().clearAnObjDataFilters(calculateInfo, complexObjContext);
            // 图表适配器可限制维度最大数据量
            AbstractRptChartQueryAdapter chartQueryAdapter = RptChartQueryAdapterFactory.getChartQueryAdapter(calculateInfo.getChartType());
            if (chartQueryAdapter != null) {
                long dimensionMaxDataCount = chartQueryAdapter.getDimensionMaxDataCount();
                complexObjContext.setDimensionMaxDataCount(dimensionMaxDataCount);
            }
        }
        // Caller filters are appended to the context's existing list, so filters already in a
        // loaded context are kept.
        List<QFilter> qFilterList = calculateInfo.getqFilterList();
        if (qFilterList != null) {
            complexObjContext.getQfilterList().addAll(qFilterList);
        }
        // Runs over the whole filter list at this point; filters added later, such as the admin
        // org filter and the main-entity join filters, are not touched by it.
        neqZeroBatchFit(complexObjContext.getQfilterList());

        // Holds the unique keys of transposed fields, which the next two row-field passes skip;
        // addBaseDataPkField, initAdminOrgSummaryInfo and resetDepSortField then each may replace
        // or extend the row list, in that order.
        Set<String> transLatitudeSet = new HashSet<>(16);
        List<TransposeConfigInfo> transposeConfigInfoList = calculateInfo.getTransposeConfigInfoList();
        if (transposeConfigInfoList != null && transposeConfigInfoList.size() > 0) {
            transposeConfigInfoList.forEach(tr -> transLatitudeSet.addAll(tr.getTransposeFieldUniKeyList()));
        }

        //查询时加上基础资料",ID"字段或行政组织ID
        addBaseDataPkField(transLatitudeSet);
        // 处理行政组织汇总信息
        initAdminOrgSummaryInfo();

        //需要处理原字段排序，如果包含字段排序的字段，又包含 其他字段排序，则需要生成辅助列，来排序
        resetDepSortField(transLatitudeSet, repQueryConfigBo);

        // 按报表类型生成维度与指标查询字段
        List<HRComplexObjFieldInfo> complexObjFieldInfoList = new ArrayList<>(10);
        // Report type "1" is a detail report; every other value, including null, takes the summary
        // path.
        if ("1".equals(calculateInfo.getReportType())) { // 明细报表的维度指标字段
            initDetailRptQueryField(complexObjFieldInfoList);
        } else { // 汇总报表维度指标字段
            initSummaryRptQueryField(complexObjFieldInfoList);
        }

        // 实体字段转为结构字段也需要去重
        extractedRepeatField(complexObjFieldInfoList);

        // Set only after duplicate aliases have been resolved, so the context never sees a depend
        // field next to a normal field of the same alias that extractedRepeatField would remove.
        complexObjContext.setComplexObjFieldInfoList(complexObjFieldInfoList);

        // An empty group list switches the context to query mode "1", replacing the "2" set by the
        // summary or transposed-detail path; only summary reports also lose paging.
        if (complexObjContext.getGroupFieldList().isEmpty()) {
            if ("0".equals(calculateInfo.getReportType())) {
                needPage = false;
            }
            complexObjContext.setQueryMode("1");
        }

        // 设置排序字段
        Set<String> allTransFieldAlias = new HashSet<>(16);
        // Covers transposed field keys and the unique keys of their value fields, a wider set than
        // transLatitudeSet, and is passed to the row sort setup.
        if (transposeConfigInfoList != null && transposeConfigInfoList.size() > 0) {
            transposeConfigInfoList.forEach(tr -> {
                allTransFieldAlias.addAll(tr.getTransposeFieldUniKeyList());
                allTransFieldAlias.addAll(tr.getTransposeValueFieldList().stream().map(ReportField::getUniqueKey).collect(Collectors.toList()));
            });
        }
        // Works on the row list after resetDepSortField, so helper sort fields and normalized sort
        // types are already present.
        SortFieldUtil.initSortField(complexObjContext, calculateInfo.getRowFieldList(), calculateInfo.getReportId(), allTransFieldAlias);

        // Column sort infos are kept in their own list on the context, apart from the row sort set
        // up above.
        List<SortFieldInfo> sortFieldInfoList = SortFieldUtil.genSortFieldInfos(calculateInfo.getColumnFieldList(), calculateInfo.getReportId());
        complexObjContext.setColumnSortFieldInfoList(sortFieldInfoList);

        // 增加查询报表关联条件
        superAddJoinCondition();

        // Runs after superAddJoinCondition, so the report filter list it copies already includes
        // the main-entity join filters.
        initVirtualEntityFieldQueryInfo(anObjRelId);

        // A report id other than null or 0 picks the report-based job key; otherwise the key is
        // derived from the analysis object id.
        complexObjContext.setAlgoxJobKey(calculateInfo.getReportId() != null && calculateInfo.getReportId() != 0
                ? AlgoxJobKeyHelper.getRepAlgoxJobKeyByReportmanage(calculateInfo.getReportId())
                : AlgoxJobKeyHelper.getRepAlgoxJobKeyByAnalyseObject(calculateInfo.getAnObjRelId()));

        // 加工结果入参
        RptDataExtractQueryConverter.getInstance().convertComplexObjContext(calculateInfo, complexObjContext);

        // Sets the same two ES values init sets again after this method returns.
        complexObjContext.setEsQuery(calculateInfo.isEsQuery());
        complexObjContext.setEsIndex(calculateInfo.getEsIndex());
    }

    /**
     * 去掉重复报表字段
     * 同一别名同时有依赖字段和普通字段时，依赖字段改为普通字段保留，其后的同名字段去除
     */
    private static void extractedRepeatField(List<HRComplexObjFieldInfo> complexObjFieldInfoList) {
        // Aliases that have at least one depend field.
        Set<String> dependFieldList = complexObjFieldInfoList.stream()
                .filter(HRComplexObjFieldInfo::isDependField)
                .map(HRComplexObjFieldInfo::getAlias).collect(Collectors.toSet());
        // Only aliases that have both a depend field and a normal field need fixing; aliases with
        // only depend fields keep them as they are.
        Set<String> redundancyFields = complexObjFieldInfoList.stream()
                .filter(field -> !field.isDependField() && dependFieldList.contains(field.getAlias()))
                .map(HRComplexObjFieldInfo::getAlias).collect(Collectors.toSet());
        // Example: for [X depend, X normal] the first X becomes a normal field and the second X is
        // removed, leaving one normal X; fields of other aliases are untouched.
        for (String alias : redundancyFields) {
            Iterator<HRComplexObjFieldInfo> fieldInfoIterator = complexObjFieldInfoList.iterator();
            boolean keep = false;
            while (fieldInfoIterator.hasNext()) {
                HRComplexObjFieldInfo next = fieldInfoIterator.next();
                //已保留字段后的同名字段去除
                if (keep && next.getAlias().equals(alias)) {
                    // The iterator's remove is used because the list is changed while it is being
                    // walked.
                    fieldInfoIterator.remove();
                }
                //根据是否依赖字段来处理
                if (next.isDependField() && next.getAlias().equals(alias)) {
                    // Only the first depend field reached sets keep; same-alias fields before it
                    // stay in the list.
                    next.setDependField(false);
                    keep = true;
                }
            }
        }

    }

    /**
     * Runs only when at least one non-transposed latitude field is base data, admin org or
     * historical base data; it then rebuilds the row list so ReportFieldUtils can place extra id
     * fields.
     */
    private void addBaseDataPkField(Set<String> transLatitudeSet) {
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        // Transposed latitude fields are left out of this check, so a report whose only base-data
        // dimensions are transposed keeps its row list unchanged.
        boolean existsBdLatitude = rowFieldList.stream()
                .filter(rpt -> rpt instanceof LatitudeField)
                .filter(rpt -> !transLatitudeSet.contains(rpt.getUniqueKey()))
                .map(rpt -> (LatitudeField) rpt)
                .anyMatch(entityRpt -> FieldComplexType.BASE_DATA == entityRpt.getFieldComplexType()
                        || FieldComplexType.ADMIN_ORG == entityRpt.getFieldComplexType()
                        || FieldComplexType.HIS_BASE_DATA == entityRpt.getFieldComplexType());

        if (!existsBdLatitude) {
            return;
        }
        // Despite its name this holds field aliases, not unique keys, of every latitude field,
        // transposed ones included.
        Set<String> latitudeUKs = rowFieldList.stream().filter(rpt -> rpt instanceof LatitudeField).map(ReportField::getFieldAlias).collect(Collectors.toSet());
        List<ReportField> copyFieldList = Lists.newArrayListWithExpectedSize(rowFieldList.size());
        MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();

        // Shared across all calls in the loop below so ReportFieldUtils can track positions
        // between fields.
        Map<String, Integer> pkIdIndexMap = Maps.newHashMapWithExpectedSize(rowFieldList.size());
        for (ReportField reportField : rowFieldList) {
            if (!transLatitudeSet.contains(reportField.getUniqueKey())) {
                // Called before the field itself is appended, so anything it adds lands ahead of
                // that field; transposed fields are copied without this call.
                ReportFieldUtils.addBaseDataIdField(reportField, mainEntityTypeUtil, latitudeUKs, copyFieldList, pkIdIndexMap);
            }
            copyFieldList.add(reportField);
        }
        // Replaces the row list, so later passes work on the copy.
        calculateInfo.setRowFieldList(copyFieldList);
    }

    /**
     * 重置字段排序，字段排序所依据的字段不是本字段时，生成辅助的依赖字段用作排序
     *
     * @param transLatitudeSet
     */
    private void resetDepSortField(Set<String> transLatitudeSet, RepQueryConfigBo repQueryConfigBo) {
        // First pass normalizes every field: field-sort data is kept only for the field sort type,
        // custom-sort data only for the custom type, and a null sort type becomes the no-sort
        // value.
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        for (ReportField reportField : rowFieldList) {
            //如果不是字段排序类型，则清理掉 字段排序属性
            if (!SortEnum.FIELD.getValue().equals(reportField.getSortord())) {
                reportField.setFieldSort(null);
            }
            //如果排序类型 非自定义排序，则清理项目自定义排序属性
            if (!SortEnum.CUSTOM.getValue().equals(reportField.getSortord())) {
                reportField.setCustomSort(null);
            }
            //未设置排序类型时默认为无排序
            if (reportField.getSortord() == null) {
                reportField.setSortord(SortEnum.NONE.getValue());
            }
        }
        // The rebuild below runs only when some field sorts by another field.
        boolean existsFieldSort = rowFieldList.stream().anyMatch(f -> SortEnum.FIELD.getValue().equals(f.getSortord()));
        if (existsFieldSort) {
            List<ReportField> copyRowFieldList = Lists.newArrayListWithExpectedSize(rowFieldList.size());
            Set<String> uniqueKeySet = Sets.newHashSetWithExpectedSize(rowFieldList.size());
            for (ReportField reportField : rowFieldList) {
                FieldSortInfo fieldSort = reportField.getFieldSort();
                // Three cases: a transposed field drops its sort, a field whose sort basis is its
                // own alias takes the basis's sort direction, and any other field gets a hidden
                // helper field for its basis. A second field with an already-seen basis gets no
                // helper and keeps the field sort type.
                if (fieldSort != null && SortEnum.FIELD.getValue().equals(reportField.getSortord())) {
                    if (transLatitudeSet.contains(reportField.getUniqueKey())) {
                        // 转列字段，改为无排序类型
                        reportField.setSortord(SortEnum.NONE.getValue());
                    } else if (fieldSort.getNumber().equals(reportField.getFieldAlias())) {
                        // 字段 本身为排序字段(根据fieldAlias 和fieldSort 中属性进行判断)
                        reportField.setSortord(fieldSort.getSort());
                    } else if (uniqueKeySet.add(fieldSort.getNumber() + "_sorthelplati")) {
                        // 同一排序依据字段只生成一个辅助排序字段
                        LatitudeField latitudeField = new LatitudeField();
                        // Example: a field "name" sorted by "code" gets a helper with alias
                        // "code", unique key "code_sorthelplati", the basis's sort direction and
                        // the original field's sort sequence.
                        latitudeField.setFieldAlias(fieldSort.getNumber());
                        latitudeField.setUniqueKey(fieldSort.getNumber() + "_sorthelplati");
                        latitudeField.setFieldType(fieldSort.getFieldType());
                        latitudeField.setPropFullPath(fieldSort.getNumber());
                        latitudeField.setSortord(fieldSort.getSort());
                        // 沿用原字段的排序序号
                        latitudeField.setSortSeq(reportField.getSortSeq());
                        // 加一个依赖字段，用来补齐排序字段，但是不显示
                        latitudeField.setDependField(true);
                        // The helper is added before the original field, so it precedes it in the
                        // rebuilt list.
                        copyRowFieldList.add(latitudeField);
                        // 原字段的排序类型
                        if (repQueryConfigBo.isOriginalFieldSort()) {
                            // 使用默认排序类型
                            reportField.setSortord(repQueryConfigBo.getDefSortType());
                        } else {
                            // 不排序
                            reportField.setSortord(SortEnum.NONE.getValue());
                        }
                    }
                }
                // Every original field is kept, in its original order, whatever case applied.
                copyRowFieldList.add(reportField);
            }
            // Replaces the row list only when a field sort existed; otherwise the normalized
            // original list stays.
            calculateInfo.setRowFieldList(copyRowFieldList);
        }
    }

    /**
     * 在从表的条件中额外加上上层传入的条件
     * 能解析出关联实体的条件加到该关联实体的关联条件中，其余条件加到主实体条件中
     */
    private void superAddJoinCondition() {
        // Maps relation alias to related entity number; Collectors.toMap throws
        // IllegalStateException if two join relations share an alias.
        Map<String, String> relEntityMap = complexObjContext.getJoinRelationList()
                .stream().collect(
                        Collectors.toMap(HRComplexObjJoinRelation::getRelEntityAlias,
                                HRComplexObjJoinRelation::getRelEntityNumber));
        List<QFilter> mainEntityQFilterList = new ArrayList<>(10);
        //key=关联实体别名, value=该关联实体封装的条件映射集合（多个）
        Map<String, List<QFilter>> joinConditionMap = new HashMap<>(16);
        // Only each filter's own property is resolved; its nested filters travel with it
        // unchanged.
        List<QFilter> joinQFilterList = calculateInfo.getJoinQFilterList();
        for (QFilter qFilter : joinQFilterList) {
            //获取条件字段所属的关联实体
            String property = qFilter.getProperty();
            // Resolves which related entity, if any, the filter's property belongs to, using the
            // alias-to-number map built above.
            String fieldEntityAlias = FieldFullPathParseUtil.getFieldEntityAlias(relEntityMap, property);
            //没有关联实体
            if (fieldEntityAlias == null) {
                //存到主实体条件集合中
                mainEntityQFilterList.add(qFilter);
            } else {
                //根据相关实体从map里获取的其条件映射集合
                List<QFilter> qFilterList = MapCacheUtil.getMapListQFilterVal(joinConditionMap, fieldEntityAlias);
                //存到条件映射集合中
                qFilterList.add(qFilter);
                //关联实体别名<--->条件映射集合
                joinConditionMap.put(fieldEntityAlias, qFilterList);
            }
        }
        // Added after neqZeroBatchFit has run, so these filters are not extended with is-not-null
        // conditions.
        complexObjContext.getQfilterList().addAll(mainEntityQFilterList);
        // Filters for related entities become condition rows on their join relations instead of
        // top-level filters.
        appendQFilterToJoinCondition(joinConditionMap);
    }

    /**
     * Each filter is turned into a condition row carrying its property, its value as a string and
     * its compare operator; relations without filters are left unchanged.
     */
    private void appendQFilterToJoinCondition(Map<String, List<QFilter>> joinConditionMap) {
        for (HRComplexObjJoinRelation joinRelation : complexObjContext.getJoinRelationList()) {
            String relEntityAlias = joinRelation.getRelEntityAlias();
            List<QFilter> qFilterList = joinConditionMap.get(relEntityAlias);
            // Relations whose alias got no filters are skipped.
            if (CollectionUtils.isEmpty(qFilterList)) {
                continue;
            }
            List<HRComplexObjConditionRow> appendCondList = new ArrayList<>(10);
            for (QFilter qFilter : qFilterList) {
                // The value is stored as a string through QFilterUtilHR, since the condition row
                // takes text rather than the original object.
                String itemVal = QFilterUtilHR.parametertoString(qFilter.getValue());
                //构建结构化实体定义对象从表条件
                HRComplexObjConditionRow row = new HRComplexObjConditionRow(qFilter.getProperty(), itemVal, false);
                //操作符
                row.setCompareOp(qFilter.getCP());
                // Rows are collected first and then appended in one call, keeping the filters'
                // order after any existing conditions.
                appendCondList.add(row);
            }
            //将新构建的条件集合加入到该关联实体的条件集合中去
            joinRelation.getCondition().addAll(appendCondList);
        }
    }

    /**
     * Only for contexts backed by a virtual entity: builds the query parameters that describe
     * which simple fields to select, which are group fields, which filters apply and how rows are
     * sorted.
     */
    @ExcludeFromJacocoGeneratedReport
    private void initVirtualEntityFieldQueryInfo(Long anObjRelId) {
        // Non-virtual contexts get no virtual-entity parameters.
        if (!complexObjContext.getVirtualEntity()) {
            return;
        }
        // Filled by the service call below with the query service path, then stored on the
        // context.
        StringBuilder servicePath = new StringBuilder();
        // 查询虚拟实体及查询服务信息
        VirtualEntityInfo virtualEntityInfo = VirtualEntityService.getInstance().queryAndAssembleVirtualEntityByAnObj(anObjRelId, servicePath);

        // 建立虚拟实体字段查询信息
        complexObjContext.setVirtualEntityQueryService(servicePath.toString());
        VirtualEntityQueryParamInfo queryParamInfo = new VirtualEntityQueryParamInfo();
        queryParamInfo.setVirtualEntityInfo(virtualEntityInfo);
        // The summary parameters take the entity's batch flag, -1 and false.
        queryParamInfo.setSummaryQueryParamInfo(new SummaryQueryParamInfo(virtualEntityInfo.isSummaryQueryByBatch(), -1, false));

        // Keyed by field alias; within each list the first field of an alias wins, but a column
        // field replaces a row field of the same alias because columns are put in last.
        Map<String, ReportField> reportFieldMap = Maps.newHashMapWithExpectedSize(calculateInfo.getRowFieldList().size()
                + calculateInfo.getColumnFieldList().size());
        if (!calculateInfo.getRowFieldList().isEmpty()) {
            reportFieldMap.putAll(calculateInfo.getRowFieldList().stream().collect(Collectors.toMap(ReportField::getFieldAlias, field -> field, (x, y) -> x)));
        }
        if (!calculateInfo.getColumnFieldList().isEmpty()) {
            reportFieldMap.putAll(calculateInfo.getColumnFieldList().stream().collect(Collectors.toMap(ReportField::getFieldAlias, field -> field, (x, y) -> x)));
        }
        // The list set in initQueryDataContext, already free of duplicate aliases from depend
        // fields.
        List<HRComplexObjFieldInfo> cmpFieldList = complexObjContext.getComplexObjFieldInfoList();
        Set<String> groupFieldAlasSet = complexObjContext.getGroupFieldList().stream()
                .map(HRComplexObjFieldInfo::getAlias)
                .collect(Collectors.toSet());
        List<VirtualFieldInfo> virtualFieldInfoList = new ArrayList<>(cmpFieldList.size());
        // 虚拟实体字段去重
        Set<String> vrEntityFieldRecord = new HashSet<>(cmpFieldList.size());
        // Only fields of type "1" are sent, each alias once, in list order.
        for (HRComplexObjFieldInfo fieldInfo : cmpFieldList) {
            // 虚拟实体仅查询简单字段
            if (!"1".equals(fieldInfo.getFieldType())
                    || vrEntityFieldRecord.contains(fieldInfo.getAlias())) {
                continue;
            }

            ReportField reportField = reportFieldMap.get(fieldInfo.getAlias());
            // Created with id 0 and an empty third value; the entity id and field details are set
            // below.
            VirtualFieldInfo virtualFieldInfo = new VirtualFieldInfo(0L, fieldInfo.getAlias(), "");
            virtualFieldInfo.setFieldPath(fieldInfo.getFullPath());
            virtualFieldInfo.setFieldValueType(fieldInfo.getDataType());
            virtualFieldInfo.setVirtualEntityId(String.valueOf(virtualEntityInfo.getId()));
            // 有字段全路径即为公共字段
            virtualFieldInfo.setCommonField(HRStringUtils.isNotEmpty(fieldInfo.getFullPath()));
            // Complex and control types are copied only when the matching report field is an
            // EntityPropField; otherwise they are left unset.
            if (reportField instanceof EntityPropField) {
                virtualFieldInfo.setComplexType(((EntityPropField) reportField).getFieldComplexType());
                virtualFieldInfo.setControlType(((EntityPropField) reportField).getFieldControlType());
            }
            if (groupFieldAlasSet.contains(fieldInfo.getAlias())) {
                virtualFieldInfo.setGroupField(true);
            }
            virtualFieldInfoList.add(virtualFieldInfo);
            vrEntityFieldRecord.add(fieldInfo.getAlias());
        }

        queryParamInfo.setSelectedFieldInfoList(virtualFieldInfoList);
        // Passes the context's filter list itself, including the main-entity join filters added
        // earlier.
        queryParamInfo.setReportFilterList(complexObjContext.getQfilterList());
        // A LinkedHashMap keeps the order of genSortFieldInfos; a repeated alias keeps its first
        // position but takes the later sort type.
        LinkedHashMap<String, String> sortFieldsMap = new LinkedHashMap<>(10);
        List<SortFieldInfo> sortFieldInfoList = SortFieldUtil.genSortFieldInfos(calculateInfo.getRowFieldList(), calculateInfo.getReportId());
        for (SortFieldInfo sortFieldInfo : sortFieldInfoList) {
            sortFieldsMap.put(sortFieldInfo.getFieldAlias(), sortFieldInfo.getSortord());
        }
        queryParamInfo.setSortFieldsMap(sortFieldsMap);
        complexObjContext.setVirtualEntityQueryParamInfo(queryParamInfo);
    }

    /**
     * 添加汇总报表的字段信息（维度和指标）
     *
     * @param complexObjFieldInfoList
     */

    private void initSummaryRptQueryField(List<HRComplexObjFieldInfo> complexObjFieldInfoList) {
        // Sets query mode "2"; initQueryDataContext changes it back to "1" if no group fields
        // result.
        complexObjContext.setQueryMode("2");
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        List<ReportField> latitudeFieldList = new ArrayList<>();
        List<HRComplexObjFieldInfo> presetIndexFieldInfoList = new ArrayList<>();
        // Aliases of pivot index fields; empty when calculateInfo has no pivot service, so no
        // field is marked.
        List<String> pivotIndexAliasList = getPivotIndexAliasList();
        if (rowFieldList != null) {
            rowFieldList.forEach(reportField -> {
                // Latitude fields become both query fields and grouping candidates; index fields
                // are only query fields unless an aggregate is also flagged as a latitude field.
                if (reportField instanceof LatitudeField) {
                    HRComplexObjFieldInfo fieldInfo = ReportFieldUtils.entityField2ComplexField((EntityPropField) reportField);
                    complexObjFieldInfoList.add(fieldInfo);
                    latitudeFieldList.add(reportField);
                } else if (reportField instanceof EntityPrimitiveIndexField) {
                    // 实体简单属性字段
                    HRComplexObjFieldInfo fieldInfo = ReportFieldUtils.entityField2ComplexField((EntityPropField) reportField);
                    if (pivotIndexAliasList.contains(fieldInfo.getAlias())) {
                        fieldInfo.setAnObjPivotIndex(true);
                    }
                    complexObjFieldInfoList.add(fieldInfo);
                } else if (reportField instanceof AggregateIndexField) {
                    AggregateIndexField aggregateIndexField = (AggregateIndexField) reportField;
                    HRComplexObjFieldInfo fieldInfo = ReportFieldUtils.aggregateIndexField2ComplexField(aggregateIndexField);
                    Set<String> refFieldAliasSet = fieldInfo.getRefFieldAliasSet();
                    // Records which fields referenced by the aggregate are pivot indexes, e.g.
                    // refs {a, b} with only b a pivot index gives {b}.
                    Set<String> refFieldIsAnObjPivotIndexSet = Sets.newHashSetWithExpectedSize(refFieldAliasSet.size());
                    for (String refFieldAlias : refFieldAliasSet) {
                        if (pivotIndexAliasList.contains(refFieldAlias)) {
                            refFieldIsAnObjPivotIndexSet.add(refFieldAlias);
                        }
                    }
                    fieldInfo.setRefFieldIsAnObjPivotIndexSet(refFieldIsAnObjPivotIndexSet);
                    complexObjFieldInfoList.add(fieldInfo);
                    // Aggregates flagged as latitude fields also join the grouping candidates.
                    if (aggregateIndexField.isLatitudeField()) {
                        latitudeFieldList.add(reportField);
                    }
                } else if (reportField instanceof PresetIndexField) {
                    HRComplexObjFieldInfo fieldInfo = ReportFieldUtils.presetIndexField2ComplexField(((PresetIndexField) reportField));
                    // Preset index fields go only to the preset list on the context, never into
                    // complexObjFieldInfoList.
                    presetIndexFieldInfoList.add(fieldInfo);
                }
            });
        }

        // Replaces any preset list already on the context.
        complexObjContext.setPresetIndexFieldInfoList(presetIndexFieldInfoList);

        // 按fieldSeq正序排序
        latitudeFieldList.sort(Comparator.comparingInt(ReportField::getFieldSeq));

        // Latitude fields were sorted by fieldSeq just before this; List.sort is stable, so equal
        // fieldSeq values keep their row order in the group fields.
        Set<String> transLatitude = new HashSet<>(10);
        List<TransposeConfigInfo> transposeConfigInfoList = calculateInfo.getTransposeConfigInfoList();
        if (transposeConfigInfoList != null && transposeConfigInfoList.size() > 0) {
            transposeConfigInfoList.forEach(tr -> transLatitude.addAll(tr.getTransposeFieldUniKeyList()));
        }

        // 排除转列维度
        List<HRComplexObjFieldInfo> groupFieldList = ReportFieldUtils.getGroupByComplexObjFieldInfos(latitudeFieldList, transLatitude);
        // Group fields come from the sorted row latitude fields minus transposed ones; column
        // latitude fields are added as query fields only.
        complexObjContext.setGroupFieldList(groupFieldList);

        List<ReportField> columnFieldList = calculateInfo.getColumnFieldList();
        if (columnFieldList != null) {
            // Column latitude fields are added as query fields after all row fields.
            columnFieldList.stream()
                    .filter(reportField -> reportField instanceof LatitudeField)
                    .map(obj -> (LatitudeField) obj)
                    .map(ReportFieldUtils::entityField2ComplexField).forEach(complexObjFieldInfoList::add);

            long columnAggField = columnFieldList.stream()
                    .filter(reportField -> reportField instanceof AggregateIndexField)
                    .count();
            // Any aggregate among the column fields switches calculateInfo to AlgoX, which makes
            // init use query scheme "2".
            if (columnAggField > 0) {
                calculateInfo.setAlgoX(true);
            }
            columnFieldList.stream()
                    .filter(reportField -> reportField instanceof AggregateIndexField)
                    .map(obj -> (AggregateIndexField) obj)
                    .map(ReportFieldUtils::aggregateIndexField2ComplexField).forEach(complexObjFieldInfoList::add);
        }
    }

    /**
     * 添加明细报表的字段信息（维度和指标）
     *
     * @param complexObjFieldInfoList
     */

    private void initDetailRptQueryField(List<HRComplexObjFieldInfo> complexObjFieldInfoList) {
        // Converts row fields the same way as the summary path but sets no query mode; mode and
        // group fields are set only when transposition is configured.
        List<String> pivotIndexAliasList = getPivotIndexAliasList();
        List<ReportField> latitudeFieldList = new ArrayList<>();
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        List<HRComplexObjFieldInfo> presetIndexFieldInfoList = Lists.newArrayListWithCapacity(10);
        // Row fields are read directly, so this path needs a non-null row list, while the summary
        // path checks for null.
        for (ReportField reportField : rowFieldList) {
            if (reportField instanceof LatitudeField) {
                HRComplexObjFieldInfo fieldInfo = ReportFieldUtils.entityField2ComplexField((EntityPropField) reportField);
                complexObjFieldInfoList.add(fieldInfo);
                latitudeFieldList.add(reportField);
            } else if (reportField instanceof EntityPrimitiveIndexField) {
                HRComplexObjFieldInfo fieldInfo = ReportFieldUtils.entityField2ComplexField((EntityPrimitiveIndexField) reportField);
                if (pivotIndexAliasList.contains(fieldInfo.getAlias())) {
                    fieldInfo.setAnObjPivotIndex(true);
                }
                complexObjFieldInfoList.add(fieldInfo);
            } else if (reportField instanceof AggregateIndexField) {
                HRComplexObjFieldInfo fieldInfo = ReportFieldUtils.aggregateIndexField2ComplexField((AggregateIndexField) reportField);
                Set<String> refFieldAliasSet = fieldInfo.getRefFieldAliasSet();
                Set<String> refFieldIsAnObjPivotIndexSet = Sets.newHashSetWithExpectedSize(refFieldAliasSet.size());
                for (String refFieldAlias : refFieldAliasSet) {
                    if (pivotIndexAliasList.contains(refFieldAlias)) {
                        refFieldIsAnObjPivotIndexSet.add(refFieldAlias);
                    }
                }
                fieldInfo.setRefFieldIsAnObjPivotIndexSet(refFieldIsAnObjPivotIndexSet);
                complexObjFieldInfoList.add(fieldInfo);

                if (((AggregateIndexField) reportField).isLatitudeField()) {
                    latitudeFieldList.add(reportField);
                }
            } else if (reportField instanceof PresetIndexField) {
                HRComplexObjFieldInfo fieldInfo = ReportFieldUtils.presetIndexField2ComplexField(((PresetIndexField) reportField));
                presetIndexFieldInfoList.add(fieldInfo);

            }
        }

        // Replaces any preset list already on the context.
        complexObjContext.setPresetIndexFieldInfoList(presetIndexFieldInfoList);

        Set<String> transLatitude = new HashSet<>(10);
        List<TransposeConfigInfo> transposeConfigInfoList = calculateInfo.getTransposeConfigInfoList();
        if (transposeConfigInfoList != null && transposeConfigInfoList.size() > 0) {
            // A transposed detail report queries in mode "2" like a summary report.
            complexObjContext.setQueryMode("2");
            transposeConfigInfoList.forEach(tr -> transLatitude.addAll(tr.getTransposeFieldUniKeyList()));
            //明细支持转列后，也需要有分组字段
            latitudeFieldList.sort(Comparator.comparingInt(ReportField::getFieldSeq));

            // Group fields are built only if the context has none yet, so existing group fields
            // take precedence.
            List<HRComplexObjFieldInfo> groupFieldList = complexObjContext.getGroupFieldList();
            if (groupFieldList == null || groupFieldList.isEmpty()) {
                // 排除行转列的维度字段
                groupFieldList = ReportFieldUtils.getGroupByComplexObjFieldInfos(latitudeFieldList, transLatitude);
                complexObjContext.setGroupFieldList(groupFieldList);
            }
        }
    }

    /**
     * Returns a new, possibly empty list of field aliases from the pivot service's transposed
     * index fields.
     */
    private List<String> getPivotIndexAliasList() {
        List<String> pivotIndexAliasList = Lists.newArrayListWithCapacity(10);
        if (calculateInfo.getAnObjPivotService() != null) {
            AnalyseObjectPivotService anObjPivotService = calculateInfo.getAnObjPivotService();
            if (anObjPivotService != null) {
                List<IndexFieldInfo> transIndexFieldInfoList = anObjPivotService.getTransIndexFieldInfoList();
                pivotIndexAliasList.addAll(transIndexFieldInfoList.stream().map(AnObjFieldInfo::getFieldAlias).collect(Collectors.toList()));
            }
        }
        return pivotIndexAliasList;
    }

    /**
     * 初始化行政组织查询配置信息，判断是否需要增加额外的查询信息
     */
    private void initAdminOrgSummaryInfo() {
        // Adds admin org filters and, when needed, an admin org id column; this must run before
        // the query fields are built so the added column becomes a query field.
        AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();

        // Runs only when tree display, sub-org inclusion or a sub-level query is requested.
        if (adminOrgSummaryInfo != null
                && (adminOrgSummaryInfo.getTreeShow() || adminOrgSummaryInfo.getIncludeSubOrg() || adminOrgSummaryInfo.getQuerySubLevel() != null)) {
            // Starts a timing span that ends with the logCost at the end of this block.
            calculateInfo.getCostTimeHelper().nestedStart(false);
            // 行政组织汇总类型为 20 时只汇总分组组织
            if ("20".equals(HRReportParamUtils.getAdminOrgSummaryTYpe())) {
                adminOrgSummaryInfo.setOnlyGroupOrg(true);
            }

            // Selected org ids are reset before the empty check, so a selection that resets to
            // nothing falls back to the root org.
            adminOrgSummaryInfo.resetAdminOrgIds();
            // 如果参数未选中行政组织，则默认取根组织
            if (CollectionUtils.isEmpty(adminOrgSummaryInfo.getAdminOrgIds())) {
                // With no org selected, the root org becomes the only selected id and selectEmpty
                // records that fallback.
                long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
                adminOrgSummaryInfo.setSelectEmpty(true);
                adminOrgSummaryInfo.addAndClearOldAdminOrgId(rootOrgId);
            }

            //根据参数构建行政组织汇总树
            if (AdminOrgCalHelper.buildAdminOrgStructure(calculateInfo)) {
                // Only when the org tree was built: the query is limited to every node id of the
                // tree, and preset indexes are limited to the selected org ids.
                calculateInfo.getCostTimeHelper().logCost("getAdminOrgData", true, "getAdminOrgData");
                //加入行政组织汇总树所有的树节点节点ID
                complexObjContext.getQfilterList().add(new QFilter(adminOrgSummaryInfo.getAdminOrgSelectField(),
                        "in", adminOrgSummaryInfo._getQueryOrgIds()));
                //加入该次选择的行政组织ID
                calculateInfo.getPresetIndexQFilters().add(new QFilter(adminOrgSummaryInfo.getAdminOrgFieldAlias(), "in",
                        adminOrgSummaryInfo.getAdminOrgIds()));
                //判断行是否有行政组织字段
                Optional<ReportField> optionalAdminIdField = rowFieldList.stream().filter(field ->
                        field.getFieldAlias().equals(adminOrgSummaryInfo.getAdminOrgSelectField())).findFirst();

                //存在行政组织字段，则不需要增加，只需要判断是否增加了依赖字段即可
                if (optionalAdminIdField.isPresent()) { //已经有了
                    // An existing field with the select field's alias is reused instead of adding
                    // a second column.
                    ReportField reportField = optionalAdminIdField.get();
                    // 只汇总分组组织时依赖字段改为普通字段
                    if (reportField.isDependField() && adminOrgSummaryInfo.isOnlyGroupOrg()) {
                        reportField.setDependField(false);
                    }
                } else { //没有则增加一列
                    // The added column is a long admin-org latitude field whose alias and unique
                    // key are both the select field name.
                    LatitudeField adminOrgIdField = new LatitudeField();
                    adminOrgIdField.setFieldAlias(adminOrgSummaryInfo.getAdminOrgSelectField());
                    adminOrgIdField.setFieldType(DataTypeEnum.LONG.getDataTypeKey());
                    adminOrgIdField.setPropFullPath(adminOrgSummaryInfo.getAdminOrgSelectFieldFullPath());
                    adminOrgIdField.setUniqueKey(adminOrgSummaryInfo.getAdminOrgSelectField());
                    adminOrgIdField.setFieldComplexType(FieldComplexType.ADMIN_ORG);
                    adminOrgIdField.setFieldControlType(FieldControlType.BIGINT);
                    // Added to the row list in place, after addBaseDataPkField has already run, so
                    // that pass does not see this column.
                    rowFieldList.add(adminOrgIdField);
                }
            }

            // Logged whether or not the org tree was built.
            calculateInfo.getCostTimeHelper().logCost("buildAdminOrgStructure", "buildAdminOrgStructure");
        }
    }

    /**
     * Rejects input before any state is set: both row and column lists empty, a transpose config
     * without value fields, or a transposed field that is neither a latitude field nor an
     * aggregate flagged as a latitude field.
     */
    private void paramCheck(ReportCalculateInfo calculateInfo) {
        // Either rows or columns alone are enough to pass.
        if (CollectionUtils.isEmpty(calculateInfo.getRowFieldList()) && CollectionUtils.isEmpty(calculateInfo.getColumnFieldList())) {
            throw new KDBizException("row and column param error");
        }

        // A null or empty transpose list skips the transpose checks.
        if (CollectionUtils.isNotEmpty(calculateInfo.getTransposeConfigInfoList())) {
            for (TransposeConfigInfo transposeConfigInfo : calculateInfo.getTransposeConfigInfoList()) {
                if (CollectionUtils.isEmpty(transposeConfigInfo.getTransposeValueFieldList())) {
                    throw new KDBizException("row to column param error");
                }

                // A latitude field passes, an aggregate passes only when flagged as a latitude
                // field, and any other type throws.
                for (ReportField transposeField : transposeConfigInfo.getTransposeFieldList()) {
                    if (transposeField instanceof LatitudeField) {
                        continue;
                    } else if (transposeField instanceof AggregateIndexField) {
                        AggregateIndexField aggregateIndexField = (AggregateIndexField) transposeField;
                        if (!aggregateIndexField.isLatitudeField()) {
                            throw new KDBizException("row to column param error");
                        }
                    } else {
                        throw new KDBizException("row to column param error");
                    }
                }
            }
        }
    }


    /**
     * Returns whatever setConcurrentID stored, or null.
     */
    public String getConcurrentID() {
        return concurrentID;
    }

    public void setConcurrentID(String concurrentID) {
        this.concurrentID = concurrentID;
    }

    /**
     * Replaces the strategy chosen in init; count, calculate and totalCalculate then use the new
     * one.
     */
    public void setCalculate(CalculateStrategy calculate) {
        this.calculate = calculate;
    }

    /**
     * Returns the context built during construction; null only if none was passed and no analysis
     * object id was set.
     */
    public HRComplexObjContext getComplexObjContext() {
        return complexObjContext;
    }

    /**
     * Returns the strategy picked in init unless setCalculate replaced it.
     */
    public CalculateStrategy getCalculate() {
        return calculate;
    }

    /**
     * 对不等于零的数值条件（含嵌套条件）追加非空条件
     *
     * @param qFilterList 查询条件
     */
    private void neqZeroBatchFit(List<QFilter> qFilterList) {

        // Checks each top-level filter and the nests returned by getNests(false); the nests' own
        // nests are not walked here.
        for (QFilter qFilter : qFilterList) {
            notEqZeroAndIsNotNull(qFilter);
            // Fetched after the top-level filter is checked, so a nest appended by and on this
            // filter can be among those checked next.
            List<QFilter.QFilterNest> nestList = qFilter.getNests(false);
            for (QFilter.QFilterNest nest : nestList) {
                QFilter nestFilter = nest.getFilter();
                notEqZeroAndIsNotNull(nestFilter);
            }
        }

    }

    /**
     * Example: a filter age != 0 gets age is not null joined to it with and on the same filter
     * object; age != 5 or age = 0 is left unchanged.
     */
    private void notEqZeroAndIsNotNull(QFilter qFilter) {
        // The compare operator must be exactly "!="; other spellings are not matched.
        if (qFilter.getCP().equals("!=") && isNumberZero(qFilter.getValue())) {
            qFilter.and(new QFilter(qFilter.getProperty(), "is not null", null));
        }
    }

    /**
     * Any Number whose double value is 0 counts, e.g. 0, 0L, 0.00 as BigDecimal or -0.0; a String
     * "0" or null does not.
     */
    private boolean isNumberZero(Object obj) {
        if (obj instanceof Number) {
            double val = ((Number) obj).doubleValue();
            return val == 0.0;
        }
        return false;
    }
}
