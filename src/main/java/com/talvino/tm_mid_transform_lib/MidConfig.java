/*
 * Process-wide lazy singleton that, when first built, creates conversation and friend list
 * view-models and a TMidBizNotice. It also registers the conversation list held by MidCacheData
 * with MTDtManager, so MidCacheData must be usable before first access. Callers reach the notice
 * through getInstance().getMidBizNotice().
 */
package com.talvino.tm_mid_transform_lib;

import com.zennoza.tm.tminner.mtcore.IMidUpdateConversation;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.talvino.tm_mid_transform_lib.RxBusBiu.TMidBizNotice;
import com.talvino.tm_mid_transform_lib.datacache.MidCacheData;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.AllConversationVm;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.AllFriendGroupsVM;

public class MidConfig {

  /**
   * volatile lets the unsynchronized first check in getInstance see either null or a fully
   * constructed instance.
   */
  private static volatile MidConfig config;

  //对应会话列表
  private AllConversationVm conversationVms = null;
  //好友列表
  private AllFriendGroupsVM allFriendGroupsVM = null;

  private TMidBizNotice midBizNotice = null;

  private IMidUpdateConversation iMidUpdateConversation = null;

  public MidConfig() {
    conversationVms = new AllConversationVm();
    allFriendGroupsVM = new AllFriendGroupsVM();
    midBizNotice = new TMidBizNotice();
    // This is the instance held by MidCacheData, not the conversationVms created two lines above.
    iMidUpdateConversation = MidCacheData.getInstance().getAllConversationVm();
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
