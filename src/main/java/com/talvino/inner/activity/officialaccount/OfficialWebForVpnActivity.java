/*
 * Shows a page from intent extras in a WebView, first bringing up an SSL VPN through SangforAuth
 * when the extras say it is not open yet. initViews reads the extras and subscribes to
 * MessageModel events on MTRxBus. initData configures the WebView and either loads the page at
 * once or starts the VPN path, through a key prompt or a key already passed in. The VPN path runs
 * InitSslVpnTask, vpnCallback chains the login steps and posts status notices on BizRxBus, and the
 * subscriber loads the URL on success or shows the error text on failure. When isOpenKey is set, a
 * countdown and then a per-minute TimerTask refresh mic_key in a ChatView with a progress bar;
 * onDestroy tears down the WebView, the subscription and every timer.
 */
package com.talvino.inner.activity.officialaccount;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.AccountUtlis;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.activity.webview.WebViewForVpnActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.ChatView;
import com.talvino.inner.util.CountDownTimerUtils;
import com.talvino.inner.util.MicKeyUtils;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.dialog.TMItemSelectDialog;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;
import com.sangfor.ssl.service.setting.SystemConfiguration;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SelectDialogItemCallBack, so picks in the header menu arrive at onItemSelected, and
 * IVpnDelegate, so SangforAuth reports results to vpnCallback. initVpnModule passes this instance
 * as the delegate.
 */
