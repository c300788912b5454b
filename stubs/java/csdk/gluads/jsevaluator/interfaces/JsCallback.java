// Stand-in for the bundled JavaScript evaluator's callback (an outside library that no registry
// serves as a jar).
package csdk.gluads.jsevaluator.interfaces;

public interface JsCallback {
    void onResult(String value);

    void onError(String errorMessage);
}
