/*
 * Stand-in for the platform's data engine: rows held in memory with their RowMeta. Reading it
 * (iteration, hasNext/next) consumes it, as on the platform; copy() gives an unread copy. Each
 * operation works on the unread rows and returns a new DataSet. Column names and sort items are
 * handled here; expressions given as strings (addField, select items, filter) are evaluated by
 * H2's SQL engine through SqlEngine.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algox.Collector;
import kd.bos.algox.RowX;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    final RowMeta rowMeta;
    final List<Object[]> rows;
    private int position;

    DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    /** The rows not read yet. */
    List<Object[]> rows() {
        return rows.subList(position, rows.size());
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

    public boolean isEmpty() {
        return !hasNext();
    }

    public DataSet copy() {
        return new DataSet(rowMeta, new ArrayList<>(rows()));
    }

    /** Counts the unread rows, or with distinct the different values of field among them (null is no value). */
    public int count(String field, boolean distinct) {
        if (!distinct) {
            return rows.size() - position;
        }
        int index = rowMeta.getFieldIndex(field);
        Set<Object> values = new HashSet<>();
        rows().stream().filter(row -> row[index] != null).forEach(row -> values.add(row[index]));
        return values.size();
    }

    public DataSet addField(String expression, String alias) {
        return addFields(new String[]{expression}, new String[]{alias});
    }

    public DataSet addFields(String[] expressions, String[] aliases) {
        String[] items = Arrays.copyOf(rowMeta.getFieldNames(), rowMeta.getFieldCount() + expressions.length);
        for (int i = 0; i < expressions.length; i++) {
            items[rowMeta.getFieldCount() + i] = expressions[i] + " as " + aliases[i];
        }
        return select(items);
    }

    /** Keeps the named columns in the order given; items such as "a + b as c" are computed. */
    public DataSet select(String... items) {
        int[] indexes = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            indexes[i] = rowMeta.getFieldIndex(items[i].trim(), false);
            if (indexes[i] < 0) {
                return SqlEngine.query(this, items, null);
            }
        }
        Field[] fields = Arrays.stream(indexes).mapToObj(rowMeta::getField).toArray(Field[]::new);
        List<Object[]> result = rows().stream().map(row -> Arrays.stream(indexes).mapToObj(i -> row[i]).toArray())
            .collect(Collectors.toList());
        return new DataSet(new RowMeta(fields), result);
    }

    /** Keeps the rows for which the SQL condition holds. */
    public DataSet filter(String condition) {
        return SqlEngine.query(this, rowMeta.getFieldNames(), condition);
    }

    public DataSet removeFields(String... names) {
        Set<String> removed = Arrays.stream(names).map(String::toLowerCase).collect(Collectors.toSet());
        return select(Arrays.stream(rowMeta.getFieldNames()).filter(name -> !removed.contains(name.toLowerCase()))
            .toArray(String[]::new));
    }

    /** Sorts by items "field", "field asc" or "field desc"; nulls come first in ascending order. */
    public DataSet orderBy(String[] items) {
        Comparator<Object[]> comparator = (a, b) -> 0;
        for (String item : items) {
            String[] parts = item.trim().split("\\s+");
            int index = rowMeta.getFieldIndex(parts[0]);
            Comparator<Object[]> byField = (a, b) -> compareValues(a[index], b[index]);
            comparator = comparator.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byField.reversed() : byField);
        }
        List<Object[]> result = new ArrayList<>(rows());
        result.sort(comparator);
        return new DataSet(rowMeta, result);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        }
        return a.getClass() == b.getClass() && a instanceof Comparable ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
    }

    /** The rows from start, at most limit of them. */
    public DataSet range(int start, int limit) {
        List<Object[]> unread = rows();
        int from = Math.min(Math.max(start, 0), unread.size());
        return new DataSet(rowMeta, new ArrayList<>(unread.subList(from, Math.min(unread.size(), from + Math.max(limit, 0)))));
    }

    public DataSet top(int count) {
        return range(0, count);
    }

    /** Appends the rows of the others, column by column in position. */
    public DataSet union(DataSet... others) {
        List<Object[]> result = new ArrayList<>(rows());
        for (DataSet other : others) {
            result.addAll(other.rows());
        }
        return new DataSet(rowMeta, result);
    }

    public DataSet distinct() {
        Set<List<Object>> seen = new LinkedHashSet<>();
        rows().forEach(row -> seen.add(Arrays.asList(row)));
        return new DataSet(rowMeta, seen.stream().map(List::toArray).collect(Collectors.toList()));
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields == null ? new String[0] : fields);
    }

    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right, false);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right, true);
    }

    public DataSet map(MapFunction function) {
        List<Object[]> result = new ArrayList<>();
        for (Row row : this) {
            result.add(function.map(row));
        }
        return new DataSet(function.getResultRowMeta(), result);
    }

    /** Hands all unread rows to the function as one group. */
    public DataSet reduceGroup(GroupReduceFunction function) {
        List<Object[]> result = new ArrayList<>();
        function.reduce(rows().stream().map(RowX::new).collect(Collectors.toList()), collector(result));
        position = rows.size();
        return new DataSet(function.getResultRowMeta(), result);
    }

    static Collector collector(List<Object[]> result) {
        return row -> result.add(row.values());
    }

    public CachedDataSet cache(CacheHint hint) {
        return Algo.putCacheDataSet(hint.getCacheId(), new CachedDataSet(hint.getCacheId(), copy()));
    }

    @Override
    public void close() {
        position = rows.size();
    }
}
