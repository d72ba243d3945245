/*
 * Parcelable holder for an image or video message. It keeps a server message id, paths for
 * showing, downloading and playing, a file id, dimensions, format and media types, a GIF flag, a
 * meta string, a file name and a size. writeToParcel and the protected Parcel constructor must
 * handle the fields in the same order. CREATOR hands that constructor to Android when an instance
 * is unparcelled.
 */
package com.talvino.inner.testben;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageMessageBean implements Parcelable {
    private String severMsgId;

    //显示的图片路径
    private String showPath;

    private String downloadPath;

    private String videoPlayPath;


    private String fileId;



    private int width;

    private int height;


    private int formatType;
    //溪译站动图
    // 0：正常图片数据
    // 1：溪译站表情中的GIF图片
    private int isXiyizhanGif;

    private String meta_str;


    private int mediaType;

    private String fileName;

    private int size;

    public String getVideoPlayPath() {
        return videoPlayPath;
    }

    public void setVideoPlayPath(String videoPlayPath) {
        this.videoPlayPath = videoPlayPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Used when building the bean through setters; ints start at 0 and strings at null.
     */
    public ImageMessageBean() {
    }

    /**
     * Required by Parcelable: createFromParcel reads the fields in writeToParcel's order, and
     * newArray sizes arrays for typed array reads.
     */
    public static final Parcelable.Creator<ImageMessageBean> CREATOR = new Parcelable.Creator<ImageMessageBean>() {
        @Override
        public ImageMessageBean createFromParcel(Parcel in) {
            return new ImageMessageBean(in);
        }

        @Override
        public ImageMessageBean[] newArray(int size) {
            return new ImageMessageBean[size];
        }
    };

    public String getSeverMsgId() {
        return severMsgId;
    }

    public void setSeverMsgId(String severMsgId) {
        this.severMsgId = severMsgId;
    }

    public String getShowPath() {
        return showPath;
    }

    public void setShowPath(String showPath) {
        this.showPath = showPath;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFormatType() {
        return formatType;
    }

    public void setFormatType(int formatType) {
        this.formatType = formatType;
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
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the parcel layout. Values are read back by position, so a new field must
     * go in the same place in both methods. Swapping two ints, such as width and height, on one
     * side only would silently exchange their values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.severMsgId);
        dest.writeString(this.showPath);
        dest.writeString(this.downloadPath);
        dest.writeString(this.videoPlayPath);
        dest.writeString(this.fileId);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.formatType);
        dest.writeInt(this.isXiyizhanGif);
        dest.writeString(this.meta_str);
        dest.writeInt(this.mediaType);
        dest.writeString(this.fileName);
        dest.writeInt(this.size);
    }

    /**
     * Mirrors writeToParcel exactly; reading one value too few or too many shifts every later
     * field.
     */
    protected ImageMessageBean(Parcel in) {
        this.severMsgId = in.readString();
        this.showPath = in.readString();
        this.downloadPath = in.readString();
        this.videoPlayPath = in.readString();
        this.fileId = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.formatType = in.readInt();
        this.isXiyizhanGif = in.readInt();
        this.meta_str = in.readString();
        this.mediaType = in.readInt();
        this.fileName = in.readString();
        this.size = in.readInt();
    }
}
