/*
 * Builds the summary analysis table dataset by loading source rows, optionally adding subordinate
 * admin-org data, grouping and aggregating them, pivoting by column-dimension values when any
 * exist, and then reordering. doCalculate(int,int,boolean) decides whether to compute on the
 * current page or on all data. When subordinate admin-org inclusion or vertical-property
 * flattening needs whole groups, it fetches everything and slices the requested page at the end.
 * Aggregation goes through onlyGroupByAgg, which handles a plain query, a segmented query grouped
 * per segment and then merged, and a virtual entity, with all grouping and merging delegated to
 * PivotHelper.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.QuerySegment;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * 简要分析表的 dataSet 计算算法类；
 */
public class SummaryCalculateAlgo extends CalculateAlgo{

    /**
     * 判断是否有垂直属性字段，是否需要呈现垂直属性；
     */
    private final boolean hasVerticalPropField;

    public SummaryCalculateAlgo(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo, complexObjContext);
        // Evaluated once at construction from calculateInfo, so every later paging and flattening
        // decision uses this fixed value.
        this.hasVerticalPropField = this.hasVerticalPropField(calculateInfo);
    }

    @Override
    public DataSet calculate(int start, int limit) {
        // Passing false as isTotalCalculate lets vertical-property flattening take part in the
        // paging decision.
        return this.doCalculate(start, limit, false);
    }

    /**
     * 重载一个计算方法，手动触发计算；
     * @param start 分页，开始；
     * @param limit 分页，每次多少条；
     * @param isTotalCalculate 是否是合计计算；
     * @return DataSet数据集；
     */
    public DataSet doCalculate(int start, int limit, boolean isTotalCalculate){
        int pageStart = start;
        int pageLimit = limit;
        // 如果【管理组织包含下级数据】是开启的，分组就不能当前页计算了，每条数据的分组是未必限定在当前页的；
        // 如果【是否拉平垂直属性】是开启的，分组就不能当前页计算了，每条数据的分组是未必限定在当前页的，需要把所有垂直数据取完；
        if(this.isAdminOrgIncludeSub() || (this.hasVerticalPropField && !isTotalCalculate)){
            // -1 is passed in place of the page so the data is not limited to one page, while the
            // caller's start and limit are kept for slicing afterward.
            pageStart = -1;
            pageLimit = -1;
        }
        DataSet dataSet = this.getData(pageStart, pageLimit);
        // 执行计算；
        DataSet calculateDataSet = this.doCalculate(dataSet, pageStart, pageLimit);
        // 如果有垂直属性列，需要拉平垂直属性数据；
        if(this.hasVerticalPropField && !isTotalCalculate){
            // Flattening and field renaming are alternatives: when flattening runs, renewFieldName
            // is not called on this result.
            calculateDataSet = this.getCalVerticalPropDataSet(calculateDataSet);
        } else {
            // 处理字段名称
            calculateDataSet = this.renewFieldName(calculateDataSet);
        }
        // 如果原来是在使用当前页数据的计算，现在换成了全量数据计算，需要在管理组织下级数据和拉平垂直属性计算后，再取当前页返回给前端；
        if((this.isAdminOrgIncludeSub() || (this.hasVerticalPropField && !isTotalCalculate))
                && (this.notOnlyGroupByOrg() || (this.hasVerticalPropField && !isTotalCalculate))
                && start >= 0 && limit > 0) {
            // Slices the full result back to the requested page, e.g. start 20 and limit 10 keeps
            // 10 rows from offset 20. No slice is taken when start is negative or limit is not
            // positive, or when only subordinate admin-org inclusion applies and notOnlyGroupByOrg
            // is false; the full result is returned then.
            calculateDataSet = calculateDataSet.range(start, limit);
        }
        return calculateDataSet;
    }

    /**
     * 执行计算；
     * 将源始数据透视化；
     * @param dataSet 源始数据
     * @param start 分页，开始；
     * @param limit 分页，每次多少条；
     * @return DataSet数据集可直接绘制简要分析表数据；
     */
    private DataSet doCalculate(DataSet dataSet, int start, int limit) {
        // Starts nested timing, paired with the logCost call below that records the pivot step.
        this.calculateInfo.getCostTimeHelper().nestedStart();

        AdminOrgSummaryInfo adminOrgSummaryInfo = this.calculateInfo.getAdminOrgSummaryInfo();
        boolean adminOrgSummary = adminOrgSummaryInfo != null;
        // Subordinate-org rows are added only when a summary config exists, tree display is off
        // and subordinate inclusion is on; otherwise the dataset passes through unchanged.
        if(adminOrgSummary && !adminOrgSummaryInfo.getTreeShow() && adminOrgSummaryInfo.getIncludeSubOrg()){
            // 处理管理组织下级数据：不树形显示且包含下级组织时；
            dataSet = this.addAdminOrgIncludeSub(dataSet, adminOrgSummaryInfo);
        }

        List<ReportField> columnFieldList = this.getCalculateInfo().getColumnFieldList();
        DataSet rstDataSet;
        // With column dimensions, rows are grouped without dependent fields and then pivoted
        // across the queried column values; without them, grouping includes dependent fields and
        // that result is used directly.
        if (CollectionUtils.isNotEmpty(columnFieldList)) {
            List<Map<String, Object>> finalColListMap = this.queryLatitudeValList(columnFieldList);
            PivotHelper pivotHelper = new PivotHelper();
            pivotHelper.setAddCountField(this.isTotalCal());
            pivotHelper.setTotalCalculate(this.isTotalCal());
            pivotHelper.init(this.calculateInfo);
            pivotHelper.setFieldBiMap(this.fieldBiMap);
            DataSet rstDs = this.onlyGroupByAgg(dataSet, start, limit, false);
            rstDataSet = pivotHelper.convert(rstDs, finalColListMap);
        } else {
            // 没有列维度，直接聚合；
            rstDataSet = this.onlyGroupByAgg(dataSet, start, limit, true);
        }
        this.calculateInfo.getCostTimeHelper().logCost("algo_do_PivotHelper", "algo_do_PivotHelper");
        // 排序；
        return this.reOrder(rstDataSet);
    }

    /**
     * 处理支持跨表查询时分段查询的聚合工作；
     * @param dataSet 源始数据
     * @param containDependField 是否包含依赖字段；
     * @return 聚合后的数据
     */
    private DataSet onlyGroupByAgg(DataSet dataSet, int start, int limit, boolean containDependField) {
        PivotHelper pivotHelper = new PivotHelper();
        pivotHelper.setAddCountField(this.isTotalCal());
        pivotHelper.setTotalCalculate(this.isTotalCal());
        pivotHelper.setFieldBiMap(this.fieldBiMap);
        pivotHelper.setContainDependField(containDependField);
        pivotHelper.init(this.calculateInfo);

        QuerySegment querySegment = this.getComplexObjContext().getQuerySegment();
        DataSet rstDataSet = null;
        // Grouping works on a copy so the incoming dataset is not consumed by the aggregation.
        DataSet copyDataSet = dataSet.copy();
        // A virtual entity returns early, so clearAlterAbleField at the end is not called on that
        // path.
        if(this.getComplexObjContext().getVirtualEntity()) {
            // 虚拟实体单独处理；
            return this.onlyVirtualGroupByAgg(pivotHelper, copyDataSet, start, limit);
        } else if(querySegment == null) {
            rstDataSet = this.groupBy(pivotHelper, copyDataSet);
        } else {
            // Each segment is grouped with the count field on, regardless of isTotalCal, before
            // the results are unioned and merged.
            pivotHelper.setAddCountField(true);
            boolean loop = true;
            while(loop) {
                if(rstDataSet == null){
                    rstDataSet = this.groupBy(pivotHelper, copyDataSet);
                } else {
                    rstDataSet = rstDataSet.union(this.groupBy(pivotHelper, copyDataSet));
                }
                if(querySegment.hasNext()) {
                    // The next segment is loaded with the same page arguments and, when
                    // subordinate admin-org inclusion is on, expanded again so every segment gets
                    // the same treatment before the union.
                    copyDataSet = this.getData(start, limit).copy();
                    if (this.isAdminOrgIncludeSub()) {
                        AdminOrgSummaryInfo adminOrgSummaryInfo = this.calculateInfo.getAdminOrgSummaryInfo();
                        copyDataSet = this.addAdminOrgIncludeSub(copyDataSet, adminOrgSummaryInfo);
                    }
                } else {
                    loop = false;
                }
            }
            // 合并分段聚合后的结果数据；
            rstDataSet = this.merge(pivotHelper, rstDataSet);
        }
        this.getComplexObjContext().clearAlterAbleField();
        return rstDataSet;
    }

    /**
     * 虚拟实体单独处理聚合算法，有的批次无需再次聚合，数据是预聚合得到的；
     * @param pivotHelper pivot算法工具；
     * @param copyDataSet 去源始数据集拷贝，防重复使用；
     * @param start 分页，开始；
     * @param limit 分页，多少条；
     * @return rstDataSet，聚合后的数据集；
     */
    private DataSet onlyVirtualGroupByAgg(PivotHelper pivotHelper, DataSet copyDataSet, int start, int limit){
        DataSet rstDataSet = null;

        // 分批预聚合时，循环取完所有批次数据后再合并聚合；
        if(this.isVirSummaryBatch(this.getComplexObjContext().getVirtualEntityQueryParamInfo())){
            // Batched pre-aggregated data is grouped per batch with the count field on, unioned,
            // and merged once after the last batch.
            pivotHelper.setAddCountField(true);
            boolean loop = true;
            while(loop) {
                if(rstDataSet == null){
                    rstDataSet = this.groupBy(pivotHelper, copyDataSet);
                } else {
                    rstDataSet = rstDataSet.union(this.groupBy(pivotHelper, copyDataSet));
                }
                // The loop stops once the summary query parameters report that all data has been
                // fetched; until then each pass loads the next batch through getData with the same
                // start and limit.
                if(!this.getComplexObjContext().getVirtualEntityQueryParamInfo().getSummaryQueryParamInfo().isAllData()) {
                    copyDataSet = this.getData(start, limit).copy();
                } else {
                    loop = false;
                }
            }
            rstDataSet = this.merge(pivotHelper, rstDataSet);
        } else {
            // A non-batched virtual entity is grouped in a single pass with no merge.
            rstDataSet = this.groupBy(pivotHelper, copyDataSet);
        }
        return rstDataSet;
    }

    /**
     * 过程方法，聚合；
     * @param pivotHelper pivot算法工具；
     * @param dataSet 分片器分页返回数据；
     * @return DataSet数据集；
     */
    private DataSet groupBy(PivotHelper pivotHelper, DataSet dataSet){
        // Groups one batch or segment; its output may be unioned with others and then passed to
        // merge.
        return pivotHelper.groupLatitudeCalPrimitive(dataSet);
    }

    /**
     * 过程方法，合并聚合后的数据；
     * @param pivotHelper pivot算法工具；
     * @param dataSet 分片器分页返回数据；
     * @return DataSet数据集；
     */
    private DataSet merge(PivotHelper pivotHelper, DataSet dataSet){
        return pivotHelper.groupAfterMerge(dataSet).copy();
    }

}
