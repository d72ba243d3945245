/*
 * A serializable holder for one forwarded message and where it goes: its text, a metadata string,
 * an integer type, optional file info, and recipient user and group ids, each kept as one
 * comma-separated string. Values move only through plain getters and setters, with no checks and
 * no splitting of the id lists.
 */
package com.zennoza.tm.tminner.android.pojo.viewmodel.messageView;

import java.io.Serializable;

public class ForwardMsgModel implements Serializable {

	/**
	 * 消息内容
	 */
	private String msg;

	/**
	 * 消息元数据
	 */
	private String msgMeta;

	/**
	 * 消息类型
	 */
	private int messageType;

	/**
	 * 接收消息的用户id列表,用逗号相隔
	 */
	private String toUserIds;

	/**
	 * 接收消息的群id列表,用逗号相隔
	 */
	private String toGroupIds;

	/**
	 * Optional attachment details, null until setFileInfo is called. When set, the value must
	 * itself be Serializable, or Java serialization of this object throws
	 * NotSerializableException.
	 */
	private FileInfoModel fileInfo;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsgMeta() {
		return msgMeta;
	}

	public void setMsgMeta(String msgMeta) {
		this.msgMeta = msgMeta;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getToUserIds() {
		return toUserIds;
	}

	public void setToUserIds(String toUserIds) {
		this.toUserIds = toUserIds;
	}

	public String getToGroupIds() {
		return toGroupIds;
	}

	public void setToGroupIds(String toGroupIds) {
		this.toGroupIds = toGroupIds;
	}

	public FileInfoModel getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(FileInfoModel fileInfo) {
		this.fileInfo = fileInfo;
	}
}
