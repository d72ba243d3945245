/*
 * Receives full lists from the storage layer through IMidBizNotice callbacks and converts each one
 * with ModelUtils into a view-model. It wraps that view-model in a MidDataModel tagged with a
 * MidHandlerMsg code and posts it on the default BizRxBus. Every post uses MTBIZTYPE.UNKNOWN, so
 * subscribers tell events apart by MidDataModel.getType. Friend, group and official lists are new
 * objects on each call. Conversation and pending lists reuse instances held by MidCacheData and
 * are refilled before each post, so a subscriber that kept an earlier payload sees the newest
 * list.
 */
package com.talvino.tm_mid_transform_lib.RxBusBiu;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.AllOfficialInfoModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.talvino.tm_mid_transform_lib.datacache.MidCacheData;
import com.talvino.tm_mid_transform_lib.util.ModelUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.AllConversationVm;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.AllFriendGroupsVM;
import com.talvino.tm_mid_transform_lib.viewmodel.group.AllGroupDividesVM;
import com.talvino.tm_mid_transform_lib.viewmodel.pubnum.AllOfficialInfosVm;
import com.talvino.tm_mid_transform_lib.util.MidHandlerMsg;

/**
 * 把底层模型转换为视图模型，并通过BizRxBus发送出去。<br>
 * 事件类型：101 好友分组，102 群分组，103 会话列表，104 公众号列表，105 待处理会话列表
 */
public class TMidBizNotice implements IMidBizNotice {
    /**
     * This is read once, when the notice is constructed, and every onPostAllConversions call
     * refills and reposts this same object.
     */
    private    AllConversationVm allConversationVm  = MidCacheData.getInstance().getAllConversationVm() ;//从内存缓存中读取的会话列表
    @Override
    public void onPostAllFriendDivide(AllFriendGroupsModel allFriendGroupsModel) {
        //AllFriendGroupsModel --> AllFriendGroupsVM，并发送数据
        AllFriendGroupsVM allFriendGroupsVM  = ModelUtils.transforVm(allFriendGroupsModel);
        // The type MTBIZTYPE.UNKNOWN carries no meaning here, and the MidDataModel type code
        // identifies this as a friend-divide event.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MidDataModel(MidHandlerMsg.MID_WHAT_DATA_FRIEND_DIVIDE, allFriendGroupsVM)));

    }

    @Override
    public void onPostAllGroupDivide(AllGroupDivideModel allGroupDivideModel) {
        AllGroupDividesVM allGroupDivideVM  = ModelUtils.transforVm(allGroupDivideModel);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MidDataModel(MidHandlerMsg.MID_WHAT_DATA_GROUP_DIVIDE, allGroupDivideVM)));

    }

    @Override
    public void onPostAllConversions(AllConversationInfoModel allConversationInfoModel) {
        // setConversations replaces the list on the cached object before the post, so the event
        // carries the new conversations, and any holder of this instance sees them too.
        allConversationVm.setConversations(ModelUtils.transAllConversationToVMList(allConversationInfoModel));
        //把所有会话的信息全包装到AllConversationVm类中
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MidDataModel(MidHandlerMsg.MID_WHAT_DATA_ALL_CONVERSATION, allConversationVm)));

    }

    @Override
    public void onPostAllPendingConversations(AllConversationInfoModel allConversationInfoModel) {
        // This is fetched from the cache on each call rather than kept in a field, unlike the
        // all-conversation instance.
        AllConversationVm allPendingConversationVm  = MidCacheData.getInstance().getAllPendingConversationVm();
        allPendingConversationVm.setConversations(ModelUtils.transAllConversationToVMList(allConversationInfoModel));
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MidDataModel(MidHandlerMsg.MID_WHAT_DATA_PENDING_ACCOUNTS, allPendingConversationVm)));

    }

    @Override
    public void onPostAllOfficialDivide(AllOfficialInfoModel allOfficialInfoModel) {
        // A fresh view-model is built for each call, so earlier official-account payloads keep
        // their old content.
        AllOfficialInfosVm allOfficialInfosVm = ModelUtils.transAllOfficialToVM(allOfficialInfoModel);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MidDataModel(MidHandlerMsg.MID_WHAT_DATA_OFFICIAL_ACCOUNTS, allOfficialInfosVm)));

    }

}
