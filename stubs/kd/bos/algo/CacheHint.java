/*
 * Stand-in for the platform's data engine: how a DataSet is cached. The timeout is kept but the
 * in-process cache does not expire entries.
 */
package kd.bos.algo;

public class CacheHint {
    private String cacheId;
    private long timeout;

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
