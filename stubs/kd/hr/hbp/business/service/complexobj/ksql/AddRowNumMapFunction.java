/*
 * Stand-in for the platform's row-number function: appends a long column holding each row's
 * 0-based position.
 */
package kd.hr.hbp.business.service.complexobj.ksql;

import java.util.Arrays;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * Keeps its row counter in the instance and never resets it, so mapping a second DataSet with the
 * same function continues the numbering.
 */
public class AddRowNumMapFunction extends MapFunction {
    private static final long serialVersionUID = 1L;
    private final RowMeta resultRowMeta;
    private final int fieldCount;
    private long rowNum;

    public AddRowNumMapFunction(RowMeta rowMeta, String fieldName) {
        Field[] fields = Arrays.copyOf(rowMeta.getFields(), rowMeta.getFieldCount() + 1);
        fields[fields.length - 1] = new Field(fieldName, DataType.LongType);
        this.resultRowMeta = new RowMeta(fields);
        this.fieldCount = rowMeta.getFieldCount();
    }

    @Override
    public Object[] map(Row row) {
        Object[] values = new Object[fieldCount + 1];
        for (int i = 0; i < fieldCount; i++) {
            values[i] = row.get(i);
        }
        values[fieldCount] = rowNum++;
        return values;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
