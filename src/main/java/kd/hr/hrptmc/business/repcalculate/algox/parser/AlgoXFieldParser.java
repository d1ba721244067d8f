/*
 * Collects, per field alias, the AlgoXFieldInfo entries an AlgoX calculation needs, kept in three
 * maps: plain entity fields, formula fields and preset indexes. Construction runs init once. It
 * first maps relation aliases to entity numbers from the context's join relations, because path
 * parsing depends on that map. It then splits the context's field list and finally adds the preset
 * indexes. A formula field also registers the plain fields it references, so their columns get
 * added too. getAlgoXFieldInfo searches the plain map, then the formula map, then the preset map.
 */
package kd.hr.hrptmc.business.repcalculate.algox.parser;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * algox执行器字段解析
 */
public class AlgoXFieldParser implements Serializable {

    private static final long serialVersionUID = 9040589370130912845L;

    /**
     * Exposed through getContext and readable by subclasses; init reads its join relations, field
     * list and preset list.
     */
    protected final HRComplexObjContext context;
    /**
     * key=alias，普通实体字段（非透视字段）的算法字段信息
     */
    private final Map<String, AlgoXFieldInfo> allFieldInfoMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * key=alias，公式字段的算法字段信息
     */
    private final Map<String, AlgoXFieldInfo> calculateFieldInfoMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * key=alias，预设指标的算法字段信息
     */
    private final Map<String, AlgoXFieldInfo> presetIndexFieldInfoMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * key=relentityalias ,value=relentitynumber 关联实体别名和编号的映射
     */
    private final Map<String, String> entityAliasToNumberMap = Maps.newHashMapWithExpectedSize(16);

    public AlgoXFieldParser(HRComplexObjContext context) {
        this.context = context;
        init();
    }

    private void init() {
        // 维护关联实体别名到编号的映射关系
        List<HRComplexObjJoinRelation> joinRelationList = context.getJoinRelationList();
        // A null join list leaves the map empty. Every getPrefixFullPath call then returns null,
        // and every entity field is built as a main-entity field.
        if (joinRelationList != null) {
            for (HRComplexObjJoinRelation joinRelation : joinRelationList) {
                entityAliasToNumberMap.put(joinRelation.getRelEntityAlias(), joinRelation.getRelEntityNumber());
            }
        }

        // 解析实体字段信息
        parseAndAddEntityFieldInfo(context.getComplexObjFieldInfoList());
        // 添加预设指标
        List<HRComplexObjFieldInfo> presetIndexFieldInfoList = context.getPresetIndexFieldInfoList();
        if (presetIndexFieldInfoList != null) {
            presetIndexFieldInfoList.forEach(this::addPresetIndexFieldInfo);
        }
    }

    /**
     * 混合查询字段中包含实体字段和计算字段，因此需要区分出来
     *
     * @param complexObjFieldInfoList 查询配置字段
     */
    public void parseAndAddEntityFieldInfo(List<HRComplexObjFieldInfo> complexObjFieldInfoList) {
        // Field type "1" marks an entity field; any other type is handled as a formula. The set is
        // built before the loop, so a formula that references a formula listed later is still
        // recognised.
        Set<String> calculateFieldSet = complexObjFieldInfoList.stream()
                .filter(complexObjFieldInfo1 -> !HRStringUtils.equals(complexObjFieldInfo1.getFieldType(), "1"))
                .map(HRComplexObjFieldInfo::getAlias).collect(Collectors.toSet());
        // If two entries share an alias, the later one wins through the merge function.
        Map<String, HRComplexObjFieldInfo> complexObjFieldAliasMap = complexObjFieldInfoList.stream()
                .collect(Collectors.toMap(HRComplexObjFieldInfo::getAlias, context -> context, (x, y) -> y));
        Set<String> refFieldAliasSet;

        for (HRComplexObjFieldInfo complexObjFieldInfo : complexObjFieldInfoList) {
            if (HRStringUtils.equals(complexObjFieldInfo.getFieldType(), "1")) {
                addEntityFieldInfo(complexObjFieldInfo);
            } else {
                // The reference set is iterated without a null check, so every non-entity field
                // must supply one, even if empty.
                refFieldAliasSet = complexObjFieldInfo.getRefFieldAliasSet();
                for (String refFieldAlias : refFieldAliasSet) {
                    // 引用的既非公式字段、也非分析对象透视指标的字段，添加为普通实体字段
                    if (!isCalculateField(refFieldAlias, calculateFieldSet)
                            && !complexObjFieldInfo.getRefFieldIsAnObjPivotIndexSet().contains(refFieldAlias)) {
                        // A referenced field that is in the list keeps its own full path.
                        // Otherwise the path is derived from the alias and the relation map.
                        HRComplexObjFieldInfo refFieldInfo = complexObjFieldAliasMap.get(refFieldAlias);
                        if (refFieldInfo == null) {
                            // 引用字段不在查询配置字段中，按别名解析添加
                            addEntityFieldInfo(refFieldAlias);
                        } else {
                            // 非公式字段，添加普通实体字段信息
                            addEntityFieldInfo(refFieldInfo);
                        }
                    }
                }
                // Added after its references. A later formula with the same alias replaces this
                // entry.
                addCalculateFieldInfo(complexObjFieldInfo);
            }
        }
    }

