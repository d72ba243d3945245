package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.setting.SettingScreensTest;
import com.talvino.inner.album.ChatBottomPreActivity;
import com.talvino.inner.album.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import stubs.server.RawClient;
import stubs.server.Store;

/**
 * alice sends bob photos from the chat's album strip: one picked in the strip goes up to the file
 * server, shows in her chat and reaches bob as a picture message; two picked in the strip's
 * preview reach him once each; two ticked in the strip and kept in its preview go from the strip;
 * two picked in the album its 相册 button opens reach him. Pictures are decoded, so the graphics
 * are native.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatImageTest extends ChatScreens {
    @Rule public final TestRule drain = AppHarness.SERVER;

    /**
     * The album holds two photos, and the app may read them (the grant made at the first start is
     * gone from a later test's fresh application).
     */
    @Before
    public void album() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreStandIn.photos.clear();
        for (int i = 1; i <= 2; i++) {
            File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_" + i + ".jpg");
            photo.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i == 1 ? Color.BLUE : Color.RED);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            MediaStoreStandIn.photos.add(photo);
        }
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** bob says this to alice; she opens the chat and its album strip, once the strip shows both photos. */
    private static ChatListActivity albumStrip(RawClient bob, String text) throws Exception {
        ChatListActivity chat = chatFrom(AppHarness.session("alice", () -> true), bob, "Bobby", text);
        chat.findViewById(R.id.tv_album).performClick();
        RecyclerView photos = photos(chat);
        until(() -> photos.getAdapter().getItemCount() == 2 && photos.getChildCount() > 0
                && photos.getChildAt(0).findViewById(R.id.iv_bottom_album_selector) != null);
        return chat;
    }

    private static RecyclerView photos(ChatListActivity chat) {
        ViewGroup strip = chat.findViewById(R.id.album_pre);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) strip.getChildAt(i);
            }
        }
        throw new AssertionError("no photo list in the album strip");
    }

    /** Ticks the strip's first photo and taps the strip's send button. */
    private static void sendFirstFromStrip(ChatListActivity chat) {
        photos(chat).getChildAt(0).findViewById(R.id.iv_bottom_album_selector).performClick();
        chat.findViewById(R.id.album_pre).findViewById(1).performClick();
    }

    @Test
    public void photoPickedInTheAlbumStripGoesUpAndShows() throws Exception {
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = albumStrip(bob, "a photo please");
            int shown = messages(chat).getCount();

            sendFirstFromStrip(chat);

            Messages.Message got = received(bob);
            assertEquals(Messages.MessageType.MULTI_MEDIA, got.getMsgType());
            boolean uploaded = false;
            synchronized (AppHarness.server().getStore()) {
                for (Store.StoredFile file : AppHarness.server().getStore().files.values()) {
                    uploaded |= got.getMsgMeta().contains(file.id) && file.data.length > 0;
                }
            }
            assertTrue(got.getMsgMeta(), uploaded);
            ListView rows = messages(chat);
            assertEquals(shown + 1, rows.getCount());
            lastRow(chat);
            View row = rows.getChildAt(rows.getChildCount() - 1);
            assertTrue(isShown(row.findViewById(R.id.send_picture_iv)));
        }
    }

    /**
     * The two uploads are held at the server until both are under way, so they end together
     * (the core's upload threads changed its pending lists unlocked); a third photo sent from the
     * strip as the first reaches bob comes while the core still sends the two. Each reaches bob
     * once.
     */
    @Test
    public void twoPhotosPickedInThePreviewReachBobOnceEach() throws Exception {
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = albumStrip(bob, "two photos please");
            final int before = pictures().size();
            photos(chat).getChildAt(0).findViewById(R.id.iv_bottom_album_image).performClick();
            ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
            ChatBottomPreActivity preview = Robolectric.buildActivity(ChatBottomPreActivity.class, request.intent).setup().get();
            preview.findViewById(R.id.iv_selector).performClick();
            ((ViewPager) preview.findViewById(R.id.vp_show)).setCurrentItem(1);
            preview.findViewById(R.id.iv_selector).performClick();
            preview.findViewById(R.id.bt_complete).performClick();

            synchronized (AppHarness.server().getStore()) {
                shadowOf(chat).receiveResult(request.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
                until(() -> uploadsHeld() == 2);
            }
            until(() -> pictures().size() > before);
            sendFirstFromStrip(chat);

            until(() -> new LinkedHashSet<>(pictures().subList(before, pictures().size())).size() == 3);
            assertEquals(3, pictures().size() - before);
        }
    }

    /**
     * Two photos ticked in the strip, the preview opened and left with both still ticked: the strip
     * keeps them as pictures (it took the keyboard height for the kind, and its send did
     * nothing), and its send reaches bob with both.
     */
    @Test
    public void twoPhotosKeptInThePreviewGoFromTheStrip() throws Exception {
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = albumStrip(bob, "two from the strip please");
            RecyclerView photos = photos(chat);
            until(() -> photos.getChildCount() == 2);
            final int before = pictures().size();
            photos.getChildAt(0).findViewById(R.id.iv_bottom_album_selector).performClick();
            photos.getChildAt(1).findViewById(R.id.iv_bottom_album_selector).performClick();
            photos.getChildAt(0).findViewById(R.id.iv_bottom_album_image).performClick();
            ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
            ChatBottomPreActivity preview = Robolectric.buildActivity(ChatBottomPreActivity.class, request.intent).setup().get();
            preview.onBackPressed();
            shadowOf(chat).receiveResult(request.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
            TextView send = chat.findViewById(R.id.album_pre).findViewById(1);
            assertEquals("(2)发送", send.getText().toString());

            send.performClick();

            until(() -> pictures().size() == before + 2);
        }
    }

    /** The strip's 相册 button opens the album; the two photos picked there reach bob. */
    @Test
    public void twoPhotosPickedInTheAlbumReachBob() throws Exception {
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = albumStrip(bob, "two from the album please");
            final int before = pictures().size();
            chat.findViewById(R.id.album_pre).findViewById(2).performClick();
            ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(PhotoPickerActivity.class.getName(), request.intent.getComponent().getClassName());
            final PhotoPickerActivity picker = (PhotoPickerActivity) AppHarness.start(request.intent);
            until(() -> ((ListView) picker.findViewById(R.id.directories_lv)).getCount() > 0);
            ListView dirs = picker.findViewById(R.id.directories_lv);
            dirs.performItemClick(dirs.getChildAt(0), 0, 0);
            AppHarness.idle();
            GridView grid = picker.findViewById(R.id.gv_photos);
            grid.getChildAt(0).findViewById(R.id.iv_photo_selector).performClick();
            grid.getChildAt(1).findViewById(R.id.iv_photo_selector).performClick();
            picker.findViewById(R.id.commit_btn).performClick();
            shadowOf(chat).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            until(() -> pictures().size() == before + 2);
        }
    }

    /** The svrMsgIds of the picture messages alice sent bob, as the server keeps them, in order. */
    private static List<String> pictures() {
        List<String> ids = new ArrayList<>();
        synchronized (AppHarness.server().getStore()) {
            for (Store.Msg msg : AppHarness.server().getStore().messages) {
                if ("10001".equals(msg.from) && "10002".equals(msg.to) && msg.meta.contains("multiMedias")) {
                    ids.add(msg.svrMsgId);
                }
            }
        }
        return ids;
    }

    /** Upload requests the server stand-in holds while the test holds its store. */
    private static int uploadsHeld() {
        int held = 0;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getState() != Thread.State.BLOCKED) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals("stubs.server.HttpEndpoints") && frame.getMethodName().equals("upload")) {
                    held++;
                    break;
                }
            }
        }
        return held;
    }

    /** The device's media store: the album's photos (ids 1, 2, …), in the columns asked for. */
    public static class MediaStoreStandIn extends SettingScreensTest.MediaStoreStandIn {
        static final List<File> photos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String id = uri.getLastPathSegment();
            for (int n = 0; n < photos.size(); n++) {
                if (id.matches("\\d+") && Integer.parseInt(id) != n + 1) {
                    continue;
                }
                File photo = photos.get(n);
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.MediaColumns._ID:
                            row[i] = n + 1;
                            break;
                        case MediaStore.MediaColumns.DATA:
                            row[i] = photo.getAbsolutePath();
                            break;
                        case MediaStore.MediaColumns.MIME_TYPE:
                            row[i] = "image/jpeg";
                            break;
                        case MediaStore.MediaColumns.SIZE:
                            row[i] = photo.length();
                            break;
                        case MediaStore.MediaColumns.DISPLAY_NAME:
                            row[i] = photo.getName();
                            break;
                        default:
                            row[i] = 0;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }
}
