/*
 * Builds the distinct column-dimension value combinations for a table header. getAllDimensionData
 * keeps only the configured column fields' aliases in each row and drops repeats, comparing rows
 * by the list of their DimensionData IDs. convertToObjMapList turns combinations into
 * alias-to-value maps.
 */
package kd.hr.hrptmc.business.repcalculate.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.business.service.complexobj.model.DimensionData;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * @description 列维度取值：查询出的列维度值组合，去重后作为表头的全部列
 */
public class ColumnAllValueHelper {

    private final HRComplexObjContext complexObjContext;

    private final List<ReportField> columnFieldList;

    public ColumnAllValueHelper(HRComplexObjContext complexObjContext, List<ReportField> columnFieldList) {
        this.complexObjContext = complexObjContext;
        this.columnFieldList = columnFieldList;
    }

    /**
     * 列维度值组合，只保留列维度字段，按首次出现的顺序去重
     */
    public List<Map<String, DimensionData>> getAllDimensionData(List<Map<String, DimensionData>> dimensionData) {
        // A LinkedHashSet of ID lists keeps first-seen order, and lists compare element by
        // element. Example: two rows with IDs [1, 5] match, so the second is dropped, while [5, 1]
        // counts as different, because the order follows columnFieldList.
        LinkedHashSet<List<Object>> seen = new LinkedHashSet<>();
        List<Map<String, DimensionData>> result = new ArrayList<>(dimensionData.size());
        for (Map<String, DimensionData> row : dimensionData) {
            Map<String, DimensionData> columns = new LinkedHashMap<>();
            for (ReportField field : columnFieldList) {
                // Aliases absent from a row are skipped, so one combination can have fewer entries
                // than there are column fields.
                if (row.containsKey(field.getFieldAlias())) {
                    columns.put(field.getFieldAlias(), row.get(field.getFieldAlias()));
                }
            }
            List<Object> key = columns.values().stream().map(DimensionData::getId).collect(Collectors.toList());
            if (seen.add(key)) {
                result.add(columns);
            }
        }
        return result;
    }

    /**
     * 维度值组合转为字段别名到值的映射
     */
    public static List<Map<String, Object>> convertToObjMapList(List<Map<String, DimensionData>> dimensionData) {
        List<Map<String, Object>> result = new ArrayList<>(dimensionData.size());
        for (Map<String, DimensionData> row : dimensionData) {
            Map<String, Object> values = new LinkedHashMap<>();
            // A null DimensionData becomes a null value with its alias kept; entries follow the
            // input map's iteration order.
            row.forEach((alias, data) -> values.put(alias, data == null ? null : data.getValue()));
            result.add(values);
        }
        return result;
    }
}
