package kd.hr.hrptmc.business.repcalculate;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoException;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.CacheUtils;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.common.constant.repdesign.RepQueryConfigConstants;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskType;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskTypeEnum;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 统计分析查询分页缓存服务
 *
 */
public abstract class AbstractReportQueryCacheService implements RepQueryConfigConstants {
    private final static Log LOGGER = LogFactory.getLog(AbstractReportQueryCacheService.class);

    /**
     * Supplies the batch sizes, the cache timeout for stored datasets and the cap on how many
     * batch keys one page may keep.
     */
    protected RepQueryConfigBo repQueryConfigBo;
    // 统计条件模型对象
    protected ReportCalculateInfo calculateInfo;
    /**
     * Shared by every thread working for this page; the cached-key list, the in-progress key list
     * and the current page's batch numbers are all stored here.
     */
    protected IPageCache pageCache;

    /**
     * Key under which the JSON list of batch cache keys recorded for this page is stored.
     */
    protected final static String PAGE_CACHE_KEY = "ReportQueryCacheKey";
    /**
     * Holds the batch numbers of the page most recently requested, so eviction can avoid removing
     * them.
     */
    protected final static String BATCH_NUMBERS_CACHE_KEY = "batchNumbers";
    /**
     * Key for the list of batch keys being computed, and also the name of the distributed lock
     * that guards that list.
     */
    protected final static String ASYNC_CACHE_KEY = "ReportAsyncQueryCacheKey";
    // 每批缓存的数据量
    protected int batchCount;
    // 统计分析计算服务
    private final RepCalculateService repCalculateService;

    /**
     * A report type of "0" selects the summary batch size; any other value selects the detail
     * batch size.
     */
    public AbstractReportQueryCacheService(RepQueryConfigBo repQueryConfigBo, ReportCalculateInfo calculateInfo, IPageCache pageCache) {
        this.calculateInfo = calculateInfo;
        this.repCalculateService = new RepCalculateService(calculateInfo);
        this.pageCache = pageCache;
        this.repQueryConfigBo = repQueryConfigBo;
        // 0为汇总，否则为明细
        if (HRStringUtils.equals(calculateInfo.getReportType(), "0")) {
            this.batchCount = repQueryConfigBo.getSumBatchCount();
        } else {
            this.batchCount = repQueryConfigBo.getDetailBatchCount();
        }
    }

    public RepCalculateService getRepCalculateService() {
        return repCalculateService;
    }

