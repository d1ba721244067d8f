/*
 * Carries bar-chart output on top of RptChartResult: a nested list of rows as the data set, plus
 * reference-line values, both kept exactly as set and returned as the same references.
 */
package kd.hr.hrptmc.business.repdesign.info.chart;

import java.util.List;

public class RptBarChartResult extends RptChartResult {

    private static final long serialVersionUID = -6318396707202593430L;

    /**
     * 图表数据集, 需注意图表数据的顺序
     */
    private List<List<Object>> dataSet;

    /**
     * 辅助线数据
     */
    private List<String> refLineValues;

    public List<List<Object>> getDataSet() {
        return dataSet;
    }

    /**
     * Stores the caller's list itself, so later changes to it show through.
     */
    public void setDataSet(List<List<Object>> dataSet) {
        this.dataSet = dataSet;
    }

    public List<String> getRefLineValues() {
        return refLineValues;
    }

    public void setRefLineValues(List<String> refLineValues) {
        this.refLineValues = refLineValues;
    }
}
