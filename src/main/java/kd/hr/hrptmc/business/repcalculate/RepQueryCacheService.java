/*
 * Writes search-index paging state into the page cache as JSON under two fixed keys, so the next
 * page query can read that state back from the cache.
 */
package kd.hr.hrptmc.business.repcalculate;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;

/**
 * @description 报表查询的页面缓存：检索数据分页用的排序值与 afterKey（按下一页起始行）写入页面缓存，供下一页查询带回
 */
public class RepQueryCacheService {

    public static final String OBJ_SORT_VALUE_MAP_CACHE_KEY = "objSortValueMap";

    public static final String AFTER_KEY_MAP_CACHE_KEY = "afterKeyMap";

    /**
     * 为 null 的 Map 不写入
     */
    public static void setEsPageCache(IPageCache pageCache, Map<Integer, Object[]> objSortValueMap,
                                      Map<Integer, Map<String, Object>> afterKeyMap) {
        // Each map is serialized on its own; a null map leaves any value already cached under its
        // key in place.
        if (objSortValueMap != null) {
            pageCache.put(OBJ_SORT_VALUE_MAP_CACHE_KEY, SerializationUtils.toJsonString(objSortValueMap));
        }
        if (afterKeyMap != null) {
            pageCache.put(AFTER_KEY_MAP_CACHE_KEY, SerializationUtils.toJsonString(afterKeyMap));
        }
    }
}
