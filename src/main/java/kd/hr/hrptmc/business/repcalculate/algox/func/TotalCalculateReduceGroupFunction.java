/*
 * Computes totals on AlgoX data by delegating to the Algo TotalCalculateReduceGroupAlgo, with
 * columns named by extended alias. The group is first buffered into a list so it can be passed to
 * the algo and scanned again. Each total row is patched before it is collected: a column the total
 * left null takes the group's value when every row agrees on it.
 */
package kd.hr.hrptmc.business.repcalculate.algox.func;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.hr.hrptmc.business.repcalculate.algo.TotalCalculateReduceGroupAlgo;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * @description AlgoX 数据的合计：与算法数据相同的合计方式，字段的列为其 AlgoX 扩展别名；
 * 组内各行取值相同的非指标列（如分组的组织）保留该值
 */
public class TotalCalculateReduceGroupFunction extends GroupReduceFunction {

    private static final long serialVersionUID = 1L;

    private final TotalCalculateReduceGroupAlgo totalCalculate;

    public TotalCalculateReduceGroupFunction(ReportCalculateInfo calculateInfo, RowFieldParser rowFieldParser, RowMeta rowMeta) {
        this.totalCalculate = new TotalCalculateReduceGroupAlgo(rowMeta, calculateInfo, NonAggIndexMapFunction::algoXColumnOf);
    }

    @Override
    public void reduce(Iterable<RowX> rows, Collector collector) {
        List<RowX> rowList = new ArrayList<>();
        // Buffering lets the same rows go to the algo and then be read again in the patch loop.
        rows.forEach(rowList::add);
        totalCalculate.reduce(rowList, total -> {
            for (int i = 0; i < total.size(); i++) {
                int index = i;
                // With an empty group there is no first value, so the check compares against null.
                Object first = rowList.isEmpty() ? null : rowList.get(0).get(index);
                // Example: organisation values X and X give X; X and Y leave the cell null; a
                // column that is null in every row stays null.
                if (total.get(index) == null && rowList.stream().allMatch(row -> Objects.equals(row.get(index), first))) {
                    total.set(index, first);
                }
            }
            collector.collect(total);
        });
    }

    @Override
    public RowMeta getResultRowMeta() {
        return totalCalculate.getResultRowMeta();
    }
}
