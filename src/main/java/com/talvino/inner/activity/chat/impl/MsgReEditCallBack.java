/*
 * Callback contract that lets a chat screen re-edit a revoked message and handle chat touches.
 */
package com.talvino.inner.activity.chat.impl;

import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;

/**
 * 重新编辑的回调
 */
public interface MsgReEditCallBack
{

    void reEditRevokeMsg(MessageInfo msg);

    void onTouchForChat(); //聊天界面点击时需要做一些事情
}
