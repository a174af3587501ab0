package csdk.gluads.jsevaluator.interfaces;

/**
 * Receives the outcome of JsEvaluator.callFunction: the function's result as a string, or the
 * error's message.
 */
public interface JsCallback {
    /**
     * Called on the thread that called callFunction.
     */
    void onResult(String result);

    void onError(String errorMessage);
}
