/*
 * Computes report datasets: it runs the query plan, passes rows through the admin-org and
 * preset-index handlers, and renames row and column fields to generated hrptmcdsa_N aliases kept
 * in fieldBiMap. Totals come from calculating once or batch by batch. Each batch is reduced with
 * TotalCalculateReduceGroupAlgo, the union is reduced again, and vertical-proportion mapping can
 * follow. Ordering, custom-sort joins, column dimension value queries and include-sub-organization
 * expansion through an AlgoX session all read or extend the same fieldBiMap, which the constructor
 * builds before any of them can run. The totalCal flag is switched on around total calculations,
 * and the context's sort list is emptied and then restored around batched totals.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.DataSetInput;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.util.TraceIdUtil;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.IReportQueryPlan;
import kd.hr.hbp.business.service.complexobj.ReportQueryPlanByKSql;
import kd.hr.hbp.business.service.complexobj.ReportQueryPlanByService;
import kd.hr.hbp.business.service.complexobj.ReportQueryPlanProxyFactory;
import kd.hr.hbp.business.service.complexobj.model.DimensionData;
import kd.hr.hbp.business.service.complexobj.util.AlgoDataTypeTransUtil;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityQueryParamInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualFieldInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.center.query.ReportQueryPlanByEs;
import kd.hr.hrptmc.business.repcalculate.CalculateStrategy;
import kd.hr.hrptmc.business.repcalculate.PresetIndexHandler;
import kd.hr.hrptmc.business.repcalculate.ReportCalculateHandler;
import kd.hr.hrptmc.business.repcalculate.algox.func.algo.IndexVerticalProportionMapFunction;
import kd.hr.hrptmc.business.repcalculate.algox.func.algo.TotalCalIndexPropMapFunction;
import kd.hr.hrptmc.business.repcalculate.algox.helper.AlgoxJobKeyHelper;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.utils.ParseUtils;
import kd.hr.hrptmc.business.repcalculate.algox.query.QueryServiceFactory;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgFlatMapFunction;
import kd.hr.hrptmc.business.repcalculate.org.func.AdminOrgLongNumberMapFunction;
import kd.hr.hrptmc.business.repcalculate.org.handler.AdminOrgHandler;
import kd.hr.hrptmc.business.repcalculate.org.handler.AdminOrgLatitudeReduceHandler;
import kd.hr.hrptmc.business.repcalculate.utils.ColumnAllValueHelper;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repcalculate.utils.SortFieldUtil;
import kd.hr.hrptmc.business.repcalculate.utils.sort.DimComparator;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.IndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 数据计算策略
 *
 * hrptmc_reportcalculate框架算法逻辑类。
 * 当前此类为hrptmc_reportcalculate的主要处理逻辑类，用于汇总维度计算。
 *
 */
public class CalculateAlgo extends CalculateStrategy {

    private final int totalCalUseAlgoxThreshold = 1000000;

    private static final Log LOGGER = LogFactory.getLog(CalculateAlgo.class);

    /**
     * When true, adaptReport passes fieldBiMap to CopyFieldMapFunction; when false it uses the
     * constructor form without the map. It is protected, so a subclass can change it.
     */
    protected boolean dsAliasEnable = true;

    /**
     * Left null until getReportQueryPlan first needs it; after that the same plan serves
     * calculate, count and dataCount.
     */
    private IReportQueryPlan reportQueryPlan;

    /**
     * Maps each row and column field's unique key and field alias to a generated alias, plus
     * rptdbsortidx to itself and "increment" to the last counter value. As a Guava BiMap its
     * values must stay distinct, and inverse() turns aliases back into original names.
     * addAdminOrgIncludeSub adds entries to it, so it grows over the life of the instance.
     */
    public BiMap<String,String> fieldBiMap =  HashBiMap.create(16);



