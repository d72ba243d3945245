/*
 * Turns chat media descriptors into beans the UI can show, and fetches voice files in the
 * background. The single instance reads the user session, the HTTP bridge and the voice folder
 * once when it is built. Each voice request runs on a three-thread pool and tries three sources in
 * turn: an AudioBean already cached under the server message id, an .amr file already on disk, and
 * a fresh download. A shared list of file ids that are downloading stops two requests from
 * fetching the same file at once. The photo and image methods only read the message's metadata and
 * build a bean from the first media descriptor.
 */
package com.talvino.inner.util.media;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.request.file.IFileRequestResult;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.chat.adapter.MessageListAdapter;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.cache.localstorage.FileProperty;
import com.talvino.inner.bridge.cache.localstorage.LocalFileStorageManager;
import com.talvino.inner.bridge.http.OkHttpManager;
import com.talvino.inner.bridge.session.UserSession;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.testben.AudioBean;
import com.talvino.inner.testben.ImageMessageBean;
import com.talvino.inner.testben.ShowPhotoBean;
import com.talvino.inner.util.SystemAlarmManager;
import com.talvino.inner.util.media.impl.AudioDownloadCallBack;
import com.talvino.inner.util.merge.impl.MergeAudioDownloadCallBack;
import com.talvino.inner.util.message.ImageMessageUtil;
import com.talvino.inner.util.message.VideoMessageUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;

/**
 * 为了跟Native沟通而提供的服务类
 * 
 */
public final class NativeExecutorService {

    /**
     * Cache of resolved voice clips keyed by server message id, not file id; the shown code adds
     * entries but never removes them, so a clip found once is reused from memory on later calls.
     */
    private Map<String, AudioBean> mInfoMap = Collections.synchronizedMap(new HashMap<String, AudioBean>());
    /**
     * File ids with a download in flight; an id is added through addDownloadList before the
     * request and removed in the request's onCompleted callback.
     */
    private List<String> mDownLoadList = Collections.synchronizedList(new ArrayList<String>());
    private static NativeExecutorService mExecutorService;
    private Context mContext;
    /**
     * At most three voice lookups or download starts run at the same time; extra requests wait in
     * the pool's queue.
     */
    private ExecutorService mThreadService;

    private String mCurrentUserId = "";
    private String mToken     = "";

    private Gson mGson;
    private OkHttpManager mOkHttpManager;

    /**
     * Built once from the voice folder; with fileId "abc" it yields the voice folder path followed
     * by "abc.amr".
     */
    private String mAudioPathFormat = "";

    private final L logger = new L(getClass().getSimpleName());
    private String alarmUrl = "http://alerts.example/alarm";

    /**
     * Hands out the live synchronized map itself, so callers see and change the same cache the
     * download code uses.
     */
    public Map<String, AudioBean> getmInfoMap() {
        return mInfoMap;
    }


    {
        // The initializer runs once, when the single instance is first built, so the user id
        // and voice path are read only then; the token is read again before each download.
        mContext = TMApplication.getContext();
        mGson = new Gson();
        mThreadService = Executors.newFixedThreadPool(3);

        UserSession usBridge = (UserSession) BridgeFactory.getBridge("com.talvino.inner.USER_SESSION", mContext);
        mCurrentUserId = usBridge.getUserId();
        mToken = usBridge.getToken();

        mOkHttpManager = (OkHttpManager) BridgeFactory.getBridge("com.talvino.inner.HTTP", mContext);

        LocalFileStorageManager sMgr = (LocalFileStorageManager) BridgeFactory.getBridge(
                "com.talvino.inner.LOCAL_FILE_STORAGE", mContext);
        mAudioPathFormat = sMgr.getVoicePath() + "%s.amr";
    }

    private NativeExecutorService() {
    }

    /**
     * The lock makes the first call build exactly one instance, and the instance initializer with
     * its bridge lookups runs inside that call.
     */
    public static synchronized NativeExecutorService getInstance() {
        if (mExecutorService == null) {
            mExecutorService = new NativeExecutorService();
        }
        return mExecutorService;
    }

