package kd.hr.hrptmc.business.repdesign.field;

/**
 * 维度字段：按其值分组的实体属性字段
 */
public class LatitudeField extends EntityPropField {
}
