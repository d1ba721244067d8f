/*
 * Base for AlgoX group-reduce functions that build one result row per group. Subclasses call these
 * helpers to copy row-dimension values, fold index values by their summary function and merge sort
 * columns into the result row. The DTO supplies the dimension, order, transpose and row-summary
 * configuration. The helper holds the result row's field list, which it uses to find result
 * positions. The no-argument constructor leaves both references null, and every helper method
 * dereferences them.
 */
package kd.hr.hrptmc.business.repcalculate.algox.func;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.RowMeta;
import kd.bos.algox.GroupReduceFunction;
import kd.bos.algox.RowX;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXOrderAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.func.dto.AlgoxCalculateReduceGroupDTO;
import kd.hr.hrptmc.business.repcalculate.algox.func.util.AlgoXCalculateHelper;
import kd.hr.hrptmc.business.repcalculate.model.RowSummaryInfo;
import kd.hr.hrptmc.business.repcalculate.utils.ObjectComparable;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

/**
 * @description 计算分组相关方法
 */
public abstract class AlgoxCalculateReduceGroupFunction extends GroupReduceFunction {

    private static final long serialVersionUID = 5162607349716315067L;
    /**
     * 计算分组聚合函数参数信息
     */
    protected AlgoxCalculateReduceGroupDTO algoxCalculateReduceGroupDTO;
    /**
     * 计算分组帮助类
     */
    protected AlgoXCalculateHelper algoxCalculateHelper;

    /**
     * 计算分组参数信息构造，集群运算下需要空参
     */
    public AlgoxCalculateReduceGroupFunction() {
    }

    /**
     * 计算分组参数信息构造
     * @param algoxCalculateReduceGroupDTO 计算分组聚合函数参数信息
     */
    public AlgoxCalculateReduceGroupFunction(AlgoxCalculateReduceGroupDTO algoxCalculateReduceGroupDTO) {
        this.algoxCalculateReduceGroupDTO = algoxCalculateReduceGroupDTO;
        this.algoxCalculateHelper = new AlgoXCalculateHelper();
        // Registered before any row is reduced, since getValIndex later resolves result-row
        // positions from an extended alias.
        algoxCalculateHelper.setNewRowMetaFields(getResultRowMeta().getFields());
    }


    /**
     * 拷贝行维度属性
     */
    protected void setLatitudeResultRowX(RowX resultRowX, RowX rowX) {
        // Each dimension is copied by its extended alias, so two dimensions sharing an AlgoX alias
        // still land in separate columns.
        for (AlgoXCalculateAlgoXField algoXLatitudeField : algoxCalculateReduceGroupDTO.getRowLatitudeList()) {
            algoxCalculateHelper.setResultRowX(sourceRowMeta, resultRowX, rowX, algoXLatitudeField.getAlgoXAliasExtend());
        }
    }

    /**
     * 设置计算字段值(排除指标汇总方式和自定义汇总方式为空)
     *
     * @param calcFunction 计算方式(维度排序、自定义排序、指标汇总方式、自定义汇总方式)
     * @param resultRowX 新字段RowX
     * @param rowX 旧字段RowX
     */
    protected void setCalculateResultRowX(String calcFunction, RowX resultRowX, RowX rowX, String algoXAliasExtend) {
        // Reads and writes the same column name; the five-argument form lets the target name
        // differ from the source alias.
        setCalculateResultRowX(calcFunction,resultRowX,rowX,algoXAliasExtend,algoXAliasExtend);
    }

    /**
     * 设置计算字段值(排除指标汇总方式和自定义汇总方式为空)
     *
     * @param calcFunction 计算方式(维度排序、自定义排序、指标汇总方式、自定义汇总方式)
     * @param resultRowX 新字段RowX
     * @param rowX 旧字段RowX
     */
    protected void setCalculateResultRowX(String calcFunction, RowX resultRowX, RowX rowX, String algoXAliasExtend,String fieldName) {
        // An empty calcFunction writes nothing, leaving the result column as it was. 'sum' and
        // 'verprop' share the summing path, 'count' ignores the source row and only updates
        // fieldName, and any other name is ignored.
        if (HRStringUtils.isNotEmpty(calcFunction)) {
            RowMeta sourceRowMeta = getSourceRowMeta();
            if ("sum".equals(calcFunction) || "verprop".equals(calcFunction)) {
                algoxCalculateHelper.setSumCalculateResultRowX(sourceRowMeta, resultRowX, rowX, algoXAliasExtend,fieldName);
            }
            if ("avg".equals(calcFunction)) {
                algoxCalculateHelper.setAvgCalculateResultRowX(sourceRowMeta, resultRowX, rowX, algoXAliasExtend,fieldName);
            }
            if ("count".equals(calcFunction)) {
                algoxCalculateHelper.setCountCalculateResult(resultRowX, fieldName);
            }
        }
    }

