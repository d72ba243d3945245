/*
 * Serializable message carrying an int event code plus either an int progress or an apk string,
 * depending on which constructor is used; fields that are not passed keep their defaults.
 */
package com.talvino.inner.bean.event;

import java.io.Serializable;

public class DownloadEvent implements Serializable {
  public static final int PROGRESS_EVENT = 2103041;
  public static final int ADVISE_UPGRADE = 2103042;
  public static final int MUST_UPGRADE = 2103043;
  public static final int DOWNLOAD_FAILED = 2103044;
  public static final int DOWNLOAD_SUCCESS = 2103045;
  /**
   * -1 matches none of the five codes, so a default-constructed event can be told apart until
   * setEventCode is called.
   */
  private int eventCode = -1;
  private int progress = 0;
  /**
   * Starts as an empty string rather than null, so getApk returns non-null unless null is passed
   * in.
   */
  private String apk = "";

  public DownloadEvent() {

  }

  public DownloadEvent(int eventCode) {
    this.eventCode = eventCode;
  }

  public DownloadEvent(int eventCode, int progress) {
    this.progress = progress;
    this.eventCode = eventCode;
  }

  public DownloadEvent(int eventCode, String apk) {
    this.eventCode = eventCode;
    this.apk = apk;
  }

  public int getProgress() {
    return progress;
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }

  public int getEventCode() {
    return eventCode;
  }

  public void setEventCode(int eventCode) {
    this.eventCode = eventCode;
  }

  public String getApk() {
    return apk;
  }

  public void setApk(String apk) {
    this.apk = apk;
  }
}
