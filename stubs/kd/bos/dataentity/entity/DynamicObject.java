/*
 * Stand-in for the platform's data object: the properties of one entity row, held by name.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityNumber;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = values.get(name);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = values.get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = values.get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) values.get(name);
    }

    public OrmLocaleValue getLocaleString(String name) {
        return new OrmLocaleValue(getString(name));
    }

    /**
     * A referenced row: the object set under the name, or, for a stored id, an object holding
     * that id; an empty reference (null or 0) gives null.
     */
    public DynamicObject getDynamicObject(String name) {
        Object value = values.get(name);
        if (value instanceof DynamicObject || value == null) {
            return (DynamicObject) value;
        }
        if ("0".equals(value.toString()) || value.toString().isEmpty()) {
            return null;
        }
        DynamicObject reference = new DynamicObject("");
        reference.set("id", value);
        return reference;
    }

    /** The entry rows under the name, an empty list when there are none. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        return value == null ? new DynamicObjectCollection() : (DynamicObjectCollection) value;
    }

    @Override
    public String toString() {
        return entityNumber + values;
    }
}
