/*
 * Integer codes for a file's download and upload state, from not downloaded (0) through upload
 * paused (7), kept as interface constants.
 */
package com.talvino.inner.download;

/**
 * 文件下载状态
 */
public interface DownLoadState {
	public static final int NOT_DOWNLOAD = 0;
	public static final int DOWNLOADED = 1;			// 下载完成
	public static final int DOWNLOAD_PAUSE = 2;		// 暂停下载
	public static final int DOWNLOADING = 3;		// 下载中
	public static final int UPLOAD_COMPLETE = 4;	// 上传完成
	public static final int DOWNLOAD_FAILED = 5;	// 下载失败
	public static final int UPLOADING = 6;			// 上传中
	public static final int UPLOAD_PAUSE = 7;		// 暂停上传
}
