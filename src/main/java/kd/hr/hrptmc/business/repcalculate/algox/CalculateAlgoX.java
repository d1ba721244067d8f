/*
 * Builds report data on AlgoX in three modes: plain detail rows, a filtered row count and a single
 * grand-total row. Each mode starts with the query plan, then runs the shared steps. First comes a
 * DataSet or DataSetX query, with aliases rewritten to AlgoX extended aliases. Then come optional
 * admin-org and preset-index handling, then the total reduce. Last, the DataSetX is output back to
 * a DataSet, mapped to unique keys. The plan, parser and output helper are created once in the
 * constructor and shared by every step. calculateX, beforeQuery and afterQuery do nothing here and
 * are left for overriding types.
 */
package kd.hr.hrptmc.business.repcalculate.algox;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algox.DataSetX;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hbp.business.service.complexobj.IReportQueryPlan;
import kd.hr.hbp.business.service.complexobj.ReportQueryPlanByAlgoX;
import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.business.service.complexobj.algox.output.AlgoxOutputHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.CalculateStrategy;
import kd.hr.hrptmc.business.repcalculate.PresetIndexHandler;
import kd.hr.hrptmc.business.repcalculate.ReportCalculateHandler;
import kd.hr.hrptmc.business.repcalculate.algo.ReplaceFieldMapFunction;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXOrderAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.func.AlgoXAliasToAlgoXAliasExtendMapFunction;
import kd.hr.hrptmc.business.repcalculate.algox.func.NonAggIndexMapFunction;
import kd.hr.hrptmc.business.repcalculate.algox.func.RemoveCustomOrderFieldMapFunction;
import kd.hr.hrptmc.business.repcalculate.algox.func.TotalCalculateReduceGroupFunction;
import kd.hr.hrptmc.business.repcalculate.algox.func.algo.AfterCalculateToUniqueKeyAlgoMapFunction;
import kd.hr.hrptmc.business.repcalculate.algox.func.algo.IndexVerticalProportionMapFunction;
import kd.hr.hrptmc.business.repcalculate.algox.func.algo.TotalCalIndexPropMapFunction;
import kd.hr.hrptmc.business.repcalculate.algox.parser.CalculateAlgoxParser;
import kd.hr.hrptmc.business.repcalculate.algox.query.QueryServiceFactory;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgFlatMapFunction;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgLongNumberMapFunction;
import kd.hr.hrptmc.business.repcalculate.org.handler.AdminOrgHandler;
import kd.hr.hrptmc.business.repcalculate.org.handler.AdminOrgLatitudeReduceHandler;
import kd.hr.hrptmc.business.repcalculate.utils.CacheUtils;
import kd.hr.hrptmc.business.repdesign.field.IndexField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * AlgoX计算逻辑
 */
public class CalculateAlgoX extends CalculateStrategy {

    private static final Log LOGGER = LogFactory.getLog(CalculateAlgoX.class);

    /**
     * 作业任务名称前缀
     */
    protected static final String SESSION_JOB_NAME = "GROUP_BY";

    /**
     * 报表查询计划
     */
    protected IReportQueryPlan reportQueryPlan;


    /**
     * 大算法X解析器
     */
    protected CalculateAlgoxParser calculateAlgoxParser;

    /**
     * AlgoX输出工具
     */
    protected AlgoxOutputHelper algoxOutputHelper;

    /**
     * 页面缓存
     */
    protected IPageCache pageCache;

    /**
     * The superclass constructor must run first because init reads calculateInfo and the
     * complex-object context through the superclass; any override of getReportQueryPlan therefore
     * runs before an overriding type's own fields are assigned.
     */
    public CalculateAlgoX(ReportCalculateInfo calculateInfo, HRComplexObjContext hrComplexObjContext) {
        super(calculateInfo, hrComplexObjContext);
        init(calculateInfo, hrComplexObjContext);
    }

    /**
     * The output helper is derived from the same plan instance stored in reportQueryPlan, so for a
     * ReportQueryPlanByAlgoX the query and output share one AlgoX session.
     */
    private void init(ReportCalculateInfo calculateInfo, HRComplexObjContext hrComplexObjContext) {
        IReportQueryPlan reportQueryPlan = getReportQueryPlan();
        this.algoxOutputHelper = createAlgoXOutputHelper(reportQueryPlan, hrComplexObjContext);
        this.reportQueryPlan = reportQueryPlan;
        // 大算法X解析器
        this.calculateAlgoxParser = new CalculateAlgoxParser(reportQueryPlan, calculateInfo, hrComplexObjContext);

        // pageCache stays null when the calculation has no page id, so users of the field must
        // allow for null.
        if (HRStringUtils.isNotEmpty(calculateInfo.getPageId())) {
            this.pageCache = new PageCache(calculateInfo.getPageId());
        }
    }

