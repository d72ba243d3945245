/*
 * Puts a small blue PNG into the test server's file store, reports a connected Wi-Fi network and
 * signs bob in. It then has alice's client send him a file message whose meta points at that
 * stored file. Tapping the received-file bubble in the chat's last row must open the download
 * screen, which in turn opens the picture viewer. The bytes written to external storage and the
 * centre pixel the viewer decodes are both checked, so a pass shows the file came through
 * download, disk and decoding unchanged.
 */
package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.setting.PreFileImageShowActivity;
import com.zennoza.tm.tminner.utility.NTPTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import stubs.server.RawClient;
import stubs.server.Store;

/**
 * bob taps the picture file alice sent him in the chat: on Wi-Fi the download screen fetches it
 * at once and hands it to the picture viewer, which shows it. Pictures are decoded, so the
 * graphics are native.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceivedFileBubbleTest extends ChatScreens {
    @Test
    public void receivedPictureFileDownloadsAndShowsInTheViewer() throws Exception {
        // A single-colour 64 by 48 picture, so any pixel the viewer shows must be blue; PNG is
        // lossless, so the saved bytes can be compared exactly.
        Bitmap chart = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        chart.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        chart.compress(Bitmap.CompressFormat.PNG, 100, png);
        Store.StoredFile stored = new Store.StoredFile();
        stored.id = "f-chart";
        stored.name = "chart.png";
        stored.data = png.toByteArray();
        // The store's file map is changed only under the store's lock; the id put here must equal
        // the fileId named in the message meta below.
        synchronized (AppHarness.server().getStore()) {
            AppHarness.server().getStore().files.put(stored.id, stored);
        }
        // Wi-Fi is reported before login because, per the class comment, on Wi-Fi the download
        // screen fetches the file at once without a tap.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        MainActivity main = AppHarness.startAndLogin("bob");
        try (RawClient alice = AppHarness.other("alice")) {
            // A plain text first makes the conversation row exist so the chat can be opened before
            // the file message arrives.
            say(alice, "10002", "the chart");
            ChatListActivity chat = open(main, row(main, "Alice Wang", "the chart"));
            // Multimedia type 4 with one entry; the size is the real length of the PNG bytes
            // produced above.
            String meta = "{\"customMeta\":{\"multiMediaType\":4,\"multiMedias\":[{\"multiMediaType\":4,\"fileId\":\"f-chart\","
                    + "\"fileName\":\"chart.png\",\"size\":" + stored.data.length + "}]}}";
            alice.send("Message", Messages.Message.newBuilder().setUserId("10002").setMsg("chart.png").setMsgMeta(meta)
                    .setMsgType(Messages.MessageType.OFFLINE_FILE).setTimestamp(NTPTime.now()).build());
            ListView rows = messages(chat);
            // The file message has landed once the last row no longer shows the opening text.
            until(() -> !lastRow(chat).contains("the chart"));
            View bubble = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.rece_file_msg_ll);
            assertTrue(isShown(bubble));
            bubble.performClick();

            DownLoadActivity download = start(chat, DownLoadActivity.class);
            PreFileImageShowActivity viewer = start(download, PreFileImageShowActivity.class);
            // The download is saved as fileId followed by the file name: f-chart plus chart.png
            // gives f-chartchart.png.
            File saved = new File(Environment.getExternalStorageDirectory(), "Focus/inner/download/f-chartchart.png");
            assertArrayEquals(stored.data, Files.readAllBytes(saved.toPath()));
            ImageView photo = viewer.findViewById(R.id.pre_photo_view);
            until(() -> photo.getDrawable() instanceof BitmapDrawable);
            Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
            // Half of width and half of height picks the centre, (32, 24) for 64 by 48, and stays
            // the centre at whatever size the viewer decoded.
            assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }
}
