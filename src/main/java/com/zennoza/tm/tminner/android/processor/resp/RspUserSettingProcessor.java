/*
 * Handles a user-settings response by copying its fields into a Settings record for the signed-in
 * user, which is written to the database on a CmdWorker background task. It also reads the
 * commonSettings JSON. A non-empty listQuickReply is published to MTDtManager and announced on
 * BizRxBus. Otherwise an update request carrying a fixed default list of four quick replies is
 * sent back to the server. Nothing is stored when no user id is set.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Settings;

import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspUserSettingProcessor extends AbstractProcessor {
  private final L logger = new L(getClass().getSimpleName());
  
  /**
   * Loads a class by name and calls its no-argument constructor. It throws if the class cannot be
   * found or instantiated.
   */
  public static Object newInstance(String className) throws Exception {
    Class aClass = Class.forName(className);
    return aClass.newInstance();
  }
  
  @Override
  public void onMessage(final TMProtocol message) throws Throwable {
    super.onMessage(message);
    
    try {
      //干掉指定key
      AsynTimeoutChecker.getDefault().removeContent("UpdateUserSetting");
      
      Messages.UserSettingRsp body = Messages.UserSettingRsp.parseFrom(message.getBody());
      printReceived(message.getHead(), body);
      
      final String userId = getUserId();
      
      if (userId == null || userId.isEmpty()) {
        return;
      }
      
      Settings settings = new Settings(userId);
      // Enum fields are stored as their numeric values. noDisturb becomes true only for ENABLE.
      settings.setAllowChatRecordOnServer((long) body.getAllowChatRecordOnServer().getNumber());
      settings.setAllowStrangerChatToMe((long) body.getAllowStrangerChatToMe().getNumber());
      settings.setCustomerSettings(body.getCustomerSettings());
      settings.setFriendRule((long) body.getFriendRule().getNumber());
      settings.setGroupRule((long) body.getGroupRule().getNumber());
      settings.setNoDisturb(body.getNoDisturb() == Messages.Enable.ENABLE);
      settings.setTimestamp(body.getTimestamp());
      settings.setRange(body.getRange());
      settings.setCommonSettings(body.getCommonSettings());
      // Three outcomes: a usable quick-reply list is published; a present but empty or absent key
      // triggers the default request while keeping the other JSON keys; no commonSettings at all
      // sends a request with only the default list.
      if (GeneralUtils.isNotNullOrEmpty(body.getCommonSettings())) {
        JSONObject jsonObject = JSON.parseObject(body.getCommonSettings());
        if (jsonObject.containsKey("listQuickReply")) {
          String listQuickReplyS = jsonObject.getString("listQuickReply");
          if (GeneralUtils.isNotNullOrEmpty(listQuickReplyS)) {
            
            // Parses the JSON array text into strings, e.g. ["a","b"] gives a two-element list.
            List<String> list = JSONObject.parseArray(listQuickReplyS, String.class);
            MTDtManager.getDefault().setQuickReplyList(list);
  
  
            // The quick-reply event is posted only when this response's sequence id equals the one
            // saved under "UpdateUserSetting". The common-setting event below is posted either
            // way.
            if (SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(), "UpdateUserSetting") == message
                .getHead().getCliSeqId()) {
              BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_QUICK_REPLY_SETTING)));
            }
  
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_COMMON_SETTING)));
          } else {
            setDefaultQuickReply(jsonObject);
          }
        } else {
          setDefaultQuickReply(jsonObject);
        }
      } else {
        Messages.UpdateUserSettingReq.Builder builder = Messages.UpdateUserSettingReq.newBuilder();
        builder
            .setCommonSettings("{\"listQuickReply\":[\"OK，没问题。\",\"我知道了，谢谢！\",\"现在忙，一会儿和您联系！\",\"那么晚，还在加班，辛苦了！\"]}");
        CmdWorker.doRequest((AbstractProcessor) MTCmd.REQ_UPDATE_USERSETTIN.getProcessor(), builder.build());
      }
      
      // Reached on every path past the user-id check, including those that requested defaults, so
      // the record stored is the one from this response.
      userSettingDumd2Db(userId, settings);
    } catch (Exception e) {
      e.printStackTrace();
      logger.error(e);
    }
  }

  private void setDefaultQuickReply(JSONObject jsonObject) {
    Messages.UpdateUserSettingReq.Builder builder = Messages.UpdateUserSettingReq.newBuilder();
    String listQuickReply = "[\"OK，没问题。\",\"我知道了，谢谢！\",\"现在忙，一会儿和您联系！\",\"那么晚，还在加班，辛苦了！\"]";
    // The list is put as JSON text in a string. It serializes as a quoted string value, which the
    // reading path accepts through getString and parseArray.
    jsonObject.put("listQuickReply", listQuickReply);
    builder
        .setCommonSettings(jsonObject.toJSONString());
    CmdWorker.doRequest((AbstractProcessor) MTCmd.REQ_UPDATE_USERSETTIN.getProcessor(), builder.build());
  }

  private void userSettingDumd2Db(final String userId, final Settings settings) {
    // The database write runs as a CmdWorker task instead of on the calling thread. The captured
    // userId and settings are final for that reason.
    CmdWorker.runnable(new Runnable() {
      
      @Override
      public void run() {
        userSettingDb().addOrUpdate(userId, settings);
      }
    });
  }
}
