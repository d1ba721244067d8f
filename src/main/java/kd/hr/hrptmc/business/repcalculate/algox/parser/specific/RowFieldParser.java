/*
 * Sorts a report's row fields by kind into separate maps, each keyed by the field's extended AlgoX
 * alias, builds the list of row sort fields, and answers alias and unique-key lookups against
 * those maps. The constructor reads the query plan's order fields first, because latitude fields
 * look up their sort settings there while init walks the row field list. Each field that is
 * registered is wrapped with the AlgoXFieldInfo that algoXFieldParser returns for its alias.
 * Latitude, entity primitive, aggregate and preset fields are also added to allAliasFieldMap
 * through ParseUtils, which the alias-based lookups read. getRowOrderAliasExtendArray turns the
 * sort list into "alias order" strings for a given DataSetX.
 */
package kd.hr.hrptmc.business.repcalculate.algox.parser.specific;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algox.DataSetX;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.IReportQueryPlan;
import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.business.service.complexobj.model.OrderField;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXAggregateIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXEntityPrimitiveIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXLatitudeAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXNonAggIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXOrderAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXPresetIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.parser.AlgoXFieldParser;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.utils.ParseUtils;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * 行map
 */
public class RowFieldParser implements Serializable {
    private static final long serialVersionUID = 183197466249346977L;
    /**
     * LinkedHashMap keeps row-field order, so the list getters return fields in the order they
     * appear in rowFieldList.
     */
    private final Map<String, AlgoXLatitudeAlgoXField> latitudeFieldMap = new LinkedHashMap<>();
    private final Map<String, AlgoXEntityPrimitiveIndexAlgoXField> entityPrimitiveIndexFieldMap = new LinkedHashMap<>();
    private final Map<String, AlgoXAggregateIndexAlgoXField> aggregateIndexFieldMap = new LinkedHashMap<>();
    private final Map<String, AlgoXPresetIndexAlgoXField> presetIndexFieldMap = new LinkedHashMap<>();
    private final Map<String, AlgoXNonAggIndexAlgoXField> nonAggIndexFieldMap = new LinkedHashMap<>();
    private final List<ReportField> rowFieldList;
    /**
     * Filled while latitude fields are put; init may then filter and sort it by order sequence.
     */
    private final List<AlgoXOrderAlgoXField> rowOrderFieldList = Lists.newArrayListWithExpectedSize(10);
    /**
     * Stays this empty map when the query plan has no order fields; otherwise initQueryOrder
     * replaces it with a map keyed by order alias.
     */
    private Map<String, OrderField> queryOrderFieldMap = Maps.newHashMapWithExpectedSize(16);
    protected AlgoXFieldParser algoXFieldParser;
    /**
     * Outer map is read with a plain or converted AlgoX alias; each inner map holds the fields
     * registered under that alias. ParseUtils fills it for every kind except non-aggregate index
     * fields.
     */
    private final Map<String, Map<String, AlgoXField>> allAliasFieldMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * True only when the calculate info had a non-empty row field list.
     */
    private boolean parseFlag;

    /**
     * Order matters: queryOrderFieldMap must be filled before init, since putLatitudeField reads
     * it, and rowFieldList and algoXFieldParser must be set before init uses them.
     */
    public RowFieldParser(IReportQueryPlan reportQueryPlan, ReportCalculateInfo calculateInfo, AlgoXFieldParser algoXFieldParser) {
        initQueryOrder(reportQueryPlan);
        this.rowFieldList = calculateInfo.getRowFieldList();
        this.algoXFieldParser = algoXFieldParser;
        parseFlag = init(calculateInfo);
    }

