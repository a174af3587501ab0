package csdk.glucentralservices.webview;

/**
 * Called at most once per show, with the page's result or the load error.
 */
public interface IWebViewListener {
    /** The page's result, or the load error; both null when the user closed the view. */
    void onStatusReceived(String response, Throwable error);
}
