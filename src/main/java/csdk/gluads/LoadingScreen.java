/*
 * Shows a cancelable dialog that contains only a spinner, over the activity returned by a getter.
 * initialize must run before show has any effect. show rebuilds the dialog when the getter returns
 * a different activity than the one the dialog was built on. Before initialization, isShowing
 * returns false and dismiss does nothing.
 */
package csdk.gluads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import csdk.gluads.util.Common;

import java.util.concurrent.Callable;

public class LoadingScreen {

    private boolean mInitialized = false;
    private CustomProgressBar mLoadingScreen;
    private Context mCurrentContext;
    private Callable<Activity> mActivityGetter;

    public void initialize(Callable<Activity> activityGetter) {
        mActivityGetter = activityGetter;
        // The dialog is bound to whichever activity is current at this moment; mCurrentContext
        // records it so show can detect a change.
        Context context = Common.call(this.mActivityGetter);
        mCurrentContext = context;
        mLoadingScreen = new CustomProgressBar(context);
        // Being cancelable lets the back key close it; the cancel listener adds no further action.
        mLoadingScreen.setCancelable(true);
        mLoadingScreen.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        ProgressBar progressBar = new ProgressBar(context);
        mLoadingScreen.addContentView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized;

    }

    public void show() {
        if (mInitialized && !isShowing()) {
            Context context = Common.call(mActivityGetter);
            // This is a reference comparison. If the activity has been recreated, for example
            // after a rotation, a new dialog is built on the new activity before showing, because
            // the old dialog belongs to the old one.
            if (context != mCurrentContext) {
                initialize(mActivityGetter);
            }
            mLoadingScreen.show();
        }
    }

    public boolean isShowing() {
        // Checking mInitialized first avoids touching mLoadingScreen, which stays null until
        // initialize runs.
        return mInitialized && mLoadingScreen.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            mLoadingScreen.dismiss();
        }
    }

    private class CustomProgressBar extends Dialog {

        CustomProgressBar(Context context) {
            super(context, R.style.CustomProgressBar);
        }
    }

}
