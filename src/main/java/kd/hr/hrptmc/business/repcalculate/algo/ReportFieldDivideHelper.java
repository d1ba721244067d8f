/*
 * Static helpers that pick latitude fields out of report field lists. A latitude is a
 * LatitudeField or an AggregateIndexField flagged as a latitude. The helpers turn these fields
 * into query field infos through ReportFieldUtils, with or without dependent fields.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * @description 报表字段划分：从行、列字段中取出维度字段
 */
public class ReportFieldDivideHelper {

    /**
     * 行上的维度字段（含作为维度的聚合字段），不含行转列的维度
     */
    public static List<ReportField> getRowLatitudeFields(ReportCalculateInfo calculateInfo, Set<String> transLatitude) {
        // Exclusion is by unique key; transLatitude must not be null, since contains is called on
        // it for every latitude.
        return calculateInfo.getRowFieldList().stream().filter(ReportFieldDivideHelper::isLatitude)
                .filter(field -> !transLatitude.contains(field.getUniqueKey())).collect(Collectors.toList());
    }

    private static boolean isLatitude(ReportField field) {
        return field instanceof LatitudeField
                || field instanceof AggregateIndexField && ((AggregateIndexField) field).isLatitudeField();
    }

    /**
     * 维度字段的查询字段，不含依赖字段及 excludeUniqueKeys 中的字段
     */
    public static List<HRComplexObjFieldInfo> getComplexObjLatitudeFieldList(List<ReportField> fields, Set<String> excludeUniqueKeys) {
        // A null exclude set is passed on as an empty set, so nothing is excluded.
        return ReportFieldUtils.getGroupByComplexObjFieldInfos(fields.stream().filter(ReportFieldDivideHelper::isLatitude)
                .collect(Collectors.toList()), excludeUniqueKeys == null ? Collections.emptySet() : excludeUniqueKeys);
    }

    /**
     * 维度字段的查询字段，含依赖字段，不含 excludeUniqueKeys 中的字段
     */
    public static List<HRComplexObjFieldInfo> getComplexObjLatitudeFieldListWithDp(List<ReportField> fields, Set<String> excludeUniqueKeys) {
        // Unlike the method above, no latitude filter is applied, so every field not excluded by
        // unique key is passed on.
        return ReportFieldUtils.getGroupByComplexFieldsWithDepend(fields.stream()
                .filter(field -> excludeUniqueKeys == null || !excludeUniqueKeys.contains(field.getUniqueKey()))
                .collect(Collectors.toList()));
    }
}
