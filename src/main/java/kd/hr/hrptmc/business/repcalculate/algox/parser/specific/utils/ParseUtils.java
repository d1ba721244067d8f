/*
 * Collects the field-level helpers used while parsing a report into AlgoX operator fields.
 * getSortFields picks the sorted report fields and adds an ascending copy after any field with a
 * field sort. getVirtualEntityQueryParamInfoWithColList rewrites the old context's virtual-entity
 * query parameters in place, using the new context's column list and sort info regenerated from
 * the report fields. getLatitudeFieldList and addToAllAliasFieldMap index AlgoX fields by their
 * extended alias, so later expression building can find them in report-field order or grouped by
 * base alias.
 */
package kd.hr.hrptmc.business.repcalculate.algox.parser.specific.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityQueryParamInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualFieldInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXAggregateIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXLatitudeAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXOrderAlgoXField;
import kd.hr.hrptmc.business.repcalculate.utils.SortFieldUtil;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * algox解析相关工具类
 */
public class ParseUtils {

    /**
     * Keeps the input order and drops fields whose sort order is empty or NONE. A kept field with
     * a non-null field sort is followed at once by a copy that carries the same alias, unique key,
     * id, sequence and type but always sorts ascending. So [A(desc, fieldSort set), B(none),
     * C(asc)] gives [A(desc), A-copy(asc), C(asc)].
     */
    @ExcludeFromJacocoGeneratedReport
    public static List<ReportField> getSortFields(List<ReportField> fields) {
        List<ReportField> sortFields = Lists.newArrayListWithExpectedSize(fields.size());
        for (ReportField field : fields) {
            if (HRStringUtils.isNotEmpty(field.getSortord()) && !SortEnum.NONE.getValue().equals(field.getSortord())) {
                sortFields.add(field);
                if (field.getFieldSort() != null) {
                    // 若ref字段排序不为0,则不管结果为何,都需要把ref字段的显示字段也作为子排序字段，且为升序
                    ReportField copyField = new ReportField();
                    copyField.setFieldAlias(field.getFieldAlias());
                    copyField.setUniqueKey(field.getUniqueKey());
                    copyField.setFieldId(field.getFieldId());
                    copyField.setSortord(SortEnum.ASC.getValue());
                    copyField.setFieldSeq(field.getFieldSeq());
                    copyField.setFieldType(field.getFieldType());
                    sortFields.add(copyField);
                }
            }
        }
        return sortFields;
    }

    /**
     * 替换虚拟实体的字段信息，这些字段信息用于生成zjson，同时也用于数据mock
     */
    @ExcludeFromJacocoGeneratedReport
    public static VirtualEntityQueryParamInfo getVirtualEntityQueryParamInfoWithColList(HRComplexObjContext oldContext, HRComplexObjContext newContext, List<ReportField> reportFields) {
        // The returned object is the old context's instance, changed in place. If the old context
        // has none, nothing is built and null is returned.
        VirtualEntityQueryParamInfo virtualEntityQueryParamInfo = oldContext.getVirtualEntityQueryParamInfo();
        // The merge function keeps the first field when two report fields share an alias, so later
        // duplicates never supply control or complex types.
        Map<String, ReportField> reportFieldMap = reportFields.stream().collect(Collectors.toMap(ReportField::getFieldAlias, field -> field, (x, y) -> x));
        if (virtualEntityQueryParamInfo != null) {
            // The columns come from the new context, not the old one, so the column dimension list
            // is fully replaced rather than merged.
            List<HRComplexObjFieldInfo> complexObjFieldInfoList = newContext.getComplexObjFieldInfoList();
            List<VirtualFieldInfo> columnDimensionList = Lists.newArrayListWithExpectedSize(complexObjFieldInfoList.size());
            for (HRComplexObjFieldInfo fieldInfo : complexObjFieldInfoList) {
                VirtualFieldInfo virtualFieldInfo = new VirtualFieldInfo(0L, fieldInfo.getAlias(), "");
                ReportField reportField = reportFieldMap.get(fieldInfo.getAlias());
                virtualFieldInfo.setFieldPath(fieldInfo.getFullPath());
                virtualFieldInfo.setFieldValueType(fieldInfo.getDataType());
                virtualFieldInfo.setVirtualEntityId(String.valueOf(virtualEntityQueryParamInfo.getVirtualEntityInfo().getId()));
                // A column is flagged as common only when it has a full path, meaning it maps to a
                // real entity path.
                virtualFieldInfo.setCommonField(HRStringUtils.isNotEmpty(fieldInfo.getFullPath()));
                // Control and complex types are copied only for entity-property fields. Columns
                // with no matching report field, or with another kind of field, keep the defaults
                // from the constructor.
                if (reportField instanceof EntityPropField) {
                    virtualFieldInfo.setControlType(((EntityPropField) reportField).getFieldControlType());
                    virtualFieldInfo.setComplexType(((EntityPropField) reportField).getFieldComplexType());
                }
                columnDimensionList.add(virtualFieldInfo);
            }
            virtualEntityQueryParamInfo.setColumnDimensionList(columnDimensionList);

            // 排序
            // 这里是因为需要排序的ref字段会转成排序字段和其显示字段,所以需要重新生成排序字段信息
            List<SortFieldInfo> sortFieldInfoList = SortFieldUtil.genSortFieldInfos(reportFields, virtualEntityQueryParamInfo.getReportId());
            // A LinkedHashMap keeps the sort priority order. If an alias repeats, its later sort
            // order replaces the earlier value but keeps the first position.
            LinkedHashMap<String, String> sortFieldMap = Maps.newLinkedHashMapWithExpectedSize(sortFieldInfoList.size());
            for (SortFieldInfo sortFieldInfo : sortFieldInfoList) {
                sortFieldMap.put(sortFieldInfo.getFieldAlias(), sortFieldInfo.getSortord());
            }
            virtualEntityQueryParamInfo.setColSortFieldsMap(sortFieldMap);
        }

        return virtualEntityQueryParamInfo;
    }

