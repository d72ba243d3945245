/*
 * Checks the main screen after alice signs in, in three tests that each start their own session
 * through AppHarness. A tab click is checked by which single fragment the fragment manager reports
 * as visible. A chat message sent by a raw client as bob must show 1 on the unread badge. An
 * upgrade offer, set up through server.* system properties, must survive a failed download and end
 * in an install intent whose saved APK holds the served bytes.
 */
package com.talvino.inner.activity.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvino.inner.AppHarness;
import com.talvino.inner.Prompts;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.contact.ContractsFragment;
import com.talvino.inner.activity.main.conversion.ConversationFragment;
import com.talvino.inner.activity.main.setting.SettingFragment;
import com.talvino.inner.activity.main.workbench.WorkbenchFragment;
import com.talvino.inner.bridge.cache.localstorage.FileProperty;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.utility.NTPTime;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.RawClient;

/** The main screen of a signed-in user (alice): the tabs, the unread badge, the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The same rule instance is applied both around the class and around each test.
     */
    @ClassRule @Rule public static final TestRule SERVER = AppHarness.SERVER;

    @Test
    public void opensOnConversationsAndEachTabShowsItsScreen() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        assertShown(main, ConversationFragment.class);

        main.findViewById(R.id.rl_contact).performClick();
        assertShown(main, ContractsFragment.class);
        main.findViewById(R.id.rl_workbench).performClick();
        assertShown(main, WorkbenchFragment.class);
        main.findViewById(R.id.rl_setting).performClick();
        assertShown(main, SettingFragment.class);
        main.findViewById(R.id.rl_chat).performClick();
        assertShown(main, ConversationFragment.class);
    }

    @Test
    public void aMessageFromBobShowsOnTheUnreadBadge() throws Exception {
        MainActivity main = AppHarness.startAndLogin("alice");
        // Final so the anonymous Callable below can read it.
        final TextView badge = main.findViewById(R.id.tv_unread_chat);
        assertEquals(View.GONE, badge.getVisibility());

        try (RawClient bob = AppHarness.other("bob")) {
            bob.send("Message", Messages.Message.newBuilder().setUserId("10001").setMsg("hi alice")
                    .setMsgType(Messages.MessageType.TEXT).setTimestamp(NTPTime.now()).build());
            AppHarness.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return badge.getVisibility() == View.VISIBLE;
                }
            });
        }
        // One message from bob gives a count of 1.
        assertEquals("1", badge.getText().toString());
    }

    /**
     * The server offers 2.4: the main screen's check asks, the user agrees; the package isn't
     * there yet, so the download fails and is offered again; once it is there, it is downloaded
     * and handed to the installer. (The launcher lets an advised upgrade be offered once a start.)
     */
    @Test
    public void anOfferedUpgradeIsDownloadedAgainAfterAFailureAndInstalled() throws Exception {
        // This first start only sets up the signed-in session; the offer is expected on the second
        // launch, after the properties are set.
        AppHarness.startAndLogin("alice");
        // Creating and then deleting the temp file gives a unique path with nothing behind it, so
        // the first download attempt has no package to fetch and fails.
        File apk = File.createTempFile("upgrade", ".apk");
        apk.delete();
        System.setProperty("server.latestVersion", "2.4.0.0");
        System.setProperty("server.upgradeApk", apk.getPath());
        try {
            // Lets the app's install-permission check pass so that it goes on to start the
            // installer.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            MainActivity main = (MainActivity) AppHarness.launch();
            Prompts.awaitDialog(main.getString(R.string.advise_upgrade)).findViewById(R.id.dialog_ok).performClick();
            Dialog again = Prompts.awaitDialog(main.getString(R.string.redownload_tip));

            // Written only once the retry dialog is up, so the first attempt has already failed
            // and the second one finds the package.
            byte[] bytes = "the 2.4 package".getBytes("UTF-8");
            Files.write(apk.toPath(), bytes);
            again.findViewById(R.id.dialog_ok).performClick();
            // A one-slot array lets the anonymous Callable hand the matched intent out.
            final Intent[] install = new Intent[1];
            AppHarness.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // getNextStartedActivity removes each intent it returns, so earlier intents
                    // that are not the install are passed over as the wait polls.
                    install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
                }
            });
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertArrayEquals(bytes, Files.readAllBytes(new File(FileProperty.APK.getPath(), "talvino_2.4.0.0.apk").toPath()));
        } finally {
            // Clearing the properties and the file keeps the offer out of later tests in the same
            // JVM.
            System.clearProperty("server.latestVersion");
            System.clearProperty("server.upgradeApk");
            apk.delete();
        }
    }

    /** The one fragment of the four that is shown. */
    private static void assertShown(MainActivity main, Class<? extends Fragment> tab) {
        AppHarness.idle();
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                shown.add(f.getClass());
            }
        }
        // Comparing against a one-element list checks both that this tab is visible and that no
        // other fragment is.
        assertEquals(java.util.Collections.singletonList(tab), shown);
    }
}
