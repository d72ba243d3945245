package com.talvino.inner.biz.album.mediastore;

/**
 * 一张照片: 序号、路径和修改时间
 */
public class Photo {
    private int id;
    private String path;
    private long lastModified;

    public Photo(int id, String path, long lastModified) {
        this.id = id;
        this.path = path;
        this.lastModified = lastModified;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Photo)) {
            return false;
        }
        return path != null ? path.equals(((Photo) o).path) : ((Photo) o).path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
