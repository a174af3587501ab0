/*
 * Checks the video ad activity together with the agent singleton that owns the player. The player
 * survives rotation with its position, and pause stops playback while resume restores the position
 * saved at pause. Back is ignored, and completion finishes the activity. Destroy detaches the
 * player, so the next ad reuses it from the start.
 */
package com.valvizo.pcsp.marketing.ima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;

import com.valvizo.SexyAppFramework.SexyAppFrameworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class GoogleImaActivityTest {
    /**
     * showAd only starts the activity. The test builds it from the started intent and runs it to
     * resumed.
     */
    private ActivityController<GoogleImaActivity> open(Activity game, String video) {
        GoogleImaAgent.getInstance().showAd(game, video);
        return Robolectric.buildActivity(GoogleImaActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    @Test
    public void playsAdKeepsPositionIgnoresBackAndClosesAtEnd() {
        Activity game = Robolectric.buildActivity(SexyAppFrameworkActivity.class).setup().get();
        ActivityController<GoogleImaActivity> controller = open(game, "ad1.mp4");
        // The player belongs to the agent, not to the activity, which is why the same object is
        // found after rotation and for the next ad.
        StandaloneVideoAdPlayer player = GoogleImaAgent.getInstance().getPlayer();
        ShadowVideoView video = shadowOf(player);
        assertEquals("ad1.mp4", video.getVideoPath());
        assertTrue(player.isPlaying());

        // VideoView positions are in milliseconds, so this seeks to 5 seconds.
        player.seekTo(5000);
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change recreates the activity, and the same player is attached to the
        // new one and keeps playing.
        controller.configurationChange(landscape);
        assertSame(player, GoogleImaAgent.getInstance().getPlayer());
        assertNotNull(player.getParent());
        assertEquals(5000, player.getCurrentPosition());
        assertTrue(player.isPlaying());

        controller.pause();
        assertFalse(player.isPlaying());
        // Seeking to 0 while paused shows that resume restores the position saved at pause rather
        // than reading the player's current one.
        player.seekTo(0);
        controller.resume();
        assertEquals(5000, player.getCurrentPosition());
        assertTrue(player.isPlaying());

        // Back is ignored while the ad plays. Only the completion callback finishes the activity.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // The player is detached on destroy, so the next activity can add it.
        assertNull(player.getParent());

        // The second ad reuses the player with a new path and starts at 0; the saved 5000 is not
        // carried over.
        open(game, "ad2.mp4");
        assertSame(player, GoogleImaAgent.getInstance().getPlayer());
        assertEquals("ad2.mp4", video.getVideoPath());
        assertEquals(0, player.getCurrentPosition());
        assertTrue(player.isPlaying());
    }
}
