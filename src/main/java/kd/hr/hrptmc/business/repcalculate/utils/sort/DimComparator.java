/*
 * Decides the order of rows of dimension values, where each row maps a field's unique key to its
 * DimensionData, using a list of report fields taken in turn. The constructor builds, once, a
 * position map for every custom-sorted field. For each field, getOrderValue picks the value to
 * sort on: a custom position, a refer-to order value or the raw value. compare then converts the
 * pair by field type and compares them. The first field whose values differ decides the result,
 * and later fields only break ties.
 */
package kd.hr.hrptmc.business.repcalculate.utils.sort;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.service.complexobj.model.DimensionData;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;

/**
 * 维度比较器
 */
public class DimComparator implements Comparator<Map<String, DimensionData>> {

    /**
     * Fields in priority order: earlier fields decide, and later ones only break ties.
     */
    private final List<ReportField> sortedFields;

    /**
     * Keyed by field unique key and filled once in the constructor; compare and getOrderValue only
     * read it afterwards.
     */
    private final Map<String, Map<String, Integer>> aliasCustomOrderMap;

    public DimComparator(List<ReportField> sortedFields) {
        this.sortedFields = sortedFields;
        this.aliasCustomOrderMap = initCustomOrderMap(sortedFields);
    }

    /**
     * Only fields whose sort order is CUSTOM and that carry a non-null value list get an entry.
     * For example, the list [B, A, C] gives {B=0, A=1, C=2}, so B sorts first ascending. A
     * repeated ID keeps its last index, because later puts overwrite earlier ones.
     */
    @ExcludeFromJacocoGeneratedReport
    private Map<String, Map<String, Integer>> initCustomOrderMap(List<ReportField> sortedFields) {
        Map<String, Map<String, Integer>> aliasCustomOrderMap = Maps.newHashMapWithExpectedSize(sortedFields.size());
        for (ReportField sortedField : sortedFields) {
            if (SortEnum.CUSTOM.getValue().equals(sortedField.getSortord())) {
                CustomSortInfo customSort = sortedField.getCustomSort();
                if (customSort == null) {
                    continue;
                }
                List<String> value = customSort.getValue();
                if (value == null) {
                    continue;
                }
                Map<String, Integer> orderMap = Maps.newHashMapWithExpectedSize(value.size());
                for (int index = 0; index < value.size(); index++) {
                    orderMap.put(value.get(index), index);
                }
                aliasCustomOrderMap.put(sortedField.getUniqueKey(), orderMap);
            }
        }
        return aliasCustomOrderMap;
    }

    /**
     * Returns the first non-zero comparison along sortedFields, or 0 when every field ties. A
     * field sort info, when present, overrides both the direction and the field type used for that
     * field.
     */
    @Override
    @ExcludeFromJacocoGeneratedReport
    public int compare(Map<String, DimensionData> o1, Map<String, DimensionData> o2) {
        int compareResult = 0;
        for (ReportField sortedField : sortedFields) {
            String sorted = sortedField.getSortord();
            FieldSortInfo fieldSort = sortedField.getFieldSort();
            if (fieldSort != null) {
                sorted = fieldSort.getSort();
            }
            Object fieldValue1 = getOrderValue(sortedField, o1);
            Object fieldValue2 = getOrderValue(sortedField, o2);

            // A missing value sorts after a present one. This return happens before the descending
            // flip, so missing values stay last in both directions; two missing values count as a
            // tie.
            if (fieldValue1 == null || fieldValue2 == null) {
                if (fieldValue1 == null && fieldValue2 == null) {
                    continue;
                } else if (fieldValue1 == null) {
                    return 1;
                } else {
                    return -1;
                }
            }
            String fieldType = sortedField.getRealFieldType();
            if (fieldSort != null) {
                fieldType = fieldSort.getFieldType();
            }
            // The comparison kind follows the type. Dates compare by instant, and booleans and
            // decimals are parsed from their text. Two Integers, such as custom positions, compare
            // numerically. Anything else compares as text, where "10" sorts before "9".
            if (DataTypeEnum.DATETIME.getDataTypeKey().equals(fieldType)) {
                Date fieldDateValue1 = convertDate(fieldValue1);
                Date fieldDateValue2 = convertDate(fieldValue2);
                compareResult = fieldDateValue1.compareTo(fieldDateValue2);
            } else if (DataTypeEnum.BOOLEAN.getDataTypeKey().equals(fieldType)) {
                compareResult = Boolean.valueOf(String.valueOf(fieldValue1)).compareTo(Boolean.valueOf(String.valueOf(fieldValue2)));
            } else if (DataTypeEnum.BIGDECIMAL.getDataTypeKey().equals(fieldType)) {
                compareResult = new BigDecimal(String.valueOf(fieldValue1)).compareTo(new BigDecimal(String.valueOf(fieldValue2)));
            } else if (fieldValue1 instanceof Integer && fieldValue2 instanceof Integer) {
                compareResult = ((Integer) fieldValue1).compareTo((Integer) fieldValue2);
            } else {
                compareResult = String.valueOf(fieldValue1).compareTo(String.valueOf(fieldValue2));
            }
            if (compareResult == 0) {
                continue;
            }
            // The sign flips only for DESC, so any other sort word, including CUSTOM, orders
            // ascending.
            if (SortEnum.DESC.getValue().equals(sorted)) {
                compareResult *= -1;
            }
            break;
        }
        return compareResult;
    }

    /**
     * A Date passes through unchanged; anything else is parsed from its text, and a parse failure
     * becomes a KDBizException that names the value.
     */
    @ExcludeFromJacocoGeneratedReport
    private Date convertDate(Object value) {

        if (value instanceof Date) {
            return (Date) value;
        }
        try {
            return HRDateTimeUtils.parseDate(String.valueOf(value));
        } catch (ParseException e) {
            throw new KDBizException(
                String.format(Locale.ROOT,ResManager.loadKDString("日期解析失败。日期为“%1$s”。", "DimComparator_0", "hrmp-hrptmc-business", new Object[0]), value));
        }
    }

    /**
     * This reads getSortord directly, so a CUSTOM field keeps its custom order here even when a
     * field sort info exists. For an EntityPropField, the result is the index of the row's ID in
     * the custom list, or null when the field has no list, the ID is unlisted or the row lacks the
     * field; such rows sort after listed ones. A CUSTOM field of any other kind falls through to
     * its raw value.
     */
    @ExcludeFromJacocoGeneratedReport
    private Object getOrderValue(ReportField field, Map<String, DimensionData> data) {
        String sorted = field.getSortord();
        FieldSortInfo fieldSort = field.getFieldSort();
        String fieldUniqueKey = field.getUniqueKey();
        DimensionData dimValue = data.get(fieldUniqueKey);
        if (SortEnum.CUSTOM.getValue().equals(sorted)) {
            if (field instanceof EntityPropField) {
                Map<String, Integer> orderMap = aliasCustomOrderMap.get(fieldUniqueKey);
                if (orderMap == null) {
                    return null;
                }
                if (dimValue != null) {
                    return orderMap.get(dimValue.getId());
                }
            }
        } else if (fieldSort != null) {
            return dimValue == null ? null : dimValue.getReferToOrderValue();
        }
        if (dimValue != null) {
            return dimValue.getValue();
        }
        return null;
    }

}
