// Stand-in for a Tapjoy placement (an ad service): a request is answered with content ready, and
// shown content is seen, then dismissed.
package com.tapjoy;

public class TJPlacement {
    private final String mName;
    private final TJPlacementListener mListener;
    private volatile boolean mContentAvailable;

    TJPlacement(String name, TJPlacementListener listener) {
        mName = name;
        mListener = listener;
    }

    public String getName() {
        return mName;
    }

    public boolean isContentAvailable() {
        return mContentAvailable;
    }

    public void requestContent() {
        // Content is always answered ready in this stub, unlike Tapjoy, which can call
        // onRequestFailure.
        Tapjoy.sHandler.post(() -> {
            mContentAvailable = true;
            mListener.onRequestSuccess(this);
            mListener.onContentReady(this);
        });
    }

    public void showContent() {
        // Dismiss follows show at once here, unlike Tapjoy, which dismisses when the user closes
        // the content.
        Tapjoy.sHandler.post(() -> {
            mContentAvailable = false;
            mListener.onContentShow(this);
            mListener.onContentDismiss(this);
        });
    }
}
