/*
 * Starts SampleVideoPlayActivity under Robolectric with a cache-directory file path in its intent
 * and checks that the player view ends up playing that file. The test registers the path's media
 * info with ShadowMediaPlayer, builds and sets up the activity, drains the main looper, then reads
 * the player's state and its manager's duration.
 */
package com.zennoza.library_video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.zennoza.library_video.activity.SampleVideoPlayActivity;
import com.zennoza.library_video.view.SamplePreVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The full-screen player plays the file named by VIDEO_PLAY_PATH (Robolectric's MediaPlayer
 * "plays" a source once the test registers its length).
 */
@RunWith(RobolectricTestRunner.class)
public class SampleVideoPlayActivityTest {

    @Test
    public void playsTheVideoPathItIsGiven() {
        String path = RuntimeEnvironment.getApplication().getCacheDir() + "/clip.mp4";
        // The 5000 ms length registered here is the duration asserted below, and the 0 preparation
        // delay lets prepare finish without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleVideoPlayActivity.class)
                .putExtra("VIDEO_PLAY_PATH", path);

        ActivityController<SampleVideoPlayActivity> controller =
                Robolectric.buildActivity(SampleVideoPlayActivity.class, intent).setup();
        // Runs what the activity's setup posted to the main looper, so the player's state has
        // moved past preparation before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        SamplePreVideo player = controller.get().findViewById(R.id.pv_vide_play);
        // pv_vide_play is the player inside the activity's layout; reaching the playing state
        // shows the path from the extra reached it.
        assertEquals(GSYVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());
        assertEquals(5000, player.getGSYVideoManager().getDuration());
        // Runs the remaining lifecycle steps so the activity does not stay live after the test.
        controller.pause().stop().destroy();
    }
}
