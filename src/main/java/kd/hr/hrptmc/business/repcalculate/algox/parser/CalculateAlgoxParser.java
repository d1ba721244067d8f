/*
 * Sets up the parsers for one report calculation and exposes the field lists the AlgoX job uses.
 * The constructor builds one AlgoXFieldParser from the context and passes it to the row, column
 * and transpose parsers, so all three share one alias registry. It records in parseTypeSet the
 * code of each parser whose parse flag is set. The ...ByTransposeConfig methods start from the row
 * parser's lists and drop entries whose extended alias also appears in the transpose parser's
 * list. Other helpers turn field lists into alias arrays for grouping and ordering.
 */
package kd.hr.hrptmc.business.repcalculate.algox.parser;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algox.DataSetX;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.IReportQueryPlan;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXAggregateIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXEntityPrimitiveIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXPresetIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.ColFieldParser;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.TransposeParser;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

/**
 * 算法执行器解析器
 */
public class CalculateAlgoxParser implements Serializable {

    private static final long serialVersionUID = -754225643283318787L;

    /**
     * Codes stored in parseTypeSet: "0" row, "1" column, "2" transpose.
     */
    public static final String PARSE_ROWFIELD = "0";

    public static final String PARSE_COLFIELD = "1";

    public static final String PARSE_TRANSPOSEFIELD = "2";

    /**
     * Only used in init to build the shared field parser.
     */
    protected HRComplexObjContext complexObjContext;

    protected AlgoXFieldParser algoXFieldParser;

    /**
     * 报表计算信息
     */
    private final ReportCalculateInfo calculateInfo;

    private RowFieldParser rowFieldParser;

    private ColFieldParser colFieldParser;

    private TransposeParser transposeParser;

    /**
     * Filled once in init. The getter returns this same set, so changes made by callers show up
     * here.
     */
    private final Set<String> parseTypeSet = new HashSet<>();

    public CalculateAlgoxParser(IReportQueryPlan reportQueryPlan, ReportCalculateInfo calculateInfo,
                                HRComplexObjContext complexObjContext) {
        this.calculateInfo = calculateInfo;
        this.complexObjContext = complexObjContext;
        init(reportQueryPlan);
    }

    /**
     * 初始化行、列、透视解析器，并记录需要解析的类型
     */
    private void init(IReportQueryPlan reportQueryPlan) {
        // Must be built before the three parsers, since each receives it at construction.
        algoXFieldParser = new AlgoXFieldParser(complexObjContext);
        rowFieldParser = new RowFieldParser(reportQueryPlan, calculateInfo, algoXFieldParser);
        colFieldParser = new ColFieldParser(calculateInfo, algoXFieldParser);
        transposeParser = new TransposeParser(calculateInfo, algoXFieldParser);

        // A code is added only when that parser reports its flag. An empty set means no parser is
        // flagged.
        if (rowFieldParser.isParseFlag()) {
            parseTypeSet.add(PARSE_ROWFIELD);
        }
        if (colFieldParser.isParseFlag()) {
            parseTypeSet.add(PARSE_COLFIELD);
        }
        if (transposeParser.isParseFlag()) {
            parseTypeSet.add(PARSE_TRANSPOSEFIELD);
        }
    }

    /**
     * 没有进行透视配置，没有列字段，且存在行字段
     *
     * @return true:没有进行透视配置，且只有行字段
     */
    public boolean onlyRowField() {
        List<TransposeConfigInfo> transposeConfigInfoList = calculateInfo.getTransposeConfigInfoList();
        List<ReportField> columnFieldList = calculateInfo.getColumnFieldList();
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        // Example: rows present, no columns and no transpose config gives true. Any transpose
        // config or column field gives false even when rows exist. Empty lists count as absent.
        return CollectionUtils.isEmpty(transposeConfigInfoList)
                && CollectionUtils.isEmpty(columnFieldList)
                && !CollectionUtils.isEmpty(rowFieldList);
    }

