/*
 * Aggregates report rows in memory. Rows are grouped by latitude values, and index fields are
 * folded into per-group BigDecimal accumulators. The groups come out as a new DataSet in
 * first-seen order. The setters must run before init, because init reads containDependField; init
 * must run before grouping, which reads the lists it fills. group serves both a first pass over
 * raw rows and a merge pass over partial results, where counts and average weights carry over.
 * spread then turns column-latitude values into columns, and each grouping entry closes the
 * DataSet it is given.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

/**
 * 汇总算法工具：按维度分组汇总指标，分段汇总后再合并，按列维度取值把指标转为列。
 * 列名用转换后的别名（fieldBiMap），转出的列名为列维度值以 ε 连接、再以 β 连接指标唯一键；
 * 指标按计算方式汇总（sum、count、avg、max、min），各组的 rptdbsortidx 取最小值以保持查询的顺序（按指标排序时按汇总值重排），
 * 需要时加上组内行数 REPORT_GROUP_COUNT 及每个平均值指标有值的行数（weightOf），合并时平均值按有值的行数加权。
 */
public class PivotHelper {

    public static final String COUNT_FIELD = "REPORT_GROUP_COUNT";

    public static final String SORT_INDEX = "rptdbsortidx";

    /**
     * When true, group output also carries a weight column per average index plus the group row
     * count, which a later merge needs for weighting.
     */
    private boolean addCountField;

    /**
     * Read only by spread: when true, each average cell gets its own weight column, so totals can
     * weight it.
     */
    private boolean totalCalculate;

    private boolean containDependField;

    /**
     * Maps a field's unique key to its column name in the data; alias falls back to the unique key
     * when the map is null or lacks the key.
     */
    private Map<String, String> fieldBiMap;

    /**
     * Row grouping keys; transpose moves transposed dimensions from here into
     * columnLatitudeFields, and that change stays for any later call on the same instance.
     */
    private final List<ReportField> latitudeFields = new ArrayList<>();

    private final List<ReportField> columnLatitudeFields = new ArrayList<>();

    /**
     * Non-latitude fields with a calculation function; non-latitude fields without one are ignored
     * everywhere in this helper.
     */
    private final List<ReportField> indexFields = new ArrayList<>();

    /**
     * 行上设置了升序或降序的字段，按排序序号
     */
    private final List<ReportField> sortFields = new ArrayList<>();

    public void init(ReportCalculateInfo calculateInfo) {
        // A dependent latitude is dropped only when containDependField is false; column fields
        // contribute only their latitudes.
        for (ReportField field : calculateInfo.getRowFieldList()) {
            if (isLatitude(field)) {
                if (containDependField || !field.isDependField()) {
                    latitudeFields.add(field);
                }
            } else if (ReportFieldUtils.getIndexCalcFunction(field) != null) {
                indexFields.add(field);
            }
        }
        calculateInfo.getColumnFieldList().stream().filter(PivotHelper::isLatitude).forEach(columnLatitudeFields::add);
        // Stream sorting is stable here, so fields with the same sort sequence keep their row
        // order.
        calculateInfo.getRowFieldList().stream().filter(field -> SortEnum.ASC.getValue().equals(field.getSortord())
                || SortEnum.DESC.getValue().equals(field.getSortord())).sorted(Comparator.comparingInt(ReportField::getSortSeq))
                .forEach(sortFields::add);
    }

    private static boolean isLatitude(ReportField field) {
        return field instanceof LatitudeField || field instanceof AggregateIndexField && ((AggregateIndexField) field).isLatitudeField();
    }

    private String alias(ReportField field) {
        return fieldBiMap == null ? field.getUniqueKey() : fieldBiMap.getOrDefault(field.getUniqueKey(), field.getUniqueKey());
    }

    /**
     * 按行、列维度分组，汇总指标
     */
    public DataSet groupLatitudeCalPrimitive(DataSet dataSet) {
        List<ReportField> groupFields = new ArrayList<>(latitudeFields);
        groupFields.addAll(columnLatitudeFields);
        return group(dataSet, groupFields, false);
    }

    /**
     * 合并各段的汇总结果：再次分组，求和与计数相加，平均值按 REPORT_GROUP_COUNT 加权
     */
    public DataSet groupAfterMerge(DataSet dataSet) {
        List<ReportField> groupFields = new ArrayList<>(latitudeFields);
        groupFields.addAll(columnLatitudeFields);
        return group(dataSet, groupFields, true);
    }

