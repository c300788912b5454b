// Stand-in for Braze's in-app message manager (a marketing service): messages that Braze receives
// (addInAppMessage) wait until an activity is registered; then, newest first, each goes to the
// listener, which has it displayed (shown on the activity, here only kept), kept for later or
// discarded.
package com.braze.ui.inappmessage;

import android.app.Activity;
import android.content.Context;

import com.braze.models.inappmessage.IInAppMessage;
import com.braze.ui.inappmessage.listeners.DefaultInAppMessageManagerListener;

import java.util.ArrayDeque;
import java.util.Deque;

public class BrazeInAppMessageManager {
    private static final BrazeInAppMessageManager INSTANCE = new BrazeInAppMessageManager();

    private final Deque<IInAppMessage> mMessages = new ArrayDeque<>();
    private DefaultInAppMessageManagerListener mListener = new DefaultInAppMessageManagerListener();
    private Activity mActivity;
    private IInAppMessage mDisplayed;

    public static BrazeInAppMessageManager getInstance() {
        return INSTANCE;
    }

    /** Braze's own in-app message events arrive through addInAppMessage here. */
    public void ensureSubscribedToInAppMessageEvents(Context context) {
    }

    public synchronized void setCustomInAppMessageManagerListener(DefaultInAppMessageManagerListener listener) {
        mListener = listener;
    }

    public synchronized void registerInAppMessageManager(Activity activity) {
        mActivity = activity;
        displayWaitingMessages();
    }

    public synchronized void unregisterInAppMessageManager(Activity activity) {
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    public synchronized void addInAppMessage(IInAppMessage inAppMessage) {
        mMessages.push(inAppMessage);
        displayWaitingMessages();
    }

    /** The message shown last, or null. */
    public synchronized IInAppMessage getDisplayedInAppMessage() {
        return mDisplayed;
    }

    private void displayWaitingMessages() {
        while (mActivity != null && !mMessages.isEmpty()) {
            IInAppMessage message = mMessages.pop();
            InAppMessageOperation operation = mListener.beforeInAppMessageDisplayed(message);
            if (operation == InAppMessageOperation.DISPLAY_LATER) {
                mMessages.push(message);
                return;
            }
            if (operation == InAppMessageOperation.DISPLAY_NOW) {
                // Each DISPLAY_NOW replaces the last one and the loop goes on, while the real
                // manager shows one message at a time.
                mDisplayed = message;
            }
        }
    }
}
