package kd.hr.hrptmc.business.repcalculate.algo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * 汇总算法工具：按维度分组汇总指标，分段汇总后再合并，按列维度取值把指标转为列。
 * 列名用转换后的别名（fieldBiMap），转出的列名为列维度值以 ε 连接、再以 β 连接指标唯一键；
 * 指标按计算方式汇总（sum、count、avg、max、min），各组的 rptdbsortidx 取最小值以保持查询的顺序，
 * 需要时加上组内行数 REPORT_GROUP_COUNT，合并时平均值按它加权。
 */
public class PivotHelper {

    public static final String COUNT_FIELD = "REPORT_GROUP_COUNT";

    private static final String SORT_INDEX = "rptdbsortidx";

    private boolean addCountField;

    private boolean totalCalculate;

    private boolean containDependField;

    private Map<String, String> fieldBiMap;

    private final List<ReportField> latitudeFields = new ArrayList<>();

    private final List<ReportField> columnLatitudeFields = new ArrayList<>();

    private final List<ReportField> indexFields = new ArrayList<>();

    public void init(ReportCalculateInfo calculateInfo) {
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
        int[] keys = groupFields.stream().mapToInt(field -> rowMeta.getFieldIndex(alias(field), false)).filter(index -> index >= 0)
                .distinct().toArray();
        List<ReportField> indexes = indexFields.stream().filter(field -> rowMeta.getFieldIndex(alias(field), false) >= 0)
                .collect(Collectors.toList());
        int[] values = indexes.stream().mapToInt(field -> rowMeta.getFieldIndex(alias(field))).toArray();
        String[] functions = indexes.stream().map(ReportFieldUtils::getIndexCalcFunction).toArray(String[]::new);
        int sortIndex = rowMeta.getFieldIndex(SORT_INDEX, false);
        int countIndex = rowMeta.getFieldIndex(COUNT_FIELD, false);
        boolean withCount = addCountField || merge && countIndex >= 0;

        Map<List<Object>, BigDecimal[][]> groups = new LinkedHashMap<>();
        Map<List<Object>, Object> sortValues = new LinkedHashMap<>();
        for (Object[] row : dataSet.rows()) {
            List<Object> key = Arrays.stream(keys).mapToObj(index -> row[index]).collect(Collectors.toList());
            // 每个指标：[0] 汇总值，[1] 权重（行数）
            BigDecimal[][] acc = groups.computeIfAbsent(key, k -> new BigDecimal[values.length + 1][2]);
            BigDecimal weight = merge && countIndex >= 0 && row[countIndex] != null ? new BigDecimal(row[countIndex].toString()) : BigDecimal.ONE;
            for (int i = 0; i < values.length; i++) {
                accumulate(acc[i], row[values[i]], functions[i], weight, merge);
            }
            acc[values.length][0] = (acc[values.length][0] == null ? BigDecimal.ZERO : acc[values.length][0]).add(weight);
            if (sortIndex >= 0) {
                Object sort = row[sortIndex];
                sortValues.merge(key, sort, (a, b) -> a == null || b != null && ((Comparable) b).compareTo(a) < 0 ? b : a);
            }
        }
        dataSet.close();

        List<Field> fields = new ArrayList<>();
        Arrays.stream(keys).forEach(index -> fields.add(rowMeta.getField(index)));
        indexes.forEach(field -> fields.add(new Field(alias(field), DataType.BigDecimalType)));
        if (withCount) {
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
                row.add(acc[values.length][0]);
            }
            if (sortIndex >= 0) {
                row.add(sortValues.get(key));
            }
            rows.add(row.toArray());
        });
        return new DataSet(new RowMeta(fields.toArray(new Field[0])), rows);
    }

    /**
     * 把一个值计入汇总 acc（[0] 汇总值，[1] 平均值的权重）。merge 时值是已汇总的结果，计数也相加
     */
    public static void accumulate(BigDecimal[] acc, Object value, String function, BigDecimal weight, boolean merge) {
        if ("count".equals(function) && !merge) {
            acc[0] = (acc[0] == null ? BigDecimal.ZERO : acc[0]).add(value == null ? BigDecimal.ZERO : BigDecimal.ONE);
            return;
        }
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
                acc[0] = (acc[0] == null ? BigDecimal.ZERO : acc[0]).add(number.multiply(weight));
                acc[1] = (acc[1] == null ? BigDecimal.ZERO : acc[1]).add(weight);
                break;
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
        RowMeta rowMeta = dataSet.getRowMeta();
        int[] rowKeys = latitudeFields.stream().mapToInt(field -> rowMeta.getFieldIndex(alias(field), false))
                .filter(index -> index >= 0).distinct().toArray();
        int[] colKeys = columnLatitudeFields.stream().mapToInt(field -> rowMeta.getFieldIndex(alias(field))).toArray();
        List<ReportField> indexes = indexFields.stream().filter(field -> rowMeta.getFieldIndex(alias(field), false) >= 0)
                .collect(Collectors.toList());
        int sortIndex = rowMeta.getFieldIndex(SORT_INDEX, false);

        List<String> pivots = colListMap.stream().map(values -> columnLatitudeFields.stream()
                .map(field -> String.valueOf(values.get(field.getFieldAlias()))).collect(Collectors.joining("ε")))
                .collect(Collectors.toList());
        List<Field> fields = new ArrayList<>();
        Arrays.stream(rowKeys).forEach(index -> fields.add(rowMeta.getField(index)));
        List<String> pivotColumns = new ArrayList<>();
        for (String pivot : pivots) {
            for (ReportField index : indexes) {
                pivotColumns.add(pivot + "β" + index.getUniqueKey());
                fields.add(new Field(pivot + "β" + index.getUniqueKey(), DataType.BigDecimalType));
            }
        }
        if (sortIndex >= 0) {
            fields.add(rowMeta.getField(sortIndex));
        }
        Map<List<Object>, Object[]> rows = new LinkedHashMap<>();
        for (Object[] row : dataSet.rows()) {
            List<Object> key = Arrays.stream(rowKeys).mapToObj(index -> row[index]).collect(Collectors.toList());
            Object[] result = rows.computeIfAbsent(key, k -> {
                Object[] created = Arrays.copyOf(k.toArray(), fields.size());
                if (sortIndex >= 0) {
                    created[fields.size() - 1] = row[sortIndex];
                }
                return created;
            });
            String pivot = Arrays.stream(colKeys).mapToObj(index -> String.valueOf(row[index])).collect(Collectors.joining("ε"));
            for (ReportField index : indexes) {
                int column = pivotColumns.indexOf(pivot + "β" + index.getUniqueKey());
                if (column >= 0) {
                    result[rowKeys.length + column] = row[rowMeta.getFieldIndex(alias(index))];
                }
            }
        }
        dataSet.close();
        return new DataSet(new RowMeta(fields.toArray(new Field[0])), new ArrayList<>(rows.values()));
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
