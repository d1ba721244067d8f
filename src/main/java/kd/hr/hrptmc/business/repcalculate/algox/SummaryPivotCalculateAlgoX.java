/*
 * Runs the summary pivot calculation. It queries the source rows, applies the shared calculation
 * through calculateX, and turns the result into a DataSet. Row-dimension grouping happens in
 * doTransposeCalculate. Paging is pushed to the query only when the
 * admin-org-including-subordinates option is off and there is no vertical proportion field.
 * Otherwise every row is calculated first, and the requested page is cut from the final DataSet.
 */
package kd.hr.hrptmc.business.repcalculate.algox;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algox.DataSetX;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.func.TransposeCalculateReduceGroupFunction;
import kd.hr.hrptmc.business.repcalculate.algox.func.dto.AlgoxCalculateReduceGroupDTO;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * @description 汇总透视计算
 */
public class SummaryPivotCalculateAlgoX extends PivotCalculateAlgoX {

    /**
     * 有纵向占比字段
     */
    private final boolean hasVerticalPropField;

    /**
     * 汇总透视计算构造方法
     *
     * @param calculateInfo 计算信息
     * @param complexObjContext 复杂对象上下文
     */
    public SummaryPivotCalculateAlgoX(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo, complexObjContext);
        // Evaluated once per instance; every paging branch in calculate reads this flag.
        hasVerticalPropField = hasVerticalPropField(calculateInfo);
    }


    @Override
    public DataSet calculate(int start, int limit) {
        // 负责人包含下属或有纵向占比字段时，需要取全部数据计算后再分页
        int pageStart = start;
        int pageLimit = limit;
        if (isAdminOrgIncludeSub() || hasVerticalPropField) {
            // Totals over subordinates and vertical proportions need every row, so -1 is passed
            // for both bounds to fetch without database paging.
            pageStart = -1;
            pageLimit = -1;
        }
        DataSetX dataSetX = super.queryOriginalDataSetX(pageStart, pageLimit);
        dataSetX = calculateX(dataSetX, false);
        if (isAdminOrgIncludeSub() && !hasVerticalPropField && notOnlyGroupByOrg() && start >= 0 && limit > 0) {
            dataSetX.top(start + limit);
        }
        DataSet dataSet;
        // Vertical proportion fields take their own conversion path; every other case uses
        // getAfterCalculateDataSet with its flag set to true.
        if (hasVerticalPropField) {
            dataSet = getCalVerticalPropDataSet(dataSetX);
        } else {
            dataSet = getAfterCalculateDataSet(dataSetX, true);
        }
        // 负责人包含下属、有纵向占比字段、不在数据库分页
        if ((isAdminOrgIncludeSub() || hasVerticalPropField) && (notOnlyGroupByOrg() || hasVerticalPropField) && start >= 0 && limit > 0) {
            // Example: with a vertical proportion field, start=20 and limit=10, all rows were
            // calculated unpaged and range(20, 10) returns rows 20 to 29. A negative start or a
            // zero limit returns the whole result. Subordinates included, grouping only by org and
            // no vertical field also skips this range.
            dataSet = dataSet.range(start, limit);
        }
        return dataSet;
    }

    @Override
    protected DataSetX doTransposeCalculate(DataSetX dataSetX, AlgoxCalculateReduceGroupDTO algoxCalculateReduceGroupDTO) {
        RowFieldParser rowFieldParser = calculateAlgoxParser.getRowFieldParser();
        List<AlgoXCalculateAlgoXField> rowLatitudeList = algoxCalculateReduceGroupDTO.getRowLatitudeList();
        if (rowLatitudeList.size() > 0) {
            AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
            String[] rowLatitudeFieldOrderByArr = calculateAlgoxParser.getLatitudeFieldAlgoxAliasExtendOrderByArrByTransposeConfig(rowLatitudeList);
            // 负责人包含下属，补充分组key
            if (isAdminOrgIncludeSub()) {
                // Runs before groupBy so that the rows already carry the columns added for
                // subordinate summary when they are grouped.
                dataSetX = addAdminOrgIncludeSub(dataSetX, adminOrgSummaryInfo);
            }
            // Each set of rows with equal dimension values goes to one reduce call; the ordering
            // column is added afterwards only in this grouped branch.
            dataSetX = dataSetX.groupBy(rowLatitudeFieldOrderByArr).reduceGroup(new TransposeCalculateReduceGroupFunction(rowFieldParser, algoxCalculateReduceGroupDTO));
            // 设置orderBy字段
            dataSetX = addOrderBy(dataSetX);
        } else {
            // With no row dimensions there are no grouping keys, so the reduce function is applied
            // to the dataset directly and no ordering column is added.
            dataSetX = dataSetX.reduceGroup(new TransposeCalculateReduceGroupFunction(rowFieldParser, algoxCalculateReduceGroupDTO));
        }
        return dataSetX;
    }
}
