/*
 * Uploads one file to a URL in consecutive byte ranges, sending one multipart POST per chunk on
 * OkHttp's asynchronous queue. run() sends the first chunk, and each successful response advances
 * offset, takes the server's file id and version from the first reply, reports progress and
 * enqueues the next chunk from onResponse, so chunks go strictly one after another.
 * isSupBreakpoint picks which of the two callback interfaces gets progress, success, failure and
 * cancel events, and how the identifying headers are added. cancel() sets a flag that upload()
 * checks, and cancels the call in flight.
 */
package com.prirator.android.lib.capability.request.file.upload;

import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.device.Device;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** 分片上传:文件上传任务 */
public class AllRangeUpLoadTask implements Callback, Runnable {

  private static final String HEAD_DATA_ID = "Data-Id";
  private static final String HEAD_USER_AGENT = "User-Agent";
  private static final String HEAD_RECID = "data-recid";
  private static final String HEAD_DATA_LENGTH = "Data-Length";
  private static final String HEAD_DATA_RANGE = "Data-Range";
  private static final String HEAD_DATA_VERSION = "Data-Version";
  /**
   * One client shared by every task, with 30-second connect, write and read timeouts applying to
   * each chunk request.
   */
  private static final OkHttpClient OK_HTTP_CLIENT =
      new OkHttpClient.Builder()
          .connectTimeout(30, TimeUnit.SECONDS)
          .writeTimeout(30, TimeUnit.SECONDS)
          .readTimeout(30, TimeUnit.SECONDS)
          .build();

  /**
   * Opened read-only by each constructor to measure total; chunk bytes are read through getBlock,
   * and close() releases this handle when the task ends.
   */
  private RandomAccessFile file = null;

  /** 请求URL */
  private String url;
  /** 文件全路径 */
  private String fileName;
  /** 普通项 */
  private List<KeyValue> formData;

  /** 分片大小 */
  private long chunkSize = 0;
  /** 文件上传开始位置 */
  private long offset = 0;
  /** 文件总长度 */
  private long total = 0;
  /** 文件formData名 */
  private String fileFormField;
  /** 后台每一个文件ID */
  private String dataId = null;
  /** 后台保存VERSION */
  private String dataVersion = null;
  /** 发送记录ID */
  private String recId = null;
  /** 判断上传是不是第一块 是的话id Version recId设置没 */
  private boolean first = true;

  /**
   * The request in flight, assigned under this object's lock in upload() so that cancel() can
   * reach it.
   */
  private Call lastCall = null;

  private String taskId;

  /**
   * Written under this object's lock by cancel(); upload() checks it before reading a block and
   * again inside the lock before enqueueing.
   */
  private boolean cancel = false;

  /**
   * True sends events to fileCallback and adds each resume header only when its value is
   * non-empty; false sends events to msgCallback.
   */
  private boolean isSupBreakpoint = false;
  private FileTaskCallBack fileCallback;
  private MsgFileTaskCallback msgCallback;

  /**
   * Constructor for msgCallback users; a blockSize of 0 falls back to 256 KiB (262144 bytes), and
   * the upload starts at byte 0 with no server ids.
   */
  public AllRangeUpLoadTask(
      String taskId,
      String url,
      String fileName,
      String fileFormField,
      List<KeyValue> formData,
      long blockSize,
      MsgFileTaskCallback callback,
      boolean isSupBreakpoint)
      throws IOException {
    chunkSize = blockSize == 0 ? 1024 * 256 : blockSize;
    this.taskId = taskId;
    msgCallback = callback;
    this.url = url;
    this.fileName = fileName;
    this.formData = formData;
    this.fileFormField = fileFormField;
    file = new RandomAccessFile(fileName, "r");
    total = file.length();
    this.isSupBreakpoint = isSupBreakpoint;
  }

  /**
   * Resumes a breakpoint upload: offset, dataId, recId and version, as reported earlier through
   * onProcess, go into the first request's range and headers; chunks are 4 MiB.
   */
  public AllRangeUpLoadTask(
      String taskId,
      String url,
      String fileName,
      String fileFormField,
      List<KeyValue> formData,
      FileTaskCallBack callback,
      long offset,
      String dataId,
      String recId,
      String version,
      boolean isSupBreakpoint)
      throws IOException {
    chunkSize = 1024 * 1024 * 4;
    this.taskId = taskId;
    fileCallback = callback;
    this.url = url;
    this.fileName = fileName;
    this.formData = formData;
    this.fileFormField = fileFormField;
    chunkSize = 1024 * 1024 * 4;
    this.offset = offset;
    file = new RandomAccessFile(fileName, "r");
    total = file.length();
    this.dataId = dataId;
    this.recId = recId;
    dataVersion = version;
    this.isSupBreakpoint = isSupBreakpoint;
  }

