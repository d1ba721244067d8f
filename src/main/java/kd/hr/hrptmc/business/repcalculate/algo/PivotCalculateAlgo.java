/*
 * Builds one page of a transposed report. calculate takes the page rows from the base class and
 * passes them to PivotHelper.transpose. It passes one list of dimension value combinations per
 * transpose config. It then renames the columns back through renewFieldName. The helper is
 * configured and filled from calculateInfo on every call.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

/**
 * 行转列报表的 dataSet 计算算法类：行维度相同的行合为一行；转列维度的每种取值组合与每个值字段成为一列，列名为维度值以 ε 连接、
 * 再以 β 连接值字段唯一键，如 SalesεMaleβsalary，格中的值按值字段的计算方式汇总；其他指标按行维度汇总（见 PivotHelper）
 */
public class PivotCalculateAlgo extends CalculateAlgo {

    public PivotCalculateAlgo(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo, complexObjContext);
    }

    @Override
    public DataSet calculate(int start, int limit) {
        return renewFieldName(transpose(getData(start, limit), start, limit));
    }

    /**
     * 行转列，列名用转换后的别名（见 fieldBiMap）读取；转出的列为转列维度在数据中的全部取值，与分页无关
     */
    protected DataSet transpose(DataSet dataSet, int start, int limit) {
        PivotHelper pivotHelper = new PivotHelper();
        // Totals and group counts both follow isTotalCal, so the weight columns needed to merge
        // averages later appear only when totals are calculated.
        pivotHelper.setTotalCalculate(isTotalCal());
        pivotHelper.setAddCountField(isTotalCal());
        // Dependent latitude fields stay as grouping keys, because init reads this flag before
        // deciding which latitudes to keep.
        pivotHelper.setContainDependField(true);
        pivotHelper.setFieldBiMap(fieldBiMap);
        pivotHelper.init(calculateInfo);
        List<TransposeConfigInfo> configs = calculateInfo.getTransposeConfigInfoList();
        // combos holds one entry per config, in config order, and spread pairs each config's
        // dimensions with its combinations by that position.
        List<List<Map<String, Object>>> combos = configs.stream().map(config -> queryLatitudeValList(config.getTransposeFieldList()))
                .collect(Collectors.toList());
        return pivotHelper.transpose(dataSet, configs, combos);
    }
}
