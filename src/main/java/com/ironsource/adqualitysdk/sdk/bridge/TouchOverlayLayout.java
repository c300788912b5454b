/*
 * A transparent RelativeLayout that TouchOverlayManager lays over a view tree to observe touches.
 * dispatchTouchEvent reports each event to DetectTouchUtils under a fixed package name.
 * onInterceptTouchEvent forwards it to the owning manager. Both return the RelativeLayout default
 * result unchanged.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

final class TouchOverlayLayout extends RelativeLayout {

    private TouchOverlayManager owner;

    TouchOverlayLayout(TouchOverlayManager owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Forwarding happens before default handling, and the default result is returned, so touch
        // routing is the same as if the overlay did not listen.
        owner.handleTouch(ev);
        return (super.onInterceptTouchEvent(ev));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        String packageName = "com.supersonicads";
        DetectTouchUtils.viewOnTouch(packageName, this ,ev);
        return (super.dispatchTouchEvent(ev));
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        boolean vgroup = false;
        if(vgroup){
            int width = 0;
            int height = 0;
            setMeasuredDimension(width, height);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
