/*
 * A lazily created singleton holding three executors: a fixed pool of background-priority threads,
 * one background single-thread executor, and one display-priority single-thread executor.
 * submitSingle runs tasks one at a time in submission order; submitPool runs them in parallel on
 * the fixed pool.
 */
package app.executor;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static ThreadPool instance;
    private ExecutorService threadPool;
    private ExecutorService singleThreadPool;
    private ExecutorService pjsipThreadPool;
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * For example, 4 reported processors give a pool of 8 threads.
     */
    private static final int fixedPoolSize = cpuCount * 2; // CPU个数*2

    public ThreadPool() {
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(fixedPoolSize, new NamedThreadFactory("APP_THREAD",
                    Process.THREAD_PRIORITY_BACKGROUND));
        }
        if (singleThreadPool == null) {
            singleThreadPool = Executors.newSingleThreadExecutor(new NamedThreadFactory("APP_THREAD_SINGLE",
                    Process.THREAD_PRIORITY_BACKGROUND));
        }

        if (pjsipThreadPool == null) {
            pjsipThreadPool = Executors.newSingleThreadExecutor(new NamedThreadFactory("APP_THREAD_FOR_PJSIP",
                    Process.THREAD_PRIORITY_DISPLAY));
        }
    }

    public static ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    /**
     * Exceptions thrown by work are captured in the Future that submit returns, which is discarded
     * here, so they do not reach the thread's uncaught-exception handler.
     */
    public void submitSingle(Runnable work) {
        if (singleThreadPool != null) {
            singleThreadPool.submit(work);
        }
    }

    public void submitPool(Runnable work) {
        if (threadPool != null) {
            threadPool.submit(work);
        }
    }
}
