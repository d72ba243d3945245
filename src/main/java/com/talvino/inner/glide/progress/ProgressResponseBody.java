/*
 * Wraps an OkHttp response body so that reading it reports a download percentage to a
 * ProgressHandler looked up by URL in GlideProgressInterceptor.LISTENER_MAP. contentType and
 * contentLength pass straight through. source() wraps the real source once in a counting
 * ProgressSource and caches the buffered result, so every read goes through the counter.
 */
package com.talvino.inner.glide.progress;

import android.os.Message;
import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private static final String TAG = "ProgressResponseBody";
    private ResponseBody responseBody;

    private ProgressHandler listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(String url, ResponseBody responseBody) {
        this.responseBody = responseBody;
        listener = GlideProgressInterceptor.LISTENER_MAP.get(url);


    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built lazily and reused, so each byte is counted once.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ProgressSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private class ProgressSource extends ForwardingSource {

        long totalBytesRead = 0;
        int currentProgress;


        ProgressSource(Source source) {
            super(source);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            long bytesRead = super.read(sink, byteCount);
            long fullLength = responseBody.contentLength();
            // At end of stream (-1) the total is set to the full length, so the last report
            // reaches 100.
            if (bytesRead == -1) {
                totalBytesRead = fullLength;
            } else {
                totalBytesRead += bytesRead;
            }
            // For example, 500 of 2000 bytes gives 100f * 500 / 2000 = 25.
            int progress = (int) (100f * totalBytesRead / fullLength);
            Log.d(TAG, "download progress is " + progress);
            // Sends only when the percentage changes, with what = 1 as ProgressHandler expects;
            // because currentProgress starts at 0, a 0% reading is never sent.
            if (listener != null && progress != currentProgress) {
                Message message = listener.obtainMessage();
                message.what = 1;
                message.arg1 = progress;
                listener.sendMessage(message);
            }
            // Once the full length is reached the handler is dropped, so later reads send nothing
            // more.
            if (listener != null && totalBytesRead == fullLength) {
                listener = null;
            }
            currentProgress = progress;
            return bytesRead;
        }
    }
}
