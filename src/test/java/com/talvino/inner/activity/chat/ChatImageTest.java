package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.setting.SettingScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.RawClient;
import stubs.server.Store;

/**
 * alice picks a photo from the chat's album strip and sends it: it goes up to the file server,
 * shows in her chat and reaches bob as a picture message. Pictures are decoded, so the graphics
 * are native.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatImageTest extends ChatScreens {
    @Test
    public void photoPickedInTheAlbumStripGoesUpAndShows() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_2.jpg");
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaStoreStandIn.photo = photo;
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);

        MainActivity main = AppHarness.startAndLogin("alice");
        try (RawClient bob = AppHarness.other("bob")) {
            ChatListActivity chat = chatFrom(main, bob, "Bobby", "a photo please");
            int shown = messages(chat).getCount();
            chat.findViewById(R.id.tv_album).performClick();
            ViewGroup strip = chat.findViewById(R.id.album_pre);
            RecyclerView photos = null;
            for (int i = 0; i < strip.getChildCount(); i++) {
                if (strip.getChildAt(i) instanceof RecyclerView) {
                    photos = (RecyclerView) strip.getChildAt(i);
                }
            }
            RecyclerView list = photos;
            until(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.iv_bottom_album_selector) != null);
            list.getChildAt(0).findViewById(R.id.iv_bottom_album_selector).performClick();
            strip.findViewById(1).performClick();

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

    /** The device's media store: the one photo, in the columns asked for. */
    public static class MediaStoreStandIn extends SettingScreensTest.MediaStoreStandIn {
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns._ID:
                        row[i] = 1;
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
            return cursor;
        }
    }
}
