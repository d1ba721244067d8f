/*
 * Renames columns without touching values. The constructor builds the result layout by looking up
 * each field name in replaceMap and keeping its data type. map copies the row's values by position
 * into that layout.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import java.util.Arrays;
import java.util.Map;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.common.DataSetTransUtil;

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
        // Values are copied by position, so the result keeps the input's column count and order,
        // and only the names differ.
        return DataSetTransUtil.values(row, resultRowMeta.getFieldCount());
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
