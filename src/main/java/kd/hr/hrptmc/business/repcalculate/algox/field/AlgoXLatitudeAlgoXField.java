/*
 * Pairs a dimension field from the report design with the AlgoX field info produced at query time,
 * so reducers can reach both.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;

/**
 * @description 维度字段的AlgoX字段，别名与类型取自取数时生成的algox字段信息
 */
public class AlgoXLatitudeAlgoXField extends AlgoXCalculateAlgoXField {

    private static final long serialVersionUID = 1L;

    public AlgoXLatitudeAlgoXField(LatitudeField latitudeField, AlgoXFieldInfo algoxFieldInfo) {
        super(algoxFieldInfo, latitudeField);
    }

    /**
     * Returns the report field given to the constructor, cast back to its own type.
     */
    public LatitudeField getLatitudeField() {
        return (LatitudeField) reportField;
    }
}
