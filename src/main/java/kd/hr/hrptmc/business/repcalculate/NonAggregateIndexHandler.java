/*
 * Handler in the calculation chain that adds per-row values for non-aggregate index fields and
 * then passes the data on; a DataSet without such fields is forwarded untouched.
 */
package kd.hr.hrptmc.business.repcalculate;

import kd.bos.algo.DataSet;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.algo.NonAggIndexMapFunctionAlgo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;

/**
 * @description 非聚合指标处理器：行上有非聚合指标时，按公式算出每行的值
 */
public class NonAggregateIndexHandler extends ReportCalculateHandler {

    private final HRComplexObjContext complexObjContext;

    public NonAggregateIndexHandler(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo);
        this.complexObjContext = complexObjContext;
    }

    @Override
    public DataSet doHandler(DataSet dataSet) {
        // Checks the row fields returned by getRowFieldListWithoutDp(true); only whether at least
        // one NonAggregateIndexField is present matters.
        boolean hasNonAgg = calculateInfo.getRowFieldListWithoutDp(true).stream()
                .anyMatch(field -> field instanceof NonAggregateIndexField);
        if (!hasNonAgg) {
            return doNext(dataSet);
        }
        // The map function receives the input's row meta, and the mapped DataSet, not the input,
        // goes to the next handler.
        return doNext(dataSet.map(new NonAggIndexMapFunctionAlgo(calculateInfo, dataSet.getRowMeta(), complexObjContext)));
    }
}
