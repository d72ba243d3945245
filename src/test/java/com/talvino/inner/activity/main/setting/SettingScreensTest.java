package com.talvino.inner.activity.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.talvino.inner.AppHarness;
import com.talvino.inner.Prompts;
import com.talvino.inner.R;
import com.talvino.inner.activity.login.LoginActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.album.PhotoPickerActivity;
import com.talvino.inner.databinding.ProfileBinding;
import com.talvino.inner.sdkServices.KillSelfService;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.concurrent.Callable;

import stubs.server.Store;

/**
 * The "me" tab as alice uses it: her profile's signature, the font size, the message reminders,
 * a new avatar from the album (cropped, uploaded, shown), the VPN screen on the intranet (the
 * stand-in's address is an intranet one), the tab's rows on screen, and the log out. One signed-in core per class: the tests
 * run in order and log out last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingScreensTest {
    /**
     * Set by each settingTab() call and then used directly by the test that called it, for example
     * to open a second screen.
     */
    private static MainActivity main;

    @ClassRule @Rule public static final TestRule SERVER = AppHarness.SERVER;

    /** The setting tab of the main screen (alice signs in on the first start, later starts find her signed in). */
    private static MainActivity settingTab() throws Exception {
        // The readiness check is simply true: none of these tests needs the contacts to have
        // arrived first.
        main = AppHarness.session("alice", () -> true);
        main.findViewById(R.id.rl_setting).performClick();
        // Idles so the tab switch completes before callers look up its rows.
        AppHarness.idle();
        return main;
    }

    private static <T extends Activity> T open(Activity from, int rowId, Class<T> type) throws Exception {
        // Clicks a row and returns the next started activity, failing unless it is of the expected
        // type.
        from.findViewById(rowId).performClick();
        return nextOf(from, type);
    }

    /**
     * Polls until the activity is finishing; screens that close themselves after a save are
     * checked this way.
     */
    private static void waitFinished(final Activity activity) throws Exception {
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void a_newSignatureIsSavedOnTheServer() throws Exception {
        // the signature comes with the sign-in's own profile (UserInfoRsp)
        TextView signature = settingTab().findViewById(R.id.signature);
        // The old signature must be on screen first, which shows the sign-in's profile has arrived
        // before it is edited.
        AppHarness.waitFor(() -> "Shipping the next release".equals(signature.getText().toString()));
        ProfileActivity profile = open(main, R.id.profile, ProfileActivity.class);
        AutographActivity autograph = open(profile, R.id.edit_signature, AutographActivity.class);

        ((EditText) autograph.findViewById(R.id.signature)).setText("out of office");
        // Saves the new signature; the store is read only after the screen has finished.
        autograph.rightBtnClick();
        waitFinished(autograph);

        // User 10001 in the store is alice.
        assertEquals("out of office", AppHarness.server().getStore().users.get("10001").signature);
    }

    @Test
    public void b_fontSizeIsStoredAndTheAppRestarts() throws Exception {
        FontSizeActivity fontSize = open(settingTab(), R.id.font_size, FontSizeActivity.class);
        View bar = fontSize.findViewById(R.id.myseekbar);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at the bar's right edge (x = width − 1, y = 1) picks the size that is
        // later read back as adjustFontSize 2.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() - 1, 1, 0));

        // The left button brings up the dialog whose single OK applies the size and restarts the
        // app.
        fontSize.leftBtnClick();
        // NoExit turns System.exit into a SecurityException, which the catch swallows so the test
        // survives the restart. finally puts the previous manager back whether or not the exit was
        // reached.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_ok).performClick();
        } catch (SecurityException exit) {
            // the restart ends the process here
        } finally {
            System.setSecurityManager(previous);
        }

        assertEquals(2, SharepreferenceUtil.getInt(fontSize, "adjustFontSize"));
        // The restart is expected to start KillSelfService; the shadow application records started
        // services in order.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KillSelfService.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void b_restartServiceRestartedWithoutItsIntentStopsItself() {
        // the system restarts a sticky service of a killed process with no intent
        KillSelfService service = Robolectric.buildService(KillSelfService.class).create().get();
        // A null intent with flags 0 and start id 1 is what a restart of a sticky service looks
        // like.
        service.onStartCommand(null, 0, 1);

        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void c_messageReminderSwitchesPersist() throws Exception {
        MessageSettingActivity settings = open(settingTab(), R.id.msg_remind, MessageSettingActivity.class);
        ToggleButton voice = settings.findViewById(R.id.voice_remind);
        // The state before the click is read first, so the test holds whichever value was stored
        // before.
        boolean before = voice.isChecked();
        voice.performClick();
        // Finishing and reopening from main shows that the switch is read back from storage, not
        // held by the closed screen.
        settings.finish();

        MessageSettingActivity again = open(main, R.id.msg_remind, MessageSettingActivity.class);

        assertEquals(!before, ((ToggleButton) again.findViewById(R.id.voice_remind)).isChecked());
    }

    @Test
    public void d_avatarPickedInTheAlbumIsCroppedUploadedAndShown() throws Exception {
        // Writes a real 64×64 JPEG under DCIM/Camera on external storage, so the picker and the
        // crop have an image they can decode.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File photo = new File(dir, "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The provider reads this static path on each query, so it is set before the provider is
        // registered.
        MediaStoreStandIn.path = photo.getAbsolutePath();
        // Registered under MediaStore.AUTHORITY, so the album's media queries reach
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);

        ProfileActivity profile = open(settingTab(), R.id.profile, ProfileActivity.class);
        profile.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        // The album entry starts the picker for a result; the test starts that intent itself to
        // drive the picker.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        final PhotoPickerActivity picker = (PhotoPickerActivity) AppHarness.start(pick);
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) picker.findViewById(R.id.directories_lv)).getCount() > 0;
            }
        });
        ListView dirs = picker.findViewById(R.id.directories_lv);
        // Opens the first folder and then taps its first photo, which is the one image the
        // provider lists.
        dirs.performItemClick(dirs.getChildAt(0), 0, 0);
        AppHarness.idle();
        GridView photos = picker.findViewById(R.id.gv_photos);
        photos.getChildAt(0).findViewById(R.id.iv_photo).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result back to the profile screen, which then opens the crop screen
        // with the picked path.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        final PhotoCropActivity crop = nextOf(profile, PhotoCropActivity.class);
        assertEquals(photo.getAbsolutePath(), crop.getIntent().getStringExtra("pathOfPhotoToCut"));
        // The crop image loads its bitmap after the screen opens, so commit waits until a
        // BitmapDrawable is shown.
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) crop.findViewById(R.id.activity_photo_crop_iv)).getDrawable() instanceof BitmapDrawable;
            }
        });
        crop.findViewById(R.id.commit_btn).performClick();

        Prompts.awaitToast(profile.getString(R.string.save_success));
        Store.User alice = AppHarness.server().getStore().users.get("10001");
        // A custom head type, and the uploaded file stored under the new headId.
        assertEquals(Messages.HeadType.CUSTOM_VALUE, alice.headType);
        // The files map is read while holding the store's monitor.
        synchronized (AppHarness.server().getStore()) {
            assertTrue(AppHarness.server().getStore().files.containsKey(alice.headId));
        }
        ProfileBinding shown = DataBindingUtil.findBinding(profile.findViewById(R.id.avatar));
        // The trailing "&" in the check stops a longer id that merely starts with headId from
        // passing.
        assertTrue(shown.getProfile().getAvatarUrl().contains("fileId=" + alice.headId + "&"));
    }

    @Test
    public void e_clearingTheCacheEmptiesTheAppFolders() throws Exception {
        // One file sits in a nested folder (image/a) and one directly in download, so both folders
        // and their contents are covered.
        File image = new File(Environment.getExternalStorageDirectory(), "Focus/inner/image/a/b.jpg");
        File download = new File(Environment.getExternalStorageDirectory(), "Focus/inner/download/plan.pdf");
        for (File file : new File[]{image, download}) {
            file.getParentFile().mkdirs();
            new FileOutputStream(file).close();
        }

        settingTab().findViewById(R.id.app_clean).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

        assertFalse(image.exists());
        // The nested folder a must be gone too, not just the file inside it.
        assertFalse(image.getParentFile().exists());
        assertFalse(download.exists());
    }

    @Test
    public void f_aboutShowsTheAppVersion() throws Exception {
        AboutActivity about = open(settingTab(), R.id.about, AboutActivity.class);

        assertEquals(about.getString(R.string.version_name_sub) + "2.3.3.1",
                ((TextView) about.findViewById(R.id.app_version_info)).getText().toString());
    }

    @Test
    public void g_feedbackIsConfirmedAndTheScreenCloses() throws Exception {
        FeedbacktActivity feedback = open(settingTab(), R.id.app_my_qrcode, FeedbacktActivity.class);
        ((EditText) feedback.findViewById(R.id.signature)).setText("the widget could show the date");

        feedback.rightBtnClick();

        // Submitting must show this toast and then close the feedback screen.
        Prompts.awaitToast("提交成功");
        waitFinished(feedback);
    }

    @Test
    public void h_vpnScreenOnTheIntranetShowsTheCompanyNetwork() throws Exception {
        // Started directly with the settings tab's activity as the context, not from a row of the
        // tab.
        final AliderActivity vpn = (AliderActivity) AppHarness.start(new Intent(settingTab(), AliderActivity.class));
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vpn.findViewById(R.id.company_net).getVisibility() == View.VISIBLE;
            }
        });

        ToggleButton toggle = vpn.findViewById(R.id.vpn_toggle);
        // On the company network the toggle is shown as on and cannot be changed.
        assertFalse(toggle.isEnabled());
        assertTrue(toggle.isChecked());
    }

    /** The tab's rows, as a user sees them: each one laid out inside the window, with its words shown. */
    @Test
    public void i_eachRowOfTheTabIsShownInTheWindowWithItsLabel() throws Exception {
        // The window's bounds are taken from the decor view's size, with the origin at 0,0.
        View decor = settingTab().getWindow().getDecorView();
        View tab = null;
        // The tab's view is taken from the SettingFragment among the main screen's fragments; with
        // several, the last one wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {
                tab = f.getView();
            }
        }
        Rect window = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        int[] rows = {R.id.profile, R.id.msg_remind, R.id.font_size, R.id.app_clean, R.id.app_my_qrcode, R.id.about, R.id.exit};
        for (int id : rows) {
            View row = tab.findViewById(id);
            String name = main.getResources().getResourceEntryName(id);
            Rect shown = new Rect();
            // isShown alone misses rows clipped out of sight; getGlobalVisibleRect also needs some
            // part of the row to be visible.
            assertTrue(name + " is not shown", row.isShown() && row.getGlobalVisibleRect(shown));
            // The visible part must have a non-zero size and lie wholly inside the window's
            // bounds.
            assertTrue(name + " at " + shown, shown.width() > 0 && shown.height() > 0 && window.contains(shown));
            assertTrue(name + " shows no words", shownText(row).length() > 0);
        }
    }

    /** The words a view shows, those of its shown children included. */
    private static String shownText(View v) {
        // A hidden view adds nothing, so a label that is set but hidden does not count as words
        // shown.
        if (!v.isShown()) {
            return "";
        }
        // A TextView, including an EditText, gives its own text, and its contents are not searched
        // further.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        // Child texts are joined in child order; views that are neither a TextView nor a ViewGroup
        // add nothing.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void y_logOutIsAskedWithItsOwnMessageAfterTheCleanPromptWasDismissed() throws Exception {
        settingTab().findViewById(R.id.app_clean).performClick();
        // Cancels the clean prompt instead of confirming it, so the next dialog must be a new one
        // carrying the log-out message.
        ShadowDialog.getLatestDialog().cancel();
        main.findViewById(R.id.exit).performClick();

        TextView asked = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail);
        assertEquals(main.getString(R.string.logout_tip), asked.getText().toString());
        // Cancelling keeps alice signed in for the test that really logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
    }

    @Test
    public void z_logOutReturnsToTheLoginScreen() throws Exception {
        settingTab().findViewById(R.id.exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

        // The activity started after confirming must be the login screen.
        Activity next = AppHarness.next(main);

        assertEquals(LoginActivity.class, next.getClass());
    }

    /** The device's media store: one image row. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Set by the avatar test before registration; query reads it on every call.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow whatever projection the caller asked for, and the values fill them by
            // position: 1, the file path, the hash of the parent folder's path, the folder's name,
            // and the modified time in seconds. addRow throws unless the projection has exactly
            // these five columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            File file = new File(path);
            // lastModified is in milliseconds, so dividing by 1000 gives whole seconds.
            cursor.addRow(new Object[]{1, path, file.getParent().hashCode(), file.getParentFile().getName(), file.lastModified() / 1000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static class NoExit extends SecurityManager {
        /**
         * Allows every permission check, including the one setSecurityManager makes when the
         * earlier manager is put back.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        /**
         * Throws on any exit status, which stops System.exit from ending the test JVM.
         */
        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    /** The activity of this type that the given one starts next. */
    private static <T extends Activity> T nextOf(Activity from, Class<T> type) throws Exception {
        // Fails unless the next activity started from the given one has exactly the expected
        // class; subclasses do not match.
        Activity next = AppHarness.next(from);
        assertEquals(type, next.getClass());
        return type.cast(next);
    }
}
