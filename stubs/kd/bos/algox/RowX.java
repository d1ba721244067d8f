/*
 * Stand-in for the platform's AlgoX engine: one writable row of a DataSetX, read by index.
 */
package kd.bos.algox;

import java.math.BigDecimal;

public class RowX {
    private final Object[] values;

    public RowX(Object[] values) {
        this.values = values;
    }

    public Object[] values() {
        return values;
    }

    public int size() {
        return values.length;
    }

    public Object get(int index) {
        return values[index];
    }

    public void set(int index, Object value) {
        values[index] = value;
    }

    public String getString(int index) {
        return values[index] == null ? null : values[index].toString();
    }

    public Long getLong(int index) {
        return values[index] == null ? null : ((Number) values[index]).longValue();
    }

    public Integer getInteger(int index) {
        return values[index] == null ? null : ((Number) values[index]).intValue();
    }

    public BigDecimal getBigDecimal(int index) {
        Object value = values[index];
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public RowX copy() {
        return new RowX(values.clone());
    }
}
