/*
 * Turns report field sort settings into SortFieldInfo entries for a complex-object query context.
 * genSortFieldInfos orders fields by sort sequence and maps ASC, DESC and CUSTOM to the query's
 * sort codes. initSortField filters out excluded unique keys and stores the resulting list on the
 * context. resetDepSortField inserts helper latitude fields ahead of fields sorted by another
 * field, giving each helper the target's sort, so a helper yields its own entry if it then passes
 * through genSortFieldInfos.
 */
package kd.hr.hrptmc.business.repcalculate.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;

/**
 * @description 报表字段排序：把字段上的排序方式转为查询的排序字段
 */
public class SortFieldUtil {

    /**
     * 按排序序号生成排序字段：升序、降序照用，自定义排序为用户定义顺序，其他不排序
     *
     * @param fields   报表字段
     * @param reportId 报表id
     * @return 排序字段
     */
    public static List<SortFieldInfo> genSortFieldInfos(List<ReportField> fields, Long reportId) {
        // The stream sort is stable, so fields with equal sortSeq keep their input order.
        List<ReportField> sorted = fields.stream().sorted(Comparator.comparingInt(ReportField::getSortSeq)).collect(Collectors.toList());
        List<SortFieldInfo> sortFieldInfos = new ArrayList<>(sorted.size());
        for (ReportField field : sorted) {
            String sortord;
            if (SortEnum.ASC.getValue().equals(field.getSortord())) {
                sortord = SortFieldInfo.SORTORD_ASC;
            } else if (SortEnum.DESC.getValue().equals(field.getSortord())) {
                sortord = SortFieldInfo.SORTORD_DESC;
            } else if (SortEnum.CUSTOM.getValue().equals(field.getSortord())) {
                sortord = SortFieldInfo.SORTORD_USER_DEFINED;
            } else {
                // Any other sortord, including null and FIELD, produces no entry.
                continue;
            }
            SortFieldInfo sortFieldInfo = new SortFieldInfo();
            sortFieldInfo.setFieldAlias(field.getFieldAlias());
            sortFieldInfo.setSortord(sortord);
            sortFieldInfo.setDataType(DataTypeEnum.of(field.getFieldType()));
            // seq counts only emitted entries, so it runs 0, 1, 2 with no gaps left by skipped
            // fields.
            sortFieldInfo.setSeq(sortFieldInfos.size());
            sortFieldInfos.add(sortFieldInfo);
        }
        return sortFieldInfos;
    }

    public static void initSortField(HRComplexObjContext context, List<ReportField> fields, Long reportId) {
        initSortField(context, fields, reportId, Collections.emptySet());
    }

    /**
     * 设置查询的排序字段，跳过唯一键在 excludeUniqueKeys 中的字段（如行转列字段）
     */
    public static void initSortField(HRComplexObjContext context, List<ReportField> fields, Long reportId,
            Set<String> excludeUniqueKeys) {
        // excludeUniqueKeys must be non-null; the three-argument overload passes an empty set.
        List<ReportField> sortFields = fields.stream().filter(field -> !excludeUniqueKeys.contains(field.getUniqueKey()))
                .collect(Collectors.toList());
        context.setSortFieldInfoList(genSortFieldInfos(sortFields, reportId));
    }

    /**
     * 按其他字段排序的字段，在其前面加一个按依据字段排序的辅助依赖字段；依据字段即本字段时直接取其排序方式。
     * 返回新列表，原字段不变。
     */
    public static List<ReportField> resetDepSortField(List<ReportField> fields) {
        List<ReportField> result = new ArrayList<>(fields.size());
        Set<String> helperKeys = new HashSet<>(fields.size());
        for (ReportField field : fields) {
            FieldSortInfo fieldSort = field.getFieldSort();
            // Helpers are deduplicated by target field: if fields a and b are both sorted by x,
            // the result is [helper x, a, b], with one helper placed before the first of them.
            if (fieldSort != null && SortEnum.FIELD.getValue().equals(field.getSortord())
                    && helperKeys.add(fieldSort.getNumber() + "_sorthelplati")) {
                LatitudeField helper = new LatitudeField();
                helper.setFieldAlias(fieldSort.getNumber());
                helper.setUniqueKey(fieldSort.getNumber() + "_sorthelplati");
                helper.setFieldType(fieldSort.getFieldType());
                helper.setPropFullPath(fieldSort.getNumber());
                helper.setSortord(fieldSort.getSort());
                // The helper takes its owning field's sortSeq, so after the stable sort in
                // genSortFieldInfos it stays just ahead of that field.
                helper.setSortSeq(field.getSortSeq());
                helper.setFieldSeq(field.getFieldSeq());
                helper.setDependField(true);
                result.add(helper);
            }
            result.add(field);
        }
        return result;
    }
}
