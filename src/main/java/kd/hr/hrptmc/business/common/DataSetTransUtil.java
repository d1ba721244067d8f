/*
 * Converts between lists of name-to-value maps and kd.bos.algo DataSets. listToDataset builds a
 * DataSet whose columns follow the given field list, dataSetToList reads every row back into a map
 * keyed by column name, and values copies a row's leading values into an array.
 */
package kd.hr.hrptmc.business.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * @description 行数据列表与 DataSet 互转
 */
public class DataSetTransUtil {

    /**
     * 按字段顺序取每行的值建 DataSet，行中没有的字段为 null
     */
    public static DataSet listToDataset(List<Map<String, Object>> dataList, List<Field> fieldList) {
        // The Algo instance is named after this class, and the row meta is fixed by fieldList, so
        // map keys that are not in the list are ignored.
        DataSetBuilder builder = Algo.create(DataSetTransUtil.class.getName())
                .createDataSetBuilder(new RowMeta(fieldList.toArray(new Field[0])));
        for (Map<String, Object> data : dataList) {
            // Values are taken in fieldList order, so column i of each row holds the value of
            // field i.
            builder.append(fieldList.stream().map(field -> data.get(field.getName())).toArray());
        }
        return builder.build();
    }

    /**
     * 一行的前 count 个值
     */
    public static Object[] values(Row row, int count) {
        // count must not exceed the row's field count; a count of 0 gives an empty array.
        Object[] values = new Object[count];
        for (int i = 0; i < count; i++) {
            values[i] = row.get(i);
        }
        return values;
    }

    /**
     * 每行转为字段名到值的 Map
     */
    public static List<Map<String, Object>> dataSetToList(DataSet dataSet) {
        String[] fieldNames = dataSet.getRowMeta().getFieldNames();
        List<Map<String, Object>> dataList = new ArrayList<>();
        for (Row row : dataSet) {
            // Each row becomes its own HashMap sized to the column count; iteration order of the
            // map does not follow column order.
            Map<String, Object> data = new HashMap<>(fieldNames.length);
            for (int i = 0; i < fieldNames.length; i++) {
                data.put(fieldNames[i], row.get(i));
            }
            dataList.add(data);
        }
        return dataList;
    }
}
