/*
 * View for an official-account chat screen. The presenter pushes chat names, menus, message lists,
 * drafts, quick-reply buttons, alerts, loading state and unread counts through it. It also reads
 * back two values: the current draft text and whether a dialog is showing.
 */
package com.talvino.inner.biz.official;

import android.text.SpannableString;

import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.biz.IMvpView;

import java.util.List;

public interface IOfficialView extends IMvpView {

    void onGetChatName(int chatType, String chatName);

    void refreshMenu();

    void hideEdtAndSet();

    void onChatMsgWithTypeAndId(int msgType, String msgId, List<MessageInfo> messageInfos);

    void ShowSettingIcon(int isWatch);

    void officialAccountDel();

    String getChatDraftMsg();

    void setDraftMsgToTextView(SpannableString str);

    void dismissPopHelperBg();

    void smoothToBottom();

    void setOfficailButton(List<Messages.QuickReply> quickReplies);

    void setPenelViewOpen();

    void showAlert(int statusCode);

    void showErrorOrFailedMsg(int code);

    void showLoading(boolean needShow,int time);

    void processUnReadCount(String str);

    void addMsgToChatList(MessageInfo messageInfo);

    void withoutUnReadCount();

    boolean isDialogShow();

}
