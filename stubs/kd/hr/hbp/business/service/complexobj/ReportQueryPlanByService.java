/*
 * Stand-in for the platform's query plan by Service: the same SQL query on the store as every plan here.
 */
package kd.hr.hbp.business.service.complexobj;

import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;

public class ReportQueryPlanByService extends AbstractReportQueryPlan {
    public ReportQueryPlanByService(HRComplexObjContext context) {
        super(context);
    }
}
