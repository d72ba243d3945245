package com.zennoza.library_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.talvino.inner.AppHarness;
import com.zennoza.library_camera.activity.ImageVideoActivity;
import com.zennoza.library_camera.viewmodel.CameraCacheModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The capture screen hands a taken photo back to its caller. Robolectric has no camera device, so
 * CameraX can't take the picture here: the test stands in for ImageCapture's saved callback (a
 * file in ImageCapture/, its path in CameraCacheModel, then the preview) and the rest runs as
 * written: the preview's send button returns result 1 with the path.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageVideoActivityTest {

    /**
     * With the permissions granted the screen sets CameraX up at once (it found no Camera2
     * config without camera-camera2's manifest entry and crashed). Robolectric's camera service
     * is given one back camera; the screen binds it and its preview asks the view for a surface.
     */
    @Test
    public void withThePermissionsTheScreenShowsTheBackCamerasPreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowBack = Shadow.extract(back);
        shadowBack.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowBack.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadowBack.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowBack.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadowBack.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 320, 240));
        shadowBack.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 1f);
        shadowBack.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        shadowBack.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x22, new Size(320, 240))  // the HAL's formats: preview,
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240))
                .addOutputSize(0x21, new Size(320, 240)).build());  // JPEG
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);

        ImageVideoActivity activity = Robolectric.buildActivity(ImageVideoActivity.class).setup().get();
        final ViewGroup finder = activity.findViewById(R.id.pw_fragment_camera_video);
        AppHarness.waitFor(() -> finder.getChildCount() > 0);

        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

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

    /**
     * The hint fades three seconds after the screen opens; a screen closed before then must not be
     * touched by it. idleFor runs the timer and rethrows what it throws.
     */
    @Test
    public void closingTheScreenBeforeTheHintFadesKeepsTheAppRunning() {
        ActivityController<ImageVideoActivity> controller = Robolectric.buildActivity(ImageVideoActivity.class).setup();
        controller.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }
}