    /**
     * 统计总数
     *
     * @param startIndex
     * @param maxRows
     * @return
     */
    @Override
    @ExcludeFromJacocoGeneratedReport
    public long count(int startIndex, int maxRows) {
        // When admin-org include-sub applies, the raw query count is not used, because the
        // admin-org dimension handling can change how many rows there are; the full query,
        // calculate and output chain is run and the resulting rows are counted.
        long count = 0;
        if (isAdminOrgIncludeSub()) {
            DataSetX queryDataSetX = getQueryDataSetX(startIndex, maxRows);
            // 加计算公式
            queryDataSetX = calculateX(queryDataSetX, true);
            DataSet dataSet = getAfterCalculateDataSet(queryDataSetX, true);

            // 按行政组织维度处理
            AdminOrgLatitudeReduceHandler adminOrgLatitudeReduceHandler = new AdminOrgLatitudeReduceHandler(calculateInfo);
            dataSet = adminOrgLatitudeReduceHandler.doHandler(dataSet);

            // 统计数据总数
            dataSet = dataSet.addField("1", "REPORT_COUNT_FIELD");
            count = dataSet.count("REPORT_COUNT_FIELD", false);
        } else {
            // 统计总数
            count = reportQueryPlan.queryDataCount(startIndex, maxRows);
        }
        return count;
    }

    /**
     * 计算逻辑
     *
     * @param startIndex
     * @param maxRows
     * @return
     */
    @Override
    @ExcludeFromJacocoGeneratedReport
    public DataSet calculate(int startIndex, int maxRows) {
        // Detail calculation is only the query plus the admin-org and preset-index handlers; no
        // total or formula step runs here.
        return queryOriginalDataSet(startIndex, maxRows);
    }

    /**
     * 合计计算逻辑
     *
     * @param startIndex
     * @param maxRows
     * @return
     */
    @Override
    @ExcludeFromJacocoGeneratedReport
    public DataSet totalCalculate(int startIndex, int maxRows) {
        // Order matters: the query, then calculateX, then the total reduce, then output with
        // unique-key mapping, so the proportion function sees the final aliases.
        DataSetX queryDataSetX = queryOriginalDataSetX(startIndex, maxRows);

        // 加计算公式
        queryDataSetX = calculateX(queryDataSetX, true);
        // 合计计算逻辑
        queryDataSetX = totalCalculate(queryDataSetX);

        DataSet afterCalculateDataSet = getAfterCalculateDataSet(queryDataSetX, true);
        // Proportion values are filled in on the already reduced total data, using that set's own
        // row meta.
        return afterCalculateDataSet.map(new TotalCalIndexPropMapFunction(afterCalculateDataSet.getRowMeta(), calculateInfo));
    }


    /**
     * Returns the input unchanged; the flag tells an override whether it runs for a total or for
     * detail data.
     */
    protected DataSetX calculateX(DataSetX queryDataSetX, boolean isTotalCalculate) {
        return queryDataSetX;
    }

    /**
     * 前置查询、计算逻辑
     *
     * @param startIndex
     * @param maxRows
     * @return
     */
    protected DataSet queryOriginalDataSet(int startIndex, int maxRows) {
        // nestedStart opens a timing scope that the later logCost calls close step by step, so
        // each logged cost covers only the step before it.
        calculateInfo.getCostTimeHelper().nestedStart(false);
        // 前置查询
        DataSet querySet = getQueryDataSet(startIndex, maxRows);
        calculateInfo.getCostTimeHelper().logCost("algoX_getData", true, "algoX_getData");
        // 前置计算
        ReportCalculateHandler.Builder builder = new ReportCalculateHandler.Builder();
        // AdminOrgHandler is added before PresetIndexHandler, so preset indexes are computed on
        // data already adjusted for the admin org.
        builder.addHandler(new AdminOrgHandler(calculateInfo, true)).addHandler(new PresetIndexHandler(calculateInfo, true));
        querySet = builder.build().doHandler(querySet);
        calculateInfo.getCostTimeHelper().logCost("algoX_do_PresetIndexHandler", "algoX_do_PresetIndexHandler");
        return querySet;
    }

