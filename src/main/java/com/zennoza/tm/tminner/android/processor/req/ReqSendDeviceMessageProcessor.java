/*
 * Sends a chat message to the user's own PC device (contact type 4) over the TCP channel,
 * uploading any attached file first. doRequest picks a route by message type: plain text, offline
 * files and merged forwards go straight to sendDeviceMsg. Link screenshots, multimedia and short
 * videos are uploaded first and then sent from the upload callbacks, with the returned file ids
 * written into the message meta. Multimedia uploads keep per-user order through two shared maps,
 * so an upload that finishes early waits in a ready list until nothing older is still pending.
 * Receipts, timeouts and resends update the stored DeviceMessage, the conversation's last message
 * and the UI through BizRxBus.
 */
package com.zennoza.tm.tminner.android.processor.req;

import android.media.MediaMetadataRetriever;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.library_video_processor.VideoCompress;
import com.zennoza.library_video_processor.util.CompressListener;
import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.message.VideoExtend;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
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
import com.zennoza.tm.tminner.util.Util;
import com.zennoza.tm.tminner.utility.IDGenerator;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.file.upload.MsgFileTaskCallback;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.DeviceMessage;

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
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Handles MessageInfo requests and returns nothing. The same instance keeps the upload ordering
 * maps across calls, so the fields below are shared by every request and every callback that
 * reaches this processor.
 */
public class ReqSendDeviceMessageProcessor extends AbstractHttpOperationSupportProcessor<MessageInfo, Void> {

    private final L logger;

    /**
     * Holds the most recently built record. Each send path overwrites it just before passing it to
     * sendDeviceMsg, so it carries nothing from one message to the next.
     */
    private DeviceMessage deviceMessage_file;
    /**
     * Scratch references to the current user's lists taken out of map and map_ready. They are
     * reassigned on each use; the lists that count are the ones stored in the maps.
     */
    private List<MessageInfo> list_upLoadFileTime_device;
    private List<MessageInfo> list_upLoadFileTime_ready_device;
    /**
     * Per user id, the multimedia messages whose upload has not yet been turned into a send, kept
     * sorted by timestamp. The head is the oldest message, and it must be sent first.
     */
    private Map<String,List<MessageInfo>> map = new ConcurrentHashMap<>();
    /**
     * Per user id, the multimedia messages whose upload finished while an older one was still
     * pending. They are sent once nothing older remains in map.
     */
    private Map<String,List<MessageInfo>> map_ready = new ConcurrentHashMap<>();

    /**
     * Orders MessageInfo by ascending timestamp for both the pending list and the ready list.
     */
    private MessageVMComparator msgComparator;

    public ReqSendDeviceMessageProcessor() {
        logger = new L(getClass().getSimpleName());
        deviceMessage_file = new DeviceMessage();
        msgComparator  = new MessageVMComparator();
    }

