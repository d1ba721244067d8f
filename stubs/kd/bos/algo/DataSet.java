/*
 * Stand-in for the platform's data engine: rows held in memory with their RowMeta. Reading it
 * (iteration, hasNext/next) consumes it, as on the platform; copy() gives an unread copy.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    final RowMeta rowMeta;
    final List<Object[]> rows;
    private int position;

    public DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        return new Row(rowMeta, rows.get(position++));
    }

    public DataSet copy() {
        return new DataSet(rowMeta, new ArrayList<>(rows.subList(position, rows.size())));
    }

    /** Counts the unread rows, or with distinct the different values of field among them. */
    public int count(String field, boolean distinct) {
        if (!distinct) {
            return rows.size() - position;
        }
        int index = rowMeta.getFieldIndex(field);
        Set<Object> values = new HashSet<>();
        rows.subList(position, rows.size()).forEach(row -> values.add(row[index]));
        return values.size();
    }

    @Override
    public void close() {
        position = rows.size();
    }
}
