/*
 * Sends outgoing chat messages to a person or a group and follows each one until the server
 * acknowledges it, it times out, or sending fails. doRequest routes by message type. Simple
 * messages go straight to sendPersonMsg or sendGroupMsg. Multimedia files, link images and short
 * videos are first uploaded over HTTP and sent once a file id is known. Multimedia messages for
 * one contact pass through two timestamp-sorted queues: map holds running uploads and map_ready
 * holds finished ones that wait behind older messages. onReceipt and redoRequest find a sent
 * message again through the AsynContent registered at send time.
 */
package com.zennoza.tm.tminner.android.processor.req;

import android.media.MediaMetadataRetriever;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.library_video_processor.VideoCompress;
import com.zennoza.library_video_processor.util.CompressListener;
import com.zennoza.library_video_processor.util.LogUtil;
import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.message.VideoExtend;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.android.processor.AbstractHttpOperationSupportProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SensorsEventName;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.zennoza.tm.tminner.util.Util;
import com.zennoza.tm.tminner.utility.IDGenerator;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.file.upload.MsgFileTaskCallback;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.FileInfo;
import greendao.gen.Group;
import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;
import greendao.gen.PersonalFileInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * MessageInfo is the request parameter. doRequest returns null on every path, so callers learn the
 * outcome only through the stored send status and the BizMtNotice events posted on BizRxBus.
 */
public class ReqSendMsgProcessor extends AbstractHttpOperationSupportProcessor<MessageInfo, Void> {
  private final L logger = new L(this.getClass().getSimpleName());

  /**
   * Scratch reference to the pending list of the person being handled. It is reassigned from map
   * or to a new list before each use, so it carries nothing between calls.
   */
  private List<MessageInfo> list_upLoadFileTime_person;
  /**
   * Last person record built for sending. Every send path overwrites it just before passing it to
   * sendPersonMsg, so no state lives here between messages.
   */
  private PersonMessage personMessage_file = new PersonMessage();

  /**
   * Group counterpart of the person scratch list, reassigned from map by group id before each use.
   */
  private List<MessageInfo> list_upLoadFileTime_Group;
  /**
   * Last group record built for sending, overwritten before each sendGroupMsg call on the upload
   * and drain paths.
   */
  private GroupMessageDB groupMessageDB_file = new GroupMessageDB();
  /**
   * Scratch reference to a person's ready list taken from map_ready. When the key is absent, a new
   * empty list is used; it is stored in map_ready only on the not-at-head path of uploadSuccess.
   */
  private List<MessageInfo> list_upLoadFileTime_ready_person;
  /**
   * Group counterpart of the ready scratch list, keyed by group id in map_ready.
   */
  private List<MessageInfo> list_upLoadFileTime_ready_Group;
  /**
   * Single comparator used for every sort of pending and ready lists, giving ascending timestamp
   * order.
   */
  private MessageVMComparator msgComparator = new MessageVMComparator();
  /**
   * Maps a contact id (user id for person chats, group id for group chats) to the multimedia
   * messages whose upload has not finished, sorted by timestamp. doRequest adds to it;
   * uploadSuccess and notifyMessageSendFail remove from it.
   */
  private Map<String, List<MessageInfo>> map = new ConcurrentHashMap<>();
  /**
   * Maps a contact id to messages whose upload finished but which still wait for an older message
   * in map. They are sent in timestamp order once nothing older is pending.
   */
  private Map<String, List<MessageInfo>> map_ready = new ConcurrentHashMap<>();

  /**
   * Entry point for one outgoing message. Without a working connection, or before reconnection has
   * succeeded, the message is failed at once through notifyMessageSendFail and never enters
   * sendingMessageMap. Otherwise it is recorded there under its svrMsgId, which onReceipt clears,
   * and it is dispatched by type. Contact type 0 takes the person path and 1 the group path.
   */
  @Override
  public Void doRequest(MessageInfo model) {
    if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
      sendingMessageMap.put(model.getSvrMsgId(), model);
      // A text message whose link descriptor field contains ".jpg" has that field passed to the
      // uploader as a file path. upLoadLinkUrlSuccess then replaces the field with the returned
      // file id before storing and sending. Any other text, including a link with no such field,
      // is stored and sent straight away.
      if (model.getMsgType().equals(MTMessageType.TEXT)) {
        Integer contactType = model.getContactType();
        if (contactType.equals(0)) {//个人
          MessageMeta meta = model.getMsgMeta();
          if (meta != null && meta.isLinkUrl()) {
            MessageMeta messageMeta = GsonHelper.toType(meta, MessageMeta.class);
            MessageMeta.LinkUrlDescriptor linkUrlDescriptor = messageMeta.getCustomMeta().getMultiLinkUrl();
            if (GeneralUtils.isNotNullOrEmpty(linkUrlDescriptor.getField())) {
              if (linkUrlDescriptor.getField().contains(".jpg")) {
                upLoadLinkUrl(model, model.getSvrMsgId(), model);
              } else {
                sendPersonMsg(model, getSendPersonMsg(model), false);
              }
            } else {
              sendPersonMsg(model, getSendPersonMsg(model), false);
            }
          } else {
            sendPersonMsg(model, getSendPersonMsg(model), false);
          }
        } else if (contactType.equals(1)) {//群
          // Same link-image rule as the person branch, using the group builders and sendGroupMsg.
          MessageMeta meta = model.getMsgMeta();
          if (meta != null && meta.isLinkUrl()) {
            MessageMeta messageMeta = GsonHelper.toType(meta, MessageMeta.class);
            MessageMeta.LinkUrlDescriptor linkUrlDescriptor = messageMeta.getCustomMeta().getMultiLinkUrl();
            if (GeneralUtils.isNotNullOrEmpty(linkUrlDescriptor.getField())) {
              if (linkUrlDescriptor.getField().contains(".jpg")) {
                upLoadLinkUrl(model, model.getSvrMsgId(), model);
              } else {
                sendGroupMsg(model, getSendGroupMsg(model), false);
              }
            } else {
              sendGroupMsg(model, getSendGroupMsg(model), false);
            }
          } else {
            sendGroupMsg(model, getSendGroupMsg(model), false);
          }
        }
      } else if (model.getMsgType().equals(MTMessageType.MULTI_MEDIA)) {
        // The pending lists are shared with uploadSuccess and notifyMessageSendFail, which run on
        // the upload threads (one a picture), so all three change them under this processor's lock.
        synchronized (this) {
          // The message is saved and its conversation updated through getSendPersonMsg or
          // getSendGroupMsg before the upload starts. It is then appended to its contact's pending
          // list, which is re-sorted by timestamp and put into map. This makes a list created for
          // a contact's first message visible to uploadSuccess.
          Integer contactType = model.getContactType();
          if (contactType.equals(0)) {
            personMessage_file = getSendPersonMsg(model);
            if (map.containsKey(model.getToUserId())) {
              list_upLoadFileTime_person = map.get(model.getToUserId());
            } else {
              list_upLoadFileTime_person = new ArrayList<>();
            }
            list_upLoadFileTime_person.add(model);
            Collections.sort(list_upLoadFileTime_person, msgComparator);
            map.put(model.getToUserId(), list_upLoadFileTime_person);
          } else if (contactType.equals(1)) {
            groupMessageDB_file = getSendGroupMsg(model);
            if (map.containsKey(model.getToGroupId())) {
              list_upLoadFileTime_Group = map.get(model.getToGroupId());
            } else {
              list_upLoadFileTime_Group = new ArrayList<>();
            }
            list_upLoadFileTime_Group.add(model);
            Collections.sort(list_upLoadFileTime_Group, msgComparator);
            map.put(model.getToGroupId(), list_upLoadFileTime_Group);
          }
        }
        // The upload starts outside the lock. Its callbacks reach uploadSuccess or uploadFailed,
        // and both take the lock again.
        upLoad2HttpFileSrv(model, model.getSvrMsgId(), model);
      } else if (model.getMsgType().equals(MTMessageType.SHORT_VIDEO)) {
        // Short videos are saved first, then compressed and uploaded as a thumbnail followed by
        // the video file. They never enter map or map_ready, so they are not ordered against other
        // media for the same contact.
        Integer contactType = model.getContactType();
        if (contactType.equals(0)) {
          personMessage_file = getSendPersonMsg(model);
        } else if (contactType.equals(1)) {
          groupMessageDB_file = getSendGroupMsg(model);
        }
        // Compression reports through the emitter. A failure emits the original path, so the
        // uncompressed file is uploaded; success emits the path of the compressed copy.
        Observable.create(new ObservableOnSubscribe<String>() {
          @Override
          public void subscribe(final ObservableEmitter<String> emitter) {
            new VideoCompress.Processor(MTSDKCore.getDefault().getAppContext(), model.getMediaUrl()).process(new CompressListener() {
              @Override
              public void compressError(Exception e) {
                emitter.onNext(model.getMediaUrl());
              }

              @Override
              public void compressSuccess(String mPath) {
                emitter.onNext(mPath);
              }

              @Override
              public void compressProgress(float percent) {
                // The fraction is scaled to 0–100 and truncated, e.g. 0.375 gives 37, stored as 37
                // | 0x400 = 1061. The upload progress in upLoadVideo2HttpFileSrv stores the bare
                // percentage, so the flag tells the two phases apart.
                int pro = (int) (percent * 100);
                LogUtil.Companion.i("进度           " + pro);
                //压缩进度带 0x400 标记
                model.setExtra(pro | 0x400);
                MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_MSG, model));
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
              }
            });
          }
        })
          //执行在子线程,在Android中,不要在主线程进行压缩,不然会界面卡顿
          .subscribeOn(Schedulers.io())
          .observeOn(Schedulers.io())
          .map(new Function<String, String>() {//压缩后的视频,读取宽高等信息
            // Runs on an io thread. When compression produced a new file, that file's dimensions,
            // extension, size and name replace the first media descriptor's values, so the sent
            // meta matches the uploaded file. When the original path came back, the descriptor is
            // left unchanged.
            @Override
            public String apply(String cPath) throws Exception {
              if (!model.getMediaUrl().equals(cPath)) {
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                retr.setDataSource(cPath);
                int videoWidth = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int videoHeight = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int videoRotation = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                retr.release();
                // Width and height are read from the stored frame. For a rotation of 90 or 270
                // degrees the three XOR steps swap them: 1920 by 1080 at 90 becomes width 1080 and
                // height 1920.
                if (videoRotation == 90 || videoRotation == 270) {
                  videoWidth = videoWidth ^ videoHeight;
                  videoHeight = videoWidth ^ videoHeight;
                  videoWidth = videoWidth ^ videoHeight;
                }
                MessageMeta.MultiMediaDescriptor descriptor = model.getMsgMeta().getCustomMeta().getMultiMedias().get(0);
                descriptor.setWidth(videoWidth);
                descriptor.setHeight(videoHeight);
                descriptor.setExtend(Util.getVideoExtend(cPath).value());
                descriptor.setSize((int) new File(cPath).length());
                descriptor.setFileName(new File(cPath).getName());
              }
              return cPath;
            }
          })
          .subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            // Each emitted path starts the thumbnail-then-video upload on the io thread.
            @Override
            public void onNext(String compressPath) {
              upLoadVideo2HttpFileSrv(model, compressPath);
            }