public class OfficialWebForVpnActivity  extends BaseActivity implements TMItemSelectDialog.SelectDialogItemCallBack,
        IVpnDelegate {
    private WebView webView;
    private WebSettings webSettings;
    /**
     * Tagged with WebViewForVpnActivity's simple name rather than this class's, so log lines
     * written here carry that tag.
     */
    private final L logger = new L(WebViewForVpnActivity.class.getSimpleName());
    private String url;
    /**
     * Appended to getFilesDir() in initWebView to form the one directory used for both the
     * database path and the application cache path.
     */
    private final static String APP_CACAHE_DIRNAME = "/webcache";
    private List<String> mlist;
    private TMItemSelectDialog mListSelector;
    private TextView mErrorMessage;
    /**
     * There are two upload callbacks. mUploadMessage serves the single-Uri openFileChooser
     * variants with FILECHOOSER_RESULTCODE, and uploadMessage serves onShowFileChooser with
     * REQUEST_SELECT_FILE. onActivityResult answers and clears whichever one matches the request
     * code.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;
    private final static int FILECHOOSER_RESULTCODE = 2;
    /**
     * Set by onReceivedError and by the key-failure event handlers, and cleared in onPageStarted.
     * onProgressChanged reads it at 100% to choose between the error text and the WebView.
     */
    private boolean loadError;
    private boolean hasTriedHttp = false;
    private boolean hasTriedHttps = false;
    /**
     * Both ids come from the extras and are passed on when a finished page is a linkclick or
     * download link.
     */
    private String officialAccountId;
    private String svrMsgId;

    /* vpn数据和变量*/
    private static String VPN_IP = System.getProperty("vpn.host", "vpn.corp.example");
    private static int VPN_PORT = 443;
    /**
     * Reset to 2 in initVpnModule just before it is handed to auth.init.
     */
    private int AUTH_MODULE = 2;
    /**
     * Current key text. It is set from the extras, from the key dialog, or by MicKeyUtils on the
     * timer thread. It is read when posting the key, when updating ChatView, and when logging in
     * with token type 7.
     */
    public String mic_key = "";
    /**
     * Flags from the extras. isOpenKey turns on the ChatView key display and its timers. isVpnOpen
     * lets the page load without starting the VPN.
     */
    private boolean isOpenKey = false;
    private boolean isVpnOpen = true;
    /**
     * Starts true and is cleared on key failures; after that, the refresh and clear-cache menu
     * items do nothing.
     */
    private boolean isVpnAuthority = true;
    private ChatView chatView;
    /**
     * Created with the activity, so it handles messages on the thread that built it, and timer
     * callbacks post here instead of touching views from their own threads. Message 1 shows a
     * freshly fetched key and restarts the 60.5 s progress countdown. Message 3 switches from the
     * first partial countdown to per-minute fetching. Message 4 reopens the key prompt.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (GeneralUtils.isNotNull(chatView)) {
                        chatView.updateViewText(mic_key);
                    }
                    // Cancels before starting so that each new key restarts the bar from the
                    // beginning, rather than leaving the previous key's countdown running.
                    if(countDownTimer != null){
                        countDownTimer.cancel();
                    }
                    countDownTimer.start();
                    break;
                case 3: //开始获取key
                    // Per-minute fetching takes over here, and the initial countdown started by
                    // startTimer is cancelled.
                    startGetKeyTask();
                    CountDownTimerUtils.getCountDownTimer().cancel();
                    break;
                case 4:
                    // Reprompts only when the VPN is down and the key is not being fed by
                    // isOpenKey mode; in that mode the key comes from the timer instead.
                    if(!isVpnOpen && !isOpenKey){
                        startOpenVpnForWebview(true);
                    }
                    break;
            }

        }
    };
    private Timer timer;
    private TimerTask timerTask;
    private int lastTime;
    /**
     * Full-minute progress countdown: 60.5 s with 20 ms ticks. It is started only by handler
     * message 1, which follows startTimer, so it only runs once isOpenKey has created chatView.
     * Progress goes from 0*600/60000+2 = 2 on the first tick toward 60500*600/60000+2 = 607 at
     * zero.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60500L, 20) {
        public void onTick(long millisUntilFinished) {
            int progress = (int) ((60500 - millisUntilFinished) * 600 / 60000 + 2);
            chatView.progressBar.setProgress(progress);
        }

        public void onFinish() {


        }
    };

    /**
     * Subscription to MTRxBus MessageModel events; disposed in onDestroy.
     */
    Disposable subscribe;
    @Override
    public void initViews(Context mContext, View rootView) {
        webView = (WebView) findViewById(R.id.webview);
        mErrorMessage = (TextView) findViewById(R.id.error_message);
        // Registers this activity as the VPN delegate before the extras are read, so vpnCallback
        // can receive results once initSslVpn runs.
        initVpnModule(getApplication(), this);
        //根据传过来的url加载网页
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url= bundle.getString("web_view_url");
            officialAccountId =
                    bundle.getString("web_view_officialId");
              svrMsgId = bundle.getString("web_view_svrMsgId");

            // Missing booleans default to false, so an intent without isVpnOpen takes a VPN path
            // in initData.
            isOpenKey = bundle.getBoolean("isOpenKey");
            isVpnOpen = bundle.getBoolean("isVpnOpen");
            mic_key = bundle.getString("key");
            // The extras carry elapsed seconds. For example, 20 gives lastTime 40, which
            // startTimer turns into a 40000 ms countdown.
            lastTime = 60 - bundle.getInt("lastTime");


            if(!url.contains("http")){
                url  = "http://"+url;
            }

        }


        // Each event type switches the page state. Success loads the URL. Failures hide the
        // WebView behind url_cant_load2 and may schedule the key prompt again.
        subscribe =
                MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel msg) throws Exception {
                if (msg!=null)
                switch (msg.getType()) {
                    case HandlerMsg.WHAT_VPN_SUCCESS:
                        // Records the open VPN in the micKey preferences with commit, which writes
                        // synchronously, before the page is loaded.
                        SharedPreferences.Editor editor2 = TMApplication.getContext().getSharedPreferences("micKey", Context.MODE_PRIVATE).edit();
                        editor2
                                .putBoolean("isVpnOpen",true);
                        editor2. commit();
                        // The headers carry the user id and a client flag. initData sends the same
                        // pair when the VPN is already open.
                        Map<String, String> headers = new HashMap<>();

                        headers.put("TalvinoUID",  MTCoreData.getDefault().getUserid());
                        headers.put("TalvinoCliFlag", "TalvinoApp");


                        WebView targetView = webView;
                        String targetUrl = url;
                        targetView.loadUrl(targetUrl, headers);
                        SensorsDataAutoTrackHelper.loadUrl2(targetView, targetUrl, headers);
                        break;
                    case HandlerMsg.WHAT_VPN_FAIL_KEY_ERROR:
                                // Dismisses the connecting progress dialog shown after a key was
                                // entered.
                                if (mLayerHelper.isShowing()) {
                                    mLayerHelper.hideProgressDialog();
                                }
                                // The page is blanked only when the VPN is down and a key was
                                // actually tried. With an empty key, only the toast text differs.
                                if (!isVpnOpen && GeneralUtils.isNotNullOrEmpty(mic_key)) {
                                    isVpnAuthority = false;
                                    mErrorMessage.setVisibility(View.VISIBLE);
                                    webView.setVisibility(View.GONE);
                                    loadError = true;
                                    mErrorMessage.setText(R.string.url_cant_load2);
                                }
                            if (GeneralUtils.isNotNullOrEmpty(mic_key)){
                                ToastUtil.showOkToast(OfficialWebForVpnActivity.this, R.string.mic_key_error);
                            }else {
                                ToastUtil.showOkToast(OfficialWebForVpnActivity.this, "MICKey不得为空");
                            }
                                // After 500 ms, message 4 reopens the key prompt if the VPN is
                                // down and isOpenKey is off.
                                handler.sendEmptyMessageDelayed(4,500);

                        break;
                    // Posted when the SangforAuth activity result is cancelled (see
                    // onActivityResult). Blanks the page without scheduling a retry.
                    case HandlerMsg.WHAT_VPN_FAIL_KEY_FAIL_CALLBACK:
                        isVpnAuthority = false;
                        mErrorMessage.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        loadError = true;
                        mErrorMessage.setText(R.string.url_cant_load2);

                        break;
                    // Posted from several vpnCallback branches, so every outcome closes the
                    // progress dialog.
                    case HandlerMsg.WHAT_HIDE_PROGRESS_DIALOG:
                        if (mLayerHelper.isShowing()) {
                            mLayerHelper.hideProgressDialog();
                        }
                        break;
                    // The page is blanked only in isOpenKey mode with the VPN down. The delayed
                    // message 4 is posted either way, and it reprompts only outside isOpenKey
                    // mode.
                    case HandlerMsg.WHAT_ENABLE_MICKEY_VPN_FAIL:
                        if (!isVpnOpen &&  isOpenKey) {
                            isVpnAuthority = false;
                            mErrorMessage.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            loadError = true;
                            mErrorMessage.setText(R.string.url_cant_load2);

                        }
                        //  vpn 服务器连接不上或断开

                        handler.sendEmptyMessageDelayed(4,500);

                }
            }
        });
    }

    /**
     * Starts a java.util.Timer whose task runs on the timer's own thread: once immediately, then
     * every 1*60*1000 = 60000 ms. Each run fetches a key with MicKeyUtils and sends message 1, so
     * the Handler updates the view on its own thread.
     */
    public void startGetKeyTask() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                mic_key = MicKeyUtils.getMicKey(OfficialWebForVpnActivity.this);
                handler.sendEmptyMessage(1);
            }
        };
        timer.schedule(timerTask, 0, 1 * 60 * 1000);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public String getName() {
        return "网页";
    }

    @Override
    public void initData() {
        // Sets up the header: a back icon with text, a finish button hidden until history exists,
        // and a right button that opens the menu from rightBtnClick.
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionLeftDrawableWithText(R.drawable.back, getString(R.string.webview_return));
        mHeader.setActionFinishVisible(View.GONE);
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionTextTitleVisible(View.VISIBLE);

        mHeader.setActionRightDrawable(R.drawable.more);

        // WebView settings are applied before any of the loads below.
        initWebView();

        // Key mode shows the ChatView with the key from the extras and starts the partial
        // countdown first.
        if (isOpenKey){
            chatView = new ChatView(this);
            chatView.show();
            chatView.updateViewText( mic_key);
            startTimer();
        }

        // When the URL is empty or the extras were missing, nothing is loaded and no clients are
        // installed.
        if (GeneralUtils.isNotNullOrEmpty(url)) {

            // Three cases. VPN open: load immediately. VPN down outside key mode: report a status
            // event and prompt for a key. VPN down in key mode with a key: post the key, start VPN
            // init and show a waiting text. Key mode with an empty key matches no case, so nothing
            // loads here.
            if (isVpnOpen){

                Map<String, String> headers = new HashMap<>();

                headers.put("TalvinoUID",  MTCoreData.getDefault().getUserid());
                headers.put("TalvinoCliFlag", "TalvinoApp");


                WebView targetView = webView;
                String targetUrl = url;
                targetView.loadUrl(targetUrl, headers);
                SensorsDataAutoTrackHelper.loadUrl2(targetView, targetUrl, headers);
            }  else if (!isVpnOpen && !isOpenKey){
                Map<String, String> map = new HashMap<>();
                map.put("userId",MTCoreData.getDefault().getUserid());
                map.put("status","true");
                eventTracking("http://web.corp.example/im/bi/vpnstatus.json", "vpn开启上报", map);
                startOpenVpnForWebview(true);
            }else if (!isVpnOpen && GeneralUtils.isNotNullOrEmpty(mic_key) && isOpenKey){
                Map<String, String> map = new HashMap<>();
                map.put("userId",MTCoreData.getDefault().getUserid());
                map.put("status","true");
                eventTracking("http://web.corp.example/im/bi/vpnstatus.json", "vpn开启上报", map);
                // Posts the supplied key with code 907, the same way clickOk does for a typed key,
                // then starts VPN initialisation. The page itself loads later, on
                // WHAT_VPN_SUCCESS.
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(mic_key, 907)));
                initSslVpn();
                webView.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.VISIBLE);
                mErrorMessage.setText("VPN启动中，请稍后");
            }
            // The client decides how each page start, finish and error changes which view is
            // visible.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // When offline, a page start shows the error text and returns without calling
                    // super or clearing loadError.
                    if (!NetworkUtil.isNetworkConnected(OfficialWebForVpnActivity.this)) {
                        mErrorMessage.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        mErrorMessage.setText(R.string.url_cant_load2);
                        return;
                    }

                    // For a URL containing either marker, cookies and cache are wiped and the
                    // view's original URL is loaded again, without the extra headers.
                    if (url.contains("nfdnserror") || url.contains("go.10086.cn")) {
                        cleanWebviewCookie(url);
                        WebView targetView = webView;
                        String originalUrl = view.getOriginalUrl();
                        targetView.loadUrl(originalUrl);
                        SensorsDataAutoTrackHelper.loadUrl2(targetView, originalUrl);
                    } else {
                        // A genuine page start clears any earlier error, so onProgressChanged can
                        // show the WebView again.
                        loadError = false;
                        super.onPageStarted(view, url, favicon);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    Uri uri = Uri.parse(url);
                    // Custom focustmapp links are acted on when the page finishes. linkclick
                    // forwards the url query parameter, with the account and message ids, through
                    // ChatUtils. download opens OfficialDownLoadActivity.
                    if (url.contains("focustmapp://linkclick")) {
                        String webUrl = uri.getQueryParameter("url");
                        //发送https请求
                        List<String> nosendList = new ArrayList<String>();
                        // The exclusion list holds one empty string rather than being empty.
                        nosendList.add("");
                        ChatUtils.sendOfficialHttpReq(officialAccountId,svrMsgId,webUrl, nosendList);

                    }else if (url.contains("focustmapp://download")) {
                        String fileId = uri.getQueryParameter("fileid");
                        //文件名
                        String fileName = uri.getQueryParameter("filename");
                        // filename is URL-decoded with the one-argument overload, which uses the
                        // platform default charset; a missing filename becomes an empty name.
                        fileName = fileName != null ? URLDecoder.decode(fileName) : "";
                        //下载地址
                        String downloadUrl = uri.getQueryParameter("downloadurl");
                        Intent mIntent = new Intent(OfficialWebForVpnActivity.this,OfficialDownLoadActivity.class);
                        Bundle mbundle = new Bundle();
                        mbundle.putString("official_download_url",downloadUrl);
                        // The link carries no file size, so 0 is passed.
                        mbundle.putLong("official_file_size", 0);
                        mbundle.putString("official_file_name", fileName);
                        mbundle.putString("official_msg_id", svrMsgId);
                        mbundle.putString("official_file_id", fileId);
                        mIntent.putExtras(mbundle);
                        startActivity(mIntent);
                    }
                    String title = view.getTitle();
                     mHeader.setActionTextTitle(title);
                    // The finish button appears once there is history; leftBtnClick hides it again
                    // when the history runs out.
                    if (webView.canGoBack()) {
                        mHeader.setActionFinishVisible(View.VISIBLE);
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    // Any certificate error cancels the load instead of proceeding.
                    sslErrorHandler.cancel();
                }

                // Deprecated four-argument form. It sets loadError so the 100% progress check
                // keeps showing the error text.
                @Override
                public void onReceivedError(WebView webView, int i, String s, String s1) {
                    super.onReceivedError(webView, i, s, s1);
                    l.i("onReceivedError: " + s + ";failingUrl：" + s1);
                    mErrorMessage.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    loadError = true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning false lets the WebView load every navigation itself instead of
                    // handing it to another app.
                    return false;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView webView, String title) {
                    if (GeneralUtils.isNotNullOrEmpty(title)) {
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Visibility is settled only when progress reaches 100, using the loadError
                    // value set by the client.
                    if (newProgress == 100) {
                        if (loadError) {
                            mErrorMessage.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            mErrorMessage.setText(R.string.url_cant_load2);
                        } else {
                            mErrorMessage.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // These openFileChooser overloads are not part of WebChromeClient's public API.
                // Each stores the single-Uri callback and opens an image picker with
                // FILECHOOSER_RESULTCODE.
                protected void openFileChooser(ValueCallback uploadFile, String acceptType) {
                    mUploadMessage = uploadFile;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(i, "File Browser"),
                            FILECHOOSER_RESULTCODE);
                }

                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                 WebChromeClient.FileChooserParams fileChooserParams) {
                    // A pending callback is answered with null first, because WebView waits for
                    // each callback to be answered before it will open another chooser.
                    if(uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }

                    uploadMessage = filePathCallback;
                    // FileChooserParams builds the picker intent from the page's accept types.
                    Intent intent = fileChooserParams.createIntent();

                    try {
                        startActivityForResult(intent, REQUEST_SELECT_FILE);
                    } catch (ActivityNotFoundException e) {
                        // When no picker app exists, the callback is dropped and false is
                        // returned, telling WebView this callback will not be invoked.
                        uploadMessage = null;
                        Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                        return false;
                    }

                    return true;
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(i, "File Browser"),
                            FILECHOOSER_RESULTCODE);
                }

                protected void openFileChooser(ValueCallback<Uri> uploadFile) {
                    mUploadMessage = uploadFile;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );
                }

            });

        }
    }

    /**
     * Starts the first, shorter countdown from the seconds left (lastTime*1000 ms, 20 ms ticks),
     * using the same progress formula as countDownTimer. The bar therefore resumes where the
     * elapsed time puts it: lastTime 40 gives a first tick near 40000 and progress
     * 20500*600/60000+2 = 207. When it ends, message 3 starts per-minute fetching.
     */
    private void startTimer() {
        CountDownTimerUtils.getCountDownTimer().setMillisInFuture(lastTime * 1000).setCountDownInterval(20).setTickDelegate(new CountDownTimerUtils.TickDelegate() {
            @Override
            public void onTick(long pMillisUntilFinished) {
                //时间在界面中的消耗
                Log.v("CountDownTimerTest", "pMillisUntilFinished = " + pMillisUntilFinished);
                int progress = (int) ((60500 - pMillisUntilFinished) * 600 / 60000 + 2);
                chatView.progressBar.setProgress(progress);

            }
        }).setFinishDelegate(new CountDownTimerUtils.FinishDelegate() {
            @Override
            public void onFinish() {
                //计时结束之后的操作
                Log.v("CountDownTimerTest", "onFinish");
                handler.sendEmptyMessage(3);
            }
        }).start();
    }

    /**
     * Enables JavaScript, zoom, DOM storage, the database and the app cache under
     * getFilesDir()/webcache. Blocks file access and allows mixed content in compatibility mode.
     */
    private void initWebView( ){
        webSettings = webView.getSettings();
        //设置WebView可调用JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        //设置自适应屏幕 两者合用
        webSettings.setUseWideViewPort(true);  //  将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);   //  缩放至屏幕的大小
        // 缩放操作
        webSettings.setSupportZoom(true);  //  支持缩放，默认为true。是下面那个的前提
        webSettings.setBuiltInZoomControls(true);  //  设置内置的缩放控件。  若为false，则改WebView不可缩放
        webSettings.setDisplayZoomControls(false);  //  隐藏原生的缩放控件
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // One directory serves as both the database path and the app cache path.
        String dir = this.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        //设置数据库缓存路径
        webSettings.setDatabasePath(dir);
        //设置  Application Caches 缓存目录
        webSettings.setAppCachePath(dir);
        //开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);
        //是否允许在WebView中访问内容URL（ Content URL, 如 File, Content协议）
        webSettings.setAllowFileAccess(false);
        //是否允许JavaScript打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //是否自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // setMixedContentMode exists only from API 21, hence the check.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * 点击左上方按钮事件
     */
    @Override
    public void leftBtnClick() {
        // The back button walks WebView history first and closes the activity only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
            // Checked right after goBack, so the finish button hides once no earlier page remains.
            if(!webView.canGoBack()){
                mHeader.setActionFinishVisible(View.GONE);
            }
        }else {
            finish();
        }
    }



    /**
     * 弹出每页右上方图标
     */
    @Override
    public void rightBtnClick() {
        // The list is rebuilt on every click; onItemSelected matches picks against these same
        // strings.
        mlist = new ArrayList<>();
        mlist.add(getResources().getString(R.string.webview_refresh));
        mlist.add(getResources().getString(R.string.webview_copy));
        mlist.add(getResources().getString(R.string.webview_open));
        mlist.add(getResources().getString(R.string.webview_clean));
        // The dialog is built with the WebView's current URL, or with the extras URL before
        // anything has loaded. The dismiss listener nulls it, so the next click rebuilds it with
        // the URL current at that time.
        if (mListSelector == null) {

            if (GeneralUtils.isNotNull(webView.getUrl())){
                mListSelector = new TMItemSelectDialog(this, this, mlist, webView.getUrl());
            }else {
                mListSelector = new TMItemSelectDialog(this, this, mlist, url);
            }
        }
        mListSelector.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mListSelector != null) {
                    mListSelector.cancel();
                    mListSelector = null;
                }
            }
        });
        mListSelector.show();

    }

    /**
     * 销毁WebView
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent before destroy, since destroy is meant to be
        // called on a WebView that is detached from the view system.
        if (webView != null) {
            webView.removeAllViews();//移除WebView上所有的view
            ((ViewGroup) (webView.getParent())).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
        }
        webSettings = null;
        webView = null;
        // Disposes the bus subscription so that later events cannot reach handlers that use
        // webView, which is now null.
        subscribe.dispose();

        if (chatView!=null){
            chatView.destory();
        }

        // Stops every timer source: the per-minute countdown, the fetch Timer and its task, and
        // the shared initial countdown from CountDownTimerUtils.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        CountDownTimerUtils.getCountDownTimer().cancel();
    }

    /**
     * WebView回退
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through page history first; otherwise the base handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK//返回键
                && webView.canGoBack()) {  //表示按返回键时的操作
            webView.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Matches the picked label against the four string resources. custom is used as the page URL
     * for copy, open and clear.
     */
    @Override
    public void onItemSelected(String item, String custom) {
        if (getResources().getString(R.string.webview_refresh).equals(item)){
            // Refresh and clear are ignored once a key failure has cleared isVpnAuthority.
            if(isVpnAuthority) {
                webView.reload();
            }
        } else if (getResources().getString(R.string.webview_copy).equals(item)){
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if ((GeneralUtils.isNotNullOrEmpty(custom))) {
                clipboard.setText(custom);
            }
        } else if (getResources().getString(R.string.webview_open).equals(item)){
            //打开浏览器方法
            Uri uri = Uri.parse(custom);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            // 查询所有跟uri有关的Activity
            List<ResolveInfo> infoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
            // MATCH_ALL counts every resolver, not only default ones. When none is found, a toast
            // is shown instead of a chooser.
            if (infoList.size() > 0) {
                startActivity(Intent.createChooser(intent, "请选择浏览器"));
            } else {
                Toast.makeText(this, "no match activity to start!", Toast.LENGTH_SHORT).show();
            }
        }else if (getResources().getString(R.string.webview_clean).equals(item)){
            if(isVpnAuthority) {
                // Wipes cookies and cache, then loads custom again without the user headers.
                cleanWebviewCookie(custom);
                WebView targetView = webView;
                String targetUrl = custom;
                targetView.loadUrl(targetUrl);
                SensorsDataAutoTrackHelper.loadUrl2(targetView, targetUrl);
            }
        }
    }
    /**
     * Removes session and persistent cookies and clears the WebView cache, including disk files.
     * CookieSyncManager.createInstance is called first because older APIs require it before
     * CookieManager is used.
     */
    private void cleanWebviewCookie(String url){
        CookieSyncManager.createInstance( this );
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        webView.clearCache(true);
    }

    /**
     * With isShow true, opens the numeric key dialog; with false, nothing happens.
     */
    public void startOpenVpnForWebview(final boolean isShow){
        if(isShow){

            mLayerHelper.showAlert(getString(R.string.mic_key_for_vpn), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE_INPUT);
            mLayerHelper.getAlertDialog().setCancelable(false);
            mLayerHelper.getAlertDialog().setInputType(InputType.TYPE_CLASS_NUMBER, 6,getString(R.string.mick_key_descrition));
            // The keyboard is requested on a new Handler 200 ms later, not inline right after
            // showAlert.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mLayerHelper.getAlertDialog().showKeyboard();
                }

            }, 200);
            mLayerHelper.getAlertDialog().setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
                @Override
                public void clickOk(String singleInput,int editType) {
                    // Empty input is ignored and the dialog stays open. When offline, the dialog
                    // is closed and a toast is shown.
                    if (GeneralUtils.isNullOrEmpty(singleInput)) {
                        return;
                    }
                    if (!NetworkUtil.isNetworkConnected(OfficialWebForVpnActivity.this)){
                        ToastUtil.showOkToast(OfficialWebForVpnActivity.this, R.string.network_not_available);
                        mLayerHelper.hideAlert();
                        return;
                    }

                    // Posts the typed key, keeps it in mic_key for the token login, starts VPN
                    // init, and shows the connecting dialog that later VPN events hide.
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(singleInput, 907)));
                    mic_key = singleInput;

                    initSslVpn();
                    mLayerHelper.showProgressDialog(R.string.connecting);
                }

                @Override
                public void singleOk(final String singleInput,int editType) {

                }

                @Override
                public void clickCancel(int editType) {


                }

            });
        }
    }
    /**
     * Resolves the VPN host off the main thread, where network lookups are refused, then passes
     * the address to SangforAuth on the UI thread in onPostExecute.
     */
    class InitSslVpnTask extends AsyncTask<Void, Void, Boolean> {

        InetAddress m_iAddr = null;

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                VPN_IP = VPN_IP.replaceAll("(?i)https://", "");
                VPN_IP = VPN_IP.replaceAll("(?i)http://", "");
                m_iAddr = InetAddress.getByName(VPN_IP);
            } catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            SangforAuth auth = SangforAuth.getInstance();
            // 调用认证的方法之前，必须先调用一次此方法,初始化vpn服务器信息
            String vpnIp = m_iAddr != null ? m_iAddr.getHostAddress():"";
            if (TextUtils.isEmpty(vpnIp)) {
                if (NetworkUtil.isNetworkConnected(OfficialWebForVpnActivity.this)) {
                    logger.info("解析VPN服务器域名失败");
                    Toast.makeText(OfficialWebForVpnActivity.this,"解析VPN服务器域名失败",Toast.LENGTH_SHORT).show();
                }
                vpnIp = "0.0.0.0";
            }
            Log.i(TAG, "vpn server ip is: "+ vpnIp);
            long ip = VpnCommon.ipToLong(vpnIp);
            // A false return is only logged. Further progress is handled in vpnCallback, whose
            // case 1 starts the login.
            boolean ret = auth.vpnInit(ip, VPN_PORT);
            if (!ret) {
                Log.d(TAG, "vpn init fail, errno is " + auth.vpnGeterr());
            }

        }
    }
    /**
     * Always returns true; the actual work runs asynchronously in InitSslVpnTask.
     */
    private boolean initSslVpn() {
        new InitSslVpnTask().execute();

        return true;
    }
    /**
     * File-chooser results go back to the WebView callback for the current API level. All other
     * request codes go to SangforAuth, and a cancelled result posts the key-fail notice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_SELECT_FILE || requestCode == FILECHOOSER_RESULTCODE) {
            // From API 21 only REQUEST_SELECT_FILE is answered; below it, only
            // FILECHOOSER_RESULTCODE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (requestCode == REQUEST_SELECT_FILE) {
                    if (uploadMessage == null) {
                        return;
                    }
                    // parseResult gives null on cancel, which WebView takes as no file chosen.
                    uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    uploadMessage = null;
                }
            }else if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) {
                    return;
                }

                // A cancel or missing data is answered with null, so WebView stops waiting.
                Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                // Callback to WebView and proceed
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;

            }

        }else {

            SangforAuth auth = SangforAuth.getInstance();
            auth.onActivityResult(requestCode, resultCode);
            if (resultCode == RESULT_CANCELED) {
                // 取消登录
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_VPN_FAIL_KEY_FAIL_CALLBACK)));
            }
        }

        // Reached on every path except the early returns taken when a callback is null.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns SangforAuth results into the next step. Init success starts the username/password
     * login, further auth steps are chained by authType, and final outcomes become BizRxBus
     * notices for the UI.
     */
    @Override
    public void vpnCallback(int vpnResult, int authType) {
        SangforAuth auth = SangforAuth.getInstance();
        switch (vpnResult) {
            case 1: { // 初始化成功

                logger.info("INIT_Success,vpnResult============" + vpnResult + "\nauthType ============" + authType);
                // After init, the language is set and login starts with type 1, which uses the
                // account's username and password.
                auth.setLoginParam("Auth.Device.language", "zh_CN");
                doVpnLogin(1);
                break;
            }

            case -2: { // 初始化失败
                l.i("RESULT_VPN_INIT_FAIL, error is " + auth.vpnGeterr());
                // Either error text leads to the same VPN-fail notice; the progress dialog is
                // hidden in both cases.
                if (auth.vpnGeterr().contains("连接VPN服务器")) {
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_ENABLE_MICKEY_VPN_FAIL)));
                }
                if (auth.vpnGeterr().contains("vpnInit, vpn host or port error")) {
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_ENABLE_MICKEY_VPN_FAIL)));
                }
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_HIDE_PROGRESS_DIALOG)));
                break;
            }
            case 2: { // 认证成功
                // authType 100 is logged as the L3VPN tunnel being up. The working key is saved
                // under "mickey", then the success notices are posted.
                if (authType == 100) {

                    l.i("L3VPN tunnel OK!");
                    SharepreferenceUtil.putString(TMApplication.getContext(),"mickey",mic_key);
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_VPN_FAIL_KEY_SUCCESS_CALLBACK)));
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_VPN_SUCCESS)));

                } else if (authType == 17) {
                    auth.getModuleUsed();

                } else {  //  第二次或更多次认证
                    l.i("auth success, and need next auth, next auth type is " + authType);


                    // Token step: an empty key raises the key-error notice, which reprompts
                    // outside key mode; otherwise the key is sent as Token.Auth.Code. All other
                    // types go to doVpnLogin, which handles only 1 and 7.
                    if (authType == 7) {
                        if (TextUtils.isEmpty(mic_key)) {
                            l.i("auth success, and need next auth, next auth type is 111" + authType );
                            //调用方法开启动态令牌界面
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_VPN_FAIL_KEY_ERROR)));
                        } else {

                            auth.setLoginParam("Token.Auth.Code", mic_key);
                            auth.vpnLogin(7);
                            l.i("auth success, and need next auth, next auth type is 333" + authType);
                        }
                    }else{
                        doVpnLogin(authType);

                    }
                }
                break;
            }
            case -1: { // 认证失败
                String errStr = auth.vpnGeterr();
                l.i(errStr);
                //隐藏进度条
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_HIDE_PROGRESS_DIALOG)));
                // The error text decides the follow-up. Password-policy errors go to
                // getPasswordSafePolicyPrompt, and the token-password and lockout messages raise
                // the key-error notice. Any other failure only hides the dialog.
                if (errStr.contains("psw_errorCode")) {
                    auth.getPasswordSafePolicyPrompt(errStr);
                } else if (errStr.contains("动态令牌密码错误")) {
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_VPN_FAIL_KEY_ERROR)));
                }else if (errStr.contains("用户尝试暴破登录，已被系统锁定")){
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_VPN_FAIL_KEY_ERROR)));
                }
                break;
            }
            case 4: { // 认证取消
                l.i("RESULT_VPN_AUTH_CANCEL");
                break;
            }
            case 3: { // 注销
                l.i("RESULT_VPN_AUTH_LOGOUT");
                // On logout, the module is initialised again with this activity as delegate.
                initVpnModule(getApplication(), this);
                break;
            }
            case -5: { // 重新登录
                l.i("relogin now");
                break;
            }
            case -3: { // L3VPN 失败
                l.i("RESULT_VPN_L3VPN_FAIL, error is " + auth.vpnGeterr());
                // Hides the dialog directly and also posts the hide notice.
                if (mLayerHelper != null) {
                    mLayerHelper.hideProgressDialog();
                }
                // 连接隧道失败
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_HIDE_PROGRESS_DIALOG)));
                break;
            }
            // Posts the same success pair as authType 100, plus a hide notice, so the page loads
            // on either path.
            case 5: {
                // 代表L3VPn 连接服务器完成
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_VPN_FAIL_KEY_SUCCESS_CALLBACK)));

                //vpn连接成功调起h5界面
                l.i("RESULT_VPN_L3VPN_SUCCESS ===== " + SystemConfiguration.getInstance().getSessionId());
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_HIDE_PROGRESS_DIALOG)));
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,new MessageModel(HandlerMsg.WHAT_VPN_SUCCESS)));
                break;
            }
            default: {
                l.i("default result, vpn result is " + vpnResult);
            }
        }
    }


    /**
     * Registers this activity as delegate with module 2 and an 8-second connect timeout. An
     * SFException is only printed, which leaves the VPN uninitialised.
     */
    public void initVpnModule(Application application, Context context) {
        SangforAuth auth = SangforAuth.getInstance();
        try {
            AUTH_MODULE = 2;
            auth.init(application, context, this, AUTH_MODULE);
            auth.setLoginParam("Auth.Connect.timeout", String.valueOf(8));
        } catch (SFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs one login step. Type 7 sends mic_key as the token code; type 1 sends the stored
     * account username and the decrypted password. Empty values return before vpnLogin and skip
     * the result log; other types are only logged.
     */
    private void doVpnLogin(int nextAuthType) {
        l.i("doVpnLogin authType " + nextAuthType);
        SangforAuth auth = SangforAuth.getInstance();

        boolean bRet = false;
        switch (nextAuthType) {
            // 动态令牌认证
            case 7: {
                if (mic_key.isEmpty()) {
                    return;
                }
                auth.setLoginParam("Token.Auth.Code", mic_key);
                bRet = auth.vpnLogin(7);
                break;
            }
            // 用户名密码认证
            case 1: {
                String username = MTCoreData.getDefault().getSelfInfo().getAccount().getUserName();
                String password=  AccountUtlis.decryptPwd(MTCoreData.getDefault().getSelfInfo().getAccount().getPassword());


                if (username.isEmpty() || password.isEmpty()) {
                    return;
                }

                auth.setLoginParam("NamePasswordAuth.name", username);
                auth.setLoginParam("NamePasswordAuth.password", password);

                bRet = auth.vpnLogin(1);
                break;
            }
            default:
                logger.info("do not support authType " + nextAuthType);
                break;
        }
        logger.info("call login method " + ((bRet) ? "success" : "failed"));
    }

    /**
     * Random-code and relogin results are ignored here.
     */
    @Override
    public void vpnRndCodeCallback(byte[] rndCode) {

    }

    @Override
    public void reloginCallback(int reloginResult, int authType) {

    }
}
