/*
 * Describes a column used in AlgoX calculation: the alias values are read by, the report field it
 * comes from, its data type, and an extended alias that keeps columns apart when several report
 * fields share an alias. The extended alias is derived once in the constructor and never
 * recomputed, while getUniqueKey reads the report field on every call. The constructor
 * dereferences reportField, so it must be non-null.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import java.io.Serializable;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * @description 构造计算参数AlgoX字段
 */
public class AlgoXField implements Serializable {

    private static final long serialVersionUID = 2715326568624839238L;
    /**
     * AlgoX字段别名扩展 算法去重用(替换.等字符是为了满足algox规则)
     */
    protected String algoXAliasExtend;
    /**
     * AlgoX字段别名 所有字段用此别名取值
     */
    protected String algoXAlias;
    /**
     * 字段
     */
    protected ReportField reportField;
    /**
     * 字段类型
     */
    protected DataTypeEnum dataType;

    /**
     * AlgoX字段
     *
     * @param algoXAlias 字段别名
     * @param reportField 字段
     * @param dataType 字段数据类型
     */
    public AlgoXField(String algoXAlias, ReportField reportField, DataTypeEnum dataType) {
        this.algoXAlias = algoXAlias;
        this.reportField = reportField;
        this.dataType = dataType;
        this.algoXAliasExtend = buildAlgoXAliasExtend(algoXAlias, reportField.getUniqueKey());
    }

    /**
     * 构建 算法去重用(替换.等字符是为了满足algox规则)
     */
    @ExcludeFromJacocoGeneratedReport
    public static String buildAlgoXAliasExtend(String algoXAlias, String uniqueKey){
        // Example: an empty uniqueKey gives algoXAlias unchanged. Otherwise the part after the
        // last separator character is passed through replaceAlgoxAlias and appended to algoXAlias
        // after _UNI_CODE_SPLIT_. If the separator is absent, lastIndexOf returns -1 and the whole
        // key is used.
        return HRStringUtils.isNotEmpty(uniqueKey) ? algoXAlias + "_UNI_CODE_SPLIT_" + AlgoXFieldInfo.replaceAlgoxAlias(uniqueKey.substring(uniqueKey.lastIndexOf(948) + 1)) : algoXAlias;
    }

    public String getAlgoXAliasExtend() {
        return algoXAliasExtend;
    }

    public String getAlgoXAlias() {
        return algoXAlias;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public String getUniqueKey() {
        return reportField.getUniqueKey();
    }
}
