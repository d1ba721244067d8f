/*
 * Stand-in for the platform's temporary file store.
 */
package kd.bos.cache;

import java.io.InputStream;
import java.util.Map;

public interface TempFileCache {
    /** Saves the bytes and returns the file's "id". */
    Map<String, String> save(String name, byte[] data, int timeoutSeconds);

    /** Reads a file by its download url, which ends with "id=" and the file's id. */
    InputStream getInputStream(String url);

    void remove(String url);
}
