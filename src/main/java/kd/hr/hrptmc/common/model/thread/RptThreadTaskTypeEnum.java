package kd.hr.hrptmc.common.model.thread;

/**
 * @Description 报表线程任务类型
 */
public enum RptThreadTaskTypeEnum {
    /**
     * 报表查询
     */
    REPORT_QUERY,
    /**
     * 报表查询缓存
     */
    REPORT_QUERYCACHE,
    /**
     * 行政组织汇总计算
     */
    ADMINORG_CAL
}
