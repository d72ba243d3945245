package com.zennoza.tm.tminner.android.pojo;

import java.io.Serializable;

/**
 * 图文混合消息中的一段内容
 */
public class NewMessageMeta implements Serializable {
}
