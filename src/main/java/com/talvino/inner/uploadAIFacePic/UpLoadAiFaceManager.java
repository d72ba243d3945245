/*
 * Uploads face image files one at a time as multipart POSTs carrying the current account's token,
 * and reports on a batch once every tracked upload has finished. Two static maps, keyed by file
 * path, hold the shared state. upLoadCalls is the caller's list of pending paths, and each upload
 * outcome removes one entry from it. unconfirmedUploadCalls gains an entry for every upload and
 * loses it only when the server answers with code 0. When a removal leaves upLoadCalls empty,
 * clearData compares the unconfirmed count with total, stores a running success count per user and
 * posts a result notice on BizRxBus.
 */
package com.talvino.inner.uploadAIFacePic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.constant.FTHttpInterface;

import greendao.gen.Account;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Singleton. Its only constructor runs once, inside getInstance, and creates the static maps.
 */
public class UpLoadAiFaceManager {
    private static UpLoadAiFaceManager mInstance;

    private static String upLoadUrl = FTHttpInterface.AI_FACE_FILE_UPLOAD;
    /**
     * Pending paths that the caller supplies through setUpLoadCalls; the instance currently held
     * here is also the lock that guards both maps in the callbacks.
     */
    private static HashMap<String, String> upLoadCalls;
    /**
     * Holds every upload not yet confirmed with code 0, so its size after a batch is the number of
     * failures.
     */
    private static HashMap<String, Call> unconfirmedUploadCalls;

    /**
     * Batch size that clearData uses to tell all-failed, all-succeeded and mixed results apart;
     * clearData resets it to 0.
     */
    private static int total;

    /**
     * Plain flag kept for callers; the upload logic never reads it.
     */
    private boolean isFromResult = false;

    public boolean isFromResult() {
        return isFromResult;
    }

    public void setFromResult(boolean fromResult) {
        isFromResult = fromResult;
    }

    /**
     * The class-level lock makes sure only one instance is ever created, even on first concurrent
     * access.
     */
    public static UpLoadAiFaceManager getInstance() {
        synchronized (UpLoadAiFaceManager.class) {
            if (mInstance == null) {
                mInstance = new UpLoadAiFaceManager();
            }
        }
        return mInstance;
    }

    private UpLoadAiFaceManager() {
        upLoadCalls = new HashMap<>();
        unconfirmedUploadCalls = new HashMap<>();
    }

    public static HashMap<String, String> getUpLoadCalls() {
        return upLoadCalls;
    }

    /**
     * Replaces the shared map; the callbacks remove the path given to upload, so keys must be
     * those file paths for the batch to finish.
     */
    public static void setUpLoadCalls(HashMap<String, String> upLoadCalls) {
        UpLoadAiFaceManager.upLoadCalls = upLoadCalls;
    }

    public static void setTotal(int total) {
        UpLoadAiFaceManager.total = total;
    }