    /**
     * 分批从缓存中计算统计分析查询DataSet
     *
     * @param start 起始行
     * @param limit 查询行数
     * @return 查询结果
     */
    protected DataSet calculateFromCache(int start, int limit) {
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        List<ReportField> columnFieldList = calculateInfo.getColumnFieldList();
        boolean isIncludeSubOrg = calculateInfo.getAdminOrgSummaryInfo() != null && calculateInfo.getAdminOrgSummaryInfo().getIncludeSubOrg();
        String cacheKeyPrefix;
        // A null or zero report id falls back to the analysis-object relation id, so both kinds of
        // query get distinct key prefixes.
        if (calculateInfo.getReportId() != null && calculateInfo.getReportId() != 0L) {
            cacheKeyPrefix = CacheUtils.generateCacheKey(calculateInfo.getReportId(), calculateInfo.getOriginFilters(), rowFieldList, columnFieldList, isIncludeSubOrg);
        } else {
            cacheKeyPrefix = CacheUtils.generateCacheKey(calculateInfo.getAnObjRelId(), calculateInfo.getOriginFilters(), rowFieldList, columnFieldList, isIncludeSubOrg);
        }
        // 分页查询页码所在的批次号
        List<Integer> batchNumbers = getBatchNumbers(start, limit);
        // Recorded before any loading starts, so that an eviction made while these batches are
        // stored keeps them.
        pageCache.put(BATCH_NUMBERS_CACHE_KEY, SerializationUtils.toJsonString(batchNumbers));
        boolean allExist = true;
        List<String> cacheKeys = getCacheKeyFromPageCache();
        for (Integer batchNumber : batchNumbers) {
            String cacheKey = cacheKeyPrefix + "\u03b4" + batchNumber;
            if (!cacheKeys.contains(cacheKey)) {
                allExist = false;
                break;
            }
        }
        DataSet resultDataSet = null;
        // 查询对应缓存中的数据
        if (allExist) {
            // Everything is cached, so the page is read from the cached batches.
            resultDataSet = getBatchDataSetFromCache(start, limit, cacheKeyPrefix, batchNumbers);
            // 预缓存判断
            if ((start + limit) % batchCount >= batchCount / 2) {
                // The page ends in the second half of its batch, so the batches three pages ahead
                // are warmed. Example: batchCount 1000, start 2800, limit 100 gives 2900 % 1000 =
                // 900 >= 500, and nextStart 3100 falls in batch 4.
                int nextStart = start + 3 * limit;
                // 预缓存位置的批次号
                List<Integer> nextBatchNumbers = getBatchNumbers(nextStart, limit);
                // 是否需要异步缓存检查
                List<Integer> queryBatchNumbers = Lists.newArrayListWithExpectedSize(nextBatchNumbers.size());
                for (Integer nextBatchNumber : nextBatchNumbers) {
                    String cacheKey = cacheKeyPrefix + "\u03b4" + nextBatchNumber;
                    if (!cacheKeys.contains(cacheKey)) {
                        queryBatchNumbers.add(nextBatchNumber);
                    }
                }
                // When any prefetch batch is missing, all of nextBatchNumbers are queued. Batches
                // already cached are found in the cache, and batches already being computed are
                // skipped by the claim check.
                if (!queryBatchNumbers.isEmpty()) {
                    asynchronousUpdateCache(nextStart, cacheKeyPrefix, nextBatchNumbers);
                }
            }
        } else {
            // 查询行数小于批次量时直接计算，并异步缓存所在批次
            if (limit < batchCount) {
                // A page smaller than a batch is computed straight away, so the caller does not
                // wait for whole batches; the cache is filled later in the background.
                resultDataSet = repCalculateService.calculate(start, limit);
                asynchronousUpdateCache(start, cacheKeyPrefix, batchNumbers);
            } else {
                // The page spans at least a whole batch, so its batches are loaded or computed in
                // this request and the caller waits for them.
                resultDataSet = getBatchDataSetFromCache(start, limit, cacheKeyPrefix, batchNumbers);
            }
        }
        return resultDataSet;
    }

    /**
     * 异步逐批更新缓存
     */
    private void asynchronousUpdateCache(int start, String cacheKeyPrefix, List<Integer> batchNumbers) {
        // Captured on the calling thread so background log lines can be matched to the request
        // that started them.
        String mainThreadTraceId = TraceIdUtil.getCurrentTraceIdString();
        RptThreadTaskType taskType = new RptThreadTaskType(RptThreadTaskTypeEnum.REPORT_QUERYCACHE);
        // An outer task spreads the batches into one inner task each, so the caller returns at
        // once and the batches load in parallel.
        HRThreadExecutorService.execute(() -> {
            int currentStart = start;
            for (Integer batchNumber : batchNumbers) {
                int batchStart = currentStart;
                String cacheKey = cacheKeyPrefix + "\u03b4" + batchNumber;
                // batchStart is start + k * batchCount; getDatasetFromCache rounds it down to the
                // start of the batch.
                HRThreadExecutorService.execute(() -> {
                    // 该批次已在处理中时直接跳过
                    if (addAsyncCacheKeyToPageCache(cacheKey)) {
                        // The claim is released whether getDatasetFromCache returns or throws; an
                        // exception is only logged.
                        try {
                            setUpdatePartitionCache();
                            LOGGER.info("start_asynchronousUpdateCache_mainTraceId={},traceId={},cacheKeyPrefix={},batchNumber={}",
                                    mainThreadTraceId, TraceIdUtil.getCurrentTraceIdString(), cacheKeyPrefix, batchNumber);
                            getDatasetFromCache(cacheKey, batchStart);
                            LOGGER.info("end_asynchronousUpdateCache_mainTraceId={},traceId={},cacheKeyPrefix={},batchNumber={}",
                                    mainThreadTraceId, TraceIdUtil.getCurrentTraceIdString(), cacheKeyPrefix, batchNumber);
                        } catch (Exception e) {
                            LOGGER.error("async_getDatasetFromCache_error_cacheKey_{}_error_{}", cacheKey, ExceptionUtils.getStackTrace(e));
                        } finally {
                            removeAsyncCacheKeyToPageCache(cacheKey);
                        }
                    }
                }, taskType, RequestContext.get(), OperationContext.get());
                currentStart += batchCount;
            }
        }, taskType, RequestContext.get(), OperationContext.get());
    }

