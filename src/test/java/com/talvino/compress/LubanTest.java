/*
 * Checks Luban's builder chain on two JPEG files in the cache directory. One is 4000x1000; the
 * other is named .gif, and the filter rejects its path. get() returns one file per input in input
 * order. The large picture comes back as a new .jpg at half size, while the filtered one comes
 * back as its own path.
 */
package com.talvino.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** The image compressor the chat screen runs before an image message is sent. */
@RunWith(RobolectricTestRunner.class)
public class LubanTest {

    /**
     * Writes a blank RGB_565 bitmap as JPEG at quality 90. The extension only sets the name, so
     * anim.gif also holds JPEG data.
     */
    private File picture(Context context, String name, int width, int height) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    @Test
    public void largePictureIsScaledIntoTheCacheAndFilteredOneIsKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File big = picture(context, "big.jpg", 4000, 1000);
        File gif = picture(context, "anim.gif", 400, 300);

        List<File> files = Luban.with(context)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !path.endsWith(".gif");
                    }
                })
                .load(Arrays.asList(big.getAbsolutePath(), gif.getAbsolutePath()))
                .setFocusAlpha(true)
                .get();

        assertEquals(2, files.size());
        File compressed = files.get(0);
        assertNotEquals(big.getAbsolutePath(), compressed.getAbsolutePath());
        assertTrue(compressed.getName().endsWith(".jpg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getAbsolutePath(), bounds);
        // 4000x1000 comes back as 2000x500: both sides are halved and the 4:1 ratio is kept.
        assertEquals(2000, bounds.outWidth);
        assertEquals(500, bounds.outHeight);
        assertEquals(gif.getAbsolutePath(), files.get(1).getAbsolutePath());
    }
}
