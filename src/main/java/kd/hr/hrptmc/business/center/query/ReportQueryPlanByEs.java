/*
 * IReportQueryPlan over search-index data, driven only by the HRComplexObjContext it is given.
 * Each data or count call creates a fresh query service chosen by query mode, so no service or
 * result is kept between calls. Dimension values always come from DimEsQueryService, and sort
 * fields are read straight from the context.
 */
package kd.hr.hrptmc.business.center.query;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.hr.hbp.business.service.complexobj.IReportQueryPlan;
import kd.hr.hbp.business.service.complexobj.model.DimensionData;
import kd.hr.hbp.business.service.complexobj.model.OrderField;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;

/**
 * @description 报表中心检索数据的查询计划：明细与计数由 EsQueryService 查询（汇总按组由 DimEsQueryService），维度取值由 DimEsQueryService 查询
 */
public class ReportQueryPlanByEs implements IReportQueryPlan {

    private final HRComplexObjContext context;

    public ReportQueryPlanByEs(HRComplexObjContext context) {
        this.context = context;
    }

    /**
     * 汇总查询（查询模式 2）按整组分页、计数，由 DimEsQueryService 查询；其他按明细
     */
    private EsQueryService service() {
        // DimEsQueryService is returned as an EsQueryService, so it is a subtype. Mode "2" selects
        // it; any other mode, null included, gets the plain EsQueryService.
        return "2".equals(context.getQueryMode()) ? new DimEsQueryService(context) : new EsQueryService(context);
    }

    @Override
    public DataSet queryDataSet() {
        return service().query4DataSet();
    }

    @Override
    public DataSet queryDataSet(int start, int limit) {
        return service().query4DataSet(start, limit);
    }

    @Override
    public long queryDataCount(int start, int limit) {
        return service().queryDataCount(start, limit);
    }

    @Override
    public List<Map<String, DimensionData>> queryDimensionData() {
        // Dimension values ignore the query mode and always use DimEsQueryService.
        return new DimEsQueryService(context).queryDimensionData();
    }

    /**
     * 按上下文的排序字段排序，排序列即字段本身
     */
    @Override
    public List<OrderField> getOrderFields() {
        // User-defined sort orders are dropped. Each other sort field becomes an OrderField that
        // uses its alias both as name and as column, for example dept.name ascending gives
        // OrderField(dept.name, dept.name, its data type, its sort order, false).
        return context.getSortFieldInfoList().stream().filter(sort -> !SortFieldInfo.SORTORD_USER_DEFINED.equals(sort.getSortord()))
                .map(sort -> new OrderField(sort.getFieldAlias(), sort.getFieldAlias(), sort.getDataType(), sort.getSortord(), false))
                .collect(Collectors.toList());
    }
}
