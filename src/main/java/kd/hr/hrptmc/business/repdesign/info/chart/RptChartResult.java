/*
 * Base of chart results, holding what every chart kind shares; RptPieChartResult extends it with
 * slice data, and ReportInfo carries one in chartResult.
 */
package kd.hr.hrptmc.business.repdesign.info.chart;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 图表结果：各类图表共有的图例、维度值、下钻与跳转信息
 */
public class RptChartResult implements Serializable {

    /**
     * Fixed so serialized results stay compatible; the pie subclass declares its own.
     */
    private static final long serialVersionUID = 2419431582066937532L;

    /**
     * 图例
     */
    private List<String> legend;

    /**
     * 每行的维度值，维度别名到值
     */
    private List<Map<String, Object>> dimValues;

    /**
     * 是否可下钻
     */
    private boolean drilling;

    /**
     * 下钻字段别名
     */
    private String drillingField;

    /**
     * 是否可跳转
     */
    private boolean jump;

    public List<String> getLegend() {
        return legend;
    }

    public void setLegend(List<String> legend) {
        this.legend = legend;
    }

    public List<Map<String, Object>> getDimValues() {
        return dimValues;
    }

    /**
     * The list and its maps are stored as passed, not copied.
     */
    public void setDimValues(List<Map<String, Object>> dimValues) {
        this.dimValues = dimValues;
    }

    /**
     * Both flags default to false, while legend, dimValues and drillingField start null.
     */
    public boolean isDrilling() {
        return drilling;
    }

    public void setDrilling(boolean drilling) {
        this.drilling = drilling;
    }

    public String getDrillingField() {
        return drillingField;
    }

    public void setDrillingField(String drillingField) {
        this.drillingField = drillingField;
    }

    public boolean isJump() {
        return jump;
    }

    public void setJump(boolean jump) {
        this.jump = jump;
    }
}
