/*
 * Query plan for pivot-index mode that forwards every IReportQueryPlan call unchanged to an inner
 * plan, built from the context as either an AlgoX plan or a KSQL plan. It also carries the
 * AnalyseObjectPivotService that holds the transposed index fields, exposed through
 * getAnObjPivotService; none of the query methods here read it.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.hr.hbp.business.service.complexobj.IReportQueryPlan;
import kd.hr.hbp.business.service.complexobj.ReportQueryPlanByAlgoX;
import kd.hr.hbp.business.service.complexobj.ReportQueryPlanByKSql;
import kd.hr.hbp.business.service.complexobj.ReportQueryPlanProxyFactory;
import kd.hr.hbp.business.service.complexobj.model.DimensionData;
import kd.hr.hbp.business.service.complexobj.model.OrderField;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;

/**
 * @description 指标透视模式的查询计划：透视指标是分析对象上已行转列的字段，按普通字段取数（算子或KSQL）
 */
public class AnObjPivotQueryPlan implements IReportQueryPlan {

    private final AnalyseObjectPivotService anObjPivotService;

    private final IReportQueryPlan queryPlan;

    public AnObjPivotQueryPlan(AnalyseObjectPivotService anObjPivotService, HRComplexObjContext context, boolean isAlgoX) {
        this.anObjPivotService = anObjPivotService;
        // isAlgoX true selects ReportQueryPlanByAlgoX and false selects ReportQueryPlanByKSql. The
        // chosen plan is wrapped by ReportQueryPlanProxyFactory.getProxyInstance, and every call
        // goes through that proxy.
        this.queryPlan = ReportQueryPlanProxyFactory.getProxyInstance(
                isAlgoX ? new ReportQueryPlanByAlgoX(context) : new ReportQueryPlanByKSql(context));
    }

    public AnalyseObjectPivotService getAnObjPivotService() {
        return anObjPivotService;
    }

    /**
     * Each query method is a straight pass-through, so data, counts, dimension values and sort
     * fields all come from the same inner plan.
     */
    @Override
    public DataSet queryDataSet() {
        return queryPlan.queryDataSet();
    }

    @Override
    public DataSet queryDataSet(int start, int limit) {
        return queryPlan.queryDataSet(start, limit);
    }

    @Override
    public long queryDataCount(int start, int limit) {
        return queryPlan.queryDataCount(start, limit);
    }

    @Override
    public List<Map<String, DimensionData>> queryDimensionData() {
        return queryPlan.queryDimensionData();
    }

    @Override
    public List<OrderField> getOrderFields() {
        return queryPlan.getOrderFields();
    }
}
