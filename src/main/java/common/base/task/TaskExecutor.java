package common.base.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the UI thread.
 */
public class TaskExecutor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    /** Runs the task on the given executor, or on the shared pool when it is null. */
    public static void execute(Runnable task, Executor executor) {
        (executor != null ? executor : POOL).execute(task);
    }
}
