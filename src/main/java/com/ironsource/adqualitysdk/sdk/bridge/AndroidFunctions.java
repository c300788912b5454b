/*
 * Exposes a few Android operations as static entry points that take a positional argument list, so
 * a caller that dispatches by name can reach them. Each method pulls typed values out of the list
 * with getArgument inherited from ArgumentReader and hands them to ReceiverHelper, VideoViewHelper
 * or SdkUtils. It returns the helper's value, or null for the receiver calls that act only through
 * their side effects.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Pair;
import android.widget.VideoView;

import java.util.List;

public final class AndroidFunctions extends ArgumentReader {

    /**
     * Returns the wrapped context, not the raw Context, so callers get the same form that the
     * receiver methods below pass to ReceiverHelper.
     */
    public static Object queryContext(List<Object> arguments) {
        Context context = getArgument(arguments, 0, Context.class);
        return ReceiverHelper.wrap(context);
    }

    /**
     * Registration and unregistration both wrap the context the same way before calling
     * ReceiverHelper, so a receiver is added and removed through matching wrapped contexts.
     */
    public static Object registerReceiver(List<Object> arguments) {
        Context context = getArgument(arguments, 0, Context.class);
        BroadcastReceiver receiver = getArgument(arguments, 1, BroadcastReceiver.class);
        IntentFilter intentFilter = getArgument(arguments, 2, IntentFilter.class);
        ReceiverHelper.registerReceiver(ReceiverHelper.wrap(context), receiver, intentFilter);
        return null;
    }

    public static Object unregisterReceiver(List<Object> arguments) {
        Context context = getArgument(arguments, 0, Context.class);
        BroadcastReceiver receiver = getArgument(arguments, 1, BroadcastReceiver.class);
        ReceiverHelper.unregisterReceiver(ReceiverHelper.wrap(context), receiver);
        return null;
    }

    /**
     * The raw Pair type means first comes back as a plain Object with no element type attached.
     */
    public static Object getFirst(List<Object> arguments) {
        Pair pair = getArgument(arguments, 0, Pair.class);
        return pair.first;
    }

    public static Object getSecond(List<Object> arguments) {
        Pair pair = getArgument(arguments, 0, Pair.class);
        return pair.second;
    }

    public static Object getVideoView(List<Object> arguments) {
        VideoView view = getArgument(arguments, 0, VideoView.class);
        return VideoViewHelper.getVideoOf(view);
    }

    /**
     * Unlike the other entry points this takes no argument list and returns a primitive long
     * straight from SdkUtils.getElapsedRealtime.
     */
    public static long getElapsedTime() {
        return SdkUtils.getElapsedRealtime();
    }

}
