package com.valvizo.pcsp.marketing.ima;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Full-screen host for the IMA agent's shared video player; the player belongs to the agent and is
 * moved between holders, not recreated.
 */
public class GoogleImaActivity extends Activity {
    //region Member Variables

    private FrameLayout mVideoHolder;

    //endregion Member Variables

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The agent must know this activity before start() and before the player is added to the
        // holder.
        GoogleImaAgent.getInstance().attachActivity(this);

        // lazy-create the holder for the video player.
        if (mVideoHolder == null)
        {
            mVideoHolder = new FrameLayout(this);
            // A view can have only one parent, so the player must be removed from here (as
            // onDestroy does) before another holder can take it.
            mVideoHolder.addView(GoogleImaAgent.getInstance().getPlayer());
        }

        addContentView(mVideoHolder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        GoogleImaAgent.getInstance().start();

        // Restore the player position from last time.
        GoogleImaAgent.getInstance().getPlayer().restorePosition();
    }


    // Re-attach the player to the holder across configuration changes.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // take the StandaloneVideoAdPlayer out of its parent.
        StandaloneVideoAdPlayer playerBeforeRotation = GoogleImaAgent.getInstance().getPlayer();
        if (playerBeforeRotation != null)
        {
            playerBeforeRotation.savePosition();
            // The player is detached before super handles the change and re-added afterwards; the
            // position saved here is restored once it is back in place.
            mVideoHolder.removeView(playerBeforeRotation);
        }

        super.onConfigurationChanged(newConfig);

        // .. then put it back in the holder.
        mVideoHolder.addView(playerBeforeRotation);
        // Restore the position.
        playerBeforeRotation.restorePosition();

        // Then resume playback.
        playerBeforeRotation.play();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the current position with the player.
        GoogleImaAgent.getInstance().getPlayer().savePosition();

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {

        // The player outlives this activity, so it is detached here to let the next holder add it
        // without a parent conflict.
        StandaloneVideoAdPlayer playerBeforeRotation = GoogleImaAgent.getInstance().getPlayer();
        if (playerBeforeRotation != null) {
            playerBeforeRotation.savePosition();
            mVideoHolder.removeView(playerBeforeRotation);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GoogleImaAgent.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleImaAgent.getInstance().resume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK) {
            // Take care of calling this method on earlier versions of
            // the platform where it doesn't exist.
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back is ignored so the ad cannot be skipped with the Back key.
     */
    public void onBackPressed() {
        // do nothing - the back button is ignored here.
    }
}
