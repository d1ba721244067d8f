/*
 * Stand-in for the platform's query plan proxy, which wraps a plan for its extension points;
 * there are none here, so the plan itself is handed back.
 */
package kd.hr.hbp.business.service.complexobj;

public class ReportQueryPlanProxyFactory {
    public static IReportQueryPlan getProxyInstance(IReportQueryPlan plan) {
        return plan;
    }
}
