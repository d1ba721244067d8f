/*
 * Stand-in for the platform's analysis-object query plan.
 */
package kd.hr.hbp.business.service.complexobj;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.hr.hbp.business.service.complexobj.model.DimensionData;
import kd.hr.hbp.business.service.complexobj.model.OrderField;

public interface IReportQueryPlan {
    /** All rows. */
    DataSet queryDataSet();

    /** The rows from start, at most limit of them; both -1 gives all. */
    DataSet queryDataSet(int start, int limit);

    long queryDataCount(int start, int limit);

    /** The different value combinations of the query's fields, each as alias to value. */
    List<Map<String, DimensionData>> queryDimensionData();

    List<OrderField> getOrderFields();
}
