/*
 * Computes the summary pivot table dataset using the same paging rules as the summary table. When
 * subordinate admin-org inclusion or vertical-property flattening is needed, all data is loaded,
 * transposed, and then flattened or renamed, and the requested page is sliced out at the end.
 * transpose first adds subordinate admin-org rows when the summary config asks for them without
 * tree display, then hands over to the inherited transpose.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import kd.bos.algo.DataSet;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

public class SummaryPivotCalculateAlgo extends PivotCalculateAlgo{
    /**
     * 判断是否有垂直属性字段，是否需要呈现垂直属性；
     */
    private final boolean hasVerticalPropField;

    public SummaryPivotCalculateAlgo(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo, complexObjContext);
        // Fixed at construction; it controls both the unpaged fetch and the flattening step.
        this.hasVerticalPropField = this.hasVerticalPropField(calculateInfo);
    }

    @Override
    public DataSet calculate(int start, int limit) {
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
            // -1 replaces the page so transpose sees all rows; the caller's start and limit are
            // applied by range later.
            pageStart = -1;
            pageLimit = -1;
        }
        DataSet dataSet = this.getData(pageStart, pageLimit);
        // 执行计算；
        DataSet transpose = this.transpose(dataSet, pageStart, pageLimit);
        // 如果有垂直属性列，需要拉平垂直属性数据；
        if(this.hasVerticalPropField && !isTotalCalculate){
            transpose = this.getCalVerticalPropDataSet(transpose);
        } else {
            transpose = this.renewFieldName(transpose);
        }
        // 如果原来是在使用当前页数据的计算，现在换成了全量数据计算，需要在管理组织下级数据和拉平垂直属性计算后，再取当前页返回给前端；
        if((this.isAdminOrgIncludeSub() || (this.hasVerticalPropField && !isTotalCalculate))
                && (this.notOnlyGroupByOrg() || (this.hasVerticalPropField && !isTotalCalculate))
                && start >= 0 && limit > 0) {
            // Returns the requested slice, e.g. start 0 and limit 50 gives the first 50 transposed
            // rows; a negative start or a non-positive limit skips slicing.
            transpose = transpose.range(start, limit);
        }
        return transpose;
    }

    @Override
    protected DataSet transpose(DataSet dataSet, int start, int limit) {
        AdminOrgSummaryInfo adminOrgSummaryInfo = this.calculateInfo.getAdminOrgSummaryInfo();
        boolean adminOrgSummary = adminOrgSummaryInfo != null;
        // Subordinate rows are added before the parent transpose runs, so they are part of its
        // input.
        if(adminOrgSummary && !adminOrgSummaryInfo.getTreeShow() && adminOrgSummaryInfo.getIncludeSubOrg()){
            // 处理管理组织下级数据：不树形显示且包含下级组织时；
            dataSet = this.addAdminOrgIncludeSub(dataSet, adminOrgSummaryInfo);
        }
        return super.transpose(dataSet, start, limit);
    }

}
