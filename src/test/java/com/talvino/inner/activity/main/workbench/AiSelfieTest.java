/*
 * Drives the AI selfie screens under Robolectric against the stub server. One test goes from the
 * tip screen through a faked camera capture and the crop screen to the upload, then checks the
 * result text and looks for a non-empty .jpg in the server's store. Two more call each presenter's
 * static compressImageFromFile twice into the same output folder: first a 400-wide photo, then an
 * 800-wide one with the same file name in another folder. The second result must be 200 wide, so
 * the first output must not be reused. The photo and width helpers write and measure these JPEGs.
 */
package com.talvino.inner.activity.main.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.biz.aiSelfie.AiSelfiePresent;
import com.talvino.inner.biz.aiSelfie.AiSelfieResultPresent;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import stubs.server.Store;

/**
 * The AI selfie screens: on the first visit the tip screen opens and, once closed, stays closed;
 * a photo from the camera (the test plays the device's camera app) goes to the crop screen and
 * up to the face-photo server, and the result screen tells alice it was accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class AiSelfieTest {

    /**
     * One stub server serves every test in the class.
     */
    @ClassRule public static final TestRule SERVER = AppHarness.SERVER;

    @Test
    public void cameraPhotoIsCroppedAndUploaded() throws Exception {
        AppHarness.session("alice", () -> true);
        Context app = RuntimeEnvironment.getApplication();
        // The camera permission is granted up front so the open_camera click can send the capture
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // as on a device, the public Pictures folder the camera writes to lies on the external storage
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        AISelfieActivity selfie = (AISelfieActivity) AppHarness.start(new Intent(app, AISelfieActivity.class));
        // On the first visit the tip screen opens over the selfie screen.
        Activity tip = AppHarness.next(selfie);
        assertEquals(AlertFolatActivity.class, tip.getClass());
        tip.findViewById(R.id.text_btn).performClick();
        assertTrue(tip.isFinishing());
        // Closing the tip stores isShowAlert as true in the alertDialog preferences, which keeps
        // the tip closed on later visits.
        assertTrue(app.getSharedPreferences("alertDialog", Context.MODE_PRIVATE).getBoolean("isShowAlert", false));

        selfie.findViewById(R.id.open_camera).performClick();
        // Robolectric records the capture request instead of launching a camera, and its
        // EXTRA_OUTPUT names where the photo must be written.
        ShadowActivity.IntentForResult camera = shadowOf(selfie).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the photo to the file the provider's address names (its "external" root)
        File shot = new File(Environment.getExternalStorageDirectory(), photo.getPath().substring("/external/".length()));
        // The pixels don't matter, only that a decodable JPEG exists where the app looks for the
        // camera's output.
        try (OutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Sending back the request's own intent lets the shadow match the request; the data intent
        // is empty because the photo is already at EXTRA_OUTPUT.
        shadowOf(selfie).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // Lets the result handling run before the next screen is looked up.
        AppHarness.idle();
        Activity crop = AppHarness.next(selfie);
        assertEquals(AISelfPhotoCropActivity.class, crop.getClass());

        // Commit is clicked only once the photo has loaded into the crop view as a bitmap.
        final ImageView cropView = crop.findViewById(R.id.activity_photo_crop_iv);
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cropView.getDrawable() instanceof BitmapDrawable;
            }
        });
        crop.findViewById(R.id.commit_btn).performClick();
        Activity result = AppHarness.next(crop);

        assertEquals(AISelfieResultActivity.class, result.getClass());
        assertEquals("提交成功，继续上传吧！", ((TextView) result.findViewById(R.id.result)).getText().toString());
        boolean stored = false;
        // The files map is read under the store's lock, and any .jpg with at least one byte
        // counts, whatever name the upload gets.
        synchronized (AppHarness.server().getStore()) {
            for (Store.StoredFile file : AppHarness.server().getStore().files.values()) {
                stored |= file.name.endsWith(".jpg") && file.data.length > 0;
            }
        }
        assertTrue(stored);
    }

    /** A JPEG of the given width (and half that height) at this path. */
    private static String photo(File file, int width) throws Exception {
        // Creates the Camera or Download subfolder; the result is ignored because the folder may
        // already exist.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // For example, a width of 800 gives an 800×400 image.
            Bitmap.createBitmap(width, width / 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static int width(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile reads only the header and fills outWidth without
        // decoding any pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return bounds.outWidth;
    }

    /**
     * Native graphics mode makes Bitmap compress and decode produce real images with real sizes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumPhotoIsShrunkAfreshWhenOneOfItsNameWasShrunkBefore() throws Exception {
        File root = RuntimeEnvironment.getApplication().getCacheDir();
        String out = new File(root, "cutimage").getPath();
        // Leaves an IMG_1 result in out, 400 / 4 = 100 wide; the returned path is not needed.
        AiSelfiePresent.compressImageFromFile(photo(new File(root, "Camera/IMG_1.jpg"), 400), 4, out);

        String sent = AiSelfiePresent.compressImageFromFile(photo(new File(root, "Download/IMG_1.jpg"), 800), 4, out);

        // 800 / 4 = 200, while reusing the first output would give 100.
        assertEquals(200, width(sent));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resultScreenPhotoIsShrunkAfreshWhenOneOfItsNameWasShrunkBefore() throws Exception {
        File root = RuntimeEnvironment.getApplication().getCacheDir();
        String out = new File(root, "cutimage").getPath();
        // The same check for the result screen's presenter, under a different file name, IMG_2.
        AiSelfieResultPresent.compressImageFromFile(photo(new File(root, "Camera/IMG_2.jpg"), 400), 4, out);

        String sent = AiSelfieResultPresent.compressImageFromFile(photo(new File(root, "Download/IMG_2.jpg"), 800), 4, out);

        assertEquals(200, width(sent));
    }
}
