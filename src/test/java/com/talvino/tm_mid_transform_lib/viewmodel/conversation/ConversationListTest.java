/*
 * Exercises the conversation list the mid layer builds for the conversation screens. Each test
 * signs in as user me and builds ConversationInfoModel objects around greendao Conversation rows.
 * Most tests pass these through TMidBizNotice.onPostAllConversions, then read the resulting
 * AllConversationVm from MidCacheData. The tests cover pinned-first ordering, jumping between
 * unread rows with muted groups counted apart, the send-state icon of an own last message, and the
 * window-open flag on the core model. MTCoreData's cache and MTDtManager's top-list map are shared
 * state, so teardown clears both.
 */
package com.talvino.tm_mid_transform_lib.viewmodel.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.databinding.Observable;

import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.talvino.tm_mid_transform_lib.BR;
import com.talvino.tm_mid_transform_lib.MidConfig;
import com.talvino.tm_mid_transform_lib.RxBusBiu.TMidBizNotice;
import com.talvino.tm_mid_transform_lib.datacache.MidCacheData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import greendao.gen.Account;
import greendao.gen.Conversation;
import greendao.gen.GroupSetting;
import greendao.gen.TopList;

/** The conversation list as the mid layer hands it to the conversation screens. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

  @Before
  public void signIn() {
    Account account = new Account();
    account.setUserId("me");
    UserInfoModel self = new UserInfoModel();
    self.setAccount(account);
    // The self id me matches the userId of every test conversation and the sender of own messages
    // in the send-state test.
    MTCoreData.getDefault().setSelfInfo(self);
    // Empties the mid cache so each test reads only the list it posted.
    MidCacheData.getInstance().resetAllCache();
  }

  @After
  public void clear() {
    MTCoreData.getDefault().resetAllCache();
    MTDtManager.getDefault().getTopListMapCache().clear();
  }

  /**
   * type is the recent contact type: the tests use 0 for alice and bob and 1 for the group g1.
   */
  private static ConversationInfoModel model(int type, String recentId, long timestamp, int unread) {
    Conversation conversation = new Conversation();
    conversation.setUserId("me");
    conversation.setRecentId(recentId);
    conversation.setRecentContactType(type);
    conversation.setTimestamp(timestamp);
    ConversationInfoModel model = new ConversationInfoModel();
    model.setConversation(conversation);
    model.setUnread(unread);
    return model;
  }

  private static List<String> ids(AllConversationVm vm) {
    List<String> ids = new ArrayList<>();
    for (ConversationVm item : vm.getConversations()) {
      ids.add(item.getRecentId());
    }
    return ids;
  }

  /**
   * Posting fills MidCacheData, which is why the list is read from there rather than returned by
   * the post.
   */
  private static AllConversationVm posted(ConversationInfoModel... models) {
    AllConversationInfoModel all = new AllConversationInfoModel();
    all.setConversationInfos(Arrays.asList(models));
    new TMidBizNotice().onPostAllConversions(all);
    return MidCacheData.getInstance().getAllConversationVm();
  }

  @Test
  public void postedConversationsSortTopFirstThenNewest() {
    TopList top = new TopList();
    top.setTargetId("alice");
    top.setStatus(1);
    top.setTimestamp(5L);
    // Pins alice, with status 1 marking the entry as pinned in this test.
    MTDtManager.getDefault().updateTopList(top);

    AllConversationVm list = posted(model(0, "alice", 100, 0), model(1, "g1", 300, 0), model(0, "bob", 200, 0));
    // topSort puts pinned rows first, then the rest newest first. That gives alice (pinned, 100),
    // then g1 (300), then bob (200).
    list.topSort();

    assertEquals(Arrays.asList("alice", "g1", "bob"), ids(list));
    assertTrue(list.getConversations().get(0).isTop());
    assertFalse(list.getConversations().get(1).isTop());
  }

  @Test
  public void unreadJumpSkipsMutedConversationsAndWraps() {
    GroupSetting muted = new GroupSetting();
    muted.setUserId("me");
    muted.setGroupId("g1");
    muted.setMessageSetting(1);
    // messageSetting 1 on g1 for user me is what makes the group count as muted below.
    MTDtManager.getDefault().putGroupSetting(muted);

    AllConversationVm list = posted(model(0, "alice", 300, 2), model(1, "g1", 200, 5), model(0, "bob", 100, 1));

    // Rows are alice, g1 and bob at indexes 0 to 2. Two unread rows notify (alice and bob) and one
    // is muted (g1).
    assertEquals(2, list.allUnreadItemNotify());
    assertEquals(1, list.allUnreadItemUnNotify());
    // From index 1, the next notifying unread row is bob at 2, skipping muted g1. From 3, past the
    // end, the search wraps to alice at 0. The muted search from 2 wraps to g1 at 1.
    assertEquals(2, list.getNextUnreadItemNotify(1));
    assertEquals(0, list.getNextUnreadItemNotify(3));
    assertEquals(1, list.getNextUnreadItemUnNotify(2));
    // A muted conversation shows a dot without a number; others show the count.
    ConversationVm group = list.getConversations().get(1);
    assertTrue(group.isShowUnReadCountStyle());
    assertEquals("", group.getConversationUnread());
    assertEquals("2", list.getConversations().get(0).getConversationUnread());
  }

  @Test
  public void ownUnsentLastMessageShowsItsSendState() {
    ConversationInfoModel alice = model(0, "alice", 100, 0);
    AllConversationVm list = posted(alice);
    ConversationVm row = list.getConversations().get(0);
    final List<Integer> changed = new ArrayList<>();
    // Collects the binding property ids the row reports, to see which ones an update fires.
    row.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
      @Override
      public void onPropertyChanged(Observable sender, int propertyId) {
        changed.add(propertyId);
      }
    });

    MessageInfo message = new MessageInfo();
    message.setFromUserId("me");
    message.setSendStatus(MessageInfo.SEND_STATUS_SENDING);
    alice.setMessage(message);
    // The last message is mine and still sending, so the update fires showMsgSendIcon and both
    // getters below report true.
    list.updateConversationSendStatus(0, "alice");
    assertTrue(changed.contains(BR.showMsgSendIcon));
    assertTrue(row.isShowMsgSendIcon());
    assertTrue(row.isInitSelfMsgSendStatus());

    // Only the message's status changes, with no further update call, yet the getters follow it,
    // so they read the model's message on each call. A failed message still shows the icon but is
    // no longer in the initial sending state.
    message.setSendStatus(MessageInfo.SEND_STATUS_FAILED);
    assertTrue(row.isShowMsgSendIcon());
    assertFalse(row.isInitSelfMsgSendStatus());

    message.setSendStatus(MessageInfo.SEND_STATUS_SUCCESS);
    assertFalse(row.isShowMsgSendIcon());
    // A failed message from alice shows no icon, because only my own messages get a send state.
    message.setFromUserId("alice");
    message.setSendStatus(MessageInfo.SEND_STATUS_FAILED);
    assertFalse(row.isShowMsgSendIcon());
  }

  @Test
  public void openingAChatWindowMarksTheCoreConversation() {
    ConversationInfoModel alice = model(0, "alice", 100, 0);
    // Set directly on the core data, since the flag under test lives on the core model.
    MTCoreData.getDefault().getAllConversationInfoModel().setConversationInfos(Arrays.asList(alice));
    // Creates the MidConfig singleton before getMidUpdateConversation is used.
    MidConfig.getInstance();

    // The conversation is addressed by type 0 and recent id alice, and the flag lands on that same
    // ConversationInfoModel object.
    MTDtManager.getDefault().getMidUpdateConversation().setConversationWindowOpen(0, "alice", true);
    assertTrue(alice.isWindowOpend());
    MTDtManager.getDefault().getMidUpdateConversation().setConversationWindowOpen(0, "alice", false);
    assertFalse(alice.isWindowOpend());
  }
}
