/*
 * Totals all rows of a group into one row with the same layout as the input. The constructor maps
 * column positions to calculation functions. The mapped columns are each index column, each spread
 * column whose name ends in β plus the field key, and each count or weight column. reduce folds
 * every row into per-column accumulators through PivotHelper in merge mode. It then builds the row
 * from PivotHelper.result, and columns without a function stay null. A final pass through
 * NonAggIndexMapFunctionAlgo, using the same columnOf, replaces formula columns.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.GroupReduceFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algox.Collector;
import kd.bos.algox.RowX;
import kd.hr.hrptmc.business.common.DataSetTransUtil;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * @description 合计：把全部行归为一行。指标（及其按列维度展开的各列）按其计算方式合计：求和与计数相加，最大、最小取极值，平均按各行的
 * 有值的行数（PivotHelper.weightOf 列；没有时按组内行数 REPORT_GROUP_COUNT，再没有时按 REPORT_COUNT_FIELD）加权；这些计数列都相加；非聚合指标按公式由合计值重算；维度为空。
 * 分批合计时各批的合计行可再次合计。
 */
public class TotalCalculateReduceGroupAlgo extends GroupReduceFunction {

    private static final long serialVersionUID = 1L;

    private static final String COUNT_FIELD = "REPORT_COUNT_FIELD";

    /**
     * Both input and output layout; getResultRowMeta returns it unchanged, so the recalculated row
     * is cut to this width.
     */
    private final RowMeta rowMeta;

    private final ReportCalculateInfo calculateInfo;

    /**
     * 列序号对应的计算方式
     */
    private final Map<Integer, String> functions = new HashMap<>();

    /**
     * Passed on to NonAggIndexMapFunctionAlgo so formulas resolve the same columns as the function
     * map.
     */
    private final Function<ReportField, String> columnOf;

    public TotalCalculateReduceGroupAlgo(RowMeta rowMeta, ReportCalculateInfo calculateInfo) {
        this(rowMeta, calculateInfo, ReportField::getUniqueKey);
    }

    /**
     * columnOf 给出报表字段在数据中的列名
     */
    public TotalCalculateReduceGroupAlgo(RowMeta rowMeta, ReportCalculateInfo calculateInfo, Function<ReportField, String> columnOf) {
        this.rowMeta = rowMeta;
        this.columnOf = columnOf;
        this.calculateInfo = calculateInfo;
        for (ReportField field : calculateInfo.getRowFieldList()) {
            String function = ReportFieldUtils.getIndexCalcFunction(field);
            String column = columnOf.apply(field);
            // Fields without a calculation function or without a column are skipped, and their
            // columns stay null in the total.
            if (function == null || column == null) {
                continue;
            }
            for (int index = 0; index < rowMeta.getFieldCount(); index++) {
                String name = rowMeta.getField(index).getName();
                // 列维度展开的列名为取值组合加β加字段唯一键
                if (name.equals(column) || name.endsWith("β" + field.getUniqueKey())) {
                    // When two fields match the same column, the later field's function overwrites
                    // the earlier one.
                    functions.put(index, function);
                }
            }
        }
        for (int index = 0; index < rowMeta.getFieldCount(); index++) {
            String name = rowMeta.getField(index).getName();
            // Weight columns end in REPORT_GROUP_COUNT, so they are summed along with both count
            // columns, overriding any function set above.
            if (name.equals(COUNT_FIELD) || name.endsWith(PivotHelper.COUNT_FIELD)) {
                functions.put(index, "sum");
            }
        }
    }

    @Override
    public void reduce(Iterable<RowX> rows, Collector collector) {
        // The group count column takes precedence, then REPORT_COUNT_FIELD; with neither, each row
        // weighs one.
        int countIndex = rowMeta.getFieldIndex(PivotHelper.COUNT_FIELD, false);
        countIndex = countIndex >= 0 ? countIndex : rowMeta.getFieldIndex(COUNT_FIELD, false);
        Map<Integer, BigDecimal[]> accs = new HashMap<>();
        Map<Integer, Integer> weights = new HashMap<>();
        functions.keySet().forEach(index -> {
            accs.put(index, new BigDecimal[2]);
            // -1 when a column has no weight column; number then uses the row's count.
            weights.put(index, rowMeta.getFieldIndex(PivotHelper.weightOf(rowMeta.getField(index).getName()), false));
        });
        for (RowX row : rows) {
            BigDecimal weight = PivotHelper.number(row::get, countIndex, BigDecimal.ONE);
            // Example: two batch totals with avg 5, weight 4 and avg 8, weight 2 merge to (20 +
            // 16) / 6 = 6, and their weight columns sum to 6.
            functions.forEach((index, function) -> PivotHelper.accumulate(accs.get(index), row.get(index), function,
                    PivotHelper.number(row::get, weights.get(index), weight), true));
        }
        Object[] total = new Object[rowMeta.getFieldCount()];
        functions.forEach((index, function) -> total[index] = PivotHelper.result(accs.get(index), function));
        boolean hasNonAgg = calculateInfo.getRowFieldList().stream().anyMatch(field -> field instanceof NonAggregateIndexField);
        Object[] result = total;
        if (hasNonAgg) {
            // Formula columns are recomputed from the totals, so a formula salary / headcount with
            // totals 300 and 6 gives 50, not a sum of per-row ratios.
            DataSet one = Algo.create("hrptmc.TotalCalculateReduceGroupAlgo").createDataSetBuilder(rowMeta).append(total).build();
            Row recalculated = one.map(new NonAggIndexMapFunctionAlgo(calculateInfo, rowMeta, columnOf)).next();
            // The mapper may append columns for fields missing from rowMeta; only the first
            // rowMeta.getFieldCount() values are kept.
            result = DataSetTransUtil.values(recalculated, rowMeta.getFieldCount());
        }
        collector.collect(new RowX(result));
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
