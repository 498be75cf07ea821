/*
 * Creates threads named prefix-N, with N counting from 0 per factory, and sets the given Android
 * thread priority when each thread starts running.
 */
package app.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private AtomicInteger threadCounter = new AtomicInteger();
    private String namePrefix;
    private int priority;

    public NamedThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {

        return new Thread(r, namePrefix + "-" + threadCounter.getAndIncrement()) {
            @Override
            public void run() {
                // The priority is set inside run because Process.setThreadPriority applies to the
                // calling thread; calling it in newThread would change the caller's priority.
                Process.setThreadPriority(priority);
                super.run();
            }
        };
    }
}
