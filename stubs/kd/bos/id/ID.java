/*
 * Stand-in for the platform's id service: increasing long ids, unique within the process.
 */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() << 8);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }
}