  /**
   * Starts a breakpoint upload from byte 0 with 4 MiB chunks and no server ids.
   */
  public AllRangeUpLoadTask(
      String taskId,
      String url,
      String fileName,
      String fileFormField,
      List<KeyValue> formData,
      FileTaskCallBack callback,
      boolean isSupBreakpoint)
      throws IOException {
    chunkSize = 1024 * 1024 * 4;
    this.taskId = taskId;
    fileCallback = callback;
    this.url = url;
    this.fileName = fileName;
    this.formData = formData;
    this.fileFormField = fileFormField;
    offset = 0;
    file = new RandomAccessFile(fileName, "r");
    total = file.length();
    this.isSupBreakpoint = isSupBreakpoint;
  }

  public String getTaskId() {
    return taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  @Override
  public void run() {
    try {
      upload();
    } catch (IOException e) {
      close();
      notifyFailure(e);
    }
  }

  /**
   * Size of the chunk starting at offset, clipped at end of file: with total 10 MiB, chunk 4 MiB
   * and offset 8 MiB, 8 + 4 > 10, so it returns 2 MiB.
   */
  public long contentLength() {
    long contentLength = chunkSize;
    if (offset + contentLength > total) {
      contentLength = total - offset;
    }
    return contentLength;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    notifyFailure(e);
    close();
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    if (isSupBreakpoint) {
      try {
        String string = new String(response.body().bytes());
        Log.i("taskId time:", response.toString());
        Log.i("taskId time:", string);
        if (response.isSuccessful()) {
          JSONObject result = JSONObject.parseObject(string);
          if (result.getIntValue("code") != 0) {
            close();
            fileCallback.onFailure(
                taskId, new Exception("RANGE UPLOAD CODE:" + result.getIntValue("code")));
          } else {
            // contentLength() still uses the old offset here, so this adds exactly the chunk just
            // acknowledged; complete() and the next upload() depend on the new value.
            offset += contentLength();
            if (first) {
              dataVersion = result.getString("version");
              dataId = result.getString("fileId");
              recId = result.getString("recId");

              Log.i("taskId dataId:", dataId);
              Log.i("taskId dataVersion:", dataVersion);
              if (GeneralUtils.isNotNullOrEmpty(recId)) {
                Log.i("taskId recId:", recId);
              }
              // A version of "0" on the first reply closes the task and reports onReStart followed
              // by onFailure.
              if (GeneralUtils.isNotNullOrEmpty(dataVersion) && "0".equals(dataVersion)) {
                //重新开始上传
                close();
                fileCallback.onReStart(taskId);
                fileCallback.onFailure(
                    taskId, new Exception("RANGE UPLOAD dataVersion:" + result.getString("version")));
                return;
              }
              // Thrown to the catch below, which closes the task and reports onFailure.
              if (GeneralUtils.isNullOrEmpty(dataId)) {
                throw new Exception(RangeUploadTask.class.getSimpleName() + "-->dataId is null");
              }
            }
            if (!complete()) { // 文件上传没有完成
              if (fileCallback != null) {
                fileCallback.onProcess(taskId, total, offset, dataId, recId, dataVersion);
              }
              if (msgCallback != null) {
                msgCallback.onProcess(taskId, total, offset);
              }
              // Cleared before the next chunk, so later replies no longer overwrite the ids taken
              // from the first one.
              first = false;
              upload(); // 继续上传下一区块
            } else {
              close();
              if (fileCallback != null) {
                notifySuccessful();
              }
            }
          }
        } else {
          //重新开始上传
          close();
          // A non-2xx status reports onReStart, then onFailure.
          fileCallback.onReStart(taskId);
          fileCallback.onFailure(taskId, new Exception("RANGE UPLOAD CODE:"));
        }
      } catch (IOException e) {
        // IOExceptions, such as failing to read the body, go back to OkHttp instead of a callback;
        // other exceptions, including JSON parsing errors, end the task with onFailure.
        throw e;
      } catch (Exception e) {
        close();
        fileCallback.onFailure(taskId, e);
      }
    } else {
      try {
        String string = new String(response.body().bytes());
        if (response.isSuccessful()) {
          Log.i("taskId point:", response.toString());
          Log.i("taskId point:", string);
          JSONObject result = JSONObject.parseObject(string);
          if (result.getIntValue("code") != 0) {
            close();
            msgCallback.onFailure(
                taskId, new Exception("RANGE UPLOAD CODE:" + result.getIntValue("code")));
          } else {
            offset += contentLength();
            if (first) {
              dataVersion = result.getString("version");
              dataId = result.getString("fileId");
              Log.i("taskId point dataId:", dataId);
              Log.i("taskId point Version:", dataVersion);
              if (GeneralUtils.isNotNullOrEmpty(recId)) {
                Log.i("taskId point recId:", recId);
              }
              if (GeneralUtils.isNullOrEmpty(dataId)) {
                throw new Exception(RangeUploadTask.class.getSimpleName() + "-->dataId is null");
              }
            }

            if (!complete()) { // 文件上传没有完成
              // In this mode the next chunk is enqueued before progress for the finished one is
              // reported.
              upload(); // 继续上传下一区块
              first = false;
              if (msgCallback != null) {
                msgCallback.onProcess(taskId, total, offset);
              }
            } else {
              close();
              if (msgCallback != null) {
                notifySuccessful();
              }
            }
          }
        } else {
          close();
          // The failure message is the raw response body.
          msgCallback.onFailure(taskId, new Exception(string));
        }
      } catch (IOException e) {
        throw e;
      } catch (Exception e) {
        close();
        msgCallback.onFailure(taskId, e);
      }
    }
  }

  /**
   * The callback for the active mode gets onCanceled through finally, even when no call is in
   * flight; the flag is set first so an upload() on another thread returns inside its lock instead
   * of enqueueing a new call.
   */
  public void cancel() {
    if (isSupBreakpoint) {
      try {
        synchronized (this) {
          cancel = true;
        }
        close();

        Log.e("pauseUploadFile", "cancel 4");

        if (lastCall != null && !lastCall.isCanceled()) {
          Log.e("pauseUploadFile", "cancel 5");
          lastCall.cancel();
        }
      } finally {
        Log.e("pauseUploadFile", "cancel 6");

        fileCallback.onCanceled(taskId);
      }
    } else {
      try {
        synchronized (this) {
          cancel = true;
        }
        close();

        if (lastCall != null && !lastCall.isCanceled()) {
          lastCall.cancel();
        }
      } finally {
        msgCallback.onCanceled(taskId);
      }
    }
  }

  private void notifySuccessful() {
    if (isSupBreakpoint) {
      fileCallback.onSuccessful(taskId, dataId, recId);
    } else {
      msgCallback.onSuccessful(taskId, dataId);
    }
  }

  /** 上传数据 */
  private void upload() throws IOException {
    if (cancel) {
      return;
    }
    // getBlock opens its own handle each time and returns null when reading fails or offset is at
    // end of file, so an empty file fails on the first call.
    byte[] block = getBlock(offset, fileName, (int) chunkSize);
    if (block == null) {
      close();
      notifyFailure(new IOException("read failed at offset " + offset));
      return;
    }

    // A form entry keyed "Content-Type" gives the file part its media type, the last such entry
    // winning; with none the part is sent untyped.
    String contentType = "";
    if (formData != null) {
      for (KeyValue atom : formData) {
        if (atom.getKey().equals("Content-Type")) {
          contentType = atom.getValue();
        }
      }
    }

    RequestBody requestBody;
    if (GeneralUtils.isNotNullOrEmpty(contentType)) {
      requestBody = RequestBody.create(MediaType.parse(contentType), block);
    } else {
      requestBody = RequestBody.create(null, block);
    }
    // The file part comes first and carries the fileName as passed in, full path included.
    MultipartBody.Builder multipartBody =
        new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addPart(
                Headers.of(
                    "Content-Disposition",
                    "form-data; name=\"" + fileFormField + "\"; filename=\"" + fileName + "\""),
                requestBody);

    // Every form entry, the Content-Type one included, is also sent as a plain text field.
    if (formData != null) {
      for (KeyValue atom : formData) {
        multipartBody.addPart(
            Headers.of("Content-Disposition", "form-data; name=\"" + atom.getKey() + "\""),
            RequestBody.create(null, atom.getValue()));
      }
    }

    // Data-Length is the whole file size and Data-Range the inclusive byte range of this chunk.
    Request.Builder builder =
        new Request.Builder()
            .url(url)
            .header(HEAD_DATA_LENGTH, String.valueOf(total))
            .header(HEAD_DATA_RANGE, getRange());

    // In this mode each header is added on its own when non-empty, and User-Agent only once dataId
    // is known; the other mode sends id, version and User-Agent together once dataId is non-null.
    if (isSupBreakpoint) {
      if (GeneralUtils.isNotNullOrEmpty(dataId)) {
        builder.header(HEAD_DATA_ID, dataId);
      }
      if (GeneralUtils.isNotNullOrEmpty(dataVersion)) {
        Log.i("taskId dataVersion2:", dataVersion);
        builder.header(HEAD_DATA_VERSION, dataVersion);
      }
      if (GeneralUtils.isNotNullOrEmpty(dataId)) {
        builder.header(HEAD_USER_AGENT, getUserAgent());
      }
      if (GeneralUtils.isNotNullOrEmpty(recId)) {
        builder.header(HEAD_RECID, recId);
      }
    } else {
      if (dataId != null) {
        builder
            .header(HEAD_DATA_ID, dataId)
            .header(HEAD_DATA_VERSION, dataVersion)
            .header(HEAD_USER_AGENT, getUserAgent());
      }
    }

    Request request = builder.post(multipartBody.build()).build();

    // Sharing the lock with cancel() means either cancel() sees lastCall and cancels it, or this
    // block sees the flag and sends nothing.
    synchronized (this) {
      if (cancel) {
        return;
      }
      lastCall = OK_HTTP_CLIENT.newCall(request);
      lastCall.enqueue(this);
    }
  }

  /**
   * Device model, URL-encoded as UTF-8, joined to the app version with an underscore.
   */
  public String getUserAgent() {
    String userAgent;
    try {
      userAgent = URLEncoder.encode(Build.MODEL, "utf-8") + "_" + Device.getInstance().getAppVersion();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      userAgent = "MODE ERROR" + "_" + Device.getInstance().getAppVersion();
    }
    return userAgent;
  }

  private String getRange() {
    // Inclusive end: offset 8388608 with a 2 MiB chunk and total 10485760 gives
    // "8388608-10485759".
    long chunkEnd = offset + contentLength() - 1; // 区块上传结束位置
    if (chunkEnd > total - 1) {
      chunkEnd = total - 1;
    }
    Log.i("taskId range:", offset + "-" + chunkEnd);
    return offset + "-" + chunkEnd;
  }

  /** 上传是否完成 */
  private boolean complete() {
    // Exact equality, reached because each step adds the clipped chunk length.
    return offset == total;
  }

  /**
   * Reports only to the callback of the active mode and skips it when null.
   */
  private void notifyFailure(Exception e) {
    if (isSupBreakpoint) {
      if (null != fileCallback) {
        fileCallback.onFailure(taskId, e);
      }
    } else {
      if (null != msgCallback) {
        msgCallback.onFailure(taskId, e);
      }
    }
  }

  /**
   * Can be called any number of times; the null check and the reset to null make repeats do
   * nothing.
   */
  private void close() {
    if (file != null) {
      try {
        file.close();
      } catch (Exception e) {
        // ignore
      } finally {
        file = null;
      }
    }
  }

  /** 获取指定区域字节,byte[]大小不超过size， null表示读取失败或已到文件末尾 */
  public static byte[] getBlock(long offset, String fileName, int size) {
    RandomAccessFile file = null;
    byte[] data = null;
    byte[] bytes = new byte[size];
    try {
      file = new RandomAccessFile(fileName, "r");
      file.seek(offset);
      int readBytes = file.read(bytes);
      if (readBytes == -1) {
        return null;
      } else if (readBytes == size) {
        return bytes;
      } else {
        data = new byte[readBytes];
        System.arraycopy(bytes, 0, data, 0, readBytes);
        return data;
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (file != null) {
        try {
          file.close();
        } catch (IOException e) {
        }
      }
    }
    return null;
  }
}
