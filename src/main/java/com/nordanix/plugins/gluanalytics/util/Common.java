/*
 * Static helpers shared across the plugin. They cover argument checks that throw
 * `IllegalArgumentException`, rethrowing any `Throwable` as unchecked, and searching a cause
 * chain. They also format bytes as hex, start background loopers and read the app's version code.
 * One `Handler` on the main looper, created when the class loads, serves both methods that post
 * work to the UI thread.
 */
package com.nordanix.plugins.gluanalytics.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.net.UnknownHostException;
import java.util.concurrent.Callable;

public class Common {
    public static void require(boolean condition){
        if(!condition) throw new IllegalArgumentException();
    }
    public static void require(boolean condition, String message){
        if(!condition) throw message != null ? new IllegalArgumentException(message) : new IllegalArgumentException();
    }
    /**
     * This never returns normally. `Error` and `RuntimeException` are rethrown as they are, and
     * checked exceptions are wrapped. The return type lets callers write `throw propagate(e)`.
     */
    public static RuntimeException propagate(Throwable e) {
        if (e instanceof Error) throw (Error)e;
        if (e instanceof RuntimeException) throw (RuntimeException)e;
        throw new RuntimeException(e);
    }
    public static UnknownHostException unknownHostCause(Throwable e) {
        // Follows `getCause` links and returns the first `UnknownHostException`, or null if the
        // chain has none.
        while(e != null) {
            if(e instanceof UnknownHostException) {
                return (UnknownHostException)e;
            }
            e = e.getCause();
        }
        return null;
    }
    public static String emptyToNull(String val){
        // Only "" becomes null; null and non-empty strings come back unchanged.
        return val == null || val.length() > 0 ? val : null;
    }
    public static String printBytes(byte[] dat, int from, int to) {
        StringBuilder sb = new StringBuilder();
        while(from < to) {
            // The range is half-open, from `from` up to but not including `to`. Each byte becomes
            // two lowercase hex digits, and negative bytes print as their unsigned form, so -1
            // gives "ff".
            sb.append(String.format("%02x", dat[from]));
            ++from;
        }
        return sb.toString();
    }
    public static Looper createLooper(){
        return createLooper("looper");
    }
    public static Looper createLooper(String name){
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        // The thread must be started first, because `getLooper` waits until the thread has
        // prepared its looper.
        return thread.getLooper();
    }
    public static <T> T call(Callable<T> callable){
        try{
            return callable.call();
        } catch(Exception e){
            throw propagate(e);
        }
    }

    public static long packageVersionCode(Context context){
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        //versionCode is deprecated
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            return pi.getLongVersionCode();
        }else{
            return pi.versionCode;
        }
    }

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static void runOnUIThread(Runnable runnable){
        require(runnable != null, "runnable == null");
        // `post` returns false when the main looper is quitting; that case becomes an
        // `IllegalStateException`, not a silent drop.
        if(!mainHandler.post(runnable)) throw new IllegalStateException("Failed to post runnable");
    }
    public static void runOnUIThreadDelayed(Runnable runnable, long delayMS){
        require(runnable != null, "runnable == null");
        if(!mainHandler.postDelayed(runnable, delayMS)) throw new IllegalStateException("Failed to post runnable");
    }

    public static <T> T or(T v1, T v2){ return v1 != null ? v1 : v2; }
}