    /**
     * Builds a new client and request per file, with path as the tracking key in both maps and
     * fileName as the name sent in the form.
     */
    public void upload(String path, String fileName) {
        final String filePath = path;
        // The account is looked up by the current user id, and its last token goes out as the
        // "token" form field.
        Account account = MTCoreData.getDefault().findAccount(MTCoreData.getDefault().getUserid());

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", account.getLastToken())
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath)))
                .build();
        Request request = new Request.Builder()
                .url(upLoadUrl)
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // Entries stay here until the server confirms the upload with code 0
        synchronized (upLoadCalls) {
            // Recorded before enqueue so that a fast callback cannot try to remove the entry
            // before it exists.
            unconfirmedUploadCalls.put(filePath, call);
        }
        // Callbacks run off the calling thread; every outcome removes the path from upLoadCalls,
        // and only a code 0 reply also removes it from unconfirmedUploadCalls.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure leaves the path unconfirmed, so clearData counts it as failed.
                synchronized (upLoadCalls) {
                    upLoadCalls.remove(filePath);
                    Log.i("onFailure1:", e.getMessage());
                    if (GeneralUtils.isNotNull(upLoadCalls)) {
                        if (upLoadCalls.size() == 0) {
                            Log.i("upLoadCalls", "" + upLoadCalls.size());
                            clearData();
                        }
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx HTTP status is handled like a network failure.
                    if (!response.isSuccessful()) {
                        synchronized (getUpLoadCalls()) {
                            getUpLoadCalls().remove(filePath);
                            Log.i("onFailure3:", "" + response.isSuccessful());
                            if (GeneralUtils.isNotNull(upLoadCalls)) {
                                if (upLoadCalls.size() == 0) {
                                    Log.i("upLoadCalls", "" + upLoadCalls.size());
                                    clearData();
                                }
                            }
                        }
                    } else {
                        synchronized (getUpLoadCalls()) {
                            getUpLoadCalls().remove(filePath);
                            // fastjson's getIntValue yields 0 when "code" is absent, so a reply
                            // without a code also counts as confirmed.
                            JSONObject jsonObject = JSONObject.parseObject(new String(response.body().bytes()));
                            int code = jsonObject.getIntValue("code");
                            if (code == 0) {
                                Log.i("upLoadSuccessCalls:", jsonObject.toString());
                                unconfirmedUploadCalls.remove(filePath);
                            } else {
                                Log.i("onFailure2:", jsonObject.toString());
                            }
                            Log.i("upLoadCalls", "" + upLoadCalls.size());
                            if (GeneralUtils.isNotNull(upLoadCalls)) {
                                if (upLoadCalls.size() == 0) {
                                    Log.i("upLoadCalls", "" + upLoadCalls.size());
                                    clearData();
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    synchronized (getUpLoadCalls()) {
                        getUpLoadCalls().remove(filePath);
                        Log.i("onFailure4:", e.getMessage());
                        if (GeneralUtils.isNotNull(upLoadCalls)) {
                            if (upLoadCalls.size() == 0) {
                                Log.i("upLoadCalls", "" + upLoadCalls.size());
                                clearData();
                            }
                        }
                    }
                    e.printStackTrace();
                } finally {
                    // Closes the body on every branch, including after an exception.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Sorts the batch into three outcomes and then resets all state. With total 5 and 2
     * unconfirmed, it posts up_success 3 and up_fail 2 and adds 3 to the stored count. With 0
     * unconfirmed it adds 5 and posts success. With all 5 unconfirmed it posts failure and stores
     * nothing.
     */
    public void clearData() {
        if (GeneralUtils.isNotNull(unconfirmedUploadCalls)) {
            Log.i("upLoadCalls", "" + unconfirmedUploadCalls.size());
            if (unconfirmedUploadCalls.size() == 0) {
                // Preferences file "uploadPic" keeps a running count of successful uploads, keyed
                // by user id and starting from 0.
                SharedPreferences sp = TMApplication.getContext().getSharedPreferences("uploadPic", Context.MODE_PRIVATE);
                int lastUploadTotal = sp.getInt(MTCoreData.getDefault().getUserid(), 0);
                Log.i("uploadSize", "" + lastUploadTotal);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(MTCoreData.getDefault().getUserid(), lastUploadTotal + total);
                editor.commit();
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPLOAD_FACE_UI_SUCCESS_NOTIFY)));
            } else if (unconfirmedUploadCalls.size() == total) {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPLOAD_FACE_UI_FAIL_NOTIFY)));
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("up_success", total - unconfirmedUploadCalls.size());
                map.put("up_fail", unconfirmedUploadCalls.size());
                SharedPreferences sp = TMApplication.getContext().getSharedPreferences("uploadPic", Context.MODE_PRIVATE);
                int lastUploadTotal = sp.getInt(MTCoreData.getDefault().getUserid(), 0);
                Log.i("uploadSize", "" + lastUploadTotal);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(MTCoreData.getDefault().getUserid(), lastUploadTotal + total - unconfirmedUploadCalls.size());
                editor.commit();
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPLOAD_FACE_UI_NOTIFY, map)));
            }
        }
        // Clears both maps and total on every path, so the next batch starts empty.
        getUpLoadCalls().clear();
        unconfirmedUploadCalls.clear();
        total = 0;
    }
}
