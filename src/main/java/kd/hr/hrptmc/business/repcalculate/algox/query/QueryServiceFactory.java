/*
 * Chooses the query-plan implementation for a report calculation, with one method for the AlgoX
 * path and one for the KSql path. Both check cases in the same fixed order: analysis-object pivot
 * mode (only when its service is present), then virtual entity, then ES query, then the proxied
 * relational plan. So when a context has several flags set, the earliest case wins.
 */
package kd.hr.hrptmc.business.repcalculate.algox.query;

import kd.hr.hbp.business.service.complexobj.IReportQueryPlan;
import kd.hr.hbp.business.service.complexobj.ReportQueryPlanByAlgoX;
import kd.hr.hbp.business.service.complexobj.ReportQueryPlanByKSql;
import kd.hr.hbp.business.service.complexobj.ReportQueryPlanByService;
import kd.hr.hbp.business.service.complexobj.ReportQueryPlanProxyFactory;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.anobj.AnObjPivotQueryPlan;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.center.query.ReportQueryPlanByEs;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/*******************************************************
 *
 * 查询语句生成服务工厂
 *
 *******************************************************/
public class QueryServiceFactory {

    /**
     * 生成查询语句-算子
     */
    public static IReportQueryPlan getReportQueryPlanByALgoX(ReportCalculateInfo calculateInfo, HRComplexObjContext context) {
        // 指标透视模式
        if (calculateInfo.isAnObjPivot() && calculateInfo.getAnObjPivotService() != null) {
            // Pivot mode needs both the flag and a non-null service. With the flag but no service,
            // the checks fall through to the cases below.
            AnalyseObjectPivotService anObjPivotService = calculateInfo.getAnObjPivotService();
            return new AnObjPivotQueryPlan(anObjPivotService, context, true);
        }

        // The virtual entity check comes before the ES check, so a context marked as both uses the
        // service-based plan.
        if (context.getVirtualEntity()) {
            // 虚拟实体
            return new ReportQueryPlanByService(context);
        }

        if (context.isEsQuery()) {
            // es查询
            return new ReportQueryPlanByEs(context);
        }

        // 关系类实体走这个
        return ReportQueryPlanProxyFactory.getProxyInstance(new ReportQueryPlanByAlgoX(context));
    }

    /**
     * Follows the same order as the AlgoX method. It differs only in passing false to the pivot
     * plan and in wrapping a KSql plan for relational entities.
     */
    @ExcludeFromJacocoGeneratedReport
    public static IReportQueryPlan getReportQueryPlanByKSql(ReportCalculateInfo calculateInfo, HRComplexObjContext context) {
        // 指标透视模式
        if (calculateInfo.isAnObjPivot() && calculateInfo.getAnObjPivotService() != null) {
            // Passes false here where the AlgoX method passes true. Nothing else in the pivot
            // branch differs.
            AnalyseObjectPivotService anObjPivotService = calculateInfo.getAnObjPivotService();
            return new AnObjPivotQueryPlan(anObjPivotService, context, false);
        }

        if (context.getVirtualEntity()) {
            // 虚拟实体
            return new ReportQueryPlanByService(context);
        }

        if (context.isEsQuery()) {
            // es查询
            return new ReportQueryPlanByEs(context);
        }

        // 关系类实体走这个
        return ReportQueryPlanProxyFactory.getProxyInstance(new ReportQueryPlanByKSql(context));
    }
}
