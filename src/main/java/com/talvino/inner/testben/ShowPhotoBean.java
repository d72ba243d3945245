/*
 * Holds what is needed to show one photo: a message id, a file format type, a file id, a local
 * path, a GIF flag and a meta string. It can travel as either Serializable or Parcelable. The
 * Parcel constructor reads back fields in exactly the order writeToParcel writes them.
 */
package com.talvino.inner.testben;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ShowPhotoBean implements Serializable,Parcelable{

    //消息ID
    private String severMsgId;

    private  int  fileFromatType;

    private String fileId ;


    private String localFilePath;

    // 0：正常图片数据
    // 1：溪译站表情中的GIF图片
    private int isXiyizhanGif;

    private String meta_str;


    public ShowPhotoBean(){}

    /**
     * isXiyizhanGif is not a parameter, so it stays 0 unless setIsXiyizhanGif is called.
     */
    public ShowPhotoBean(String id, int type, String fileId, String filePath,String meta){
        this.severMsgId = id;
        this.fileFromatType = type;
        this.fileId = fileId;
        this.localFilePath = filePath;
        this.meta_str = meta;
    }

    /**
     * Lets Android rebuild instances through the protected Parcel constructor and allocate typed
     * arrays.
     */
    public static final Parcelable.Creator<ShowPhotoBean> CREATOR = new Parcelable.Creator<ShowPhotoBean>() {
        @Override
        public ShowPhotoBean createFromParcel(Parcel in) {
            return new ShowPhotoBean(in);
        }

        @Override
        public ShowPhotoBean[] newArray(int size) {
            return new ShowPhotoBean[size];
        }
    };

    public int getFileFromatType() {
        return fileFromatType;
    }

    public void setFileFromatType(int fileFromatType) {
        this.fileFromatType = fileFromatType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }



    public String getSeverMsgId() {
        return severMsgId;
    }

    public void setSeverMsgId(String severMsgId) {
        this.severMsgId = severMsgId;
    }

    public int getIsXiyizhanGif() {
        return isXiyizhanGif;
    }

    public void setIsXiyizhanGif(int isXiyizhanGif) {
        this.isXiyizhanGif = isXiyizhanGif;
    }

    public String getMeta_str() {
        return meta_str;
    }

    public void setMeta_str(String meta_str) {
        this.meta_str = meta_str;
    }

    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is id, format type, file id, path, GIF flag, meta; the constructor below must read
     * the same sequence, since Parcel values are read by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.severMsgId);
        dest.writeInt(this.fileFromatType);
        dest.writeString(this.fileId);
        dest.writeString(this.localFilePath);
        dest.writeInt(this.isXiyizhanGif);
        dest.writeString(this.meta_str);
    }

    /**
     * Any change to writeToParcel's order must be made here too, or later fields get the wrong
     * values.
     */
    protected ShowPhotoBean(Parcel in) {
        this.severMsgId = in.readString();
        this.fileFromatType = in.readInt();
        this.fileId = in.readString();
        this.localFilePath = in.readString();
        this.isXiyizhanGif = in.readInt();
        this.meta_str = in.readString();
    }
}
