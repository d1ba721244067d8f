/*
 * Stores a page's calculated admin-org summary tree on disk through a temporary-file cache and
 * indexes it in the page's PageCache. Saving first clears the page's old entries and records the
 * row structure. It then flattens the tree into an org-ID map and writes it as files of at most
 * 1000 orgs, keeping each file's org IDs plus one list of all file keys. Reading scans those ID
 * lists in parallel tasks to find the file that holds the root org, loads only that file and trims
 * the children to the requested level. Cleaning drops the index and deletes the files on a
 * background task.
 */
package kd.hr.hrptmc.business.repcalculate.org.cache.disc;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kd.bos.algo.RowMeta;
import kd.bos.cache.TempFileCache;
import kd.bos.cache.tempfile.DiskTempFileCache;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.org.cache.AdminOrgCacheInterface;
import kd.hr.hrptmc.business.repcalculate.org.cache.es.ReportEsStorageService;
import kd.hr.hrptmc.business.repcalculate.org.constants.ReportOrgConstants;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskType;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskTypeEnum;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 行政组织数据汇总磁盘缓存接口
 *
 */
public class AdminOrgDiskCache implements AdminOrgCacheInterface, ReportOrgConstants {
    private static final Log LOGGER = LogFactory.getLog(AdminOrgDiskCache.class);

    private final TempFileCache tempFileService = new DiskTempFileCache();
    /**
     * 过期时间 24小时
     */
    private static final int TIME_OUT = 3600 * 24;
    private static final String CONFIG_KEY = "tempfile.disk";

    private static final String CAL_RESULT_URL_SET_CACHE_KEY = "calResultUrlSetCacheKey";
    private static final String CAL_RESULT_ID_CACHE_KEY_PREFIX = "calResultId:";


    private static final String CONFIG_FIELD_ID = "id";
    private static final String CONFIG_DISK_CACHE_PATH = "diskcache.path";

