/*
 * Returns a new query adapter for a chart type code: "2" gives a bar chart adapter, "4" a pie
 * chart adapter, and any other code returns null, so callers must check the result.
 */
package kd.hr.hrptmc.business.repcalculate.chart;

import kd.hr.hrptmc.business.repcalculate.chart.adapter.AbstractRptChartQueryAdapter;
import kd.hr.hrptmc.business.repcalculate.chart.adapter.RptBarChartQueryAdapter;
import kd.hr.hrptmc.business.repcalculate.chart.adapter.RptPieChartQueryAdapter;

/**
 * @Description 按图表类型取图表数据转换器：2 柱状图、4 饼图，其他类型没有转换器
 */
public class RptChartQueryAdapterFactory {

    public static AbstractRptChartQueryAdapter getChartQueryAdapter(String chartType) {
        // equals is called on the literal, so a null chartType falls through to null without an
        // exception.
        if ("2".equals(chartType)) {
            return new RptBarChartQueryAdapter();
        }
        if ("4".equals(chartType)) {
            return new RptPieChartQueryAdapter();
        }
        return null;
    }
}
