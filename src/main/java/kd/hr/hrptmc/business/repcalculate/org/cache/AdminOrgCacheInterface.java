/*
 * Defines what a page-scoped admin-org summary cache must do: store calculated results under a
 * page ID, read them back as a ReportResult for a root org, clean or clear them, and report
 * whether its backing store is reachable. Two default methods keep the row structure in the page's
 * PageCache as two JSON strings, the field names and the SQL type codes, so that a later request
 * can rebuild the RowMeta. putRowMetaIntoCache must run before buildRowMeta can return anything.
 */
package kd.hr.hrptmc.business.repcalculate.org.cache;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * 行政组织数据汇总缓存接口
 *
 */
public interface AdminOrgCacheInterface {

    /**
     * PageCache keys for the JSON field-name array and the JSON array of SQL type codes;
     * implementations write their own keys into the same per-page cache.
     */
    String ROW_META_FIELD_NAMES_CACHE_KEY = "rowMeta_fieldNames";
    String ROW_META_DATA_TYPES_CACHE_KEY = "rowMeta_DataTypes";

    /**
     * 从缓存中获取计算结果放回给前端业务数据
     *
     * @param pageId 页面ID
     * @param summaryInfo 行政组织数据汇总相关设计信息
     * @return 数据
     */
    ReportResult getCacheCalResult(String pageId, AdminOrgSummaryInfo summaryInfo);

    /**
     * 将计算后的内存数据放到缓存中
     *
     * @param pageId 页面ID
     * @param rowMeta 表结构
     * @param allCalResultList 运行结果
     */
    void putCalResultIntoCache(String pageId, RowMeta rowMeta, List<CalResult> allCalResultList);

    /**
     * 清理缓存数据
     *
     * @param pageId 页面ID
     * @return 是否清理完成
     */
    boolean cleanCalResultCache(String pageId);

    /**
     * 存储服务是否可达
     * @return 可达返回TRUE
     */
    boolean isCacheServiceHeath();

    /**
     * 通过PAGE CACHE 获取表结构
     *
     * @param pageId 页面ID
     * @return 表结构
     */
    @ExcludeFromJacocoGeneratedReport
    default RowMeta buildRowMeta(String pageId) {
        PageCache pageCache = new PageCache(pageId);
        String rowMetaFieldNames = pageCache.get(ROW_META_FIELD_NAMES_CACHE_KEY);
        String rowMetaDataTypes = pageCache.get(ROW_META_DATA_TYPES_CACHE_KEY);
        // Returns null unless both parts were stored, and callers treat null as no cached result
        // for the page.
        if (HRStringUtils.isEmpty(rowMetaDataTypes) || HRStringUtils.isEmpty(rowMetaFieldNames)) {
            return null;
        }
        String[] fieldNames = SerializationUtils.fromJsonString(rowMetaFieldNames, String[].class);

        // Types were saved as SQL type codes, so each one is mapped back in order; the i-th type
        // pairs with the i-th field name.
        int[] dataTypeIntArray = SerializationUtils.fromJsonString(rowMetaDataTypes, int[].class);
        List<DataType> dataTypes = Lists.newArrayListWithExpectedSize(dataTypeIntArray.length);
        for (int sqlType : dataTypeIntArray) {
            dataTypes.add(DataType.fromSqlType(sqlType));
        }

        return new RowMeta(fieldNames, dataTypes.toArray(new DataType[0]));
    }

    /**
     * 将行政组织相关主要配置缓存到PAGE CACHE中
     *
     * @param pageId 页面ID
     * @param rowMeta 表结构
     */
    default void putRowMetaIntoCache(String pageId, RowMeta rowMeta) {
        PageCache pageCache = new PageCache(pageId);
        pageCache.put(ROW_META_FIELD_NAMES_CACHE_KEY, SerializationUtils.toJsonString(rowMeta.getFieldNames()));
        // Only the SQL type code of each DataType is stored, in the same order as the field names,
        // so buildRowMeta can pair them again.
        pageCache.put(ROW_META_DATA_TYPES_CACHE_KEY,
                SerializationUtils.toJsonString(Arrays.stream(rowMeta.getDataTypes()).map(DataType::toSqlType)
                        .collect(Collectors.toList())));
    }

    /**
     * 清除计算结果缓存
     *
     * @return 清理成功返回TRUE
     */
    boolean clearCalResultCache(String nodeNo);

}
