package kd.hr.hrptmc.business.repcalculate.algo;

import java.util.Arrays;
import java.util.Map;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * @description 按映射更换列名，值不变；映射中没有的列保留原名
 */
public class ReplaceFieldMapFunction extends MapFunction {

    private static final long serialVersionUID = 1L;

    private final RowMeta resultRowMeta;

    public ReplaceFieldMapFunction(Map<String, String> replaceMap, RowMeta rowMeta) {
        this.resultRowMeta = new RowMeta(Arrays.stream(rowMeta.getFields())
                .map(field -> new Field(replaceMap.getOrDefault(field.getName(), field.getName()), field.getDataType()))
                .toArray(Field[]::new));
    }

    @Override
    public Object[] map(Row row) {
        Object[] values = new Object[resultRowMeta.getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(i);
        }
        return values;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