    /**
     * 是否存在列字段
     *
     * @return true:存在列字段
     */
    public boolean existsColumnField() {
        return !CollectionUtils.isEmpty(calculateInfo.getColumnFieldList());
    }


    public RowFieldParser getRowFieldParser() {
        return rowFieldParser;
    }

    public ColFieldParser getColFieldParser() {
        return colFieldParser;
    }

    public TransposeParser getTransposeParser() {
        return transposeParser;
    }

    /**
     * 获取剔除透视字段外的算法维度字段实体list(普通实体字段、计算字段)
     */
    @SuppressWarnings("rawtypes")
    public List<AlgoXCalculateAlgoXField> getLatitudeFieldListByTransposeConfig() {
        // Fields are matched by extended alias in a nested loop, and the row list's order is kept.
        // An empty transpose list returns every row field.
        List<AlgoXCalculateAlgoXField> latitudeFieldList = rowFieldParser.getLatitudeFieldList();
        List<AlgoXCalculateAlgoXField> transposeLatitudeFieldList = transposeParser.getLatitudeFieldList();
        // 按扩展别名比较，与透视维度字段相同的剔除
        return latitudeFieldList.stream().filter(algoXLatitudeAlgoXField -> {
            for (AlgoXCalculateAlgoXField transposeLatitudeField : transposeLatitudeFieldList) {
                if (algoXLatitudeAlgoXField.getAlgoXAliasExtend().equals(transposeLatitudeField.getAlgoXAliasExtend())) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());
    }

    /**
     * 获取去重后的algoX alias数组
     */
    @SuppressWarnings("rawtypes")
    public String[] getDistinctAlgoXAliasArr(List<AlgoXCalculateAlgoXField> fields) {
        // distinct keeps the first occurrence of each alias in encounter order.
        return fields.stream().map(AlgoXField::getAlgoXAlias).distinct().toArray(String[]::new);
    }

    /**
     * 获取去重后拓展字段的别名，按algoX alias 排序
     */
    @SuppressWarnings("rawtypes")
    public String[] getGroupByAlgoXAliasExtendArr(List<AlgoXCalculateAlgoXField> rowLatitudeFieldList) {
        // 获取维度字段去重后的algoX alias
        String[] latitudeFieldAlgoXAliasArr = getDistinctAlgoXAliasArr(rowLatitudeFieldList);
        // 根据维度字段algoX alias 从rowFieldParser中取第一个匹配字段的alias extend
        List<String> resultList = new ArrayList<>();
        // The output follows the order in which aliases first appear in the argument, not a sorted
        // order. For each alias it takes the extended alias of the first match in the row parser's
        // full latitude list, not in the argument. Example: row fields (a, a_1) and (a, a_2) give
        // just "a_1". An alias missing from the row parser's list adds nothing, so the result can
        // be shorter than the distinct alias array.
        for (String latitudeFieldAlgoXAlias : latitudeFieldAlgoXAliasArr) {
            for (AlgoXCalculateAlgoXField algoxCalculateAlgoxField : rowFieldParser.getLatitudeFieldList()) {
                if (latitudeFieldAlgoXAlias.equals(algoxCalculateAlgoxField.getAlgoXAlias())) {
                    resultList.add(algoxCalculateAlgoxField.getAlgoXAliasExtend());
                    break;
                }
            }
        }
        return resultList.toArray(new String[0]);
    }

    /**
     * 获取剔除透视字段外的普通实体指标字段实体list(普通实体指标字段)
     */
    public List<AlgoXEntityPrimitiveIndexAlgoXField> getEntityPrimitiveIndexFieldListByTransposeConfig() {
        // Same filter as the latitude list: row entity index fields whose extended alias matches a
        // transpose one are dropped, in the original order.
        List<AlgoXEntityPrimitiveIndexAlgoXField> entityPrimitiveIndexFieldList = rowFieldParser.getEntityPrimitiveIndexFieldList();
        List<AlgoXEntityPrimitiveIndexAlgoXField> transposeEntityPrimitiveIndexFieldList = transposeParser.getEntityPrimitiveIndexFieldList();
        // 按扩展别名比较，与透视指标字段相同的剔除
        return entityPrimitiveIndexFieldList.stream().filter(algoXEntityPrimitiveIndexAlgoxField -> {
            for (AlgoXEntityPrimitiveIndexAlgoXField transposeEntityPrimitiveIndexField : transposeEntityPrimitiveIndexFieldList) {
                if (algoXEntityPrimitiveIndexAlgoxField.getAlgoXAliasExtend().equals(transposeEntityPrimitiveIndexField.getAlgoXAliasExtend())) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());
    }

    /**
     * 获取剔除透视字段外的聚合指标字段实体list
     */
    public List<AlgoXAggregateIndexAlgoXField> getAggregateIndexFieldListByTransposeConfig() {
        // Same filter applied to the aggregate index lists.
        List<AlgoXAggregateIndexAlgoXField> aggregateIndexFieldList = rowFieldParser.getAggregateIndexFieldList();
        List<AlgoXAggregateIndexAlgoXField> transposeAggregateIndexFieldList = transposeParser.getAggregateIndexFieldList();
        // 按扩展别名比较，与透视指标字段相同的剔除
        return aggregateIndexFieldList.stream().filter(algoXAggregateIndexAlgoxField -> {
            for (AlgoXAggregateIndexAlgoXField transposeAggregateIndexField : transposeAggregateIndexFieldList) {
                if (algoXAggregateIndexAlgoxField.getAlgoXAliasExtend().equals(transposeAggregateIndexField.getAlgoXAliasExtend())) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());
    }

    /**
     * 获取剔除透视字段外的预设指标字段实体list
     */
    @ExcludeFromJacocoGeneratedReport
    public List<AlgoXPresetIndexAlgoXField> getPresetIndexFieldListByTransposeConfig() {
        List<AlgoXPresetIndexAlgoXField> presetIndexFieldList = rowFieldParser.getPresetIndexFieldList();
        List<AlgoXPresetIndexAlgoXField> transposePresetIndexAlgoxFieldList = transposeParser.getPresetIndexFieldList();
        // Same filter written as a loop; the flag breaks at the first match, and unmatched fields
        // are kept in row order.
        List<AlgoXPresetIndexAlgoXField> returnList = Lists.newArrayListWithExpectedSize(presetIndexFieldList.size());
        boolean exist;
        for (AlgoXPresetIndexAlgoXField algoXPresetIndexAlgoXField : presetIndexFieldList) {
            exist = false;
            for (AlgoXPresetIndexAlgoXField transposePresetIndexAlgoXField : transposePresetIndexAlgoxFieldList) {
                if (algoXPresetIndexAlgoXField.getAlgoXAliasExtend().equals(transposePresetIndexAlgoXField.getAlgoXAliasExtend())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                returnList.add(algoXPresetIndexAlgoXField);
            }
        }
        return returnList;
    }

    /**
     * 获取行维度字段alias extend数组
     */
    public String[] getLatitudeFieldAlgoxAliasExtendOrderByArrByTransposeConfig(
            @SuppressWarnings("rawtypes") List<AlgoXCalculateAlgoXField> rowLatitudeFieldList) {
        // Unlike the group-by helper, this keeps duplicates and the given order, one extended
        // alias per field.
        return rowLatitudeFieldList.stream().map(AlgoXField::getAlgoXAliasExtend).toArray(String[]::new);
    }

    public Set<String> getParseTypeSet() {
        return parseTypeSet;
    }

    public String[] getLatitudeFieldAlgoXAliasExtendOrder(DataSetX dataSetX) {
        // The order comes from the row parser, which receives the dataset.
        return rowFieldParser.getRowOrderAliasExtendArray(dataSetX);
    }
}