    private DataSet group(DataSet dataSet, List<ReportField> groupFields, boolean merge) {
        RowMeta rowMeta = dataSet.getRowMeta();
        // Only group fields with a column in the data become keys, and a column named by two
        // fields is used once.
        int[] keys = groupFields.stream().mapToInt(field -> rowMeta.getFieldIndex(alias(field), false)).filter(index -> index >= 0)
                .distinct().toArray();
        List<ReportField> indexes = present(indexFields, rowMeta);
        // present has already kept only indexes whose column exists, so each lookup finds its
        // column.
        int[] values = indexes.stream().mapToInt(field -> rowMeta.getFieldIndex(alias(field))).toArray();
        String[] functions = indexes.stream().map(ReportFieldUtils::getIndexCalcFunction).toArray(String[]::new);
        // The lookup gives -1 where no weight column exists; number then falls back to the row
        // count.
        int[] weights = indexes.stream().mapToInt(field -> rowMeta.getFieldIndex(weightOf(field.getUniqueKey()), false)).toArray();
        int sortIndex = rowMeta.getFieldIndex(SORT_INDEX, false);
        int countIndex = rowMeta.getFieldIndex(COUNT_FIELD, false);
        // In a merge pass the count column carries on whenever the input had one, even with
        // addCountField off.
        boolean withCount = addCountField || merge && countIndex >= 0;

        // LinkedHashMap keeps groups in first-seen order, which becomes the output order unless
        // sortByAggregate reorders it.
        Map<List<Object>, BigDecimal[][]> groups = new LinkedHashMap<>();
        Map<List<Object>, Object> sortValues = new LinkedHashMap<>();
        for (Row row : dataSet) {
            List<Object> key = Arrays.stream(keys).mapToObj(row::get).collect(Collectors.toList());
            // 每个指标：[0] 汇总值，[1] 有值的行数（平均值的权重）
            BigDecimal[][] acc = groups.computeIfAbsent(key, k -> new BigDecimal[values.length + 1][2]);
            // On merge each input row stands for count original rows; a missing or null count
            // column counts as one.
            BigDecimal count = merge ? number(row::get, countIndex, BigDecimal.ONE) : BigDecimal.ONE;
            for (int i = 0; i < values.length; i++) {
                // Example of an avg merge: partial rows with avg 10, weight 2 and avg 4, weight 1
                // give (10*2 + 4*1) / 3 = 8.
                accumulate(acc[i], row.get(values[i]), functions[i], merge ? number(row::get, weights[i], count) : BigDecimal.ONE, merge);
            }
            acc[values.length][0] = (acc[values.length][0] == null ? BigDecimal.ZERO : acc[values.length][0]).add(count);
            if (sortIndex >= 0) {
                // Keeping the smallest sort index puts each group where its first source row stood
                // in query order.
                sortValues.merge(key, row.get(sortIndex), PivotHelper::min);
            }
        }
        dataSet.close();

        List<Field> fields = new ArrayList<>();
        // Output layout is keys, one column per index, then, with counts, a weight per average and
        // COUNT_FIELD, then the sort index; the row building below must follow this same order.
        Arrays.stream(keys).forEach(index -> fields.add(rowMeta.getField(index)));
        indexes.forEach(field -> fields.add(new Field(alias(field), DataType.BigDecimalType)));
        List<Integer> averages = new ArrayList<>();
        if (withCount) {
            for (int i = 0; i < values.length; i++) {
                if ("avg".equals(functions[i])) {
                    averages.add(i);
                    fields.add(new Field(weightOf(indexes.get(i).getUniqueKey()), DataType.BigDecimalType));
                }
            }
            fields.add(new Field(COUNT_FIELD, DataType.BigDecimalType));
        }
        if (sortIndex >= 0) {
            fields.add(rowMeta.getField(sortIndex));
        }
        List<Object[]> rows = new ArrayList<>(groups.size());
        groups.forEach((key, acc) -> {
            List<Object> row = new ArrayList<>(key);
            for (int i = 0; i < values.length; i++) {
                row.add(result(acc[i], functions[i]));
            }
            if (withCount) {
                // An average that never received a value gets weight zero rather than null.
                averages.forEach(i -> row.add(acc[i][1] == null ? BigDecimal.ZERO : acc[i][1]));
                row.add(acc[values.length][0]);
            }
            if (sortIndex >= 0) {
                row.add(sortValues.get(key));
            }
            rows.add(row.toArray());
        });
        RowMeta resultMeta = new RowMeta(fields.toArray(new Field[0]));
        // Groups are re-sorted only when some sort field is an index present in the output; sorts
        // on latitudes only keep first-seen order.
        if (sortIndex >= 0 && sortFields.stream().anyMatch(indexes::contains)) {
            sortByAggregate(rows, resultMeta);
        }
        return build(resultMeta, rows);
    }

