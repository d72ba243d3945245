/*
 * Message meta for mixed image-and-text messages: it passes the TextMsgMetaBean fields to the
 * super constructor and adds the list of per-part NewMessageMeta entries.
 */
package com.zennoza.tm.tminner.android.pojo;

import java.io.Serializable;
import java.util.List;

public class MultiMsgMetaBean extends TextMsgMetaBean implements Serializable {
    // 多图、文混合消息的统一meta的内容list
    private List<NewMessageMeta> m;

    public MultiMsgMetaBean(){
    }

    public MultiMsgMetaBean(List<NewMessageMeta> m){
        this.m = m;
    }

    public MultiMsgMetaBean(String msgId, String content, int type, int sendStatus, List<NewMessageMeta> m) {
        super(msgId, content, type, sendStatus);
        this.m = m;
    }

    public List<NewMessageMeta> getM() {
        return m;
    }

    public void setM(List<NewMessageMeta> m) {
        this.m = m;
    }
}
