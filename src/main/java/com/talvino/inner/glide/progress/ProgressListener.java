/*
 * Callback that receives a download progress value as an int.
 */
package com.talvino.inner.glide.progress;

public interface ProgressListener {
    void onProgress(int progress);
}
