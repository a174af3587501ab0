package com.valvizo.pcsp.marketing.ima;

import android.content.Context;
import android.widget.VideoView;

/**
 * The ad's video view; it keeps its playback position while it is moved between holders or paused.
 */
public class StandaloneVideoAdPlayer extends VideoView {
    /**
     * The playback position in milliseconds.
     */
    private int mSavedPosition;

    public StandaloneVideoAdPlayer(Context context) {
        super(context);
    }

    // A new video starts from its beginning.
    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        // The reset runs after the new path is set, so restorePosition starts the new video at 0.
        mSavedPosition = 0;
    }

    public void savePosition() {
        mSavedPosition = getCurrentPosition();
    }

    public void restorePosition() {
        seekTo(mSavedPosition);
    }

    public void play() {
        start();
    }
}