    /**
     * 按指标排序时，组的顺序由汇总后的值决定：按排序字段重排各组，并重编 rptdbsortidx
     */
    private void sortByAggregate(List<Object[]> rows, RowMeta rowMeta) {
        // Starts from an all-equal comparator and chains each sort field present in the output;
        // List.sort is stable, so ties keep first-seen order.
        Comparator<Object[]> comparator = (a, b) -> 0;
        for (ReportField field : sortFields) {
            int index = rowMeta.getFieldIndex(alias(field), false);
            if (index >= 0) {
                Comparator<Object[]> byField = (a, b) -> compare(a[index], b[index]);
                comparator = comparator.thenComparing(SortEnum.DESC.getValue().equals(field.getSortord()) ? byField.reversed() : byField);
            }
        }
        rows.sort(comparator);
        // After sorting, indexes are renumbered 0 to n-1, so a later min on the sort index follows
        // the aggregate order.
        int sortIndex = rowMeta.getFieldIndex(SORT_INDEX);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i)[sortIndex] = i;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        // Nulls sort first; values of different classes compare by their string form, so Integer
        // 10 against String "9" puts 10 first.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b) : a.toString().compareTo(b.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object min(Object a, Object b) {
        // A null never replaces a non-null value, and on ties the current value a is kept.
        return a == null || b != null && ((Comparable) b).compareTo(a) < 0 ? b : a;
    }

    private List<ReportField> present(List<ReportField> fields, RowMeta rowMeta) {
        return fields.stream().filter(field -> rowMeta.getFieldIndex(alias(field), false) >= 0).collect(Collectors.toList());
    }

    private static DataSet build(RowMeta rowMeta, List<Object[]> rows) {
        DataSetBuilder builder = Algo.create("hrptmc.PivotHelper").createDataSetBuilder(rowMeta);
        rows.forEach(builder::append);
        return builder.build();
    }

    /**
     * 平均值指标的权重列名（列为字段唯一键或转出的列名）：该列有值的行数
     */
    public static String weightOf(String column) {
        return column + "_" + COUNT_FIELD;
    }

    /**
     * 一行中第 index 列的数值（如组内行数、权重列）；没有该列（index 为 -1）或值为空时取 otherwise
     */
    public static BigDecimal number(IntFunction<Object> row, int index, BigDecimal otherwise) {
        // The value is parsed from its string form, so a count stored as Long 3 becomes BigDecimal
        // 3.
        Object value = index >= 0 ? row.apply(index) : null;
        return value == null ? otherwise : new BigDecimal(value.toString());
    }

    /**
     * 把一个值计入汇总 acc（[0] 汇总值，[1] 平均值的权重）。merge 时值是已汇总的结果，计数也相加
     */
    public static void accumulate(BigDecimal[] acc, Object value, String function, BigDecimal weight, boolean merge) {
        // Outside merge, count adds one per non-null value; in merge, count values are already
        // partial counts and fall through to the default sum.
        if ("count".equals(function) && !merge) {
            acc[0] = (acc[0] == null ? BigDecimal.ZERO : acc[0]).add(value == null ? BigDecimal.ZERO : BigDecimal.ONE);
            return;
        }
        // Null values leave acc unchanged, so a group with only nulls yields null.
        if (value == null) {
            return;
        }
        BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
        switch (function) {
            case "max":
                acc[0] = acc[0] == null || number.compareTo(acc[0]) > 0 ? number : acc[0];
                break;
            case "min":
                acc[0] = acc[0] == null || number.compareTo(acc[0]) < 0 ? number : acc[0];
                break;
            case "avg":
                // Outside merge callers pass weight one, so acc[1] is just the number of non-null
                // values.
                acc[0] = (acc[0] == null ? BigDecimal.ZERO : acc[0]).add(number.multiply(weight));
                acc[1] = (acc[1] == null ? BigDecimal.ZERO : acc[1]).add(weight);
                break;
            // sum, merged count and any unrecognised function name are all added up.
            default:
                acc[0] = (acc[0] == null ? BigDecimal.ZERO : acc[0]).add(number);
        }
    }

    /**
     * 汇总结果：平均值为加权和除以权重，其他为汇总值；没有值时为 null
     */
    public static BigDecimal result(BigDecimal[] acc, String function) {
        if (!"avg".equals(function) || acc[0] == null) {
            return acc[0];
        }
        // Scale is 10 with half up, then trailing zeros are stripped: 20/3 gives 6.6666666667,
        // while 30/3 strips to 1E+1 and is set back to scale 0 as 10.
        BigDecimal average = acc[0].divide(acc[1], 10, RoundingMode.HALF_UP).stripTrailingZeros();
        return average.scale() < 0 ? average.setScale(0) : average;
    }

    /**
     * 把分组结果按列维度取值转为列：行维度相同的行合为一行，每个列维度取值组合与每个指标成为一列
     *
     * @param dataSet    按行、列维度分组汇总后的数据
     * @param colListMap 列维度取值组合，字段别名到值
     */
    public DataSet convert(DataSet dataSet, List<Map<String, Object>> colListMap) {
        // The single dimension set is all column latitudes, with every index as a value, so every
        // index is spread and none is kept per row.
        return spread(dataSet, Collections.singletonList(columnLatitudeFields), Collections.singletonList(indexFields),
                Collections.singletonList(colListMap));
    }

    /**
     * 行转列：按行维度与全部转列维度分组后，每组配置的转列维度取值组合与其值字段成为列，其他指标按行维度汇总
     *
     * @param dataSet 原始数据
     * @param configs 行转列配置
     * @param combos  每组配置的转列维度取值组合，字段别名到值
     */
    public DataSet transpose(DataSet dataSet, List<TransposeConfigInfo> configs, List<List<Map<String, Object>>> combos) {
        List<List<ReportField>> dims = configs.stream().map(TransposeConfigInfo::getTransposeFieldList).collect(Collectors.toList());
        Set<String> transposed = dims.stream().flatMap(List::stream).map(ReportField::getUniqueKey).collect(Collectors.toSet());
        // Transposed dimensions move from the row keys to the column keys before grouping.
        latitudeFields.removeIf(field -> transposed.contains(field.getUniqueKey()));
        dims.forEach(columnLatitudeFields::addAll);
        boolean withCount = addCountField;
        // Counts and weights are forced on for grouping so spread can weight merged averages; the
        // caller's flag is restored afterwards.
        addCountField = true;
        DataSet grouped = groupLatitudeCalPrimitive(dataSet);
        addCountField = withCount;
        // dims, value lists and combos are matched by position.
        return spread(grouped, dims, configs.stream().map(TransposeConfigInfo::getTransposeValueFieldList).collect(Collectors.toList()), combos);
    }

    /**
     * 合并行维度相同的行；每组 dims 的取值组合（combos 中的每一项）与其 values 中的指标成为一列，列名为维度值以 ε 连接、
     * 再以 β 连接指标唯一键；不在任何 values 中的指标按行维度汇总。格中的值由已汇总的行合并（平均值加权）
     */
    private DataSet spread(DataSet dataSet, List<List<ReportField>> dims, List<List<ReportField>> values,
            List<List<Map<String, Object>>> combos) {
        RowMeta rowMeta = dataSet.getRowMeta();
        // Row keys come only from latitudeFields, so rows differing only in column dimensions fold
        // into one output row.
        int[] rowKeys = latitudeFields.stream().mapToInt(field -> rowMeta.getFieldIndex(alias(field), false))
                .filter(index -> index >= 0).distinct().toArray();
        List<ReportField> indexes = present(indexFields, rowMeta);
        // Indexes spread by no config stay as one column each, aggregated over the row key.
        List<ReportField> kept = indexes.stream().filter(field -> values.stream().noneMatch(list -> list.contains(field)))
                .collect(Collectors.toList());
        int sortIndex = rowMeta.getFieldIndex(SORT_INDEX, false);
        int countIndex = rowMeta.getFieldIndex(COUNT_FIELD, false);

        List<Field> fields = new ArrayList<>();
        Arrays.stream(rowKeys).forEach(index -> fields.add(rowMeta.getField(index)));
        // 结果中每个汇总列：列名、计算方式、取值的列
        Map<String, Integer> cells = new LinkedHashMap<>();
        List<String> functions = new ArrayList<>();
        List<ReportField> sources = new ArrayList<>();
        // Kept cells come first, then pivot cells in config and combination order; a name already
        // present is not added again, and the first field's function stays.
        kept.forEach(field -> addCell(cells, functions, sources, alias(field), field));
        List<List<ReportField>> presentValues = values.stream().map(list -> present(list, rowMeta)).collect(Collectors.toList());
        List<int[]> dimIndexes = dims.stream().map(list -> list.stream().mapToInt(field -> rowMeta.getFieldIndex(alias(field))).toArray())
                .collect(Collectors.toList());
        for (int s = 0; s < dims.size(); s++) {
            for (Map<String, Object> combo : combos.get(s)) {
                // Combination values are read by field alias, and a missing value becomes "null";
                // for example, combo values Sales and Male with index key salary give
                // SalesεMaleβsalary.
                String pivot = dims.get(s).stream().map(field -> String.valueOf(combo.get(field.getFieldAlias()))).collect(Collectors.joining("ε"));
                presentValues.get(s).forEach(field -> addCell(cells, functions, sources, pivot + "β" + field.getUniqueKey(), field));
            }
        }
        int[] sourceIndexes = sources.stream().mapToInt(field -> rowMeta.getFieldIndex(alias(field))).toArray();
        int[] weights = sources.stream().mapToInt(field -> rowMeta.getFieldIndex(weightOf(field.getUniqueKey()), false)).toArray();
        cells.keySet().forEach(cell -> fields.add(new Field(cell, DataType.BigDecimalType)));
        // Weight columns per average cell are added only when totalCalculate is set.
        List<String> averages = cells.keySet().stream().filter(cell -> totalCalculate && "avg".equals(functions.get(cells.get(cell))))
                .collect(Collectors.toList());
        averages.forEach(cell -> fields.add(new Field(weightOf(cell), DataType.BigDecimalType)));
        if (sortIndex >= 0) {
            fields.add(rowMeta.getField(sortIndex));
        }
        Map<List<Object>, BigDecimal[][]> rows = new LinkedHashMap<>();
        Map<List<Object>, Object> sortValues = new LinkedHashMap<>();
        for (Row row : dataSet) {
            List<Object> key = Arrays.stream(rowKeys).mapToObj(row::get).collect(Collectors.toList());
            BigDecimal[][] acc = rows.computeIfAbsent(key, k -> new BigDecimal[cells.size()][2]);
            // Input rows here are groups from the grouping pass, so the row count serves as the
            // weight when an average has no weight column of its own.
            BigDecimal count = number(row::get, countIndex, BigDecimal.ONE);
            // The cells this row feeds are every kept index, plus, for each config, the pivot
            // built from this row's dimension values.
            List<String> rowCells = kept.stream().map(this::alias).collect(Collectors.toList());
            for (int s = 0; s < dims.size(); s++) {
                String pivot = Arrays.stream(dimIndexes.get(s)).mapToObj(index -> String.valueOf(row.get(index))).collect(Collectors.joining("ε"));
                presentValues.get(s).forEach(field -> rowCells.add(pivot + "β" + field.getUniqueKey()));
            }
            for (String cell : rowCells) {
                Integer index = cells.get(cell);
                // A row whose dimension values match no combination feeds no pivot cell, but it
                // still creates or extends its output row.
                if (index != null) {
                    accumulate(acc[index], row.get(sourceIndexes[index]), functions.get(index), number(row::get, weights[index], count), true);
                }
            }
            if (sortIndex >= 0) {
                sortValues.merge(key, row.get(sortIndex), PivotHelper::min);
            }
        }
        dataSet.close();
        List<Object[]> result = new ArrayList<>(rows.size());
        rows.forEach((key, acc) -> {
            List<Object> row = new ArrayList<>(key);
            cells.values().forEach(index -> row.add(result(acc[index], functions.get(index))));
            // Unlike group, the weight here stays null when a cell received no values.
            averages.forEach(cell -> row.add(acc[cells.get(cell)][1]));
            if (sortIndex >= 0) {
                row.add(sortValues.get(key));
            }
            result.add(row.toArray());
        });
        return build(new RowMeta(fields.toArray(new Field[0])), result);
    }

    private void addCell(Map<String, Integer> cells, List<String> functions, List<ReportField> sources, String cell, ReportField field) {
        if (!cells.containsKey(cell)) {
            cells.put(cell, cells.size());
            functions.add(ReportFieldUtils.getIndexCalcFunction(field));
            sources.add(field);
        }
    }

    public void setAddCountField(boolean addCountField) {
        this.addCountField = addCountField;
    }

    public void setTotalCalculate(boolean totalCalculate) {
        this.totalCalculate = totalCalculate;
    }

    public void setContainDependField(boolean containDependField) {
        this.containDependField = containDependField;
    }

    public void setFieldBiMap(Map<String, String> fieldBiMap) {
        this.fieldBiMap = fieldBiMap;
    }
}
