/*
 * Collects server lists, NTP host and port, and HTTP endpoint templates, all built from MTRuntime
 * and SDKContants values.
 */
package com.zennoza.tm.tminner.configure;

import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.util.SDKContants;

public interface MTConf {
	/**
	 * Interface fields are static final, so these runtime lookups run once, when the interface is
	 * first initialized; later runtime changes do not reach them.
	 */
	String[] MT_SERVERS = MTRuntime.getServers();
	static final int MAX_MESSAGE_LENGTH  = 20;

	String MT_DOMAIN = SDKContants.getDomain();
	
	String httpHeadSrv =MTRuntime.getHttpServer();
	/**
	 * 个人自定义头像下载地址
	 */
	String PERSONAL_CUSTOM_HEAD=httpHeadSrv + "/tm/image/comDownload?fileId=%s&domain=" + MT_DOMAIN;
	
	String PERSON_FILE_UPLOAD = httpHeadSrv+"/tm/file/upload";
	
	String AI_FACE_FILE_UPLOAD = httpHeadSrv + "/facefile/upload";

	String FACE_EMOTION_FILE_UPLOAD = httpHeadSrv + "/emotionfile/upload";

	String GROUP_FILE_UPLOAD = httpHeadSrv+"/im/share/file/upload";
	
	String NTP_TIME_SERVER_HOST = MTRuntime.getNTPServer();
	int NTP_TIME_SERVER_PORT = MTRuntime.getNTPPort();

	/**
	 * Uses {0} and {1} placeholders, suited to MessageFormat.format, unlike the %s in the
	 * head-image URL, which suits String.format.
	 */
	String AUDIO_FILE_URL= httpHeadSrv+"/tm/file/download?fileid={0}&type=voice&token={1}";

}
