/*
 * Stand-in for the platform's data engine: the entry point that builds DataSets and keeps the
 * cached ones by their cache id, in this process.
 */
package kd.bos.algo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Algo {
    private static final Map<String, CachedDataSet> CACHE = new ConcurrentHashMap<>();

    public static Algo create(String algoKey) {
        return new Algo();
    }

    public static AlgoContext newContext() {
        return new AlgoContext();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }

    /** The cached DataSet of that id; a missing one throws AlgoException. */
    public static CachedDataSet getCacheDataSet(String cacheId) {
        CachedDataSet cached = CACHE.get(cacheId);
        if (cached == null) {
            throw new AlgoException("cache not found: " + cacheId, null);
        }
        return cached;
    }

    public static void removeCacheDataSet(String cacheId) {
        CACHE.remove(cacheId);
    }

    static CachedDataSet putCacheDataSet(String cacheId, CachedDataSet cached) {
        CACHE.put(cacheId, cached);
        return cached;
    }
}
