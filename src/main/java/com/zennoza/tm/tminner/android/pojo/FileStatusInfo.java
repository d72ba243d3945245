/*
 * Mutable holder for one file's transfer state, keyed by fileId: a status string, a group flag,
 * the OkHttp Call of its request, bytes read and total length, plus url and name. Each constructor
 * fills a different subset of fields, so any field it skips stays null, false or zero until a
 * setter sets it.
 */
package com.zennoza.tm.tminner.android.pojo;

import okhttp3.Call;

public class FileStatusInfo {

    private String fileId;
    private String status;
    private boolean isGroupFile;
    /**
     * Only the five-argument constructor or setCall fills this; in every other form it stays null.
     */
    private Call call;
    /**
     * Bytes read so far, kept as a long so sizes past 2 GB fit; the request form leaves it at
     * zero.
     */
    private long hasReadLength;
    private String url;
    private String name;
    private long totallength;

    public FileStatusInfo(String fileId, String status, boolean isGroupFile) {
        this.fileId = fileId;
        this.status = status;
        this.isGroupFile = isGroupFile;
    }

    /**
     * Status form with progress: url, name, call and totallength stay unset.
     */
    public FileStatusInfo(String fileId, String status, long hasReadLength){
        this.fileId = fileId;
        this.status = status;
        this.hasReadLength = hasReadLength;
    }

    /**
     * Progress form: status stays null and isGroupFile false.
     */
    public FileStatusInfo(String fileId, long hasReadLength, long totallength, String name){
        this.fileId = fileId;
        this.hasReadLength = hasReadLength;
        this.name = name;
        this.totallength = totallength;
    }

    public FileStatusInfo() {
    }

    public FileStatusInfo(String fileId, Call call, String url, String name, long totallength) {
        this.fileId = fileId;
        this.call = call;
        this.url = url;
        this.name = name;
        this.totallength = totallength;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isGroupFile() {
        return isGroupFile;
    }

    public void setGroupFile(boolean groupFile) {
        isGroupFile = groupFile;
    }

    public long getHasReadLength() {
        return hasReadLength;
    }

    public void setHasReadLength(long hasReadLength) {
        this.hasReadLength = hasReadLength;
    }

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTotallength() {
        return totallength;
    }

    public void setTotallength(long totallength) {
        this.totallength = totallength;
    }
}
