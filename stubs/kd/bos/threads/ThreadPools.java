/*
 * Stand-in for the platform's thread pools: a one-off task runs on its own daemon thread.
 */
package kd.bos.threads;

public class ThreadPools {
    public static void executeOnce(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }
}
