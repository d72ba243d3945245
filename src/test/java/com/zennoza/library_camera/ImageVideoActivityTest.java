package com.zennoza.library_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.zennoza.library_camera.activity.ImageVideoActivity;
import com.zennoza.library_camera.viewmodel.CameraCacheModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The capture screen hands a taken photo back to its caller. Robolectric has no camera device, so
 * CameraX can't take the picture here: the test stands in for ImageCapture's saved callback (a
 * file in ImageCapture/, its path in CameraCacheModel, then the preview) and the rest runs as
 * written: the preview's send button returns result 1 with the path.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageVideoActivityTest {

    @Test
    public void sendingTheTakenPhotoReturnsItsPathWithResultOne() throws IOException {
        ActivityController<ImageVideoActivity> controller = Robolectric.buildActivity(ImageVideoActivity.class).setup();
        ImageVideoActivity activity = controller.get();
        File dir = new File(activity.getExternalFilesDir(null), "ImageCapture");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File photo = new File(dir, System.currentTimeMillis() + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }

        new ViewModelProvider(activity).get(CameraCacheModel.class).setImagePath(photo.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_camera);
        host.getNavController().navigate(R.id.imagePreViewFragment);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_preview_send).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadow.getResultCode());
        assertEquals(photo.getAbsolutePath(), shadow.getResultIntent().getStringExtra("path"));
    }
}
