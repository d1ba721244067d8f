/*
 * The two cache backends for admin-org summary results.
 */
package kd.hr.hrptmc.business.repcalculate.org.cache;

import kd.hr.hrptmc.common.util.HRReportParamUtils;

/**
 * @Description 行政组织汇总结果的缓存方式
 */
public enum AdminOrgCacheConfig {
    ES,
    DISK;

    /**
     * 取报表应用参数 adminOrgCacheConfig；ES 缓存需要检索服务
     */
    public static AdminOrgCacheConfig getAdminOrgCacheConfig() {
        // valueOf needs the exact constant name: any other parameter value throws
        // IllegalArgumentException, and null throws NullPointerException.
        return valueOf(HRReportParamUtils.getAdminOrgCacheConfig());
    }
}
