/*
 * Turns report design fields into complex-object field descriptors for grouping and aggregation,
 * and picks the aggregate function for index fields. Latitude fields, and aggregate fields used as
 * latitudes, become group-by descriptors through the three converter methods. addBaseDataIdField
 * adds an id grouping field beside a base-data name or number field. It changes the caller's alias
 * set, field list and index map in place, so one set of these must be shared across calls for a
 * report.
 */
package kd.hr.hrptmc.business.repcalculate.utils;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.BasedataEntityType;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;

public class ReportFieldUtils {
    /**
     * 获取指标计算函数
     */
    public static String getIndexCalcFunction(ReportField field) {
        // Returns null for any other field type, and for an aggregate field not flagged as an
        // index.
        String calcFunction = null;
        if (field instanceof EntityPrimitiveIndexField) {
            EntityPrimitiveIndexField primitiveIndexField = (EntityPrimitiveIndexField) field;
            calcFunction = primitiveIndexField.getCalcFunction();
        } else if (field instanceof AggregateIndexField) {
            AggregateIndexField aggregateIndexField = (AggregateIndexField) field;
            if (aggregateIndexField.isIndexField()) {
                calcFunction = aggregateIndexField.getCalcFunction();
            }
        } else if (field instanceof PresetIndexField) {
            // 预置指标，均值
            calcFunction = "avg";
        }
        return calcFunction;
    }

    public static String genGroupByCalFieldAlias(String fieldAlias, String calFunction) {
        // Joins alias and function with the α character; for example "salary" and "sum" give
        // "salaryαsum".
        return fieldAlias + "α" + calFunction;
    }

    public static HRComplexObjFieldInfo entityField2ComplexField(EntityPropField field) {
        // Uses the full property path as the expression, while the aggregate converter uses the
        // calc formula and the preset converter uses the alias.
        HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo(field.getPropFullPath()
                , "1", field.getFieldAlias());
        fieldInfo.setDataType(DataTypeEnum.of(field.getFieldType()));
        fieldInfo.setDependField(field.isDependField());
        fieldInfo.setTimeZoneInfo(field.getTimeZoneInfo());
        return fieldInfo;
    }


    /**
     * Passes the formula's dependent field set on as reference aliases; unlike the entity
     * converter, no time zone is copied.
     */
    public static HRComplexObjFieldInfo aggregateIndexField2ComplexField(AggregateIndexField field) {
        HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo(field.getCalcFormulaInfo()
                , "3", field.getFieldAlias());
        fieldInfo.setDataType(DataTypeEnum.of(field.getFieldType()));
        fieldInfo.setRefFieldAliasSet(field.getDependentFieldSet());
        fieldInfo.setDependField(field.isDependField());
        return fieldInfo;
    }

    /**
     * Preset indexes have no expression of their own, so the alias serves as both expression and
     * alias, and the data type is always BIGDECIMAL.
     */
    public static HRComplexObjFieldInfo presetIndexField2ComplexField(PresetIndexField field) {
        HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo(field.getFieldAlias()
                , "4", field.getFieldAlias());
        fieldInfo.setDataType(DataTypeEnum.BIGDECIMAL);
        fieldInfo.setDependField(field.isDependField());
        return fieldInfo;
    }

    /**
     * Unlike getGroupByComplexObjFieldInfos, this keeps dependent fields and sorts by field
     * sequence. Only latitude fields and aggregate fields flagged as latitude pass the filter.
     */
    public static List<HRComplexObjFieldInfo> getGroupByComplexFieldsWithDepend(List<ReportField> groupFieldList) {
        return groupFieldList.stream()
                .filter(field -> {
                    if (field instanceof LatitudeField) {
                        return true;
                    } else if (field instanceof AggregateIndexField) {
                        return ((AggregateIndexField) field).isLatitudeField();
                    } else {
                        return false;
                    }
                })
                .sorted(Comparator.comparingInt(ReportField::getFieldSeq))
                .map(field -> {
                    if (field instanceof LatitudeField) {
                        return entityField2ComplexField((EntityPropField) field);
                    } else {
                        return aggregateIndexField2ComplexField((AggregateIndexField) field);
                    }
                }).collect(Collectors.toList());
    }

    /**
     * Keeps the input order and drops dependent fields and any field whose unique key is in
     * transLatitude. Any remaining field that is not a LatitudeField is cast to
     * AggregateIndexField, so other types would throw ClassCastException here.
     */
    public static List<HRComplexObjFieldInfo> getGroupByComplexObjFieldInfos(List<ReportField> latitudeFieldList, Set<String> transLatitude) {
        return latitudeFieldList.stream()
                .filter(reportField -> !reportField.isDependField())
                .filter(reportField -> !transLatitude.contains(reportField.getUniqueKey()))
                .map(reportField -> {
                    if (reportField instanceof LatitudeField) {
                        return entityField2ComplexField((EntityPropField) reportField);
                    } else {
                        return aggregateIndexField2ComplexField((AggregateIndexField) reportField);
                    }
                }).collect(Collectors.toList());
    }

