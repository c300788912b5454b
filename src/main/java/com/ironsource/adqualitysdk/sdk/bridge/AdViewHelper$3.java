/*
 * Listens for a view being attached to or detached from a window and forwards each event to a
 * bridge Function: one Function handles attach and another handles detach, both supplied at
 * construction. Both callbacks go through dispatchEvent. It builds the call arguments from the
 * stored argument list plus this listener and the view. It then applies the function on the
 * calling thread, or hands it to TaskExecutor when synchronous is false. The static counters save
 * and getFileChange are shared by all instances and choose the branch each callback takes.
 * decryptString produces the prefix of the message logged when dispatch fails.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;

import java.util.List;

final class AdViewHelper$3 implements View.OnAttachStateChangeListener {
    // Counters that steer the control flow of this class.
    private static int save = 1;
    private static char stateSave = '\u3639';
    private static char wrapLib = '\u9ee9';
    private static char setNative = '\ue1ed';
    private static int getFileChange = 0;
    private static char getBuild = '\ucb95';
    final BridgeContext bridgeContext;
    final CallRequest request;
    private AdViewHelper helper;
    private Function attachFunction;
    private Function detachFunction;
    private List argList;
    private boolean synchronous;

    AdViewHelper$3(AdViewHelper helper, Function attachFunction, Function detachFunction, List argList, boolean synchronous, CallRequest request, BridgeContext bridgeContext) {
        this.helper = helper;
        this.attachFunction = attachFunction;
        this.detachFunction = detachFunction;
        this.argList = argList;
        this.synchronous = synchronous;
        this.request = request;
        this.bridgeContext = bridgeContext;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        // save starts at 1 and every update in this class leaves it odd, so (save + 97) % 128 is
        // even and branch stays 60, which sends the event down the plain else path; with save = 1,
        // getFileChange becomes 98.
        getFileChange = (save + 97) % 128;
        int branch = 60;
        if ((getFileChange % 2) != 0) {
            branch = 79;
        }
        if (branch != 60) {
            this.dispatchEvent(this.attachFunction, view);
            try {
                // Always throws an ArithmeticException.
                int trap = 17 / 0;
            } catch (Throwable throwable) {
                throw throwable;
            }
        } else {
            this.dispatchEvent(this.attachFunction, view);
        }
        // Same parity check after dispatch: with save odd, (save + 109) % 128 is even, so branch
        // stays 95 and nothing further runs; for save = 77 this gives 58.
        getFileChange = (save + 109) % 128;
        branch = 95;
        if ((getFileChange % 2) != 0) {
            branch = 69;
        }
        if (branch != 95) {
            try {
                // Always throws an ArithmeticException.
                int trap = 49 / 0;
            } catch (Throwable throwable) {
                throw throwable;
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // With save = 77, as left by one attach dispatch, (77 + 105) % 128 = 54, which is even, so
        // branch stays 34 and the detach function is dispatched on the else path.
        getFileChange = (save + 105) % 128;
        int branch = 34;
        if ((getFileChange % 2) != 0) {
            branch = 49;
        }
        if (branch != 34) {
            this.dispatchEvent(this.detachFunction, view);
            try {
                // Always throws a NullPointerException.
                ((AdViewHelper$3) null).superHashCode();
            } catch (Throwable throwable) {
                throw throwable;
            }
        } else {
            this.dispatchEvent(this.detachFunction, view);
        }
        // Recomputes save from the even getFileChange, which keeps save odd: 54 + 25 = 79.
        save = (getFileChange + 25) % 128;
    }

    /**
     * The function receives the list that AdViewHelper.access$30200 builds from argList, with this
     * listener and the view as inputs. Any throwable raised while building that list, or by a
     * synchronous apply, is logged through ErrorLogger and is not rethrown. The log message is a
     * decoded prefix followed by the function's name.
     */
    private void dispatchEvent(Function function, View view) {
        getFileChange = (save + 67) % 128;
        List list;
        try {
            list = AdViewHelper.access$30200(this.argList, new Object[]{this, view});
            // In asynchronous mode the work moves to an AdViewHelper$3$1 task and this method
            // returns at once, so failures inside that task are not caught by the handlers here.
            if (!this.synchronous) {
                TaskExecutor.execute(new AdViewHelper$3$1(this, function, list));
                return;
            }
        } catch (Throwable throwable) {
            ErrorLogger.log(this.bridgeContext.getContext(), new StringBuilder().append(decryptString("", View.MeasureSpec.getSize(0) + 44).intern()).append(function.getName()).toString(), throwable);
            return;
        }
        // getFileChange was set from save at the start of this method, so adding 67 and then 9
        // keeps save's parity, and an odd save stays odd with evenCounter false; for example save
        // = 1 gives 68 and then 77.
        save = (getFileChange + 9) % 128;
        boolean evenCounter = save % 2 == 0;
        try {
            if (evenCounter) {
                function.apply(this.request, this.bridgeContext, list);
                ((AdViewHelper$3) null).superHashCode();
                return;
            }
            function.apply(this.request, this.bridgeContext, list);
        } catch (Throwable throwable) {
            ErrorLogger.log(this.bridgeContext.getContext(), new StringBuilder().append(decryptString("", View.MeasureSpec.getSize(0) + 44).intern()).append(function.getName()).toString(), throwable);
        }
    }

    // Decodes an obfuscated string with a TEA-style block cipher.
    private static String decryptString(String text, int n) {
        // Works on pairs of chars, and each pair runs 16 rounds. In each round the second char,
        // then the first, is reduced by a mix of the other char, the running sum n5 and two of the
        // four static key chars, and n5 then drops by 40503. The output buffer is cut to its first
        // n chars. The loop uses the shared TeaDecoder.index cursor, which is why all of it runs
        // while holding TeaDecoder.lock.
        char[] cArray = text != null ? text.toCharArray() : null;
        String string;
        synchronized (TeaDecoder.lock) {
            char[] cArray2 = new char[cArray.length];
            TeaDecoder.index = 0;
            char[] cArray4 = new char[2];
            while (TeaDecoder.index < cArray.length) {
                cArray4[0] = cArray[TeaDecoder.index];
                cArray4[1] = cArray[TeaDecoder.index + 1];
                int n5 = 58224;
                for (int n4 = 0; n4 < 16; n4++) {
                    cArray4[1] -= cArray4[0] + n5 ^ (cArray4[0] << 4) + wrapLib ^ (cArray4[0] >>> 5) + stateSave;
                    cArray4[0] -= cArray4[1] + n5 ^ (cArray4[1] << 4) + getBuild ^ (cArray4[1] >>> 5) + setNative;
                    n5 -= 40503;
                }
                cArray2[TeaDecoder.index] = cArray4[0];
                cArray2[TeaDecoder.index + 1] = cArray4[1];
                TeaDecoder.index += 2;
            }
            string = new String(cArray2, 0, n);
        }
        return string;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
