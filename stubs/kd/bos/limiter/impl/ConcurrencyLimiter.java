/*
 * Stand-in for the platform's concurrency limiter, in process. Each scene admits at most the
 * number of holders that the setting "limiter.<sceneCode>.permits" (a system property, 10 by
 * default) allows; a holder keeps its permit until it is released by handle or by id.
 */
package kd.bos.limiter.impl;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.limiter.exception.AcquireFailedException;

public class ConcurrencyLimiter {
    private static final Map<String, ConcurrencyLimiter> HOLDERS = new ConcurrentHashMap<>();

    private final String sceneCode;
    private final String bizCode;
    private final long userId;
    private final String concurrentID = UUID.randomUUID().toString();

    private ConcurrencyLimiter(String sceneCode, String bizCode, long userId) {
        this.sceneCode = sceneCode;
        this.bizCode = bizCode;
        this.userId = userId;
    }

    public static synchronized ConcurrencyLimiter acquire(String sceneCode, String bizCode) {
        int permits = Integer.getInteger("limiter." + sceneCode + ".permits", 10);
        long used = HOLDERS.values().stream().filter(holder -> holder.sceneCode.equals(sceneCode)).count();
        if (used >= permits) {
            throw new AcquireFailedException("no free permit for scene " + sceneCode);
        }
        ConcurrencyLimiter limiter = new ConcurrencyLimiter(sceneCode, bizCode, RequestContext.get().getCurrUserId());
        HOLDERS.put(limiter.concurrentID, limiter);
        return limiter;
    }

    public String getConcurrentID() {
        return concurrentID;
    }

    public void release() {
        HOLDERS.remove(concurrentID);
    }

    public static void release(String concurrentID) {
        HOLDERS.remove(concurrentID);
    }

    public static boolean isLockingUser(String sceneCode, String bizCode) {
        long userId = RequestContext.get().getCurrUserId();
        return HOLDERS.values().stream().anyMatch(holder -> holder.sceneCode.equals(sceneCode)
                && holder.bizCode.equals(bizCode) && holder.userId == userId);
    }
}
