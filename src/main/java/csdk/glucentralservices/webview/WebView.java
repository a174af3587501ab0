/*
 * show stores the info JSON and the listener, builds a JavaScript-enabled android WebView that
 * exposes this object as "bridge", and puts it in a full-screen dialog. The view can end in three
 * ways: the page calls postResult, a load error arrives, or the user cancels the dialog. Each of
 * them goes through finish, which clears the listener first, so only the first outcome is reported
 * and the dialog is dismissed once. A later call to show overwrites the state of an earlier one.
 */
package csdk.glucentralservices.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

/**
 * Full-screen web view dialog. The page talks to it through the JavaScript object "bridge":
 * bridge.getInfo() gives the info JSON, bridge.postResult(result) reports the result and closes.
 */
public class WebView {
    private final Activity mActivity;
    private Dialog mDialog;
    private String mInfoJson;
    private IWebViewListener mListener;

    public WebView(Activity activity) {
        mActivity = activity;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void show(String url, String infoJson, IWebViewListener listener) {
        mInfoJson = infoJson;
        mListener = listener;
        android.webkit.WebView view = new android.webkit.WebView(mActivity);
        view.getSettings().setJavaScriptEnabled(true);
        // The page can call only the methods annotated with @JavascriptInterface, getInfo and
        // postResult.
        view.addJavascriptInterface(this, "bridge");
        view.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(android.webkit.WebView v, int errorCode, String description, String failingUrl) {
                // Ends the view with a null result and the error's description as the exception
                // message.
                finish(null, new Exception(description));
            }
        });
        mDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(view);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A back press cancels the dialog, reporting both a null result and a null error.
                finish(null, null);
            }
        });
        view.loadUrl(url);
        mDialog.show();
    }

    @JavascriptInterface
    public String getInfo() {
        // Runs on the bridge thread and only reads a field that was set before the page loaded.
        return mInfoJson;
    }

    /** Called by the page, on the JavaScript bridge thread. */
    @JavascriptInterface
    public void postResult(final String result) {
        // Moved to the UI thread because finish dismisses the dialog and clears mListener, which
        // the other two endings also do on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish(result, null);
            }
        });
    }

    /** Reports once and closes. */
    private void finish(String result, Throwable error) {
        // After the first ending mListener is null, so a later error, cancel or postResult does
        // nothing.
        if (mListener == null) {
            return;
        }
        IWebViewListener listener = mListener;
        mListener = null;
        // dismiss doesn't fire the cancel listener, so finish is not entered again.
        mDialog.dismiss();
        listener.onStatusReceived(result, error);
    }
}
