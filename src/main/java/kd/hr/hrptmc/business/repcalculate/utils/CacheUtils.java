/*
 * Builds cache keys for report calculation results and stores and reads values in a page-scoped
 * cache. generateCacheKey joins the report id, the serialised filters, the non-dependent row and
 * column fields, the sub-org flag and the current user id, then takes the MD5 hex of the text. The
 * same query run by another user therefore gets a different key. putPageCache stores strings as
 * they are and everything else as JSON, and getListFromPageCache parses that JSON back as an
 * array.
 */
package kd.hr.hrptmc.business.repcalculate.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.form.IPageCache;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

import org.apache.commons.codec.digest.DigestUtils;

public class CacheUtils {
    /**
     * 缓存组装token
     * 缓存计算结果
     */
    public static String generateCacheKey(Long id, List<QFilter> qFilters, List<ReportField> rowFieldList
            , List<ReportField> columnFieldList, boolean isIncludeSubOrg) {
        StringBuilder sb = new StringBuilder();
        sb.append(id);
        if (qFilters != null) {
            // Null filters are skipped, but filter order counts: the same filters in another order
            // give a different key.
            qFilters.stream().filter(Objects::nonNull).forEach(qFilter -> sb.append(qFilter.toSerializedString()));
        }
        // Dependent fields are left out so they do not change the key; rowFieldList and
        // columnFieldList must not be null.
        List<ReportField> rowList = rowFieldList.stream().filter(field -> !field.isDependField()).collect(Collectors.toList());
        List<ReportField> colList = columnFieldList.stream().filter(field -> !field.isDependField()).collect(Collectors.toList());
        // Appends the lists' toString forms, so the key tells fields apart only as far as
        // ReportField's toString does.
        sb.append(rowList);
        sb.append(colList);
        sb.append("isIncludeSubOrg=").append(isIncludeSubOrg);
        String key = sb.append(RequestContext.get().getCurrUserId()).toString();
        return DigestUtils.md5Hex(key.getBytes());
    }

    public static void putPageCache(String pageId, String key, Object value) {
        IPageCache pageCache = new PageCache(pageId);
        if (value instanceof String) {
            pageCache.put(key, (String) value);
        } else {
            pageCache.put(key, JSONObject.toJSONString(value));
        }
    }

    public static <T> List<T> getListFromPageCache(String pageId, String key, Class<T> clazz) {
        IPageCache pageCache = new PageCache(pageId);
        String valueStr = pageCache.get(key);
        // A missing or empty entry returns null rather than an empty list.
        if (HRStringUtils.isEmpty(valueStr)) {
            return null;
        }
        return JSONArray.parseArray(valueStr, clazz);
    }
}