    /**
     * 添加算法普通实体字段（非透视字段）的算法字段信息
     *
     * @param fieldInfo 复杂对象实体字段信息
     */
    public void addEntityFieldInfo(HRComplexObjFieldInfo fieldInfo) {
        String alias = fieldInfo.getAlias();
        String prefixFullPath = getPrefixFullPath(fieldInfo);
        // The first registration of an alias wins. A field added earlier as a formula reference is
        // not rebuilt when its own list entry is reached.
        AlgoXFieldInfo algoxFieldInfo = allFieldInfoMap.get(alias);
        if (algoxFieldInfo == null) {
            // No relation-entity prefix means the field belongs to the main entity.
            algoxFieldInfo = HRStringUtils.isEmpty(prefixFullPath) ? AlgoXFieldInfo.createMainFieldInfo(fieldInfo)
                    : AlgoXFieldInfo.createRelFieldInfo(fieldInfo);
            allFieldInfoMap.put(alias, algoxFieldInfo);
        }
    }

    /**
     * 添加不属于复杂对象配置字段的引用字段，全路径由别名解析得到
     */
    @ExcludeFromJacocoGeneratedReport
    public void addEntityFieldInfo(String alias) {
        // Example: with join alias "r1" mapped to number "entA", alias "r1.name" becomes
        // "entA.name". Its prefix "entA" is a known number, so a relation field is built. An alias
        // whose first segment is not a join alias keeps its text as the path.
        String fullPath = parseAliasReturnFullPath(alias);
        String prefixFullPath = getPrefixFullPath(fullPath);
        AlgoXFieldInfo algoxFieldInfo = allFieldInfoMap.get(alias);
        if (algoxFieldInfo == null) {
            HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo(fullPath, alias);
            algoxFieldInfo = HRStringUtils.isEmpty(prefixFullPath) ? AlgoXFieldInfo.createMainFieldInfo(fieldInfo)
                    : AlgoXFieldInfo.createRelFieldInfo(fieldInfo);
            allFieldInfoMap.put(alias, algoxFieldInfo);
        }
    }

    /**
     * 添加计算字段的算法字段信息
     *
     * @param complexObjFieldInfo 复杂对象实体字段信息
     */
    public void addCalculateFieldInfo(HRComplexObjFieldInfo complexObjFieldInfo) {
        calculateFieldInfoMap.put(complexObjFieldInfo.getAlias(),
                AlgoXFieldInfo.createCalculateFieldInfo(complexObjFieldInfo));
    }

    /**
     * 添加预设指标的算法字段信息
     *
     * @param complexObjFieldInfo 复杂对象实体字段信息
     */
    @ExcludeFromJacocoGeneratedReport
    public void addPresetIndexFieldInfo(HRComplexObjFieldInfo complexObjFieldInfo) {
        // Preset indexes use the same factory as formula fields but are kept in their own map. A
        // repeated alias overwrites the earlier entry.
        presetIndexFieldInfoMap.put(complexObjFieldInfo.getAlias(),
                AlgoXFieldInfo.createCalculateFieldInfo(complexObjFieldInfo));
    }