    /**
     * DataSetX 场景下 前置查询、计算逻辑
     *
     * @param startIndex
     * @param maxRows
     * @return
     */
    @ExcludeFromJacocoGeneratedReport
    protected DataSetX queryOriginalDataSetX(int startIndex, int maxRows) {
        calculateInfo.getCostTimeHelper().nestedStart(false);
        // 前置查询
        DataSetX queryDataSetX;
        // Preset index fields need the DataSet-level PresetIndexHandler, so in that case the query
        // runs as a DataSet and is then fed into the AlgoX session; otherwise the query stays on
        // DataSetX from the start.
        if (calculateInfo.getRowFieldList().stream().anyMatch(field -> field instanceof PresetIndexField)) {
            DataSet querySet = getQueryDataSet(startIndex, maxRows);

            ReportCalculateHandler.Builder builder = new ReportCalculateHandler.Builder();
            builder.addHandler(new AdminOrgHandler(calculateInfo, true)).addHandler(new PresetIndexHandler(calculateInfo, true));
            querySet = builder.build().doHandler(querySet);

            queryDataSetX = algoxOutputHelper.getSession().fromInput(new DataSetInput(querySet));
            // 改造别名
            queryDataSetX = queryDataSetX.map(new AlgoXAliasToAlgoXAliasExtendMapFunction(queryDataSetX.getRowMeta(),
                    calculateAlgoxParser.getRowFieldParser(),calculateAlgoxParser.getColFieldParser()));

        } else {
            queryDataSetX = getQueryDataSetX(startIndex, maxRows);
        }
        calculateInfo.getCostTimeHelper().logCost("algoX_do_queryOriginalDataSetX", "algoX_do_queryOriginalDataSetX");
        return queryDataSetX;
    }

    /**
     * 获取计算后的数据
     *
     * @return
     */
    protected DataSet getAfterCalculateDataSet(DataSetX queryDataSetX, boolean mappingField) {
        calculateInfo.getCostTimeHelper().nestedStart(false);
        LOGGER.info("[repCalculate-algoX] getAfterCalculateDataSet algoXJobKey:{} mappingField:{} ",
                getComplexObjContext().getAlgoxJobKey(),mappingField);
        // Sort-only row fields flagged isOutputRemove are dropped before output, so they can drive
        // ordering without showing up in the result.
        Set<String> removeFieldSet = calculateAlgoxParser.getRowFieldParser().getRowOrderFieldList().stream()
                .filter(AlgoXOrderAlgoXField::isOutputRemove)
                .map(AlgoXField::getAlgoXAliasExtend)
                .collect(Collectors.toSet());
        if (!removeFieldSet.isEmpty()) {
            queryDataSetX = queryDataSetX.map(new RemoveCustomOrderFieldMapFunction(queryDataSetX.getRowMeta(), removeFieldSet));
        }
        // dataSetOutput turns the lazy DataSetX into a DataSet; any DataSetX step must be added
        // before this line.
        DataSet afterCalculateDataSet = algoxOutputHelper.dataSetOutput(queryDataSetX);
        // With mappingField false, columns keep their AlgoX extended aliases;
        // getCalVerticalPropDataSet relies on this so that it can reuse the raw output for a
        // second total pass.
        if (mappingField) {
            afterCalculateDataSet = afterCalculateDataSet.map(new AfterCalculateToUniqueKeyAlgoMapFunction(afterCalculateDataSet.getRowMeta(),
                    calculateAlgoxParser.getRowFieldParser(), calculateAlgoxParser.getParseTypeSet()));
        }

        calculateInfo.getCostTimeHelper().logCost("algoX_do_getAfterCalculateDataSet", "algoX_do_getAfterCalculateDataSet");
        return afterCalculateDataSet;
    }

