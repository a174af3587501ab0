/*
 * Tests AndroidPlatform, the Java side that answers a native engine through NativeCalls, each
 * answer's first argument being the callback id. setUp clears NativeCalls and starts a local JDK
 * HttpServer on a free port for the HTTP and download tests. Answers arrive asynchronously, so
 * answers() polls by idling the main looper, collecting the calls for an id, and sleeping 10 ms
 * between passes, for up to 1000 passes. tearDown destroys the platform and stops the server.
 */
package csdk.glucentralservices.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import csdk.glucentralservices.devicetiers.DeviceTiersTest;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.engine.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private AndroidPlatform platform;
    private String files;

    @Before
    public void setUp() throws Exception {
        NativeCalls.clear();
        // "/echo" answers with the method, header X-A and body; any other path with its name, 404 for "/missing"
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] out = (path.equals("/echo") ? ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-A")
                    + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8) : path.substring(1)).getBytes(UTF_8);
            // A fixed Content-MD5 lets the test check that the platform returns that header as the
            // fourth answer argument.
            ex.getResponseHeaders().add("Content-MD5", "sum");
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // Port 0 lets the OS choose, so the base URL is built from the port actually bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        platform = new AndroidPlatform(app);
        // Every file path in these tests lies under the platform's private directory.
        files = platform.privateFilePath();
    }

    @After
    public void tearDown() {
        platform.destroy();
        server.stop(0);
    }

    /** The native calls answering the callback id, once there is one. */
    private static List<NativeCalls.Call> answers(long id) throws InterruptedException {
        List<NativeCalls.Call> found = new ArrayList<>();
        // The loop ends on the first pass that finds any match, so calls for the same id that
        // arrive later need another answers() call.
        for (int i = 0; i < 1000 && found.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (NativeCalls.Call call : NativeCalls.all()) {
                if (call.args.get(0).equals(id)) {
                    found.add(call);
                }
            }
            Thread.sleep(found.isEmpty() ? 10 : 0);
        }
        return found;
    }

    private static String answer(long id) throws InterruptedException {
        return answers(id).toString();
    }

    @Test
    public void answersReachTheNativeSide() throws Exception {
        // Header names and values alternate in one array, and the UTF-8 body checks that non-ASCII
        // text survives.
        platform.sendHTTPRequest(base + "/echo", "POST", new String[] {"X-A", "1"}, "hé", 5000, 1);
        platform.downloadFile(base + "/file", files + "/a/f1", 5000, 2, false);
        platform.downloadFile(base + "/file", files + "/b/f2", 5000, 3, true);
        platform.scheduleEvent(10, 4);
        // The HTTP answer holds the id, the status, the body bytes and the Content-MD5 value.
        List<Object> http = answers(1).get(0).args;
        assertEquals(200, http.get(1));
        assertArrayEquals("POST 1 hé".getBytes(UTF_8), (byte[]) http.get(2));
        assertEquals("sum", http.get(3));
        assertEquals("[onDownloadResponse(2, 200, " + files + "/a/f1)]", answer(2));
        assertEquals("[onDownloadResponse(3, 200, " + files + "/b/f2)]", answer(3));
        // The downloaded bytes are written to the given path, creating the missing parent
        // directory.
        assertEquals("file", new String(Files.readAllBytes(Paths.get(files, "b/f2")), UTF_8));
        assertEquals("[onTimerEvent(4)]", answer(4));
    }

    @Test
    public void httpHeadersErrorBodyAndFailure() throws Exception {
        // The server reads the first X-A and sees "2", so the later value replaced the earlier
        // one; a null body arrives as empty.
        platform.sendHTTPRequest(base + "/echo", "GET", new String[] {"X-A", "1", "X-A", "2"}, null, 5000, 1);
        assertArrayEquals("GET 2 ".getBytes(UTF_8), (byte[]) answers(1).get(0).args.get(2));
        platform.sendHTTPRequest(base + "/missing", "GET", null, null, 5000, 2);
        List<Object> error = answers(2).get(0).args;
        assertEquals(404, error.get(1));
        // A 404 still passes its body back.
        assertArrayEquals("missing".getBytes(UTF_8), (byte[]) error.get(2));
        int closedPort;
        // The port is closed again before use, so connecting to it fails and the status is 0.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        platform.sendHTTPRequest("http://127.0.0.1:" + closedPort + "/", "GET", null, null, 5000, 3);
        assertEquals(0, answers(3).get(0).args.get(1));
    }

    @Test
    public void downloadFailures() throws Exception {
        platform.downloadFile(base + "/missing", files + "/m1", 5000, 1, false);
        // A 404 download reports an empty path and leaves no file behind.
        assertEquals("[onDownloadResponse(1, 404, )]", answer(1));
        assertFalse(new File(files, "m1").exists());
        // A plain file sits where a directory is needed, so the download fails with status 0.
        new File(files, "plain").createNewFile();
        platform.downloadFile(base + "/file", files + "/plain/sub/f", 5000, 2, false);
        assertEquals("[onDownloadResponse(2, 0, )]", answer(2));
        // With the last argument true, the 404 is reported as status 0.
        platform.downloadFile(base + "/missing", files + "/m3", 5000, 3, true);
        assertEquals("[onDownloadResponse(3, 0, )]", answer(3));
    }

    @Test
    public void privateFilesPropertiesAndStores() throws Exception {
        String dir = files + "/cache";
        assertFalse(platform.checkPrivateDirectoryExists(dir, false));
        // The second argument creates the directory; without it the call only checks for it.
        assertTrue(platform.checkPrivateDirectoryExists(dir, true));
        assertTrue(platform.checkPrivateDirectoryExists(dir, false));
        new File(dir, "sub").mkdir();
        new File(dir, "sub/x").createNewFile();
        // Removal is recursive and takes the directory itself too.
        assertTrue(platform.removePrivateData(dir));
        assertFalse(new File(dir).exists());

        // The platform counts as a new install until a "tags" file exists in the private
        // directory.
        assertTrue(platform.isNewInstall());
        new File(files, "tags").createNewFile();
        assertFalse(platform.isNewInstall());

        platform.writeProperties("p", new String[] {"a", "1", "b", "2"});
        // The answer pairs each requested key with its value, and the missing key "c" is left out.
        assertArrayEquals(new String[] {"a", "1", "b", "2"}, platform.readProperties("p", new String[] {"a", "c", "b"}));
        platform.setToStringStore("k", "v");
        assertEquals("v", platform.getFromStringStore("k"));

        ByteBuffer data = ByteBuffer.wrap("abc".getBytes(UTF_8));
        ByteBuffer digest = ByteBuffer.allocate(16);
        platform.md5(data, digest);
        // md5 consumes the input buffer and writes the 16-byte digest; %032x of a positive
        // BigInteger keeps any leading zeros.
        assertEquals(0, data.remaining());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", String.format("%032x", new java.math.BigInteger(1, digest.array())));

        assertEquals("1.0", platform.getApplicationVersion());
        assertEquals("com.valvizo.SexyAppFramework", platform.getApplicationID());
        // This changes the JVM-wide default locale, which getLocale and getLanguage read.
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals("fr_CA", platform.getLocale());
        assertEquals("fr", platform.getLanguage());

        String js = "js/SuppressionRulesEvaluator.js";
        // The asset path is resolved against src/main/assets from the working directory; a missing
        // asset yields null.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets", js)), UTF_8), platform.readAssetAsString(js));
        assertNull(platform.readAssetAsString("none.txt"));
    }

    @Test
    public void deviceInfo() throws Exception {
        // gpu() drops DeviceUtil's cached GLES probe so the tier is computed from these values.
        DeviceTiersTest.gpu("Stand-in Vendor", "Stand-in Renderer", 3);
        // an unknown GPU is fallback tier 1
        assertEquals(0x101, platform.getDeviceTier());
        assertEquals("Stand-in Vendor", platform.getGpuDeviceVendor());
        assertEquals("Stand-in Renderer", platform.getGpuDeviceName());
        assertEquals("ETC2", platform.getETC2IfSupported());
    }

    @Test
    public void consentResultAndError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Id 1 receives completion and id 2 receives the dialog's events; completion ends with
        // deleteConsentCallbacks for both ids.
        platform.showConsent(1, 2, activity, "{\"text\":\"Share data?\"}");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share data?", shadowOf(dialog).getMessage());
        assertEquals("[onConsentEvent(2, {\"event\":\"shown\"})]", answer(2));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("[onShowConsentComplete(1, accepted), deleteConsentCallbacks(1, 2)]", answer(1));
        assertEquals("[onConsentEvent(2, {\"event\":\"shown\"}), onConsentEvent(2, {\"event\":\"accepted\"})]", answer(2));

        // JSON without "text" fails, with an error that names the missing field, and the callbacks
        // are still deleted.
        platform.showConsent(3, 4, activity, "{}");
        List<NativeCalls.Call> error = answers(3);
        assertTrue(error.get(0).toString(), error.get(0).args.get(1).toString().contains("text"));
        assertEquals("deleteConsentCallbacks(3, 4)", error.get(1).toString());
    }

    /**
     * The WebView is the first child of the latest dialog's content.
     */
    private static ShadowWebView showWebView(AndroidPlatform platform, long id, Activity activity, String url) {
        platform.showWebView(id, activity, url, "{\"a\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return shadowOf((android.webkit.WebView) content.getChildAt(0));
    }

    @Test
    public void webViewResultErrorAndBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowWebView view = showWebView(platform, 1, activity, base + "/page");
        assertEquals(base + "/page", view.getLastLoadedUrl());
        // The page sees a JavaScript interface named "bridge"; getInfo returns the JSON given to
        // showWebView, and postResult completes and closes the dialog.
        csdk.glucentralservices.webview.WebView bridge = (csdk.glucentralservices.webview.WebView) view.getJavascriptInterface("bridge");
        assertEquals("{\"a\":1}", bridge.getInfo());
        bridge.postResult("done");
        assertEquals("[onShowWebViewComplete(1, done, null)]", answer(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        view = showWebView(platform, 2, activity, base + "/page");
        // A load error completes with a null result and the error description.
        view.getWebViewClient().onReceivedError(null, -2, "net down", base + "/page");
        assertEquals("[onShowWebViewComplete(2, null, net down)]", answer(2));

        showWebView(platform, 3, activity, base + "/page");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing back completes with both values null and closes the dialog.
        dialog.onBackPressed();
        assertEquals("[onShowWebViewComplete(3, null, null)]", answer(3));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openUrlAndToast() {
        platform.openURL("https://example.com/x");
        platform.presentToast("hi");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.com/x", intent.getDataString());
        // Starting an activity from the Application context requires FLAG_ACTIVITY_NEW_TASK, since
        // there is no calling activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }
}
