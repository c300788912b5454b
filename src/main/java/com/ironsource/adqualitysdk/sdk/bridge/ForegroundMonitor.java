/*
 * Polls whether the app's own component is showing and turns the result into foreground and
 * background events for a ForegroundListener. The constructor starts a dedicated HandlerThread,
 * and start2 posts a task that calls the subclass's onForegroundCheck and reposts itself every 50
 * ms until stop clears the running flag. Subclasses pass what they observe to onComponentChanged.
 * It reports foreground once a matching component has been seen for the configured poll interval,
 * and background when a non-matching one appears after that. lastCheckTime and checkPending carry
 * this state between polls.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

public abstract class ForegroundMonitor {
    private static int sCounterB = 1;
    private static int sCounterA = 0;
    private static int sCounter0 = 177;
    /**
     * Invoked by pollTask on the monitor's HandlerThread once per 50 ms cycle while running.
     */
    public abstract void onForegroundCheck();
    private Looper looper;
    private HandlerThread thread;
    private Handler handler;
    private boolean running = false;
    private BaseTask pollTask;
    /**
     * Time of the first matching component since the last reset; 0 means none seen yet. It is
     * reset by start2 and after a background report.
     */
    private long lastCheckTime;
    /**
     * True between a foreground report and the next background report, so each transition is
     * reported once.
     */
    private boolean checkPending = false;
    protected ForegroundListener listener;
    private String packageName;
    protected ActivityManager activityManager;

    public ForegroundMonitor(Context context, ForegroundListener listener) {
        // The task reposts itself only after checking isRunning, so a stop lets the cycle in
        // progress finish and then ends the loop.
        this.pollTask = new BaseTask() {
            @Override
            public final void execute() throws Exception {
                onForegroundCheck();
                if (isRunning()) {
                    handler.postDelayed(this, 50L);
                }
            }
        };
        // The service name comes from decode, and the result is cast to ActivityManager for
        // subclasses to query.
        this.activityManager = (ActivityManager) context.getSystemService(decode(false, -16777212 - Color.rgb(0, 0, 0), "", Color.alpha(0) + 8, MotionEvent.axisFromString("") + 287).intern());
        this.packageName = context.getPackageName();
        this.listener = listener;
        // The thread starts here rather than in start2, so handler exists as soon as construction
        // returns.
        startThread();
    }

    protected final void onComponentChanged(ComponentName componentName) {
        int i = sCounterB;
        int i1 = i + 119;
        sCounterA = i1 % 128;
        // Not yet reported as foreground: a matching component moves the interval check forward.
        if (!checkPending) {
            i += 15;
            sCounterA = i % 128;
            if (isAppComponent(componentName)) {
                sCounterA = (sCounterB + 15) % 128;
                checkForeground();
                return;
            }
        }
        // Already reported as foreground: a non-matching component, null included, clears the
        // state and reports background. A matching one changes nothing.
        if (checkPending && !isAppComponent(componentName)) {
            lastCheckTime = 0L;
            checkPending = false;
            notifyBackground();
        }
    }

    protected final boolean isPackageName(String str) {
        int i = sCounterA + 25;
        sCounterB = i % 128;

        // Case-insensitive match against the app's package name, for subclasses to test the
        // packages they observe.
        boolean equalsIgnoreCase = packageName.equalsIgnoreCase(str);

        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return equalsIgnoreCase;
    }

    private static boolean isAppComponent(ComponentName componentName) {
        // A null component never matches. Otherwise its class name is compared, ignoring case,
        // with a fixed name that decode builds from these calls' results.
        if (componentName != null) {
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            return decode(false, (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 58,
                    "",
                    67 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                    276 - (android.os.Process.myPid() >> 22)).intern().equalsIgnoreCase(componentName.getClassName());
        }

        int i = sCounterA + 37;
        sCounterB = i % 128;
        sCounterA = (sCounterB + 19) % 128;
        return false;
    }

    private boolean isIntervalElapsed() {
        sCounterA = (sCounterB + 89) % 128;
        // The interval is measured from the first match, not from the previous poll, and
        // ConfigManager is asked on every call, so a changed setting applies at the next check.
        if (System.currentTimeMillis() - lastCheckTime >= ConfigManager.getInstance().getPollInterval()) {
            sCounterA = (sCounterB + 69) % 128;
            return true;
        }
        return false;
    }

    private void checkForeground() {
        int i = sCounterB + 87;
        sCounterA = i % 128;
        // Only the first match after a reset stamps the time. With a 1000 ms interval, a first
        // match at 5000 stores 5000, and matches before 6000 do nothing. The first match at 6000
        // or later sets checkPending and reports foreground.
        if (lastCheckTime == 0L) {
            lastCheckTime = System.currentTimeMillis();
        }
        if (isIntervalElapsed()) {
            sCounterA = (sCounterB + 119) % 128;
            checkPending = true;
            notifyForeground();
        }
    }

    private void startThread() {
        this.thread = new HandlerThread(decode(true, 6 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), "", (android.os.Process.myTid() >> 22) + 11, 253 - KeyEvent.normalizeMetaState(0)).intern());
        this.thread.start();
        // getLooper waits until the started thread has prepared its looper, so the Handler below
        // is bound to a running looper.
        this.looper = this.thread.getLooper();
        this.handler = new Handler(this.looper);
        int i = sCounterB + 105;
        sCounterA = i % 128;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public final synchronized void start2() {
        sCounterB = (sCounterA + 113) % 128;
        // Calling start2 while running does nothing. A fresh start clears lastCheckTime so that a
        // stamp from an earlier run is not reused.
        if (!isRunning()) {
            setRunning(true);
            this.lastCheckTime = 0L;
            this.handler.post(this.pollTask);
        }
        sCounterB = (sCounterA + 9) % 128;
    }

    public final synchronized void stop() {
        int i = sCounterA + 115;
        sCounterB = i % 128;
        if (i % 2 != 0) {
            if (isRunning()) {
                // The flag is cleared before removeCallbacks, so a poll already executing does not
                // repost itself after the queue is emptied.
                setRunning(false);
                handler.removeCallbacks(pollTask);
            }
        } else {
            boolean wasRunning = isRunning();
            ((ForegroundMonitor) null).hashCode();
            if (wasRunning) {
                setRunning(false);
                handler.removeCallbacks(pollTask);
            }
        }
        int i2 = sCounterA + 105;
        sCounterB = i2 % 128;
        if (i2 % 2 == 0) {
            int quotient = 34 / 0;
        }
    }

    private void notifyForeground() {
        sCounterA = (sCounterB + 99) % 128;
        if (listener != null) {
            // The null check happens now, but the task reads the listener field again when it
            // runs.
            TaskExecutor.submit(new BaseTask() {
                @Override
                public final void execute() {
                    listener.onForeground();
                }
            });
        }
        sCounterA = (sCounterB + 29) % 128;
    }

    private void notifyBackground() {
        sCounterB = (sCounterA + 121) % 128;
        if (listener != null) {
            TaskExecutor.submit(new BaseTask() {
                @Override
                public final void execute() {
                    listener.onBackground();
                }
            });
        }
        sCounterB = (sCounterA + 45) % 128;
    }

    /**
     * Synchronized like isRunning, so the flag written by start2 or stop is seen by pollTask on
     * the HandlerThread.
     */
    private synchronized void setRunning(boolean z) {
        int i = sCounterB + 11;
        sCounterA = i % 128;
        this.running = z;
        if (i % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    public final synchronized boolean isRunning() {
        int i = sCounterA;
        int i1 = i + 81;
        sCounterB = i1 % 128;
        boolean z = this.running;
        if (i1 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        i += 123;
        sCounterB = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return z;
    }

    // Decodes an obfuscated string by shifting, rotating and optionally reversing its chars.
    private static String decode(boolean reverse, int rotation, String encoded, int length, int offset) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        String result;
        // Every call shares ShiftDecoderState's index and current fields, so the whole decode runs
        // under its lock.
        synchronized (ShiftDecoderState.lock) {
            char[] decoded = new char[length];
            ShiftDecoderState.index = 0;
            while (ShiftDecoderState.index < length) {
                ShiftDecoderState.current = chars[ShiftDecoderState.index];
                // Each char moves by offset minus sCounter0 (177) and wraps within 16 bits; for
                // example, offset 180 adds 3.
                decoded[ShiftDecoderState.index] = (char) (ShiftDecoderState.current + offset);
                decoded[ShiftDecoderState.index] -= sCounter0;
                ShiftDecoderState.index++;
            }

            if (rotation > 0) {
                ShiftDecoderState.shift = rotation;
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                // Rotates left by rotation: with length 3 and rotation 1, [a,b,c] becomes [b,c,a].
                System.arraycopy(copy, 0, decoded, length - ShiftDecoderState.shift, ShiftDecoderState.shift);
                System.arraycopy(copy, ShiftDecoderState.shift, decoded, 0, length - ShiftDecoderState.shift);
            }
            // Reversal runs after rotation. Swapping the two steps gives a different string.
            if (reverse) {
                char[] reversed = new char[length];
                ShiftDecoderState.index = 0;
                while (ShiftDecoderState.index < length) {
                    reversed[ShiftDecoderState.index] = decoded[length - ShiftDecoderState.index - 1];
                    ShiftDecoderState.index++;
                }
                decoded = reversed;
            }
            result = new String(decoded);
        }

        return result;
    }
}
