/*
 * Result of one report run, carrying head, body rows and chart result; RptChartResult or a
 * subclass such as RptPieChartResult fills the chart slot.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.hr.hrptmc.business.repdesign.info.chart.RptChartResult;

/**
 * 报表结果：表头、表体与图表数据
 */
public class ReportInfo implements Serializable {

    private static final long serialVersionUID = 7412587016392185733L;

    private ReportHeadInfo head;

    /**
     * Starts as an empty list so rows can be added without a setter call, while head and
     * chartResult start null.
     */
    private List<ReportBodyRowInfo> body = new ArrayList<>();

    private RptChartResult chartResult;

    public ReportHeadInfo getHead() {
        return head;
    }

    public void setHead(ReportHeadInfo head) {
        this.head = head;
    }

    public List<ReportBodyRowInfo> getBody() {
        return body;
    }

    public void setBody(List<ReportBodyRowInfo> body) {
        this.body = body;
    }

    public RptChartResult getChartResult() {
        return chartResult;
    }

    public void setChartResult(RptChartResult chartResult) {
        this.chartResult = chartResult;
    }
}
