/*
 * Stand-in for the platform's page cache: the values of each page id, held in this process;
 * every PageCache of the same page id sees the same values.
 */
package kd.bos.mvc.cache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {
    private static final Map<String, Map<String, String>> PAGES = new ConcurrentHashMap<>();
    private final String pageId;

    public PageCache(String pageId) {
        this.pageId = pageId;
    }

    private Map<String, String> values() {
        return PAGES.computeIfAbsent(pageId, id -> new ConcurrentHashMap<>());
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String get(String key) {
        return values().get(key);
    }

    @Override
    public void put(String key, String value) {
        values().put(key, value);
    }

    @Override
    public void remove(String key) {
        values().remove(key);
    }

    public void batchRemove(List<String> keys) {
        keys.forEach(values()::remove);
    }

    @Override
    public void saveChanges() {
    }
}
