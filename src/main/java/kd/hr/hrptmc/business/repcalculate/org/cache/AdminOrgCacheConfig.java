package kd.hr.hrptmc.business.repcalculate.org.cache;

/**
 * @Description 行政组织汇总结果的缓存方式
 */
public enum AdminOrgCacheConfig {
    ES,
    DISK;

    /**
     * 默认磁盘缓存；ES 缓存需要检索服务
     */
    public static AdminOrgCacheConfig getAdminOrgCacheConfig() {
        return DISK;
    }
}
