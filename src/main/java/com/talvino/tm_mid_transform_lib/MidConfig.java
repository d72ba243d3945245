package com.talvino.tm_mid_transform_lib;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.mtcore.IMidUpdateConversation;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.talvino.tm_mid_transform_lib.RxBusBiu.TMidBizNotice;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.AllConversationVm;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.AllFriendGroupsVM;

public class MidConfig {

  /**
   * Volatile so the double-checked null test below cannot hand another thread a half-built
   * instance.
   */
  private static volatile MidConfig config;

  //对应会话列表
  private AllConversationVm conversationVms = null;
  //好友列表
  private AllFriendGroupsVM allFriendGroupsVM = null;

  private TMidBizNotice midBizNotice = null;

  private IMidUpdateConversation iMidUpdateConversation = null;

  /**
   * Public, so instances made directly are not the one getInstance returns.
   */
  public MidConfig() {
    conversationVms = new AllConversationVm();
    allFriendGroupsVM = new AllFriendGroupsVM();
    midBizNotice = new TMidBizNotice();
    iMidUpdateConversation = new IMidUpdateConversation() {
      /**
       * A conversation whose friend, group or official info changed: the conversation list is
       * posted again so its name and head are rebuilt. False when no such conversation is listed.
       */
      @Override
      public boolean updateConversation(int conversationType, String targetUniqueId) {
        AllConversationInfoModel all = MTCoreData.getDefault().getAllConversationInfoModel();
        if (all.findConversation(conversationType, targetUniqueId) == null) {
          return false;
        }
        midBizNotice.onPostAllConversions(all);
        return true;
      }

      /**
       * Marks the conversation window open or closed in the conversation and pending lists.
       */
      @Override
      public void setConversationWindowOpen(Integer conversationType, String targetUniqueId, boolean isOpen) {
        AllConversationInfoModel[] lists = {MTCoreData.getDefault().getAllConversationInfoModel(),
            MTCoreData.getDefault().getAllPendingConversationInfoModel()};
        for (AllConversationInfoModel list : lists) {
          ConversationInfoModel model = list.findConversation(conversationType, targetUniqueId);
          if (model != null) {
            model.setWindowOpend(isOpen);
          }
        }
      }
    };
    // The core's processors read this listener when they are built, so it is handed on here,
    // before the SDK starts.
    MTDtManager.getDefault().setMidUpdateConversation(iMidUpdateConversation);
  }

  public static MidConfig getInstance() {
    if(config == null) {
      synchronized (MidConfig.class) {
        if(config == null) {
          config = new MidConfig();
        }
      }
    }
    return config;
  }

  public TMidBizNotice getMidBizNotice() {
    return midBizNotice;
  }
}
