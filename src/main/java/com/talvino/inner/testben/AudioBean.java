/*
 * Serializable holder for one voice message. It keeps the message's ids, its duration in seconds,
 * its local file path, its list position, whether it was sent or received, and a played flag, each
 * behind a plain getter and setter.
 */
package com.talvino.inner.testben;

import java.io.Serializable;

public class AudioBean implements Serializable {

    private String mSerMsgId;

    private String mFileId;

    //秒
    private int mDuration;


    private String mLocalFilePath;


    //当前语音在列表中的位置
    private int position=-1;

    //语音是自己发的还是别人发的
    private boolean mIsSend;

    //是否已经听过了
    private boolean mPlayed;

    /**
     * Keeps every field at its default; position starts at -1 and the flags start false.
     */
    public AudioBean() {
    }

    /**
     * Leaves position at -1 and the played flag false; they are set afterwards through setPosition
     * and setmPlayed.
     */
    public AudioBean(String serMsgId, String fileId, int duration, String localFilePath, boolean isSend) {
        mSerMsgId = serMsgId;
        mFileId = fileId;
        mDuration = duration;
        mLocalFilePath = localFilePath;

        mIsSend = isSend;
    }

    public String getmSerMsgId() {
        return mSerMsgId;
    }

    public void setmSerMsgId(String mSerMsgId) {
        this.mSerMsgId = mSerMsgId;
    }

    public String getmFileId() {
        return mFileId;
    }

    public void setmFileId(String mFileId) {
        this.mFileId = mFileId;
    }

    public int getmDuration() {
        return mDuration;
    }

    public void setmDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public String getmLocalFilePath() {
        return mLocalFilePath;
    }

    public void setmLocalFilePath(String mLocalFilePath) {
        this.mLocalFilePath = mLocalFilePath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean ismIsSend() {
        return mIsSend;
    }

    public void setmIsSend(boolean mIsSend) {
        this.mIsSend = mIsSend;
    }

    public boolean ismPlayed() {
        return mPlayed;
    }

    public void setmPlayed(boolean mPlayed) {
        this.mPlayed = mPlayed;
    }
}
