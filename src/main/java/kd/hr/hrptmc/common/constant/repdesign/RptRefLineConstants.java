package kd.hr.hrptmc.common.constant.repdesign;

/**
 * @Description 参考线常量
 */
public interface RptRefLineConstants {
}
