package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.view.internal.PullToRefreshListView;
import com.zennoza.tm.tminner.MTRuntime;

import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import stubs.server.Frame;
import stubs.server.RawClient;
import stubs.server.Store;

/**
 * What the chat tests do on alice's screens, as a user does it: rows of the conversation list,
 * the chat screen and its long-press menu, the screens they open; and what the other side's
 * client sends and gets, against the server stand-in. The app's core is one per process, so each
 * test class holds one test, or its tests share alice's session (alice()).
 */
public abstract class ChatScreens {
    /** The screens opened by start, to take them down the way Android does when they finish. */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @ClassRule public static final TestRule SERVER = AppHarness.SERVER;

    /** bob's client in a class whose tests share alice's session (see alice()). */
    static RawClient bob;

    /** alice's main screen in a class whose tests share her session (such a class adds SERVER as a @Rule too), with bob signed in. */
    static MainActivity alice() throws Exception {
        MainActivity main = AppHarness.session("alice", () -> true);
        if (bob == null) {
            bob = AppHarness.other("bob");
        }
        return main;
    }

    /** Sends a text from another client's user to userId. */
    static void say(RawClient from, String userId, String text) throws Exception {
        from.send("Message", Messages.Message.newBuilder().setUserId(userId).setMsg(text)
                .setMsgType(Messages.MessageType.TEXT).build());
    }

    /** A photo the other side has uploaded to the file server. */
    static Store.StoredFile photo(String id) {
        Store.StoredFile photo = new Store.StoredFile();
        photo.id = id;
        photo.name = "photo.jpg";
        photo.data = new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        synchronized (AppHarness.server().getStore()) {
            AppHarness.server().getStore().files.put(photo.id, photo);
        }
        return photo;
    }

    /** Another client's user sends alice the uploaded photo as a picture message. */
    static void sendPicture(RawClient from, Store.StoredFile photo) throws Exception {
        from.send("Message", Messages.Message.newBuilder().setUserId("10001").setMsg(MTRuntime.getPicTag())
                .setMsgType(Messages.MessageType.MULTI_MEDIA).setMsgMeta("{\"customMeta\":{\"multiMedias\":[{\"multiMediaType\":1,"
                        + "\"fileId\":\"" + photo.id + "\",\"extend\":0,\"width\":64,\"height\":48}]}}").build());
    }

    /** The next message the other client gets, while the app runs. */
    static Messages.Message received(RawClient client) throws Exception {
        return Messages.Message.parseFrom(next(client, "Message").body);
    }

    /** The next frame with this cmd that the other client gets, while the app runs. */
    static Frame next(RawClient client, String cmd) throws Exception {
        FutureTask<Frame> next = new FutureTask<>(() -> client.await(cmd));
        new Thread(next).start();
        until(next::isDone);
        return next.get();
    }

    /** The conversation-list row (of the main screen or the later-processing one) of this name whose last message shows this text, once it shows. */
    static View row(Activity screen, String name, String message) throws Exception {
        ListView list = screen.findViewById(R.id.list_view);
        View[] found = new View[1];
        until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView nameTv = row.findViewById(R.id.item_chat_name_tv);
                TextView msgTv = row.findViewById(R.id.item_chat_msg_content);
                if (nameTv != null && name.contentEquals(nameTv.getText()) && msgTv.getText().toString().contains(message)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The number on a conversation row's unread badge. */
    static int unread(View row) {
        TextView badge = row.findViewById(R.id.item_unread_count_tv);
        assertTrue(isShown(badge));
        return Integer.parseInt(badge.getText().toString());
    }

    /** The other user says this to alice, and she opens the chat from its row in her list. */
    static ChatListActivity chatFrom(MainActivity main, RawClient other, String name, String text) throws Exception {
        say(other, "10001", text);
        return open(main, row(main, name, text));
    }

    /** Taps a conversation row and brings up the chat it opens. */
    static ChatListActivity open(Activity list, View row) throws Exception {
        row.findViewById(R.id.rl_conversation_list).performClick();
        return start(list, ChatListActivity.class);
    }

    /** Brings up the activity of this type that the given one started. */
    static <T extends Activity> T start(Activity from, Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        opened.add(controller);
        advance(50);
        return controller.get();
    }

    /** Taps the header's back button; the screen goes the way Android takes a finished one. */
    static void back(Activity activity) {
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                opened.remove(controller);
                break;
            }
        }
        advance(50);
    }

    /** Types a text into the chat's input box and taps send. */
    static void send(ChatListActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_msg_edt)).setText(text);
        chat.findViewById(R.id.chat_msg_send).performClick();
        advance(300);
    }

    static ListView messages(ChatListActivity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The row of the chat's message at this position, scrolled into view. */
    static View rowAt(ChatListActivity chat, int position) {
        ListView list = messages(chat);
        list.setSelection(position);
        advance(50);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The texts shown in the chat's newest message row. */
    static String lastRow(ChatListActivity chat) {
        ListView list = messages(chat);
        list.setSelection(list.getCount() - 1);
        advance(50);
        return shownText(list.getChildAt(list.getChildCount() - 1));
    }

    /** Long-presses the newest message's bubble (the view of this id) and picks this item of its menu. */
    static void menu(ChatListActivity chat, int bubble, int item) {
        lastRow(chat);
        ListView list = messages(chat);
        list.getChildAt(list.getChildCount() - 1).findViewById(bubble).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ViewGroup items = (ViewGroup) menu.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (chat.getString(item).contentEquals(((TextView) items.getChildAt(i)).getText())) {
                items.getChildAt(i).performClick();
                advance(50);
                return;
            }
        }
        throw new AssertionError("no menu item " + chat.getString(item));
    }

    /** On a forward screen, taps the recent chat of this name and confirms the send. */
    static void sendTo(Activity forward, String name) {
        ListView targets = forward.findViewById(R.id.list_view_forward);
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (shownText(targets.getChildAt(i)).contains(name)) {
                targets.performItemClick(targets.getChildAt(i), targets.getFirstVisiblePosition() + i, 0);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    }

    /** Opens the chat's settings from its header, then the history search. */
    static RecorderSearchNewActivity history(ChatListActivity chat) throws Exception {
        chat.findViewById(R.id.tv_right).performClick();
        ChatSettingActivity settings = start(chat, ChatSettingActivity.class);
        settings.findViewById(R.id.search_chat_record).performClick();
        return start(settings, RecorderSearchNewActivity.class);
    }

    /** Opens the chat's history search and types the keyword. */
    static RecorderSearchNewActivity search(ChatListActivity chat, String keyword) throws Exception {
        RecorderSearchNewActivity search = history(chat);
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        advance(500);
        return search;
    }

    static boolean isShown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /** The texts of a view and its visible children, joined by '|'. */
    static String shownText(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(shownText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Lets the main looper's clock run on, so delayed posts run (a send waits 200 ms). */
    static void advance(long millis) {
        AppHarness.advance(millis);
    }

    /** Polls while the main looper's clock runs on. */
    static void until(Callable<Boolean> condition) throws Exception {
        AppHarness.waitFor(condition);
    }
}
