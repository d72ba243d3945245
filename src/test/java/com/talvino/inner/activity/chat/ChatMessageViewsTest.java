package com.talvino.inner.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.R;
import com.talvino.inner.activity.main.contact.FriendDetailActivity;
import com.talvino.inner.testben.ImageMessageBean;
import com.talvino.inner.util.media.AudioUtils;
import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

/**
 * What alice opens from a message in her chat with bob: a text tapped twice shows enlarged, a
 * quoted message shows its replies (so does a tap on the quote), the peer's head shows their
 * detail, a merged forward shows the messages it holds (a picture among them opens the picture
 * preview, an image file the big image screen), a picture or a video's cover opens the chat's
 * media preview; a voice message shows its length; a text with two pictures shows its parts in
 * the order written.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageViewsTest extends ChatScreens {
    @Rule public final TestRule drain = AppHarness.SERVER;

    /** The svrMsgId of the newest message bob sent alice with this text, as the server keeps it. */
    private static String storedId(String text) {
        synchronized (AppHarness.server().getStore()) {
            String id = null;
            for (Store.Msg msg : AppHarness.server().getStore().messages) {
                if ("10002".equals(msg.from) && text.equals(msg.msg)) {
                    id = msg.svrMsgId;
                }
            }
            return id;
        }
    }

    @Test
    public void textTappedTwiceShowsEnlarged() throws Exception {
        ChatListActivity chat = chatFrom(alice(), bob, "Bobby", "see page 12");
        View text = rowAt(chat, messages(chat).getCount() - 1).findViewById(R.id.receive_content_tv);

        text.performClick();
        text.performClick();

        DoubleEnlargeActivity enlarged = start(chat, DoubleEnlargeActivity.class);
        assertEquals("see page 12", ((TextView) enlarged.findViewById(R.id.enlarge_tv)).getText().toString());
    }

    @Test
    public void quotedMessageShowsItsReplies() throws Exception {
        ChatListActivity chat = chatFrom(alice(), bob, "Bobby", "which floor?");
        ListView list = messages(chat);
        int question = list.getCount() - 1;
        String questionId = ((MessageInfo) list.getAdapter().getItem(question)).getSvrMsgId();
        menu(chat, R.id.receive_content_tv, R.string.quote);
        send(chat, "floor 5");
        received(bob);
        until(() -> MTCoreData.getDefault().isExitViewReply("10001", questionId));
        say(bob, "10001", "thanks");
        until(() -> lastRow(chat).contains("thanks"));

        rowAt(chat, question).findViewById(R.id.rece_view_replay_lin).performClick();

        ShowViewReplyActivity replies = start(chat, ShowViewReplyActivity.class);
        assertTrue(shownText(replies.findViewById(R.id.view_reply_lin)).contains("which floor?"));
        RecyclerView thread = replies.findViewById(R.id.dialog_list);
        until(() -> thread.getChildCount() > 0);
        assertTrue(shownText(thread.getChildAt(0)).contains("floor 5"));
        back(replies);

        rowAt(chat, question + 1).findViewById(R.id.send_quote_text_ll).performClick();
        assertEquals(questionId, start(chat, ShowViewReplyActivity.class).getIntent().getStringExtra("currentMsgId"));
    }

    @Test
    public void repliesShowAlsoOnesClearedFromTheChatRecord() throws Exception {
        ChatListActivity chat = chatFrom(alice(), bob, "Bobby", "which room?");
        ListView list = messages(chat);
        String questionId = ((MessageInfo) list.getAdapter().getItem(list.getCount() - 1)).getSvrMsgId();
        menu(chat, R.id.receive_content_tv, R.string.quote);
        send(chat, "room 7");
        received(bob);
        until(() -> MTCoreData.getDefault().isExitViewReply("10001", questionId));
        chat.findViewById(R.id.tv_right).performClick();
        ChatSettingActivity settings = start(chat, ChatSettingActivity.class);
        settings.findViewById(R.id.clear_person_record).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        back(settings);
        // bob quotes the question again after alice cleared the record
        bob.send("Message", Messages.Message.newBuilder().setUserId("10001").setMsg("see you there")
                .setMsgType(Messages.MessageType.TEXT).setMsgMeta("{\"customMeta\":{\"reid\":\"" + questionId + "\"}}").build());
        until(() -> lastRow(chat).contains("see you there"));

        rowAt(chat, messages(chat).getCount() - 1).findViewById(R.id.receive_quote_text_ll).performClick();

        RecyclerView thread = start(chat, ShowViewReplyActivity.class).findViewById(R.id.dialog_list);
        until(() -> thread.getChildCount() == 2);
        assertTrue(shownText(thread).contains("room 7"));
        assertTrue(shownText(thread).contains("see you there"));
    }

    @Test
    public void peersHeadOpensTheirDetail() throws Exception {
        ChatListActivity chat = chatFrom(alice(), bob, "Bobby", "call me back");
        View head = rowAt(chat, messages(chat).getCount() - 1).findViewById(R.id.receiver_head_iv);
        until(() -> "10002".equals(head.getTag()));

        head.performClick();

        FriendDetailActivity detail = start(chat, FriendDetailActivity.class);
        assertEquals("10002", detail.getIntent().getStringExtra("friend_user_id"));
    }

    @Test
    public void mergedForwardShowsTheMessagesItHoldsAndItsPicturesOpen() throws Exception {
        Store.StoredFile photo = photo("file-photo-2");
        ChatListActivity chat = chatFrom(alice(), bob, "Bobby", "notes follow");
        int shown = messages(chat).getCount();
        // as the app sends a text: with an empty meta
        bob.send("Message", Messages.Message.newBuilder().setUserId("10001").setMsg("minutes: budget agreed")
                .setMsgType(Messages.MessageType.TEXT).setMsgMeta("{}").build());
        sendPicture(bob, photo);
        Store.StoredFile scan = photo("file-scan-1");
        bob.send("Message", Messages.Message.newBuilder().setUserId("10001").setMsg("scan.jpg")
                .setMsgType(Messages.MessageType.OFFLINE_FILE).setMsgMeta("{\"customMeta\":{\"multiMedias\":[{\"multiMediaType\":4,"
                        + "\"fileId\":\"" + scan.id + "\",\"fileName\":\"scan.jpg\",\"size\":4}]}}").build());
        until(() -> messages(chat).getCount() == shown + 3);
        String meta = "{\"customMeta\":{\"msgDescriptor\":{\"title\":\"Meeting notes\",\"sourceType\":0,"
                + "\"cardMsg\":\"Bob Li: minutes: budget agreed\\nBob Li: [picture]\\nBob Li: scan.jpg\",\"mergeMsg\":["
                + "{\"msgId\":\"" + storedId("minutes: budget agreed") + "\",\"fromName\":\"Bob Li\",\"fromHeadId\":\"0\",\"fromHeadType\":0},"
                + "{\"msgId\":\"" + storedId(MTRuntime.getPicTag()) + "\",\"fromName\":\"Bob Li\",\"fromHeadId\":\"0\",\"fromHeadType\":0},"
                + "{\"msgId\":\"" + storedId("scan.jpg") + "\",\"fromName\":\"Bob Li\",\"fromHeadId\":\"0\",\"fromHeadType\":0}]}}}";
        bob.send("Message", Messages.Message.newBuilder().setUserId("10001").setMsg(chat.getString(R.string.tm_sdk_merge_msg))
                .setMsgType(Messages.MessageType.MERGE_FORWARD).setMsgMeta(meta).build());
        until(() -> lastRow(chat).contains("Meeting notes"));

        rowAt(chat, messages(chat).getCount() - 1).findViewById(R.id.receive_merge_msg_ll).performClick();

        ShowMergeListActivity merged = start(chat, ShowMergeListActivity.class);
        RecyclerView held = merged.findViewById(R.id.dialog_list);
        until(() -> held.getAdapter().getItemCount() == 3 && held.getChildCount() > 0);
        assertTrue(shownText(held.getChildAt(0)).contains("budget agreed"));
        held.scrollToPosition(1);
        advance(50);
        held.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pic_tv).performClick();
        ChatPicturePreViewActivity picture = start(merged, ChatPicturePreViewActivity.class);
        assertEquals(photo.id, picture.getIntent().<ImageMessageBean>getParcelableArrayListExtra("imagePathLists").get(0).getFileId());
        held.scrollToPosition(2);
        advance(50);
        held.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.file_image_ct).performClick();
        BigImagePreDownloadActivity file = start(merged, BigImagePreDownloadActivity.class);
        assertEquals(scan.id, file.getIntent().getStringExtra("fileId"));
        back(merged);
    }

    @Test
    public void pictureOpensTheChatsMediaPreview() throws Exception {
        Store.StoredFile photo = photo("file-photo-1");
        ChatListActivity chat = chatFrom(alice(), bob, "Bobby", "here is the whiteboard");
        int shown = messages(chat).getCount();
        sendPicture(bob, photo);
        until(() -> messages(chat).getCount() == shown + 1);

        rowAt(chat, shown).findViewById(R.id.receive_picture_iv).performClick();

        ChatMediaPreViewActivity preview = start(chat, ChatMediaPreViewActivity.class);
        List<ImageMessageBean> media = new ArrayList<>(preview.getIntent().<ImageMessageBean>getParcelableArrayListExtra("imagePathLists"));
        assertEquals(1, media.size());
        assertEquals(photo.id, media.get(0).getFileId());
    }

    @Test
    public void textWithTwoPicturesShowsItsPartsInTheOrderWritten() throws Exception {
        Store.StoredFile first = photo("file-mixed-1");
        Store.StoredFile second = photo("file-mixed-2");
        ChatListActivity chat = chatFrom(alice(), bob, "Bobby", "two shots of the site");
        int shown = messages(chat).getCount();
        bob.send("Message", Messages.Message.newBuilder().setUserId("10001")
                .setMsg("before" + MTRuntime.getPicTag() + MTRuntime.getPicTag() + "after")
                .setMsgType(Messages.MessageType.MULTI_MEDIA).setMsgMeta("{\"customMeta\":{\"multiMedias\":["
                        + "{\"multiMediaType\":1,\"fileId\":\"" + first.id + "\",\"extend\":0,\"width\":64,\"height\":48},"
                        + "{\"multiMediaType\":1,\"fileId\":\"" + second.id + "\",\"extend\":0,\"width\":64,\"height\":48}]}}").build());
        until(() -> messages(chat).getCount() == shown + 4);

        assertTrue(shownText(rowAt(chat, shown)).contains("before"));
        assertTrue(shownText(rowAt(chat, shown + 3)).contains("after"));
    }

    @Test
    public void videoCoverOpensTheChatsMediaPreview() throws Exception {
        Store.StoredFile clip = photo("file-clip-1");
        ChatListActivity chat = chatFrom(alice(), bob, "Bobby", "the demo recording");
        int shown = messages(chat).getCount();
        bob.send("Message", Messages.Message.newBuilder().setUserId("10001").setMsg(MTRuntime.getVideoTag())
                .setMsgType(Messages.MessageType.SHORT_VIDEO).setMsgMeta("{\"customMeta\":{\"multiMedias\":[{\"multiMediaType\":3,"
                        + "\"fileId\":\"" + clip.id + "\",\"extend\":0,\"width\":64,\"height\":48,\"size\":4,"
                        + "\"videoInfo\":{\"videoTime\":5}}]}}").build());
        until(() -> messages(chat).getCount() == shown + 1);

        rowAt(chat, shown).findViewById(R.id.receive_video_iv).performClick();

        ChatMediaPreViewActivity preview = start(chat, ChatMediaPreViewActivity.class);
        List<ImageMessageBean> media = preview.getIntent().getParcelableArrayListExtra("imagePathLists");
        assertEquals(clip.id, media.get(preview.getIntent().getIntExtra("singleImageIndex", -1)).getFileId());
    }

    @Test
    public void voiceMessageShowsItsLength() throws Exception {
        Store.StoredFile voice = photo("file-voice-1");
        ChatListActivity chat = chatFrom(alice(), bob, "Bobby", "listen to this");
        bob.send("Message", Messages.Message.newBuilder().setUserId("10001").setMsg(MTRuntime.getVoiceTag())
                .setMsgType(Messages.MessageType.MULTI_MEDIA).setMsgMeta("{\"customMeta\":{\"multiMedias\":[{\"multiMediaType\":2,"
                        + "\"fileId\":\"" + voice.id + "\",\"second\":4}]}}").build());

        until(() -> lastRow(chat).contains(AudioUtils.getRecordTimeShowText(4)));
    }
}
