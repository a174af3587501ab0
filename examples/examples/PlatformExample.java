/*
 * Sends two network requests and schedules an event, all answered asynchronously through native
 * callbacks, against an HTTP server on a free loopback port. After waiting for those callbacks it
 * makes synchronous device queries and a bus round trip. NativeCalls is cleared right before the
 * requests so the count of three covers only them, and the finally block destroys the platform and
 * stops the server even if a step throws.
 */
package examples;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import csdk.glucentralservices.eventbus.GluEventBus;
import csdk.glucentralservices.util.AndroidPlatform;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.engine.NativeCalls;

/**
 * Does the native engine's part for the platform bridge (csdk.glucentralservices): asks AndroidPlatform for an HTTP
 * request and a download from a loopback server, a timer event and the device info, uses the event bus, and prints
 * what comes back. The engine stand-in prints each native callback as a "native:" line.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformExample {
    @Test
    public void run() throws Exception {
        // Port 0 lets the OS choose a free port; the real one is read back into base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets status 200 and the body "served " plus the path, so /news yields "served
        // /news".
        server.createContext("/", ex -> {
            byte[] out = ("served " + ex.getRequestURI().getPath()).getBytes(UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AndroidPlatform platform = new AndroidPlatform(RuntimeEnvironment.getApplication());
        try {
            NativeCalls.clear();
            String dest = platform.privateFilePath() + "/downloads/level1.dat";
            platform.sendHTTPRequest(base + "/news", "GET", new String[] {"Accept", "text/plain"}, null, 5000, 1);
            platform.downloadFile(base + "/level1.dat", dest, 5000, 2, true);
            platform.scheduleEvent(100, 3);
            // Waits up to about 5 seconds for three native calls, one per request above; it does
            // not check which three arrived.
            for (int i = 0; i < 500 && NativeCalls.all().size() < 3; i++) {
                Thread.sleep(10);
            }
            for (NativeCalls.Call call : NativeCalls.all()) {
                if (call.name.equals("onHTTPResponse")) {
                    // Argument 2 is cast to byte[] and decoded as UTF-8.
                    System.out.println("HTTP " + call.args.get(1) + ": " + new String((byte[]) call.args.get(2), UTF_8));
                }
            }
            // Throws if the download did not write dest; the finally block still cleans up.
            System.out.println("downloaded: " + new String(Files.readAllBytes(Paths.get(dest)), UTF_8));

            int tier = platform.getDeviceTier();
            // The tier packs the level in the low 8 bits and a fallback flag at 0x100; for
            // example, 0x103 prints "tier 3 (fallback)".
            System.out.println("device: tier " + (tier & 0xFF) + ((tier & 0x100) != 0 ? " (fallback)" : "")
                    + ", " + platform.getCpuCoreCount() + " cores, GPU " + platform.getGpuDeviceVendor() + " / "
                    + platform.getGpuDeviceName() + ", " + platform.getETC2IfSupported() + ", screen "
                    + platform.getScreenSize() + ", CPU " + platform.getCpuName() + ", locale " + platform.getLocale()
                    + ", app " + platform.getApplicationID() + " " + platform.getApplicationVersion());

            GluEventBus bus = GluEventBus.SHARED;
            // The handle is kept so the subscription can be removed after the one publish.
            Object subscription = bus.subscribe(GluEventBus.GLOBAL_TOKEN, "game", null, (b, s, channel, event) ->
                    System.out.println("event on " + channel + ": " + event.action + " from " + event.sender + " " + event.data));
            bus.publish(GluEventBus.GLOBAL_TOKEN, new GluEventBus.Event("game", "levelLoaded", "example",
                    Collections.<String, Object>singletonMap("level", 1)));
            bus.unsubscribe(subscription);
        } finally {
            // Runs on success or failure; stop(0) does not wait for exchanges still in progress.
            platform.destroy();
            server.stop(0);
        }
    }
}