    /**
     * A ReportQueryPlanByAlgoX already owns an output helper, and reusing it keeps the query and
     * output in one session. Otherwise a new helper is named from the job key: a null key gives
     * "GROUP_BY", and a key "k1" gives "GROUP_BY_k1".
     */
    protected final AlgoxOutputHelper createAlgoXOutputHelper(IReportQueryPlan reportQueryPlan, HRComplexObjContext hrComplexObjContext) {
        if (reportQueryPlan instanceof ReportQueryPlanByAlgoX) {
            return ((ReportQueryPlanByAlgoX) reportQueryPlan).getAlgoXQueryService().getAlgoXOutputHelper();
        }
        String algoXJobKey = hrComplexObjContext.getAlgoxJobKey() == null ? SESSION_JOB_NAME : String.join("_", SESSION_JOB_NAME, hrComplexObjContext.getAlgoxJobKey());
        return new AlgoxOutputHelper(algoXJobKey);
    }

    /**
     * beforeQuery and afterQuery bracket only the plan call. For a plan that is not AlgoX-based,
     * the returned aliases are rewritten to AlgoX form so the rest of the code sees one naming
     * scheme.
     */
    private DataSet getQueryDataSet(int startIndex, int maxRows) {
        beforeQuery();
        DataSet querySet;
        if (reportQueryPlan instanceof ReportQueryPlanByAlgoX) {
            querySet = ((ReportQueryPlanByAlgoX) reportQueryPlan).queryDataSet(startIndex, maxRows, false);
        } else {
            querySet = reportQueryPlan.queryDataSet(startIndex, maxRows);
            querySet = addAlgoAliasToAlgoXAlias(querySet);
        }
        afterQuery();
        return querySet;
    }

    /**
     * For a plan that is not AlgoX-based, the DataSet result is wrapped into the session's
     * DataSetX. Both branches then get the extended aliases, which the row and column parsers
     * expect.
     */
    private DataSetX getQueryDataSetX(int startIndex, int maxRows) {
        beforeQuery();
        DataSetX querySet;
        if (reportQueryPlan instanceof ReportQueryPlanByAlgoX) {
            querySet = ((ReportQueryPlanByAlgoX) reportQueryPlan).query4DataSetX(startIndex, maxRows);
        } else {
            DataSet queryDataSet = reportQueryPlan.queryDataSet(startIndex, maxRows);
            queryDataSet = addAlgoAliasToAlgoXAlias(queryDataSet);
            querySet = algoxOutputHelper.getSession().fromInput(new DataSetInput(queryDataSet));
        }
        afterQuery();
        // 改造别名
        querySet = querySet.map(new AlgoXAliasToAlgoXAliasExtendMapFunction(querySet.getRowMeta(),
                calculateAlgoxParser.getRowFieldParser(),calculateAlgoxParser.getColFieldParser()));
        return querySet;
    }


    /**
     * 添加排序
     *
     * @param dataSetX
     * @return
     */
    protected DataSetX addOrderBy(DataSetX dataSetX) {
        // A tree display keeps its own row order and is never sorted. A null or empty order array
        // leaves the data in its existing order.
        AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        // 树型结构不进行排序
        if (adminOrgSummaryInfo == null || !adminOrgSummaryInfo.getTreeShow()) {
            String[] orderArray = calculateAlgoxParser.getLatitudeFieldAlgoXAliasExtendOrder(dataSetX);
            LOGGER.info("AlgoX OrderBy :{}", Arrays.toString(orderArray));
            if (orderArray != null && orderArray.length > 0) {
                dataSetX = dataSetX.orderBy(orderArray);
            }
        }
        return dataSetX;
    }


    /**
     * Every field gets an entry, including those whose alias comes back unchanged from
     * replaceAlgoxAlias, so ReplaceFieldMapFunction has a mapping for each column.
     */
    protected DataSet addAlgoAliasToAlgoXAlias(DataSet dataSet) {
        RowMeta rowMeta = dataSet.getRowMeta();
        Field[] fields = rowMeta.getFields();
        Map<String, String> aliasReflect = Maps.newHashMapWithExpectedSize(16);
        for (Field field : fields) {
            String algoAlias = field.getAlias();
            String algoXAlias = AlgoXFieldInfo.replaceAlgoxAlias(algoAlias);
            aliasReflect.put(algoAlias, algoXAlias);
        }
        return dataSet.map(new ReplaceFieldMapFunction(aliasReflect, rowMeta));
    }

    /**
     * 是否是行政组织非树型展示并按包含下级查询
     *
     * @return
     */
    protected boolean isAdminOrgIncludeSub() {
        // True only when summary info exists, tree display is off and sub-orgs are included.
        AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        return adminOrgSummaryInfo != null && !adminOrgSummaryInfo.getTreeShow() && adminOrgSummaryInfo.getIncludeSubOrg() ;
    }

