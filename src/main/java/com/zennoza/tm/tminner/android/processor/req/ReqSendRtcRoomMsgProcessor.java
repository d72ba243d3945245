/*
 * Sends text, enter-room and leave-room messages for rooms of contact type 1 over TCP. Messages
 * with an image are held until the image is uploaded over HTTP and its download URL is written
 * into the message body. Held messages sit in a timestamp-sorted pending map per group id. Once
 * uploaded they move to a ready map and go out only when no older message is still pending, so the
 * room gets them in timestamp order. Each send is tracked so onReceipt marks it sent and onTimeout
 * marks it failed, and each status change is published through MTCoreData and BizRxBus.
 */
package com.zennoza.tm.tminner.android.processor.req;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.RtcRoomTextMsg;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.AbstractHttpOperationSupportProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.util.decodeMessage.DensityUtil;
import com.zennoza.tm.tminner.utility.IDGenerator;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.file.upload.MsgFileTaskCallback;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupMessageDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqSendRtcRoomMsgProcessor extends AbstractHttpOperationSupportProcessor<MessageInfo, Void> {
    private final L logger = new L(getClass().getSimpleName());
    /**
     * Holds the GroupMessageDB built most recently; it is overwritten before each send and read
     * only right after being set.
     */
    private GroupMessageDB groupMessageDB_file = new GroupMessageDB();
    private MessageVMComparator msgComparator = new MessageVMComparator();
    /**
     * Scratch reference to the pending list of the group being handled; the list itself lives in
     * map.
     */
    private List<MessageInfo> list_upLoadFileTime_Group;
    /**
     * Scratch reference to the ready list of the group being handled; the list itself lives in
     * map_ready.
     */
    private List<MessageInfo> list_upLoadFileTime_ready_Group;
    /**
     * Per group id, image messages whose upload has not finished yet, kept in ascending timestamp
     * order; a group key can remain with an empty list.
     */
    private Map<String, List<MessageInfo>> map = new ConcurrentHashMap<String, List<MessageInfo>>();
    /**
     * Per group id, image messages already uploaded but held back because an older message of the
     * same group is still pending.
     */
    private Map<String, List<MessageInfo>> map_ready = new ConcurrentHashMap<String, List<MessageInfo>>();

    // 缓存需要发送的消息
    @Override
    public Void doRequest(MessageInfo message) {
        // Sends only when the TCP link is up and the last reconnect succeeded; otherwise the
        // message is reported failed at once. Other message types and contact types other than 1
        // fall through with no send and no notification.
        if(tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            if (message.getMsgType().equals(MTMessageType.TEXT) || message.getMsgType().equals(MTMessageType.ENTRY_ROOM)
                || message.getMsgType().equals(MTMessageType.LEAVE_ROOM)) {

                // 直播间
                if (message.getContactType().equals(1)) {
                    // 直播间先判断是否有图片
                    if (GeneralUtils.isNotNullOrEmpty(message.getMediaUrl())) {

                        // A message with a media URL is not sent here: it joins its group's
                        // pending list and is sent later from uploadSuccess, once the image URL
                        // has replaced its content.
                        groupMessageDB_file=getSendRtcRoomMsg(message);
                        //当判断出消息为直播间的话 维护两个队列变量。
                        if(map.containsKey(message.getToGroupId())){
                            list_upLoadFileTime_Group= map.get(message.getToGroupId());
                        }else{
                            list_upLoadFileTime_Group=new ArrayList<MessageInfo>();
                        }
                        list_upLoadFileTime_Group.add(message);

                        // Keeps the pending list sorted, since uploadSuccess treats element 0 as
                        // the oldest message still waiting for its upload.
                        Collections.sort(list_upLoadFileTime_Group, msgComparator);
                        map.put(message.getToGroupId(),list_upLoadFileTime_Group);

                        // The first argument supplies the media path for the upload and the last
                        // one reaches the upload callbacks.
                        upLoad2HttpFileSrv(message, message.getSvrMsgId(), message);
                    } else {
                        // Messages without media skip both queues and go out immediately with
                        // receipt and timeout tracking.
                        sendRtcRoomMsg(message, getSendRtcRoomMsg(message), false);
                    }
                }
            }
        } else {
            notifyMessageSendFail(message);
        }
        return null;
    }


    /**
     * Marks the message failed (status 0), drops it from its group's pending list and publishes
     * the update. If that empties the pending list, the group's ready messages are all sent,
     * because no older message is left to wait for.
     */
    private void notifyMessageSendFail(MessageInfo message){
        Integer contactType = message.getContactType();
        message.setSendStatus(0);

        if (contactType.equals(1)){
            List<MessageInfo> list=null;
            if(message.getToGroupId() != null) {
                list=map.get(message.getToGroupId());
            }
            if (list != null){
                Iterator<MessageInfo> iterator= list.iterator();
                while (iterator.hasNext()){
                    MessageInfo messageInfo = iterator.next();
                    // Every entry with the same svrMsgId is removed, not only the first one.
                    if (messageInfo.getSvrMsgId().equals(message.getSvrMsgId())){
                        iterator.remove();
                    }
                }

                map.remove(message.getToGroupId());
                // Putting the list back keeps the group key present even when the list is now
                // empty.
                map.put(message.getToGroupId(), list);

                // Example: pending [A], ready [B, C]; A fails, pending becomes empty, so B and C
                // are sent in list order, one second apart.
                if (list.size() == 0){
                    if (map_ready.containsKey(message.getToGroupId())){

                        list_upLoadFileTime_ready_Group=map_ready.get(message.getToGroupId());
                        if (list_upLoadFileTime_ready_Group != null && list_upLoadFileTime_ready_Group.size() >0 ){
                            for(MessageInfo messageInfo : list_upLoadFileTime_ready_Group){
                                groupMessageDB_file = getGroupMessageModel(messageInfo);

                                sendRtcRoomMsg(messageInfo, groupMessageDB_file, false);
                                try {
                                    // Blocks the calling thread for one second between ready
                                    // sends.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The key comes from the first ready message, which belongs to the
                            // same group as the failed one.
                            map_ready.remove(list_upLoadFileTime_ready_Group.get(0).getToGroupId());
                        }
                    }

                }
            }
        }

        // Published for every failed message, whatever its contact type.
        MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_RTC_ROOM_UPDATE_MSG, message));
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
    }

    /**
     * Copies the stored fields into a GroupMessage protobuf and sends it with the RTC room message
     * command, returning asynSend's result. With isScanned false the message is registered as
     * async content so its receipt or timeout can be matched back; every call here passes false.
     * An exception returns -1 and reports the message failed, which may in turn flush the group's
     * ready list.
     */
    private int sendRtcRoomMsg(final MessageInfo message, final GroupMessageDB groupMessageDB_file, boolean isScanned) {
        try {
            Messages.GroupMessage.Builder reqBuilder = Messages.GroupMessage.newBuilder();
            reqBuilder.setMsg(groupMessageDB_file.getMsg());
            reqBuilder.setMsgMeta(groupMessageDB_file.getMsgMeta());
            reqBuilder.setMsgType(Messages.MessageType.valueOf(groupMessageDB_file.getMsgType()));
            reqBuilder.setUserId(groupMessageDB_file.getUserId());
            reqBuilder.setGroupId(groupMessageDB_file.getGroupId());
            reqBuilder.setTimestamp(groupMessageDB_file.getTimestamp());
            reqBuilder.setSvrMsgId(groupMessageDB_file.getSvrMsgId());
            reqBuilder.setFromUserName(groupMessageDB_file.getFromUserName());
            reqBuilder.setGroupName(groupMessageDB_file.getGroupName());

            if (!isScanned) {
                // The message itself is the async parameter that onReceipt and onTimeout read
                // back.
                AsynContent asyn = new AsynContent(MTCmd.RTC_ROOM_MESSAGE.getValue(), 30,
                    30, 1, message);
                // 发送消息
                return asynSend(MTCmd.RTC_ROOM_MESSAGE.getValue(), reqBuilder.build(), asyn);
            } else {
                return asynSend(MTCmd.RTC_ROOM_MESSAGE.getValue(), reqBuilder.build());
            }
        } catch (Exception e) {
            notifyMessageSendFail(message);
            e.printStackTrace();
            logger.error(e);
            return -1;
        }
    }

    /**
     * Maps a MessageInfo onto a new GroupMessageDB, using the current user as both owner and
     * sender and the own account name as sender name. Any exception is only logged and the partly
     * filled object is still returned, so callers cannot rely on every field being set.
     */
    public GroupMessageDB getSendRtcRoomMsg(final MessageInfo m) {
        final GroupMessageDB groupMessageDB = new GroupMessageDB();
        try {
            groupMessageDB.setGroupUserId(getUserId());
            groupMessageDB.setMsgType(m.getMsgType().value());
            groupMessageDB.setMsg(m.getMessage());
            groupMessageDB.setUserId(getUserId());
            groupMessageDB.setGroupId(m.getToGroupId());
            groupMessageDB.setGroupName(m.getGroupName());
            groupMessageDB.setMediaUrl(m.getMediaUrl());
            groupMessageDB.setSvrMsgId(m.getSvrMsgId());
            if (GeneralUtils.isNotNull(m.getResend())) {
                groupMessageDB.setResend(m.getResend());
            }
            groupMessageDB.setTimestamp(m.getTimestamp());
            System.out.print("time:"+m.getTimestamp()+";msg："+m.getMessage());
            groupMessageDB.setFromUserName(MTCoreData.getDefault().getSelfInfo().getAccount().getUserName());
            groupMessageDB.setMsgMeta(GsonHelper.toJson(m.getMsgMeta()));
            groupMessageDB.setMediaPlayed(false);
            // 若sendStatus为空, 表示消息发送中, 将其定 义为 null
            // 0: 否
            // 1: 已发送
            groupMessageDB.setSendStatus(m.getSendStatus() == 1 ? Boolean.valueOf(true)
                : m.getSendStatus() == 0 ? Boolean.valueOf(false) : null);
        } catch (Exception e) {
            logger.error(e);
        }
        return groupMessageDB;
    }

    /**
     * Same mapping as getSendRtcRoomMsg without the console print; used for every queued send
     * after an upload result or a failure.
     */
    public GroupMessageDB getGroupMessageModel(final MessageInfo m) {
        final GroupMessageDB groupMessageDB = new GroupMessageDB();
        try {
            groupMessageDB.setGroupUserId(getUserId());
            groupMessageDB.setMsgType(m.getMsgType().value());
            groupMessageDB.setMsg(m.getMessage());
            groupMessageDB.setUserId(getUserId());
            groupMessageDB.setGroupId(m.getToGroupId());
            groupMessageDB.setGroupName(m.getGroupName());
            groupMessageDB.setMediaUrl(m.getMediaUrl());
            groupMessageDB.setSvrMsgId(m.getSvrMsgId());
            if (GeneralUtils.isNotNull(m.getResend())) {
                groupMessageDB.setResend(m.getResend());
            }
            groupMessageDB.setTimestamp(m.getTimestamp());
            groupMessageDB.setFromUserName(MTCoreData.getDefault().getSelfInfo().getAccount().getUserName());
            groupMessageDB.setMsgMeta(GsonHelper.toJson(m.getMsgMeta()));
            groupMessageDB.setMediaPlayed(false);
            // 若sendStatus为空, 表示消息发送中, 将其定 义为 null
            // 0: 否
            // 1: 已发送
            groupMessageDB.setSendStatus(m.getSendStatus() == 1 ? Boolean.valueOf(true)
                : m.getSendStatus() == 0 ? Boolean.valueOf(false) : null);
        } catch (Exception e) {
            logger.error("getGroupMessageModel "+e);
        }
        return groupMessageDB;
    }

    /**
     * Runs when an image upload finishes. It builds the room image URL from the file id and the
     * local bitmap's width and height and writes it into the JSON body as content. It then uses
     * timestamp order to send this message now, park it in the ready list, or flush older ready
     * messages.
     */
    private void uploadSuccess(String taskId, String downloadId, String uuid, MessageInfo msg) {
        logger.debug("uploadSuccess taskId:" + taskId + "\t fileId :" + downloadId);
        //读取本地图片以获取宽高
        Bitmap bitmap=DensityUtil.getLoacalBitmap(msg.getMediaUrl());
        String downloadId_b=MTRuntime.getRtcRoomImageDownloadUrl(downloadId,bitmap.getWidth(),bitmap.getHeight());
        RtcRoomTextMsg rtcRoomTextMsg= JSON.parseObject(msg.getMessage(),RtcRoomTextMsg.class);
        rtcRoomTextMsg.setContent(downloadId_b);
        msg.setMessage(JSON.toJSONString(rtcRoomTextMsg));
        Integer contactType = msg.getContactType();

        if(contactType.equals(1)){
            List<MessageInfo> msgList = map.get(msg.getToGroupId());
            Iterator<MessageInfo> iterator= msgList.iterator();
            while (iterator.hasNext()){
                MessageInfo messageInfo = iterator.next();
                // Swaps the pending entry with the same svrMsgId for msg; msg is appended and the
                // list is re-sorted by timestamp.
                if (messageInfo.getSvrMsgId().equals(msg.getSvrMsgId())){
                    iterator.remove();
                    break;
                }
            }
            // Re-adding msg makes the list hold this very instance, which the reference check
            // below relies on.
            msgList.add(msg);
            Collections.sort(msgList, msgComparator);
        }

        //图片上传成功将第一条msg从缓存中移除并发送

        if (contactType.equals(1)) {
            List<MessageInfo> msgList = map.get(msg.getToGroupId());

            if (map_ready.containsKey(msg.getToGroupId())) {
                list_upLoadFileTime_ready_Group = map_ready.get(msg.getToGroupId());
            } else {
                list_upLoadFileTime_ready_Group = new ArrayList<>();
            }

            // Reference check: msg is the oldest pending message only if it is the object at the
            // head of the sorted list.
            if (msg == msgList.get(0)) {
                // With other uploads still pending, the oldest message is sent straight away and
                // the ready list is left for a later call.
                if (msgList.size()>1){
                    msgList.remove(msg);
                    groupMessageDB_file = getGroupMessageModel(msg);
                    sendRtcRoomMsg(msg, groupMessageDB_file, false);
                    map.remove(msg.getToGroupId());
                    map.put(msg.getToGroupId(), msgList);
                    return;
                }else if (msgList.size()==1){
                    msgList.remove(msg);
                    list_upLoadFileTime_ready_Group.add(msg);
                }
                Collections.sort(list_upLoadFileTime_ready_Group, msgComparator);
                for(MessageInfo readyMsg : list_upLoadFileTime_ready_Group){
                    groupMessageDB_file = getGroupMessageModel(readyMsg);
                    sendRtcRoomMsg(readyMsg, groupMessageDB_file, false);
                }
                map_ready.remove(list_upLoadFileTime_ready_Group.get(0).getToGroupId());
                map.remove(msg.getToGroupId());
            } else {
                // Example: pending [A t=1, B t=2]; B finishes first, moves to ready and waits
                // since A is older; when A finishes it is the only pending entry, joins ready as
                // [A, B], and both go out in that order.
                list_upLoadFileTime_ready_Group.add(msg);
                msgList.remove(msg);
                Collections.sort(msgList, msgComparator);
                Collections.sort(list_upLoadFileTime_ready_Group, msgComparator);
                if(map.containsKey(msg.getToGroupId())){
                    map.remove(msg.getToGroupId());
                }

                map.put(msg.getToGroupId(),msgList);
                if(map_ready.containsKey(msg.getToGroupId())){
                    map_ready.remove(msg.getToGroupId());
                }

                map_ready.put(msg.getToGroupId(),list_upLoadFileTime_ready_Group);
                // No upload is left pending, so all ready messages are sent and the group's ready
                // entry is removed.
                if (msgList.size() == 0){
                    for(MessageInfo m : list_upLoadFileTime_ready_Group){

                        groupMessageDB_file = getGroupMessageModel(m);

                        sendRtcRoomMsg(m,groupMessageDB_file, false);
                    }

                    map_ready.remove(list_upLoadFileTime_ready_Group.get(0).getToGroupId());
                } else {
                    // Timestamp check: the head of the ready list is sent and dropped while it is
                    // older than the head of the pending list.
                    while (!list_upLoadFileTime_ready_Group.isEmpty()
                            && msgComparator.compare(list_upLoadFileTime_ready_Group.get(0), msgList.get(0)) < 0){
                        // Each turn sends the ready head, drops it and stores the shortened list
                        // again under the same group id.
                        String toGroupId = list_upLoadFileTime_ready_Group.get(0).getToGroupId();
                        groupMessageDB_file = getGroupMessageModel(list_upLoadFileTime_ready_Group.get(0));

                        sendRtcRoomMsg(list_upLoadFileTime_ready_Group.get(0),groupMessageDB_file, false);
                        list_upLoadFileTime_ready_Group.remove(0);


                        map_ready.remove(toGroupId);
                        map_ready.put(toGroupId,list_upLoadFileTime_ready_Group);
                    }
                }
            }
        }
    }

    /**
     * Upload failure and cancellation share the send-failure path, which also releases ready
     * messages if this was the last pending one.
     */
    private void uploadFailed(MessageInfo msg) {
        notifyMessageSendFail(msg);
    }

    private void uploadCanceled(String taskId, MessageInfo msg) {
        logger.debug("uploadCanceled taskId:" + taskId);
        uploadFailed(msg);
    }


    /**
     * 上传图片
     * @param message
     * @param serverMsgId
     * @param msg
     */
    private void upLoad2HttpFileSrv(final MessageInfo message, final String serverMsgId, final MessageInfo msg) {
        // Queues an HTTP upload of the local image as type "picture". The callbacks route to
        // uploadSuccess, uploadFailed or uploadCanceled; an exception while queuing counts as a
        // failed upload, and progress reports are ignored.
        try {
            // 添加上传任务
            this.addUploadTask(message.getMediaUrl(), "picture", new MsgFileTaskCallback() {
                @Override
                public void onSuccessful(String taskId, String downloadId) {
                    logger.debug("taskId :" + taskId);
                    uploadSuccess(taskId, downloadId, serverMsgId, msg);
                }

                @Override
                public void onFailure(String taskId, Throwable cause) {
                    logger.debug("taskId 音频上传失败:" + taskId);
                    uploadFailed(msg);
                }

                @Override
                public void onCanceled(String taskId) {
                    logger.debug("taskId 音频上传取消:" + taskId);
                    uploadCanceled(taskId, msg);
                }

                @Override
                public void onProcess(String taskId, long offSet, long fileLen) {

                }
            });

        } catch (Exception e) {
            // 上传有异常, 处理失败情况
            logger.debug("音频上传有异常:");
            uploadFailed(msg);
            e.printStackTrace();
            logger.error(e);
        }
    }


    @Override
    public boolean onReceipt(TMProtocol receiveMessage) {
        // Looks up the async content by the key derived from the response's client sequence id;
        // without a match the receipt goes straight to the base processor.
        logger.debug("onReceipt  getCliSeqId:" + IDGenerator.getKeyUseCliSeqId(receiveMessage.getHead().getCliSeqId()));
        AsynContent asynContent =
            AsynTimeoutChecker.getDefault().findContent(
                IDGenerator.getKeyUseCliSeqId(receiveMessage.getHead().getCliSeqId()));
        if (asynContent == null) {
            logger.debug("content == null");
            return super.onReceipt(receiveMessage);
        }
        // The parameter is the MessageInfo stored by sendRtcRoomMsg; it is marked sent (status 1)
        // and, for contact type 1, published.
        MessageInfo message1 = (MessageInfo) asynContent.parameter;
        if (message1 == null) {
            logger.debug("message1 == null");
        } else {
            message1.setSendStatus(1);
        }

        if (message1 != null && message1.getContactType().equals(1)) {
            MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_RTC_ROOM_UPDATE_MSG, message1));
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
        }
        return super.onReceipt(receiveMessage);
    }

    @Override
    public void onTimeout(MessageInfo message) {
        // 0: 否
        // 1: 已发送成功
        message.setSendStatus(0);
        // Unlike notifyMessageSendFail, a timeout leaves the pending and ready lists untouched.
        MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_RTC_ROOM_UPDATE_MSG, message));
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
        super.onTimeout(message);
    }

    /**
     * Orders messages by ascending timestamp, and two messages compare as equal when either is
     * null. Used to sort pending and ready lists and to compare their heads.
     */
    public class MessageVMComparator implements Comparator {
        /**
         * 用于消息的排序 （按时间戳升序）
         */
        @Override
        public int compare(Object msg1, Object msg2) {
            if (msg1 == null || msg2 == null) {
                return 0;
            }
            MessageInfo m1 = (MessageInfo) msg1;
            MessageInfo m2 = (MessageInfo) msg2;
            return Long.compare(m1.getTimestamp(), m2.getTimestamp());
        }
    }

    /**
     * Does nothing, so a redo request has no effect for this processor.
     */
    @Override
    public void redoRequest(String uuid, MessageInfo message) {

    }
}
