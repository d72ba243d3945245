/*
 * Checks that, with the camera permission denied, tapping the chat's camera button makes the chat
 * activity request that permission with request code 100. The test logs alice in, denies the
 * permission application-wide, and opens a chat from bob's message. It then reads the permission
 * request that Robolectric's activity shadow recorded.
 */
package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.talvino.inner.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import com.talvino.inner.AppHarness;
import com.talvino.inner.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.RawClient;

/** The chat's camera button without the camera permission asks for it instead of opening the camera. */
@RunWith(RobolectricTestRunner.class)
public class ChatCameraPermissionTest extends ChatScreens {
    @Test
    public void cameraWithoutPermissionAsksForItFirst() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        // The denial is set on the application shadow, so the chat activity opened afterwards sees
        // it when its camera button checks.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Closing bob's client at the end of the block ends his session even if an assertion
        // fails.
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "can you take a picture");

            chat.findViewById(R.id.tv_camera).performClick();

            // This is the most recent permission request the shadow recorded for this activity.
            ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
            assertEquals(100, asked.requestCode);
            assertNull(shadowOf(chat).getNextStartedActivity().getComponent());
            assertNull(shadowOf(chat).getNextStartedActivity());
        }
    }
}
