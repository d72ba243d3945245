/*
 * Downloads files over OkHttp into folders under external storage and reports each stage as
 * BizMtNotice events on BizRxBus. startDownLoad resumes a partial file with a Range request and
 * writes through RandomAccessFile, while startOfficialDownload fetches the whole body into a
 * tmp-prefixed file and renames it when complete. Both register their Call in downCalls under the
 * fileID, which pause, cancel-all, listing and isDownloading read, and removeIfCurrent clears an
 * entry only for the call that still owns it. The maps are guarded by the instance monitor,
 * because the callbacks run on OkHttp's dispatcher threads.
 */
package com.talvino.inner.download;

import android.os.Environment;
import android.util.Log;

import com.zennoza.tm.tminner.android.pojo.FileStatusInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.prirator.android.lib.util.GeneralUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载工具类
 */

public class DownLoadManager {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static DownLoadManager mInstance;
    /**
     * Keyed by fileID, with one live Call per file; a newer start for the same fileID overwrites
     * the older entry.
     */
    private HashMap<String, Call> downCalls; //用来存放各个下载的請求
    /**
     * Holds a FileStatusInfo with url, type and expected total for each running startDownLoad
     * call; startOfficialDownload adds nothing here.
     */
    private HashMap<String, FileStatusInfo> downInfos;
    private DownLoadManager() {
        downCalls = new HashMap<>();
        downInfos = new HashMap<>();
    }

    public static DownLoadManager getInstance() {
        // Locking on the class makes concurrent first calls build one instance between them.
        synchronized (DownLoadManager.class) {
            if (mInstance == null) {
                mInstance = new DownLoadManager();
            }
        }
        return mInstance;
    }

