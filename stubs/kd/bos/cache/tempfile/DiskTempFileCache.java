/*
 * Stand-in for the platform's disk temporary file store: files in the directory named by the
 * diskcache.path system property, each under a random id.
 */
package kd.bos.cache.tempfile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import kd.bos.cache.TempFileCache;

public class DiskTempFileCache implements TempFileCache {
    private static Path file(String id) {
        return Paths.get(System.getProperty("diskcache.path"), id);
    }

    private static String id(String url) {
        return url.substring(url.lastIndexOf("id=") + 3);
    }

    @Override
    public Map<String, String> save(String name, byte[] data, int timeoutSeconds) {
        String id = UUID.randomUUID().toString();
        try {
            Files.createDirectories(file(id).getParent());
            Files.write(file(id), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Collections.singletonMap("id", id);
    }

    @Override
    public InputStream getInputStream(String url) {
        try {
            return new ByteArrayInputStream(Files.readAllBytes(file(id(url))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void remove(String url) {
        try {
            Files.deleteIfExists(file(id(url)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
