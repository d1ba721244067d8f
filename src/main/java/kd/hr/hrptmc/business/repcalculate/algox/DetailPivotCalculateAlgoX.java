/*
 * Pivots detail-report data in AlgoX by overriding the transpose step inherited from
 * PivotCalculateAlgoX. Rows are grouped by their row dimensions and each group is reduced by a
 * TransposeCalculateReduceGroupFunction. That function spreads every transpose value combination
 * and value field into its own column.
 */
package kd.hr.hrptmc.business.repcalculate.algox;

import java.util.List;

import kd.bos.algox.DataSetX;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.func.TransposeCalculateReduceGroupFunction;
import kd.hr.hrptmc.business.repcalculate.algox.func.dto.AlgoxCalculateReduceGroupDTO;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * @description 明细表行转列：其余行字段取值相同的行合为一行，行转列维度的取值与值字段成为列
 */
public class DetailPivotCalculateAlgoX extends PivotCalculateAlgoX {

    public DetailPivotCalculateAlgoX(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo, complexObjContext);
    }

    @Override
    protected DataSetX doTransposeCalculate(DataSetX dataSetX, AlgoxCalculateReduceGroupDTO algoxCalculateReduceGroupDTO) {
        // The function gets the row field parser, so it can resolve transpose dimensions and value
        // fields to their extended aliases in the source rows.
        TransposeCalculateReduceGroupFunction transposeFunction =
                new TransposeCalculateReduceGroupFunction(calculateAlgoxParser.getRowFieldParser(), algoxCalculateReduceGroupDTO);
        List<AlgoXCalculateAlgoXField> rowLatitudeList = algoxCalculateReduceGroupDTO.getRowLatitudeList();
        // With no row dimensions there is no grouping key, so the whole data set is reduced as one
        // group and no ordering is applied.
        if (rowLatitudeList.isEmpty()) {
            return dataSetX.reduceGroup(transposeFunction);
        }
        // Groups by the extended aliases of the row dimensions, arranged by the transpose
        // configuration, then reduces each group to one row and applies the inherited ordering.
        return addOrderBy(dataSetX.groupBy(calculateAlgoxParser.getLatitudeFieldAlgoxAliasExtendOrderByArrByTransposeConfig(rowLatitudeList))
                .reduceGroup(transposeFunction));
    }
}
