/*
 * Prepares a query context for search-index queries: when calculateInfo marks the query as an ES
 * query, the context's filter list is replaced, and otherwise the context is left as it is.
 */
package kd.hr.hrptmc.business.center.query;

import java.util.ArrayList;

import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * @description 报表中心检索数据的查询转换
 */
public class EsQueryConverter {

    /**
     * 检索数据写入时已按分析对象的数据过滤条件取数，查询检索数据时不再使用
     */
    public void clearAnObjDataFilters(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        if (calculateInfo.isEsQuery()) {
            // A new empty list is set rather than clearing the old one, so any other holder of the
            // previous list keeps its filters.
            complexObjContext.setQfilterList(new ArrayList<>());
        }
    }
}
