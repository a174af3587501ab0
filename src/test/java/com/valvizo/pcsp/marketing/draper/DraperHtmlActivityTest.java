/*
 * Opens the HTML activity from the game with markup and an id. It checks that the WebView gets the
 * markup and that a link tap is reported but left to the WebView. It also checks that back first
 * steps through WebView history and only then finishes, and that closing is reported with the same
 * id.
 */
package com.valvizo.pcsp.marketing.draper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valvizo.SexyAppFramework.SexyAppFrameworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stubs.engine.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class DraperHtmlActivityTest {
    @Test
    public void showsHtmlReportsClicksUnwindsBackAndReportsClose() {
        NativeCalls.clear();
        Activity game = Robolectric.buildActivity(SexyAppFrameworkActivity.class).setup().get();
        // 42 is the id echoed back in both native callbacks.
        DraperHtmlActivity.ShowHtml(game, "<a href='https://example.com/a'>a</a>", 42L);
        // Robolectric does not launch the started activity, so the test builds it from the intent
        // that ShowHtml started.
        ActivityController<DraperHtmlActivity> controller =
                Robolectric.buildActivity(DraperHtmlActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        DraperHtmlActivity html = controller.get();
        // The WebView is the first child of the content frame.
        WebView webView = (WebView) ((ViewGroup) html.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("<a href='https://example.com/a'>a</a>", shadowWebView.getLastLoadData().data);

        // False leaves the WebView to load the link itself. The call also reports
        // notifyHtmlClicked(42).
        assertFalse(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/a"));
        // Two history entries make canGoBack true for the first back press.
        shadowWebView.pushEntryToHistory("about:blank");
        shadowWebView.pushEntryToHistory("https://example.com/a");
        html.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(html.isFinishing());
        // After goBack one entry is left, the WebView cannot go back, and back finishes the
        // activity.
        html.onBackPressed();
        assertTrue(html.isFinishing());

        // Finishing alone runs no lifecycle in Robolectric, so the test drives it. The close is
        // reported during these steps.
        controller.pause().stop().destroy();
        assertEquals("[notifyHtmlClicked(42), notifyHtmlClosed(42)]", NativeCalls.all().toString());
    }
}