    /**
     * 拷贝排序字段(自定义排序或者排序跟随的指标字段)
     */
    protected void setOrderResultRowX(RowX resultRowX, RowX rowX) {
        Set<String> transConfigFieldUniqueKeySet = null;
        List<TransposeConfigInfo> transposeConfigInfoList = algoxCalculateReduceGroupDTO.getTransposeConfigInfoList();
        // Without transpose configuration every order field is considered. Otherwise the unique
        // keys of all transposed fields are gathered once per call, and sort columns for those
        // fields are skipped.
        if (transposeConfigInfoList != null) {
            transConfigFieldUniqueKeySet = transposeConfigInfoList.stream().flatMap(tr -> tr.getTransposeFieldUniKeyList().stream()).collect(Collectors.toSet());
        }
        for (AlgoXOrderAlgoXField orderAlgoXField : algoxCalculateReduceGroupDTO.getRowOrderFieldList()) {
            String algoXAliasExtend = orderAlgoXField.getAlgoXAliasExtend();
            LatitudeField latitudeField = orderAlgoXField.getLatitudeField();
            // 行转列维度数据不拷贝排序字段
            if (transConfigFieldUniqueKeySet != null && transConfigFieldUniqueKeySet.contains(latitudeField.getUniqueKey())) {
                continue;
            }
            // 自定义排序
            if (orderAlgoXField.isCustom()) {
                // 排序字段取不到值的时候跳过
                int fieldIndex = sourceRowMeta.getFieldIndex(algoXAliasExtend, false);
                if (fieldIndex == -1) {
                    continue;
                }
                BigDecimal newValue = rowX.getBigDecimal(fieldIndex);
                int valIndex = algoxCalculateHelper.getValIndex(algoXAliasExtend);
                BigDecimal nowValue = resultRowX.getBigDecimal(valIndex);
                // Keeps the smaller of the group's values, compared as ints: a current 3 and a new
                // 5 store 3. A null new value never overwrites what is already there.
                if (newValue != null) {
                    BigDecimal value = newValue;
                    if (nowValue != null) {
                        // 自定义排序取最小值
                        value = new BigDecimal(Math.min(newValue.intValue(), nowValue.intValue()));
                    }
                    resultRowX.set(valIndex, value);
                }
            } else if (orderAlgoXField.isDependSortField()) {
                // 指标跟随排序字段--取指标排序中对应的字段范围中的最大值或者最小值
                int fieldIndex = sourceRowMeta.getFieldIndex(algoXAliasExtend);
                Object newValue = rowX.get(fieldIndex);
                int valIndex = algoxCalculateHelper.getValIndex(algoXAliasExtend);
                Object nowValue = resultRowX.get(valIndex);
                if (newValue != null) {
                    Object value = newValue;
                    if (nowValue != null) {
                        // 指标跟随排序中字段升序或者降序
                        String order = orderAlgoXField.getOrder();
                        // getHeadMostObject picks whichever value comes first under the field's
                        // order; if it returns null, the new row's value is kept.
                        Object headMostObject = ObjectComparable.getHeadMostObject(newValue, nowValue, order);
                        value = headMostObject == null ? value : headMostObject;
                    }
                    resultRowX.set(valIndex, value);
                }
            }
        }
    }

    /**
     * 获取行汇总下指标对应的汇总方式
     *
     * @param indexCalcFunction 指标汇总方式
     * @param indexUniqueKey 字段唯一标识
     * @return 行汇总下指标对应的汇总方式
     */
    protected String getRowSummaryIndexFunction(String indexCalcFunction, String indexUniqueKey) {
        // Delegates to RowSummaryInfo with the DTO's row summary settings, which decide the
        // function used for this index in the row total.
        return RowSummaryInfo.getTotalCalFunction(indexUniqueKey, indexCalcFunction, algoxCalculateReduceGroupDTO.getRowSummaryInfo());
    }
}
