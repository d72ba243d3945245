/*
 * Serializable, read-only holder for a shared link's four text fields. The class has getters only
 * and sets none of the fields itself.
 */
package com.talvino.inner.bean.chating;

import java.io.Serializable;

/**
 * 分享链接消息: 链接地址, 标题, 描述, 预览图地址
 */
public class LinkUrlMsgInfo implements Serializable {
    private String linkUrl;
    private String title;
    private String description;
    private String imgUrl;

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
