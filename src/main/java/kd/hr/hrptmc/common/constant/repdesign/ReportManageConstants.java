package kd.hr.hrptmc.common.constant.repdesign;

/**
 * @Description 报表管理常量
 */
public interface ReportManageConstants {

    /**
     * 报表跳转配置常量
     */
    interface RptJumpConfigConstants {
    }
}
