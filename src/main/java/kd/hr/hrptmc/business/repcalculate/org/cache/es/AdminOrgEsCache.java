/*
 * Stores admin-org calculation trees in one search index per page, with one document per org. Each
 * document's data field holds the Base64 of the serialized CalResult subtree rooted at that org.
 * putCalResultIntoCache clears the page's index and row-meta keys, writes every node recursively,
 * and then records the row meta. getCacheCalResult reads the row meta first and returns null
 * without it, then fetches the root org's document and trims its depth. cleanCalResultCache
 * removes both the page-cache keys and the index.
 */
package kd.hr.hrptmc.business.repcalculate.org.cache.es;

import java.io.IOException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.exception.KDException;
import kd.bos.mvc.cache.PageCache;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.org.cache.AdminOrgCacheInterface;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

import org.apache.commons.lang3.SerializationUtils;

/**
 * 行政组织数据汇总检索缓存：每个页面一个索引，每个组织的结果（含下级）以组织ID为文档ID；行结构记在页面缓存，
 * 全部写入后才记录，清除时一并去掉
 */
public class AdminOrgEsCache implements AdminOrgCacheInterface {

    private static final String INDEX_PREFIX = "hrptmc_adminorg_";

    private static final String DATA_FIELD = "data";

    private static String indexOf(String pageId) {
        // Elasticsearch index names must be lower case. pageId must be non-null here; the public
        // methods check for empty first.
        return INDEX_PREFIX + pageId.toLowerCase();
    }

    @Override
    public ReportResult getCacheCalResult(String pageId, AdminOrgSummaryInfo summaryInfo) {
        // Missing row meta means no complete write has finished for this page, so the call is
        // treated as a cache miss.
        RowMeta rowMeta = HRStringUtils.isEmpty(pageId) ? null : this.buildRowMeta(pageId);
        if (rowMeta == null) {
            return null;
        }
        long rootOrgId = summaryInfo._getRootOrgId();
        // Uses the same 0-means-platform-root fallback as CalResult.buildResult, so the document
        // ID matches the one that was written.
        rootOrgId = rootOrgId == 0L ? OrgUnitServiceHelper.getRootOrgId() : rootOrgId;
        Map<String, Object> doc;
        try {
            doc = ReportEsStorageService.getDoc(indexOf(pageId), String.valueOf(rootOrgId));
        } catch (IOException e) {
            throw new KDException(e);
        }
        if (doc == null) {
            return null;
        }
        // The root document holds the whole stored subtree, so this single read rebuilds the full
        // tree.
        CalResult calResult = SerializationUtils.deserialize(Base64.getDecoder().decode((String) doc.get(DATA_FIELD)));
        Integer returnLevel = CalResult.getReturnLevel(summaryInfo);
        // Trimming starts at the root's children. With returnLevel 1, each child is cut to have no
        // children, leaving the root and one level. With returnLevel 2, grandchildren are kept but
        // lose their children. A null level leaves the tree whole.
        if (calResult.getChildResultList() != null) {
            for (CalResult child : calResult.getChildResultList()) {
                CalResult.cutLevelData(child, returnLevel, returnLevel != null && returnLevel <= 1);
            }
        }
        return new ReportResult(rowMeta, calResult);
    }

    @Override
    public void putCalResultIntoCache(String pageId, RowMeta rowMeta, List<CalResult> allCalResultList) {
        if (HRStringUtils.isEmpty(pageId)) {
            return;
        }
        // Clearing first removes the row meta, so readers see a miss during the write; it also
        // drops documents for orgs no longer in the result.
        this.cleanCalResultCache(pageId);
        try {
            saveAll(indexOf(pageId), allCalResultList);
        } catch (IOException e) {
            throw new KDException(e);
        }
        // 结果全部写入后再记录行结构，读取方以行结构判断结果可读
        this.putRowMetaIntoCache(pageId, rowMeta);
    }

    private void saveAll(String index, List<CalResult> calResults) throws IOException {
        if (calResults == null) {
            return;
        }
        // Pre-order walk in which each node is saved with its full subtree serialized, so lower
        // levels are stored again in every ancestor's document. A failed save stops the walk and
        // surfaces as KDException before the row meta is recorded.
        for (CalResult calResult : calResults) {
            String data = Base64.getEncoder().encodeToString(SerializationUtils.serialize(calResult));
            ReportEsStorageService.saveDoc(index, String.valueOf(calResult.getOrgId()), Collections.singletonMap(DATA_FIELD, data));
            saveAll(index, calResult.getChildResultList());
        }
    }

    @Override
    public boolean cleanCalResultCache(String pageId) {
        if (HRStringUtils.isEmpty(pageId)) {
            return true;
        }
        PageCache pageCache = new PageCache(pageId);
        pageCache.remove(ROW_META_FIELD_NAMES_CACHE_KEY);
        pageCache.remove(ROW_META_DATA_TYPES_CACHE_KEY);
        // Returns the result of removing the index; the page-cache keys are removed even if that
        // removal fails.
        return ReportEsStorageService.removeIndices(indexOf(pageId));
    }

    @Override
    public boolean isCacheServiceHeath() {
        // True only if the search cluster answers a ping; IO errors give false.
        return ReportEsStorageService.ping();
    }

    @Override
    public boolean clearCalResultCache(String index) {
        // Takes a raw index name rather than a page ID, so no prefix is added; an empty name
        // counts as success.
        return HRStringUtils.isEmpty(index) || ReportEsStorageService.removeIndices(index);
    }
}
