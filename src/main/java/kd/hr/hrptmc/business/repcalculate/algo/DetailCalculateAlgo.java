/*
 * Builds one page of a detail report in three steps: calculate fetches the rows for start and
 * limit through the base class, reorders them, and then renames the columns.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import kd.bos.algo.DataSet;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * 明细报表的 dataSet 计算算法类：查询当前页的明细行，按查询的排序或字段排序排好，列名恢复为字段唯一键
 */
public class DetailCalculateAlgo extends CalculateAlgo {

    public DetailCalculateAlgo(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo, complexObjContext);
    }

    @Override
    public DataSet calculate(int start, int limit) {
        // Reordering runs on the DataSet from getData, and renewFieldName runs only after it, so
        // the sort still reads the columns under the names getData produced.
        return renewFieldName(reOrder(getData(start, limit)));
    }
}
