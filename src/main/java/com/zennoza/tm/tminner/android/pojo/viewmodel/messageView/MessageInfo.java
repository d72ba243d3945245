/*
 * Builds one in-memory chat message, either fresh from the constructor or from a stored
 * official-account, device, person or group row, and lets callers rewrite its media metadata
 * before sending. Each parseFrom overload copies row fields, tags contactType, and maps the stored
 * send flag onto the SEND_STATUS constants. The device, person and group overloads also turn the
 * stored JSON meta string into a MessageMeta, falling back to an empty one marked
 * ERROR_META_MESSAGE. The resetMedia and resetRtcMedia methods each put a new CustomMeta into
 * msgMeta for a picture, video, voice file, shared or offline file, text or call. They rely on
 * msgMeta being non-null, which the constructor provides. getMediaSize reads back the first media
 * descriptor's width and height.
 */
package com.zennoza.tm.tminner.android.pojo.viewmodel.messageView;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta.CustomMeta;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta.MultiMediaDescriptor;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta.RtcInfo;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta.VideoInfo;
import com.zennoza.tm.tminner.android.pojo.message.MutilMediaType;
import com.zennoza.tm.tminner.android.pojo.message.OfficialMsgFromTypeEnum;
import com.zennoza.tm.tminner.android.pojo.message.OfficialMsgShowTypeEnum;
import com.zennoza.tm.tminner.android.pojo.message.OfficialMsgTypeEnum;
import com.zennoza.tm.tminner.android.pojo.message.PictureExtend;
import com.zennoza.tm.tminner.android.pojo.message.VideoExtend;
import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.utility.IDGenerator;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DeviceMessage;
import greendao.gen.GroupMessageDB;
import greendao.gen.OfficialAccountMsg;
import greendao.gen.PersonMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * provide a generic structure to receive message sent out or send in.<br>
 * <p/>
 * it's composed of three key parts:<br>
 * part 1. a meta info of a message such as: create time, send/receive user
 * info, message type and etc.<br>
 * part 2. a message content.<br>
 * part 3. a message meta info in details
 */
public class MessageInfo implements AbstractModel {

    /**
     * Filled only by parseFrom(OfficialAccountMsg), from the stored numeric type string through
     * OfficialMsgTypeEnum.parse, and only when that string is non-empty.
     */
    private OfficialMsgTypeEnum officialMsgType;
    private String mediaUrl;
    /**
     * Raw meta string of an official-account message, kept as text; that overload never parses it
     * into msgMeta.
     */
    private String officialMsgMate;
    private String officialAccountId;
    private String message;
    private String groupName;
    private String inviterId;
    /**
     * Set by the parseFrom overloads to 0 for person rows, 1 for group rows, 3 for
     * official-account rows and 4 for device rows; a freshly constructed object keeps 0.
     */
    private int contactType;
    private MTMessageType msgType;
    /**
     * message content of details
     */
    private MessageMeta msgMeta;
    private String toUserId;
    private String toGroupId;
    private String fromUserId;
    private String svrMsgId;
    /**
     * Boxed, but the constructor sets false and every parseFrom leaves a non-null value; only a
     * direct setResend(null) leaves it null.
     */
    private Boolean resend;
    private String fromUserName;
    private Integer extra;
    private long timestamp;
    private boolean isSync;
    private boolean readyToPush;
    private Boolean mediaPlayed;
    /**
     * Public, so it can be written directly as well as through setViewReply; false by default.
     */
    public boolean isViewReply = false;//判断回复
    /**
     * Starts at SEND_STATUS_SENDING (-1); the constructor assigns the same value again and each
     * parseFrom overwrites it from the stored status.
     */
    private int sendStatus = -1;
    private String sendId; //发送方id

    private String title;

    private int fromEquipment;
    private int   toEquipment;

    /**
     * Display style of an official-account message, set only when the stored show-type string is
     * non-empty.
     */
    private OfficialMsgShowTypeEnum ShowType;

    public int getFromEquipment() {
        return fromEquipment;
    }

    public void setFromEquipment(int fromEquipment) {
        this.fromEquipment = fromEquipment;
    }

    public int getToEquipment() {
        return toEquipment;
    }

    public void setToEquipment(int toEquipment) {
        this.toEquipment = toEquipment;
    }