    /**
     * Returns false without touching any map when the row field list is null or empty.
     */
    private boolean init(ReportCalculateInfo calculateInfo) {
        boolean parseFlag = false;
        if (!CollectionUtils.isEmpty(rowFieldList)) {
            for (ReportField reportField : rowFieldList) {
                // The type checks are separate ifs, not else-ifs, so a field matching more than
                // one type is put into each matching map.
                if (reportField instanceof LatitudeField) {
                    LatitudeField latitudeField = (LatitudeField) reportField;
                    putLatitudeField(latitudeField, calculateInfo);
                }

                if (reportField instanceof EntityPrimitiveIndexField) {
                    EntityPrimitiveIndexField entityPrimitiveIndexField = (EntityPrimitiveIndexField) reportField;
                    putEntityPrimitiveIndexField(entityPrimitiveIndexField);
                }

                if (reportField instanceof AggregateIndexField) {
                    AggregateIndexField aggregateIndexField = (AggregateIndexField) reportField;
                    putAggregateIndexField(aggregateIndexField);
                }

                if (reportField instanceof PresetIndexField) {
                    putPresetIndexField((PresetIndexField) reportField);
                }

                if (reportField instanceof NonAggregateIndexField) {
                    putNonAggIndexField((NonAggregateIndexField) reportField);
                }
            }

            // If at least one sort field has an order sequence, fields without one are dropped and
            // the rest sorted ascending; seqs [2, null, 1] give [1, 2]. If none has a sequence,
            // insertion order is kept.
            if (rowOrderFieldList.stream().anyMatch(field -> field.getOrderSeq() != null)) {
                rowOrderFieldList.removeIf(field -> field.getOrderSeq() == null);
                rowOrderFieldList.sort(Comparator.comparingInt(AlgoXOrderAlgoXField::getOrderSeq));
            }
            parseFlag = true;
        }
        return parseFlag;
    }

    /**
     * Duplicate aliases keep the first order field, because the merge function returns x; a null
     * list leaves the map empty.
     */
    private void initQueryOrder(IReportQueryPlan reportQueryPlan) {
        List<OrderField> orderFields = reportQueryPlan.getOrderFields();
        if (orderFields != null) {
            queryOrderFieldMap = orderFields.stream().collect(Collectors.toMap(OrderField::getAlias, orderField -> orderField, (x, y) -> x));
        }
    }

    /**
     * Registers the latitude field, then adds a sort entry unless tree display is on or its sort
     * order is NONE.
     */
    private void putLatitudeField(LatitudeField latitudeField, ReportCalculateInfo calculateInfo) {
        String fieldAlias = latitudeField.getFieldAlias();

        AlgoXFieldInfo algoxFieldInfo = algoXFieldParser.getAlgoXFieldInfo(fieldAlias);
        AlgoXLatitudeAlgoXField algoXLatitudeField = new AlgoXLatitudeAlgoXField(latitudeField, algoxFieldInfo);

        latitudeFieldMap.put(algoXLatitudeField.getAlgoXAliasExtend(), algoXLatitudeField);
        ParseUtils.addToAllAliasFieldMap(algoXLatitudeField, allAliasFieldMap);

        String sortOrder = latitudeField.getSortord();
        AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        // With admin-org tree display enabled, latitude fields never contribute sort fields.
        if (adminOrgSummaryInfo != null && adminOrgSummaryInfo.getTreeShow()) {
            return;
        }
        if (!SortEnum.NONE.getValue().equals(sortOrder)) {
            // A matching order field from the query plan wins; the third constructor argument
            // marks it custom when the field's sort order equals CUSTOM.
            OrderField orderField = queryOrderFieldMap.get(fieldAlias);
            if (orderField != null) {
                AlgoXOrderAlgoXField orderAlgoXField = new AlgoXOrderAlgoXField(orderField, latitudeField, SortEnum.CUSTOM.getValue().equals(sortOrder));
                orderAlgoXField.setDependSortField(latitudeField.isDependField());
                rowOrderFieldList.add(orderAlgoXField);
            } else if ("0".equals(calculateInfo.getReportType()) || kd.bos.util.CollectionUtils.isNotEmpty(calculateInfo.getTransposeConfigInfoList())) {
                // The alias is used both as alias and name, and the data type comes from the
                // field's own type.
                orderField = new OrderField(fieldAlias, fieldAlias, DataTypeEnum.of(latitudeField.getFieldType()), SortEnum.ASC.getValue(), false);
                AlgoXOrderAlgoXField orderAlgoXField = new AlgoXOrderAlgoXField(orderField, latitudeField, false);
                rowOrderFieldList.add(orderAlgoXField);
            }
        }

    }

