// Stand-in for the bundled JavaScript evaluator (an outside library that no registry serves as a
// jar): it hands the script to Rhino, calls the named function with the given arguments, and calls
// back with the function's result as a string, or with the error.
package csdk.gluads.jsevaluator;

import android.content.Context;

import csdk.gluads.jsevaluator.interfaces.JsCallback;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

public class JsEvaluator {
    private boolean mDestroyed;

    public JsEvaluator(Context context) {
    }

    /**
     * Calls back at once on the calling thread, unlike the library, whose WebView answers later on
     * the main thread.
     */
    public void callFunction(String jsCode, JsCallback callback, String functionName, Object... args) {
        if (mDestroyed) {
            return;
        }
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        String result;
        try {
            // Interpreted, as on Android, where Rhino can't generate classes.
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            cx.evaluateString(scope, jsCode, "script", 1, null);
            Object function = scope.get(functionName, scope);
            if (!(function instanceof Function)) {
                throw new IllegalArgumentException(functionName + " is not a function");
            }
            Object value = ((Function) function).call(cx, scope, scope, args);
            result = org.mozilla.javascript.Context.toString(value);
        } catch (RhinoException | IllegalArgumentException e) {
            callback.onError(e.getMessage());
            return;
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        callback.onResult(result);
    }

    public void destroy() {
        mDestroyed = true;
    }
}
