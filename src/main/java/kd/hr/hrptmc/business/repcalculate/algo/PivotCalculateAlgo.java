package kd.hr.hrptmc.business.repcalculate.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

/**
 * 行转列报表的 dataSet 计算算法类：转列维度的每种取值组合与每个值字段成为一列，列名为维度值以 ε 连接、
 * 再以 β 连接值字段唯一键，如 SalesεMaleβsalary；其余列相同的行合为一行，格中的值按值字段的计算方式汇总
 */
public class PivotCalculateAlgo extends CalculateAlgo {

    private static final String SORT_INDEX = "rptdbsortidx";

    public PivotCalculateAlgo(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjContext) {
        super(calculateInfo, complexObjContext);
    }

    @Override
    public DataSet calculate(int start, int limit) {
        return renewFieldName(transpose(getData(start, limit), start, limit));
    }

    /**
     * 行转列，列名用转换后的别名（见 fieldBiMap）读取
     */
    protected DataSet transpose(DataSet dataSet, int start, int limit) {
        RowMeta rowMeta = dataSet.getRowMeta();
        Set<String> transposedColumns = new HashSet<>();
        List<int[]> dimIndexes = new ArrayList<>();
        List<List<ReportField>> valueFields = new ArrayList<>();
        for (TransposeConfigInfo config : calculateInfo.getTransposeConfigInfoList()) {
            dimIndexes.add(config.getTransposeFieldList().stream().mapToInt(field -> rowMeta.getFieldIndex(alias(field))).toArray());
            valueFields.add(config.getTransposeValueFieldList());
            config.getTransposeFieldList().forEach(field -> transposedColumns.add(alias(field)));
            config.getTransposeValueFieldList().forEach(field -> transposedColumns.add(alias(field)));
        }
        int[] keyIndexes = Arrays.stream(rowMeta.getFieldNames())
                .filter(name -> !transposedColumns.contains(name) && !SORT_INDEX.equals(name))
                .mapToInt(rowMeta::getFieldIndex).toArray();
        int sortIndex = rowMeta.getFieldIndex(SORT_INDEX, false);

        // 转列列名：每组配置下维度值组合按出现顺序
        List<LinkedHashSet<String>> pivotValues = new ArrayList<>();
        for (int i = 0; i < dimIndexes.size(); i++) {
            pivotValues.add(new LinkedHashSet<>());
        }
        Map<List<Object>, Object[]> keyRows = new LinkedHashMap<>();
        Map<List<Object>, Map<String, List<Object>>> cellValues = new LinkedHashMap<>();
        for (Object[] row : dataSet.rows()) {
            List<Object> key = Arrays.stream(keyIndexes).mapToObj(index -> row[index]).collect(Collectors.toList());
            keyRows.putIfAbsent(key, row);
            Map<String, List<Object>> values = cellValues.computeIfAbsent(key, k -> new LinkedHashMap<>());
            for (int i = 0; i < dimIndexes.size(); i++) {
                String pivot = Arrays.stream(dimIndexes.get(i)).mapToObj(index -> String.valueOf(row[index])).collect(Collectors.joining("ε"));
                pivotValues.get(i).add(pivot);
                for (ReportField valueField : valueFields.get(i)) {
                    values.computeIfAbsent(pivot + "β" + valueField.getUniqueKey(), k -> new ArrayList<>())
                            .add(row[rowMeta.getFieldIndex(alias(valueField))]);
                }
            }
        }
        List<Field> fields = Arrays.stream(keyIndexes).mapToObj(rowMeta::getField).collect(Collectors.toList());
        List<String> pivotColumns = new ArrayList<>();
        List<String> functions = new ArrayList<>();
        for (int i = 0; i < dimIndexes.size(); i++) {
            for (String pivot : pivotValues.get(i)) {
                for (ReportField valueField : valueFields.get(i)) {
                    pivotColumns.add(pivot + "β" + valueField.getUniqueKey());
                    String function = ReportFieldUtils.getIndexCalcFunction(valueField);
                    functions.add(function == null ? "sum" : function);
                    fields.add(new Field(pivot + "β" + valueField.getUniqueKey(), DataType.BigDecimalType));
                }
            }
        }
        if (sortIndex >= 0) {
            fields.add(rowMeta.getField(sortIndex));
        }
        List<Object[]> rows = new ArrayList<>(keyRows.size());
        keyRows.forEach((key, first) -> {
            Object[] row = new Object[fields.size()];
            for (int i = 0; i < keyIndexes.length; i++) {
                row[i] = first[keyIndexes[i]];
            }
            Map<String, List<Object>> values = cellValues.get(key);
            for (int i = 0; i < pivotColumns.size(); i++) {
                row[keyIndexes.length + i] = aggregate(values.get(pivotColumns.get(i)), functions.get(i));
            }
            if (sortIndex >= 0) {
                row[fields.size() - 1] = first[sortIndex];
            }
            rows.add(row);
        });
        return new DataSet(new RowMeta(fields.toArray(new Field[0])), rows);
    }

    private String alias(ReportField field) {
        return fieldBiMap.getOrDefault(field.getUniqueKey(), field.getUniqueKey());
    }

    private static BigDecimal aggregate(List<Object> values, String function) {
        if (values == null) {
            return null;
        }
        BigDecimal[] acc = new BigDecimal[2];
        values.forEach(value -> PivotHelper.accumulate(acc, value, function, BigDecimal.ONE, false));
        return PivotHelper.result(acc, function);
    }
}