    /**
     * 标记计算时更新缓存分区
     */
    private void setUpdatePartitionCache() {
        // Marks the calculation info held by repCalculateService so that later calculations update
        // the cache partition.
        ReportCalculateInfo calculateInfo = repCalculateService.getCalculateInfo();
        calculateInfo.setUpdateCachePartition(true);
    }

    /**
     * 从缓存中批量获取DataSet（可以获取当前所有的缓存，不用判断是否缓存过）
     *
     * @param start          起始行
     * @param limit          分页
     * @param cacheKeyPrefix 缓存键前缀
     * @param batchNumbers   缓存批次
     * @return 缓存数据
     */
    private DataSet getBatchDataSetFromCache(int start, int limit, String cacheKeyPrefix, List<Integer> batchNumbers) {
        DataSet resultDataSet = null;
        int currentStart = start;
        int resultDataSetCount = 0;
        // One future per batch, kept in batch order, so the results can be joined in row order
        // below.
        List<Future<CachedDataSet>> resultFutures = Lists.newArrayListWithExpectedSize(batchNumbers.size());
        RptThreadTaskType taskType = new RptThreadTaskType(RptThreadTaskTypeEnum.REPORT_QUERYCACHE);
        for (Integer batchNumber : batchNumbers) {
            int batchStart = currentStart;
            // Each task claims the batch key first; if another thread holds it, the task polls
            // once a second until it can claim the key. By then the other thread has usually
            // cached the batch, so the load is a cache hit.
            resultFutures.add(HRThreadExecutorService.submit(() -> {
                String cacheKey = cacheKeyPrefix + "\u03b4" + batchNumber;
                CachedDataSet cachedDataSet = null;
                if (addAsyncCacheKeyToPageCache(cacheKey)) {
                    try {
                        cachedDataSet = getDatasetFromCache(cacheKey, batchStart);
                    } finally {
                        removeAsyncCacheKeyToPageCache(cacheKey);
                    }
                } else {
                    boolean run = true;
                    while (run) {
                        if (addAsyncCacheKeyToPageCache(cacheKey)) {
                            try {
                                cachedDataSet = getDatasetFromCache(cacheKey, batchStart);
                            } finally {
                                removeAsyncCacheKeyToPageCache(cacheKey);
                            }
                            run = false;
                        } else {
                            Thread.sleep(1000);
                        }
                    }
                }
                return cachedDataSet;
            }, taskType, RequestContext.get(), OperationContext.get()));
            // Gives each batch task a start inside its own batch.
            currentStart += batchCount;
        }
        // 首个批次之前的数据量（用于计算结果返回）
        int lastCount = ((batchNumbers.get(0) == 0 ? 0 : batchNumbers.get(0)) - 1) * batchCount;
        // lastCount is the number of rows before the first batch; for a first batch b >= 1 it is
        // (b-1)*batchCount. Example: batchCount 1000, start 2500, limit 100 gives batch [3] and
        // lastCount 2000, so range(500, 100) cuts out the page. When the total is not larger than
        // limit, the page is still cut from start - lastCount. A failed future is logged and
        // fails the page.
        for (int index = 0; index < resultFutures.size(); index++) {
            Integer batchNumber = batchNumbers.get(index);
            String cacheKey = cacheKeyPrefix + "\u03b4" + batchNumber;
            try {
                Future<CachedDataSet> dataSetFuture = resultFutures.get(index);
                CachedDataSet cachedDataSet = dataSetFuture.get();
                if (cachedDataSet != null) {
                    int cachedRowCount = cachedDataSet.getRowCount();
                    resultDataSetCount += cachedRowCount;
                    LOGGER.info("ReportQueryCache#cacheCount: {}, cacheKey: {}", cachedRowCount, cacheKey);
                    Algo algo = Algo.create("kd.hr.hrptmc.business.repcalculate.AbstractReportQueryCacheService");
                    DataSet datasetFromCache = cachedDataSet.toDataSet(algo, false);
                    if (resultDataSet == null) {
                        resultDataSet = datasetFromCache;
                    } else {
                        resultDataSet = resultDataSet.union(datasetFromCache);
                    }
                    // A batch shorter than batchCount is the last batch of data, so no later batch
                    // is joined.
                    if (cachedRowCount < batchCount) {
                        break;
                    }
                }
            } catch (InterruptedException | ExecutionException e) {
                LOGGER.error("getDataSetFromCacheError_cacheKey_{}_error_{}", cacheKey, ExceptionUtils.getStackTrace(e));
                throw new RuntimeException(e);
            }
        }

        // 从buffer中查询出来的数据大于list页面数据，或页面不从首个批次开头开始，则计算正确的分页
        if ((resultDataSetCount > limit || start > lastCount) && resultDataSet != null) {
            // 分页
            resultDataSet = resultDataSet.range(start - lastCount, limit);
        }
        return resultDataSet;
    }