    @Override
    public Void doRequest(MessageInfo message) {

        // Sending needs both a live TCP connection and a finished reconnect. Without them the
        // message is marked failed at once, and no upload is started.
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            // Tracked as in flight by server message id; onReceipt removes the entry when the
            // receipt arrives.
            sendingMessageMap.put(message.getSvrMsgId(), message);
            // Only contact type 4, the device chat, is routed here; within it, the message type
            // chooses between a direct send and an upload followed by a send.
            if (message.getContactType().equals(4)) {
                if (message.getMsgType().equals(MTMessageType.TEXT)) {
                    //无链接消息不需要走文件上传
                    MessageMeta messageMeta = message.getMsgMeta();
                    // A text message is uploaded first only when its meta is flagged as a link and
                    // the link descriptor's field names a .jpg file. Every other text message goes
                    // out directly.
                    boolean isLinkUrl = messageMeta != null && messageMeta.isLinkUrl();
                    if (isLinkUrl) {
                        // The meta is converted through GsonHelper into a MessageMeta before its
                        // custom meta's link descriptor is read.
                        MessageMeta.LinkUrlDescriptor linkUrlDescriptor = GsonHelper.toType(messageMeta, MessageMeta.class).getCustomMeta().getMultiLinkUrl();
                        if (GeneralUtils.isNotNullOrEmpty(linkUrlDescriptor.getField())) {
                            // For example, a field of shot.jpg starts the screenshot upload; the
                            // upload callback replaces the field with the server file id before
                            // sending.
                            if (linkUrlDescriptor.getField().contains(".jpg")) {
                                upLoadLinkUrl(message, message.getSvrMsgId(), message);
                            } else {
                                sendDeviceMsg(message, getSendDeviceMsg(message), false);
                            }
                        } else {
                            sendDeviceMsg(message, getSendDeviceMsg(message), false);
                        }
                    } else {
                        sendDeviceMsg(message, getSendDeviceMsg(message), false);
                    }
                } else if (message.getMsgType().equals(MTMessageType.MULTI_MEDIA)) {
                    // Building this record also stores it with its current send status and updates
                    // the conversation's last message, so the message is persisted before its
                    // upload finishes.
                    deviceMessage_file = getSendDeviceMsg(message);
                    // The message joins the user's pending list, sorted by timestamp, before its
                    // upload starts. This lets uploadSuccess tell whether an older message is
                    // still uploading.
                    if (map.containsKey(getUserId())){
                        list_upLoadFileTime_device = map.get(getUserId());
                    }
                    else {
                        list_upLoadFileTime_device = new ArrayList<MessageInfo>();
                    }
                    list_upLoadFileTime_device.add(message);
                    Collections.sort(list_upLoadFileTime_device, msgComparator);
                    map.put(getUserId(), list_upLoadFileTime_device);//放到map里
                    upLoad2HttpFileSrv(message, message.getSvrMsgId(), message);
                } else if (message.getMsgType().equals(MTMessageType.SHORT_VIDEO)) {
                    // As with multimedia, this build persists the record and updates the last
                    // message before compression and upload begin.
                    deviceMessage_file = getSendDeviceMsg(message);
                    // Subscribed on the io scheduler. The emitter yields the compressed file path,
                    // or the original media path if compression fails, so a failed compression
                    // still uploads the original file.
                    io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                            new VideoCompress.Processor(MTSDKCore.getDefault().getAppContext(), message.getMediaUrl()).process(new CompressListener() {
                                @Override
                                public void compressError(Exception e) {
                                    emitter.onNext(message.getMediaUrl());
                                }

                                @Override
                                public void compressSuccess(String path) {
                                    emitter.onNext(path);
                                }

                                @Override
                                public void compressProgress(float progress) {
                                }
                            });
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .map(new Function<String, String>() {
                                @Override
                                public String apply(String s) throws Exception {
                                    // Only the first multimedia descriptor is rewritten, because
                                    // its extension, size and name are what the video upload and
                                    // the sent meta use.
                                    if (!message.getMediaUrl().equals(s)) {//压缩成功，按压缩后的文件更新尺寸等信息
                                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                        mediaMetadataRetriever.setDataSource(s);
                                        int width = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                        int height = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                        // Rotation comes from the file metadata in degrees. If any
                                        // key is missing, Integer.parseInt throws; the error
                                        // reaches onError and the message is marked failed.
                                        int degree = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                                        mediaMetadataRetriever.release();
                                        // A sideways-stored frame has its width and height
                                        // swapped. For example, a 1920x1080 frame with rotation 90
                                        // is recorded as width 1080 and height 1920.
                                        if (degree == 90 || degree == 270) {
                                            int temp = width;
                                            width = height;
                                            height = temp;
                                        }
                                        MessageMeta.MultiMediaDescriptor mediaDescriptor = message.getMsgMeta().getCustomMeta().getMultiMedias().get(
                                                0);
                                        mediaDescriptor.setWidth(width);
                                        mediaDescriptor.setHeight(height);
                                        mediaDescriptor.setExtend(Util.getVideoExtend(s).value());
                                        mediaDescriptor.setSize((int) new File(s).length());
                                        mediaDescriptor.setFileName(new File(s).getName());
                                    }
                                    return s;
                                }
                            }).subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String s) {
                            // Each emitted path, compressed or original, goes to the upload that
                            // sends the thumbnail first and the video second.
                            upLoadVideo2HttpFileSrv(message, s);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors from compression setup or metadata reading go through the
                            // generic failure path, which also scans the multimedia pending list.
                            uploadFailed(message);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                } else if (message.getMsgType().equals(MTMessageType.OFFLINE_FILE)) {//新增文件
                    // Offline files are sent without an upload step; the meta goes out as it
                    // already stands.
                    sendDeviceMsg(message, getSendDeviceMsg(message), false);
                } else if (message.getMsgType().equals(MTMessageType.MERGE_FORWARD)) {
                    //合并转发
                    sendDeviceMsg(message, getSendDeviceMsg(message), false);
                }
            }
        } else {
            // Not connected: the message is marked failed and, for device chat, persisted right
            // away.
            notifyMessageSendFail(message);
        }