    /**
     * 基础资料分组维度，id字段补充
     *
     * @param reportField      维度指标字段
     */
    public static void addBaseDataIdField(ReportField reportField, MainEntityTypeUtil mainEntityTypeUtil
            , Set<String> latitudeUKs
            , List<ReportField> copyFieldList
            , Map<String, Integer> pkIdIndexMap) {
        if (reportField instanceof LatitudeField) {
            LatitudeField latitudeField = (LatitudeField) reportField;
            String fieldAlias = latitudeField.getFieldAlias();
            // Applies only when the alias contains a dot after its first character and the field
            // is an admin org, base data or historical base data reference.
            if (fieldAlias.indexOf('.') > 0 &&
                    (FieldComplexType.ADMIN_ORG == latitudeField.getFieldComplexType()
                            || FieldComplexType.BASE_DATA == latitudeField.getFieldComplexType()
                            || FieldComplexType.HIS_BASE_DATA == latitudeField.getFieldComplexType())) {
                // 如果分组表达式中的最后一段为名称或编码属性，则补充id字段
                String baseDataNumber = latitudeField.getBaseDataNumber();
                BasedataEntityType mainEntityType = (BasedataEntityType) mainEntityTypeUtil.getMainEntityType(baseDataNumber);
                String nameProperty = mainEntityType.getNameProperty();
                String numberProperty = mainEntityType.getNumberProperty();
                // Only name or number paths get an id; for example, alias "dept.name" with name
                // property "name" yields "dept.id". An empty name or number property never
                // matches.
                if (HRStringUtils.isNotEmpty(numberProperty) && fieldAlias.endsWith("." + numberProperty)
                        || HRStringUtils.isNotEmpty(nameProperty) && fieldAlias.endsWith("." + nameProperty)) {
                    String pkFieldAlias = fieldAlias.substring(0, fieldAlias.lastIndexOf('.') + 1) + "id";
                    // latitudeUKs records the aliases already present, so each base-data path adds
                    // at most one id field, even when both its name and number are grouped.
                    if (!latitudeUKs.contains(pkFieldAlias)) {
                        Class<?> propertyType = mainEntityType.getPrimaryKey().getPropertyType();
                        String pkType;
                        // Any primary key type other than String is treated as long.
                        if (propertyType == String.class) {
                            pkType = "string";
                        } else {
                            pkType = "long";
                        }
                        // The new field copies the source's depend flag and takes no sort order of
                        // its own. It is appended to copyFieldList, and its position goes into
                        // pkIdIndexMap for the lookup below.
                        latitudeUKs.add(pkFieldAlias);
                        String propFullPath = latitudeField.getPropFullPath();
                        // Trims the full path the same way as the alias; for example "a.b.name"
                        // becomes "a.b.id".
                        String pkFieldFullPath = propFullPath.substring(0, propFullPath.lastIndexOf('.') + 1) + "id";
                        LatitudeField pkLatitudeField = new LatitudeField();
                        pkLatitudeField.setPropFullPath(pkFieldFullPath);
                        pkLatitudeField.setFieldAlias(pkFieldAlias);
                        pkLatitudeField.setUniqueKey(pkFieldAlias);
                        pkLatitudeField.setFieldType(pkType);
                        pkLatitudeField.setBaseDataNumber(baseDataNumber);
                        pkLatitudeField.setFieldComplexType(latitudeField.getFieldComplexType());
                        pkLatitudeField.setDependField(latitudeField.isDependField());
                        pkLatitudeField.setSortord(SortEnum.NONE.getValue());
                        // 沿用原字段的排序序号
                        pkLatitudeField.setSortSeq(latitudeField.getSortSeq());
                        copyFieldList.add(pkLatitudeField);
                        pkIdIndexMap.put(pkFieldAlias, copyFieldList.size() - 1);
                    } else {
                        // 如果id已存在，则需要继承被依赖属性
                        Integer index = pkIdIndexMap.get(pkFieldAlias);
                        ReportField pkIdField = null;
                        if (index != null) {
                            pkIdField = copyFieldList.get(index);
                        } else {
                            Optional<ReportField> optional = copyFieldList.stream()
                                    .filter(field -> field.getFieldAlias().equals(pkFieldAlias)).findAny();
                            if (optional.isPresent()) {
                                pkIdField = optional.get();
                            }
                        }
                        // Only a dependent id field is updated. Once any name or number field for
                        // the path is non-dependent, the id stays non-dependent; for example, a
                        // dependent id paired with a non-dependent name becomes non-dependent.
                        if (pkIdField != null && pkIdField.isDependField()) {
                            pkIdField.setDependField(latitudeField.isDependField());
                        }
                    }
                }
            }
        }
    }

    public static String getKey(ReportBodyRowInfo reportBodyRowInfo, String key) {
        return reportBodyRowInfo._getK().get(key);
    }
}