    //下载路径
    private String downBasePath = Environment.getExternalStorageDirectory().getPath() + "/Focus/inner";
    /**
     * Connect and read timeout, in seconds, for both download clients.
     */
    private int downOutTime = 30;
    /**
     * Time of the last progress notice, shared by every running download, so with two downloads at
     * once only one of them may get a notice in a given 500 ms window.
     */
    private volatile long tempTime=0;
    // One client for the length lookups, so each lookup does not build its own pools
    private final OkHttpClient lengthClient = new OkHttpClient();
    /**
     * 开始下载
     *
     */
    public void startDownLoad(String url,String fileType, String fileID,long fileSize, String svrMsgId) {
        // The on-disk name is fileID followed by fileType as given, e.g. "abc" and ".pdf" give
        // "abc.pdf".
        final String fileName = fileID + fileType;

        long contentLength=fileSize;
        //未传入文件大小时从服务器获取
        if(contentLength == 0){
            // getContentLength blocks on a network round trip and returns 0 on failure, or -1 when
            // the server sends no length.
            contentLength = getContentLength(url);
        }
        File dirFile=new File(downBasePath + "/download");
        if(!dirFile.exists()){
            dirFile.mkdirs();
        }
        final File downFile = new File(downBasePath + "/download/", fileName);
        // Canonical paths are compared, so a fileID such as "../x" that resolves outside the
        // download folder ends here with notice 609 before any file is touched.
        if (!isInsideDir(dirFile, downFile)) {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(609)));
            return;
        }

        long downloadLength;
        if (downFile.exists()) {
            //已下载的原始文件大小
            downloadLength = downFile.length();
            // An existing file at least as large as a known expected total counts as finished, and
            // no request is made.
            if(contentLength > 0 && contentLength<=downloadLength){
                // fileIDs longer than 18 characters update the person file status with svrMsgId;
                // shorter ones update the group status and also post the group download notice.
                if(fileID.length()>18){
                    MTCoreData.getDefault().updatePersonFileStatus(MTCoreData.getDefault().getUserid(), fileID, svrMsgId, "1");
                }else{
                    MTCoreData.getDefault().updateGroupFileStatus(MTCoreData.getDefault().getUserid(), fileID,  "1");
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileID, HandlerMsg.WHAT_NOTIFY_GROUP_DOWNLOAD)));
                }
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileID, HandlerMsg.WHAT_DOWNLOAD_SUCCESS)));
                return;
            }
        } else {
            // If creation fails the error is only printed and the download still goes ahead with a
            // start offset of 0.
            try {
                //创建一个新文件
                downFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloadLength = 0;
        }
        //这里重要的是下载的开始位置
        final long finalDownloadLength =downloadLength;
        final long finalTotalLength=contentLength;
        // The Range end is inclusive, so one is taken off: a 1000-byte file with 400 bytes on disk
        // asks for bytes=400-999, while finalTotalLength keeps 1000 for the completion check.
        contentLength -= 1;
        Log.i("DownLoadManager request","bytes="+finalDownloadLength+"-"+contentLength);
        //初始化一个请求连接  并指定开始下载的位置
        Request request = new Request.Builder()
                .addHeader("RANGE", "bytes=" + finalDownloadLength+"-"+contentLength)
                .url(url)
                .build();
        // A new client is built for each download.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(downOutTime, TimeUnit.SECONDS)
                .readTimeout(downOutTime, TimeUnit.SECONDS)
                .build();
        //新建一个Call
        final Call call = mOkHttpClient.newCall(request);
        //中断下载队列添加这个call 用于取消
        synchronized (this) {
            // Registering under the monitor replaces any earlier call for the same fileID; that
            // older call's callbacks then fail the identity test in removeIfCurrent and leave this
            // entry alone.
            downCalls.put(fileID, call);
            downInfos.put(fileID, new FileStatusInfo(fileID, call, url, fileType,finalTotalLength));
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                //下载失败
                removeIfCurrent(fileID, call);
               // Only an exact SocketTimeoutException gets the timeout notice; every other
               // IOException, including the one OkHttp reports for a cancelled call, posts notice
               // 609.
               if( e.getClass().equals(SocketTimeoutException.class)){
                   //超时
                   BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_DOWNLOAD_FAIL)));
               }
               else{
                   BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(609)));
               }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
               if(response == null){
                    return;
               }
               // 服务器出错(如文件已不存在)时按下载失败处理, 不把出错的应答写进文件
               if (!response.isSuccessful()) {
                   response.close();
                   removeIfCurrent(fileID, call);
                   BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(609)));
                   return;
               }
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                RandomAccessFile rnf = null;
                // Example: with 400 bytes on disk, a 206 reply gives startPos 400 and a 200 reply
                // gives 0.
                final long startPos = response.code() == 206 ? finalDownloadLength : 0;
                try {
                    is = response.body().byteStream();
                    rnf = new RandomAccessFile(downFile, "rw");
                    // "rw" mode does not truncate the file. Seeking to the length already on disk
                    // makes the resumed bytes land right after the existing ones. A full body
                    // (any status other than 206) replaces the file from the start.
                    if (startPos == 0) {
                        rnf.setLength(0);
                    }
                    rnf.seek(startPos);
                    // Counts only the bytes from this response, as an int; progress and completion
                    // add startPos to it.
                    int total = 0;
                    while ((len = is.read(buf)) != -1) {
                        total += len;
                        rnf.write(buf, 0, len);
                        Log.i("DownLoadManager len",""+len);
                        //实时的长度
                        //TODO 这里如果分段过长 怎么判断下载完成时点的长度呢？
                        Log.i("DownLoadManager tempT",""+(finalDownloadLength + total));
                        //下载进度，最多每500毫秒通知一次
                        if ((System.currentTimeMillis() - tempTime) > 500||tempTime==0) {
                            Log.i("DownLoadManager total",""+total);
                            Log.i("DownLoadManager final",""+finalDownloadLength);
                            tempTime=System.currentTimeMillis();
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(new FileStatusInfo(fileID, "3", startPos + total), HandlerMsg.WHAT_DOWNLOAD_PROCESS)));

                        }
                    }
                    Log.i("DownLoadManager tempT",""+((finalDownloadLength + total)+"---"+finalTotalLength));

                    //下载完成
                    if ((startPos + total) >= finalTotalLength) {
                        if(fileID.length()>18){
                            MTCoreData.getDefault().updatePersonFileStatus(MTCoreData.getDefault().getUserid(), fileID, svrMsgId, "1");
                        }else{
                            MTCoreData.getDefault().updateGroupFileStatus(MTCoreData.getDefault().getUserid(), fileID, "1" );
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileID, HandlerMsg.WHAT_NOTIFY_GROUP_DOWNLOAD)));
                        }
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileID, HandlerMsg.WHAT_DOWNLOAD_SUCCESS)));
                        removeIfCurrent(fileID, call);
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileID, HandlerMsg.WHAT_UPDATE_FILE_STATUS)));
                    }
                    response.body().close();
                } catch (IOException e) {
                    // A body cut off early lands here; dealwithContentLength then asks the server
                    // for the length again and reports success if the file on disk already matches
                    // it, running on this callback thread.
                    if(e.getMessage() != null && e.getMessage().contains("unexpected end of stream")){
                        dealwithContentLength(url,downFile,fileID,svrMsgId);
                    }
                    e.printStackTrace();
                } finally {
                    // Runs on every exit, so a finished, failed or cut-off call stops being listed
                    // as downloading.
                    removeIfCurrent(fileID, call);
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (rnf != null)
                            rnf.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }


    /**
     * 暂停下载
     *
     * @param fileID
     */
    public synchronized void pauseDownLoad(String fileID) {
        // Cancel stops the request or the read loop with an IOException; the entries are removed
        // here first, so the callback's removeIfCurrent finds nothing to drop.
        Call call = downCalls.get(fileID);
        if (GeneralUtils.isNotNull(call)) {
            call.cancel();//取消
            downCalls.remove(fileID);
            downInfos.remove(fileID);
        }
        // The paused notice is posted even when no call was registered for fileID.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileID, HandlerMsg.WHAT_DOWNLOAD_PAUSED)));
    }

    /**
     * 取消下载全部文件
     */
    public synchronized void cancelAllDownload() {
        if (downCalls != null && downCalls.size() > 0) {
            // Removing through the iterator avoids ConcurrentModificationException while the map
            // is being walked. The matching downInfos entry is removed as well.
            Iterator<Map.Entry<String, Call>> iterator = downCalls.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Call> entry = iterator.next();
                String key = entry.getKey();
                Call call = entry.getValue();
                call.cancel();
                iterator.remove();
                downInfos.remove(key);
                // Each cancelled file gets its own paused notice, as in pauseDownLoad.
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(key, HandlerMsg.WHAT_DOWNLOAD_PAUSED)));
            }
        }
    }


    /**
     * Sends a full GET and reads only the declared length, closing the response without reading
     * the body; returns 0 on an IOException or a non-success status.
     */
    public long getContentLength(String downloadUrl) {
        Request request=null;
        request = new Request.Builder()
                .url(downloadUrl)
                .build();
        try {
            Response response = lengthClient.newCall(request).execute();
            try {
                if (response != null && response.isSuccessful()) {
                    // contentLength is -1 when the server sends no length.
                    return response.body().contentLength();
                }
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Recheck after a cut-off stream: if the server's declared length equals the file's size on
     * disk, the file is reported downloaded with the same person/group split as startDownLoad;
     * otherwise nothing is posted. A missing file is created empty, and all failures are only
     * printed.
     */
    public void dealwithContentLength(String downloadUrl,File file,String fileID,String svrMsgId){
        Request request=null;
        request = new Request.Builder()
                .url(downloadUrl)
                .build();
        try {
            Response response = lengthClient.newCall(request).execute();
            if (response != null && !response.isSuccessful()) {
                response.close();
            }
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                if(file.exists()){
                    // Exact equality is required, so a length of -1 or a file larger than declared
                    // gives no success notice.
                    if(contentLength==file.length()){
                        if(fileID.length()>18){
                            MTCoreData.getDefault().updatePersonFileStatus(MTCoreData.getDefault().getUserid(), fileID, svrMsgId, "1");
                        }else{
                            MTCoreData.getDefault().updateGroupFileStatus(MTCoreData.getDefault().getUserid(), fileID,  "1");
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileID, HandlerMsg.WHAT_NOTIFY_GROUP_DOWNLOAD)));
                        }
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileID, HandlerMsg.WHAT_DOWNLOAD_SUCCESS)));
                    }
                }else{
                    //创建一个新文件
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回所有下载任务列表
     */
    public synchronized List<String> getAllFileDowning() {
        // Builds a new list of the fileIDs in downCalls, which also holds official downloads;
        // changing the list does not touch the manager.
        List<String> downFileIDList = new ArrayList<>();
        if (downCalls != null && downCalls.size() > 0) {
            for (Map.Entry<String, Call> entry : downCalls.entrySet()) {
                String key = entry.getKey();
                downFileIDList.add(key);
            }
        }
        return downFileIDList;
    }

    /**
     *
     * CancleByGroup
     * 根据group id取消相关的下载（目前未执行任何取消）
     */
    public synchronized void CancleByGroup(String groupID){
        for (Map.Entry<String, FileStatusInfo> entry : downInfos.entrySet()) {
            FileStatusInfo downInfo = entry.getValue();

        }
    }

    /**
     * Drops the entries for fileID only while they still belong to call, so a finished or failed
     * call does not remove a newer download of the same file.
     */
    private synchronized boolean removeIfCurrent(String fileID, Call call) {
        // Compared by reference: a later start for the same fileID stores a different Call object,
        // so the older call's callbacks return false here.
        if (downCalls.get(fileID) != call) {
            return false;
        }
        downCalls.remove(fileID);
        downInfos.remove(fileID);
        return true;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling folder such as download2 from matching the
            // prefix download.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True while a call for fileID is registered; ids that GeneralUtils.isNullOrEmpty rejects give
     * false.
     */
    public synchronized boolean isDownloading(String fileID){
        boolean result = false;
        if(GeneralUtils.isNullOrEmpty(fileID)){
            return result;
        }
        result = downCalls.containsKey(fileID);
        return result;
    }

    /**
     *
     * 官方号的文件下载
     */
    public void startOfficialDownload(String url,String fileType, String fileID){
        // Official downloads never resume: the body is streamed into a tmp-prefixed file, which is
        // renamed to fileID+fileType only once complete.
        final String filename = fileID+fileType;
        File dirFile=new File(downBasePath + "/officialDownload");
        if(!dirFile.exists()){
            dirFile.mkdirs();
        }
        final File tmpFile=new File(downBasePath + "/officialDownload/", "tmp"+filename);
        // Both the temporary name and the final name must resolve inside the folder, since the
        // rename target is built from the same filename.
        if (!isInsideDir(dirFile, tmpFile)
                || !isInsideDir(dirFile, new File(downBasePath + "/officialDownload/", filename))) {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileID, HandlerMsg.WHAT_OFFICIAL_NET_ERROR)));
            return;
        }
        if(tmpFile.exists()){
            // A leftover temp file from an earlier attempt is deleted; FileOutputStream creates it
            // again when writing starts.
            tmpFile.delete();;
        }else{
            try {
                //创建一个新文件
                tmpFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Request request = new Request.Builder()
                .url(url)
                .build();
        final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(downOutTime, TimeUnit.SECONDS)
                .readTimeout(downOutTime, TimeUnit.SECONDS)
                .build();
        //新建一个Call
        final Call call = mOkHttpClient.newCall(request);
        synchronized (this) {
            // Only downCalls is filled here, so pause and cancel-all can stop this download, but
            // downInfos holds no record of it.
            downCalls.put(fileID, call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                removeIfCurrent(fileID, call);
                if( e.getClass().equals(SocketTimeoutException.class)){
                    //超时
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileID, HandlerMsg.WHAT_OFFICIAL_DWONLOAD_ERR)));
                }
                else{
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileID, HandlerMsg.WHAT_OFFICIAL_NET_ERROR)));
                }
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    removeIfCurrent(fileID, call);
                    // A non-success status deletes the temp file, so no partial body is left
                    // behind.
                    tmpFile.delete();
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileID, HandlerMsg.WHAT_OFFICIAL_NET_ERROR)));
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos =null;
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(tmpFile);
                    if(response==null){
                        return;
                    }
                    long total = 0;
                    // The declared length, or -1 when the server sends none.
                    long fullLength = response.body().contentLength();
                    while ((len = is.read(buf)) != -1) {
                        total += len;
                        fos.write(buf, 0, len);
                        //下载进度，最多每500毫秒通知一次
                        if ((System.currentTimeMillis() - tempTime) > 500||tempTime==0) {
                            tempTime=System.currentTimeMillis();
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(new FileStatusInfo(fileID,total,fullLength,fileType), HandlerMsg.WHAT_OFFICIAL_PROCESS)));

                        }
                    }
                    fos.flush();
                    //下载完成
                    if (total >= fullLength) {
                        removeIfCurrent(fileID, call);
                        File finalFile=new File(downBasePath + "/officialDownload/", filename);
                        tmpFile.renameTo(finalFile);
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(new FileStatusInfo(fileID,total,fullLength,fileType), HandlerMsg.WHAT_OFFICIAL_DOWNLOAD_SUCCESS)));
                    } else if (removeIfCurrent(fileID, call)) {
                        tmpFile.delete();
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileID, HandlerMsg.WHAT_OFFICIAL_NET_ERROR)));
                    }
                    response.body().close();
                } catch (IOException e) {
                    // The same current-call test as above decides whether a read error deletes the
                    // temp file and posts the error notice.
                    if (removeIfCurrent(fileID, call)) {
                        tmpFile.delete();
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(fileID, HandlerMsg.WHAT_OFFICIAL_NET_ERROR)));
                    }
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });

    }

}
