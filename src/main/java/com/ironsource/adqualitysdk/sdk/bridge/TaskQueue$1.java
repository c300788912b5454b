package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener that, when notified, runs the tasks pending in the {@link TaskQueue}
 * and clears them.
 */
final class TaskQueue$1 implements AdStateListener {
    private TaskQueue queue;

    TaskQueue$1(TaskQueue taskQueue) {
        this.queue = taskQueue;
    }

    @Override
    public final void onReady() {
        List<Runnable> tasks;
        synchronized (this) {
            // The tasks are copied and the list cleared under the lock, then run outside it. A
            // task that enqueues more work therefore does not change the list being iterated.
            tasks = new ArrayList<Runnable>(queue.getPendingTasks());
            queue.getPendingTasks().clear();
        }
        for (Runnable task : tasks) {
            // An exception from one task stops the rest of the copied batch, and those tasks have
            // already been removed from the queue.
            task.run();
        }
    }
}
