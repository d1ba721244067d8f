/*
 * Preset index column for a row or column proportion. It stores the preset field as the report
 * field and takes its alias and type from the AlgoX field info through the parent constructor.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;

/**
 * @description 行列维度的纵向|横向占比字段
 */
@ExcludeFromJacocoGeneratedReport
public class AlgoXPresetIndexAlgoXField extends AlgoXCalculateAlgoXField {

    private static final long serialVersionUID = -7210993894397286099L;

    /**
     * 预制指标AlgoX字段
     *
     * @param presetIndexField 预制指标字段
     * @param algoxFieldInfo 取数中计算时生成的algox字段信息
     */
    public AlgoXPresetIndexAlgoXField(PresetIndexField presetIndexField, AlgoXFieldInfo algoxFieldInfo) {
        super(algoxFieldInfo, presetIndexField);
    }

    public PresetIndexField getPresetIndexField() {
        // The constructor only accepts a PresetIndexField, so this cast matches the stored field.
        return (PresetIndexField) reportField;
    }


}