    /**
     * Wraps the field with its AlgoX info and registers it in its own map and in allAliasFieldMap.
     */
    private void putEntityPrimitiveIndexField(EntityPrimitiveIndexField entityPrimitiveIndexField) {
        String fieldAlias = entityPrimitiveIndexField.getFieldAlias();

        AlgoXFieldInfo algoxFieldInfo = algoXFieldParser.getAlgoXFieldInfo(fieldAlias);
        AlgoXEntityPrimitiveIndexAlgoXField algoXEntityPrimitiveIndexField = new AlgoXEntityPrimitiveIndexAlgoXField(entityPrimitiveIndexField, algoxFieldInfo);

        entityPrimitiveIndexFieldMap.put(algoXEntityPrimitiveIndexField.getAlgoXAliasExtend(), algoXEntityPrimitiveIndexField);
        ParseUtils.addToAllAliasFieldMap(algoXEntityPrimitiveIndexField, allAliasFieldMap);
    }

    /**
     * Same registration steps as the entity primitive case, for aggregate index fields.
     */
    private void putAggregateIndexField(AggregateIndexField aggregateIndexField) {
        String fieldAlias = aggregateIndexField.getFieldAlias();

        AlgoXFieldInfo algoxFieldInfo = algoXFieldParser.getAlgoXFieldInfo(fieldAlias);
        AlgoXAggregateIndexAlgoXField algoxAggregateIndexAlgoxField = new AlgoXAggregateIndexAlgoXField(aggregateIndexField, algoxFieldInfo);

        aggregateIndexFieldMap.put(algoxAggregateIndexAlgoxField.getAlgoXAliasExtend(), algoxAggregateIndexAlgoxField);
        ParseUtils.addToAllAliasFieldMap(algoxAggregateIndexAlgoxField, allAliasFieldMap);
    }

    /**
     * Same registration steps, for preset index fields.
     */
    @ExcludeFromJacocoGeneratedReport
    private void putPresetIndexField(PresetIndexField presetIndexField) {
        String fieldAlias = presetIndexField.getFieldAlias();
        AlgoXFieldInfo algoxFieldInfo = algoXFieldParser.getAlgoXFieldInfo(fieldAlias);

        AlgoXPresetIndexAlgoXField algoxPresetIndexAlgoxField = new AlgoXPresetIndexAlgoXField(presetIndexField, algoxFieldInfo);

        presetIndexFieldMap.put(algoxPresetIndexAlgoxField.getAlgoXAliasExtend(), algoxPresetIndexAlgoxField);
        ParseUtils.addToAllAliasFieldMap(algoxPresetIndexAlgoxField, allAliasFieldMap);
    }

    /**
     * No AlgoXFieldInfo is fetched and the field is not added to allAliasFieldMap, so only
     * getUniqueKeyByAlgoXAliasExtend can find it.
     */
    @ExcludeFromJacocoGeneratedReport
    private void putNonAggIndexField(NonAggregateIndexField nonAggregateIndexField) {
        AlgoXNonAggIndexAlgoXField algoXNonAggIndexAlgoXField = new AlgoXNonAggIndexAlgoXField(nonAggregateIndexField);
        nonAggIndexFieldMap.put(algoXNonAggIndexAlgoXField.getAlgoXAliasExtend(), algoXNonAggIndexAlgoXField);
    }

    public List<AlgoXCalculateAlgoXField> getLatitudeFieldList() {
       // Builds the result in ParseUtils from the row field list plus the latitude and aggregate
       // maps.
       return ParseUtils.getLatitudeFieldList(rowFieldList, latitudeFieldMap, aggregateIndexFieldMap);
    }


    public List<AlgoXEntityPrimitiveIndexAlgoXField> getEntityPrimitiveIndexFieldList() {
        // Leaves out fields marked as depend fields; getEntityPrimitiveIndexFieldListWithDp keeps
        // them.
        return entityPrimitiveIndexFieldMap.values().stream().filter(algoXEntityPrimitiveIndexAlgoXField ->
                !algoXEntityPrimitiveIndexAlgoXField.getEntityPrimitiveIndexField().isDependField()).collect(Collectors.toList());
    }

