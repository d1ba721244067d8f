/*
 * Computes non-aggregate index formulas on AlgoX data by reusing the Algo implementation,
 * supplying only how a report field names its column in AlgoX rows.
 */
package kd.hr.hrptmc.business.repcalculate.algox.func;

import kd.bos.algo.RowMeta;
import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.algo.NonAggIndexMapFunctionAlgo;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXField;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * @description AlgoX 数据上的非聚合指标：与算法数据相同的公式计算，字段的列为其 AlgoX 扩展别名
 */
public class NonAggIndexMapFunction extends NonAggIndexMapFunctionAlgo {

    private static final long serialVersionUID = 1L;

    public NonAggIndexMapFunction(ReportCalculateInfo calculateInfo, RowMeta rowMeta, HRComplexObjContext complexObjContext) {
        super(calculateInfo, rowMeta, NonAggIndexMapFunction::algoXColumnOf);
    }

    /**
     * 报表字段在 AlgoX 数据中的列名：其 AlgoX 扩展别名
     */
    public static String algoXColumnOf(ReportField field) {
        // Converts the field alias with AlgoXFieldInfo.replaceAlgoxAlias and joins it with the
        // unique key, so fields that share one alias get separate columns.
        // TotalCalculateReduceGroupFunction uses the same naming.
        return AlgoXField.buildAlgoXAliasExtend(AlgoXFieldInfo.replaceAlgoxAlias(field.getFieldAlias()), field.getUniqueKey());
    }
}
