/*
 * Follows one path through a notification, a share intent, a forward, an upload, a download and a
 * preview, checking each step through Robolectric shadows and the harness server's Store. The PLAN
 * bytes link every step: they are written to external storage, matched against the stored upload,
 * read back from the saved download and fetched again from the address the preview loads. Unlike
 * the ChatScreens classes, this one starts screens itself through AppHarness. The bob field is
 * created at most once per class, alongside the class-level SERVER rule.
 */
package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.loading.LoadingActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.zennoza.tm.tminner.utility.NTPTime;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.Frame;
import stubs.server.RawClient;
import stubs.server.Store;

/**
 * Alice with the app in the background: bob's message posts a notification that opens his chat;
 * a file shared from another app is offered for forwarding by the launcher, goes up to bob, and
 * comes back down from the chat's file screen with its progress and its online preview.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {
    /**
     * The content of the shared file; every later check compares bytes against it, and its length
     * tells the download wait when the file is complete.
     */
    private static final byte[] PLAN = "quarterly plan, version 3".getBytes();
    /**
     * Created on first use in aliceInTheBackground and reused after that.
     */
    private static RawClient bob;

    @ClassRule public static final TestRule SERVER = AppHarness.SERVER;

    /** Signs alice in, then sends every screen to the background as the home key would. */
    private static void aliceInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Activity> started = Collections.synchronizedList(new ArrayList<Activity>());
        // The callbacks are registered before the session starts, so every activity that login
        // starts is recorded; stopped activities drop out, which leaves only the ones still
        // started.
        app.registerActivityLifecycleCallbacks(new StartedActivities(started));
        AppHarness.session("alice", () -> true);
        // Iterates over a copy because stopping an activity can fire onActivityStopped, which
        // removes it from started while the loop is still running.
        for (Activity activity : new ArrayList<>(started)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        }
        // Reports the app's process to ActivityManager with cached importance, so any code that
        // asks for running processes sees the app in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        if (bob == null) {
            bob = AppHarness.other("bob");
        }
    }

    @Test
    public void messageNotifiesThenASharedFileGoesToBobAndComesBackDown() throws Exception {
        aliceInTheBackground();
        bob.send("Message", Messages.Message.newBuilder().setUserId("10001").setMsg("send me the plan")
                .setMsgType(Messages.MessageType.TEXT).setTimestamp(NTPTime.now()).build());
        final android.app.NotificationManager notifications = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until at least one notification is posted; the first one is taken to be for bob's
        // message.
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).size() > 0;
            }
        });
        // Unwraps the notification's content PendingIntent through its shadow to get the Intent it
        // would launch.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ChatListActivity.class.getName(), open.getComponent().getClassName());
        // The chat is keyed by 10002, the same id the Store check and the file screen below use
        // for the other side of alice's conversation.
        assertEquals("10002", open.getStringExtra("chat_id_key"));

        File shared = new File(Environment.getExternalStorageDirectory(), "Download/plan.pdf");
        shared.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write(PLAN);
        }
        // Shares the file by its file Uri with a PDF type, the way another app would send it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        // The share goes to LoadingActivity, which must start ForwardFileActivity next or nextOf
        // fails.
        Activity loading = AppHarness.start(send.setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class));
        final ForwardFileActivity forward = nextOf(loading, ForwardFileActivity.class);
        ListView targets = forward.findViewById(R.id.list_view_forward);
        // Exactly two targets are expected; the click below picks position 1, and the Store check
        // later confirms the pick by the recipient id 10002.
        assertEquals(2, targets.getCount());

        targets.performItemClick(targets.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

        // A one-slot array, because the anonymous Callable can only assign through an effectively
        // final reference.
        final Store.Msg[] sent = new Store.Msg[1];
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Locks the Store before reading its collections, as the ChatScreens photo helper
                // does before writing them.
                synchronized (AppHarness.server().getStore()) {
                    for (Store.Msg msg : AppHarness.server().getStore().messages) {
                        // Matches messages from 10001 to 10002 whose meta names the file; if
                        // several match, the last one wins.
                        if ("10001".equals(msg.from) && "10002".equals(msg.to) && msg.meta.contains("plan.pdf")) {
                            sent[0] = msg;
                        }
                    }
                }
                return sent[0] != null;
            }
        });
        boolean uploaded = false;
        synchronized (AppHarness.server().getStore()) {
            for (Store.StoredFile file : AppHarness.server().getStore().files.values()) {
                // The upload counts only when some stored file's id appears in the message meta
                // and that file's bytes equal PLAN, which ties the message to this exact upload.
                uploaded |= sent[0].meta.contains(file.id) && Arrays.equals(PLAN, file.data);
            }
        }
        // On failure, the assertion message shows the meta that was checked.
        assertTrue(sent[0].meta, uploaded);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives ConnectivityManager a connected Wi-Fi network before the file screens open.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Opens the file list for the conversation with 10002 directly by intent, not through the
        // chat screen.
        Intent files = new Intent(RuntimeEnvironment.getApplication(), ChatFileActivity.class).putExtra("friend_user_id", "10002");
        ChatFileActivity chatFiles = (ChatFileActivity) AppHarness.start(files);
        final ListView list = chatFiles.findViewById(R.id.list_groupfile);
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() > 0;
            }
        });
        // Opens the first listed file; the single upload above is the only file expected in this
        // conversation.
        list.performItemClick(list.getChildAt(0), 0, 0);
        final DownLoadActivity download = nextOf(chatFiles, DownLoadActivity.class);

        download.findViewById(R.id.start_download).performClick();
        // The saved path joins the fileId extra and the file name with no separator; for example,
        // an id f1 gives Focus/inner/download/f1plan.pdf under external storage.
        final File saved = new File(Environment.getExternalStorageDirectory(), "Focus/inner/download/"
                + download.getIntent().getStringExtra("fileId") + "plan.pdf");
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on the exact length rather than on the file existing, so a partly written
                // file does not end the wait.
                return saved.length() == PLAN.length;
            }
        });
        assertArrayEquals(PLAN, Files.readAllBytes(saved.toPath()));
        // The progress view must show some text once the download has finished.
        assertTrue(((TextView) download.findViewById(R.id.down_process)).getText().length() > 0);

        download.findViewById(R.id.click_preview).performClick();
        // waitForStarted skips any activity starts recorded before the preview's start.
        Activity preview = AppHarness.start(waitForStarted(download, PreviewActivity.class));
        String address = shadowOf((WebView) preview.findViewById(R.id.webview)).getLastLoadedUrl();
        // Takes everything after the first &furl= in the loaded URL as the file's own address.
        String fileAddress = address.substring(address.indexOf("&furl=") + "&furl=".length());
        // Fetches that address over real HTTP with OkHttp, so the test passes only if the preview
        // points at the uploaded bytes.
        byte[] fetched = new OkHttpClient().newCall(new Request.Builder().url(fileAddress).build()).execute().body().bytes();
        assertArrayEquals(PLAN, fetched);
    }

    /** The next start of this screen (the app's other starts, which Robolectric lists app-wide, pass). */
    private static Intent waitForStarted(final Activity from, final Class<? extends Activity> type) throws Exception {
        final Intent[] started = new Intent[1];
        AppHarness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Drains the recorded starts in order, dropping those with no component or of
                // another class, and stops at the first match; the dropped starts are gone for any
                // later call.
                started[0] = shadowOf(from).getNextStartedActivity();
                while (started[0] != null && (started[0].getComponent() == null
                        || !type.getName().equals(started[0].getComponent().getClassName()))) {
                    started[0] = shadowOf(from).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Keeps the shared list to the activities that are between onStart and onStop; every other
     * lifecycle event is ignored.
     */
    private static class StartedActivities implements Application.ActivityLifecycleCallbacks {
        private final List<Activity> started;

        StartedActivities(List<Activity> started) {
            this.started = started;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            started.add(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            started.remove(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** The activity of this type that the given one starts next. */
    private static <T extends Activity> T nextOf(Activity from, Class<T> type) throws Exception {
        // AppHarness.next returns the activity that the given one started next; the exact class
        // check fails the test if a different screen opened.
        Activity next = AppHarness.next(from);
        assertEquals(type, next.getClass());
        return type.cast(next);
    }
}