    public List<AlgoXAggregateIndexAlgoXField> getAggregateIndexFieldList() {
        // Keeps only aggregate fields whose isIndexField is true.
        return aggregateIndexFieldMap.values().stream()
                .filter(algoXAggregateIndexAlgoXField -> algoXAggregateIndexAlgoXField.getAggregateIndexField().isIndexField())
                .collect(Collectors.toList());
    }

    public List<AlgoXPresetIndexAlgoXField> getPresetIndexFieldList() {
        // Leaves out preset fields marked as depend fields; getPresetIndexFieldListWithDp keeps
        // them.
        return presetIndexFieldMap.values().stream()
                .filter(algoXPresetIndexAlgoXField -> !algoXPresetIndexAlgoXField.getPresetIndexField().isDependField())
                .collect(Collectors.toList());
    }

    /**
     * 生成包含依赖字段的所有实体指标字段列表
     *
     * @return List
     */
    public List<AlgoXEntityPrimitiveIndexAlgoXField> getEntityPrimitiveIndexFieldListWithDp() {
        // Copies the values into a new list, so changing the result does not change the map.
        return new ArrayList<>(entityPrimitiveIndexFieldMap.values());
    }

    /**
     * 生成包含依赖字段的所有聚合指标字段列表
     *
     * @return List
     */
    public List<AlgoXAggregateIndexAlgoXField> getAggregateIndexFieldListWithDp() {
        // Uses the same isIndexField filter as getAggregateIndexFieldList.
        return aggregateIndexFieldMap.values().stream()
                .filter(algoXAggregateIndexAlgoXField -> algoXAggregateIndexAlgoXField.getAggregateIndexField().isIndexField())
                .collect(Collectors.toList());
    }

    /**
     * 生成包含依赖字段的所有预设指标字段列表
     *
     * @return List
     */
    public List<AlgoXPresetIndexAlgoXField> getPresetIndexFieldListWithDp() {
        // Copies every preset field, depend fields included.
        return new ArrayList<>(presetIndexFieldMap.values());
    }

    /**
     * Checks latitude, entity primitive, aggregate, preset and then non-aggregate fields; the
     * first map holding the key decides, and null means no map has it.
     */
    public String getUniqueKeyByAlgoXAliasExtend(String algoXAliasExtend) {
        AlgoXLatitudeAlgoXField latitudeAlgoXField = latitudeFieldMap.get(algoXAliasExtend);
        if (latitudeAlgoXField != null) {
            return latitudeAlgoXField.getLatitudeField().getUniqueKey();
        }

        AlgoXEntityPrimitiveIndexAlgoXField algoXEntityPrimitiveIndexAlgoxField = entityPrimitiveIndexFieldMap.get(algoXAliasExtend);
        if (algoXEntityPrimitiveIndexAlgoxField != null) {
            return algoXEntityPrimitiveIndexAlgoxField.getEntityPrimitiveIndexField().getUniqueKey();
        }

        AlgoXAggregateIndexAlgoXField algoXAggregateIndexAlgoxField = aggregateIndexFieldMap.get(algoXAliasExtend);
        if (algoXAggregateIndexAlgoxField != null) {
            return algoXAggregateIndexAlgoxField.getAggregateIndexField().getUniqueKey();
        }

        AlgoXPresetIndexAlgoXField algoXPresetIndexAlgoxField = presetIndexFieldMap.get(algoXAliasExtend);
        if (algoXPresetIndexAlgoxField != null) {
            return algoXPresetIndexAlgoxField.getPresetIndexField().getUniqueKey();
        }

        AlgoXNonAggIndexAlgoXField algoXNonAggIndexAlgoXField = nonAggIndexFieldMap.get(algoXAliasExtend);
        if (algoXNonAggIndexAlgoXField != null) {
            return algoXNonAggIndexAlgoXField.getNonAggregateIndexField().getUniqueKey();
        }

        return null;
    }

    /**
     * Only latitude fields are checked; any other kind, or an unknown alias, gives false.
     */
    public boolean checkIfDependField(String algoXAliasExtend) {
        AlgoXLatitudeAlgoXField latitudeAlgoXField = latitudeFieldMap.get(algoXAliasExtend);
        if (latitudeAlgoXField != null) {
           return latitudeAlgoXField.getLatitudeField().isDependField();
        }

        return false;
    }

