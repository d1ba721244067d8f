/*
 * Stand-in for the platform's data engine: a DataSet grouped by some fields, waiting for its
 * aggregates. finish() gives one row per group, in the order the groups first appear: the group
 * fields, then each aggregate under its alias (the field name when none is given).
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final DataSet source;
    private final String[] groupFields;
    private final List<String[]> aggregates = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field, String alias) {
        aggregates.add(new String[]{"sum", field, alias});
        return this;
    }

    public GroupbyDataSet sum(String field) {
        return sum(field, field);
    }

    public GroupbyDataSet min(String field) {
        aggregates.add(new String[]{"min", field, field});
        return this;
    }

    public GroupbyDataSet count(String alias) {
        aggregates.add(new String[]{"count", null, alias});
        return this;
    }

    public DataSet finish() {
        RowMeta meta = source.getRowMeta();
        int[] keys = Arrays.stream(groupFields).mapToInt(meta::getFieldIndex).toArray();
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] row : source.rows()) {
            List<Object> key = new ArrayList<>();
            for (int index : keys) {
                key.add(row[index]);
            }
            Object[] result = groups.computeIfAbsent(key, k -> {
                Object[] values = Arrays.copyOf(k.toArray(), keys.length + aggregates.size());
                for (int i = 0; i < aggregates.size(); i++) {
                    values[keys.length + i] = "count".equals(aggregates.get(i)[0]) ? 0L : null;
                }
                return values;
            });
            for (int i = 0; i < aggregates.size(); i++) {
                String[] aggregate = aggregates.get(i);
                int at = keys.length + i;
                Object value = aggregate[1] == null ? null : row[meta.getFieldIndex(aggregate[1])];
                switch (aggregate[0]) {
                    case "count":
                        result[at] = (Long) result[at] + 1;
                        break;
                    case "sum":
                        if (value != null) {
                            BigDecimal sum = result[at] == null ? BigDecimal.ZERO : (BigDecimal) result[at];
                            result[at] = sum.add(new BigDecimal(value.toString()));
                        }
                        break;
                    default:
                        int sign = "min".equals(aggregate[0]) ? 1 : -1;
                        if (value != null && (result[at] == null || sign * DataSet.compareValues(result[at], value) > 0)) {
                            result[at] = value;
                        }
                }
            }
        }
        source.close();
        Field[] fields = new Field[keys.length + aggregates.size()];
        for (int i = 0; i < keys.length; i++) {
            fields[i] = meta.getField(keys[i]);
        }
        for (int i = 0; i < aggregates.size(); i++) {
            String[] aggregate = aggregates.get(i);
            DataType type = "count".equals(aggregate[0]) ? DataType.LongType : "sum".equals(aggregate[0])
                ? DataType.BigDecimalType : meta.getField(aggregate[1]).getDataType();
            fields[keys.length + i] = new Field(aggregate[2], type);
        }
        return new DataSet(new RowMeta(fields), new ArrayList<>(groups.values()));
    }
}