    /**
     * The path depends only on fileId, so the same file id always maps to the same local file,
     * whichever message refers to it.
     */
    public String getAudioFilePath(String fileId) {
        String filePath = String.format(mAudioPathFormat, fileId);
        return filePath;
    }

    private boolean isFileExistByFileId(String fileId) {
        return isExistFile(getAudioFilePath(fileId));
    }

    /**
     * An empty or null path counts as missing, so no File is built for it.
     */
    private boolean isExistFile(String filepath) {
        return StringUtils.isNotEmpty(filepath) && (new File(filepath)).exists();
    }

    /**
     * Adds fileId unless a download of it is already in flight, in which case it returns false.
     * The check and the add are one step, so two callers cannot both start the download.
     */
    private boolean addDownloadList(String fileId) {
        synchronized (mDownLoadList) {
            if (isDownloadListContainsFileId(fileId)) {
                return false;
            }
            return this.mDownLoadList.add(fileId);
        }
    }

    /**
     * Called only from onCompleted, so a file id that failed to download can be fetched again by a
     * later request.
     */
    private void removeDownloadFileId(String fileId) {
        this.mDownLoadList.remove(fileId);
    }

    private boolean isDownloadListContainsFileId(String fileId) {
        return this.mDownLoadList.contains(fileId);
    }

    /**
     * Reads the token from the session on each call instead of using the value cached at start,
     * and stores it back in mToken.
     */
    private String currentToken() {
        UserSession usBridge = (UserSession) BridgeFactory.getBridge("com.talvino.inner.USER_SESSION", mContext);
        mToken = usBridge.getToken();
        return mToken;
    }