    public String getAlgoXAliasExtend(ReportField reportField) {
        // The field alias is converted with replaceAlgoxAlias before the lookup, and the result is
        // the extended alias of the first field in that group with the same unique key, or null.
        Map<String, AlgoXField> algoXExtendToFieldMap = allAliasFieldMap.get(AlgoXFieldInfo.replaceAlgoxAlias(reportField.getFieldAlias()));
        if (algoXExtendToFieldMap != null) {
            for (Map.Entry<String, AlgoXField> algoXFieldEntry : algoXExtendToFieldMap.entrySet()) {
                AlgoXField algoXField = algoXFieldEntry.getValue();
                if (algoXField.getUniqueKey().equals(reportField.getUniqueKey())) {
                    return algoXField.getAlgoXAliasExtend();
                }
            }
        }

        return null;
    }

    /**
     * Collects the unique keys of every field registered under the alias, in a set, so repeated
     * keys appear once.
     */
    public Set<String> getUniqueKeyByAlgoXAlias(String algoXAlias) {
        Set<String> algoXAliasExtendList = Sets.newHashSetWithExpectedSize(16);
        Map<String, AlgoXField> algoXExtendToFieldMap = allAliasFieldMap.get(algoXAlias);
        if (algoXExtendToFieldMap != null) {
            for (Map.Entry<String, AlgoXField> algoXFieldEntry : algoXExtendToFieldMap.entrySet()) {
                AlgoXField algoXField = algoXFieldEntry.getValue();
                algoXAliasExtendList.add(algoXField.getUniqueKey());
            }
        }

        // The preset map is keyed by extended alias, so this adds a key only when the given alias
        // equals a preset field's extended alias.
        AlgoXPresetIndexAlgoXField algoXPresetIndexAlgoXField = presetIndexFieldMap.get(algoXAlias);
        if (algoXPresetIndexAlgoXField != null) {
            algoXAliasExtendList.add(algoXPresetIndexAlgoXField.getUniqueKey());
        }

        return algoXAliasExtendList;
    }

    /**
     * Joins three sources: fields registered under the alias, preset fields whose plain or
     * extended alias matches, and sort fields matching either way.
     */
    public Set<String> getAlgoXAliasExtend(String algoXAlias) {
        Set<String> algoXAliasExtendList = Sets.newHashSetWithExpectedSize(16);
        Map<String, AlgoXField> algoXExtendToFieldMap = allAliasFieldMap.get(algoXAlias);
        if (algoXExtendToFieldMap != null) {
            for (Map.Entry<String, AlgoXField> algoXFieldEntry : algoXExtendToFieldMap.entrySet()) {
                AlgoXField algoXField = algoXFieldEntry.getValue();
                algoXAliasExtendList.add(algoXField.getAlgoXAliasExtend());
            }
        }

        // Preset fields are scanned in full, since the map key alone cannot match a plain alias.
        for (AlgoXPresetIndexAlgoXField algoxPresetIndexAlgoxField : presetIndexFieldMap.values()) {
            if (algoxPresetIndexAlgoxField.getAlgoXAlias().equals(algoXAlias)
                    || algoxPresetIndexAlgoxField.getAlgoXAliasExtend().equals(algoXAlias)) {
                algoXAliasExtendList.add(algoxPresetIndexAlgoxField.getAlgoXAliasExtend());
            }
        }

        // Sort fields are included too, so an alias that only appears as a sort column still
        // yields its extended alias.
        for (AlgoXOrderAlgoXField latitudeAlgoXField : rowOrderFieldList) {
            if (latitudeAlgoXField.getAlgoXAlias().equals(algoXAlias)
                    || latitudeAlgoXField.getAlgoXAliasExtend().equals(algoXAlias)) {
                algoXAliasExtendList.add(latitudeAlgoXField.getAlgoXAliasExtend());
            }
        }

        return algoXAliasExtendList;
    }

    public List<AlgoXOrderAlgoXField> getRowOrderFieldList() {
        // Returns the list itself, so changes made by callers affect later calls.
        return rowOrderFieldList;
    }

