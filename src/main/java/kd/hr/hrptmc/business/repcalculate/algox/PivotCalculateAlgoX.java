/*
 * Shared base for pivot (transpose) calculations. It queries one page as a DataSetX and builds a
 * reduce-group DTO from the transpose configuration. Subclasses supply the actual transpose step
 * through doTransposeCalculate, and calculate turns the result back into a DataSet.
 */
package kd.hr.hrptmc.business.repcalculate.algox;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algox.DataSetX;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXAggregateIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXEntityPrimitiveIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXPresetIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.func.dto.AlgoxCalculateReduceGroupDTO;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

@ExcludeFromJacocoGeneratedReport
public abstract class PivotCalculateAlgoX extends CalculateAlgoX {
    public PivotCalculateAlgoX(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo, complexObjContext);
    }

    @Override
    public DataSet calculate(int start, int limit) {
        // Only a page-level calculation is run here, with isTotalCalculate false. The same
        // calculateX also serves total runs, which pass true.
        DataSetX dataSetX = super.queryOriginalDataSetX(start, limit);

        dataSetX = calculateX(dataSetX, false);

        return getAfterCalculateDataSet(dataSetX, true);
    }

    @Override
    protected DataSetX calculateX(DataSetX dataSetX, boolean isTotalCalculate) {
        // Transposed column data comes from the transpose parser, not from a column field parser
        // as in the summary path.
        List<List<Map<String, Object>>> transposeDataList = calculateAlgoxParser.getTransposeParser().createTransposeData();
        List<TransposeConfigInfo> transposeConfigInfoList = getCalculateInfo().getTransposeConfigInfoList();

        // Each field list uses the ByTransposeConfig variant of the parser's getters. Only the row
        // order fields come from the row field parser directly.
        List<AlgoXCalculateAlgoXField> rowLatitudeFieldList = calculateAlgoxParser.getLatitudeFieldListByTransposeConfig();
        // 实体属性指标
        List<AlgoXEntityPrimitiveIndexAlgoXField> entityPrimitiveIndexFieldList = calculateAlgoxParser.getEntityPrimitiveIndexFieldListByTransposeConfig();

        // 聚合指标
        List<AlgoXAggregateIndexAlgoXField> aggregateIndexFieldList = calculateAlgoxParser.getAggregateIndexFieldListByTransposeConfig();

        // 预设指标
        List<AlgoXPresetIndexAlgoXField> presetIndexFieldList = calculateAlgoxParser.getPresetIndexFieldListByTransposeConfig();
        // Unlike the summary DTO, this one carries no column latitude list, column data or column
        // summary info. Instead it carries the transpose config and transpose data.
        AlgoxCalculateReduceGroupDTO algoxCalculateReduceGroupDTO = new AlgoxCalculateReduceGroupDTO()
                .setRowLatitudeList(rowLatitudeFieldList)
                .setRowOrderFieldList(calculateAlgoxParser.getRowFieldParser().getRowOrderFieldList())
                .setEntityPrimitiveIndexFieldList(entityPrimitiveIndexFieldList)
                .setAggregateIndexFieldList(aggregateIndexFieldList)
                .setPresetIndexFieldList(presetIndexFieldList)
                .setTransposeConfigInfoList(transposeConfigInfoList)
                .setTransposeDataList(transposeDataList)
                .setTotalCalculate(isTotalCalculate)
                .setRowSummaryInfo(calculateInfo.getRowSummaryInfo())
                .setTransferField(calculateInfo.isTransferField());

        dataSetX = doTransposeCalculate(dataSetX, algoxCalculateReduceGroupDTO);
        return dataSetX;
    }

    /**
     * Subclasses receive the filled DTO and return the transformed DataSetX. The field lists in it
     * were already chosen by the transpose configuration.
     */
    protected abstract DataSetX doTransposeCalculate(DataSetX dataSetX, AlgoxCalculateReduceGroupDTO algoxCalculateReduceGroupDTO);
}
