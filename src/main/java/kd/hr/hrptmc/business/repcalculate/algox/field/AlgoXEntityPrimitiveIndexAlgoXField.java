/*
 * Pairs an entity primitive index field from the report design with the AlgoX field info produced
 * at query time, so calculation code can reach both through one object.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;

/**
 * @description 实体指标字段的AlgoX字段，别名与类型取自取数时生成的algox字段信息
 */
public class AlgoXEntityPrimitiveIndexAlgoXField extends AlgoXCalculateAlgoXField {

    private static final long serialVersionUID = 1L;

    public AlgoXEntityPrimitiveIndexAlgoXField(EntityPrimitiveIndexField entityPrimitiveIndexField, AlgoXFieldInfo algoxFieldInfo) {
        super(algoxFieldInfo, entityPrimitiveIndexField);
    }

    /**
     * Returns the report field given to the constructor, cast back to its own type.
     */
    public EntityPrimitiveIndexField getEntityPrimitiveIndexField() {
        return (EntityPrimitiveIndexField) reportField;
    }
}
