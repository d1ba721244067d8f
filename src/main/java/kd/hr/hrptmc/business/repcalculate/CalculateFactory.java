/*
 * Picks the calculation strategy for a report from the analysis object's query scheme, the report
 * type and whether the report has any transpose settings.
 */
package kd.hr.hrptmc.business.repcalculate;

import org.apache.commons.collections.CollectionUtils;

import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.algo.DetailCalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.algo.PivotCalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.algo.SummaryCalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.algo.SummaryPivotCalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoXFactory;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * 统计分析计算策略工厂：查询方案 2 用 AlgoX 计算，其余按报表类型（1 明细，其他汇总）及是否行转列选择算法
 */
public class CalculateFactory {

    public static CalculateStrategy getCalculate(String anObjQueryScheme, HRComplexObjContext complexObjContext,
            ReportCalculateInfo calculateInfo) {
        // Scheme "2" hands the whole choice to CalculateAlgoXFactory, so report type and transpose
        // settings are not checked here.
        if ("2".equals(anObjQueryScheme)) {
            return CalculateAlgoXFactory.getCalculate(complexObjContext, calculateInfo);
        }
        // A single transpose config entry is enough to select a pivot algorithm; a null or empty
        // list is not.
        boolean transpose = CollectionUtils.isNotEmpty(calculateInfo.getTransposeConfigInfoList());
        // Type "1" gives PivotCalculateAlgo or DetailCalculateAlgo; every other type, null
        // included, falls through to the summary pair.
        if ("1".equals(calculateInfo.getReportType())) {
            return transpose ? new PivotCalculateAlgo(calculateInfo, complexObjContext)
                    : new DetailCalculateAlgo(calculateInfo, complexObjContext);
        }
        return transpose ? new SummaryPivotCalculateAlgo(calculateInfo, complexObjContext)
                : new SummaryCalculateAlgo(calculateInfo, complexObjContext);
    }
}
