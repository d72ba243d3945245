/*
 * View-side contract of the chat screen, extending IMvpView. Its calls refresh chat info, input
 * state and the message list; add messages singly or as a list at the front; scroll to the bottom;
 * handle unread counts, drafts and @-mentions from a GroupMessageDB row; show and hide loading
 * dialogs; show alerts for leaving, disabled or alarmed groups; and move back to the conversation
 * view or into a web view for a URL.
 */
package com.talvino.inner.biz.chat;

import android.text.SpannableString;

import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.talvino.inner.biz.IMvpView;
import com.talvino.inner.testben.ChatUserInfoBean;

import greendao.gen.GroupMessageDB;

import java.util.List;

public interface IChatView extends IMvpView {

    void refreshInfo();

    void refreshInputing();

    void refreshInfoAndMsg();

    void refreshKeyboard();

    void ShowPersonIcon(int membersNumber);

    void showGroupIcon(int groupNumber);

    void showAtIcon(GroupMessageDB groupMessageDB);

    void searchLocalMsg();

    void withoutUnReadCount();

    String getChatDraftMsg();

    void setDraftMsgToTextView(SpannableString span);

    void processUnReadCount(String chatID);

    void refreshFileMsg(String serverMsgId);

    void setRevokeAudioMsg(String serverMsgId);

    void showRevokeFailMsg();

    void refreshChatHead(ChatUserInfoBean chatUserInfoBean);

    void LoginKickOut();

    void refreshChatlist(List<MessageInfo> msgList);

    void addListMsgToFirst(List<MessageInfo> list, String chatID);

    void jumpToWebView(String url);

    void dismissPopHelperBg();

    void showProgressDialog(String loadingMsg);

    void hideLoading();

    void solwToBottom();

    void smoothToBottom();

    void backToConverFragment();

    void refreshListMsg(MessageInfo msgInfo);

    void addMsgToChatList(MessageInfo messageInfo);

    void alertWaring(String msg);

    void showAlarmDialog(String groupID);

    void refreshChatlistByRemove();

    void showExitGroupDialog(int chatType,String chatId);

    void showDisableGroupDialog(int chatType,String chatId);

    void showChatPanelEnable(boolean isSpeaker);

    void onGetChatNameAndStatus(int chatType,String chatName,String chatStatus);

    void onChatMsgWithTypeAndId(int chatType, String chatID, List<MessageInfo> msgList);
}