    public String getOfficialMsgMate() {
        return officialMsgMate;
    }

    public void setOfficialMsgMate(String officialMsgMate) {
        this.officialMsgMate = officialMsgMate;
    }

    public String getOfficialAccountId() {
        return officialAccountId;
    }

    public void setOfficialAccountId(String officialAccountId) {
        this.officialAccountId = officialAccountId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public OfficialMsgShowTypeEnum getShowType() {
        return ShowType;
    }

    public void setShowType(OfficialMsgShowTypeEnum showType) {
        ShowType = showType;
    }

    public OfficialMsgFromTypeEnum getFromType() {
        return fromType;
    }

    public void setFromType(OfficialMsgFromTypeEnum fromType) {
        this.fromType = fromType;
    }

    /**
     * Filled only by parseFrom(OfficialAccountMsg) when the stored from-type string is non-empty.
     */
    private OfficialMsgFromTypeEnum fromType;

    public OfficialMsgTypeEnum getOfficialMsgType() {
        return officialMsgType;
    }

    public void setOfficialMsgType(OfficialMsgTypeEnum officialMsgType) {
        this.officialMsgType = officialMsgType;
    }

    //是否发送成功
    public static final int SEND_STATUS_SENDING = -1;
    /**
     * Device, person and group rows map their stored Boolean onto these values: true to 1, false
     * to 0, null to -1. Official-account rows use a string status instead.
     */
    public static final int SEND_STATUS_FAILED = 0;
    public static final int SEND_STATUS_SUCCESS = 1;

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    /**
     * Public reference to a UI view tied to this message; nothing in this class sets or clears it
     * apart from setView.
     */
    public View view;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Integer getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    /**
     * Per-instance logger, used only in the meta-parsing catch blocks of the parseFrom overloads.
     */
    private L logger = new L(MessageInfo.class.getSimpleName());


    public Boolean getMediaPlayed() {
        return mediaPlayed;
    }

    public void setMediaPlayed(Boolean mediaPlayed) {
        this.mediaPlayed = mediaPlayed;
    }

    public String getToGroupId() {
        return toGroupId;
    }

    public void setToGroupId(String toGroupId) {
        this.toGroupId = toGroupId;
    }

    public Boolean getResend() {
        return resend;
    }

    public void setResend(Boolean resend) {
        this.resend = resend;
    }

    public Integer getExtra() {
        return extra;
    }

    public void setExtra(Integer extra) {
        this.extra = extra;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MTMessageType getMsgType() {
        return msgType;
    }

    public void setMsgType(MTMessageType msgType) {
        this.msgType = msgType;
    }

    public MessageMeta getMsgMeta() {
        return msgMeta;
    }

    public void setMsgMeta(MessageMeta msgMeta) {
        this.msgMeta = msgMeta;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSync() {
        return isSync;
    }

    public boolean isReadyToPush() {
        return readyToPush;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getInviterId() {
        return inviterId;
    }

    public String getSvrMsgId() {
        return svrMsgId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSync(boolean isSync) {
        this.isSync = isSync;
    }

    public void setReadyToPush(boolean readyToPush) {
        this.readyToPush = readyToPush;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setInviterId(String inviterId) {
        this.inviterId = inviterId;
    }

    public void setSvrMsgId(String svrMsgId) {
        this.svrMsgId = svrMsgId;
    }

    /**
     * msgMeta gets an empty CustomMeta so the resetMedia methods can call msgMeta.setCustomMeta
     * without a null check. svrMsgId gets an id from IDGenerator.getLocalMessageId so each
     * instance carries one from the start, and the parseFrom overloads overwrite it with the
     * stored id.
     */
    public MessageInfo() {
        msgMeta = new MessageMeta();
        msgMeta.setCustomMeta(new CustomMeta());
        this.svrMsgId = IDGenerator.getLocalMessageId();
        this.sendStatus = SEND_STATUS_SENDING;
        this.resend = false;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public boolean isViewReply() {
        return isViewReply;
    }

    public void setViewReply(boolean viewReply) {
        isViewReply = viewReply;
    }

    /**
     * Copies an official-account row with contactType 3. The meta string stays raw in
     * officialMsgMate. Each enum is parsed only from a non-empty string, otherwise it keeps its
     * prior value. A non-numeric string makes Integer.valueOf throw NumberFormatException, and
     * this method has no try block to catch it.
     */
    public void parseFrom(OfficialAccountMsg messageDB) {
        setMessage(messageDB.getMsg());
        setContactType(3);
        setOfficialMsgMate(messageDB.getMeta());

        if(GeneralUtils.isNotNullOrEmpty(messageDB.getFromType())){
            setFromType(OfficialMsgFromTypeEnum.parse(Integer.valueOf(messageDB.getFromType())));
        }

        if(GeneralUtils.isNotNullOrEmpty(messageDB.getMsgType())){
            OfficialMsgTypeEnum ot= OfficialMsgTypeEnum.parse(
                    Integer.valueOf(messageDB.getMsgType()));
            setOfficialMsgType(ot);

        }

        if(GeneralUtils.isNotNullOrEmpty(messageDB.getShowType())){
            setShowType(OfficialMsgShowTypeEnum.parse(
                    Integer.valueOf(messageDB.getShowType())));
        }

        this.svrMsgId = messageDB.getSvrMsgId();
        this.setTimestamp(messageDB.getTimestamp());
        this.setOfficialAccountId(messageDB.getOfficialAccountId());
        this.fromUserId=messageDB.getFromUserId();
        this.sendId =messageDB.getSendId();
        this.title =messageDB.getTitle();

        // Any stored index other than "0" marks the message as resent, so "0" gives false and "2"
        // gives true; a null index keeps the constructor's false.
        if(GeneralUtils.isNotNull(messageDB.getIndex()))
            this.resend = !messageDB.getIndex().equals("0");

        // Status "1" means sent and any other string means failed. Unlike the other overloads, a
        // missing status counts as success rather than sending.
        if(GeneralUtils.isNotNull(messageDB.getStatus()))
            this.sendStatus = messageDB.getStatus().equals("1") ? SEND_STATUS_SUCCESS : SEND_STATUS_FAILED;  //是否发送
        else
            this.sendStatus = SEND_STATUS_SUCCESS;

    }

    /**
     *从数据库对象转换到业务对象,设备信息特殊存储
     * @param deviceMessage
     */
    public void parseFrom(DeviceMessage deviceMessage) {
        // Device row with contactType 4. The outer catch only prints the stack trace, so after a
        // throw the object keeps whatever fields were copied before it.
        try {
            setMessage(deviceMessage.getMsg());
            setContactType(4);
            setMsgType(MTMessageType.parse(deviceMessage.getMsgType()));
            try {
                // Writes "" back into the caller's DeviceMessage, so the startsWith checks below
                // never see null.
                if (deviceMessage.getMeta() == null) {
                    deviceMessage.setMeta("");
                }
                // Meta beginning with the "s" key is not parsed: the message gets an empty media
                // list and keeps its stored type.
                if (deviceMessage.getMeta().startsWith("{\"s\":")) {
                    MessageMeta messageMeta = new MessageMeta();
                    MessageMeta.CustomMeta  customMeta = new CustomMeta();
                    List<MultiMediaDescriptor> multiMediaList = new ArrayList<MultiMediaDescriptor>();
                    customMeta.setMultiMedias(multiMediaList);
                    messageMeta.setCustomMeta(customMeta);
                    setMsgMeta(messageMeta);
                } else if(deviceMessage.getMeta().startsWith("{\"cids\":")){
                    // Meta beginning with the "cids" key also gets an empty media list, but its
                    // type is forced to ERROR_META_MESSAGE.
                    MessageMeta messageMeta = new MessageMeta();
                    MessageMeta.CustomMeta  customMeta = new CustomMeta();
                    List<MultiMediaDescriptor> multiMediaList = new ArrayList<>();
                    customMeta.setMultiMedias(multiMediaList);
                    messageMeta.setCustomMeta(customMeta);
                    setMsgMeta(messageMeta);
                    setMsgType(MTMessageType.ERROR_META_MESSAGE);
                }else {
                    // Any other meta is parsed by fastjson into MessageMeta, and a parse failure
                    // lands in the catch below.
                    setMsgMeta(JSONObject.parseObject(deviceMessage.getMeta(), MessageMeta.class));
                }
            } catch (Exception e) {
                // On any parse failure the meta still ends up with a CustomMeta holding a
                // non-null, empty media list, and the type becomes ERROR_META_MESSAGE.
                MessageMeta messageMeta = new MessageMeta();
                MessageMeta.CustomMeta  customMeta = new CustomMeta();
                List<MultiMediaDescriptor> multiMediaList = new ArrayList<MultiMediaDescriptor>();
                customMeta.setMultiMedias(multiMediaList);
                messageMeta.setCustomMeta(customMeta);
                setMsgMeta(messageMeta);
                setMsgType(MTMessageType.ERROR_META_MESSAGE);
                e.printStackTrace();
                logger.error( e);
            }
            // A null stored flag becomes false; unboxing a null Boolean directly would throw
            // NullPointerException.
            this.resend = deviceMessage.getResend()==null?false:deviceMessage.getResend();
            this.svrMsgId = deviceMessage.getSvrMsgId();
            this.setTimestamp(deviceMessage.getTimestamp());
            // Device rows keep their media path in the local-file column.
            this.mediaUrl = deviceMessage.getLocalFile();
            // true gives 1 (sent), false gives 0 (failed), and a null flag gives -1 (sending).
            if(GeneralUtils.isNotNull(deviceMessage.getSendStatus()))
                this.sendStatus = deviceMessage.getSendStatus() ? SEND_STATUS_SUCCESS:SEND_STATUS_FAILED;
            else
                this.sendStatus = SEND_STATUS_SENDING;
            this.setMediaPlayed(deviceMessage.getPlay());
            this.fromEquipment=deviceMessage.getFromEquipment();
            this.toEquipment=deviceMessage.getToequipment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *从数据库对象转换到业务对象
     * @param personMessage
     */
    public void parseFrom(PersonMessage personMessage) {
        // One-to-one chat row with contactType 0. The stored friend uid becomes fromUserId. The
        // meta handling and the partial-copy behaviour of the outer catch match the device
        // overload.
        try {
            setMessage(personMessage.getMsg());
            setContactType(0);
            setExtra(personMessage.getExtra());
            setFromUserId(personMessage.getFriendUid());
            setToUserId(personMessage.getToUserId());
            setMsgType(MTMessageType.parse(personMessage.getMsgType()));
            try {
                // Replaces a null meta with "" on the passed PersonMessage itself, before the
                // prefix checks.
                if (personMessage.getMsgMeta() == null) {
                    personMessage.setMsgMeta("");
                }
                if (personMessage.getMsgMeta().startsWith("{\"s\":")) {
                    MessageMeta messageMeta = new MessageMeta();
                    MessageMeta.CustomMeta  customMeta = new CustomMeta();
                    List<MultiMediaDescriptor> multiMediaList = new ArrayList<MultiMediaDescriptor>();
                    customMeta.setMultiMedias(multiMediaList);
                    messageMeta.setCustomMeta(customMeta);
                    setMsgMeta(messageMeta);
                } else if(personMessage.getMsgMeta().startsWith("{\"cids\":")){
                    MessageMeta messageMeta = new MessageMeta();
                    MessageMeta.CustomMeta  customMeta = new CustomMeta();
                    List<MultiMediaDescriptor> multiMediaList = new ArrayList<>();
                    customMeta.setMultiMedias(multiMediaList);
                    messageMeta.setCustomMeta(customMeta);
                    setMsgMeta(messageMeta);
                    setMsgType(MTMessageType.ERROR_META_MESSAGE);
                }else {
                    // Only meta without the "s" or "cids" prefix reaches this fastjson parse.
                    setMsgMeta(JSONObject.parseObject(personMessage.getMsgMeta(), MessageMeta.class));
                }
            } catch (Exception e) {
                // A parse failure yields an empty media list and ERROR_META_MESSAGE, and is logged
                // through logger.
                MessageMeta messageMeta = new MessageMeta();
                MessageMeta.CustomMeta  customMeta = new CustomMeta();
                List<MultiMediaDescriptor> multiMediaList = new ArrayList<MultiMediaDescriptor>();
                customMeta.setMultiMedias(multiMediaList);
                messageMeta.setCustomMeta(customMeta);
                setMsgMeta(messageMeta);
                setMsgType(MTMessageType.ERROR_META_MESSAGE);
                e.printStackTrace();
                logger.error( e);
            }
            // This may store null; the assignment a few lines below replaces a null with false.
            this.setResend(personMessage.getResend());
            this.svrMsgId = personMessage.getSvrMsgId();
            this.setFromUserName(personMessage.getFromUserName());
            this.setTimestamp(personMessage.getTimestamp());
            // Null readyToPush and sync flags both read as false.
            this.readyToPush = personMessage.getReadyToPush()==null?false:personMessage.getReadyToPush();
            this.isSync = personMessage.getSync()==null?false:personMessage.getSync();
            this.resend = personMessage.getResend()==null?false:personMessage.getResend();
            this.mediaUrl = personMessage.getMediaUrl();
            // Same mapping as device rows: true to 1, false to 0, null to -1.
            if(GeneralUtils.isNotNull(personMessage.getSendStatus()))
                this.sendStatus = personMessage.getSendStatus() ? SEND_STATUS_SUCCESS:SEND_STATUS_FAILED;
            else
                this.sendStatus = SEND_STATUS_SENDING;
            this.setMediaPlayed(personMessage.getMediaPlayed());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *从数据库对象转换到业务对象
     * @param groupMessage
     */
    public  void parseFrom(GroupMessageDB groupMessage){
        // Group row with contactType 1. The sending member's id becomes fromUserId and the group
        // id becomes toGroupId.
        try {
            setMessage(groupMessage.getMsg());
            setContactType(1);
            setMsgType(MTMessageType.parse(groupMessage.getMsgType()));
            // 消息类型 33 不解析元数据
            if (groupMessage.getMsgType() != MTMessageType.DEPT_GROUP_WELCOME.value()) {
                // Only non-welcome messages get here. A DEPT_GROUP_WELCOME message skips parsing
                // and keeps its current msgMeta, which for a fresh object is the constructor's
                // empty one. There is no "s"-prefix shortcut here, so such meta goes straight to
                // fastjson.
                try {
                    if(groupMessage.getMsgMeta() == null){
                        groupMessage.setMsgMeta("");
                    }
                    // Meta with the "cids" key gets an empty media list and ERROR_META_MESSAGE,
                    // without being parsed.
                    if(groupMessage.getMsgMeta().startsWith("{\"cids\":")){
                        MessageMeta messageMeta = new MessageMeta();
                        MessageMeta.CustomMeta  customMeta = new CustomMeta();
                        List<MultiMediaDescriptor> multiMediaList = new ArrayList<>();
                        customMeta.setMultiMedias(multiMediaList);
                        messageMeta.setCustomMeta(customMeta);
                        setMsgMeta(messageMeta);
                        setMsgType(MTMessageType.ERROR_META_MESSAGE);
                    }else {
                        setMsgMeta(JSONObject.parseObject(groupMessage.getMsgMeta(), MessageMeta.class));
                    }
                } catch (Exception e) {
                    // Any parse failure falls back to an empty media list and ERROR_META_MESSAGE,
                    // logged through logger.
                    MessageMeta messageMeta = new MessageMeta();
                    MessageMeta.CustomMeta  customMeta = new CustomMeta();
                    List<MultiMediaDescriptor> multiMediaList = new ArrayList<MultiMediaDescriptor>();
                    customMeta.setMultiMedias(multiMediaList);
                    messageMeta.setCustomMeta(customMeta);
                    setMsgMeta(messageMeta);
                    setMsgType(MTMessageType.ERROR_META_MESSAGE);
                    e.printStackTrace();
                    logger.error( e);
                }
            }
            // Possibly null here; the later resend assignment turns a null into false.
            this.setResend(groupMessage.getResend());
            this.setFromUserId(groupMessage.getGroupUserId());
            // 将群UID, 赋值给this.toGroupId
            this.setToGroupId(groupMessage.getGroupId());
            this.svrMsgId = groupMessage.getSvrMsgId();
            this.setTimestamp(groupMessage.getTimestamp());
            this.fromUserName = groupMessage.getFromUserName();
            this.groupName = groupMessage.getGroupName();
            this.inviterId = groupMessage.getInviterId();
            this.readyToPush = groupMessage.getReadyToPush()==null?false:groupMessage.getReadyToPush();
            this.isSync = groupMessage.getSync()==null?false:groupMessage.getSync();
            this.resend = groupMessage.getResend()==null?false:groupMessage.getResend();
            this.mediaUrl = groupMessage.getMediaUrl();
            // true gives 1, false gives 0, null gives -1.
            if(GeneralUtils.isNotNull(groupMessage.getSendStatus()))
                this.sendStatus = groupMessage.getSendStatus()?SEND_STATUS_SUCCESS:SEND_STATUS_FAILED;
            else
                this.sendStatus = SEND_STATUS_SENDING;
            this.setMediaPlayed(groupMessage.getMediaPlayed());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a new CustomMeta with a single PIC descriptor (extension code, width, height) into
     * msgMeta, replacing any earlier media list or call info, and records mediaUrl as the local
     * path.
     */
    public void resetMediaAsPicture(String mediaUrl, int pictureExtend, int width, int height) {
        this.mediaUrl = mediaUrl;
        MessageMeta.CustomMeta customMeta = new CustomMeta();
        List<MultiMediaDescriptor> mediaList = new ArrayList<MultiMediaDescriptor>();
        MultiMediaDescriptor media = new MultiMediaDescriptor();
        media.setMultiMediaType(MutilMediaType.PIC.value());
        media.setExtend(pictureExtend);
        media.setWidth(width);
        media.setHeight(height);
        mediaList.add(media);
        customMeta.setMultiMedias(mediaList);
        msgMeta.setCustomMeta(customMeta);
    }

    /**
     * Builds a single-video CustomMeta from the file at mediaUrl. MediaMetadataRetriever supplies
     * size, rotation, duration and the first frame. The frame is saved as a JPEG thumbnail whose
     * path, extension, seconds and byte size go into VideoInfo. Integer.parseInt throws
     * NumberFormatException when a metadata value is null, and nothing here catches it.
     */
    public void resetMediaAsVideo(String mediaUrl, VideoExtend extend) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        this.mediaUrl = mediaUrl;
        mmr.setDataSource(mediaUrl);
        int tmpWidth = Integer
                .parseInt(mmr
                        .extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int tmpHeight = Integer
                .parseInt(mmr
                        .extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int rotate = Integer
                .parseInt(mmr
                        .extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        int width = tmpWidth;
        int height = tmpHeight;
        // A 90 or 270 degree rotation swaps the dimensions, so 1920x1080 with rotation 90 is
        // stored as width 1080 and height 1920.
        if (rotate == 90 || rotate == 270){
            // swap
            width = width ^ height;
            // Second step of the XOR swap. With w=1920 and h=1080, w first becomes w^h, h^(w^h)
            // gives 1920 here, and the next line's w^1920 gives 1080.
            height = height ^ width;
            width = width ^ height;
        }

        String time = mmr
                .extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The first frame and the duration are both read before release() frees the retriever.
        Bitmap bitmap = mmr.getFrameAtTime(0);
        try {
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        VideoInfo videoInfo = new VideoInfo();
        OutputStream outputStream = null;
        try {
            // Thumbnails go in a VideoFrame folder under the app's external files directory, named
            // with the current millisecond time plus ".JPEG".
            File imagePathDir = new File(MTSDKCore.getDefault()
                    .getAppContext().
                            getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "VideoFrame");
            if (!imagePathDir.exists()) {
                imagePathDir.mkdirs();
            }

            File file = new File(imagePathDir, System.currentTimeMillis()
                    + ".JPEG");
            outputStream = new FileOutputStream(file);
            // Quality 100 JPEG. Only FileNotFoundException and IOException are caught below, so
            // any other exception, such as a NullPointerException, leaves this method.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            videoInfo.setVideoImageUrl(file.getAbsolutePath());
            videoInfo.setVideoImgExt(PictureExtend.JPG.value());
            // Duration arrives in milliseconds and integer division cuts it to whole seconds, so
            // 4500 gives 4.
            videoInfo.setVideoTime(Integer.parseInt(time) / 1000);
            outputStream.flush();
            outputStream.close();
            // Length is read after flush and close, so it counts every written byte; the close in
            // finally runs again on the closed stream without error.
            videoInfo.setVideoSize(file.length());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        CustomMeta customMeta = new CustomMeta();
        List<MultiMediaDescriptor> mediaList = new ArrayList<MultiMediaDescriptor>();

        MultiMediaDescriptor media = new MultiMediaDescriptor();
        media.setMultiMediaType(MutilMediaType.VIDEO.value());
        media.setExtend(extend.value());
        media.setWidth(width);
        media.setHeight(height);
        // The long file length is narrowed to int, which wraps for files over Integer.MAX_VALUE
        // bytes.
        media.setSize((int) new File(mediaUrl).length());
        media.setFileName(new File(mediaUrl).getName());
        media.setVideoInfo(videoInfo);
        customMeta.setMultiMedias(mediaList);
        mediaList.add(media);
        msgMeta.setCustomMeta(customMeta);
    }


    /**
     * Puts a new CustomMeta with a single AUDIO_FILE descriptor holding the duration in seconds
     * into msgMeta; no size or file name is stored.
     */
    public void resetMediaAsVoiceFile(String mediaUrl, int second) {
        this.mediaUrl = mediaUrl;
        MessageMeta.CustomMeta customMeta = new CustomMeta();
        List<MultiMediaDescriptor> mediaList = new ArrayList<MultiMediaDescriptor>();
        MultiMediaDescriptor media = new MultiMediaDescriptor();
        media.setMultiMediaType(MutilMediaType.AUDIO_FILE.value());
        media.setSecond(second);
        mediaList.add(media);
        customMeta.setMultiMedias(mediaList);
        msgMeta.setCustomMeta(customMeta);
    }

    /**
     * The contactType argument, not the field, chooses the descriptor. Value 1 gives
     * GROUP_SHARED_FILE with fileId in recordId and an empty group file id; any other value gives
     * OFFLINE_FILE with fileId. mediaUrl is left untouched.
     */
    public void resetMediaAsFile(int contactType, String fileName, String fileId, int fileSize) {
        MessageMeta.CustomMeta customMeta = new CustomMeta();
        List<MultiMediaDescriptor> mediaList = new ArrayList<MultiMediaDescriptor>();
        MultiMediaDescriptor descriptor = new MultiMediaDescriptor();
        if (contactType == 1) {
            descriptor.setMultiMediaType(MutilMediaType.GROUP_SHARED_FILE.value());
            descriptor.setRecordId(fileId);
            descriptor.setFileId_group("");
        } else {
            //离线文件
            descriptor.setMultiMediaType(MutilMediaType.OFFLINE_FILE.value());
            descriptor.setFileId(fileId);
        }
        descriptor.setFileName(fileName);
        descriptor.setSize(fileSize);
        mediaList.add(descriptor);
        customMeta.setMultiMedias(mediaList);
        msgMeta.setCustomMeta(customMeta);
    }

    /**
     * The new CustomMeta carries only the TEXT type, so no media list is created.
     */
    public void resetMediaAsText() {
        MessageMeta.CustomMeta customMeta = new CustomMeta();
        customMeta.setMultiMediaType(MutilMediaType.TEXT.value());
        msgMeta.setCustomMeta(customMeta);
    }

    /**
     * 获取媒体的大小
     * @return
     */
    public Point getMediaSize(){
        // Passes msgMeta through GsonHelper.toType as a MessageMeta and takes the first
        // descriptor's width and height. With no CustomMeta or an empty list it returns (0,0);
        // after resetMediaAsPicture with 640x480 it returns Point(640,480).
        MultiMediaDescriptor
                descriptor = null;
        Point size = new Point(0,0);
        MessageMeta.CustomMeta meta = GsonHelper.toType(getMsgMeta(), MessageMeta.class).getCustomMeta();
        if(meta!=null && meta.getMultiMedias()!=null && !meta.getMultiMedias().isEmpty())
            descriptor = meta.getMultiMedias().get(0);

        if(descriptor!=null) {
            size.x = descriptor.getWidth();
            size.y = descriptor.getHeight();
        }
        return size;
    }

    /**
     * Puts a new CustomMeta holding only call info (status, room id, call time, sponsoring user)
     * into msgMeta, so no media list is carried.
     */
    public void resetRtcMedia(int status, String conferenceId, int rtcTime, String sponsorUserId) {
        MessageMeta.CustomMeta customMeta = new CustomMeta();
        RtcInfo rtcInfo = new RtcInfo();
        rtcInfo.setRtcTime(rtcTime);
        rtcInfo.setRoomId(conferenceId);
        rtcInfo.setStatus(status);
        rtcInfo.setSponsor(sponsorUserId);
        customMeta.setRtcInfo(rtcInfo);
        msgMeta.setCustomMeta(customMeta);
    }
}