            // Exceptions from the metadata step arrive here, such as a missing metadata value
            // failing Integer.parseInt. The message is then failed through notifyMessageSendFail.
            @Override
            public void onError(Throwable e) {
              uploadFailed(model);
            }

            @Override
            public void onComplete() {
            }
          });
      } else if (model.getMsgType().equals(MTMessageType.OFFLINE_FILE)) {
        // No upload step runs for these file types in this processor. Offline files are sent only
        // to a person and group files only to a group, whatever the contact type.
        sendPersonMsg(model, getSendPersonMsg(model), false);
      } else if (model.getMsgType().equals(MTMessageType.GROUP_FILE)) {
        sendGroupMsg(model, getSendGroupMsg(model), false);
      } else if (model.getMsgType().equals(MTMessageType.MERGE_FORWARD)) {
        Integer contactType = model.getContactType();
        if (contactType.equals(0)) {
          sendPersonMsg(model, getSendPersonMsg(model), false);
        } else if (contactType.equals(1)) {
          sendGroupMsg(model, getSendGroupMsg(model), false);
        }
      } else if (model.getMsgType().equals(MTMessageType.RTC_V) || model.getMsgType().equals(MTMessageType.RTC_A)) {
        // Call records are sent only for person chats. Any other contact type falls through
        // without sending or marking failure.
        if (model.getContactType().equals(0)) {
          sendPersonMsg(model, getSendPersonMsg(model), false);
        }
      }
    } else {
      notifyMessageSendFail(model);
    }
    return null;
  }

  /**
   * Raw Comparator over MessageInfo with ascending timestamps: timestamps 200 and 100 compare
   * positive, so 100 sorts first. If either argument is null it returns 0.
   */
  public class MessageVMComparator implements Comparator {

    /**
     * The casts assume both arguments are MessageInfo; the lists sorted with this comparator hold
     * only MessageInfo.
     */
    @Override
    public int compare(Object o1, Object o2) {
      if (o1 != null && o2 != null) {
        MessageInfo msg1 = (MessageInfo) o1;
        MessageInfo msg2 = (MessageInfo) o2;
        return Long.compare(msg1.getTimestamp(), msg2.getTimestamp());
      } else {
        return 0;
      }
    }
  }

  /**
   * 通知消息发送失败
   */
  private synchronized void notifyMessageSendFail(MessageInfo msg) {
    // Marks a message failed (status 0) and drops it from its contact's pending list by svrMsgId.
    // It then saves it with its conversation and last-message records and posts an update. Java
    // monitors are reentrant, so reaching this from sendPersonMsg inside uploadSuccess on the same
    // thread does not block.
    Integer contactType = msg.getContactType();
    msg.setSendStatus(0);
    if (contactType.equals(0)) {
      List<MessageInfo> we = null;
      if (msg.getToUserId() != null) {
        we = map.get(msg.getToUserId());
      }
      if (we != null) {
        for (Iterator<MessageInfo> iterator = we.iterator(); iterator.hasNext(); ) {
          MessageInfo next = iterator.next();
          // Every entry with a matching svrMsgId is removed, not only the first.
          if (next.getSvrMsgId().equals(msg.getSvrMsgId())) {
            iterator.remove();
          }
        }
        // The list goes back under its key even when empty, so a later doRequest for this contact
        // appends to that same list object.
        map.remove(msg.getToUserId());
        map.put(msg.getToUserId(), we);

        // Ready messages are released only once nothing is left uploading for the contact. Each is
        // rebuilt with getPersonMessageModel, so no second database write happens, and each is
        // sent one second apart; the ready entry is removed afterwards.
        if (we.size() == 0) {
          if (map_ready.containsKey(msg.getToUserId())) {
            list_upLoadFileTime_ready_person = map_ready.get(msg.getToUserId());
            if (list_upLoadFileTime_ready_person != null && list_upLoadFileTime_ready_person.size() > 0) {
              for (MessageInfo message : list_upLoadFileTime_ready_person) {
                personMessage_file = getPersonMessageModel(message);
                sendPersonMsg(message, personMessage_file, false);
                try {
                  Thread.sleep(1000);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
              map_ready.remove(list_upLoadFileTime_ready_person.get(0).getToUserId());
            }
          }
        }
      }
      // Saving runs whether or not the message was in a pending list, so plain text, link and
      // video sends that fail are stored the same way.
      PersonMessage personMessage = Pb2DbBean.messageToPersonDb(msg);
      updateConversation(msg, false);
      MTDtManager.getDefault().setLastMsg(msg.getToUserId(), msg, 0);
      personMsgDb().addOrUpdateSend(personMessage);
      this.lastPersonMessageDb().addOrUpdate(SDKUtils.copyFromPersonMessage(personMessage));
    } else if (contactType.equals(1)) {
      List<MessageInfo> we = null;
      if (msg.getToGroupId() != null) {
        we = map.get(msg.getToGroupId());
      }
      if (we != null) {
        for (Iterator<MessageInfo> iterator = we.iterator(); iterator.hasNext(); ) {
          MessageInfo next = iterator.next();
          if (next.getSvrMsgId().equals(msg.getSvrMsgId())) {
            iterator.remove();
          }
        }
        map.remove(msg.getToGroupId());
        map.put(msg.getToGroupId(), we);

        // Same release rule as the person branch, keyed by group id and sent with the group
        // builders.
        if (we.size() == 0) {
          if (map_ready.containsKey(msg.getToGroupId())) {
            list_upLoadFileTime_ready_Group = map_ready.get(msg.getToGroupId());
            if (list_upLoadFileTime_ready_Group != null && list_upLoadFileTime_ready_Group.size() > 0) {
              for (MessageInfo message : list_upLoadFileTime_ready_Group) {
                groupMessageDB_file = getGroupMessageModel(message);
                sendGroupMsg(message, groupMessageDB_file, false);
                try {
                  Thread.sleep(1000);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
              map_ready.remove(list_upLoadFileTime_ready_Group.get(0).getToGroupId());
            }
          }
        }
      }
      GroupMessageDB message = Pb2DbBean.messageToGroupDb(msg);
      updateConversation(msg, false);
      MTDtManager.getDefault().setLastMsg(msg.getToGroupId(), msg, 1);
      groupMsgDb().addOrUpdateSend(message);
      this.lastGroupMessageDb().addOrUpdate(SDKUtils.copyFromGroupMessage(message));
    }
    MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_MSG, msg));
    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
  }

  /**
   * 发送个人消息
   */
  private int sendPersonMsg(MessageInfo msg, PersonMessage message, boolean isResend) {
    // Builds the protobuf person message from the stored record and sends it. The return value is
    // the client sequence id from asynSend, which redoRequest uses as the new timeout key. After
    // an exception it returns -1, and by then the message has already been marked failed.
    try {
      String cmd = MTCmd.REQ_SENDMessage.getValue();
      //本地时钟与NTP时间相差不到30分钟时取本条消息时间，否则取会话第二条消息时间；比本地记录的时间新则打开会话
      long readTime = lastTimestampDb().getDataTimestamp(getUserId(), msg.getToUserId(), msg.getContactType());
      long timestamp;
      // Worked case with the clock in sync: a message stamped 5000 gives 4999, so the conversation
      // is opened only if the stored read timestamp is below 4999.
      if (Math.abs((System.currentTimeMillis() - NTPTime.now())) < 1800000L) {
        timestamp = message.getTimestamp() - 1L;
      } else {
        timestamp = (MTDtManager.getDefault().getSecondMessageTime(msg.getToUserId(), msg.getContactType()));
      }
      if (timestamp > readTime) {
        MTSDKCore.getDefault().conversationOpenOrClosed(msg.getContactType(), msg.getToUserId(), true);
      }
      Messages.Message.Builder builder = Messages.Message.newBuilder();
      builder.setMsg(message.getMsg());
      builder.setMsgMeta(message.getMsgMeta());
      builder.setMsgType(Messages.MessageType.valueOf(message.getMsgType()));
      builder.setUserId(message.getToUserId());
      builder.setTimestamp(message.getTimestamp());
      builder.setSvrMsgId(message.getSvrMsgId());
      builder.setFromUserName(message.getFromUserName());
      // A resend registers no new AsynContent, because redoRequest moves the existing one to the
      // new sequence id. A first send registers one that holds msg, and onReceipt reads it back as
      // content.parameter.
      if (isResend) {
        return asynSend(cmd, builder.build());
      } else {
        //消息发送测速 start
        sendMsgReceptSensorsStart();
        // The start time set just above is a single static value, so with several sends in flight
        // the measurement runs from the most recent one.
        return asynSend(cmd, builder.build(), new AsynContent(cmd, 30, 15, 0, msg));
      }
    } catch (Exception e) {
      notifyMessageSendFail(msg);
      e.printStackTrace();
      logger.error(e);
    }
    return -1;
  }

  /**
   * 发送群消息
   */
  private int sendGroupMsg(MessageInfo msg, GroupMessageDB groupMessage, boolean isResend) {
    // Group counterpart of sendPersonMsg, with the same conversation-open rule, return value and
    // failure handling. The protobuf also carries the group id and name, and the sender id comes
    // from the record's userId.
    try {
      String cmd = MTCmd.GROUP_MESSAGE.getValue();
      //本地时钟与NTP时间相差不到30分钟时取本条消息时间，否则取会话第二条消息时间；比本地记录的时间新则打开会话
      long readTime = lastTimestampDb().getDataTimestamp(getUserId(), msg.getToGroupId(), msg.getContactType());
      long timestamp;
      if (Math.abs((System.currentTimeMillis() - NTPTime.now())) < 1800000L) {
        timestamp = groupMessage.getTimestamp() - 1L;
      } else {
        timestamp = (MTDtManager.getDefault().getSecondMessageTime(msg.getToGroupId(), msg.getContactType()));
      }
      if (timestamp > readTime) {
        MTSDKCore.getDefault().conversationOpenOrClosed(msg.getContactType(), msg.getToGroupId(), true);
      }
      Messages.GroupMessage.Builder builder = Messages.GroupMessage.newBuilder();
      builder.setMsg(groupMessage.getMsg());
      builder.setMsgMeta(groupMessage.getMsgMeta());
      builder.setMsgType(Messages.MessageType.valueOf(groupMessage.getMsgType()));
      builder.setUserId(groupMessage.getUserId());
      builder.setGroupId(groupMessage.getGroupId());
      builder.setTimestamp(groupMessage.getTimestamp());
      builder.setSvrMsgId(groupMessage.getSvrMsgId());
      builder.setFromUserName(groupMessage.getFromUserName());
      builder.setGroupName(groupMessage.getGroupName());
      if (isResend) {
        return asynSend(cmd, builder.build());
      } else {
        //消息发送测速 start
        sendMsgReceptSensorsStart();
        return asynSend(cmd, builder.build(), new AsynContent(cmd, 30, 15, 0, msg));
      }
    } catch (Exception e) {
      notifyMessageSendFail(msg);
      e.printStackTrace();
      logger.error(e);
    }
    return -1;
  }

  /**
   * Builds the group database record and also writes it: conversation, last-message cache and both
   * group message tables are updated before the record is returned. Exceptions are only logged, so
   * a partly filled record can still be returned and sent. The group name is set only when the
   * group is found locally.
   */
  public GroupMessageDB getSendGroupMsg(MessageInfo message) {
    GroupMessageDB result = new GroupMessageDB();
    try {
      result.setGroupUserId(this.getUserId());
      result.setMsgType(message.getMsgType().value());
      result.setMsg(message.getMessage());
      result.setUserId(getUserId());
      result.setGroupId(message.getToGroupId());
      Group group = MTDtManager.getDefault().findGroupInfoById(message.getToGroupId());
      if (GeneralUtils.isNotNull(group)) {
        result.setGroupName(group.getGroupName());
      }
      result.setMediaUrl(message.getMediaUrl());
      result.setSvrMsgId(message.getSvrMsgId());
      if (GeneralUtils.isNotNull(message.getResend())) {
        result.setResend(message.getResend());
      }
      result.setTimestamp(message.getTimestamp());
      System.out.print("time:" + message.getTimestamp() + ";msg：" + message.getMessage());
      result.setFromUserName(MTCoreData.getDefault().getSelfInfo().getAccount().getUserName());
      result.setMsgMeta(GsonHelper.toJson(message.getMsgMeta()));
      result.setMediaPlayed(false);
      // Status 1 maps to true, 0 to false, and any other value to null.
      result.setSendStatus(message.getSendStatus() == 1 ? Boolean.valueOf(true) : (message.getSendStatus() == 0) ? Boolean.valueOf(false) : null);
      updateConversation(message, false);
      MTDtManager.getDefault().setLastMsg(message.getToGroupId(), message, 1);
      groupMsgDb().addOrUpdateSend(result);
      this.lastGroupMessageDb().addOrUpdate(SDKUtils.copyFromGroupMessage(result));
    } catch (Exception e) {
      logger.error(e);
    }
    return result;
  }

  /**
   * Person counterpart of getSendGroupMsg: it builds the record, then saves it and updates the
   * conversation and last message. Meta is serialized with fastjson here, where the group path
   * uses GsonHelper. friendUid comes from the sender id, and fromSvrMsgId repeats svrMsgId.
   */
  public PersonMessage getSendPersonMsg(MessageInfo message) {
    PersonMessage personalMsg = new PersonMessage();
    try {
      personalMsg.setTimestamp(message.getTimestamp());
      personalMsg.setUserId(this.getUserId());
      personalMsg.setSvrMsgId((message.getSvrMsgId()));

      if (GeneralUtils.isNotNull(message.getResend())) {
        personalMsg.setResend(message.getResend());
      }
      personalMsg.setExtra(message.getExtra());
      personalMsg.setFriendUid(message.getFromUserId());
      personalMsg.setToUserId(message.getToUserId());
      personalMsg.setFromSvrMsgId(message.getSvrMsgId());
      personalMsg.setFromEquipment(Messages.Equipment.MOBILE_ANDROID.name());
      personalMsg.setFromUserName(MTCoreData.getDefault().getSelfInfo().getAccount().getUserName());
      personalMsg.setMediaPlayed(false);
      personalMsg.setMediaUrl(message.getMediaUrl());
      personalMsg.setMsg(message.getMessage());

      personalMsg.setMsgMeta(JSONObject.toJSONString(message.getMsgMeta()));
      personalMsg.setMsgType(message.getMsgType().value());

      personalMsg.setSendStatus(message.getSendStatus() == 1 ? Boolean.valueOf(true) : (message.getSendStatus() == 0) ? Boolean.valueOf(false) : null);
      updateConversation(message, false);
      MTDtManager.getDefault().setLastMsg(message.getToUserId(), message, 0);
      personMsgDb().addOrUpdateSend(personalMsg);
      this.lastPersonMessageDb().addOrUpdate(SDKUtils.copyFromPersonMessage(personalMsg));
    } catch (Exception e) {
      logger.error(e);
    }
    return personalMsg;
  }

  /**
   * convert model to personalMsg.
   */
  public PersonMessage getPersonMessageModel(MessageInfo messageModel) {
    // Same field mapping as getSendPersonMsg but with no database or conversation writes. It is
    // used when the record is already stored: after an upload finishes, when draining ready lists,
    // and on resend.
    PersonMessage personMessage = new PersonMessage();
    try {
      personMessage.setTimestamp(messageModel.getTimestamp());
      personMessage.setUserId(this.getUserId());
      personMessage.setSvrMsgId((messageModel.getSvrMsgId()));
      if (GeneralUtils.isNotNull(messageModel.getResend())) {
        personMessage.setResend(messageModel.getResend());
      }
      personMessage.setExtra(messageModel.getExtra());
      personMessage.setFriendUid(messageModel.getFromUserId());
      personMessage.setToUserId(messageModel.getToUserId());
      personMessage.setFromSvrMsgId(messageModel.getSvrMsgId());
      personMessage.setFromEquipment(Messages.Equipment.MOBILE_ANDROID.name());
      personMessage.setFromUserName(MTCoreData.getDefault().getSelfInfo().getAccount().getUserName());
      personMessage.setMediaPlayed(false);
      personMessage.setMediaUrl(messageModel.getMediaUrl());
      personMessage.setMsg(messageModel.getMessage());

      personMessage.setMsgMeta(JSONObject.toJSONString(messageModel.getMsgMeta()));
      personMessage.setMsgType((messageModel.getMsgType().value()));

      personMessage.setSendStatus(messageModel.getSendStatus() == 1 ? Boolean.valueOf(true) : (messageModel.getSendStatus() == 0) ? Boolean.valueOf(false) : null);
    } catch (Exception e) {
      logger.error("getPersonMessageModel failed " + e);
    }
    return personMessage;
  }

  /**
   * convert model to GroupMessage.
   */
  public GroupMessageDB getGroupMessageModel(MessageInfo messageModel) {
    // Same field mapping as getSendGroupMsg without any writes, for messages whose record already
    // exists.
    GroupMessageDB groupMessage = new GroupMessageDB();
    try {
      groupMessage.setGroupUserId(this.getUserId());
      groupMessage.setMsgType(messageModel.getMsgType().value());
      groupMessage.setMsg(messageModel.getMessage());
      groupMessage.setUserId(getUserId());
      groupMessage.setGroupId(messageModel.getToGroupId());
      Group group = MTDtManager.getDefault().findGroupInfoById(messageModel.getToGroupId());
      if (GeneralUtils.isNotNull(group)) {
        groupMessage.setGroupName(group.getGroupName());
      }
      groupMessage.setMediaUrl(messageModel.getMediaUrl());
      groupMessage.setSvrMsgId(messageModel.getSvrMsgId());
      if (GeneralUtils.isNotNull(messageModel.getResend())) {
        groupMessage.setResend(messageModel.getResend());
      }
      groupMessage.setTimestamp(messageModel.getTimestamp());
      groupMessage.setFromUserName(MTCoreData.getDefault().getSelfInfo().getAccount().getUserName());
      groupMessage.setMsgMeta(GsonHelper.toJson(messageModel.getMsgMeta()));
      groupMessage.setMediaPlayed(false);

      groupMessage.setSendStatus(messageModel.getSendStatus() == 1 ? Boolean.valueOf(true) : (messageModel.getSendStatus() == 0) ? Boolean.valueOf(false) : null);
    } catch (Exception e) {
      logger.error("getGroupMessageModel " + e);
    }
    return groupMessage;
  }

  //-------------------------------upload http——————————————————————————————————————————————
  private synchronized void uploadSuccess(String taskId, final String fileId, String uuid, final MessageInfo model) {
    // Runs on an upload callback thread once a multimedia file is stored. It records the file id
    // and refreshes the pending entry, then decides whether the message may go now or must wait,
    // so one contact's messages leave in timestamp order. Example: pending A(t=1) and B(t=2). B
    // finishes first; it is not the head, so it moves to ready and waits, since 2 is not below 1.
    // When A finishes it is head and alone, joins ready as [A, B], and both go one second apart.
    logger.info("uploadSuccess taskId:" + taskId + "\t fileId :" + fileId);

    List<MessageMeta.MultiMediaDescriptor> medias = model.getMsgMeta().getCustomMeta().getMultiMedias();
    MessageMeta.MultiMediaDescriptor descriptor = medias.get(0);

    // Returning here sends nothing and leaves the message in its pending list.
    if (GeneralUtils.isNull(descriptor)) {
      return;
    }
    descriptor.setFileId(fileId);

    //判断消息是个人还是群组
    Integer contactType = model.getContactType();
    if (contactType.equals(0)) {
      // Swaps the pending entry with the same svrMsgId for this model, which now carries the
      // fileId. It is appended and the list is then sorted again by timestamp.
      List<MessageInfo> messageInfos = map.get(model.getToUserId());
      for (Iterator<MessageInfo> iterator = messageInfos.iterator(); iterator.hasNext(); ) {
        MessageInfo next = iterator.next();
        if (next.getSvrMsgId().equals(model.getSvrMsgId())) {
          iterator.remove();
          break;
        }
      }
      messageInfos.add(model);
      Collections.sort(messageInfos, msgComparator);
    } else if (contactType.equals(1)) {
      List<MessageInfo> messageInfos = map.get(model.getToGroupId());
      for (Iterator<MessageInfo> iterator = messageInfos.iterator(); iterator.hasNext(); ) {
        MessageInfo next = iterator.next();
        if (next.getSvrMsgId().equals(model.getSvrMsgId())) {
          iterator.remove();
          break;
        }
      }
      messageInfos.add(model);
      Collections.sort(messageInfos, msgComparator);
    }

    if (contactType.equals(0)) {
      List list = map.get(model.getToUserId());
      if (map_ready.containsKey(model.getToUserId())) {
        list_upLoadFileTime_ready_person = map_ready.get(model.getToUserId());
      } else {
        list_upLoadFileTime_ready_person = new ArrayList<>();
      }
      // Compared by identity, not equals. The model was re-added and the list re-sorted by
      // timestamp above. If it heads the list it can go out now;
      // otherwise it waits in the ready list until the messages stamped before it have left the
      // pending list.
      if (model == list.get(0)) {
        // With other uploads still pending, the head is sent alone and the ready list is not
        // drained. Waiting messages are released later, when the pending list empties or when
        // another success lets them through.
        if (list.size() > 1) {
          list.remove(model);
          personMessage_file = getPersonMessageModel(model);
          sendPersonMsg(model, personMessage_file, false);
          map.remove(model.getToUserId());
          map.put(model.getToUserId(), list);
          return;
        } else {
          // Sole pending message: it joins the ready list, the whole ready list is sent in
          // timestamp order one second apart, and both map entries for the contact are removed.
          if (list.size() == 1) {
            list.remove(model);
            list_upLoadFileTime_ready_person.add(model);
          }
          Collections.sort(list_upLoadFileTime_ready_person, msgComparator);
          for (MessageInfo msg : list_upLoadFileTime_ready_person) {
            personMessage_file = getPersonMessageModel(msg);
            sendPersonMsg(msg, personMessage_file, false);
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
          map_ready.remove(list_upLoadFileTime_ready_person.get(0).getToUserId());
          map.remove(model.getToUserId());
        }
      } else {
        // Not at the head: the message moves from pending to ready, and both lists are stored
        // back. If nothing is pending, the ready list is sent in full; otherwise only its messages
        // older than the pending head go.
        list_upLoadFileTime_ready_person.add(model);
        list.remove(model);
        Collections.sort(list, msgComparator);
        Collections.sort(list_upLoadFileTime_ready_person, msgComparator);
        if (map.containsKey(model.getToUserId())) {
          map.remove(model.getToUserId());
        }
        map.put(model.getToUserId(), list);
        if (map_ready.containsKey(model.getToUserId())) {
          map_ready.remove(model.getToUserId());
        }
        map_ready.put(model.getToUserId(), list_upLoadFileTime_ready_person);
        if (list.size() == 0) {
          for (MessageInfo msg : list_upLoadFileTime_ready_person) {
            personMessage_file = getPersonMessageModel(msg);
            sendPersonMsg(msg, personMessage_file, false);
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
          map_ready.remove(list_upLoadFileTime_ready_person.get(0).getToUserId());
        } else {
          // The head of the ready list is sent while it is older than the head of the pending
          // list. The sent entry is then removed from the ready list.
          while (!list_upLoadFileTime_ready_person.isEmpty()
              && msgComparator.compare(list_upLoadFileTime_ready_person.get(0), list.get(0)) < 0) {
            // The same list object stays in map_ready after each removal, so an emptied ready list
            // remains as the value.
            String userid = list_upLoadFileTime_ready_person.get(0).getToUserId();
            personMessage_file = getPersonMessageModel(list_upLoadFileTime_ready_person.get(0));
            sendPersonMsg(list_upLoadFileTime_ready_person.get(0), personMessage_file, false);
            list_upLoadFileTime_ready_person.remove(0);
            map_ready.remove(userid);
            map_ready.put(userid, list_upLoadFileTime_ready_person);
          }
        }
      }
    } else if (contactType.equals(1)) {
      List list = map.get(model.getToGroupId());
      if (map_ready.containsKey(model.getToGroupId())) {
        list_upLoadFileTime_ready_Group = map_ready.get(model.getToGroupId());
      } else {
        list_upLoadFileTime_ready_Group = new ArrayList<>();
      }
      // Group chats follow the same ordering rules, keyed by group id and sent with the group
      // builders.
      if (model == list.get(0)) {
        if (list.size() > 1) {
          list.remove(model);
          groupMessageDB_file = getGroupMessageModel(model);
          sendGroupMsg(model, groupMessageDB_file, false);
          map.remove(model.getToGroupId());
          map.put(model.getToGroupId(), list);
          return;
        } else {
          if (list.size() == 1) {
            list.remove(model);
            list_upLoadFileTime_ready_Group.add(model);
          }
          Collections.sort(list_upLoadFileTime_ready_Group, msgComparator);
          for (MessageInfo msg : list_upLoadFileTime_ready_Group) {
            groupMessageDB_file = getGroupMessageModel(msg);
            sendGroupMsg(msg, groupMessageDB_file, false);
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
          map_ready.remove(list_upLoadFileTime_ready_Group.get(0).getToGroupId());
          map.remove(model.getToGroupId());
        }
      } else {
        list_upLoadFileTime_ready_Group.add(model);
        list.remove(model);
        Collections.sort(list, msgComparator);
        Collections.sort(list_upLoadFileTime_ready_Group, msgComparator);
        if (map.containsKey(model.getToGroupId())) {
          map.remove(model.getToGroupId());
        }
        map.put(model.getToGroupId(), list);
        if (map_ready.containsKey(model.getToGroupId())) {
          map_ready.remove(model.getToGroupId());
        }
        map_ready.put(model.getToGroupId(), list_upLoadFileTime_ready_Group);
        if (list.size() == 0) {
          for (MessageInfo msg : list_upLoadFileTime_ready_Group) {
            groupMessageDB_file = getGroupMessageModel(msg);
            sendGroupMsg(msg, groupMessageDB_file, false);
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
          map_ready.remove(list_upLoadFileTime_ready_Group.get(0).getToGroupId());
        } else {
          while (!list_upLoadFileTime_ready_Group.isEmpty()
              && msgComparator.compare(list_upLoadFileTime_ready_Group.get(0), list.get(0)) < 0) {
            String groupId = list_upLoadFileTime_ready_Group.get(0).getToGroupId();
            groupMessageDB_file = getGroupMessageModel(list_upLoadFileTime_ready_Group.get(0));
            sendGroupMsg(list_upLoadFileTime_ready_Group.get(0), groupMessageDB_file, false);
            list_upLoadFileTime_ready_Group.remove(0);
            map_ready.remove(groupId);
            map_ready.put(groupId, list_upLoadFileTime_ready_Group);
          }
        }
      }
    }
  }

  /**
   * Failure path for multimedia uploads, and for exceptions before a video upload starts. It goes
   * through notifyMessageSendFail, so the message also leaves its pending list.
   */
  private void uploadFailed(final MessageInfo model) {
    notifyMessageSendFail(model);
  }

  /**
   * 消息发送失败,刷新UI
   */
  private void uploadVideoFail(MessageInfo message) {
    // Marks a short video failed, saves it with its conversation and last-message records, and
    // posts an update. Unlike notifyMessageSendFail it does not touch map or map_ready, and it
    // catches any exception.
    try {
      message.setSendStatus(0);
      if (message.getContactType() == 0) {
        PersonMessage personalMsg = Pb2DbBean.messageToPersonDb(message);
        updateConversation(message, false);
        MTDtManager.getDefault().setLastMsg(message.getToUserId(), message, 0);
        personMsgDb().addOrUpdateSend(personalMsg);
        lastPersonMessageDb().addOrUpdate(SDKUtils.copyFromPersonMessage(personalMsg));
      } else if (message.getContactType() == 1) {
        GroupMessageDB groupChatMessage = Pb2DbBean.messageToGroupDb(message);
        updateConversation(message, false);
        MTDtManager.getDefault().setLastMsg(message.getToGroupId(), message, 1);
        groupMsgDb().addOrUpdateSend(groupChatMessage);
        this.lastGroupMessageDb().addOrUpdate(SDKUtils.copyFromGroupMessage(groupChatMessage));
      }
      MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_MSG, message));
      BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A cancelled video upload is stored and shown as a failed send.
   */
  private void uploadVideoCancel(MessageInfo message) {
    uploadVideoFail(message);
  }

  /**
   * A cancelled multimedia upload counts as a failure, including removal from its pending list.
   */
  private void uploadCanceled(String taskId, MessageInfo model) {
    logger.info("uploadCanceled taskId:" + taskId);
    uploadFailed(model);
  }

  /**
   * 音频 图片等 文件上传服务器
   *
   * @param uuid 消息的 svrMsgId
   */
  private void upLoad2HttpFileSrv(final MessageInfo model, final String uuid, final MessageInfo model1) {
    // Uploads the local file at mediaUrl as the type named by the first media descriptor. Success
    // goes to uploadSuccess; failure, cancellation or a thrown exception goes to uploadFailed.
    // doRequest passes the same message as model and model1, and uuid is the svrMsgId, only handed
    // on.
    final MessageMeta.MultiMediaDescriptor mediaDescriptor = model.getMsgMeta().getCustomMeta().getMultiMedias().get(0);
    if (GeneralUtils.isNull(mediaDescriptor)) {
      logger.info("mediaDescriptor is null");
      uploadFailed(model1);
      return;
    }
    String uploadFileType = mediaDescriptor.getUploadFileType();
    try {
      addUploadTask(model.getMediaUrl(), uploadFileType, new MsgFileTaskCallback() {
        @Override
        public void onSuccessful(String taskId, String fileId) {
          logger.info("taskId :" + taskId);
          uploadSuccess(taskId, fileId, uuid, model1);
        }

        @Override
        public void onFailure(String taskId, Throwable t) {
          logger.info("taskId 音频上传失败:" + taskId);
          uploadFailed(model1);
        }

        @Override
        public void onProcess(String taskId, long contentLen, long progress) {
        }

        @Override
        public void onCanceled(String taskId) {
          logger.info("taskId 音频上传取消:" + taskId);
          uploadCanceled(taskId, model1);
        }
      });
    } catch (Exception e) {
      logger.info("音频上传有异常:");
      uploadFailed(model1);
      e.printStackTrace();
      logger.error(e);
    }
  }

  /**
   * @param compressPath 压缩后的地址
   */
  private void upLoadVideo2HttpFileSrv(final MessageInfo model, String compressPath) {
    // Two uploads in sequence: the thumbnail at videoImageUrl as a picture, then the compressed or
    // original video as an online file. The message is sent only after both succeed, with fileId
    // set on the descriptor. Failure or cancellation of either upload goes through
    // uploadVideoFail.
    final MessageMeta.MultiMediaDescriptor mediaDescriptor = model.getMsgMeta().getCustomMeta().getMultiMedias().get(0);
    final MessageMeta.VideoInfo videoInfo = mediaDescriptor.getVideoInfo();
    if (GeneralUtils.isNull(mediaDescriptor) || GeneralUtils.isNull(videoInfo)) {
      logger.info("mediaDescriptor is null");
      uploadVideoFail(model);
      return;
    }
    final String path = compressPath;
    try {
      addUploadTask(videoInfo.getVideoImageUrl(), "picture", new MsgFileTaskCallback() {
        @Override
        public void onSuccessful(String taskId, final String imgId) {
          logger.info("addUploadTask  缩略图上传成功");
          // The thumbnail id is stored before the video upload starts, so it is in the meta
          // whenever the video succeeds.
          videoInfo.setVideoImgId(imgId);
          try {
            // The video type comes from the extension stored in the descriptor, which the
            // compression step rewrites when it produced a new file.
            addVideoUploadTask(path, "online_file", VideoExtend.getType(mediaDescriptor.getExtend()), new MsgFileTaskCallback() {
              @Override
              public void onSuccessful(String taskId, String fileId) {
                logger.info("addUploadTask  视频上传成功");
                mediaDescriptor.setFileId(fileId);
                //判断消息是个人还是群组
                Integer contactType = model.getContactType();
                // Any contact type other than 0 takes the group path here, while doRequest checks
                // for 1.
                if (contactType.equals(0)) {
                  personMessage_file = getPersonMessageModel(model);
                  sendPersonMsg(model, personMessage_file, false);
                } else {
                  groupMessageDB_file = getGroupMessageModel(model);
                  sendGroupMsg(model, groupMessageDB_file, false);
                }
              }

              @Override
              public void onFailure(String taskId, Throwable t) {
                logger.info("taskId 音频上传失败:" + taskId);
                uploadVideoFail(model);
              }

              @Override
              public void onProcess(String taskId, long total, long progress) {
                // Example: 512 of 2048 bytes gives 51200 / 2048 = 25. The value carries no
                // compression flag, so the UI sees 0 to 100 during the upload.
                int pro = (int) (progress * 100 / total);
                LogUtil.Companion.i("进度  total:   " + total + "              complete:  " + progress + "              process:" + pro);
                model.setExtra(pro);
                MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_MSG, model));
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
              }

              @Override
              public void onCanceled(String taskId) {
                logger.info("taskId 音频上传取消:" + taskId);
                uploadVideoCancel(model);
              }
            });
          } catch (IOException e) {
            e.printStackTrace();
            uploadVideoFail(model);
          }
        }

        @Override
        public void onFailure(String taskId, Throwable t) {
          logger.info("taskId 音频上传失败:" + taskId);
          uploadVideoFail(model);
        }

        @Override
        public void onProcess(String taskId, long total, long progress) {
        }

        @Override
        public void onCanceled(String taskId) {
          logger.info("taskId 音频上传取消:" + taskId);
          uploadVideoCancel(model);
        }
      });
    } catch (Exception e) {
      logger.info("音频上传有异常:");
      uploadFailed(model);
      e.printStackTrace();
      logger.error(e);
    }
  }


  /**
   * 接收到服务器返回时回调（上行请求的回执）
   */
  @Override
  public boolean onReceipt(TMProtocol message1) {
    // Called when the server acknowledges a send. The AsynContent is looked up by the key built
    // from the header's cliSeqId, the same key asynSend registered or redoRequest moved it to, and
    // its parameter is the MessageInfo. With no content or no message, only logging happens, and
    // the base class still handles the receipt.
    logger.info("onReceipt  getCliSeqId:" + IDGenerator.getKeyUseCliSeqId(message1.getHead().getCliSeqId()));
    AsynContent content = AsynTimeoutChecker.getDefault().findContent(IDGenerator.getKeyUseCliSeqId(message1.getHead().getCliSeqId()));
    if (content == null) {
      logger.info("content == null");
    }
    MessageInfo message = content == null ? null : (MessageInfo) content.parameter;
    if (message == null) {
      logger.info("message1 == null");
    }

    if (message != null) {
      //消息发送测速 end
      sendMsgReceptSensorsEnd(message);
      messageSendSuccessStatistics(message);

      // The message is marked sent in memory, dropped from sendingMessageMap and announced to the
      // UI before the database writes below.
      message.setSendStatus(1);
      sendingMessageMap.remove(message.getSvrMsgId());
      MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_MSG, message));
      BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));

      //判断消息是个人还是群组
      Integer contactType = message.getContactType();
      if (contactType.equals(0)) {
        PersonMessage personMessage = Pb2DbBean.messageToPersonDb(message);
        personMessage.setSendStatus(true);
        personMsgDb().addOrUpdateSend(personMessage);
        lastPersonMessageDb().addOrUpdate(SDKUtils.copyFromPersonMessage(personMessage));
        logger.info("time:" + personMessage.getTimestamp() + ";msg：" + personMessage.getMsg());
        if (!MTDtManager.getDefault().isInLogining()) {
          lastTimestampDb().addOrUpdate(getUserId(), getUserId(), 10100L, message.getTimestamp());
        }
        MTDtManager.getDefault().updateLastMsg(message.getToUserId(), message, 0);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(message.getToUserId(), HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_PERSON)));
        // For offline files the meta is parsed again. When it has a first media descriptor, the
        // file is recorded in the file table as not yet downloaded and in the personal file list,
        // and the file list view is refreshed.
        int typeOffline = Messages.MessageType.OFFLINE_FILE.getNumber();
        if (typeOffline == message.getMsgType().value()) {
          MessageMeta messageMeta = GsonHelper.toType(message.getMsgMeta(), MessageMeta.class);
          MessageMeta.CustomMeta customMeta = messageMeta.getCustomMeta();
          MessageMeta.MultiMediaDescriptor descriptor = null;
          if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
            descriptor = customMeta.getMultiMedias().get(0);
          }
          if (descriptor != null) {
            //更新数据库文件状态
            processOfflineFile(message.getSvrMsgId(), descriptor);
            //更新个人中文件状态
            processPersonalFile(descriptor, message);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_PERSON_FILELIST)));
          }
        }
      } else if (contactType.equals(1)) {
        // Group receipts get the same stored status and last-message update, with no file
        // bookkeeping.
        GroupMessageDB groupChatMessage = Pb2DbBean.messageToGroupDb(message);
        groupChatMessage.setSendStatus(true);
        groupMsgDb().addOrUpdateSend(groupChatMessage);
        this.lastGroupMessageDb().addOrUpdate(SDKUtils.copyFromGroupMessage(groupChatMessage));
        logger.info("time:" + groupChatMessage.getTimestamp() + ";msg：" + groupChatMessage.getMsg());
        if (!MTDtManager.getDefault().isInLogining()) {
          lastTimestampDb().addOrUpdate(getUserId(), message.getToGroupId(), 10101L, message.getTimestamp());
        }
        MTDtManager.getDefault().updateLastMsg(message.getToGroupId(), message, 1);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(message.getToGroupId(), HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_GROUP)));
      }
    }
    return super.onReceipt(message1);
  }

  /**
   * 消息发送测速 start
   */
  private void sendMsgReceptSensorsStart() {
    // Stores the send start time in a static field shared by all sends, overwriting any earlier
    // start.
    SensorsDataUtil.sendMessageConsumeTime_start = TimeHelperUtil.getCurMillis();
    logger.info("sendSensorsData sendMessageConsumeTime_start:" + SensorsDataUtil.sendMessageConsumeTime_start);
  }

  /**
   * 消息发送测速 end
   */
  private void sendMsgReceptSensorsEnd(MessageInfo message) {
    // A start of 0 means no measurement is open, so nothing is reported. Example: start 1000 and
    // end 4500 report 3500 ms. The start is reset to 0 only when a value is reported, so an
    // out-of-range duration leaves it set for the next receipt.
    if (SensorsDataUtil.sendMessageConsumeTime_start == 0) {
      return;
    }
    String msgTypeName = getMsgTypeName(message);
    String chatType = getChatType(message);
    SensorsDataUtil.sendMessageConsumeTime_end = TimeHelperUtil.getCurMillis();
    logger.info("sendSensorsData sendMessageConsumeTime_end:" + SensorsDataUtil.sendMessageConsumeTime_end);
    try {
      long sendMessageConsumeTime = SensorsDataUtil.sendMessageConsumeTime_end - SensorsDataUtil.sendMessageConsumeTime_start;
      //超过10秒的不计算
      if (sendMessageConsumeTime > 0 && sendMessageConsumeTime < 10000) {
        SensorsDataUtil.sendMessageConsumeTime_start = 0;
        org.json.JSONObject properties = new org.json.JSONObject();
        properties.put("SendMessageConsumeTime", (double) sendMessageConsumeTime);
        properties.put("msg_type", msgTypeName);
        properties.put("chat_type", chatType);
        properties.put("report_time", TimeHelperUtil.getCurMillis());
        SensorsDataUtil.strack(SensorsEventName.SendMessageConsumeTime.eventName, properties);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 发送消息成功数据统计
   */
  private void messageSendSuccessStatistics(MessageInfo message) {
    //消息发送成功统计start
    if (message.getMsgType().value() == MTMessageType.TEXT.value()) {
      // Text sends end a named timer and short videos record a success event; other types record
      // nothing here.
      SensorsDataUtil.trackTimerEnd(SensorsEventName.textMsgSendingConsumeTime.eventName);
    }
    int msgType = message.getMsgType().value();
    //消息发送成功统计end
    if (msgType == MTMessageType.SHORT_VIDEO.value()) {
      SensorsDataUtil.strack(SensorsEventName.shortVideoSendSuccessfully.eventName);
    }
  }

  /**
   * 根据消息类型获取统计上报用的消息类型名称
   */
  public String getMsgTypeName(MessageInfo message) {
    // Maps the numeric message type to an analytics label, starting from the default label. Type 0
    // switches label when its meta is a link, and type 1 is labelled by substrings found in the
    // message body. Unlisted codes keep the default.
    String msgTypeName = "文本";
    //判断消息类型
    int msgType = message.getMsgType().value();
    switch (msgType) {
      case 0:
        MessageMeta messageMeta = message.getMsgMeta();
        if (messageMeta != null) {
          if (messageMeta.isLinkUrl()) {
            msgTypeName = "链接";
          }
        }
        break;
      case 1:
        String content = message.getMessage();
        if (content.contains("b0")) {
          msgTypeName = "图片";
        } else if (content.contains("voice")) {
          msgTypeName = "语音";
        }
        break;
      case 7:
      case 20:
        msgTypeName = "文件";
        break;
      case 36://视频通话
        msgTypeName = "视频通话";
        break;
      case 37://语音通话
        msgTypeName = "语音通话";
        break;
      case 46://小视频
        msgTypeName = "小视频";
        break;
      default:
        break;
    }
    return msgTypeName;
  }

  /**
   * 根据消息接收者是否是群组拿到消息的类型
   */
  public String getChatType(MessageInfo messageInfo) {
    // A non-empty group id marks a group chat; everything else, including a null group id, gets
    // the contact label.
    if (GeneralUtils.isNotNullOrEmpty(messageInfo.getToGroupId())) {
      return "群";
    } else {
      return "联系人";
    }
  }

  /**
   * Called when no receipt arrived in time. The message is marked failed in memory; for person or
   * group chats it is also saved with status false and its conversation's last message refreshed.
   * A general update is posted either way before the base class finishes the timeout.
   */
  @Override
  public void onTimeout(MessageInfo message) {
    logger.info("ReqSendMsgProcessor onTimeout" + message.getSvrMsgId());
    Boolean status = false;
    message.setSendStatus(0);
    if (message != null) {
      //判断消息是个人还是群组
      Integer contactType = message.getContactType();
      if (contactType.equals(0)) {
        PersonMessage personalMsg = Pb2DbBean.messageToPersonDb(message);
        personalMsg.setSendStatus(status);
        personMsgDb().addOrUpdateSend(personalMsg);
        lastPersonMessageDb().addOrUpdate(SDKUtils.copyFromPersonMessage(personalMsg));
        MTDtManager.getDefault().updateLastMsg(message.getToUserId(), message, 0);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(message.getToUserId(), HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_PERSON)));
      } else if (contactType.equals(1)) {
        GroupMessageDB groupChatMessage = Pb2DbBean.messageToGroupDb(message);
        groupChatMessage.setSendStatus(status);
        groupMsgDb().addOrUpdateSend(groupChatMessage);
        this.lastGroupMessageDb().addOrUpdate(SDKUtils.copyFromGroupMessage(groupChatMessage));
        MTDtManager.getDefault().updateLastMsg(message.getToGroupId(), message, 1);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(message.getToGroupId(), HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_GROUP)));
      }
    }
    MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_MSG, message));
    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
    super.onTimeout(message);
  }

  /**
   * Resends a message from its fields without writing the database again, because the record
   * already exists. If the resend fails and returns -1, the AsynContent stays under the old key. A
   * contact type other than 0 or 1 sends nothing.
   */
  @Override
  public void redoRequest(String key, MessageInfo message) {
    logger.info("ReqSendMsgProcessor redoRequest" + key);
    Integer contactType = message.getContactType();
    int cliSeqId = -1;
    if (contactType.equals(0)) {
      PersonMessage entity = getPersonMessageModel(message);
      cliSeqId = sendPersonMsg(message, entity, true);
    } else if (contactType.equals(1)) {
      GroupMessageDB entity = getGroupMessageModel(message);
      cliSeqId = sendGroupMsg(message, entity, true);
    }
    if (cliSeqId != -1) {
      // The removed content is re-added under the key built from the new cliSeqId, the same key
      // format onReceipt looks up, so the acknowledgement of the resend still finds the message.
      AsynContent content = AsynTimeoutChecker.getDefault().removeContent(key);
      AsynTimeoutChecker.getDefault().addAsynContent(IDGenerator.getKeyUseCliSeqId(cliSeqId), content);
      logger.info("resent message，and update content old key:" + key + " to new key :" + cliSeqId);
    }
  }

  /**
   * offline file
   */
  private void processPersonalFile(final MessageMeta.MultiMediaDescriptor mediaDescriptor, MessageInfo message) {
    // Adds or updates the personal file entry for a sent offline file, keyed by current user, file
    // id and svrMsgId.
    PersonalFileInfo item = new PersonalFileInfo();
    item.setFileId(mediaDescriptor.getFileId());
    item.setUserId(this.getUserId());
    item.setFileTime(message.getTimestamp());
    item.setFromUserId(message.getFromUserId());
    item.setToUserId(message.getToUserId());
    item.setSvrMsgId((message.getSvrMsgId()));
    DBHelper.getDefault().getPersonalFileInfoService().addOrUpdate(getUserId(), mediaDescriptor.getFileId(), message.getSvrMsgId(), item);
  }

  /**
   * 离线文件
   */
  private void processOfflineFile(String svrMsgId, final MessageMeta.MultiMediaDescriptor mediaDescriptor) {
    // Stores the file's metadata keyed by current user and file id, with an empty extension, the
    // not-downloaded status and the svrMsgId as index. getSize() is unboxed, so the descriptor
    // must carry a size.
    FileInfo fileInfo = new FileInfo();
    fileInfo.setFileExt("");
    fileInfo.setFileId(mediaDescriptor.getFileId());
    fileInfo.setUserId(this.getUserId());
    fileInfo.setFileName(mediaDescriptor.getFileName());
    fileInfo.setFileSize(mediaDescriptor.getSize().longValue());
    fileInfo.setFileStatus(FileDowmloadCode.NOT_DOWNLOAD.getCode() + "");
    fileInfo.setIndex(svrMsgId);
    this.fileInfoDb().addOrUpdate(this.getUserId(), mediaDescriptor.getFileId(), fileInfo);
  }

  //-------------------------------------LinkUrl http upload————————————————————
  private void upLoadLinkUrl(final MessageInfo model, final String uuid, final MessageInfo model1) {
    // Uploads the image whose local path is in the link descriptor's field as a picture. Success
    // hands the file id to upLoadLinkUrlSuccess; failure, cancellation or an exception marks the
    // message failed. These messages never enter map.
    MessageMeta.LinkUrlDescriptor linkUrlDescriptor = model.getMsgMeta().getCustomMeta().getMultiLinkUrl();

    if (GeneralUtils.isNull(linkUrlDescriptor)) {
      logger.info("linkUrlDescriptor is null");
      uploadLinkUrlFailed(model1);
      return;
    }
    //上传图片
    String filePath = linkUrlDescriptor.getField();
    try {
      addUploadTask(filePath, "picture", new MsgFileTaskCallback() {
        @Override
        public void onSuccessful(String taskId, String fileId) {
          logger.info("linkUrl taskId :" + taskId);
          upLoadLinkUrlSuccess(taskId, fileId, uuid, model1);
        }

        @Override
        public void onFailure(String taskId, Throwable t) {
          logger.info("linkUrl taskId 上传失败:" + taskId);
          uploadLinkUrlFailed(model1);
        }

        @Override
        public void onProcess(String taskId, long contentLen, long progress) {
        }

        @Override
        public void onCanceled(String taskId) {
          logger.info("linkUrl taskId 上传取消:" + taskId);
          uploadLinkUrlCanceled(taskId, model1);
        }
      });
    } catch (Exception e) {
      logger.info("linkUrl上传有异常:");
      uploadLinkUrlFailed(model1);
      e.printStackTrace();
      logger.error(e);
    }
  }

  /**
   * 上传linkUrl图片成功后，赋值地址
   */
  private void upLoadLinkUrlSuccess(String taskId, String fileId, String uuid, MessageInfo model) {
    // Replaces the local path in the link descriptor with the returned file id, then stores and
    // sends the message. It uses the storing builders because doRequest did not save link-image
    // messages before the upload.
    logger.info("upLoadLinkUrlSuccess taskId:" + taskId + "\t fileId :" + fileId);

    MessageMeta.LinkUrlDescriptor linkUrlDescriptor = model.getMsgMeta().getCustomMeta().getMultiLinkUrl();

    if (GeneralUtils.isNull(linkUrlDescriptor)) {
      return;
    }
    linkUrlDescriptor.setField(fileId);
    //判断消息是个人还是群组
    Integer contactType = model.getContactType();
    if (contactType.equals(0)) {
      sendPersonMsg(model, getSendPersonMsg(model), false);
    } else if (contactType.equals(1)) {
      sendGroupMsg(model, getSendGroupMsg(model), false);
    }
  }

  /**
   * Link image failures share the general failure path, which saves the message as failed and
   * posts an update.
   */
  private void uploadLinkUrlFailed(MessageInfo model) {
    notifyMessageSendFail(model);
  }

  /**
   * A cancelled link image upload is treated exactly like a failed one.
   */
  private void uploadLinkUrlCanceled(String taskId, MessageInfo model) {
    logger.info("uploadCanceled taskId:" + taskId);
    uploadLinkUrlFailed(model);
  }
  //-------------------------------------LinkUrl http upload————————————————————
}
