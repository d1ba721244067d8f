/*
 * Map function that projects each row onto a fixed list of source column indexes worked out once
 * in the constructor. The result keeps every column named in allFieldName, then appends a copy of
 * each report field's alias column under that field's unique key. Output names can be renamed
 * through fieldAliasMap, and map only reads the precomputed indexes.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * @description 保留报表字段的列，并把按字段别名查出的值复制到字段唯一键的列；给出别名映射时列名换成映射的别名
 */
public class CopyFieldMapFunction extends MapFunction {

    private static final long serialVersionUID = 1L;

    /**
     * Entry i is the input column that feeds output field i of resultRowMeta.
     */
    private final int[] sourceIndexes;

    private final RowMeta resultRowMeta;

    public CopyFieldMapFunction(List<ReportField> needCopyFieldList, String[] allFieldName, RowMeta rowMeta) {
        this(needCopyFieldList, allFieldName, rowMeta, null);
    }

    public CopyFieldMapFunction(List<ReportField> needCopyFieldList, String[] allFieldName, RowMeta rowMeta,
            Map<String, String> fieldAliasMap) {
        // names tracks output names before renaming, so a unique key already among allFieldName or
        // earlier copies is not added again.
        List<String> names = new ArrayList<>(Arrays.asList(allFieldName));
        List<Integer> indexes = new ArrayList<>();
        List<Field> fields = new ArrayList<>();
        for (String name : allFieldName) {
            indexes.add(rowMeta.getFieldIndex(name));
            fields.add(new Field(rename(name, fieldAliasMap), rowMeta.getField(name).getDataType()));
        }
        for (ReportField field : needCopyFieldList) {
            int index = rowMeta.getFieldIndex(field.getFieldAlias(), false);
            // A field whose alias is absent from the input is skipped. For example, alias "age" at
            // index 3 with unique key "age_1" adds output column age_1 holding a copy of index 3.
            if (index >= 0 && !names.contains(field.getUniqueKey())) {
                names.add(field.getUniqueKey());
                indexes.add(index);
                fields.add(new Field(rename(field.getUniqueKey(), fieldAliasMap), rowMeta.getField(index).getDataType()));
            }
        }
        this.sourceIndexes = indexes.stream().mapToInt(Integer::intValue).toArray();
        this.resultRowMeta = new RowMeta(fields.toArray(new Field[0]));
    }

    private static String rename(String name, Map<String, String> fieldAliasMap) {
        // Names without an entry, or with no map given, stay unchanged.
        return fieldAliasMap == null || !fieldAliasMap.containsKey(name) ? name : fieldAliasMap.get(name);
    }

    @Override
    public Object[] map(Row row) {
        // Output position i reads input column sourceIndexes[i], so one input column can appear
        // more than once.
        return Arrays.stream(sourceIndexes).mapToObj(row::get).toArray();
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
