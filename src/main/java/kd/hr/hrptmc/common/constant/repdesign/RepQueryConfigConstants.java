package kd.hr.hrptmc.common.constant.repdesign;

/**
 * @Description 统计查询参数常量
 */
public interface RepQueryConfigConstants {
}