    /**
     * The alias map is filled here so every later call on the instance sees the same aliases.
     */
    public CalculateAlgo(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo, complexObjContext);
        initFieldBiMap(calculateInfo);
    }


    public IReportQueryPlan getReportQueryPlan() {
        // Built on first call from the calculate info and the complex object context. Later
        // changes to the context reach it only if the plan reads the context when it runs.
        if (reportQueryPlan == null) {
            reportQueryPlan = QueryServiceFactory.getReportQueryPlanByKSql(calculateInfo,getComplexObjContext());
        }
        return reportQueryPlan;
    }

    @Override
    public DataSet calculate(int start, int limit) {
        // Both bounds negative means an unpaged query; see getData.
        return getData(start, limit);
    }

    @Override
    @ExcludeFromJacocoGeneratedReport
    public long count(int start, int limit) {
        long count = 0;
        // 行维度中包含下级的处理方案
        if (isAdminOrgIncludeSub()) {
            // The try-with-resources closes the Algo context, and the datasets made inside it,
            // once the count has been read.
            try (AlgoContext ignored = Algo.newContext()) {
                DataSet dataSet = calculate(start, limit);
                AdminOrgLatitudeReduceHandler adminOrgLatitudeReduceHandler = new AdminOrgLatitudeReduceHandler(calculateInfo);
                dataSet = adminOrgLatitudeReduceHandler.doHandler(dataSet);
                // A constant column gives count() a named field to count on, for example 3 reduced
                // rows give 3.
                dataSet = dataSet.addField("1", "REPORT_COUNT_FIELD");
                count = dataSet.count("REPORT_COUNT_FIELD", false);
            }
        } else {
            count = getReportQueryPlan().queryDataCount(start, limit);
        }
        return count;
    }

    @Override
    public Long dataCount(){
        // Passes -1 for both bounds, the same convention getData and totalCalculate use for an
        // unpaged, whole-data request.
        return getReportQueryPlan().queryDataCount(-1, -1);
    }

    /**
     * distinct + 合计
     * @param start
     * @param limit
     * @return
     *
     */
    @ExcludeFromJacocoGeneratedReport
    public DataSet totalVirtualCalculate(int start, int limit) {
        // calculate and the subclasses can read this flag to tell a total run from a normal one.
        // It is reset only on the normal exit path, before the final reduce.
        setTotalCal(true);
        DataSet rstDataSet = null;
        // Non-aggregate index fields need a value computed per row by NonAggIndexMapFunctionAlgo
        // before summing. Without any, that map step is skipped.
        List<NonAggregateIndexField> nonAggregateIndexFieldList = calculateInfo.getRowFieldListWithoutDp(true).stream().filter(reportField -> reportField instanceof NonAggregateIndexField)
                .map(obj -> (NonAggregateIndexField) obj).collect(Collectors.toList());

        // 分批汇总
        if (isVirSummaryBatch(getComplexObjContext().getVirtualEntityQueryParamInfo())) {
            // Every pass calls calculate with the same start and limit. The loop ends only when
            // the summary query param reports isAllData, so the query side has to advance through
            // the data and set that flag.
            boolean doLoop = true;
            while (doLoop) {
                DataSet dataSet = calculate(start, limit);
                // The dataset returned on the pass that reports isAllData is not added to the
                // result; only earlier passes contribute.
                if (!getComplexObjContext().getVirtualEntityQueryParamInfo().getSummaryQueryParamInfo().isAllData()) {
                    dataSet = dataSet.addField("1", "REPORT_COUNT_FIELD");
                    // 非聚合指标
                    if (!nonAggregateIndexFieldList.isEmpty()) {
                        dataSet = dataSet.map(new NonAggIndexMapFunctionAlgo(calculateInfo, dataSet.getRowMeta(), getComplexObjContext()));
                    }
                    // Each batch is reduced on its own, so the union holds partial totals rather
                    // than raw rows. The final reduceGroup at the end merges those partials.
                    dataSet = dataSet.reduceGroup(new TotalCalculateReduceGroupAlgo(dataSet.getRowMeta(), calculateInfo));
                    if (rstDataSet == null) {
                        rstDataSet = dataSet;
                    } else {
                        rstDataSet = rstDataSet.union(dataSet);
                    }
                } else {
                    doLoop = false;
                    if (rstDataSet == null) {
                        // If the first pass already reports all data, an empty dataset with the
                        // same row meta stands in, so the final reduce yields an empty total
                        // instead of failing.
                        DataSetBuilder dataSetBuilder = Algo.create("hrptmc.CalculateAlgo.totalCalculate").createDataSetBuilder(dataSet.getRowMeta());
                        rstDataSet = dataSetBuilder.build();
                    }
                }
            }
        } else {
            // 不分批 limit -1 则全量查询
            rstDataSet = calculate(start, limit);
            rstDataSet = rstDataSet.addField("1", "REPORT_COUNT_FIELD");
            // 非聚合指标
            if (!nonAggregateIndexFieldList.isEmpty()) {
                rstDataSet = rstDataSet.map(new NonAggIndexMapFunctionAlgo(calculateInfo, rstDataSet.getRowMeta(), getComplexObjContext()));
            }
        }
        setTotalCal(false);

        // Reached only if calculate gave nothing usable. Both loop exits otherwise leave a dataset
        // here.
        if (rstDataSet == null) {
            throw new KDBizException("total Calculate error");
        }
        // Unlike totalCalculate, no TotalCalIndexPropMapFunction is applied on this virtual-entity
        // path.
        return rstDataSet.reduceGroup(new TotalCalculateReduceGroupAlgo(rstDataSet.getRowMeta(), calculateInfo));
    }




    /**
     * 合计算法逻辑
     * @param start
     * @param limit
     *
     */
    @Override
    public DataSet totalCalculate(int start, int limit) {
        // The public entry always includes the vertical-proportion mapping on the total row.
        return totalCalculate(start, limit, true);
    }

    /**
     * 指定合计计算垂直占比的参数
     */
    protected DataSet totalCalculate(int start, int limit, boolean calProportion) {
        // 虚拟实体单独处理
        if (getComplexObjContext().getVirtualEntity()) {
            // Virtual entities take their own path, and calProportion is not passed on, so
            // proportions are never added there.
            return this.totalVirtualCalculate(start, limit);
        }
        List<NonAggregateIndexField> nonAggregateIndexFieldList = calculateInfo.getRowFieldListWithoutDp(true).stream().filter(reportField -> reportField instanceof NonAggregateIndexField)
                .map(obj -> (NonAggregateIndexField) obj).collect(Collectors.toList());
        setTotalCal(true);
        DataSet rstDataSet = null;
        Long count = null;
        // 返回指定条数且不超过两批时直接在此计算
        if (limit >= 0 && limit <= getComplexObjContext().getkSqlCountBatch() * 2) {
            rstDataSet = calculate(start, limit);
            rstDataSet = rstDataSet.addField("1", "REPORT_COUNT_FIELD");
            // 非聚合指标
            if (!nonAggregateIndexFieldList.isEmpty()) {
                rstDataSet = rstDataSet.map(new NonAggIndexMapFunctionAlgo(calculateInfo, rstDataSet.getRowMeta(), getComplexObjContext()));
            }
        } else {// 否则分批次查询
            // 清空排序
            List<SortFieldInfo> sortFieldInfoList = new ArrayList<>(getComplexObjContext().getSortFieldInfoList());
            getComplexObjContext().getSortFieldInfoList().clear();
            getComplexObjContext().setOrderBy("");

            int batchStart = 0;
            int batchLimit = 0;
            boolean doLoop = true;
            while (doLoop) {
                // The offset grows by the previous batch size. With a batch of 5000 the passes
                // start at 0, 5000, 10000 and so on, until one returns no rows.
                batchStart += batchLimit;
                batchLimit = getComplexObjContext().getkSqlCountBatch();
                DataSet dataSet;
                // The summary subclasses are called through doCalculate with true as the last
                // argument instead of calculate; any other subclass goes through calculate.
                if (this instanceof SummaryCalculateAlgo) {
                    dataSet = ((SummaryCalculateAlgo) this).doCalculate(batchStart, batchLimit, true);
                } else if (this instanceof SummaryPivotCalculateAlgo) {
                    dataSet = ((SummaryPivotCalculateAlgo) this).doCalculate(batchStart, batchLimit, true);
                } else {
                    dataSet = calculate(batchStart, batchLimit);
                }
                // The first empty batch ends the loop, so the data must come back in stable pages
                // for the offsets to cover every row exactly once.
                if (dataSet.hasNext()) {
                    dataSet = dataSet.addField("1", "REPORT_COUNT_FIELD");
                    // 非聚合指标
                    if (!nonAggregateIndexFieldList.isEmpty()) {
                        dataSet = dataSet.map(new NonAggIndexMapFunctionAlgo(calculateInfo, dataSet.getRowMeta(), getComplexObjContext()));
                    }
                    dataSet = dataSet.reduceGroup(new TotalCalculateReduceGroupAlgo(dataSet.getRowMeta(), calculateInfo));
                    if (rstDataSet == null) {
                        rstDataSet = dataSet;
                    } else {
                        rstDataSet = rstDataSet.union(dataSet);
                    }
                } else {
                    doLoop = false;
                    if (rstDataSet == null) {
                        // Nothing at all was returned, so an empty dataset with the batch's row
                        // meta is built and the final reduce still has input.
                        DataSetBuilder dataSetBuilder = Algo.create("hrptmc.CalculateAlgo.totalCalculate").createDataSetBuilder(dataSet.getRowMeta());
                        rstDataSet = dataSetBuilder.build();
                    }
                }
            }
            // 恢复排序
            getComplexObjContext().setSortFieldInfoList(sortFieldInfoList);
        }
        setTotalCal(false);

        if (rstDataSet == null) {
            throw new KDBizException("total Calculate error");
        }
        // Merges the per-batch partial totals, or reduces the single direct pass, into the final
        // total.
        DataSet dataSet = rstDataSet.reduceGroup(new TotalCalculateReduceGroupAlgo(rstDataSet.getRowMeta(), calculateInfo));
        if (calProportion) {
            // getCalVerticalPropDataSet passes false, because it needs the plain totals as the
            // denominators of its own proportion mapping.
            dataSet = dataSet.map(new TotalCalIndexPropMapFunction(dataSet.getRowMeta(), calculateInfo));
        }
        return dataSet;
    }




    /**
     * 查询数据并做行维度预处理
     * @param start
     * @param limit
     *
     */

    protected DataSet getData(int start, int limit) {
        // Opens a nested timing section; the two logCost calls below record the query step and the
        // handler step.
        calculateInfo.getCostTimeHelper().nestedStart(false);
        DataSet dataSet;
        // Only when both are negative is the whole result queried. A mixed pair such as start 0
        // and limit -1 still goes to the paged call.
        if (start < 0 && limit < 0) {
            dataSet = getReportQueryPlan().queryDataSet();
        } else {
            dataSet = getReportQueryPlan().queryDataSet(start, limit);
        }

        // The check is repeated on every call until the flag becomes true; after that it is
        // skipped. When the context has no sort fields the rptdbsortidx column is dropped, so
        // hasOrderIdx is then false, and reOrder falls back to quadraticOrder.
        if (!calculateInfo.isHasOrderIdx()) {
            if (getComplexObjContext().getSortFieldInfoList().isEmpty()
                    && hasOrderIdx(dataSet)) {
                dataSet = dataSet.removeFields(new String[]{"rptdbsortidx"});
            }
            calculateInfo.setHasOrderIdx(hasOrderIdx(dataSet));
        }
        calculateInfo.getCostTimeHelper().logCost("Algo_getData",true,"Algo_getData");
        //行组过滤、维度预置
        ReportCalculateHandler.Builder builder = new ReportCalculateHandler.Builder();
        // The handlers run in the order added: admin-org processing first, then preset index
        // values on the rows it leaves.
        builder.addHandler(new AdminOrgHandler(calculateInfo, false))
                .addHandler(new PresetIndexHandler(calculateInfo, false));


        //数据处理，过滤，行上维度预置指标
        ReportCalculateHandler handler = builder.build();
        dataSet = handler.doHandler(dataSet);
        // 后续算法执行前先执行一次copy
        dataSet.copy();
        calculateInfo.getCostTimeHelper().logCost("Algo_PresetIndexHandler","Algo_PresetIndexHandler");
        // The handlers work on original field names; renaming to aliases happens last.
        return adaptReport(dataSet);
    }


    /**
     * 获取查询字段+索引字段
     *
     * @param dataSet
     */
    protected String[] getAllFieldName(DataSet dataSet) {
        // Keeps, in the dataset's own column order, every column that matches a row or column
        // field's unique key or alias, plus rptdbsortidx when present.
        Set<String> fieldAlias = getAllSelField();
        List<String> rstFieldAlias = new ArrayList<>();
        String[] fieldNames = dataSet.getRowMeta().getFieldNames();
        for (String fieldName : fieldNames) {
            if (fieldAlias.contains(fieldName)) {
                rstFieldAlias.add(fieldName);
            }
            if (fieldName.equals("rptdbsortidx")) {
                rstFieldAlias.add(fieldName);
            }
        }
        return rstFieldAlias.toArray(new String[0]);
    }

    /**
     * Both the unique key and the alias of each field go in, because a column may carry either
     * name. The full column list is used here, while adaptReport uses the list without dp.
     */
    protected Set<String> getAllSelField() {
        Set<String> fieldAlias = new HashSet<>(16);
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        List<ReportField> columnFieldList = calculateInfo.getColumnFieldList();
        for (ReportField reportField : rowFieldList) {
            String fieldUniqueKey = reportField.getUniqueKey();
            fieldAlias.add(fieldUniqueKey);
            fieldAlias.add(reportField.getFieldAlias());
        }
        for (ReportField reportField : columnFieldList) {
            String fieldUniqueKey = reportField.getUniqueKey();
            fieldAlias.add(fieldUniqueKey);
            fieldAlias.add(reportField.getFieldAlias());
        }
        return fieldAlias;
    }

    protected List<Map<String, Object>> queryLatitudeValList(List<ReportField> latitudeFieldList) {
        // Distinct dimension values are queried first, then ColumnAllValueHelper expands them into
        // the full set of dimension combinations.
        List<Map<String, DimensionData>> columnListMap = queryColumnListMap(latitudeFieldList);
        ColumnAllValueHelper columnValueHelper = new ColumnAllValueHelper(getComplexObjContext(), latitudeFieldList);
        List<Map<String, DimensionData>> allDimValue = columnValueHelper.getAllDimensionData(columnListMap);

        List<ReportField> sortFields = ParseUtils.getSortFields(latitudeFieldList);
        // Sorting happens in memory only when at least one field has a sort setting; otherwise the
        // helper's order is kept.
        if (!sortFields.isEmpty()) {
            allDimValue.sort(new DimComparator(sortFields));
        }
        return ColumnAllValueHelper.convertToObjMapList(allDimValue);
    }


    /**
     * 处理报表字段别名、处理
     * 前台的行维度字段，后台都是uniqueKey,这里需要拷贝回去
     *
     * @param dataSet
     */
    protected DataSet adaptReport(DataSet dataSet) {
        List<ReportField> needCopyFieldList = new ArrayList<>();
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        for (ReportField reportField : rowFieldList) {
            String fieldAlias = reportField.getFieldAlias();
            String fieldUniqueKey = reportField.getUniqueKey();
            // Fields whose alias equals their unique key already have the column under the name
            // the front end expects, so only differing ones are copied.
            if (!fieldAlias.equals(fieldUniqueKey)) {
                needCopyFieldList.add(reportField);
            }
        }
        List<ReportField> columnFieldList = calculateInfo.getColumnFieldListWithoutDp();
        for (ReportField reportField : columnFieldList) {
            String fieldAlias = reportField.getFieldAlias();
            String fieldUniqueKey = reportField.getUniqueKey();
            if (!fieldAlias.equals(fieldUniqueKey)) {
                needCopyFieldList.add(reportField);
            }
        }

        String[] allFieldName = getAllFieldName(dataSet);

        // 字段别名
        if (dsAliasEnable) {
            // The mapped result is copied so later operators start from a materialised dataset.
            return dataSet.map(new CopyFieldMapFunction(needCopyFieldList, allFieldName, dataSet.getRowMeta(), fieldBiMap)).copy();
        } else {
            return dataSet.map(new CopyFieldMapFunction(needCopyFieldList, allFieldName, dataSet.getRowMeta())).copy();
        }
    }



    /**
     * 字段别名恢复成原字段名
     * @param dataSet
     * @return
     */
    protected DataSet renewFieldName(DataSet dataSet) {
        // The inverse map turns generated aliases such as hrptmcdsa_1 back into the original
        // unique keys or aliases.
        Map<String, String> inverse = fieldBiMap.inverse();
        // The sort index and the _customsort helper columns added by fillCustomSort are internal
        // and are removed before names are restored.
        if(hasOrderIdx(dataSet)) {
            dataSet = dataSet.removeFields(new String[]{"rptdbsortidx"});
        }
        String[] fieldNames = dataSet.getRowMeta().getFieldNames();
        List<String> customSortFields = new ArrayList<>(10);
        for (String fieldName : fieldNames) {
            if (fieldName.endsWith("_customsort")) {
                customSortFields.add(fieldName);
            }
        }
        if (!customSortFields.isEmpty()) {
            dataSet = dataSet.removeFields(customSortFields.toArray(new String[0]));
        }
        RowMeta rowMeta =  dataSet.getRowMeta();
        return dataSet.map(new ReplaceFieldMapFunction(inverse, rowMeta));

    }


    /**
     * 如果有dbsortidx，按照dbsortidx排序
     * 没有的话按照二次排序排序，主要根据可选列的排序字段进行排序
     * @param dataSet
     * @return
     */
    protected DataSet reOrder(DataSet dataSet) {
        // A database sort index keeps the query's own row order. Without it, ordering falls back
        // to the report's field sort settings.
        if (hasOrderIdx(dataSet)) {
            LOGGER.info("CalculateAlgo dataset order-by sortindex");
            return dataSet.orderBy(new String[]{"rptdbsortidx"});
        }
        LOGGER.info("CalculateAlgo dataset order-by quadraticOrder");
        return quadraticOrder(dataSet);
    }

    protected boolean hasOrderIdx(DataSet dataSet) {
        // A null result is read as the column being absent.
        Field sortRowField = dataSet.getRowMeta().getField("rptdbsortidx",false);
        return sortRowField != null;
    }

    /**
     * 二次排序
     * 这里无法直接用orderby，因为一部分排序字段是可变更的“数据来源”。
     * 因此判断所有的可选列用哪些字段排序
     * 自定义排序通过fillCustomSort补充排序字段，之后调整成orderBy
     */
    private DataSet quadraticOrder(DataSet dataSet) {
        Set<String> transLatitude = new HashSet<>(16);
        List<TransposeConfigInfo> transposeConfigInfoList = calculateInfo.getTransposeConfigInfoList();
        // Transposed field unique keys are gathered and handed to getRowLatitudeFields with the
        // calculate info.
        if (transposeConfigInfoList != null && transposeConfigInfoList.size() > 0) {
            transposeConfigInfoList.forEach(tr -> transLatitude.addAll(tr.getTransposeFieldUniKeyList()));
        }
        List<ReportField> latitudeFields = ReportFieldDivideHelper.getRowLatitudeFields(calculateInfo, transLatitude);
        // Must run before orderBy, because custom-sorted fields are ordered by the _customsort
        // columns it joins in.
        dataSet = fillCustomSort(dataSet, latitudeFields);
        List<String> orderList = new ArrayList<>(10);
        for (ReportField reportField : latitudeFields) {
            // Order expressions use generated aliases, so the dataset must already carry aliased
            // column names.
            String alias = fieldBiMap.get(reportField.getUniqueKey());
            if (HRStringUtils.isEmpty(reportField.getSortord()) || SortEnum.NONE.getValue().equals(reportField.getSortord())) {
                continue;
            }
            // Custom sort uses the position in the user's list, always ascending. Other settings
            // use the sortord value as the direction. For example, u1 set to asc and u2 set to
            // custom give "hrptmcdsa_1 asc" and "hrptmcdsa_2_customsort asc", with precedence
            // following field order.
            if (SortEnum.CUSTOM.getValue().equals(reportField.getSortord())) {
                orderList.add(alias + "_customsort asc");
            } else {
                orderList.add(alias + " " + reportField.getSortord());
            }
        }

        if (orderList.size() > 0) {
            return dataSet.orderBy(orderList.toArray(new String[0]));
        }
        return dataSet;
    }


    /**
     * 处理自定义排序字段
     *
     * @return
     */
    @ExcludeFromJacocoGeneratedReport
    private DataSet fillCustomSort(DataSet dataSet, List<ReportField> rowFieldList) {
        // Only fields whose sort setting is custom get a lookup join; with none, the dataset is
        // returned untouched.
        List<ReportField> customSortRow = rowFieldList.stream().filter(rpt -> SortEnum.CUSTOM.getValue().equals(rpt.getSortord())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(customSortRow)) {
            return dataSet;
        }

        // The projection list carries over between iterations, so each join keeps all earlier
        // columns plus every _customsort column added so far.
        List<String> fieldNameList = new ArrayList<>(Arrays.asList(dataSet.getRowMeta().getFieldNames()));

        for (ReportField reportField : customSortRow) {
            // 自定义排序
            CustomSortInfo customSort = reportField.getCustomSort();

            // 字段类型
            String fieldType = customSort.getFieldType();

            // 取出对应排序字段的值
            // 定义和目标列的类型一致
            Field[] fields = new Field[2];
            String alias = fieldBiMap.get(reportField.getUniqueKey());
            fieldNameList.add(alias + "_customsort");
            fields[0] = new Field(alias, AlgoDataTypeTransUtil.getDataType(reportField.getFieldType()));
            // The sort column is nullable because the left join leaves it null for values missing
            // from the user's list.
            fields[1] = new Field(alias + "_customsort", DataType.IntegerType, true);
            RowMeta rowMeta = new RowMeta(fields);

            DataSetBuilder builder = Algo.create("cu_sort_join").createDataSetBuilder(rowMeta);


            Map<String, String> dataMap = new HashMap<>(16);

            // For enum fields the combo item value maps to its localized name. Collectors.toMap
            // throws if two items share a value or a name is null.
            if ("enum".equals(fieldType)) {
                String entityNumber = customSort.getEntityNumber();
                String field = customSort.getField();
                DynamicProperty property = EntityMetadataCache.getDataEntityType(entityNumber).getProperty(field);
                if (!(property instanceof ComboProp)) {
                    continue;
                }
                ComboProp comboProp = (ComboProp) property;
                List<ValueMapItem> comboItems = comboProp.getComboItems();
                dataMap = comboItems.stream().collect(Collectors.toMap(ValueMapItem::getValue, combo -> combo.getName().getLocaleValue()));
            } else {
                // 查出数据与id匹配
                String entityNumber = customSort.getEntityNumber();
                String field = customSort.getField();
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
                // For base data, every row of the entity is read to map id to the display field,
                // so the lookup grows with the size of the entity.
                DataSet baseData = serviceHelper.queryDataSet(CalculateAlgo.class.getName() + "_" + entityNumber, "id," + field);
                for (Row row : baseData) {
                    String id = row.getString("id");
                    String sortField = row.getString(field);
                    dataMap.put(id, sortField);
                }
            }
            // The user's values are translated through dataMap, and each translated value keeps
            // its first list position. With values [a, b, c] where a and c map to "X", the rows
            // are (X,0) and (b's value,1). A value missing from dataMap becomes a single null row.
            List<String> valueList = customSort.getValue();
            Set<String> cacheVal = new HashSet<>(valueList.size());
            for (int i = 0; i < valueList.size(); i++) {
                String joinData = dataMap.get(valueList.get(i));
                if (!cacheVal.contains(joinData)) {
                    Object[] row = new Object[2];
                    row[0] = joinData;
                    row[1] = i;
                    cacheVal.add(joinData);
                    builder.append(row);
                }
            }
            cacheVal.clear();
            DataSet sortDataset = builder.build();

            // Joins the dataset's alias column to the lookup's column of the same name, then
            // projects to the accumulated field list.
            dataSet = dataSet.leftJoin(sortDataset).on(alias, alias).select(fieldNameList.toArray(new String[0])).finish();
        }
        return dataSet;
    }

    protected List<Map<String, DimensionData>> queryColumnListMap(List<ReportField> fieldList) {
        //数据源的特殊性，转置字段的值和原有的值完全无关。
        Optional<ReportField> hasTransPositNamesField = fieldList.stream().filter(field -> field instanceof LatitudeField &&
                !((LatitudeField) field).getTransPositionNames().isEmpty()).findAny();

        List<ReportField> afterSortFields = SortFieldUtil.resetDepSortField(fieldList);
        HRComplexObjContext columnGroupFieldQueryCont = genColumnFieldQueryContext(afterSortFields, getComplexObjContext());

        List<Map<String, DimensionData>> result = Lists.newArrayListWithCapacity(10);
        // With no fields nothing is queried and the result stays an empty list.
        if (!afterSortFields.isEmpty()) {
            IReportQueryPlan dimKSqlQueryPlan;
            // The dimension query uses the same source as the main query: virtual entity service,
            // ES, or a proxied KSql plan.
            if (getComplexObjContext().getVirtualEntity()) {
                dimKSqlQueryPlan = new ReportQueryPlanByService(columnGroupFieldQueryCont);
            } else if (getComplexObjContext().isEsQuery()) {
                dimKSqlQueryPlan = new ReportQueryPlanByEs(columnGroupFieldQueryCont);
            } else {
                dimKSqlQueryPlan = ReportQueryPlanProxyFactory.getProxyInstance(new ReportQueryPlanByKSql(columnGroupFieldQueryCont));
            }
            result = dimKSqlQueryPlan.queryDimensionData();
        }
        // finalResult is the same list as result, so changes made inside the lambda are what gets
        // returned.
        List<Map<String, DimensionData>> finalResult = result;
        //存在转置字段，转置字段值覆盖掉原有的值。
        hasTransPositNamesField.ifPresent(hasField -> {
            // The names overwrite the transposed field's value in the queried maps, one name a
            // map in order; names left over become one-entry maps of their own.
            List<Object> transPositionNames = ((LatitudeField) hasField).getTransPositionNames();
            int index = 0;
            for (Map<String, DimensionData> map : finalResult) {
                if (index >= transPositionNames.size()) {
                    break;
                }
                map.put(hasField.getFieldAlias(), new DimensionData(transPositionNames.get(index), transPositionNames.get(index), false, null));
                index++;
            }
            if (index < transPositionNames.size()) {
                for (int i = index; i < transPositionNames.size(); i++) {
                    Map<String, DimensionData> map = new HashMap<>(16);
                    map.put(hasField.getFieldAlias(), new DimensionData(transPositionNames.get(i), transPositionNames.get(i), false, null));
                    finalResult.add(map);
                }
            }
        });
        return result;
    }

    /**
     * 生成列维度查询上下文
     *
     */
    private HRComplexObjContext genColumnFieldQueryContext(List<ReportField> columnFieldList, HRComplexObjContext originalCompObj) {
        // Any explicit field sort switches to the variant of the field-info list that includes dp
        // fields.
        boolean hasFieldSort = columnFieldList.stream().anyMatch(reportField -> reportField.getFieldSort() != null);
        List<ReportField> newColFieldList = Lists.newArrayListWithExpectedSize(columnFieldList.size() * 2);
        Set<String> latitudeUKs = columnFieldList.stream().filter(rpt -> rpt instanceof LatitudeField).map(ReportField::getFieldAlias).collect(Collectors.toSet());
        MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
        Map<String, Integer> pkIdIndexMap = Maps.newHashMapWithExpectedSize(columnFieldList.size());
        for (ReportField reportField : columnFieldList) {
            // 自定义排序的维度添加基础资料的id字段
            if (SortFieldInfo.SORTORD_USER_DEFINED.equals(reportField.getSortord())) {
                ReportFieldUtils.addBaseDataIdField(reportField,
                    mainEntityTypeUtil,
                    latitudeUKs,
                    newColFieldList,
                    pkIdIndexMap);
            }
            newColFieldList.add(reportField);
        }

        // A fresh context copies only the filter, join, table, ES and paging state from the
        // original. Its own sort and field lists therefore do not disturb the main query.
        HRComplexObjContext dimCompObj = new HRComplexObjContext();

        dimCompObj.setQfilterList(originalCompObj.getQfilterList());
        dimCompObj.setJoinRelationList(originalCompObj.getJoinRelationList());
        dimCompObj.setEntityTable(originalCompObj.getEntityTable());
        dimCompObj.setEntityNumber(originalCompObj.getEntityNumber());
        dimCompObj.setTransferField(originalCompObj.isTransferField());
        dimCompObj.setDataExtractQuery(originalCompObj.isDataExtractQuery());
        dimCompObj.setEsQuery(originalCompObj.isEsQuery());
        dimCompObj.setEsIndex(originalCompObj.getEsIndex());
        dimCompObj.setObjSortValueMap(originalCompObj.getObjSortValueMap());
        dimCompObj.setAfterKeyMap(originalCompObj.getAfterKeyMap());
        List<HRComplexObjFieldInfo> fieldInfoList;
        if (hasFieldSort) {
            fieldInfoList = ReportFieldDivideHelper.getComplexObjLatitudeFieldListWithDp(newColFieldList, null);
        } else {
            fieldInfoList = ReportFieldDivideHelper.getComplexObjLatitudeFieldList(newColFieldList, null);
        }
        dimCompObj.setComplexObjFieldInfoList(fieldInfoList);
        dimCompObj.setGroupFieldList(fieldInfoList);
        // The same field list serves as both selected and grouped fields, so the query returns
        // distinct dimension combinations.
        dimCompObj.setQueryMode("2");
        if (originalCompObj.getVirtualEntity()) {
            dimCompObj.setVirtualEntity(originalCompObj.getVirtualEntity());
            dimCompObj.setVirtualEntityQueryService(originalCompObj.getVirtualEntityQueryService());
            VirtualEntityQueryParamInfo virtualEntityQueryParamInfo = new VirtualEntityQueryParamInfo();
            try {
                // copyProperties copies the property values into a new object, so setting the
                // column dimension list below does not replace the original's list. Checked
                // reflection errors are rethrown unchecked.
                BeanUtils.copyProperties(virtualEntityQueryParamInfo, originalCompObj.getVirtualEntityQueryParamInfo());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            List<VirtualFieldInfo> columnDimensionList = new ArrayList<>(10);
            // 转换列维度虚拟实体信息
            for (HRComplexObjFieldInfo fieldInfo : fieldInfoList) {
                // Each grouped field becomes a virtual field with id 0. It counts as a common
                // field only when it has a full path.
                VirtualFieldInfo virtualFieldInfo = new VirtualFieldInfo(0L, fieldInfo.getAlias(), "");
                virtualFieldInfo.setFieldPath(fieldInfo.getFullPath());
                virtualFieldInfo.setFieldValueType(fieldInfo.getDataType());
                virtualFieldInfo.setVirtualEntityId(String.valueOf(virtualEntityQueryParamInfo.getVirtualEntityInfo().getId()));
                virtualFieldInfo.setCommonField(HRStringUtils.isNotEmpty(fieldInfo.getFullPath()));
                columnDimensionList.add(virtualFieldInfo);
            }
            virtualEntityQueryParamInfo.setColumnDimensionList(columnDimensionList);
            dimCompObj.setDistinct(true);
            dimCompObj.setVirtualEntityQueryParamInfo(virtualEntityQueryParamInfo);
        }

        //设置排序
        SortFieldUtil.initSortField(dimCompObj, newColFieldList, calculateInfo.getReportId());
        // For virtual entities the sort order is handed to the query service as an
        // alias-to-direction map. LinkedHashMap keeps the field precedence set by initSortField.
        if (originalCompObj.getVirtualEntity()) {
            //排序字段交由virtualEntityQueryService处理
            LinkedHashMap<String, String> colSortFieldsMap = new LinkedHashMap<>(16);
            List<SortFieldInfo> sortFieldInfoList = dimCompObj.getSortFieldInfoList();
            for (SortFieldInfo sortFieldInfo : sortFieldInfoList) {
                colSortFieldsMap.put(sortFieldInfo.getFieldAlias(), sortFieldInfo.getSortord());
            }
            dimCompObj.getVirtualEntityQueryParamInfo().setSortFieldsMap(colSortFieldsMap);
        }
        return dimCompObj;
    }

    /**
     * 生成列维度虚拟实体查询上下文
     *
     */
    @ExcludeFromJacocoGeneratedReport
    private HRComplexObjContext genVrEntityColumnFieldQueryContext(List<ReportField> columnFieldList, HRComplexObjContext originalCompObj) {
        HRComplexObjContext dimCompObj = new HRComplexObjContext();
        dimCompObj.setQfilterList(originalCompObj.getQfilterList());
        dimCompObj.setJoinRelationList(originalCompObj.getJoinRelationList());
        dimCompObj.setEntityTable(originalCompObj.getEntityTable());
        dimCompObj.setEntityNumber(originalCompObj.getEntityNumber());
        dimCompObj.setVirtualEntity(Boolean.TRUE);
        dimCompObj.setTransferField(false);
        dimCompObj.setVirtualEntityQueryService(originalCompObj.getVirtualEntityQueryService());
        // The original's parameter object is used directly, so the column dimension list set below
        // also changes the original context.
        VirtualEntityQueryParamInfo virtualEntityQueryParamInfo = originalCompObj.getVirtualEntityQueryParamInfo();
        List<HRComplexObjFieldInfo> fieldInfoList = ReportFieldDivideHelper.getComplexObjLatitudeFieldList(columnFieldList, null);
        dimCompObj.setComplexObjFieldInfoList(fieldInfoList);
        dimCompObj.setGroupFieldList(fieldInfoList);
        dimCompObj.setQueryMode("2");
        // 转换列维度虚拟实体信息
        Map<String, ReportField> reportFieldMap = columnFieldList.stream().collect(Collectors.toMap(ReportField::getFieldAlias, field -> field, (x, y) -> x));
        List<VirtualFieldInfo> virtualFieldInfoList = new ArrayList<>(fieldInfoList.size());
        for (HRComplexObjFieldInfo fieldInfo : fieldInfoList) {
            VirtualFieldInfo virtualFieldInfo = new VirtualFieldInfo(0L, fieldInfo.getAlias(), "");
            virtualFieldInfo.setFieldPath(fieldInfo.getFullPath());
            virtualFieldInfo.setFieldValueType(fieldInfo.getDataType());
            virtualFieldInfo.setVirtualEntityId(String.valueOf(virtualEntityQueryParamInfo.getVirtualEntityInfo().getId()));
            virtualFieldInfo.setCommonField(HRStringUtils.isNotEmpty(fieldInfo.getFullPath()));
            ReportField reportField = reportFieldMap.get(fieldInfo.getAlias());
            if (reportField instanceof EntityPropField) {
                virtualFieldInfo.setControlType(((EntityPropField) reportField).getFieldControlType());
                virtualFieldInfo.setComplexType(((EntityPropField) reportField).getFieldComplexType());
            }
            virtualFieldInfoList.add(virtualFieldInfo);
        }
        virtualEntityQueryParamInfo.setColumnDimensionList(virtualFieldInfoList);
        dimCompObj.setVirtualEntityQueryParamInfo(virtualEntityQueryParamInfo);

        // Orders by every grouped alias in field order, for example "a,b" for aliases a then b.
        String orderBy = fieldInfoList.stream().map(HRComplexObjFieldInfo::getAlias).collect(Collectors.joining(","));
        dimCompObj.setOrderBy(orderBy);
        return dimCompObj;
    }

    private void initFieldBiMap(ReportCalculateInfo calculateInfo) {
        // Prefix increment numbers aliases from 1. Row unique keys come first, then column unique
        // keys, then aliases not yet present. Example: row field u1 with alias a1 and column field
        // u2 with alias u2 give u1→hrptmcdsa_1, u2→hrptmcdsa_2, a1→hrptmcdsa_3, and increment→"3".
        int index = 0;
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        for (ReportField reportField : rowFieldList) {
            fieldBiMap.put(reportField.getUniqueKey(),"hrptmcdsa_" + ++index);
        }
        List<ReportField> columnFieldList = calculateInfo.getColumnFieldList();
        for (ReportField reportField : columnFieldList) {
            fieldBiMap.put(reportField.getUniqueKey(),"hrptmcdsa_" + ++index);
        }
        for (ReportField reportField : rowFieldList) {
            String fieldAlias = fieldBiMap.get(reportField.getFieldAlias());
            // An alias already present, for example because it equals a unique key, keeps that
            // mapping, so one column name never gets two aliases.
            if (HRStringUtils.isEmpty(fieldAlias)) {
                fieldBiMap.put(reportField.getFieldAlias(),"hrptmcdsa_" + ++index);
            }
        }
        for (ReportField reportField : columnFieldList) {
            String fieldAlias = fieldBiMap.get(reportField.getFieldAlias());
            if (HRStringUtils.isEmpty(fieldAlias)) {
                fieldBiMap.put(reportField.getFieldAlias(),"hrptmcdsa_" + ++index);
            }
        }
        // The sort index keeps its own name through renaming in both directions.
        fieldBiMap.put("rptdbsortidx","rptdbsortidx");
        // Records the last number handed out, or "0" when there are no fields; the digits-only
        // value cannot collide with the prefixed aliases.
        fieldBiMap.put("increment", String.valueOf(index));
    }

    /**
     * 判断是否是行维度包含下级组织
     *
     * @return
     */
    protected boolean isAdminOrgIncludeSub() {
        AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        // True only when summary info exists, tree display is off and sub-organizations are
        // included.
        return adminOrgSummaryInfo != null
                && !adminOrgSummaryInfo.getTreeShow()
                && adminOrgSummaryInfo.getIncludeSubOrg();
    }

    protected boolean notOnlyGroupByOrg() {
        AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        // Short-circuiting means adminOrgSummaryInfo is read only when isAdminOrgIncludeSub is
        // true, which guarantees it is not null.
        return !isAdminOrgIncludeSub() || !adminOrgSummaryInfo.isOnlyGroupOrg();
    }


    /**
     * 包含下级组织数值计算
     * @param dataSet
     * @param adminOrgSummaryInfo
     *
     */
    protected DataSet addAdminOrgIncludeSub(DataSet dataSet, AdminOrgSummaryInfo adminOrgSummaryInfo) {
        String algoXJobKey;
        // The job key comes from the report id when it is set and non-zero, otherwise from the
        // analysis object relation id.
        if(calculateInfo.getReportId() != null && calculateInfo.getReportId() != 0L) {
            algoXJobKey = AlgoxJobKeyHelper.getRepAlgoxJobKeyByReportmanage(calculateInfo.getReportId());
        }else {
            algoXJobKey = AlgoxJobKeyHelper.getRepAlgoxJobKeyByAnalyseObject(calculateInfo.getAnObjRelId());
        }
        String SESSION_JOB_NAME = "HR_REPORT_ADMIN_ORG_GROUP_ALGO_SUB_";
        String SESSION_JOB_TITLE = "HR_REPORT_ADMIN_ORG_GROUP_TITLE_ALGO_SUB_";
        String traceId = TraceIdUtil.getCurrentTraceIdString();
        // Adding the current trace id keeps the session name apart from other requests for the
        // same report.
        JobSession session = AlgoX.createSession(SESSION_JOB_NAME + algoXJobKey + "_" + traceId,
                SESSION_JOB_TITLE + algoXJobKey + "_" + traceId);

        String[] fieldNames = dataSet.getRowMeta().getFieldNames();
        Set<String> fieldNameSet = Sets.newHashSet(fieldNames);

        // 存在fieldName冲突的问题
        if (fieldNameSet.size() != fieldNames.length) {
            // Duplicate names are collapsed through a HashSet, so the column order after this
            // select follows the set's order rather than the original.
            dataSet = dataSet.select(Sets.newHashSet(fieldNames).toArray(new String[0]));
        }

        // 字段别名还原为原字段名
        dataSet = dataSet.map(new ReplaceFieldMapFunction(fieldBiMap.inverse(), dataSet.getRowMeta()));

        DataSetX dataSetX = session.fromInput(new DataSetInput(dataSet));
        // 判断是否需要生成admin org数据
        int fieldIndex = dataSetX.getRowMeta().getFieldIndex("ROW_FIELD_ADMIN_ORG_LONG_NUMBER", false);
        DataSetX newResultDataSetX = dataSetX;
        RowMeta newRowMeta = dataSetX.getRowMeta();
        // A negative index means the long number column is missing. It is derived by
        // AdminOrgLongNumberMapFunction, and both generated columns are registered as identity
        // mappings so later alias passes keep their names.
        if (fieldIndex < 0) {
            newResultDataSetX = dataSetX.map(new AdminOrgLongNumberMapFunction(adminOrgSummaryInfo, dataSetX.getRowMeta()));
            newRowMeta = newResultDataSetX.getRowMeta();
            fieldBiMap.put("ROW_FIELD_ADMIN_ORG_ORIGINAL_ID", "ROW_FIELD_ADMIN_ORG_ORIGINAL_ID");
            fieldBiMap.put("ROW_FIELD_ADMIN_ORG_LONG_NUMBER", "ROW_FIELD_ADMIN_ORG_LONG_NUMBER");
        }
        // The flatMap expansion is skipped when the summary info says it has already been done.
        if (!adminOrgSummaryInfo.getHasDoneFlatMap()) {
            newResultDataSetX = newResultDataSetX.flatMap(new AdminOrgFlatMapFunction(adminOrgSummaryInfo, newRowMeta, calculateInfo));
        }
        DataSetOutput output = new DataSetOutput(newResultDataSetX.getRowMeta());
        // The output id is the handle for reading the result back after the session commits.
        String id = output.getId();
        newResultDataSetX.output(output);
        // Blocks up to 600 seconds for the distributed job before the result is read.
        session.commit(600, TimeUnit.SECONDS);
        dataSet = session.readDataSet(id);
        // Columns are renamed back to aliases so callers get the same shape getData produces.
        return adaptReport(dataSet);
    }


    /**
     * 是否是虚拟实体分批汇总
     * @param virtualEntityQueryParamInfo
     *
     */
    @ExcludeFromJacocoGeneratedReport
    public boolean isVirSummaryBatch(VirtualEntityQueryParamInfo virtualEntityQueryParamInfo) {
        // True only when the parameter, its summary parameter and the batch flag are all present
        // and set.
        if (virtualEntityQueryParamInfo != null
                && virtualEntityQueryParamInfo.getSummaryQueryParamInfo() != null
                && virtualEntityQueryParamInfo.getSummaryQueryParamInfo().isSummaryQueryByBatch()) {
            return true;
        }
        return false;
    }



    /**
     * debug阅读
     * @param dataSet
     * @param tag
     */
    @ExcludeFromJacocoGeneratedReport
    private void printDataSet(DataSet dataSet, String tag) {
        // Logs the header, then every row read with hasNext/next, then the number of rows logged.
        int index = 0;
        LOGGER.info("print_out_{},head:{}", tag, Arrays.toString(dataSet.getRowMeta().getFieldNames()));
        while (dataSet.hasNext()) {
            LOGGER.info("print_out_{},detail:{}", tag, dataSet.next().toString());
            index++;
        }
        LOGGER.info("print_out_{},count:{}", tag, index);
    }

    /**
     * 是否有垂直占比指标
     * @param reportCalculateInfo
     */
    protected boolean hasVerticalPropField(ReportCalculateInfo reportCalculateInfo){
        // Only row fields are checked; the first index field flagged for vertical proportion
        // returns true.
        List<ReportField> rowFieldList = reportCalculateInfo.getRowFieldList();
        for (ReportField reportField : rowFieldList) {
            if (reportField instanceof IndexField && ((IndexField) reportField).getVerticalProportion()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 计算指标垂直占比
     * @param dataSet
     */
    protected DataSet getCalVerticalPropDataSet(DataSet dataSet){
        DataSet returnDS =  dataSet;
        // Passing -1 fails the limit check in totalCalculate, so totals come from the batched path
        // over all data, without the proportion mapping.
        DataSet totalCalDataSet = totalCalculate(-1, -1, false);
        RowMeta rowMeta = totalCalDataSet.getRowMeta();
        Field[] fields = rowMeta.getFields();
        Map<String, Object> totalDataMap =  Maps.newHashMapWithExpectedSize(fields.length);
        // Field values are keyed by alias. A total is expected to have one row, and if there are
        // more, later rows overwrite earlier ones.
        for (Row row : totalCalDataSet) {
            for (int index = 0; index < fields.length; index++) {
                Field field = fields[index];
                totalDataMap.put(field.getAlias(), row.get(index));
            }
        }
        // Original names are restored, and the sort and custom-sort helper columns removed, before
        // the proportion function reads the row meta.
        returnDS = renewFieldName(returnDS);
        returnDS = returnDS.map(new IndexVerticalProportionMapFunction(returnDS.getRowMeta(),totalDataMap,calculateInfo));
        return returnDS;
    }

}
