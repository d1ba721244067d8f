/*
 * Binds a report field to the AlgoX field info produced during data retrieval. The column alias
 * and data type come from that info, so calculation code reads values through the same alias. The
 * info object must be non-null and have a field info, because the constructor dereferences both
 * before storing it.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import java.io.Serializable;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * @description 计算字段
 */
public class AlgoXCalculateAlgoXField extends AlgoXField implements Serializable {
    private static final long serialVersionUID = 6395383294903476659L;
    /**
     * AlgoX字段信息
     */
    protected AlgoXFieldInfo algoxFieldInfo;

    /**
     * 计算字段构造方法
     *
     * @param algoxFieldInfo 取数中计算时生成的algox字段信息
     * @param reportField    字段
     */
    public AlgoXCalculateAlgoXField(AlgoXFieldInfo algoxFieldInfo, ReportField reportField) {
        super(algoxFieldInfo.getAlgoXAlias(), reportField, algoxFieldInfo.getFieldInfo().getDataType());
        this.algoxFieldInfo = algoxFieldInfo;
    }

    @ExcludeFromJacocoGeneratedReport
    public AlgoXFieldInfo getAlgoXFieldInfo() {
        return algoxFieldInfo;
    }
}
