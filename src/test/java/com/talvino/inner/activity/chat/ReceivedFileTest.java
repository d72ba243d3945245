/*
 * Runs four scenarios on alice's side with one server rule and one client for bob, opened lazily
 * and reused by every test. bobSendsFile signs alice in and pushes an OFFLINE_FILE message whose
 * JSON meta names the file. sendFile then reports Wi-Fi and opens the chat's file screen, waiting
 * until the file is listed. open taps the newest entry and expects the download screen.
 * NAME_ASCENDING fixes the order by the letter prefixes, so the reader test runs first.
 */
package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;
import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.utility.NTPTime;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubs.server.RawClient;
import stubs.server.Store;

/**
 * Files bob sends alice, opened from the chat's file screen on Wi-Fi: a small text file downloads
 * and opens in the text reader; a file the server no longer has stops the download paused; a file
 * message shows in her conversation list as a file. The reader's test runs first: the download
 * manager keeps the storage folder of the test that made it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReceivedFileTest {
    /**
     * Static so bob's connection outlives a single test; bob() creates it on first use and nothing
     * here closes it.
     */
    private static RawClient bob;

    /**
     * Annotated as both class rule and method rule, so the same server rule wraps the whole class
     * and each test.
     */
    @ClassRule @Rule public static final TestRule SERVER = AppHarness.SERVER;

    private static RawClient bob() throws Exception {
        if (bob == null) {
            bob = AppHarness.other("bob");
        }
        return bob;
    }

    /** Signs alice in (once) and has bob send her a file message of this text, id, name and size; returns her main screen. */
    private static MainActivity bobSendsFile(String text, String fileId, String name, int size) throws Exception {
        // The condition always returns true; per the helper's comment alice is signed in only once
        // and the session reused.
        MainActivity main = AppHarness.session("alice", () -> true);
        // The fileId, name and size go straight into the meta; the message text is passed
        // separately and may differ from the name, as in the conversation-list test.
        String meta = "{\"customMeta\":{\"multiMediaType\":4,\"multiMedias\":[{\"multiMediaType\":4,\"fileId\":\"" + fileId
                + "\",\"fileName\":\"" + name + "\",\"size\":" + size + "}]}}";
        // User id 10001 is alice, the recipient, while the file screen below is opened for friend
        // 10002.
        bob().send("Message", Messages.Message.newBuilder().setUserId("10001").setMsg(text).setMsgMeta(meta)
                .setMsgType(Messages.MessageType.OFFLINE_FILE).setTimestamp(NTPTime.now()).build());
        return main;
    }

    /** bob sends alice a file message of this id, name and size; returns her chat's file screen once it lists the file. */
    private static ChatFileActivity sendFile(String fileId, final String name, int size) throws Exception {
        bobSendsFile(name, fileId, name, size);
        // Wi-Fi is set after the message is sent but before the file screen opens, so the download
        // screen started from it sees Wi-Fi.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ChatFileActivity files = (ChatFileActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(),
                ChatFileActivity.class).putExtra("friend_user_id", "10002"));
        final ListView list = files.findViewById(R.id.list_groupfile);
        // Waits until row 0 names the file, because open() taps row 0 as the newest file.
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0 && ChatScreens.shownText(list.getChildAt(0)).contains(name);
            }
        });
        return files;
    }

    /** Taps the newest file of the list; returns the download screen it opens. */
    private static DownLoadActivity open(ChatFileActivity files) throws Exception {
        ListView list = files.findViewById(R.id.list_groupfile);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The activity started next must be the download screen; the assert fails with the actual
        // class instead of at the cast.
        Activity next = AppHarness.next(files);
        assertEquals(DownLoadActivity.class, next.getClass());
        return (DownLoadActivity) next;
    }

    @Test
    public void a_textFileDownloadsAndOpensInTheReader() throws Exception {
        byte[] text = "minutes of the weekly meeting".getBytes(StandardCharsets.UTF_8);
        // A random id with the dashes removed keeps this test's file apart from others in the
        // shared store.
        String fileId = UUID.randomUUID().toString().replace("-", "");
        Store.StoredFile stored = new Store.StoredFile();
        stored.id = fileId;
        stored.name = "minutes.txt";
        stored.data = text;
        synchronized (AppHarness.server().getStore()) {
            AppHarness.server().getStore().files.put(fileId, stored);
        }

        // No tap on the download screen is needed: the small file on Wi-Fi makes it start the
        // reader by itself.
        DownLoadActivity download = open(sendFile(fileId, "minutes.txt", text.length));
        Activity reader = AppHarness.next(download);

        assertEquals(TxtReadActivity.class, reader.getClass());
        ViewGroup frame = reader.findViewById(R.id.webviewfr);
        String loaded = shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl();
        assertArrayEquals(text, Files.readAllBytes(new File(loaded.substring("file://".length())).toPath()));
    }

    @Test
    public void b_fileTheServerNoLongerHasStopsTheDownloadPaused() throws Exception {
        // This id is never put in the store, so the server cannot supply the file.
        String fileId = UUID.randomUUID().toString().replace("-", "");
        // 4096 is only the size announced in the meta; no data of that length exists.
        final DownLoadActivity download = open(sendFile(fileId, "budget.pdf", 4096));

        // Here the download is started by tap; the progress text must then settle on the pause
        // string.
        download.findViewById(R.id.start_download).performClick();
        final TextView progress = download.findViewById(R.id.down_process);
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return download.getString(R.string.pause_download).contentEquals(progress.getText());
            }
        });
    }

    @Test
    public void c_fileMessageShowsAsAFileInTheConversationList() throws Exception {
        // Reuses alice's session and bob's client left by the earlier tests.
        MainActivity main = AppHarness.session("alice", () -> true);
        // A plain text first, so bob's row exists and is seen to update when the file message
        // comes.
        ChatScreens.say(bob(), "10001", "the agenda follows");
        ChatScreens.row(main, "Bobby", "the agenda follows");

        // The message text is the runtime's file tag; the row must show the localized file label
        // instead.
        bobSendsFile(MTRuntime.getFileTag(), UUID.randomUUID().toString().replace("-", ""), "agenda.docx", 2048);

        View row = ChatScreens.row(main, "Bobby", main.getString(R.string.tm_sdk_msg_file));
        // The tag itself must not leak into the row's shown text.
        assertFalse(ChatScreens.shownText(row).contains(MTRuntime.getFileTag()));
    }

    @Test
    public void d_groupFileNoLongerRecordedStillOpens() throws Exception {
        AppHarness.session("alice", () -> true);
        // Opens the download screen directly for group file type 1 with a record id that nothing
        // recorded; the screen must stay open rather than finish.
        DownLoadActivity download = (DownLoadActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(),
                DownLoadActivity.class).putExtra("file_type", 1).putExtra("group_id", "20009").putExtra("recid_group", "rec-gone"));
        assertFalse(download.isFinishing());
    }
}
