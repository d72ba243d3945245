/*
 * Declares the storage contract for greendao Conversation records: lookups, listings, deletion,
 * add-or-update and bulk reset. Every lookup and listing method takes a userId first, and
 * addOrUpdate hands a Conversation back rather than returning void.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;

import greendao.gen.Conversation;

import java.util.List;

public interface IConversationService {

    public Conversation getChatByChatId(String userId, String talkTo);

    public List<Conversation> getAllPendingConversation(String userId);

    public List<Conversation> getAll(String userId);

    public List<Conversation> getAllByType(String userId, int type);

    public void deleteOne(Conversation model);

    public Conversation addOrUpdate(Conversation model);

    public Conversation isExitChatContact(String userId, String contactId, int contactType);

    public Conversation isExitVerilicationContact(String userId, int contactType);

    public void updateByConversion(Conversation model);

    public void updateByContactType(Conversation mod);

    // 重置最近联系人
    public void resetRecentContract(List<Conversation> converstion);

    /**
     * Unlike resetRecentContract, this takes the userId explicitly, and its list holds
     * ConversationInfoModel view models instead of Conversation entities.
     */
    public void resetRecentContractByViemModelList(String userId,
                                                   List<ConversationInfoModel> converstion);

}
