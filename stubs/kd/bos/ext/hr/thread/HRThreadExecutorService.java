/*
 * Stand-in for the platform's HR thread pool: runs tasks on a shared pool with the caller's
 * request and operation context set on the worker thread.
 */
package kd.bos.ext.hr.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

public class HRThreadExecutorService {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "hr-thread");
        thread.setDaemon(true);
        return thread;
    });

    public static <T> Future<T> submit(Callable<T> task, Object taskType, RequestContext requestContext,
        OperationContext operationContext) {
        return POOL.submit(() -> {
            RequestContext.set(requestContext);
            OperationContext.set(operationContext);
            return task.call();
        });
    }

    public static void execute(Runnable task, Object taskType, RequestContext requestContext, OperationContext operationContext) {
        submit(() -> {
            task.run();
            return null;
        }, taskType, requestContext, operationContext);
    }
}