    /**
     * 是否不是仅按行政组织分组的包含下级场景
     *
     * @return
     */
    protected boolean notOnlyGroupByOrg() {
        // isOnlyGroupOrg is reached only when isAdminOrgIncludeSub is true, which already proves
        // adminOrgSummaryInfo is non-null; that is why no null check is made here.
        AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        return !isAdminOrgIncludeSub() || !adminOrgSummaryInfo.isOnlyGroupOrg();
    }

    /**
     * 添加行政组织下级
     *
     * @param queryDataSetX
     * @param adminOrgSummaryInfo
     * @return
     */
    protected DataSetX addAdminOrgIncludeSub(DataSetX queryDataSetX, AdminOrgSummaryInfo adminOrgSummaryInfo) {
        // 构造行政组织的长编码字段
        int index = queryDataSetX.getRowMeta().getFieldIndex("ROW_FIELD_ADMIN_ORG_LONG_NUMBER", false);
        DataSetX dataSetX = queryDataSetX;
        RowMeta rowMeta = queryDataSetX.getRowMeta();
        if (index < 0) {
            dataSetX = queryDataSetX.map(new AdminOrgLongNumberMapFunction(adminOrgSummaryInfo, queryDataSetX.getRowMeta()));
            rowMeta = dataSetX.getRowMeta();
        }
        // The flat map that spreads rows over sub-orgs is skipped once the summary info reports it
        // has already been done, so rows are not expanded twice.
        if (!adminOrgSummaryInfo.getHasDoneFlatMap()) {
            dataSetX = dataSetX.flatMap(new AdminOrgFlatMapFunction(adminOrgSummaryInfo, rowMeta, calculateInfo));
        }
        return dataSetX;
    }

    /**
     * Empty hooks called just before and just after the plan query in both query methods.
     */
    protected void beforeQuery() {}

    protected void afterQuery() {}

    /**
     * 打印DataSetX
     *
     * @param dataSetX
     * @param tag
     * @return
     */
    @ExcludeFromJacocoGeneratedReport
    protected DataSetX printDataSetX(DataSetX dataSetX, String tag) {
        // Output consumes the DataSetX, so a copy is logged while the original is fed back into
        // the session; callers must keep using the returned DataSetX.
        DataSet dataSetAll = algoxOutputHelper.dataSetOutput(dataSetX);
        DataSet dataSet = dataSetAll.copy();
        printDataSet(dataSet, tag);
        return algoxOutputHelper.getSession().fromInput(new DataSetInput(dataSetAll));
    }

    @ExcludeFromJacocoGeneratedReport
    private void printDataSet(DataSet dataSet, String tag) {
        int i = 0;
        int j = 0;
        // Logs the header, then every row at info level, so the cost grows with the size of the
        // data.
        LOGGER.info("print_out_{},head:{}", tag, Arrays.toString(dataSet.getRowMeta().getFieldNames()));
        while (dataSet.hasNext()) {
            Row next = dataSet.next();
            LOGGER.info("print_out_{},detail:{}", tag, next.toString());
            i++;
        }
        LOGGER.info("print_out_{},count:{}", tag, i);
        LOGGER.info("print_out_{},count:{}", tag, j);
    }

    public CalculateAlgoxParser getCalculateAlgoxParser() {
        return calculateAlgoxParser;
    }

    /**
     * The report id is used unless it is null or 0, in which case the analysis-object relation id
     * is used instead; the key also reflects the filters, row fields, column fields and the
     * fullData flag.
     */
    protected String getPartitionCacheKey(ReportCalculateInfo baseInfo, boolean fullData) {
        Long id;
        if (baseInfo.getReportId() == null || baseInfo.getReportId() == 0L) {
            id = baseInfo.getAnObjRelId();
        } else {
            id = baseInfo.getReportId();
        }
        return CacheUtils.generateCacheKey(id, baseInfo.getOriginFilters(), baseInfo.getRowFieldList(), baseInfo.getColumnFieldList(), fullData);
    }

    protected IReportQueryPlan getReportQueryPlan() {
        return QueryServiceFactory.getReportQueryPlanByALgoX(calculateInfo, getComplexObjContext());
    }

