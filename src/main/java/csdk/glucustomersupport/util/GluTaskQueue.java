/*
 * Runs submitted tasks in the order they were submitted, and holds them in a shared queue while
 * the queue is suspended. A new queue starts suspended because the AtomicBoolean defaults to
 * false, so nothing runs until resume() is called. Each submit or resume drains the queue on the
 * calling thread. UI tasks are only posted to the main looper and finish later, while plain tasks
 * run inline before the next task is taken.
 */
package csdk.glucustomersupport.util;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class GluTaskQueue {
    private class QueueObject {
        public Runnable runnable;
        public boolean runOnUiThread;
    }

    private Queue<QueueObject> mQueue;
    private AtomicBoolean mIsRunning;

    public GluTaskQueue() {
        mQueue = new LinkedList<QueueObject>();
        mIsRunning = new AtomicBoolean();
    }

    public void suspend() {
        mIsRunning.set(false);
    }

    public void resume() {
        // Waiting tasks run now, in order.
        mIsRunning.set(true);
        run();
    }

    public void run(Runnable runnable) {
        run(runnable, false);
    }

    public void runOnUiThread(Runnable runnable) {
        run(runnable, true);
    }

    /**
     * The task is enqueued under the lock and then a drain is tried; while suspended, the drain
     * loop exits at once and the task waits for resume().
     */
    private void run(Runnable runnable, boolean runOnUiThread) {
        QueueObject queueObject = new QueueObject();
        queueObject.runnable = runnable;
        queueObject.runOnUiThread = runOnUiThread;

        synchronized (this) {
            mQueue.add(queueObject);
        }

        run();
    }

    /**
     * The lock covers only the poll, so tasks run outside it; suspend() takes effect before the
     * next poll, not during a running task.
     */
    private void run() {
        while (mIsRunning.get()) {
            QueueObject queueObject = null;

            synchronized (this) {
                if (!mQueue.isEmpty()) {
                    queueObject = mQueue.poll();
                }
            }

            if (queueObject == null) {
                break;
            }

            if (queueObject.runOnUiThread) {
                GluUtil.runOnUIThread(queueObject.runnable);
            } else {
                queueObject.runnable.run();
            }
        }
    }
}
