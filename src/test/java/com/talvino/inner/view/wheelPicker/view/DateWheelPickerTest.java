/*
 * Opens DateWheelPicker's dialog on a time tomorrow, drags one of its wheels with synthetic touch
 * events and checks the Date handed to DateResultHandler. Expected times are built and compared as
 * yyyy-MM-dd HH:mm strings, so seconds and milliseconds don't matter. The last test renders each
 * wheel into an oversized bitmap. That needs Robolectric's native graphics mode so that draw
 * produces real pixels.
 */
package com.talvino.inner.view.wheelPicker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.talvino.inner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The schedule time picker: wheels turned by a drag hand the chosen time back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DateWheelPickerTest {

    /**
     * Holds every date the picker reports, in order. Calling show alone adds nothing.
     */
    private final List<Date> results = new ArrayList<>();
    private Activity activity;
    private DateWheelPicker picker;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        picker = new DateWheelPicker(activity, new DateWheelPicker.DateResultHandler() {
            @Override
            public void handle(Date date) {
                results.add(date);
            }
        });
    }

    private static String tomorrowAt(int hour, int minute) {
        // Counts from the current date, so the day is always tomorrow. For (9, 30) this gives
        // tomorrow's date formatted with 09:30.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(c.getTime());
    }

    private static void drag(AbsWheelView wheel, float dy) {
        long t = SystemClock.uptimeMillis();
        // Sends three events sharing the down time t, so the wheel sees one gesture: down at y =
        // 200, a move by dy 10 ms later, and up at the same point another 10 ms later.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
    }

    @Test
    public void draggingTheHourWheelReportsTheNextHourOfTheShownDay() {
        picker.show(tomorrowAt(9, 30));
        assertTrue(results.isEmpty());

        TextWheelPicker hours = wheel(R.id.hour_text_wheel_picker);
        // A negative dy drags upward by one and a half rows. The wheel ends one step on, so 09:30
        // becomes 10:30 on the same day.
        drag(hours, -1.5f * hours.getItemHeight());

        assertEquals(1, results.size());
        assertEquals(tomorrowAt(10, 30), format(results.get(0)));
    }

    @Test
    public void aMinuteOffTheFiveMinuteStepStartsTheMinuteWheelAtZero() {
        // 7 is not a multiple of five, so the minute wheel opens on 00. One step up then lands on
        // 05, giving 14:05 rather than 14:10.
        picker.show(tomorrowAt(14, 7));
        TextWheelPicker minutes = wheel(R.id.minute_text_wheel_picker);
        drag(minutes, -1.5f * minutes.getItemHeight());
        assertEquals(tomorrowAt(14, 5), format(results.get(0)));
    }

    @Test
    public void eachWheelDrawsItsTextWithinItsOwnWidth() {
        picker.show(tomorrowAt(9, 30));
        // Runs the queued layout so the wheels have a width and height to draw with.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.date_text_wheel_picker, R.id.hour_text_wheel_picker, R.id.minute_text_wheel_picker}) {
            TextWheelPicker wheel = wheel(id);
            int width = wheel.getWidth();
            // drawn with a wheel's width of room on each side: what lands there the wheel cuts off
            Bitmap bitmap = Bitmap.createBitmap(3 * width, wheel.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(width, 0);
            wheel.draw(canvas);
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (x >= width && x < 2 * width) {
                    continue;
                }
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    // The message names the wheel and gives x relative to the wheel's left edge,
                    // negative to its left.
                    assertEquals(wheel.getResources().getResourceEntryName(id) + " at x=" + (x - width), 0, bitmap.getPixel(x, y));
                }
            }
        }
    }

    private static TextWheelPicker wheel(int id) {
        // Looks the wheel up in the last dialog shown, which is the one the picker opened.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(d);
    }
}
