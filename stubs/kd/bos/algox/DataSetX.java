/*
 * Stand-in for the platform's AlgoX engine: a distributed DataSet, here run at once in this
 * process on the rows of a data-engine DataSet. Each operation gives a new DataSetX.
 */
package kd.bos.algox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.RowMeta;
import kd.bos.algo.output.DataSetOutput;

public class DataSetX {
    private final JobSession session;
    private final DataSet dataSet;

    DataSetX(JobSession session, DataSet dataSet) {
        this.session = session;
        this.dataSet = dataSet;
    }

    public RowMeta getRowMeta() {
        return dataSet.getRowMeta();
    }

    /** The unread rows, read from a copy so the DataSet stays unread. */
    private static List<Object[]> rowsOf(DataSet dataSet) {
        List<Object[]> rows = new ArrayList<>();
        dataSet.copy().forEach(row -> rows.add(row.values().clone()));
        return rows;
    }

    private static DataSet build(RowMeta rowMeta, List<Object[]> rows) {
        DataSetBuilder builder = Algo.create("algox").createDataSetBuilder(rowMeta);
        rows.forEach(builder::append);
        return builder.build();
    }

    private DataSetX with(DataSet result) {
        return new DataSetX(session, result);
    }

    public DataSetX map(MapFunction function) {
        return with(dataSet.copy().map(function));
    }

    public DataSetX flatMap(FlatMapFunction function) {
        List<Object[]> result = new ArrayList<>();
        for (Object[] row : rowsOf(dataSet)) {
            function.flatMap(new RowX(row), emitted -> result.add(emitted.values()));
        }
        return with(build(function.getResultRowMeta(), result));
    }

    public DataSetX orderBy(String[] items) {
        return with(dataSet.copy().orderBy(items));
    }

    public DataSetX top(int count) {
        return with(dataSet.copy().top(count));
    }

    public DataSetX addFields(Field[] fields, Object[] values) {
        Field[] all = Arrays.copyOf(getRowMeta().getFields(), getRowMeta().getFieldCount() + fields.length);
        System.arraycopy(fields, 0, all, getRowMeta().getFieldCount(), fields.length);
        List<Object[]> result = rowsOf(dataSet).stream().map(row -> {
            Object[] extended = Arrays.copyOf(row, all.length);
            System.arraycopy(values, 0, extended, row.length, values.length);
            return extended;
        }).collect(Collectors.toList());
        return with(build(new RowMeta(all), result));
    }

    public DataSetX reduceGroup(GroupReduceFunction function) {
        function.setSourceRowMeta(getRowMeta());
        return with(dataSet.copy().reduceGroup(function));
    }

    /** Groups by the fields' values, in the order the groups first appear. */
    public GroupedDataSetX groupBy(String[] fields) {
        int[] keys = Arrays.stream(fields).mapToInt(getRowMeta()::getFieldIndex).toArray();
        Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
        for (Object[] row : rowsOf(dataSet)) {
            groups.computeIfAbsent(Arrays.stream(keys).mapToObj(i -> row[i]).collect(Collectors.toList()), k -> new ArrayList<>()).add(row);
        }
        return new GroupedDataSetX(this, groups.values());
    }

    public void output(DataSetOutput output) {
        session.put(output.getId(), dataSet.copy());
    }

    /** A DataSetX grouped by some fields, waiting for the reduce of each group. */
    public static class GroupedDataSetX {
        private final DataSetX source;
        private final Iterable<List<Object[]>> groups;

        GroupedDataSetX(DataSetX source, Iterable<List<Object[]>> groups) {
            this.source = source;
            this.groups = groups;
        }

        public DataSetX reduceGroup(GroupReduceFunction function) {
            function.setSourceRowMeta(source.getRowMeta());
            List<Object[]> result = new ArrayList<>();
            for (List<Object[]> group : groups) {
                function.reduce(group.stream().map(row -> new RowX(row.clone())).collect(Collectors.toList()),
                    emitted -> result.add(emitted.values()));
            }
            return source.with(build(function.getResultRowMeta(), result));
        }
    }
}
