/*
 * Listener for recording progress, recording end, and reaching the maximum length along with the
 * saved file's path.
 */
package com.talvino.inner.util.media.impl;

public interface RecordEventListener{
	
	void onRecording(long length);
	
	void onRecordEnd();
	
	void onReachMaxLength(String savePath, long length);

}
