package com.valvizo.pcsp.marketing.ima;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

/**
 * Plays a full-screen video ad in GoogleImaActivity. The agent owns the one player, which outlives the activities
 * that show it, and closes the attached activity when the ad ends.
 */
public class GoogleImaAgent {
    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static GoogleImaAgent sInstance;

    private Activity mActivity;
    private StandaloneVideoAdPlayer mPlayer;
    // The ad given by showAd and not yet handed to the player.
    private String mNewVideoPath;

    public static GoogleImaAgent getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleImaAgent();
        }
        return sInstance;
    }

    /**
     * The path waits in mNewVideoPath until start hands it to the player.
     */
    public void showAd(Activity parentActivity, String videoPath) {
        mNewVideoPath = videoPath;
        parentActivity.startActivity(new Intent(parentActivity, GoogleImaActivity.class));
    }

    /**
     * The activity must be attached before getPlayer first runs, because the player is built from
     * it.
     */
    public void attachActivity(Activity activity) {
        mActivity = activity;
    }

    public StandaloneVideoAdPlayer getPlayer() {
        if (mPlayer == null) {
            // The player is built on the application context, so it can outlive the activity that
            // created it.
            mPlayer = new StandaloneVideoAdPlayer(mActivity.getApplicationContext());
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Finishes whichever activity is attached when playback ends.
                    mActivity.finish();
                }
            });
        }
        return mPlayer;
    }

    public void start() {
        if (mNewVideoPath != null) {
            getPlayer().setVideoPath(mNewVideoPath);
            // The path is cleared once used, so a later start resumes the video instead of
            // restarting it.
            mNewVideoPath = null;
        }
        getPlayer().play();
    }

    /**
     * start must have run first, since mPlayer stays null until getPlayer creates it.
     */
    public void pause() {
        mPlayer.savePosition();
        mPlayer.pause();
    }

    public void resume() {
        mPlayer.restorePosition();
        mPlayer.play();
    }
}