    /**
     * 判断是否为公式字段
     *
     * @param refFieldAlias 引用字段别名
     */
    public boolean isCalculateField(String refFieldAlias, Set<String> calculateFieldSet) {
        return calculateFieldSet.contains(refFieldAlias);
    }

    /**
     * 普通实体字段（非透视字段）
     *
     * @param alias alias
     * @return nullable
     */
    public AlgoXFieldInfo getNormalAlgoXFieldInfo(String alias) {
        return allFieldInfoMap.get(alias);
    }

    /**
     * 计算字段
     *
     * @param alias alias
     * @return nullable
     */
    public AlgoXFieldInfo getCalculateFieldInfo(String alias) {
        return calculateFieldInfoMap.get(alias);
    }

    /**
     * 依次查找普通实体字段、计算字段和预设指标字段
     *
     * @param alias alias
     * @return nullable
     */
    public AlgoXFieldInfo getAlgoXFieldInfo(String alias) {
        // An alias present in several maps resolves by precedence: plain field, then formula, then
        // preset. The result is null if none of the maps holds it.
        AlgoXFieldInfo algoxFieldInfo = getNormalAlgoXFieldInfo(alias);
        if (algoxFieldInfo != null) {
            return algoxFieldInfo;
        }
        AlgoXFieldInfo calculateFieldInfo = getCalculateFieldInfo(alias);
        if (calculateFieldInfo != null) {
            return calculateFieldInfo;
        }
        return presetIndexFieldInfoMap.get(alias);
    }

    public HRComplexObjContext getContext() {
        return context;
    }

    private String parseFullPathReturnPrefix(String alias) {
        // Returns the text before the first dot, or the whole string when there is no dot.
        return alias.split("\\.")[0];
    }

    public String getPrefixFullPath(HRComplexObjFieldInfo fieldInfo) {
        return getPrefixFullPath(fieldInfo.getFullPath());
    }

    /**
     * 获取前缀全路径
     *
     * @param fullPath fullPath
     * @return 前缀为关联实体编号时返回该前缀，否则返回null
     */
    public String getPrefixFullPath(String fullPath) {
        String prefixFullPath = null;
        // A null or dotless path has no prefix and is treated as a main-entity path.
        if (fullPath != null && fullPath.contains(".")) {
            prefixFullPath = parseFullPathReturnPrefix(fullPath);
            // The prefix must equal an entity number, not an alias, hence the value lookup.
            // containsValue scans every value in the map.
            if (!entityAliasToNumberMap.containsValue(prefixFullPath)) {
                prefixFullPath = null;
            }
        }
        return prefixFullPath;

    }

    private String parseAliasReturnFullPath(String alias) {
        String prefixAlias = parseFullPathReturnPrefix(alias);
        return parseAliasReturnFullPath(prefixAlias, alias);
    }

    /**
     * 解析字段别名返回全路径（有的字段没有全路径）
     *
     * @param relEntityAlias 关联实体别名
     * @param fieldAlias     字段别名
     * @return full path
     */
    @ExcludeFromJacocoGeneratedReport
    public String parseAliasReturnFullPath(String relEntityAlias, String fieldAlias) {
        if (containsRelEntity(relEntityAlias)) {
            String entityNumber = getRelEntityNumber(relEntityAlias);
            // Only the leading alias is swapped; the rest, starting at the dot, is kept unchanged,
            // e.g. "r1.name" becomes "entA.name".
            return entityNumber + fieldAlias.substring(relEntityAlias.length());
        }
        return fieldAlias;
    }

    /**
     * 是否包含关联实体
     *
     * @param relEntityAlias rel entity alias
     * @return true or false
     */
    public boolean containsRelEntity(String relEntityAlias) {
        // True only for aliases taken from the context's join relations.
        return entityAliasToNumberMap.containsKey(relEntityAlias);
    }

    /**
     * get rel entity number
     *
     * @param relEntityAlias rel entity alias
     * @return rel entity number
     */
    @ExcludeFromJacocoGeneratedReport
    public String getRelEntityNumber(String relEntityAlias) {
        return entityAliasToNumberMap.get(relEntityAlias);
    }

}
