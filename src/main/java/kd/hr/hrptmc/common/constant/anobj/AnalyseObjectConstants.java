package kd.hr.hrptmc.common.constant.anobj;

/**
 * @description: 分析对象常量
 */
public interface AnalyseObjectConstants {
}
