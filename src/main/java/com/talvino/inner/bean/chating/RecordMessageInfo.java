/*
 * Holds four private string fields and declares no constructor or accessors.
 */
package com.talvino.inner.bean.chating;

public class RecordMessageInfo {
    private String time;
    private String userName;
    private String messageContent;
    private String url;
}