    /**
     * 清理PageCache中的缓存key及其相关的缓存
     */
    public static void clearCache(IPageCache pageCache) {
        // The in-progress list is dropped first. putDatasetToCache then refuses to store any batch
        // still being computed, because its key is no longer in that list.
        removeAllAsyncCacheKeyToPageCache(pageCache);
        String cacheKeyStr = pageCache.get(PAGE_CACHE_KEY);
        if (HRStringUtils.isNotEmpty(cacheKeyStr)) {
            // Each recorded key is also an Algo cache id, so every batch this page cached is
            // removed.
            List<String> cacheKeyList = (List<String>) SerializationUtils.fromJsonString(cacheKeyStr, List.class);
            cacheKeyList.forEach(Algo::removeCacheDataSet);
        }
        pageCache.remove(PAGE_CACHE_KEY);
    }

    /**
     * 从缓存中移除
     */
    protected void removeDatasetFromCache(String cacheKey) {
        Algo.removeCacheDataSet(cacheKey);
    }

    /**
     * 将DataSet缓存（仅当缓存Key在异步处理列表中时）
     *
     * @return 缓存后的数据，未缓存时为null
     */
    protected CachedDataSet putDatasetToCache(String cacheKey, DataSet dataSet) {
        // Checks and stores under the same lock that guards the in-progress list, so a clearCache
        // cannot slip in between the check and the store.
        try (DLock lock = DLock.create(ASYNC_CACHE_KEY)) {
            lock.lock();
            List<String> allAsyncKeys = getAsyncCacheKeyFromPageCache();
            // The batch is stored only while its key is still claimed; after a clearCache the
            // computed data is dropped and null is returned.
            if (allAsyncKeys.contains(cacheKey)) {
                CacheHint hint = new CacheHint();
                hint.setCacheId(cacheKey);
                hint.setTimeout(repQueryConfigBo.getCacheTimeout());
                return dataSet.cache(hint);
            } else {
                return null;
            }
        }
    }

