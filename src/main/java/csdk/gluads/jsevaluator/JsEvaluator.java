package csdk.gluads.jsevaluator;

import android.content.Context;

import csdk.gluads.jsevaluator.interfaces.JsCallback;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;

/**
 * Runs JavaScript with Rhino in interpreted mode (no bytecode generation, as on a device). Calls
 * are synchronous: the callback runs on the calling thread before callFunction returns.
 */
public class JsEvaluator {
    /**
     * The context is not kept, because each call enters its own Rhino context.
     */
    public JsEvaluator(Context context) {
    }

    /**
     * Evaluates js, then calls its function name with args and hands its result, as a string,
     * to callback.onResult, or the error's message to callback.onError.
     */
    public void callFunction(String js, JsCallback callback, String name, Object... args) {
        String result;
        // enter binds a Rhino context to this thread. The exit in the finally block pairs with it
        // on every path.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            // This must be set before evaluateString runs.
            cx.setInterpretedMode(true);
            // A fresh scope per call; safe standard objects give the script no access to Java classes.
            ScriptableObject scope = cx.initSafeStandardObjects();
            cx.evaluateString(scope, js, "script", 1, null);
            result = org.mozilla.javascript.Context.toString(ScriptableObject.callMethod(cx, scope, name, args));
        } catch (RhinoException e) {
            // Only Rhino errors reach onError. Any other runtime exception propagates to the
            // caller.
            callback.onError(e.getMessage());
            return;
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        // This is called outside the try, so an exception thrown by the callback is not reported
        // as onError.
        callback.onResult(result);
    }

    /**
     * Nothing is held between calls, so there is nothing to release.
     */
    public void destroy() {
    }
}
