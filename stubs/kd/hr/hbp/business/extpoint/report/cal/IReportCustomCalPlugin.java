/*
 * Stand-in for the platform's extension point for custom report calculation: a plugin may replace
 * the calculated DataSet.
 */
package kd.hr.hbp.business.extpoint.report.cal;

import kd.bos.algo.DataSet;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;

public interface IReportCustomCalPlugin {
    DataSet doAfterCalDataSet(DataSet dataSet, HRComplexObjContext context, Object calculateInfo);
}