    /**
     * Builds "alias order" strings, first from the row sort fields (in query mode "2" with the
     * sorted indexes among them by sort sequence) and then, in query mode "2", from latitude fields
     * added with ascending order.
     */
    public String[] getRowOrderAliasExtendArray(DataSetX dataSetX) {
        HRComplexObjContext context = algoXFieldParser.getContext();
        Set<String> fieldSet = Sets.newHashSetWithExpectedSize(allAliasFieldMap.size());
        List<AlgoXCalculateAlgoXField> latitudeFieldList = null;
        if ("2".equals(context.getQueryMode())) {
            latitudeFieldList = getLatitudeFieldList();
        }

        List<String> orderList = Lists.newArrayListWithExpectedSize(rowOrderFieldList.size());
        List<Integer> orderSeqs = new ArrayList<>();
        for (AlgoXOrderAlgoXField orderAlgoXField : rowOrderFieldList) {
            String algoXAliasExtend = orderAlgoXField.getAlgoXAliasExtend();
            // Sort fields whose column is absent from the dataset's row meta are skipped.
            int fieldIndex =  dataSetX.getRowMeta().getFieldIndex(algoXAliasExtend, false);
            if (fieldIndex == -1) {
                continue;
            }
            // fieldSet keeps each alias to one entry; a later sort field with the same extended
            // alias is dropped.
            if (fieldSet.add(algoXAliasExtend)) {
                orderList.add(algoXAliasExtend + " " + orderAlgoXField.getOrder());
                orderSeqs.add(orderAlgoXField.getOrderSeq() == null ? Integer.MAX_VALUE : orderAlgoXField.getOrderSeq());
            }
        }
        // 汇总时按指标排序：汇总后的指标列按其升序、降序，与上面的排序字段一起按排序序号排列
        if (latitudeFieldList != null) {
            Map<String, ReportField> indexFields = new LinkedHashMap<>();
            entityPrimitiveIndexFieldMap.forEach((alias, field) -> indexFields.put(alias, field.getEntityPrimitiveIndexField()));
            aggregateIndexFieldMap.forEach((alias, field) -> indexFields.put(alias, field.getAggregateIndexField()));
            presetIndexFieldMap.forEach((alias, field) -> indexFields.put(alias, field.getPresetIndexField()));
            indexFields.forEach((alias, field) -> {
                boolean sorted = SortEnum.ASC.getValue().equals(field.getSortord()) || SortEnum.DESC.getValue().equals(field.getSortord());
                if (sorted && dataSetX.getRowMeta().getFieldIndex(alias, false) >= 0 && fieldSet.add(alias)) {
                    int position = (int) orderSeqs.stream().filter(seq -> seq <= field.getSortSeq()).count();
                    orderList.add(position, alias + " " + field.getSortord());
                    orderSeqs.add(position, field.getSortSeq());
                }
            });
        }
        // In query mode "2", latitude fields not already sorted are added with ascending order;
        // with sort [a desc] and latitude [a, b], the result is "a desc" followed by b with the
        // ascending constant.
        if (latitudeFieldList != null && !latitudeFieldList.isEmpty()) {
            for (AlgoXCalculateAlgoXField algoXField : latitudeFieldList) {
                // The alias is marked as seen before its column is checked, so a latitude alias
                // missing from the dataset is skipped and not retried.
                if (fieldSet.add(algoXField.getAlgoXAliasExtend())) {
                    int fieldIndex =  dataSetX.getRowMeta().getFieldIndex(algoXField.getAlgoXAliasExtend(), false);
                    if (fieldIndex == -1) {
                        continue;
                    }
                    orderList.add(algoXField.getAlgoXAliasExtend() + " " + SortFieldInfo.SORTORD_ASC);
                }
            }
        }

        // The result is empty when there are no sort fields and no extra latitude fields.
        return orderList.toArray(new String[0]);
    }

    /**
     * False means the parser had no row fields and every map and list is empty.
     */
    public boolean isParseFlag() {
        return parseFlag;
    }

    public Map<String, OrderField> getQueryOrderFieldMap() {
        // Returns the live map built from the query plan, or the initial empty map.
        return queryOrderFieldMap;
    }
}
