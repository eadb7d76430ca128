/*
 * Holds one process-wide instance, built in the static initializer, that owns a single-thread
 * executor for queued tasks and a single-thread scheduled executor. `execute` runs submitted tasks
 * one at a time, in submission order, on the single-thread executor. If that executor has been
 * shut down, `execute` first creates a new one so later submissions still run. `shutdownExecutor`
 * is a static helper that stops any executor in two stages, orderly and then forced, and logs each
 * stage under the tag at index 1 of the string table.
 */
package cn.jiguang.executor;

import cn.jiguang.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ExecutorManager {
    /**
     * Assigned once, as the last step of the static block, so `getInstance` never creates anything
     * lazily and always returns the same object.
     */
    private static ExecutorManager instance;
    private ScheduledExecutorService scheduler;
    private ExecutorService singleExecutor;
    private long idleTimeout;
    private ArrayList<WeakReference<ScheduledFuture<?>>> futures;
    /**
     * Filled once by the static block before any method can run; every log call in this class uses
     * entry 1 as its tag.
     */
    private static final String[] strings;

    static {
        final String[] encoded = { "", "", "", "", "", "", "" };
        final String[] decoded = new String[7];
        // Decodes the XOR-masked string table; every entry is processed at least once
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 5) {
                    case 0: {
                        mask = 102;
                        break;
                    }
                    case 1: {
                        mask = 13;
                        break;
                    }
                    case 2: {
                        mask = 50;
                        break;
                    }
                    case 3: {
                        mask = 63;
                        break;
                    }
                    default: {
                        mask = 105;
                        break;
                    }
                }
                chars[index] = (char) (mask ^ chars[index]);
                index++;
            } while (index < chars.length);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        instance = new ExecutorManager();
    }
    
    private ExecutorManager() {
        super();
        this.futures = new ArrayList<WeakReference<ScheduledFuture<?>>>();
        this.singleExecutor = Executors.newSingleThreadExecutor();
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.idleTimeout = 5L;
    }
    
    public static ExecutorManager getInstance() {
        return ExecutorManager.instance;
    }
    
    /**
     * A null argument only logs a warning and returns. Otherwise the caller blocks for up to about
     * 200 ms: 100 ms for queued and running tasks to finish, then 100 ms more after interrupting
     * them.
     */
    public static void shutdownExecutor(final ExecutorService executorService) {
        Logger.debug(ExecutorManager.strings[1], ExecutorManager.strings[3]);
        if (executorService == null) {
            Logger.warn(ExecutorManager.strings[1], ExecutorManager.strings[4]);
            return;
        }
        try {
            executorService.shutdown();
            if (!executorService.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
                executorService.shutdownNow();
                if (!executorService.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
                    // If tasks are still running after the forced shutdown, this is only logged
                    // and the method carries on normally.
                    Logger.debug(ExecutorManager.strings[1], ExecutorManager.strings[6]);
                }
            }
        }
        catch (InterruptedException ex) {
            // Being interrupted while waiting forces the shutdown, and the interrupt flag is set
            // again so the caller can still see it.
            executorService.shutdownNow();
            Logger.debug(ExecutorManager.strings[1], ExecutorManager.strings[2]);
            Thread.currentThread().interrupt();
        }
        Logger.debug(ExecutorManager.strings[1], ExecutorManager.strings[5]);
    }
    
    public final void execute(final Runnable command) {
        // A shut-down executor rejects every task, so it is replaced with a new single-thread
        // executor before submitting.
        if (this.singleExecutor.isShutdown()) {
            this.singleExecutor = Executors.newSingleThreadExecutor();
        }
        try {
            this.singleExecutor.execute(command);
        }
        catch (RejectedExecutionException ex) {
            // A rejected task is logged together with its exception and then dropped, not retried.
            Logger.error(ExecutorManager.strings[1], ExecutorManager.strings[0] + ex);
        }
    }
}
