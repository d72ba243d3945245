package com.talvino.inner.biz.album.mediastore;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册文件夹: 编号、名称、封面、目录、添加时间、照片数和已载入的照片
 */
public class PhotoDirectory {
    private String id;
    private String coverPath;
    private String name;
    private String dir;
    private long dateAdded;
    private int count;
    private List<Photo> photos = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
