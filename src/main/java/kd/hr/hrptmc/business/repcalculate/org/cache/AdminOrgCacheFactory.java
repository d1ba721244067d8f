/*
 * Picks the admin-org summary cache from an AdminOrgCacheConfig value, then checks that the chosen
 * store is reachable before returning it. ES gives the ES-backed cache, and DISK, null or any
 * other value gives the disk cache.
 */
package kd.hr.hrptmc.business.repcalculate.org.cache;

import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrptmc.business.repcalculate.org.cache.disc.AdminOrgDiskCache;
import kd.hr.hrptmc.business.repcalculate.org.cache.es.AdminOrgEsCache;

/**
 * 行政组织数据汇总缓存分发工厂
 *
 */
@ExcludeFromJacocoGeneratedReport
public class AdminOrgCacheFactory {

    /**
     * 根据配置获取不同的缓存服务
     *
     * @param config 缓存配置
     * @return 缓存服务
     */
    public static AdminOrgCacheInterface getAdminOrgCache(AdminOrgCacheConfig config) {
        AdminOrgCacheInterface adminOrgCache;
        // Enum constants are compared by reference, so a null config falls through to the disk
        // default without error.
        if (config == AdminOrgCacheConfig.ES) {
            // 缓存ES
            adminOrgCache = new AdminOrgEsCache();
        } else if (config == AdminOrgCacheConfig.DISK) {
            // 磁盘
            adminOrgCache = new AdminOrgDiskCache();
        } else {
            // 默认磁盘
            adminOrgCache = new AdminOrgDiskCache();
        }

        // 服务不可达时，默认走磁盘缓存
        if (!adminOrgCache.isCacheServiceHeath()) {
            // An unreachable store is replaced by a fresh disk cache; if that one is unreachable
            // too, the call throws instead of returning.
            adminOrgCache = new AdminOrgDiskCache();
            if (!adminOrgCache.isCacheServiceHeath()) {
                // 都不可用时，抛出异常
                throw new KDBizException("AdminOrgCacheConfig_is_error");
            }
        }
        return adminOrgCache;
    }

}