    /**
     * Returns null when the page ID is empty, when no row structure or file list is cached, when
     * no file holds the root org, or when the root org has no entry in the loaded map.
     */
    @Override
    public ReportResult getCacheCalResult(String pageId, AdminOrgSummaryInfo summaryInfo) {
        if (!HRStringUtils.isNotEmpty(pageId)) {
            return null;
        }
        // 获取汇总的根组织
        long parentOrgId = summaryInfo._getRootOrgId();
        // A root ID of 0 means none was set in the design, so the root org from
        // OrgUnitServiceHelper is used instead.
        parentOrgId = parentOrgId == 0L ? OrgUnitServiceHelper.getRootOrgId() : parentOrgId;
        // Copied to a final local because the lambdas below capture it.
        final long finalParentOrgId = parentOrgId;

        PageCache pageCache = new PageCache(pageId);
        RowMeta rowMeta = this.buildRowMeta(pageId);
        if (rowMeta == null) {
            return null;
        }
        String urlSetStr = pageCache.get(CAL_RESULT_URL_SET_CACHE_KEY);
        if (HRStringUtils.isEmpty(urlSetStr)) {
            return null;
        }
        List<String> fileUrlKeys = JSONArray.parseArray(urlSetStr, String.class);
        List<Future<String>> futures = Lists.newArrayListWithExpectedSize(fileUrlKeys.size());
        // All tasks share one flag object, so once a task sets isFind, tasks that start afterwards
        // return null at once instead of reading their ID list.
        Tag tag = new Tag(false);
        RptThreadTaskType tt = new RptThreadTaskType(RptThreadTaskTypeEnum.ADMINORG_CAL);
        for (String fileUrlKey : fileUrlKeys) {
            Future<String> future = HRThreadExecutorService.submit(() -> {
                if (tag.isFind) {
                    return null;
                }
                // Each file key maps to the JSON list of org IDs stored in that file.
                String orgIdArrayStr = pageCache.get(fileUrlKey);

                if (HRStringUtils.isNotEmpty(orgIdArrayStr)) {
                    List<String> orgIds = JSONArray.parseArray(orgIdArrayStr, String.class);
                    for (String orgId : orgIds) {
                        // IDs are compared as strings because they were written from the map's
                        // String.valueOf keys; for example, root 100 matches the entry "100".
                        if (String.valueOf(finalParentOrgId).equals(orgId)) {
                            tag.isFind = true;
                            // Strips the prefix to get the file id; for example, calResultId:abc
                            // becomes tempfile/download.do?configKey=tempfile.disk&id=abc.
                            return makeUrl(fileUrlKey.replaceFirst(CAL_RESULT_ID_CACHE_KEY_PREFIX, ""));
                        }
                    }
                }
                return null;
            }, tt, RequestContext.get(), OperationContext.get());
            futures.add(future);
        }

        String fileUrl = null;
        for (Future<String> future : futures) {
            try {
                // Futures are checked in submission order, waiting up to 3 seconds for each; the
                // first non-empty URL wins and the rest are not read.
                String url = future.get(3, TimeUnit.SECONDS);
                if (HRStringUtils.isNotEmpty(url)) {
                    fileUrl = url;
                    break;
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                // A failed or slow task is logged, and the loop moves on to the next file.
                LOGGER.error("get_fileUrl_error_{}", ExceptionUtils.getStackTrace(e));
            }
        }

        // No file holds the root org.
        if (fileUrl == null) {
            return null;
        }
        // Only the one file that holds the root org is read and deserialized; its map is keyed by
        // org ID as a string.
        TempDiskObj tempDiscObj = SerializationUtils.deserialize(tempFileService.getInputStream(fileUrl));
        Map<String, CalResult> calResultMap = tempDiscObj.calResultMap;
        // The return level from the summary design limits how deep each child subtree is kept; the
        // third argument is true when a level is set and is at most 1.
        Integer returnLevel = CalResult.getReturnLevel(summaryInfo);

        CalResult calResult = calResultMap.get(String.valueOf(finalParentOrgId));
        if (calResult != null) {
            List<CalResult> childResultList = calResult.getChildResultList();
            if (childResultList != null) {
                for (CalResult child : childResultList) {
                    CalResult.cutLevelData(child, returnLevel, returnLevel != null && returnLevel <= 1);
                }
            }
            // The root's own CalResult, with its trimmed children, is the single top row returned.
            return new ReportResult(rowMeta, Lists.newArrayList(calResult));
        }
        return null;
    }

    /**
     * Replaces any earlier result for the page and does nothing when the page ID is empty.
     */
    @Override
    public void putCalResultIntoCache(String pageId, RowMeta rowMeta, List<CalResult> allCalResultList) {
        if (!HRStringUtils.isNotEmpty(pageId)) {
            return;
        }

        PageCache pageCache = new PageCache(pageId);
        // Removes the previous file list before the new keys are written; the old files themselves
        // are deleted on a background task.
        this.cleanCalResultCache(pageId);

        // 加入特殊的key 数值类别
        this.putRowMetaIntoCache(pageId, rowMeta);

        // 将计算后的结果按照部分存入缓存
        Map<String, CalResult> calResultMap = Maps.newHashMapWithExpectedSize(16);
        // Walks the tree depth-first so that every node, not only the top level, can be looked up
        // by its org ID; a later duplicate ID overwrites the earlier one.
        this.buildResultMap(calResultMap, allCalResultList);

        // 将整个结果MAP 按照1000分割成若干等份TEMP
        List<TempDiskObj> diskTempList = this.splitMapData(calResultMap);

        List<String> fileRedisKeys = Lists.newArrayListWithExpectedSize(diskTempList.size());
        for (TempDiskObj tempDiskObj : diskTempList) {
            Map<String, String> fileConfig =
                    tempFileService.save("calResultsFile", SerializationUtils.serialize(tempDiskObj), TIME_OUT);
            // The file id returned by save becomes the PageCache key calResultId:<id>, under which
            // the file's org IDs are stored for lookup on read.
            String urlRedisKey = CAL_RESULT_ID_CACHE_KEY_PREFIX + fileConfig.get(CONFIG_FIELD_ID);
            fileRedisKeys.add(urlRedisKey);
            // 真实路径通过ID 临时路径获取回来
            pageCache.put(urlRedisKey, JSONArray.toJSONString(tempDiskObj.calResultMap.keySet()));
        }
        // 存入文件的ID
        pageCache.put(CAL_RESULT_URL_SET_CACHE_KEY, JSONArray.toJSONString(fileRedisKeys));
    }

    @Override
    public boolean cleanCalResultCache(String pageId) {
        // An empty page ID leaves everything untouched.
        if (HRStringUtils.isNotEmpty(pageId)) {
            PageCache pageCache = new PageCache(pageId);
            String urlSetStr = pageCache.get(CAL_RESULT_URL_SET_CACHE_KEY);
            // The file-list key is removed at once, so a read that starts after this point finds
            // no cached result even before the files are gone.
            pageCache.remove(CAL_RESULT_URL_SET_CACHE_KEY);
            if (HRStringUtils.isNotEmpty(urlSetStr)) {
                List<String> fileUrlKeys = JSONArray.parseArray(urlSetStr, String.class);
                RptThreadTaskType tt = new RptThreadTaskType(RptThreadTaskTypeEnum.ADMINORG_CAL);
                // Per-file keys and the files are removed on a background task that carries the
                // current request and operation contexts.
                HRThreadExecutorService.execute(() -> {
                    pageCache.batchRemove(fileUrlKeys);
                    for (String fileUrlKey : fileUrlKeys) {
                        // File keys are turned back into download URLs the same way the read path
                        // does.
                        tempFileService.remove(makeUrl(fileUrlKey.replaceFirst(CAL_RESULT_ID_CACHE_KEY_PREFIX, "")));
                    }
                }, tt, RequestContext.get(), OperationContext.get());

            }
        }
        return false;
    }


    /**
     * Reports healthy only when the diskcache.path system property is set and non-empty; the
     * directory itself is not checked.
     */
    @Override
    public boolean isCacheServiceHeath() {
        String diskCacheUrl = System.getProperty(CONFIG_DISK_CACHE_PATH);
        return HRStringUtils.isNotEmpty(diskCacheUrl);
    }

    /**
     * 将汇总出来的结果按照关系拍成平面MAP
     *
     * @param calResultMap 平面数据
     * @param calResults   层级数据
     */
    private void buildResultMap(final Map<String, CalResult> calResultMap, final List<CalResult> calResults) {
        // Null lists and null nodes are skipped, so a node without a child list ends the
        // recursion.
        if (calResults != null) {
            for (CalResult calResult : calResults) {
                if (calResult != null) {
                    calResultMap.put(String.valueOf(calResult.getOrgId()), calResult);
                    this.buildResultMap(calResultMap, calResult.getChildResultList());
                }
            }
        }
    }

    /**
     * 将结果按照1000个部门进行拆分，存入临时库中
     *
     * @param calResultMap 平面数据
     * @return 临时库数据
     */
    private List<TempDiskObj> splitMapData(final Map<String, CalResult> calResultMap) {
        List<TempDiskObj> diskObjs = Lists.newArrayListWithExpectedSize(10);
        Map<String, CalResult> tempResultMap = Maps.newHashMapWithExpectedSize(1000);
        int index = 0;
        for (Map.Entry<String, CalResult> calResultEntry : calResultMap.entrySet()) {
            // Closes the full part when the 1001st entry arrives and starts a new count; for
            // example, 2500 orgs give parts of 1000, 1000 and 500, and an empty map gives an empty
            // list.
            if (index == 1000) {
                diskObjs.add(new TempDiskObj(tempResultMap));
                tempResultMap.clear();
                index = 0;
            }
            tempResultMap.put(calResultEntry.getKey(), calResultEntry.getValue());
            index++;
        }
        // 最后一份不足1000的数据
        if (!tempResultMap.isEmpty()) {
            // Adds the remaining part, which holds between 1 and 999 entries, or 1000 when the
            // total is an exact multiple of 1000.
            diskObjs.add(new TempDiskObj(tempResultMap));
        }
        return diskObjs;
    }

    /**
     * Builds the temp-file URL that is used both to read and to remove a saved file.
     */
    private String makeUrl(String id) {
        return String.format("tempfile/download.do?configKey=%s&id=%s", CONFIG_KEY, id);
    }

    /**
     * 清除计算结果缓存
     *
     * @return 清理成功返回TRUE
     */
    @Override
    public boolean clearCalResultCache(String index) {
        // Delegates to ReportEsStorageService to remove the indices named by the argument; an
        // empty name does nothing and returns true.
        if (HRStringUtils.isNotEmpty(index)) {
            return ReportEsStorageService.removeIndices(index);
        }
        return true;
    }
}
