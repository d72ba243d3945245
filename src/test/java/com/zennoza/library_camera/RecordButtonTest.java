/*
 * Sends touch events straight to a RecordButton's onTouchEvent and advances the paused main
 * looper's clock to get past the long-press timeout and the recording limit. The listener adds
 * each callback to calls in order, and each test compares that whole list.
 */
package com.zennoza.library_camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zennoza.library_camera.view.RecordButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The capture button: a tap takes a photo; a long press starts a video, dragging up while recording
 * zooms in, and letting go (or reaching the 60 s limit) ends the video.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordButtonTest {

    private final List<String> calls = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordButton button = new RecordButton(activity);

    {
        // Gives the button a 200 × 200 px size, then idles so layout runs. With that size, a 100
        // px drag up is expected to give zoom 0.5.
        activity.setContentView(button, new ViewGroup.LayoutParams(200, 200));
        shadowOf(Looper.getMainLooper()).idle();
        button.setRecordButtonListener(new RecordButton.RecordButtonListener() {
            @Override public void onClick() { calls.add("click"); }
            @Override public void onLongClick() { calls.add("long"); }
            @Override public void onLongClickFinish(int recordState) { calls.add("finish " + recordState); }
            @Override public void zoomRatio(float scale) { calls.add("zoom " + scale); }
        });
    }

    private void touch(int action, float y) {
        // The down time is always 0 and x is fixed at 100, so only the action and y change.
        button.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
    }

    private void waitMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tapTakesAPhoto() {
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_UP, 100);
        // Waits past the long-press timeout after release, to prove no long press fires later.
        waitMs(ViewConfiguration.getLongPressTimeout() + 100);

        assertEquals(Arrays.asList("click"), calls);
    }

    @Test
    public void longPressRecordsZoomsOnDragUpAndStopsOnRelease() {
        touch(MotionEvent.ACTION_DOWN, 100);
        // Lets the long press fire before the drag from y 100 to 0.
        waitMs(ViewConfiguration.getLongPressTimeout() + 100);
        touch(MotionEvent.ACTION_MOVE, 0);
        touch(MotionEvent.ACTION_UP, 0);

        assertEquals(Arrays.asList("long", "zoom 0.5", "finish " + RecordButton.RECORD_STATE_RELEASE), calls);
    }

    @Test
    public void recordingStopsByItselfAtTheTimeLimit() {
        touch(MotionEvent.ACTION_DOWN, 100);
        // Waits past both the long-press timeout and MAX_RECORD_TIME. The release afterwards adds
        // no second finish.
        waitMs(ViewConfiguration.getLongPressTimeout() + RecordButton.MAX_RECORD_TIME + 500);
        touch(MotionEvent.ACTION_UP, 100);

        assertEquals(Arrays.asList("long", "finish " + RecordButton.RECORD_STATE_TIMEOUT), calls);
    }
}
