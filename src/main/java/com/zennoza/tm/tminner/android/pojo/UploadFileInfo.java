/*
 * Progress record for one upload: the file id, the bytes read so far and the total size. The
 * single constructor sets all three together, and setters can change them later.
 */
package com.zennoza.tm.tminner.android.pojo;

public class UploadFileInfo {
    private String fileId;
    /**
     * Bytes read so far, kept as a long so files past 2 GB do not overflow.
     */
    private long hasReadLength;
    private long totallength;

    public UploadFileInfo(String fileId, long hasReadLength, long totallength) {
        this.fileId = fileId;
        this.hasReadLength = hasReadLength;
        this.totallength = totallength;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getHasReadLength() {
        return hasReadLength;
    }

    public void setHasReadLength(long hasReadLength) {
        this.hasReadLength = hasReadLength;
    }

    public long getTotallength() {
        return totallength;
    }

    public void setTotallength(long totallength) {
        this.totallength = totallength;
    }
}
