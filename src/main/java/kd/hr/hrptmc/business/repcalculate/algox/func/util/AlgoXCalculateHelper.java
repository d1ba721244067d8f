/*
 * Accumulates grouped values into a result row by column name. Call setNewRowMetaFields first, to
 * map result field names to positions, and newGroup before each group, to clear the running
 * accumulators. Each set method finds the source column by extended alias and the result column by
 * name, and does nothing when either is missing. After every row it rewrites the result cell with
 * the current aggregate.
 */
package kd.hr.hrptmc.business.repcalculate.algox.func.util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;
import kd.hr.hrptmc.business.repcalculate.algo.PivotHelper;

/**
 * @description 分组计算帮助类：按结果行的字段名定位列，把一组行的值按汇总方式合到结果行；每组开始前调用 newGroup
 */
public class AlgoXCalculateHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Maps each result field name to its position; a repeated name keeps its first position.
     */
    private final Map<String, Integer> valIndexMap = new HashMap<>(16);

    /**
     * 当前分组各结果列的累计值
     */
    private final Map<String, BigDecimal[]> accMap = new HashMap<>(16);

    public void setNewRowMetaFields(Field[] fields) {
        // Clearing drops the positions of an earlier layout, so a name not in the new fields
        // returns -1.
        valIndexMap.clear();
        for (int i = 0; i < fields.length; i++) {
            valIndexMap.putIfAbsent(fields[i].getName(), i);
        }
    }

    /**
     * 结果行中字段的位置，不存在时为 -1
     */
    public int getValIndex(String fieldName) {
        return valIndexMap.getOrDefault(fieldName, -1);
    }

    public void newGroup() {
        accMap.clear();
    }

    /**
     * 拷贝同名字段的值
     */
    public void setResultRowX(RowMeta sourceRowMeta, RowX resultRowX, RowX rowX, String algoXAliasExtend) {
        // A negative index from either lookup is treated as a missing column.
        int sourceIndex = sourceRowMeta.getFieldIndex(algoXAliasExtend, false);
        int valIndex = getValIndex(algoXAliasExtend);
        // If either column is missing, nothing is copied and the result cell keeps its current
        // value.
        if (sourceIndex >= 0 && valIndex >= 0) {
            resultRowX.set(valIndex, rowX.get(sourceIndex));
        }
    }

    public void setSumCalculateResultRowX(RowMeta sourceRowMeta, RowX resultRowX, RowX rowX, String algoXAliasExtend, String fieldName) {
        accumulate(sourceRowMeta, resultRowX, rowX, algoXAliasExtend, fieldName, "sum");
    }

    public void setAvgCalculateResultRowX(RowMeta sourceRowMeta, RowX resultRowX, RowX rowX, String algoXAliasExtend, String fieldName) {
        accumulate(sourceRowMeta, resultRowX, rowX, algoXAliasExtend, fieldName, "avg");
    }

    /**
     * 计数：每行加一
     */
    public void setCountCalculateResult(RowX resultRowX, String fieldName) {
        int valIndex = getValIndex(fieldName);
        if (valIndex >= 0) {
            // Arrays are created on first use per result column and last until newGroup.
            BigDecimal[] acc = accMap.computeIfAbsent(fieldName, key -> new BigDecimal[2]);
            PivotHelper.accumulate(acc, BigDecimal.ONE, "count", BigDecimal.ONE, false);
            // The cell is overwritten after each row, so it holds the running count and is final
            // after the group's last row.
            resultRowX.set(valIndex, PivotHelper.result(acc, "count"));
        }
    }

    /**
     * 当前分组中该结果列有值的行数（平均值的权重）
     */
    public BigDecimal getWeight(String fieldName) {
        BigDecimal[] acc = accMap.get(fieldName);
        // A column that never accumulated in this group, or whose second slot is empty, gets
        // weight zero.
        return acc == null || acc[1] == null ? BigDecimal.ZERO : acc[1];
    }

    private void accumulate(RowMeta sourceRowMeta, RowX resultRowX, RowX rowX, String algoXAliasExtend, String fieldName,
                            String function) {
        int sourceIndex = sourceRowMeta.getFieldIndex(algoXAliasExtend, false);
        int valIndex = getValIndex(fieldName);
        if (sourceIndex >= 0 && valIndex >= 0) {
            BigDecimal[] acc = accMap.computeIfAbsent(fieldName, key -> new BigDecimal[2]);
            // Each call adds one row's value with the given function, and the cell is then
            // rewritten with the running result.
            PivotHelper.accumulate(acc, rowX.get(sourceIndex), function, BigDecimal.ONE, false);
            resultRowX.set(valIndex, PivotHelper.result(acc, function));
        }
    }
}
