/*
 * Callbacks for publishing whole-collection models of group divisions, friend groups, official
 * accounts, conversations and pending conversations. Conversations and pending conversations share
 * one model type, so only the method called tells them apart.
 */
package com.zennoza.tm.tminner.mtcore;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.AllOfficialInfoModel;

public interface IMidBizNotice {

    void onPostAllGroupDivide(AllGroupDivideModel model);

    void onPostAllFriendDivide(AllFriendGroupsModel modele);

    void onPostAllOfficialDivide(AllOfficialInfoModel model);

    void onPostAllConversions(AllConversationInfoModel model);

    void onPostAllPendingConversations(AllConversationInfoModel model);
}
