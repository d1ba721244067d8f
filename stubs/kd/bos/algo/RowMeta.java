/*
 * Stand-in for the platform's data engine: the columns of a DataSet, looked up by name without
 * regard to case.
 */
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {
    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public RowMeta(String[] names, DataType[] dataTypes) {
        this.fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = new Field(names[i], dataTypes[i]);
        }
    }

    public Field[] getFields() {
        return fields;
    }

    public int getFieldCount() {
        return fields.length;
    }

    public String[] getFieldNames() {
        return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
    }

    public DataType[] getDataTypes() {
        return Arrays.stream(fields).map(Field::getDataType).toArray(DataType[]::new);
    }

    public Field getField(int index) {
        return fields[index];
    }

    public Field getField(String name) {
        return fields[getFieldIndex(name)];
    }

    /** The field of that name; null when absent and throwIfAbsent is false. */
    public Field getField(String name, boolean throwIfAbsent) {
        int index = getFieldIndex(name, throwIfAbsent);
        return index < 0 ? null : fields[index];
    }

    public int getFieldIndex(String name) {
        int index = getFieldIndex(name, false);
        if (index < 0) {
            throw new IllegalArgumentException("Field " + name + " not found in " + Arrays.toString(getFieldNames()));
        }
        return index;
    }

    public int getFieldIndex(String name, boolean throwIfAbsent) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        if (throwIfAbsent) {
            throw new IllegalArgumentException("Field " + name + " not found in " + Arrays.toString(getFieldNames()));
        }
        return -1;
    }
}