        return null;
    }

    /**
     * 上传视频缩略图和视频文件，成功后发送消息
     *
     * @param messageInfo
     * @param uuidShowSend 待上传的视频路径
     */
    private void upLoadVideo2HttpFileSrv(final MessageInfo messageInfo, String uuidShowSend) {
        // The two uploads are chained. The video upload starts only from the thumbnail's success
        // callback, and the send starts only from the video's, so a failure or cancel at either
        // stage ends in uploadVideoFail.
        final MessageMeta.MultiMediaDescriptor mediaDescriptor = messageInfo.getMsgMeta().getCustomMeta().getMultiMedias().get(0);
        final MessageMeta.VideoInfo videoInfo = mediaDescriptor.getVideoInfo();
        if (GeneralUtils.isNull(mediaDescriptor) || GeneralUtils.isNull(videoInfo)) {
            logger.info("mediaDescriptor is null");
            uploadVideoFail(messageInfo);
            return;
        }
        try {
            // The thumbnail is uploaded as a picture from the local path in VideoInfo, and its
            // server file id is written back into VideoInfo.
            addUploadTask(videoInfo.getVideoImageUrl(), "picture", new MsgFileTaskCallback() {
                @Override
                public void onSuccessful(String taskId, String fileId) {
                    logger.info("addUploadTask  缩略图上传成功");
                    videoInfo.setVideoImgId(fileId);
                    try {
                        // The video's file type comes from the descriptor's extension, which the
                        // compression step may have just updated.
                        addVideoUploadTask(uuidShowSend, "online_file", VideoExtend.getType(mediaDescriptor.getExtend()), new MsgFileTaskCallback() {
                            @Override
                            public void onProcess(String taskId, long bytesRead, long contentLength) {

                            }

                            @Override
                            public void onSuccessful(String videoTaskId, String videoFileId) {
                                logger.info("addUploadTask  视频上传成功");
                                mediaDescriptor.setFileId(videoFileId);
                                // The record is rebuilt after the ids are set because the meta is
                                // serialized to JSON when the record is built. A record built
                                // before the upload would not contain the file ids.
                                deviceMessage_file = getDeviceMessageModel(messageInfo);
                                sendDeviceMsg(messageInfo, deviceMessage_file, false);
                            }

                            @Override
                            public void onFailure(String videoTaskId, Throwable e) {
                                logger.info("addUploadTask 上传视频失败:" + videoTaskId);
                                uploadVideoFail(messageInfo);
                            }

                            @Override
                            public void onCanceled(String videoTaskId) {
                                logger.info("addUploadTask 上传视频取消:" + videoTaskId);
                                uploadVideoCancel(messageInfo);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        uploadVideoFail(messageInfo);
                    }
                }

                @Override
                public void onFailure(String taskId, Throwable e) {
                    logger.info("addUploadTask 上传图片失败:" + taskId);
                    uploadVideoFail(messageInfo);
                }

                @Override
                public void onCanceled(String taskId) {
                    logger.info("addUploadTask 上传图片取消:" + taskId);
                    uploadVideoCancel(messageInfo);
                }

                @Override
                public void onProcess(String taskId, long bytesRead, long contentLength) {

                }
            });
        } catch (Exception e) {
            // An exception while queuing the thumbnail goes through uploadFailed rather than
            // uploadVideoFail, so it also runs the pending-list handling in notifyMessageSendFail.
            logger.info("音频上传有异常:");
            uploadFailed(messageInfo);
            e.printStackTrace();
            logger.error(e);
        }

    }

    /**
     * 视频上传取消
     *
     * @param messageInfo
     */
    private void uploadVideoCancel(MessageInfo messageInfo) {
        // A cancel is handled exactly like a failure.
        uploadVideoFail(messageInfo);
    }

    /**
     * 记录视频发送失败
     */
    private void uploadVideoFail(MessageInfo messageInfo) {
        // Marks the message failed, stores the record, updates the conversation's last message and
        // posts a message update. Unlike notifyMessageSendFail, it leaves the multimedia lists
        // alone; short videos never join them.
        messageInfo.setSendStatus(0);
        DeviceMessage deviceMessage = Pb2DbBean.messageToDeviceDb(messageInfo);
        updateConversation(messageInfo, false);
        MTDtManager.getDefault().setLastMsg(getUserId(), messageInfo, 4);
        DBHelper.getDefault().getDeviceMessageService().addOrUpdate(deviceMessage);
        // The model is stored in MTCoreData, and that same stored model is posted, so listeners
        // receive the update for this message.
        MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_MSG, messageInfo));
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
    }

    /**
     * 拿到需要发送到设备端的数据模型
     *
     * @param messageInfo
     * @return
     */
    public DeviceMessage getSendDeviceMsg(MessageInfo messageInfo) {
        // Unlike getDeviceMessageModel, this build also sets the chat type and writes through: it
        // updates the conversation, the user's last message and the stored record. If anything
        // throws, the error is logged and the partly filled record is still returned.
        DeviceMessage deviceMessage = new DeviceMessage();
        try {
            deviceMessage.setTimestamp(messageInfo.getTimestamp());
            deviceMessage.setUserId(getUserId());
            deviceMessage.setSvrMsgId(messageInfo.getSvrMsgId());
            if (GeneralUtils.isNotNull(messageInfo.getResend())) {
                deviceMessage.setResend(messageInfo.getResend());
            }
            //设置来源
            deviceMessage.setFromEquipment(Messages.Equipment.MOBILE_ANDROID.getNumber());
            deviceMessage.setToequipment(1);
            deviceMessage.setPlay(false);
            deviceMessage.setLocalFile(messageInfo.getMediaUrl());
            deviceMessage.setMsg(messageInfo.getMessage());
            deviceMessage.setMeta(JSONObject.toJSONString(messageInfo.getMsgMeta()));
            deviceMessage.setMsgType(messageInfo.getMsgType().value());
            deviceMessage.setChatType(messageInfo.getContactType());
            // A send status of 1 maps to true and 0 maps to false; any other value maps to null.
            deviceMessage.setSendStatus(messageInfo.getSendStatus() == 1 ? Boolean.valueOf(true) :
                    (messageInfo.getSendStatus() == 0 ? Boolean.valueOf(false) : null));
            updateConversation(messageInfo, false);
            MTDtManager.getDefault().setLastMsg(getUserId(), messageInfo, 4);
            DBHelper.getDefault().getDeviceMessageService().addOrUpdate(deviceMessage);
        } catch (Exception e) {
            logger.error(e);
        }
        return deviceMessage;
    }

    /**
     * 拿到需要发送到设备端的数据模型
     *
     * @param messageInfo
     * @return
     */
    public DeviceMessage getDeviceMessageModel(MessageInfo messageInfo) {
        // Builds the same record without persisting it and without setting the chat type. It is
        // used when an upload or a resend needs a fresh record whose meta JSON reflects changes
        // made since the first build.
        DeviceMessage deviceMessage = new DeviceMessage();
        try {
            deviceMessage.setTimestamp(messageInfo.getTimestamp());
            deviceMessage.setUserId(getUserId());
            deviceMessage.setSvrMsgId(messageInfo.getSvrMsgId());
            if (GeneralUtils.isNotNull(messageInfo.getResend())) {
                deviceMessage.setResend(messageInfo.getResend());
            }
            //设置来源
            deviceMessage.setFromEquipment(4);
            deviceMessage.setToequipment(1);
            deviceMessage.setPlay(false);
            deviceMessage.setLocalFile(messageInfo.getMediaUrl());
            deviceMessage.setMsg(messageInfo.getMessage());
            deviceMessage.setMeta(JSONObject.toJSONString(messageInfo.getMsgMeta()));
            deviceMessage.setMsgType(messageInfo.getMsgType().value());
            deviceMessage.setSendStatus(messageInfo.getSendStatus() == 1 ? Boolean.valueOf(true) :
                    (messageInfo.getSendStatus() == 0 ? Boolean.valueOf(false) : null));
        } catch (Exception e) {
            logger.error("getDeviceMessageModel failed " + e);
        }
        return deviceMessage;
    }

    /**
     * 发送设备消息
     *
     * @return
     */
    private int sendDeviceMsg(MessageInfo messageInfo, DeviceMessage deviceMessage, boolean isReSend) {
        try {
            // The protobuf payload copies only the text, meta, type, timestamp and server id from
            // the record. Local fields such as the file path are not sent.
            Messages.DeviceMessage.Builder deviceMessage2 = Messages.DeviceMessage.newBuilder();
            deviceMessage2.setMsg(deviceMessage.getMsg());
            deviceMessage2.setMsgMeta(deviceMessage.getMeta());
            deviceMessage2.setMsgType(Messages.MessageType.valueOf(deviceMessage.getMsgType()));
            deviceMessage2.setTimestamp(deviceMessage.getTimestamp());
            deviceMessage2.setSvrMsgId(deviceMessage.getSvrMsgId());
            //设置来源
            deviceMessage2.setFromEquipment(Messages.Equipment.MOBILE_ANDROID);
            deviceMessage2.setToEquipment(Messages.Equipment.PC);
            final String key = MTCmd.REQ_SEND_DEVICE_MESSAGES.getValue();
            // A first send registers an AsynContent that holds the MessageInfo; onReceipt reads it
            // back, and the timeout checker uses it. A resend registers none, because redoRequest
            // moves the existing content to the new key.
            if (!isReSend) {//不是重传
                return asynSend(key, deviceMessage2.build(), new AsynContent(key, 30,
                        30, 1, messageInfo));
            } else {
                return asynSend(key, deviceMessage2.build());
            }
        } catch (Exception e) {
            // Any failure while building or sending is reported as a send failure, and -1 is
            // returned, which redoRequest treats as nothing sent.
            notifyMessageSendFail(messageInfo);
            e.printStackTrace();
            logger.error(e);
        }
        return -1;
    }

    /**
     * 通知消息发送失败
     *
     * @param messageInfo
     */
    private void notifyMessageSendFail(MessageInfo messageInfo) {
        // The failed status is set for every contact type. Only type 4 also prunes the upload
        // lists and persists the record, while the UI update at the end is posted for all types.
        Integer contactType = messageInfo.getContactType();
        messageInfo.setSendStatus(0);
        if (contactType.equals(4)) {
            List<MessageInfo> msgList = null;
            if(getUserId()!=null){
                // With no user id there is no list to prune.
                msgList = map.get(getUserId());
            }
            if (msgList != null) {
                // Every entry with this server id is removed, not only the first one.
                Iterator<MessageInfo> iteratorMsgList = msgList.iterator();
                while (iteratorMsgList.hasNext()) {
                    MessageInfo msg = iteratorMsgList.next();
                    if (msg.getSvrMsgId().equals(messageInfo.getSvrMsgId())) {
                        iteratorMsgList.remove();
                    }
                }
                map.remove(getUserId());
                map.put(getUserId(), msgList);
                // If the failed message was the last pending upload, the uploads that finished
                // while waiting behind it are sent in their stored timestamp order, one per
                // second. Thread.sleep holds the thread that reported the failure for that long.
                if (msgList.size() == 0) {//全部文件已上传完成
                    if (map_ready.containsKey(getUserId())) {//检查是否有准备好的消息列表
                        list_upLoadFileTime_ready_device = map_ready.get(getUserId());
                        if (list_upLoadFileTime_ready_device != null && list_upLoadFileTime_ready_device.size()>0){
                            for (MessageInfo msg:list_upLoadFileTime_ready_device) {
                                deviceMessage_file = getDeviceMessageModel(msg);
                                sendDeviceMsg(msg, deviceMessage_file, false);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            map_ready.remove(getUserId());
                        }
                    }
                }
            }
            // The record is converted from the failed MessageInfo through Pb2DbBean rather than
            // reused from the record built at send time.
            DeviceMessage deviceMessage = Pb2DbBean.messageToDeviceDb(messageInfo);
            updateConversation(messageInfo, false);
            MTDtManager.getDefault().setLastMsg(getUserId(), messageInfo, 4);
            DBHelper.getDefault().getDeviceMessageService().addOrUpdate(deviceMessage);
        }

        MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_MSG, messageInfo));
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
    }

    /**
     * 接收人发送回执
     *
     * @param protocol receipt
     * @return
     */
    @Override
    public boolean onReceipt(TMProtocol protocol) {
        // The receipt is matched to its request through the key derived from the client sequence
        // id. A receipt with no registered content is passed straight to the superclass.
        logger.debug("onReceipt  getCliSeqId:" + IDGenerator.getKeyUseCliSeqId(protocol.getHead().getCliSeqId()));
        AsynContent asynContent = AsynTimeoutChecker.getDefault().findContent(IDGenerator.getKeyUseCliSeqId
                (protocol.getHead().getCliSeqId()));
        if (asynContent == null) {
            logger.debug("content == null");
            return super.onReceipt(protocol);
        }
        // This is the MessageInfo that sendDeviceMsg stored in the content on the first send.
        MessageInfo messageInfo1 = (MessageInfo) asynContent.parameter;
        if (messageInfo1 == null) {
            logger.debug("message1 == null");
        }
        if (messageInfo1 != null) {
            // The message is marked sent and removed from the in-flight map before the UI is told.
            messageInfo1.setSendStatus(1);
            sendingMessageMap.remove(messageInfo1.getSvrMsgId());
            MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_MSG,
                    messageInfo1));
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
            if (messageInfo1.getContactType().equals(4)) {
                DeviceMessage message = Pb2DbBean.messageToDeviceDb(messageInfo1);
                // The stored record's status is set to sent explicitly before it is written.
                message.setSendStatus(true);
                DBHelper.getDefault().getDeviceMessageService().addOrUpdate(message);
                logger.debug("time:" + message.getTimestamp() + ";msg：" + message.getMsg());
                // While a login is in progress, the stored last timestamp is left alone. Otherwise
                // this message's timestamp is recorded for the user under the fixed key used here.
                if (!MTDtManager.getDefault().isInLogining()) {
                    lastTimestampDb().addOrUpdate(getUserId(), getUserId(), 10105L, messageInfo1
                            .getTimestamp());
                }
                MTDtManager.getDefault().updateLastMsg(getUserId(), messageInfo1, 4);
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(getUserId(),
                        HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_DEVICE)));
            }
        }
        return super.onReceipt(protocol);
    }

    /**
     * 上传文件到文件服务器
     *
     * @param messageInfo
     * @param uuidShowSend
     * @param model
     */
    private void upLoad2HttpFileSrv(MessageInfo messageInfo, String uuidShowSend, MessageInfo model) {
        // Only the first multimedia descriptor is uploaded. Its upload file type is passed to
        // addUploadTask, and the local file comes from the message's media url.
        final MessageMeta.MultiMediaDescriptor mediaDescriptor = messageInfo.getMsgMeta().getCustomMeta().getMultiMedias().get(
                0);
        if (GeneralUtils.isNull(mediaDescriptor)) {
            logger.debug("mediaDescriptor is null");
            uploadFailed(model);
            return;
        }
        String uploadFileType = mediaDescriptor.getUploadFileType();
        try {
            addUploadTask(messageInfo.getMediaUrl(), uploadFileType, new MsgFileTaskCallback() {
                @Override
                public void onProcess(String taskId, long bytesRead, long contentLength) {

                }

                @Override
                public void onSuccessful(String taskId, String fileId) {
                    logger.debug("taskId :" + taskId);
                    // The success path runs the ordering logic in uploadSuccess, which either
                    // sends this message now or holds it.
                    uploadSuccess(taskId, fileId, uuidShowSend, model);//上传成功
                }

                @Override
                public void onFailure(String taskId, Throwable e) {
                    logger.debug("taskId 音频上传失败:" + taskId);
                    // Failure and cancel both end in notifyMessageSendFail, which removes the
                    // message from the pending list and may release held messages.
                    uploadFailed(model);
                }


                @Override
                public void onCanceled(String taskId) {
                    logger.debug("taskId 音频上传取消:" + taskId);
                    uploadCanceled(taskId, model);
                }
            });
        } catch (Exception e) {
            logger.debug("音频上传有异常:");
            uploadFailed(model);
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * 上传失败出口
     *
     * @param model
     */
    private void uploadFailed(MessageInfo model) {
        notifyMessageSendFail(model);
    }

    /**
     * 上传取消出口
     *
     * @param taskId
     * @param model
     */
    private void uploadCanceled(String taskId, MessageInfo model) {
        logger.debug("uploadCanceled taskId:" + taskId);
        uploadFailed(model);
    }

    /**
     * 上传成功出口
     *
     * @param taskId
     * @param fileId
     * @param uuidShowSend
     * @param model
     */
    private void uploadSuccess(String taskId, String fileId, String uuidShowSend, MessageInfo model) {
        logger.debug("uploadSuccess taskId:" + taskId + "\t fileId :" + fileId);
        final MessageMeta.MultiMediaDescriptor mediaDescriptor = model.getMsgMeta().getCustomMeta().getMultiMedias().get(
                0);
        if (GeneralUtils.isNull(mediaDescriptor)) {
            return;
        }
        // The server file id replaces the descriptor's id, so the meta serialized by the next
        // build carries it.
        mediaDescriptor.setFileId(fileId);
        Integer contactType = model.getContactType();
        if (contactType.equals(4)) {
            // The entry with the same server id is swapped for this exact model instance and the
            // list is re-sorted, because the head check below compares by reference.
            List<MessageInfo> uploadTimeList = map.get(getUserId());
            Iterator<MessageInfo> uploadTimeIt = uploadTimeList.iterator();
            while (uploadTimeIt.hasNext()) {
                MessageInfo msg = uploadTimeIt.next();
                if (msg.getSvrMsgId().equals(model.getSvrMsgId())) {
                    uploadTimeIt.remove();
                    break;
                }
            }
            uploadTimeList.add(model);
            Collections.sort(uploadTimeList, msgComparator);

        }
        if (contactType.equals(4)) {
            List<MessageInfo> upload2HttpFileList = map.get(getUserId());
            // The user's ready list is taken from map_ready or started empty. A new list is stored
            // only on the not-head path; the head path either sends the list or leaves it
            // untouched.
            if (map_ready.containsKey(getUserId())) {
                list_upLoadFileTime_ready_device = map_ready.get(getUserId());
            }
            else {
                list_upLoadFileTime_ready_device = new ArrayList<MessageInfo>();
            }
            //上传成功移除自己后重新排序，并找出第一个，如果第一个是自己则立刻发送，如果不是则放入准备列表，
            if (model == upload2HttpFileList.get(0)) {
                // This is the head, and others are still pending, so only this message is sent.
                // Held ready messages are not looked at on this path, and they stay held until a
                // later upload or failure releases them.
                if (upload2HttpFileList.size() > 1) {
                    upload2HttpFileList.remove(model);
                    deviceMessage_file = getDeviceMessageModel(model);
                    sendDeviceMsg(model, deviceMessage_file, false);
                    map.remove(getUserId());
                    map.put(getUserId(), upload2HttpFileList);
                    return;
                }
                // This was the only pending message, so it joins the ready list and the whole list
                // is sent in timestamp order, one second apart. For example, pending [100, 200]
                // where 200 finishes first leaves ready [200]; when 100 finishes, 100 and then 200
                // are sent.
                if (upload2HttpFileList.size() == 1){//如果列表只有自己的话
                    upload2HttpFileList.remove(model);
                    list_upLoadFileTime_ready_device.add(model);
                }
                Collections.sort(list_upLoadFileTime_ready_device, msgComparator);
                for (MessageInfo msg : list_upLoadFileTime_ready_device) {
                    deviceMessage_file = getDeviceMessageModel(msg);
                    sendDeviceMsg(msg, deviceMessage_file, false);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                map_ready.remove(getUserId());
                map.remove(getUserId());
            }
            else {//实则是比较传入消息和列表头结点消息大小，如果头结点比当前消息小，则将当前消息放入准备列表
                // This message moves from pending to ready, and both sorted lists are stored back
                // under the user id.
                upload2HttpFileList.remove(model);
                list_upLoadFileTime_ready_device.add(model);
                Collections.sort(upload2HttpFileList, msgComparator);
                Collections.sort(list_upLoadFileTime_ready_device, msgComparator);
                if (map.containsKey(getUserId())){//重置排序后的上传列表
                    map.remove(getUserId());
                }
                map.put(getUserId(),upload2HttpFileList);
                if (map_ready.containsKey(getUserId())) {//重置排序后的ready列表
                    map_ready.remove(getUserId());
                }
                map_ready.put(getUserId(),list_upLoadFileTime_ready_device);
                if( upload2HttpFileList.size() == 0) {//从map_ready里面依次取出消息发送
                    for (MessageInfo msg : list_upLoadFileTime_ready_device) {
                        deviceMessage_file = getDeviceMessageModel(msg);
                        sendDeviceMsg(msg, deviceMessage_file, false);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    map_ready.remove(getUserId());
                }
                else{
                    // Held messages older than the oldest pending upload are sent from the front
                    // of the list. For example, pending [300] and ready [100, 200, 400] sends 100
                    // and 200 and keeps 400.
                    while (!list_upLoadFileTime_ready_device.isEmpty()
                            && list_upLoadFileTime_ready_device.get(0).getTimestamp() < upload2HttpFileList.get(0).getTimestamp()){
                        String toPerson = getUserId();
                        deviceMessage_file = getDeviceMessageModel(list_upLoadFileTime_ready_device.get(0));
                        sendDeviceMsg(list_upLoadFileTime_ready_device.get(0), deviceMessage_file,
                                false);
                        list_upLoadFileTime_ready_device.remove(0);
                        map_ready.remove(toPerson);
                        map_ready.put(toPerson,list_upLoadFileTime_ready_device);
                    }
                }
            }
        }
    }

    @Override
    public void onTimeout(MessageInfo m) {
        // The timed-out message is marked failed in memory. For device chat it is also marked
        // failed in the stored record and the conversation's last message, before the update is
        // posted and the superclass finishes the timeout.
        m.setSendStatus(0);
        if (m != null) {
            if (m.getContactType().equals(4)) {
                DeviceMessage deviceMessage = Pb2DbBean.messageToDeviceDb(m);
                deviceMessage.setSendStatus(false);
                DBHelper.getDefault().getDeviceMessageService().addOrUpdate(deviceMessage);
                MTDtManager.getDefault().updateLastMsg(getUserId(), m, 4);
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(getUserId(),
                        HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_DEVICE)));
            }
        }
        MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_MSG, m));
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
        super.onTimeout(m);
    }

    @Override
    public void redoRequest(String oldKey, MessageInfo messageInfo) {
        // Only device chat messages are resent. The record is rebuilt without persisting it, and
        // the resend registers no new content.
        int newKey = -1;
        if (messageInfo.getContactType().equals(4)) {//重传当前消息
            newKey = sendDeviceMsg(messageInfo, getDeviceMessageModel(messageInfo), true);
        }
        // The pending AsynContent moves from the old key to the key of the new sequence id, so the
        // receipt for the resent frame still finds the original MessageInfo. When the result is
        // -1, the old entry is left as it was.
        if (newKey != -1) {
            AsynContent asynContent = AsynTimeoutChecker.getDefault().removeContent(oldKey);
            AsynTimeoutChecker.getDefault().addAsynContent(IDGenerator.getKeyUseCliSeqId(newKey), asynContent);
            logger.debug("resent message，and update content old key:" + oldKey + " to new key :" + newKey);
        }
    }

    /**
     * 上传网址截图到文件服务器
     *
     * @param messageInfo
     * @param uuidShowSend
     * @param model
     */
    private void upLoadLinkUrl(MessageInfo messageInfo, String uuidShowSend, final MessageInfo model) {
        // Here the link descriptor's field holds the local screenshot path. It is uploaded as a
        // picture, and on success the field is overwritten with the server file id.
        final MessageMeta.LinkUrlDescriptor linkUrlDescriptor = messageInfo.getMsgMeta().getCustomMeta().getMultiLinkUrl();
        if (GeneralUtils.isNull(linkUrlDescriptor)) {
            logger.debug("linkUrlDescriptor is null");
            uploadLinkUrlFailed(model);
            return;
        }
        String uploadUrl = linkUrlDescriptor.getField();
        try {
            addUploadTask(uploadUrl, "picture", new MsgFileTaskCallback() {
                @Override
                public void onProcess(String taskId, long bytesRead, long contentLength) {

                }

                @Override
                public void onSuccessful(String taskId, String fileId) {
                    logger.debug("linkUrl taskId :" + taskId);
                    upLoadLinkUrlSuccess(taskId, fileId, uuidShowSend, model);//上传成功
                }

                @Override
                public void onFailure(String taskId, Throwable e) {
                    logger.debug("linkUrl taskId 上传失败:" + taskId);
                    uploadLinkUrlFailed(model);
                }


                @Override
                public void onCanceled(String taskId) {
                    logger.debug("linkUrl taskId 上传取消:" + taskId);
                    uploadLinkUrlCanceled(taskId, model);
                }
            });
        } catch (Exception e) {
            logger.debug("linkUrl上传有异常:");
            uploadLinkUrlFailed(model);
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * 上传网址截图成功
     *
     * @param taskId
     * @param fileId
     * @param uuidShowSend
     * @param model
     */
    private void upLoadLinkUrlSuccess(String taskId, String fileId, String uuidShowSend, MessageInfo model) {
        logger.debug("upLoadLinkUrlSuccess taskId:" + taskId + "\t fileId :" + fileId);
        final MessageMeta.LinkUrlDescriptor linkUrlDescriptor = model.getMsgMeta().getCustomMeta().getMultiLinkUrl();
        if (GeneralUtils.isNull(linkUrlDescriptor)) {
            return;
        }
        // The field is replaced before the record is built, which puts the file id into the
        // serialized meta that is sent.
        linkUrlDescriptor.setField(fileId);
        Integer contactType = model.getContactType();
        if (contactType.equals(4)) {
            // Link messages never join the multimedia lists, so each one is sent as soon as its
            // screenshot is uploaded, without waiting for older uploads.
            deviceMessage_file = getDeviceMessageModel(model);
            sendDeviceMsg(model, deviceMessage_file, false);
        }
    }

    /**
     * 网址截图上传失败
     *
     * @param model
     */
    private void uploadLinkUrlFailed(MessageInfo model) {
        // Goes through notifyMessageSendFail; a link message is never in the multimedia pending
        // list, so only the status, storage and UI updates take effect.
        notifyMessageSendFail(model);
    }

    /**
     * 网址截图上传取消
     *
     * @param taskId
     * @param model
     */
    private void uploadLinkUrlCanceled(String taskId, MessageInfo model) {
        logger.debug("uploadCanceled taskId:" + taskId);
        uploadLinkUrlFailed(model);
    }

    /**
     * A raw Comparator that orders MessageInfo by ascending timestamp. If either side is null it
     * reports them equal, and Collections.sort keeps equal timestamps in their existing order.
     */
    public class MessageVMComparator implements Comparator {
        public MessageVMComparator() {
        }

        @Override
        public int compare(Object lValue, Object rValue) {
            if (lValue != null && rValue != null) {
                MessageInfo lValue1 = (MessageInfo) lValue;
                MessageInfo rValue1 = (MessageInfo) rValue;
                // Long.compare is used rather than subtraction, so a large gap between timestamps
                // cannot overflow the int result.
                return Long.compare(lValue1.getTimestamp(), rValue1.getTimestamp());
            }
            else {
                return 0;
            }
        }
    }

}