    /**
     * Only-by-org include-sub data is first reduced per admin org. The group key comes from the
     * select field's AlgoX alias, passed as both arguments of buildAlgoXAliasExtend.
     */
    protected DataSetX totalCalculate(DataSetX querySet) {
        // 仅按行政组织分组且包含下级时，先按行政组织分组合计
        if (isAdminOrgIncludeSub() && !notOnlyGroupByOrg()) {
            String adminOrgIdAlias = calculateInfo.getAdminOrgSummaryInfo().getAdminOrgSelectField();
            String aliasExtend = AlgoXFieldInfo.replaceAlgoxAlias(adminOrgIdAlias);
            querySet = querySet.groupBy(new String[]{AlgoXField.buildAlgoXAliasExtend(aliasExtend,aliasExtend)})
                    .reduceGroup(new TotalCalculateReduceGroupFunction(calculateInfo, calculateAlgoxParser.getRowFieldParser(), querySet.getRowMeta()));
        }

        // 存在非聚合指标字段时，先处理非聚合指标
        List<NonAggregateIndexField> rowAggList = calculateInfo.getRowFieldListWithoutDp(true)
                .stream().filter(reportField -> (reportField instanceof NonAggregateIndexField)).map(obj -> (NonAggregateIndexField) obj).collect(Collectors.toList());
        // Non-aggregate index values are filled in per row before the final reduce, so the total
        // works on finished values.
        if (!rowAggList.isEmpty()) {
            querySet = querySet.map(new NonAggIndexMapFunction(calculateInfo, querySet.getRowMeta(), getComplexObjContext()));
        }

        // 添加计数字段后对全部数据合计
        querySet = querySet.addFields(new Field[]{new Field("REPORT_COUNT_FIELD", DataType.BigDecimalType)}, new Object[]{BigDecimal.ONE});
        // There is no groupBy before this reduce, so every row goes into one group and gives one
        // total. The row meta is read after addFields, so the reduce sees REPORT_COUNT_FIELD,
        // which is 1 on each row.
        querySet = querySet.reduceGroup(new TotalCalculateReduceGroupFunction(calculateInfo, calculateAlgoxParser.getRowFieldParser(), querySet.getRowMeta()));
        return querySet;
    }

    /**
     * 判断是否有垂直占比字段
     *
     * @param calculateInfo
     * @return
     */
    protected boolean hasVerticalPropField(ReportCalculateInfo calculateInfo) {
        // Scans only the row fields; column fields are never checked.
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        for (ReportField field : rowFieldList) {
            if (field instanceof IndexField && (((IndexField) field).getVerticalProportion())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 垂直占比计算逻辑
     *
     * @param queryDataSetX
     * @return
     */
    protected DataSet getCalVerticalPropDataSet(DataSetX queryDataSetX) {
        // The raw output is copied so that the copy can be consumed by a second total pass while
        // dataSet is still available for the detail rows.
        DataSet dataSet = getAfterCalculateDataSet(queryDataSetX, false);
        DataSet reserveDataSet = dataSet.copy();
        // 合计计算
        DataSetInput dataSetInput = new DataSetInput(reserveDataSet);
        DataSetX reserveDataSetX = algoxOutputHelper.getSession().fromInput(dataSetInput);
        reserveDataSetX = this.totalCalculate(reserveDataSetX);

        DataSet totalDataSet = this.getAfterCalculateDataSet(reserveDataSetX, true);

        RowMeta rowMeta = totalDataSet.getRowMeta();
        Field[] fields = rowMeta.getFields();
        Map<String, Object> totalData = Maps.newHashMapWithExpectedSize(fields.length);
        // Totals are stored by alias; if the total set has more than one row, later rows overwrite
        // earlier ones, and an empty set leaves the map empty.
        for (Row row : totalDataSet) {
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                Object value = row.get(i);
                totalData.put(field.getAlias(), value);
            }
        }

        // 映射回业务字段

        dataSet = dataSet.map(new AfterCalculateToUniqueKeyAlgoMapFunction(dataSet.getRowMeta(), calculateAlgoxParser.getRowFieldParser(), calculateAlgoxParser.getParseTypeSet()));
        // 垂直占比
        dataSet = dataSet.map(new IndexVerticalProportionMapFunction(dataSet.getRowMeta(), totalData, calculateInfo));
        // Detail rows are mapped to unique keys before the proportion step, so
        // IndexVerticalProportionMapFunction sees the same aliases as the keys in totalData.
        return dataSet;
    }

}
