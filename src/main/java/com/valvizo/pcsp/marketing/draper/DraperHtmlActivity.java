package com.valvizo.pcsp.marketing.draper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a block of HTML in a full-screen WebView and reports link clicks and closing to native
 * code through the pointer passed in.
 */
public class DraperHtmlActivity extends Activity
{
    //region Member Variables

    private WebView mWebview;
    private long mNativePtr;

    //endregion Member Variables
    
    //region Activity Callbacks
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Get the HTML and the native driver pointer
        String html = this.getIntent().getStringExtra("HTML");
        // 0 is stored when no pointer was passed; it is still handed to both native callbacks.
        mNativePtr = this.getIntent().getLongExtra("JNI_DRIVER", 0);
         
        // Create the webview, and make sure JavaScript is enabled. Also track link clicks.
        this.mWebview = new WebView(this);
        this.mWebview.getSettings().setJavaScriptEnabled(true);
        this.mWebview.setWebViewClient(new WebViewClient() 
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
            {
                // Native code is notified on every navigation, including ones the page starts by
                // itself and not only user taps.
                notifyHtmlClicked(mNativePtr);
                return false; // let the WebView load the URL itself
            } 
        }); 
        
        // Load the HTML
        this.mWebview.loadData(html, "text/html", null);

        // Draw the WebView
        this.setContentView(this.mWebview);
    }   
    
    /**
     * Pages navigated to inside the WebView are unwound first, so Back only closes the activity
     * once the WebView has no history left.
     */
    @Override
    public void onBackPressed()
    {
        // If we can go back in the webview, then do so, else close the activity
        if (this.mWebview.canGoBack())
            this.mWebview.goBack();
        else
            super.onBackPressed();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Native code learns the page is gone only when the activity is destroyed, not when it
        // pauses.
        this.notifyHtmlClosed(this.mNativePtr);
    }
    
    //endregion Activity Callbacks
    
    //region Static Operations

    public static void ShowHtml(Activity parentActivity, String html, long driver)
    {
        // The HTML and native pointer travel as intent extras, under the same keys that onCreate
        // reads back.
        Intent intent = new Intent(parentActivity, DraperHtmlActivity.class);
        intent.putExtra("HTML", html);
        intent.putExtra("JNI_DRIVER", driver);
        parentActivity.startActivity(intent);
    }
    
    //endregion Static Operations
    
    //region Native Operations
    
    private native void notifyHtmlClicked(long driver);
    private native void notifyHtmlClosed(long driver);
    
    //endregion Native Operations
}
