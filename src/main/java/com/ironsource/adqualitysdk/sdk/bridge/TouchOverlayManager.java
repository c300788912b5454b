/*
 * Singleton that watches root views through RootViewTracker and captures touches on each one.
 * Depending on what ActivityFilter decides for the Activity, it either adds an invisible full-size
 * TouchOverlayLayout or binds touch dispatchers throughout the tree. Each touch goes through
 * handleTouch to a TouchDispatchTask on TaskExecutor, which writes the latest on-screen touch back
 * through setTouchInfo for getTouchInfo. A layout-change listener on each root re-runs the attach
 * step. attach must run before any capture. detach, or a root added after SdkState reports
 * stopped, removes recorded overlays and the tracker listener.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class TouchOverlayManager {

    /**
     * Id set on every overlay so attachOverlay can find an existing one in the tree with
     * findViewById and skip adding another.
     */
    private static final int TOUCH_OVERLAY_VIEW_ID = 160766228;

    /**
     * Four key chars mixed into every round of decodeString(String, int).
     */
    private static char cipherKeyA = (char) 6396;
    private static char cipherKeyB = (char) 42815;
    private static char cipherKeyC = (char) 59731;
    private static char cipherKeyD = (char) 19163;
    // Counters that drive the guard branches below.
    static int guardCounter = 1;
    static int guardIndex = 0;

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static TouchOverlayManager instance;

    /**
     * Overlays added so far, used as a set: the values carry nothing, weak keys let a discarded
     * overlay drop out, and access happens while holding this manager's monitor.
     */
    private Map<RelativeLayout, Object> overlays =new WeakHashMap<RelativeLayout, Object>();

    /**
     * Non-null exactly while attached: attach returns early when it is set and detach returns
     * early when it is null.
     */
    private RootViewListener touchListener;

    /**
     * Sentinel with every field -1, returned by getTouchInfo until the first on-screen touch is
     * stored.
     */
    private Measurement lastTouch = new Measurement(-1,-1,-1,-1);

    private TouchOverlayManager(){
    }
    /**
     * Returns the single instance, creating it on first use; static synchronized so concurrent
     * first calls share one object.
     */
    public static synchronized TouchOverlayManager getInstance() {
        int p_varInt = guardCounter + 109;
        guardIndex = p_varInt % 128;
        if (p_varInt % 2 != 0) {
            TouchOverlayManager current = instance;
            int guard = 35 / 0;
            if (current == null) {
                instance = new TouchOverlayManager();
            }
        } else if (instance == null) {
            instance = new TouchOverlayManager();
        }
        TouchOverlayManager result = instance;
        int p_varInt2 = guardIndex + 103;
        guardCounter = p_varInt2 % 128;
        int r0_Boolean = p_varInt2 % 2;
        return result;
    }

    /**
     * A second call while attached does nothing; otherwise it registers a RootViewListener whose
     * onViewAdded does the per-root work.
     */
    public final synchronized void attach() {
        int p_varInt = guardIndex + 55;
        guardCounter = p_varInt % 128;
        int r0_Boolean = p_varInt % 2;
        if (touchListener != null) {
            return;
        }

        final TouchOverlayManager manager = this;
        touchListener = new RootViewListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onViewAdded(View view) {
                // Once SdkState reports stopped, the next added root view tears everything down
                // instead of attaching.
                if (SdkState.getInstance().isStopped() != true) {
                    if (view instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) view;
                        ViewGroup rootView = viewGroup;

                        Context context = rootView.getContext();
                        // For a view belonging to an Activity, the target is narrowed toward the
                        // content view by findCommonAncestor; other views are used as given.
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            rootView = findCommonAncestor(rootView, (ViewGroup) activity.findViewById(android.R.id.content));
                        }

                        // The listener is built for the same root, so that root's later layout
                        // changes re-run attachOverlay on it.
                        manager.attachOverlay(rootView, manager.createLayoutListener(rootView));
                    }
                } else {
                    manager.detach();
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onViewRemoved(View view) {

            }
        };
        RootViewTracker.getInstance().addListener(touchListener);
        int p_varInt2 = guardIndex + 5;
        guardCounter = p_varInt2 % 128;
        int r0_Boolean2 = p_varInt2 % 2;
    }

    /**
     * No-op when not attached. It removes each recorded overlay from its parent, forgets them all,
     * unregisters the tracker listener and clears touchListener so attach can run again.
     */
    public final synchronized void detach() {
        int p_varInt = guardIndex + 101;
        guardCounter = p_varInt % 128;
        int detach = p_varInt % 2;
        if (touchListener == null) {
            return;
        }

        int p_varInt2 = guardCounter + 107;
        guardIndex = p_varInt2 % 128;
        Iterator<RelativeLayout> it = overlays.keySet().iterator();
        if (p_varInt2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        while (it.hasNext()) {
            View overlay = it.next();
            ViewParent parent = overlay.getParent();
            // An overlay without a ViewGroup parent is not removed here, though clear() below
            // still forgets it.
            if (!(parent instanceof ViewGroup)) {
                continue;
            }
            int p_varInt3 = guardCounter + 7;
            guardIndex = p_varInt3 % 128;
            ((ViewGroup) parent).removeView(overlay);
            if (p_varInt3 % 2 != 0) {
                ((TouchOverlayManager) null).superHashCode();
            }
        }
        overlays.clear();
        RootViewTracker.getInstance().removeListener(touchListener);
        touchListener = null;
    }

    /**
     * Get information about last touch.
     *
     * @return information about last touch.
     */
    public final synchronized Measurement getTouchInfo() {
        // Returns the last stored Measurement; being synchronized with setTouchInfo, it reads the
        // latest reference written.
        int p_varInt = guardIndex + 109;
        guardCounter = p_varInt % 128;
        Measurement measurement = lastTouch;
        if (p_varInt % 2 == 0) {
            ((TouchOverlayManager) null).superHashCode();
        }

        int p_varInt2 = guardCounter + 3;
        guardIndex = p_varInt2 % 128;
        if (p_varInt2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }

        return measurement;
    }

    /**
     * Called by TouchDispatchTask from the executor thread; each call replaces the previous touch,
     * so the last task to run wins.
     */
    synchronized void setTouchInfo(Measurement touchInfo) {
        int p_varInt = guardIndex + 55;
        guardCounter = p_varInt % 128;
        int setTouchInfo = p_varInt % 2;
        lastTouch = touchInfo;
        int p_varInt2 = guardCounter + 19;
        guardIndex = p_varInt2 % 128;
        if ((p_varInt2 % 2 != 0 ? 'O' : ':')!= ':') {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Walks up from view2 toward view1. On reaching view1 it returns the view two levels below
     * view1 on that path, or view2 itself when view2 is within two levels of view1; for view1 → A
     * → B → view2 it returns B. If a non-ViewGroup parent comes first, it returns the topmost
     * ViewGroup reached.
     */
    private static ViewGroup findCommonAncestor(ViewGroup view1, ViewGroup view2) {
        // Without a content view, the root itself is the target.
        if (view2 == null) {
            return view1;
        }
        int p_varInt = guardCounter + 69;
        guardIndex = p_varInt % 128;
        int r1_Int = p_varInt % 2;
        ViewGroup candidate = view2;
        ViewGroup ancestor = view2;
        while (candidate != null) {
            ViewParent parent = candidate.getParent();
            if (parent == view1) {
                // ancestor equals candidate only on the first pass, when view2 is a direct child
                // of view1.
                if (ancestor == candidate) {
                    return candidate;
                }
                return ancestor;
            }
            if (!(parent instanceof ViewGroup)) {
                break;
            }
            int p_varInt2 = guardCounter + 121;
            guardIndex = p_varInt2 % 128;
            ViewGroup next = (ViewGroup) parent;
            if (p_varInt2 % 2 != 0) {
                int length = ((Object[]) null).length;
            }

            ancestor = candidate;
            candidate = next;
        }
        return candidate;
    }

    /**
     * Returns true after the scan when every child is a TextView. A group with no children gives
     * false, and any Throwable is logged and gives false. attachOverlay leaves text-only groups
     * alone.
     */
    private static boolean hasOnlyTextChildren(ViewGroup viewGroup) {
        try {
            if (viewGroup.getChildCount() == 0) {
                return false;
            }

            int p_varInt = guardCounter + 101;
            guardIndex = p_varInt % 128;
            int r0_Int = p_varInt % 2;
            int idx = 0;
            while (idx < viewGroup.getChildCount()) {
                int p_varInt2 = guardCounter + 125;
                guardIndex = p_varInt2 % 128;
                int r3_Int = p_varInt2 % 2;
                if (!(viewGroup.getChildAt(idx) instanceof TextView)) {
                    int p_varInt3 = guardCounter + 1;
                    guardIndex = p_varInt3 % 128;
                    return p_varInt3 % 2 != 0;
                }
                idx++;
                int p_varInt4 = guardCounter + 59;
                guardIndex = p_varInt4 % 128;
                int r7_Int = p_varInt4 % 2;
            }
        } catch (Throwable th) {
            Logger2.logError2(decodeString("", 26 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern(), decodeString("", TextUtils.getTrimmedLength("") + 51).intern(), th);
            return false;
        }
        int p_varInt5 = guardCounter + 25;
        guardIndex = p_varInt5 % 128;
        if (p_varInt5 % 2 != 0) {
            ((TouchOverlayManager) null).superHashCode();
        }
        return true;
    }

    /**
     * Works through the input two chars at a time: each pair gets 16 rounds that lower the second
     * char using the first and the first using the updated second, with a changing sum and the
     * four cipherKey chars mixed in. Only the first keyLength chars of the result are kept.
     */
    private static String decodeString(java.lang.String str, int keyLength) {
        java.lang.String decryptedString;
        char[] messageChars = (str != null ? str.toCharArray() : null);

        // TeaDecoder.index is static and used as the loop counter, so the lock keeps concurrent
        // calls from sharing it.
        synchronized (TeaDecoder.lock)
        {
            char[] decryptedChars = new char[messageChars.length];
            TeaDecoder.index = 0;
            char[] block = new char[2];
            while (TeaDecoder.index < messageChars.length)
            {
                block[0] = messageChars[TeaDecoder.index];
                block[1] = messageChars[(TeaDecoder.index + 1)];
                int sum = 58224;

                for (int i = 0; i < 16; i++)
                {
                    // The arithmetic runs in int and is narrowed to char, so each half wraps
                    // modulo 65536; block[0] must use the already updated block[1].
                    block[1] = ((char)(block[1] - (block[0] + sum ^ (block[0] << 4) + cipherKeyA ^ (block[0] >>> 5) + cipherKeyB)));
                    block[0] = ((char)(block[0] - (block[1] + sum ^ (block[1] << 4) + cipherKeyD ^ (block[1] >>> 5) + cipherKeyC)));

                    sum = sum - 40503;
                }

                decryptedChars[TeaDecoder.index] = block[0];
                decryptedChars[(TeaDecoder.index + 1)] = block[1];
                TeaDecoder.index = (TeaDecoder.index + 2);
            }
            decryptedString = new java.lang.String(decryptedChars, 0, keyLength);
        }
        return decryptedString;
    }

    /**
     * Ties dispatcher to target through ViewTouchBinder.bind.
     */
    private static void bindTouchListener(View target, TouchListenerWrapper.TouchDispatcher dispatcher) {
        int p_varInt = guardIndex + 115;
        guardCounter = p_varInt % 128;
        int bindTouchListener = p_varInt % 2;
        ViewTouchBinder.bind(target, dispatcher);
        int p_varInt2 = guardIndex + 67;
        guardCounter = p_varInt2 % 128;
        int r2_Int = p_varInt2 % 2;
    }

    /**
     * Entry point for every captured touch, called from the overlay's intercept or a bound
     * dispatcher; the work is queued on TaskExecutor, so the touch path only creates a task.
     */
    final void handleTouch(MotionEvent event) {
        TaskExecutor.execute(new TouchDispatchTask(this, event));
        int p_varInt = guardCounter + 87;
        guardIndex = p_varInt % 128;
        if (p_varInt % 2 != 0) {
            int guard = 4 / 0;
        }
    }

    /**
     * Does nothing for a null or text-only parent. Otherwise ActivityFilter decides for the
     * parent's Activity: add an overlay if allowed and no view in the tree already has the overlay
     * id, else bind touch listeners if those are allowed, else nothing. This runs on each layout
     * change of the root, so the id check keeps overlays from stacking.
     */
    private void attachOverlay(ViewGroup parent, View.OnLayoutChangeListener listener) {
        if (parent != null) {
            int p_varInt = guardCounter + 49;
            guardIndex = p_varInt % 128;
            int attachOverlay = p_varInt % 2;
            if (!hasOnlyTextChildren(parent)) {
                Activity activity = ViewUtils2.getActivity(parent);
                if (ActivityFilter.getInstance().shouldUseOverlay(activity)) {
                    if (parent.findViewById(TOUCH_OVERLAY_VIEW_ID) == null) {
                        addOverlay(parent, listener);
                    }
                } else if (ActivityFilter.getInstance().shouldUseTouchListeners(activity)) {
                    int p_varInt2 = guardCounter + 97;
                    guardIndex = p_varInt2 % 128;
                    int r3_Int = p_varInt2 % 2;
                    attachTouchListeners(parent, listener);
                    if (r3_Int != 0) {
                        ((TouchOverlayManager) null).superHashCode();
                    }
                }
                return;
            }
        }

        int p_varInt3 = guardCounter + 47;
        guardIndex = p_varInt3 % 128;
        int r4_Int = p_varInt3 % 2;
    }
    /**
     * Alpha 0 hides the overlay without stopping it from receiving touches. It is recorded under
     * this manager's lock before the posted task adds it. The view changes are posted to the main
     * looper because the view hierarchy must change on the UI thread.
     */
    private void addOverlay(ViewGroup parent, View.OnLayoutChangeListener listener) {
        TouchOverlayLayout overlay = new TouchOverlayLayout(this, parent.getContext());
        overlay.setAlpha(0F);
        synchronized (this) {
            overlays.put(overlay, new Object());
        }
        overlay.setId(TOUCH_OVERLAY_VIEW_ID);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new BaseTask() {
            @Override
            public void runTask() {
                // Removing before adding keeps exactly one registration of the listener even when
                // this runs repeatedly.
                parent.removeOnLayoutChangeListener(listener);
                parent.addOnLayoutChangeListener(listener);
                // Added last at MATCH_PARENT size, the overlay covers the parent and, as the last
                // child, is offered touches before its siblings.
                parent.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });
    }
    /**
     * Recursively binds a dispatcher, which forwards to handleTouch and returns true, to parent
     * and every view below it; each call creates its own dispatcher and posts its own task. Nested
     * ViewGroups also get the same layout listener, so a layout change anywhere in the tree
     * re-runs attachOverlay for the root the listener was made for.
     */
    private void attachTouchListeners(final ViewGroup parent, final View.OnLayoutChangeListener listener) {
        final TouchOverlayManager manager = this;

        final TouchListenerWrapper.TouchDispatcher dispatcher = new TouchListenerWrapper.TouchDispatcher() {
            @Override
            public boolean dispatchTouch(final TouchListenerWrapper touchListenerWrapper, final View view, final MotionEvent motionEvent) {
                manager.handleTouch(motionEvent);
                return true;
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new BaseTask() {
            @Override
            public void runTask() {
                bindTouchListener(parent, dispatcher);

                int idx = 0;

                while (true) {
                    // The loop ends once idx reaches the current child count.
                    if ((idx < parent.getChildCount() ? 26 : '1') == '1') {
                        break;
                    }

                    View child = parent.getChildAt(idx);
                    if (child instanceof ViewGroup) {
                        attachTouchListeners((ViewGroup) child, listener);
                    } else {
                        bindTouchListener(child, dispatcher);
                    }

                    ++idx;
                }

                parent.removeOnLayoutChangeListener(listener);
                parent.addOnLayoutChangeListener(listener);

            }
        });
        int p_varInt = guardIndex + 51;
        guardCounter = p_varInt % 128;
        int r1_Boolean = p_varInt % 2;
        if ((r1_Boolean == 0? 'X' : 'E')!= 'X') {
            return;
        }
        int length = ((Object[]) null).length;
    }

    /**
     * Makes a listener tied to parent, the root: on each layout change it re-runs
     * attachOverlay(parent, this) unless SdkState reports stopped. Passing itself lets the
     * remove-then-add steps keep a single registration. Throwables are reported and not rethrown,
     * so a failed attach does not escape into the layout pass.
     */
    private View.OnLayoutChangeListener createLayoutListener(final ViewGroup parent) {
        final TouchOverlayManager manager = this;
        View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
            private static int listenerGuardIndex;
            private static int listenerGuardCounter = 1;

            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                                       final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {

                int p_varInt = listenerGuardCounter + 5;
                listenerGuardIndex = p_varInt % 128;
                int r15_Int = p_varInt % 2;
                if ((SdkState.getInstance().isStopped() != true ? 'N' : ',') == 'N') {

                    int p_varInt2 = listenerGuardIndex + 83;
                    listenerGuardCounter = p_varInt2 % 128;
                    int r15_Int3 = p_varInt2 % 2;

                    try {
                        manager.attachOverlay(parent, this);
                    } catch (Throwable e) {
                        ErrorReporter2.report(decodeString("",
                                      android.os.Process.getGidForName("") + 36600).intern(), decodeString("",
                                      TextUtils.getTrimmedLength("") + 54269).intern(), e, false);
                    }
                }
            }

            // Each char is XORed with its index times sum and with a fixed long value, then
            // narrowed to char; CipherState's static key and index are set under CipherState.lock
            // so concurrent calls don't mix them.
            private static java.lang.String decodeString(java.lang.String str, int sum)
            {
                java.lang.String decryptedString;
                char[] encryptedChars = str != null ? str.toCharArray() : null;
                synchronized (CipherState.lock) {
                    CipherState.key = sum;

                    char[] decryptedChars = new char[encryptedChars.length];
                    CipherState.index = 0;
                    while (CipherState.index < encryptedChars.length)
                    {
                        decryptedChars[CipherState.index] = ((char)(encryptedChars[CipherState.index] ^ CipherState.index * CipherState.key ^ 5030822070920182530L));
                        CipherState.index += 1;
                    }
                    decryptedString = new java.lang.String(decryptedChars);
                }
                return decryptedString;
            }        };
        int p_varInt = guardIndex + 65;
        guardCounter = p_varInt % 128;
        if ((p_varInt % 2 == 0 ? '\"' : 'a')!= 'a') {
            ((TouchOverlayManager) null).superHashCode();
            return listener;
        }
        return listener;
    }

    // Invoked on a null reference inside the guard branches.
    private int superHashCode() {
        return super.hashCode();
    }
}
