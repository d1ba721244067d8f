/*
 * Stand-in for the platform's page cache: string values kept for one open page.
 */
package kd.bos.form;

public interface IPageCache {
    String getPageId();

    String get(String key);

    void put(String key, String value);

    void remove(String key);

    void saveChanges();
}