    /**
     * 从缓存中获取承载DataSet的CachedDataSet对象，缓存不命中时重新计算并缓存
     *
     * @param cacheKey 缓存键
     * @param start    起始行
     * @return 缓存数据
     */
    protected CachedDataSet getDatasetFromCache(String cacheKey, int start) {
        CachedDataSet cachedDataSet = null;
        try {
            // A cache miss may show up as an AlgoException rather than a null; both lead to
            // recomputing the batch.
            cachedDataSet = Algo.getCacheDataSet(cacheKey);
        } catch (AlgoException exception) {
            LOGGER.info("ReportQueryCache#CacheMiss cacheKey: {}, message: {}", cacheKey, exception.getMessage());
        }
        if (cachedDataSet != null) {
            // 存在缓存命中，对pageCache集合中的缓存Key进行记录
            handleCacheKey(cacheKey);
        } else {
            // 缓存不命中，发生缓存的缺失，重新产出数据，并重新存入缓存中。
            int batchStart = start / batchCount * batchCount;
            // The start is rounded down to the start of its batch, so the stored data always
            // covers a full batch. Example: start 2500 with batchCount 1000 computes rows 2000 to
            // 2999.
            LOGGER.info("ReportQueryCache#queryDataSet start: {}, limit: {}, cacheKey: {}", batchStart, batchCount, cacheKey);
            DataSet queryDataSet = repCalculateService.calculate(batchStart, batchCount);
            int count = 0;
            // Rows are counted on a copy, for the log only, so queryDataSet is still unread when
            // it is cached.
            DataSet copy = queryDataSet.copy();
            for (Row row : copy) {
                count++;
            }
            copy.close();
            LOGGER.info("ReportQueryCache#queryDataSet count: {}", count);
            // A null result means the claim was cleared while computing, so the key is not
            // recorded.
            cachedDataSet = putDatasetToCache(cacheKey, queryDataSet);
            // 写入缓存成功后，对pageCache集合中的缓存Key进行记录
            if (cachedDataSet != null) {
                handleCacheKey(cacheKey);
            }
        }
        // 对于ES拿到需要排序的map要缓存起来
        CalculateContext globalContext = repCalculateService.getGlobalContext();
        // After each load, the sort-value and after-key maps from the complex-object context are
        // written to the page cache.
        if (globalContext != null) {
            HRComplexObjContext complexObjContext = globalContext.getComplexObjContext();
            RepQueryCacheService.setEsPageCache(pageCache, complexObjContext.getObjSortValueMap(), complexObjContext.getAfterKeyMap());
        }
        return cachedDataSet;
    }

    /**
     * 查询当前页，所在的批次次号（从1开始）
     *
     * @param start 分页起始行
     * @param limit 每页最大数量
     * @return List<Integer>
     */
    private List<Integer> getBatchNumbers(int start, int limit) {
        // list默认容量
        List<Integer> batchNumbers = Lists.newArrayListWithCapacity(10);
        // Batches are 1-based. Example: start 2500, limit 1500, batchCount 1000 gives batches 3 to
        // 4.
        int batchStart = start / batchCount + 1;
        int batchEnd = (start + limit - 1) / batchCount + 1;
        // Keeps batchEnd at 1 or more.
        batchEnd = batchEnd == 0 ? 1 : batchEnd;
        if (batchStart <= batchEnd) {
            for (int i = batchStart; i <= batchEnd; i++) {
                batchNumbers.add(i);
            }
        }
        return batchNumbers;
    }

    /**
     * 获取已有缓存Key列表
     *
     * @return List<String>
     */
    @SuppressWarnings("unchecked")
    private List<String> getCacheKeyFromPageCache() {
        List<String> cacheKeys = Lists.newArrayListWithCapacity(10);
        String cacheKeyStr = pageCache.get(PAGE_CACHE_KEY);
        if (HRStringUtils.isNotEmpty(cacheKeyStr)) {
            cacheKeys = (List<String>) SerializationUtils.fromJsonString(cacheKeyStr, List.class);
        }
        return cacheKeys;
    }

    private List<String> getAsyncCacheKeyFromPageCache() {
        List<String> cacheKeys = Lists.newArrayListWithCapacity(10);
        // Reads through a new PageCache bound to the same page id rather than through the held
        // instance.
        String cacheKeyStr = new PageCache(pageCache.getPageId()).get(ASYNC_CACHE_KEY);
        if (HRStringUtils.isNotEmpty(cacheKeyStr)) {
            cacheKeys = (List<String>) SerializationUtils.fromJsonString(cacheKeyStr, List.class);
        }
        return cacheKeys;
    }

