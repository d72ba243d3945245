package com.talvino.inner.util.cutimage;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Cropping the avatar: with a fixed 1:1 ratio the crop window is the largest centred square of the
 * shown picture, and the cropped image holds those pixels of the original.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    @Test
    public void fixedRatioCropsTheCentredSquare() {
        // 200 x 100: left quarter red, middle half green, right quarter blue.
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            int color = x < 50 ? Color.RED : (x < 150 ? Color.GREEN : Color.BLUE);
            for (int y = 0; y < 100; y++) {
                source.setPixel(x, y, color);
            }
        }
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(source);
        view.setFixedAspectRatio(true);
        view.setAspectRatio(1, 1);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);

        Bitmap cropped = view.getCroppedImage();
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        assertEquals(Color.GREEN, cropped.getPixel(0, 50));
        assertEquals(Color.GREEN, cropped.getPixel(99, 50));

    }
}
