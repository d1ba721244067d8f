/*
 * Drops the named columns from an Algo row set. The kept positions and result meta are computed
 * once in the constructor, and map copies the kept values in their original order.
 */
package kd.hr.hrptmc.business.repcalculate.algox.func;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.IntStream;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * @description 去掉只为排序而取的列（如自定义排序列），其余列不变
 */
public class RemoveCustomOrderFieldMapFunction extends MapFunction {

    private static final long serialVersionUID = 1L;

    private final int[] keepIndexes;

    private final RowMeta resultRowMeta;

    public RemoveCustomOrderFieldMapFunction(RowMeta rowMeta, Set<String> removeFieldSet) {
        // Names that are not in the row meta are ignored, and an empty set keeps every column.
        this.keepIndexes = IntStream.range(0, rowMeta.getFieldCount())
                .filter(i -> !removeFieldSet.contains(rowMeta.getField(i).getName())).toArray();
        this.resultRowMeta = new RowMeta(Arrays.stream(keepIndexes).mapToObj(rowMeta::getField).toArray(Field[]::new));
    }

    @Override
    public Object[] map(Row row) {
        // Copies values by position, so each row must have the layout given to the constructor.
        return Arrays.stream(keepIndexes).mapToObj(row::get).toArray();
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