    // 为了下载录音而进行的网络请求
    public void processAudioMsg(final String serMsgId, final boolean isSend, final int sendStatus,
            final MessageMeta.MultiMediaDescriptor meta, final MessageInfo msgBean,
            final MessageListAdapter.ViewHolder vh, final AudioDownloadCallBack callBack) {
        // A null descriptor ends the call with no callback at all.
        if (null == meta)
            return;
        // The lookup and the start of the download happen off the calling thread; the caller
        // learns the result only through callBack.
        mThreadService.execute(new Runnable() {

            @Override
            public void run() {
                final String fileId = meta.getFileId();

                final int durationText = meta.getSecond();
                final String localPath = getAudioFilePath(fileId);

                String mediaUrl = msgBean.getMediaUrl();
                // Sent messages whose sendStatus is not 1 are shown from the message's media url
                // without any download; a sent message with sendStatus 1 falls through to the
                // local-file and download path.
                if (isSend) {

                    meta.getFileId();
                    if (1 != sendStatus) {

                        if (GeneralUtils.isNotNullOrEmpty(mediaUrl)) {

                            // A bean cached earlier wins over the current media url, so a second
                            // call for the same server id reuses the first bean.
                            if (mInfoMap.containsKey(serMsgId)) {
                                AudioBean audioBean = mInfoMap.get(serMsgId);
                                processCallBack(callBack, isSend, sendStatus, audioBean, vh);
                            } else {
                                final AudioBean audioBean = new AudioBean(serMsgId, fileId, durationText, mediaUrl, isSend);
                                mInfoMap.put(serMsgId, audioBean);
                                processCallBack(callBack, isSend, sendStatus, audioBean, vh);
                            }

                        }
                        // Returns even when mediaUrl is empty, in which case the callback is never
                        // called.
                        return;
                    }

                    if (GeneralUtils.isNotNullOrEmpty(localPath)) {
                        // A file already on disk is used as is; the bean is cached so later calls
                        // skip the disk check.
                        if (isExistFile(localPath)) {// 本地存在，则直接使用
                            if (mInfoMap.containsKey(serMsgId)) {
                                AudioBean audioBean = mInfoMap.get(serMsgId);
                                processCallBack(callBack, isSend, sendStatus, audioBean, vh);
                            } else {
                                final AudioBean audioBean = new AudioBean(serMsgId, fileId, durationText, localPath, isSend);
                                mInfoMap.put(serMsgId, audioBean);
                                processCallBack(callBack, isSend, sendStatus, audioBean, vh);
                            }

                            return;
                        } else {
                            // 正在下载中
                            if (!addDownloadList(fileId)) {
                                return;
                            }
                            // 防止视图滑动时重复执行下载动作
                        }
                    } else { // 本地路径为空
                        if (mInfoMap.containsKey(serMsgId)) {
                            AudioBean audioBean = mInfoMap.get(serMsgId);
                            processCallBack(callBack, isSend, sendStatus, audioBean, vh);
                            return;
                        } else {
                            // 正在下载中
                            if (!addDownloadList(fileId)) {
                                return;
                            }

                            // 防止视图滑动时重复执行下载动作
                        }

                    }

                } else {
                    // Received messages check the cache first, then the local file, and only then
                    // download.
                    if (mInfoMap.containsKey(serMsgId)) {
                        AudioBean audioBean = mInfoMap.get(serMsgId);
                        processCallBack(callBack, isSend, sendStatus, audioBean, vh);
                        return;
                    } else {

                        if (isExistFile(localPath)) {
                            final AudioBean audioBean = new AudioBean(serMsgId, fileId, durationText, localPath, isSend);
                            mInfoMap.put(serMsgId, audioBean);

                            processCallBack(callBack, isSend, sendStatus, audioBean, vh);
                            return;
                        }

                        // 正在下载中
                        if (!addDownloadList(fileId)) {
                            return;
                        }

                    }
                }

                // The download url carries the token read from the current session.
                final String serverAudioUrl = APPConfiguration.getServerAudioUrl(fileId, currentToken());
                // Reached only after addDownloadList succeeded, so exactly one request per file id
                // is downloading here; the callbacks below are not posted to the handler and run
                // on whatever thread the HTTP layer uses.
                mOkHttpManager.downloadFile(FileProperty.VOICE, ChatListActivity.class.getSimpleName(), serverAudioUrl, new IFileRequestResult() {
                    @Override
                    public void onSuccessful(Object result) {
                        try {
                            // Records the local path on the descriptor before the bean is cached,
                            // so the caller's metadata points at the file.
                            meta.setFile(localPath);
                            AudioBean audioBean = new AudioBean(serMsgId, fileId, durationText, localPath, isSend);
                            mInfoMap.put(serMsgId, audioBean);

                            // Any exception while building or delivering the bean is reported to
                            // the caller as a failed download.
                            callBack.showAudioSuccess(isSend, sendStatus, audioBean, vh);
                        } catch (Exception e) {
                            callBack.downloadAudioFail(serMsgId, isSend, sendStatus);
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode, Object category) {
                        callBack.downloadAudioFail(serMsgId, isSend, sendStatus);
                    }

                    @Override
                    public void onCompleted() {
                        // Freeing the file id here lets a later request retry or reuse the file.
                        removeDownloadFileId(fileId);
                    }

                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {

                    }
                }, fileId);
            }
        });
    }

    /**
     * Posts to the application handler so showAudioSuccess runs on that handler's thread rather
     * than on a pool thread.
     */
    protected void processCallBack(final AudioDownloadCallBack callBack, final boolean isSend, final int sendStatus,
            final AudioBean audioBean, final MessageListAdapter.ViewHolder vh) {
        TMApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.showAudioSuccess(isSend, sendStatus, audioBean, vh);
            }
        });
    }

    /**
     * Returns null for a null message, a revoked message, a message without the picture tag, or
     * metadata with no media descriptor; otherwise it fills the bean from the first descriptor.
     */
    public  ShowPhotoBean getPhotoBean(final MessageInfo msg){
        if(msg == null){
            return null;
        }
        if (msg.getMsgType().value() == MTMessageType.SELF_REVOKE_MESSAGE.value() || msg.getMsgType().value() == MTMessageType.REVOKE_MESSAGE.value()) {
            return null;
        }
        if(!msg.getMessage().contains(MTRuntime.getPicTag())){
            return null;
        }

        logger.info("msg is not null; msg.getMsgMeta():" + msg.getMsgMeta().toString());
        ShowPhotoBean photoBean = new ShowPhotoBean();
        // The stored metadata string is parsed again on each call; nothing is cached here.
        MessageMeta msgMeta = GsonHelper.toType(msg.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta meta = msgMeta.getCustomMeta();
        MessageMeta.MultiMediaDescriptor descriptors = null;
        // Only the first descriptor is used; a list whose first entry is null triggers the system
        // alarm, while an absent or empty list just leads to the null return below.
        if (null != meta && null != meta.getMultiMedias() && !meta.getMultiMedias().isEmpty()) {
            descriptors = meta.getMultiMedias().get(0);
            if(null == descriptors) {
                SystemAlarmManager.getInstance().postMetaNullMsg();
                return null;
            }
        }
        // With sendStatus -1 the server id is set only when present and is turned into a string;
        // in every other case it is passed through as it is, even when null.
        if (msg.getSendStatus() == -1) {
            if(msg.getSvrMsgId() != null) {
                photoBean.setSeverMsgId("" + msg.getSvrMsgId());
            }
        } else {
            photoBean.setSeverMsgId(msg.getSvrMsgId());
        }

        if(null == descriptors){
            return null;
        }
        photoBean.setFileId(descriptors.getFileId());
        photoBean.setFileFromatType(descriptors.getExtend());
        photoBean.setLocalFilePath(msg.getMediaUrl());
        photoBean.setMeta_str(JSONObject.toJSONString(msg.getMsgMeta()));
        // Flag is 1 when the descriptor carries emText and 0 otherwise.
        photoBean.setIsXiyizhanGif(!GeneralUtils.isNullOrEmpty(descriptors.getEmText()) ? 1 : 0);
        return photoBean;
    }

    /**
     * Works like getPhotoBean but also accepts video messages, and takes display and download
     * paths from the image or video helper.
     */
    public ImageMessageBean getImageMessageBean(final MessageInfo msg){
        if(msg == null){
            return null;
        }
        if (msg.getMsgType().value() == MTMessageType.SELF_REVOKE_MESSAGE.value() || msg.getMsgType().value() == MTMessageType.REVOKE_MESSAGE.value()) {
            return null;
        }
        // The message must carry the picture tag or the video tag; revoked messages are rejected
        // before this check.
        if(!msg.getMessage().contains(MTRuntime.getPicTag()) && !msg.getMessage().contains(MTRuntime.getVideoTag())){
            return null;
        }

        ImageMessageBean photoBean = new ImageMessageBean();
        MessageMeta msgMeta = GsonHelper.toType(msg.getMsgMeta(), MessageMeta.class);
        MessageMeta.CustomMeta meta = msgMeta.getCustomMeta();
        MessageMeta.MultiMediaDescriptor descriptors = null;
        if (null != meta && null != meta.getMultiMedias() && !meta.getMultiMedias().isEmpty()) {
            descriptors = meta.getMultiMedias().get(0);
            if(null == descriptors) {
                SystemAlarmManager.getInstance().postMetaNullMsg();
                return null;
            }
        }
        if (msg.getSendStatus() == -1) {
            if(msg.getSvrMsgId() != null) {
                photoBean.setSeverMsgId("" + msg.getSvrMsgId());
            }
        } else {
            photoBean.setSeverMsgId(msg.getSvrMsgId());
        }

        if(null == descriptors){
            return null;
        }
        photoBean.setFileId(descriptors.getFileId());
        photoBean.setFormatType(descriptors.getExtend());
        // The video tag is checked first, so a message with both tags gets video paths; the size
        // falls back to 0 when the descriptor has none.
        if(msg.getMessage().contains(MTRuntime.getVideoTag())){
            photoBean.setShowPath(VideoMessageUtil.getVideoMessageShowPath(msg));
            photoBean.setDownloadPath(VideoMessageUtil.getVideoDownloadPath(msg));
            photoBean.setVideoPlayPath(VideoMessageUtil.getVideoMessagePlayPath(msg));
            photoBean.setSize(descriptors.getSize() != null ? descriptors.getSize().intValue() : 0);
        }else{
            photoBean.setShowPath(ImageMessageUtil.getImageMessageShowPath(msg));
            photoBean.setDownloadPath(ImageMessageUtil.getImageMessageDownload(msg));
        }

        photoBean.setMeta_str(JSONObject.toJSONString(msg.getMsgMeta()));
        photoBean.setIsXiyizhanGif(!GeneralUtils.isNullOrEmpty(descriptors.getEmText()) ? 1 : 0);
        photoBean.setWidth(descriptors.getWidth() );
        photoBean.setHeight(descriptors.getHeight());
        photoBean.setFileName(descriptors.getFileName());
        // mediaType is 0 whenever the picture tag is present and 1 otherwise, so a message with
        // both tags gets video paths but mediaType 0.
        photoBean.setMediaType(msg.getMessage().contains(MTRuntime.getPicTag()) ? 0 : 1);
        return  photoBean;
    }

    // 为了下载录音而进行的网络请求
    public void processAudioMsgForMerge(final String serMsgId, final MessageMeta.MultiMediaDescriptor meta,
            final MergeAudioDownloadCallBack callBack) {
        if (null == meta)
            return;
        mThreadService.execute(new Runnable() {

            @Override
            public void run() {
                final String fileId = meta.getFileId();

                final int durationText = meta.getSecond();
                final String localPath = getAudioFilePath(fileId);

                if (mInfoMap.containsKey(serMsgId)) {
                    AudioBean audioBean = mInfoMap.get(serMsgId);
                    processMergeAudioCallBack(callBack, audioBean);

                    return;
                } else {

                    if (isExistFile(localPath)) {
                        final AudioBean audioBean = new AudioBean(serMsgId, fileId, durationText, localPath, false);
                        mInfoMap.put(serMsgId, audioBean);

                        processMergeAudioCallBack(callBack, audioBean);
                        return;
                    }

                    // 正在下载中
                    if (!addDownloadList(fileId)) {
                        return;
                    }

                }
                final String serverAudioUrl = APPConfiguration.getServerAudioUrl(fileId, currentToken());
                // On success the bean is cached under serMsgId, so a later call from either method
                // finds it in the map.
                mOkHttpManager.downloadFile(FileProperty.VOICE, ChatListActivity.class.getSimpleName(), serverAudioUrl, new IFileRequestResult() {
                    @Override
                    public void onSuccessful(Object result) {
                        try {
                            meta.setFile(localPath);
                            AudioBean audioBean = new AudioBean(serMsgId, fileId, durationText, localPath, false);
                            mInfoMap.put(serMsgId, audioBean);

                            callBack.showAudioSuccess(audioBean);
                        } catch (Exception e) {
                            callBack.downloadAudioFail(serMsgId);
                        }
                    }

                    @Override
                    public void onFailure(String message, int errorCode, Object category) {
                        callBack.downloadAudioFail(serMsgId);
                    }

                    @Override
                    public void onCompleted() {
                        removeDownloadFileId(fileId);
                    }

                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {

                    }
                }, fileId);
            }
        });
    }

    /**
     * Posts to the application handler so the merge callback runs on that handler's thread,
     * matching processCallBack.
     */
    protected void processMergeAudioCallBack(final MergeAudioDownloadCallBack callBack, final AudioBean audioBean) {
        TMApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.showAudioSuccess(audioBean);
            }
        });
    }

}