    /**
     * 获取横向个纵向维度的字段
     *
     * @param fieldList             字段列表
     * @param latitudeFieldMap      纬度字段map
     * @param aggregateIndexFieldMap 指标字段map
     */
    public static List<AlgoXCalculateAlgoXField> getLatitudeFieldList(List<ReportField> fieldList,
                                                                      Map<String, AlgoXLatitudeAlgoXField> latitudeFieldMap,
                                                                      Map<String, AlgoXAggregateIndexAlgoXField> aggregateIndexFieldMap) {
        // Both streams use Collectors.toMap without a merge function, so a repeated extended alias
        // within one stream throws IllegalStateException. If a latitude field and an
        // aggregate-index field share a key, putAll lets the aggregate entry replace the latitude
        // one.
        Map<String, AlgoXCalculateAlgoXField> fieldMap = Maps.newHashMapWithExpectedSize(fieldList.size());
        // 纬度字段集合,作为空心字段,不生成表达式,剔除
        fieldMap.putAll(latitudeFieldMap.values().stream().filter(algoXLatitudeAlgoXField -> !algoXLatitudeAlgoXField.getLatitudeField().isDependField()).collect(Collectors.toMap(AlgoXField::getAlgoXAliasExtend, Function.identity())));
        // 子指标需要生成表达式,但是不需要分组,剔除
        fieldMap.putAll(aggregateIndexFieldMap.values().stream()
                .filter(algoXAggregateIndexAlgoXField -> !algoXAggregateIndexAlgoXField.getAggregateIndexField().isIndexField())
                // 剔除作为空心的指标
                .filter(algoXAggregateIndexAlgoXField -> !algoXAggregateIndexAlgoXField.getAggregateIndexField().isDependField())
                .collect(Collectors.toMap(AlgoXField::getAlgoXAliasExtend, Function.identity())));


        // The result follows the order of fieldList, not the order of either map. Report fields
        // with no surviving AlgoX field are skipped.
        List<AlgoXCalculateAlgoXField> returnList = Lists.newArrayListWithExpectedSize(fieldList.size());
        for (ReportField field : fieldList) {
            // The lookup key is built the same way as getAlgoXAliasExtend keys: the report alias
            // with AlgoX alias replacement applied, combined with the unique key.
            String algoXAliasExtend = AlgoXCalculateAlgoXField.buildAlgoXAliasExtend(AlgoXFieldInfo.replaceAlgoxAlias(field.getFieldAlias()), field.getUniqueKey());
            AlgoXCalculateAlgoXField algoXField = fieldMap.get(algoXAliasExtend);
            if (algoXField != null) {
                returnList.add(algoXField);
            }
        }

        return returnList;
    }

    /**
     * 增加到所属的AllAlgoXField的Map中
     */
    public static void addToAllAliasFieldMap(AlgoXField field, Map<String, Map<String, AlgoXField>> allAliasFieldMap) {
        // Fields with no AlgoX alias cannot be grouped, so they are ignored silently.
        if (field == null || field.getAlgoXAlias() == null) {
            return;
        }

        // Order fields are left out because their expressions are computed separately.
        if (field instanceof AlgoXOrderAlgoXField) {
            //排序字段单独计算表达式
            return;
        }

        // 如果没有则放进去
        allAliasFieldMap.putIfAbsent(field.getAlgoXAlias(), Maps.newHashMapWithExpectedSize(16));
        // Builds a two-level index from base alias to extended alias to field. putIfAbsent makes
        // sure the inner map exists before computeIfPresent inserts into it. A second field with
        // the same extended alias replaces the first.
        allAliasFieldMap.computeIfPresent(field.getAlgoXAlias(), (key, map) -> {
            map.put(field.getAlgoXAliasExtend(), field);
            return map;
        });
    }
}