    /**
     * 记录缓存Key，超过缓存批次上限时移除旧的缓存
     */
    private void handleCacheKey(String cacheKey) {
        try (DLock lock = DLock.create(PAGE_CACHE_KEY)) {
            lock.lock();
            List<String> cacheKeys = getCacheKeyFromPageCache();
            if (cacheKeys.contains(cacheKey)) {
                return;
            }
            // Once the cap is reached, one old batch is removed before the new key is added.
            if (cacheKeys.size() >= repQueryConfigBo.getCacheBatch()) {
                String removeCacheKey = removeFirstCacheKey(cacheKeys);
                if (removeCacheKey != null) {
                    CachedDataSet cacheDataSet = Algo.getCacheDataSet(cacheKey);
                    Algo algo = Algo.create("kd.hr.hrptmc.business.repcalculate.AbstractReportQueryCacheService");
                    DataSet datasetFromCache = cacheDataSet.toDataSet(algo, false);
                    datasetFromCache.copy().close();
                    datasetFromCache.close();
                    this.removeDatasetFromCache(removeCacheKey);
                }
            }
            // If removeFirstCacheKey finds nothing it may remove, the key is still added, so the
            // list can grow past the cap.
            cacheKeys.add(cacheKey);
            addCacheKeyToPageCache(cacheKeys);
        }
    }

    /**
     * Picks the oldest recorded key whose batch is not part of the current page and takes it out
     * of the list. With no stored page batch numbers, it returns the first key but leaves it in
     * the list.
     */
    private String removeFirstCacheKey(List<String> cacheKeys) {
        String batchNumberStr = pageCache.get(BATCH_NUMBERS_CACHE_KEY);
        if (HRStringUtils.isEmpty(batchNumberStr)) {
            return cacheKeys.get(0);
        }
        @SuppressWarnings("unchecked")
        List<Integer> batchNumbers = (List<Integer>) SerializationUtils.fromJsonString(batchNumberStr, List.class);
        int removeIndex;
        for (removeIndex = 0; removeIndex < cacheKeys.size(); removeIndex++) {
            int batchNum = Integer.parseInt(cacheKeys.get(removeIndex).split("\u03b4")[1]);
            if (!batchNumbers.contains(batchNum)) {
                break;
            }
        }
        if (removeIndex < cacheKeys.size()) {
            return cacheKeys.remove(removeIndex);
        }
        return null;
    }

    /**
     * 添加新的缓存Key到PageCache中
     */
    private void addCacheKeyToPageCache(List<String> cacheKeys) {
        pageCache.put(PAGE_CACHE_KEY, SerializationUtils.toJsonString(cacheKeys));
        pageCache.saveChanges();
    }

    /**
     * Returns false when the key is already claimed. The list is rewritten either way, under the
     * lock, so claims from concurrent threads stay in order.
     */
    private boolean addAsyncCacheKeyToPageCache(String cacheKey) {
        boolean addSuccess = true;
        try (DLock lock = DLock.create(ASYNC_CACHE_KEY)) {
            lock.lock();
            List<String> cacheKeys = getAsyncCacheKeyFromPageCache();
            if (!cacheKeys.contains(cacheKey)) {
                cacheKeys.add(cacheKey);
            } else {
                addSuccess = false;
            }
            pageCache.put(ASYNC_CACHE_KEY, SerializationUtils.toJsonString(cacheKeys));
            pageCache.saveChanges();
        }
        return addSuccess;
    }

    private void removeAsyncCacheKeyToPageCache(String cacheKey) {
        try (DLock lock = DLock.create(ASYNC_CACHE_KEY)) {
            lock.lock();
            List<String> cacheKeys = getAsyncCacheKeyFromPageCache();
            cacheKeys.remove(cacheKey);
            pageCache.put(ASYNC_CACHE_KEY, SerializationUtils.toJsonString(cacheKeys));
            pageCache.saveChanges();
        }
    }

    private static void removeAllAsyncCacheKeyToPageCache(IPageCache pageCache) {
        try (DLock lock = DLock.create(ASYNC_CACHE_KEY)) {
            lock.lock();
            pageCache.remove(ASYNC_CACHE_KEY);
            pageCache.saveChanges();
        }
    }
}
