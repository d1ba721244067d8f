/*
 * Stand-in for the platform's search-index page: its rows and the sort values of its last row,
 * which the next page searches after.
 */
package kd.hr.hbp.business.service.query.es.storage;

import java.util.List;
import java.util.Map;

public class EsResultVo {
    private List<Map<String, Object>> resultData;
    private Object[] objSortValues;

    public List<Map<String, Object>> getResultData() {
        return resultData;
    }

    public void setResultData(List<Map<String, Object>> resultData) {
        this.resultData = resultData;
    }

    public Object[] getObjSortValues() {
        return objSortValues;
    }

    public void setObjSortValues(Object[] objSortValues) {
        this.objSortValues = objSortValues;
    }
}
