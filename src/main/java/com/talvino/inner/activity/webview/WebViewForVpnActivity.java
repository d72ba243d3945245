/*
 * Shows a web page inside a WebView, either loading it at once when the VPN is already up or first
 * bringing up an SSL VPN session through the VPN SDK. The launch extras choose the path: initData
 * loads the URL with the two identifying headers, asks the user for a numeric key, or starts VPN
 * initialization with a key it was given. InitSslVpnTask resolves the server and calls vpnInit.
 * After that, vpnCallback drives the login steps and reports outcomes as HandlerMsg codes posted
 * on BizRxBus. The subscription made in initViews reacts to the same codes when they arrive as
 * MessageModel events on MTRxBus, either loading the page or showing the error text. In key mode a
 * floating view shows the key with a progress bar, and a countdown followed by a once-a-minute
 * timer refreshes the key through the main-thread handler.
 */
package com.talvino.inner.activity.webview;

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
import android.webkit.WebBackForwardList;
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
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.zennoza.tm.tminner.util.AccountUtlis;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.activity.officialaccount.OfficialDownLoadActivity;
import com.talvino.inner.application.TMApplication;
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
 * Acts both as the VPN SDK's delegate, registered in initVpnModule, and as the callback for the
 * overflow menu dialog, so vpnCallback and onItemSelected both arrive on this instance.
 */
public class WebViewForVpnActivity extends BaseActivity implements TMItemSelectDialog.SelectDialogItemCallBack,
        IVpnDelegate {
	private final L logger = new L(getClass().getSimpleName());
	private WebView webView;
	private WebSettings webSettings;
	private String url;
	private TMItemSelectDialog mListSelector ;
	private List<String> mlist;
	private TextView mErrorMessage;
	/**
	 * Set when a load fails and cleared in onPageStarted for ordinary URLs. onProgressChanged
	 * reads it at 100 percent to choose between showing the page and showing the error text.
	 */
	private boolean loadError;
	/**
	 * Each fallback retry in onPageFinished runs at most once per activity, because these flags
	 * are set and never reset.
	 */
	private boolean hasTriedHttp = false;
	private boolean hasTriedHttps = false;
	/**
	 * Pending single-file callback from the legacy openFileChooser variants. It is answered and
	 * cleared in onActivityResult for FILECHOOSER_RESULTCODE.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending multi-file callback from onShowFileChooser, answered for REQUEST_SELECT_FILE.
	 * onActivityResult hands every other request code to the VPN SDK, so these two codes must stay
	 * distinct from the codes the SDK's own screens use.
	 */
	public ValueCallback<Uri[]> uploadMessage;
	private final static int FILECHOOSER_RESULTCODE = 2;
	public final static int REQUEST_SELECT_FILE = 100;
	private Disposable subscribe;
	/**
	 * Passed to the SDK's init; initVpnModule sets it back to 2 on every call before using it.
	 */
	private int AUTH_MODULE = 2;	
	/**
	 * Current numeric key. It comes from the launch extras, is replaced by what the user types in
	 * the prompt, and is refreshed by the once-a-minute timer task. The timer writes it from its
	 * own thread, while the handler reads it on the main thread.
	 */
	public String mic_key= "";
	/**
	 * True when the caller already supplied a key. It enables the floating key view in initData
	 * and suppresses the re-prompt in handler case 4.
	 */
	private boolean isOpenKey = false;
	/**
     * 代理服务器IP
     */
    private static String VPN_IP = System.getProperty("vpn.host", "vpn.company.example");
    
    /**
     * 代理服务器端口号
     */
    private static int VPN_PORT = 443;
    
    /**
     * 应用Caceh路径名称
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    /**
     * Starts true, but initViews overwrites it from the extras whenever a bundle is present. Only
     * WHAT_VPN_SUCCESS sets it back to true.
     */
    private boolean isVpnOpen = true;
    /**
     * Cleared when VPN login fails or is cancelled. While it is false, the refresh and clean menu
     * actions do nothing, so neither can reload the page after a failed login.
     */
    private boolean isVpnAuthority = true;
    private Timer timer;
    private TimerTask timerTask;
    private  ChatView chatView;
    /**
     * Seconds still left on the caller's countdown, computed as 60 minus the extra. For example,
     * an extra of 20 gives 40, and startTimer then runs for 40000 ms.
     */
    private int lastTime;

    // 1：刷新MICKey显示并重新计时；3：倒计时结束，开始定时获取MICKey；4：重新弹出MICKey输入框
    private Handler handler = new Handler() {
        // The handler is created with the activity on the main thread, so messages sent from the
        // Timer thread in startGetKeyTask arrive here and can touch views. Message 1 restarts
        // countDownTimer from its full 60500 ms. Message 4 shows the prompt again only when the
        // VPN is down and no key was supplied at launch.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (GeneralUtils.isNotNull(chatView)) {
                        chatView.updateViewText(mic_key);
                    }
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // start() on a cancelled CountDownTimer begins again from the full duration,
                    // so each refreshed key gets a fresh bar.
                    countDownTimer.start();
                    break;
                case 3:
                    // Once the caller's remaining time has run out, the periodic fetch takes over
                    // and its first run is immediate. The shared countdown utility is cancelled
                    // afterwards.
                    startGetKeyTask();
                    CountDownTimerUtils.getCountDownTimer().cancel();
                    break;
                case 4:
                    if (!isVpnOpen && !isOpenKey) {
                        startOpenVpnForWebview(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Drives the progress bar for each refreshed key: 60500 ms in total, with a tick every 20 ms.
     * Progress is (60500 - remaining) * 600 / 60000 + 2 in integer arithmetic. With 60500 ms left
     * it is 2, with 30500 ms left it is 302, and with 500 ms left it is 602.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60500, 20) {
        @Override
        public void onTick(long l) {
            chatView.progressBar.setProgress((int) ((60500 - l) * 600 / 60000) + 2);
        }

        @Override
        public void onFinish() {
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }
    @Override
    public String getName() {
        return "网页";
    }

    @Override
    public void initViews(Context mContext, View view) {
        webView = (WebView) findViewById(R.id.webview);
        mErrorMessage = (TextView) findViewById(R.id.error_message);
        // The SDK is initialised before the extras are read, so this activity is already the VPN
        // delegate when initData calls initSslVpn.
        initVpnModule(getApplication(),this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("web_view_url_vpn");
            isOpenKey = bundle.getBoolean("isOpenKey");
            isVpnOpen = bundle.getBoolean("isVpnOpen");
            mic_key = bundle.getString("key");
            lastTime = 60-bundle.getInt("lastTime");
            if (!url.contains("http")){
                url = "http://" +url;
            }
        }
        // The subscription is disposed in onDestroy. The failure cases hide the progress dialog
        // where needed, swap the WebView for the error text and set loadError so onProgressChanged
        // keeps the error visible. The key-error, init-failure and too-frequent cases then queue
        // message 4 after 500 ms so the key prompt can be offered again.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel message) throws Exception {
                if(message !=null){
                    switch (message.getType()){
                        case HandlerMsg.WHAT_VPN_FAIL_KEY_ERROR: // VPN认证失败
                            if (mLayerHelper.isShowing()){
                                mLayerHelper.hideProgressDialog();
                            }
                            // The error view is shown only when the VPN is down and a key was
                            // actually entered. An empty key just gets the toast below.
                            if (!isVpnOpen) {
                                if (GeneralUtils.isNotNullOrEmpty(mic_key)){
                                    isVpnAuthority = false;
                                    mErrorMessage.setVisibility(View.VISIBLE);
                                    webView.setVisibility(View.GONE);
                                    loadError = true;
                                    mErrorMessage.setText(R.string.url_cant_load2);
                                }
                            }
                            if (GeneralUtils.isNotNullOrEmpty(mic_key)){
                                ToastUtil.showOkToast(WebViewForVpnActivity.this,R.string.mic_key_error);
                            }else {
                                ToastUtil.showOkToast(WebViewForVpnActivity.this,"MICKey不得为空");
                            }
                            handler.sendEmptyMessageDelayed(4,500);
							break;
                        case HandlerMsg.WHAT_ENABLE_MICKEY_VPN_FAIL: // VPN初始化失败
                            // An init failure switches to the error view only in key-supplied
                            // mode. In prompt mode, the delayed message 4 simply shows the prompt
                            // again.
                            if(!isVpnOpen){
                                if(isOpenKey){
                                    isVpnAuthority = false;
                                    mErrorMessage.setVisibility(View.VISIBLE);
                                    webView.setVisibility(View.GONE);
                                    loadError = true;
                                    mErrorMessage.setText(R.string.url_cant_load2);
                                }
                            }
                            handler.sendEmptyMessageDelayed(4,500);
                            break;
                        // Mirrors the key-error handling but shows no toast here, because
                        // vpnCallback already shows one before posting this code.
                        case HandlerMsg.WHAT_VPN_FAIL_KEY_ERROR_ONE_MIN: // MICKey操作频繁
                            if (mLayerHelper.isShowing()){
                                mLayerHelper.hideProgressDialog();
                            }
                            if (!isVpnOpen) {
                                if (GeneralUtils.isNotNullOrEmpty(mic_key)){
                                    isVpnAuthority = false;
                                    mErrorMessage.setVisibility(View.VISIBLE);
                                    webView.setVisibility(View.GONE);
                                    loadError = true;
                                    mErrorMessage.setText(R.string.url_cant_load2);
                                }
                            }
                            handler.sendEmptyMessageDelayed(4,500);
                            break;
                        case HandlerMsg.WHAT_HIDE_PROGRESS_DIALOG: // 关闭进度框
                            if (mLayerHelper.isShowing()){
                                mLayerHelper.hideProgressDialog();
                            }
                            break;
                        case HandlerMsg.WHAT_VPN_SUCCESS: { // VPN登录成功
                            // The flag is persisted with commit(), which writes synchronously, so
                            // it is stored before the page starts loading.
                            isVpnOpen = true;
                            SharedPreferences preferences = TMApplication.getContext().getSharedPreferences("micKey", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor  = preferences.edit();
                            editor.putBoolean("isVpnOpen",true);
                            editor.commit();
                            Map<String,String> additionalHttpHeaders = new HashMap<String,String>();
                            // Carries the same two identifying headers as the other
                            // header-carrying loads. The analytics helper call after loadUrl
                            // records the same load.
                            additionalHttpHeaders.put("TalvinoUID",MTCoreData.getDefault().getUserid());
                            additionalHttpHeaders.put("TalvinoCliFlag","TalvinoApp");
                            webView.loadUrl(url,additionalHttpHeaders);
                            SensorsDataAutoTrackHelper.loadUrl2(webView,url,additionalHttpHeaders);
                            break;
                        }
                        case HandlerMsg.WHAT_VPN_FAIL_KEY_FAIL_CALLBACK: // VPN登录被取消
                            // Posted from onActivityResult when the SDK's login screen returns
                            // RESULT_CANCELED. Unlike the other failure cases, it does not check
                            // isVpnOpen.
                            isVpnAuthority = false;
                            mErrorMessage.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            loadError = true;
                            mErrorMessage.setText(R.string.url_cant_load2);
                            break;
						default:
							break;
                    }
                }

            }
        });
    }

    /**
     * 每分钟重新获取一次MICKey
     */
    public void startGetKeyTask() {
        // Each call creates a new Timer whose task runs immediately and then every 60000 ms on the
        // timer's background thread. The task only stores the new key and posts message 1, leaving
        // view updates to the main-thread handler. onDestroy cancels both the timer and the task.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (countDownTimer != null) {
                    // Stops the bar before the key changes; message 1 restarts it.
                    countDownTimer.cancel();
                }
                mic_key = MicKeyUtils.getMicKey(WebViewForVpnActivity.this);
                handler.sendEmptyMessage(1);
            }
        };
        timer.schedule(timerTask, 0, 60000);
    }

	@Override
    public void initData() {
    	mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionLeftDrawableWithText(R.drawable.back,getString(R.string.webview_return));
        mHeader.setActionFinishVisible(View.GONE);
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionTextTitleVisible(View.VISIBLE);
        mHeader.setActionRightDrawable(R.drawable.more);
        // Settings are applied before any load, so the first page already runs with JavaScript and
        // DOM storage enabled.
        initWebView();
        // In key-supplied mode the floating key view resumes the caller's countdown through
        // startTimer instead of starting a full minute.
        if (isOpenKey){
            chatView = new ChatView(this);
            chatView.show();
            chatView.updateViewText(mic_key);
            startTimer();
        }
        // There are three outcomes. If the VPN is up, the page loads at once. If the VPN is down
        // and no key was supplied, the status is reported and the user is asked for a key. If the
        // VPN is down and a key was supplied, initialization starts straight away and a waiting
        // message stays until WHAT_VPN_SUCCESS loads the page. With the VPN down, key mode on and
        // an empty key, none of these runs and only the clients below are installed.
        if (GeneralUtils.isNotNullOrEmpty(url)){
            if (isVpnOpen){
                Map<String,String> additionalHttpHeaders = new HashMap<String,String>();
                additionalHttpHeaders.put("TalvinoUID",MTCoreData.getDefault().getUserid());
                additionalHttpHeaders.put("TalvinoCliFlag","TalvinoApp");
                webView.loadUrl(url,additionalHttpHeaders);
                SensorsDataAutoTrackHelper.loadUrl2(webView,url,additionalHttpHeaders);
            }else {
                if (!isVpnOpen && !isOpenKey){
                    Map<String,String> additionalHttpHeaders = new HashMap<String,String>();
                    additionalHttpHeaders.put("userId",MTCoreData.getDefault().getUserid());
                    additionalHttpHeaders.put("status","true");
                    // The status report goes through eventTracking with userId and status headers,
                    // not the identifying headers used for page loads.
                    eventTracking("http://web.company.example/im/bi/vpnstatus.json","vpn开启上报",additionalHttpHeaders);
                    startOpenVpnForWebview(true);
                }else if (!isVpnOpen && GeneralUtils.isNotNullOrEmpty(mic_key) && isOpenKey){
                    Map<String,String> additionalHttpHeaders = new HashMap<String,String>();
                    additionalHttpHeaders.put("userId",MTCoreData.getDefault().getUserid());
                    additionalHttpHeaders.put("status","true");
                    eventTracking("http://web.company.example/im/bi/vpnstatus.json","vpn开启上报",additionalHttpHeaders);
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(mic_key,
                            907)));
                    initSslVpn();
                    webView.setVisibility(View.GONE);
                    mErrorMessage.setVisibility(View.VISIBLE);
                    mErrorMessage.setText("VPN启动中，请稍后");
                }
            }
            // Returning false from shouldOverrideUrlLoading keeps every link navigating inside
            // this WebView.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return false;
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    l.i("WebViewForVpnActivity------onPageStarted: " + url);
                    // With no connection the error text is shown, and the callback returns before
                    // loadError is cleared.
                    if (!NetworkUtil.isNetworkConnected(WebViewForVpnActivity.this)) {
                        mErrorMessage.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        mErrorMessage.setText(R.string.url_cant_load2);
                        return;
                    }
                    // When the started URL contains either marker, cookies and cache are wiped.
                    // The WebView's original URL is then reloaded with the identifying headers
                    // instead of continuing.
                    if (url.contains("nfdnserror")||url.contains("go.10086.cn")) {
                    	cleanWebviewCookie(url);
                        String idString = webView.getOriginalUrl();
                        Map<String,String> additionalHttpHeaders = new HashMap<String,String>();
                        additionalHttpHeaders.put("TalvinoUID",MTCoreData.getDefault().getUserid());
                        additionalHttpHeaders.put("TalvinoCliFlag","TalvinoApp");
						l.i("WebViewForOAActivity------onPageStarted url_error: " + idString);
						webView.loadUrl(idString,additionalHttpHeaders);
						SensorsDataAutoTrackHelper.loadUrl2(webView,idString,additionalHttpHeaders);
					}else{
						loadError = false;
						super.onPageStarted(view, url, favicon);
					}
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    l.i("WebViewForVpnActivity------onPageFinished: " + url);
                    if ("about:blank".equals(url) || "".equals(url)) {
                        if (!hasTriedHttp) {
                            final String httpUrl = "http://" + WebViewForVpnActivity.this.url.replaceFirst("(?i)^https?://", "");
                            hasTriedHttp = true;
                            webView.loadUrl(httpUrl);
                            SensorsDataAutoTrackHelper.loadUrl2(webView,httpUrl);
                            return;
                        } else if (!hasTriedHttps) {
                            final String httpUrl = "https://" + WebViewForVpnActivity.this.url.replaceFirst("(?i)^https?://", "");
                            hasTriedHttps = true;
                            webView.loadUrl(httpUrl);
                            SensorsDataAutoTrackHelper.loadUrl2(webView,httpUrl);
                            return;
                        }
                    }

                    // Titles that match the listed markers are replaced with an empty header
                    // title; any other title is shown as is.
                    String title = view.getTitle();
                    //该方法将动态获取网页title
                    if (title.startsWith("https://open.company.example/link?type")){
                        mHeader.setWebviewActionTextTitle("");
                    }else if (title.startsWith("https://open.company.example/link?type")){
                        mHeader.setWebviewActionTextTitle("");
                    }else if (title.contains("focustmapp://download")){
                        mHeader.setWebviewActionTextTitle("");
                    }else if (title.contains("company")){
                        mHeader.setWebviewActionTextTitle("");
                    }else {
                        mHeader.setWebviewActionTextTitle(title);

                    }
                    // The close action appears once there is history to go back through;
                    // leftBtnClick hides it again.
                    if (webView.canGoBack()) {
                        mHeader.setActionFinishVisible(View.VISIBLE);
                    }
                    super.onPageFinished(view, url);
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, final String url) {
                	super.onReceivedError(view, errorCode, description, url);
                    l.i("WebViewForVpnActivity------onReceivedError: " + description+";failingUrl："+url);
                    // A failing download-scheme URL is handled here. Loading stops, the current
                    // page is reloaded, and the query parameters fileid, filename and downloadurl
                    // are handed to the download screen. filename is URL-decoded when present, the
                    // size is passed as 0 and the message id as empty.
                    if (url.contains("focustmapp://download")) {
                        webView.stopLoading();
                        loadError = true;
                        Uri uri = Uri.parse(url);
                        if (url.contains("focustmapp://download")){
                            String urlBack = view.getUrl();
                            view.loadUrl(urlBack);
							SensorsDataAutoTrackHelper.loadUrl2(view,urlBack);
                        }
                        String fileId = uri.getQueryParameter("fileid");
                        String rawFileName = uri.getQueryParameter("filename");
                        String fileName = rawFileName != null ? URLDecoder.decode(rawFileName) : "";
                        String msgId = "";
                        String downUrl = uri.getQueryParameter("downloadurl");
                        Intent intent = new Intent(WebViewForVpnActivity.this, OfficialDownLoadActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("official_download_url", downUrl);
                        bundle.putLong("official_file_size", 0);
                        bundle.putString("official_file_name", fileName);
                        bundle.putString("official_msg_id", msgId);
                        bundle.putString("official_file_id", fileId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                    	// Other failures show the error view; the error text itself is set in
                    	// onProgressChanged when loading reaches 100.
                    	mErrorMessage.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        loadError = true;
                    }
                }
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Certificate errors always cancel the load rather than proceeding.
                    handler.cancel();
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    GeneralUtils.isNotNullOrEmpty(title);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Only the final progress event decides visibility, using the loadError set by
                    // the error and page-start callbacks.
                    if (newProgress == 100) {
                        if (loadError) {
                        	// For the download scheme the WebView is hidden without the error
                        	// text, because onReceivedError has already opened the download
                        	// screen.
                        	if(webView.getUrl().contains("focustmapp://download")) {
                                webView.setVisibility(View.GONE);
                        	}else{
                        		mErrorMessage.setVisibility(View.VISIBLE);
                                webView.setVisibility(View.GONE);
                                mErrorMessage.setText(R.string.url_cant_load2);
                        	}
                        } else {
                        	mErrorMessage.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                //扩展浏览器上传文件
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                    // The legacy overloads, used by WebView versions without onShowFileChooser,
                    // each ask for one image and share FILECHOOSER_RESULTCODE.
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
                }
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                }
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
                }
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                 FileChooserParams fileChooserParams) {
                    // A callback still pending from an earlier chooser is answered with null
                    // first, so no earlier request is left unanswered.
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }
                    uploadMessage = filePathCallback;
                    Intent intent = fileChooserParams.createIntent();
                    try {
                        startActivityForResult(intent, REQUEST_SELECT_FILE);
                    } catch (ActivityNotFoundException e) {
                        // If no app can handle the chooser intent, the callback is dropped and the
                        // false return tells WebView that no chooser was shown.
                        uploadMessage = null;
                        Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Uses the shared CountDownTimerUtils instance for the caller's remaining lastTime seconds. It
     * applies the same 60500-based progress formula as countDownTimer, so the bar continues where
     * the caller left it: with 40 s left, the first tick at 40000 ms gives 20500 * 600 / 60000 + 2
     * = 207. When it finishes, it posts message 3 to begin periodic fetching.
     */
    private void startTimer() {
         CountDownTimerUtils.getCountDownTimer().setMillisInFuture(lastTime*1000).setCountDownInterval(20)
                .setTickDelegate(new CountDownTimerUtils.TickDelegate() {
                    @Override
                    public void onTick(long l) {
                        chatView.progressBar.setProgress((int) ((60000+500-l)*600/60000) + 2);

                    }
                })
                .setFinishDelegate(new CountDownTimerUtils.FinishDelegate() {
                    @Override
                    public void onFinish() {
                        handler.sendEmptyMessage(3);
                    }
                })
                .start();

    }

    /**
     * 初始化WebView
     */
	 private void initWebView() {
	        // webview的相关设置
	        webSettings = webView.getSettings();//getSettings：获取当前WebView的配置信息
	        webSettings.setJavaScriptEnabled(true);//是否在 WebView 内加载 JavaScript(默认false)
	        webSettings.setUseWideViewPort(true);//是否使用 WebView 推荐使用的窗口(就是缩放，将整个图片放至屏幕显示)
	        webSettings.setLoadWithOverviewMode(true);//以何种方式呈现内容 （总的来说就是自适应）
	        webSettings.setSupportZoom(true);//是否支持缩放，如果为false，则WebView不能使用 android.webkit.ZoomButtonsController.
	        webSettings.setBuiltInZoomControls(true);//是否显示缩放按钮，仅当setSupportZoom(true)时有效
	        webSettings.setDisplayZoomControls(false);//隐藏缩放按钮
	        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 缓存机制
	        webSettings.setDomStorageEnabled(true);
	        webSettings.setDatabaseEnabled(true);
	        // The database and the app cache share one directory under the app's files directory.
	        final String mCacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;// 缓存路径
	        webSettings.setDatabasePath(mCacheDirPath);
	        webSettings.setAppCachePath(mCacheDirPath);
	        webSettings.setAppCacheEnabled(true);
	        webSettings.setAllowFileAccess(true);
	        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口
	        webSettings.setLoadsImagesAutomatically(true);//自动加载图片
	        webSettings.setDefaultTextEncodingName("utf-8");// 默认的编码格式
	        // Mixed-content mode exists from API 21 on; compatibility mode lets an https page load
	        // some http subresources.
	        if (Build.VERSION.SDK_INT >= 21) {
	            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	        }


    }

    @Override
    public void initListeners() {
    }
    
    @Override
    public void leftBtnClick() {
    	// Looks one history entry back. If that entry is a download-scheme URL, it jumps straight
    	// to the first entry instead of stepping back one. For example, at index 3 with index 2
    	// being a download link, goBackOrForward(-3) lands on index 0.
    	if(webView.canGoBack()){
    		WebBackForwardList webBackForwardList = webView.copyBackForwardList();
    		String backurl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex()-1).getUrl();
    		if (backurl.contains("focustmapp://download")){
                webView.goBackOrForward(-webBackForwardList.getCurrentIndex());
            }else {
                webView.goBack();
            }
    		// Hides the close action when the WebView reports no further history.
    		if(!webView.canGoBack()){
    		    mHeader.setActionFinishVisible(View.GONE);
            }
    	}else{
    		finish();
    	}
    }
    
	@Override
	public void rightBtnClick() {
		// The list is rebuilt on every press, and it holds the same four strings that
		// onItemSelected compares against.
		mlist = new ArrayList<String>();
		mlist.add(getResources().getString(R.string.webview_refresh));
		mlist.add(getResources().getString(R.string.webview_copy));
		mlist.add(getResources().getString(R.string.webview_open));
		mlist.add(getResources().getString(R.string.webview_clean));
		// The dialog is created with the current page URL, or with the launch URL when the WebView
		// has none. The dismiss listener nulls it, so the next press builds a fresh dialog with
		// the URL current at that time.
		if(mListSelector == null) {
			if (GeneralUtils.isNotNull(webView.getUrl())){
                mListSelector = new TMItemSelectDialog(this, this, mlist,webView.getUrl());
            }else {
                mListSelector = new TMItemSelectDialog(this, this, mlist,url);
            }
		}
        mListSelector.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mListSelector != null) {
                    mListSelector.cancel();
                    mListSelector = null;
                }
            }
        });
        mListSelector.show();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy(), and the field is nulled. The
        // subscription, floating view, both countdowns, the timer and its task are then stopped.
        // Pending handler messages are removed so that a queued re-prompt or key refresh cannot
        // run after the activity is gone.
        if (webView != null) {
            webView.removeAllViews();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
        }
        webSettings = null;
        webView = null;
        if(subscribe != null){
            subscribe.dispose();
            subscribe = null;
        }
        if(null != chatView){
            chatView.destory();
        }
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
        if(null != timer) {
            timer.cancel();
            timer = null;
        }
        if(null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        CountDownTimerUtils.getCountDownTimer().cancel();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 // The back key mirrors leftBtnClick, including the jump to the first entry past a
    	 // download-scheme URL, and consumes the event. With no history it falls through to the
    	 // superclass.
    	 if ((keyCode == KeyEvent.KEYCODE_BACK)&&webView.canGoBack()) {
             WebBackForwardList webBackForwardList = webView.copyBackForwardList();
             String backurl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex()-1).getUrl();
    		 if (backurl.contains("focustmapp://download")){
                 webView.goBackOrForward(-webBackForwardList.getCurrentIndex());
             }else {
                 webView.goBack();
             }
                return true;
         }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void onItemSelected(String item, String url) {
		// url is the address the dialog was built with, so copy, open and clean act on that
		// address rather than on the launch URL.
		if (getResources().getString(R.string.webview_refresh).equals(item)){
			// Refresh and clean are ignored after a failed or cancelled VPN login.
			if (isVpnAuthority){
                webView.reload();
            }
		}else if (getResources().getString(R.string.webview_copy).equals(item)){
			ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			if (GeneralUtils.isNotNullOrEmpty(url)){
				cmb.setText(url);
			}
			} else if (getResources().getString(R.string.webview_open).equals(item)) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				PackageManager packageManager = getPackageManager();
				// MATCH_ALL queries every matching activity, so the chooser is shown only when at
				// least one app can open the address; otherwise a toast appears.
				List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
				if (activities.size() > 0) {
					startActivity(Intent.createChooser(intent, "请选择浏览器"));
				} else {
					Toast.makeText(this, "no match activity to start!", Toast.LENGTH_SHORT).show();
				}
		}else if (getResources().getString(R.string.webview_clean).equals(item)){
            if (isVpnAuthority){
                // Cookies and cache are wiped before reloading, so the reload carries no stored
                // cookies, only the identifying headers.
                cleanWebviewCookie(url);
                Map<String,String> additionalHttpHeaders = new HashMap<String,String>();
                additionalHttpHeaders.put("TalvinoUID",MTCoreData.getDefault().getUserid());
                additionalHttpHeaders.put("TalvinoCliFlag","TalvinoApp");
                webView.loadUrl(url,additionalHttpHeaders);
                SensorsDataAutoTrackHelper.loadUrl2(webView,url,additionalHttpHeaders);
            }
		}
	}
	
	
	 private void cleanWebviewCookie(String url) {
		// 清除cookie和缓存
		 CookieSyncManager.createInstance(this);
		 CookieManager cookieManager = CookieManager.getInstance();
		 cookieManager.setAcceptCookie(true);
		 cookieManager.removeSessionCookie();
		 cookieManager.removeAllCookie();  
		 webView.clearCache(true);
	 }
	 
	 /**
     * 开启VPN，弹出MICKey输入框
     */
    public void startOpenVpnForWebview(boolean startImmediately) {
        // Does nothing when startImmediately is false. Otherwise it shows a number-only prompt and
        // marks it non-cancelable.
        if (startImmediately) {
            mLayerHelper.showAlert(getString(R.string.mic_key_for_vpn), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE_INPUT);
            mLayerHelper.getAlertDialog().setCancelable(false);
            mLayerHelper.getAlertDialog().setInputType(InputType.TYPE_CLASS_NUMBER, 6, getString(R.string.mick_key_descrition));

            //延迟显示软键盘
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayerHelper.getAlertDialog().showKeyboard();//显示软键盘
                }
            }, 200);

            // The callback parameter shadows the field, which is why the explicit
            // WebViewForVpnActivity.this is used when storing it.
            mLayerHelper.getAlertDialog().setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
                @Override
                public void clickOk( String mic_key,int tag) {
                    // An empty entry is ignored and the prompt stays open.
                    if (GeneralUtils.isNullOrEmpty(mic_key)){
                        return;
                    }
                    // Without a connection the prompt is closed and nothing is started.
                    if (!NetworkUtil.isNetworkConnected(WebViewForVpnActivity.this)) {
                        ToastUtil.showOkToast(WebViewForVpnActivity.this, R.string.network_not_available);
                        mLayerHelper.hideAlert();
                        return;
                    }
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(mic_key,
                            907)));
                    // The key has to be stored before initSslVpn, because vpnCallback reads this
                    // field when the token step is requested.
                    WebViewForVpnActivity.this.mic_key = mic_key;
                    initSslVpn();
                    mLayerHelper.showProgressDialog(R.string.connecting);
                }

                @Override
                public void clickCancel(int tag) {
                }
				@Override
				public void singleOk(String text,int size) {
				}
            });
        }

    }
    
    /**
     * Always returns true; the task's outcome is not reported through this return value.
     */
    private boolean initSslVpn() {
        InitSslVpnTask task = new InitSslVpnTask();
        task.execute();
        return true;
    }
    
    /**
     * 在子线程中初始化SSL VPN模块信息
     */
    class InitSslVpnTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The host lookup is network work, which Android forbids on the main thread, so it runs in
         * doInBackground, and the SDK call runs in onPostExecute back on the main thread. m_iAddr
         * stays null if the lookup throws.
         */
        InetAddress m_iAddr = null;
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // 去掉协议前缀并解析VPN服务器地址
            	VPN_IP = VPN_IP.replaceAll("(?i)https://", "");
            	VPN_IP = VPN_IP.replaceAll("(?i)http://", "");
                m_iAddr = InetAddress.getByName(VPN_IP);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true whatever happened; onPostExecute judges the result by whether m_iAddr
            // was set.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            SangforAuth sfAuth = SangforAuth.getInstance();
            String vpnIP = "";
            if (null != m_iAddr) {
                vpnIP = m_iAddr.getHostAddress();
            }
            if (TextUtils.isEmpty(vpnIP)) {
                if (NetworkUtil.isNetworkConnected(WebViewForVpnActivity.this)) {
                    logger.info("解析VPN服务器域名失败");
                    Toast.makeText(WebViewForVpnActivity.this, "解析VPN服务器域名失败", Toast.LENGTH_SHORT).show();
                }
                vpnIP = "0.0.0.0";
            }
            Log.i(TAG, "vpn server ip is: " + vpnIP);
            long ip = VpnCommon.ipToLong(vpnIP);
            // A false return from vpnInit is only logged, together with the SDK's error text.
            if (!sfAuth.vpnInit(ip, VPN_PORT)) {
                Log.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
            }
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request codes other than the two file-chooser codes are forwarded to the SDK. A
		// cancelled SDK screen becomes WHAT_VPN_FAIL_KEY_FAIL_CALLBACK, which replaces the page
		// with the error text.
		if (requestCode != REQUEST_SELECT_FILE && requestCode != FILECHOOSER_RESULTCODE) {
			SangforAuth sfAuth = SangforAuth.getInstance();
			sfAuth.onActivityResult(requestCode, resultCode);

			// VPN登录界面被取消时发出通知
			if (resultCode == RESULT_CANCELED) {
				BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
						HandlerMsg.WHAT_VPN_FAIL_KEY_FAIL_CALLBACK)));
			}

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From API 21 on, only REQUEST_SELECT_FILE is answered here. parseResult turns the
			// result code and intent into a Uri array or null.
			if (requestCode == REQUEST_SELECT_FILE) {
				if (uploadMessage == null)
					return;
				uploadMessage.onReceiveValue(
						WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				uploadMessage = null;
			}
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// Use RESULT_OK only if you're implementing WebView inside an Activity
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

    
    @Override
    public void vpnCallback(int result, int second) {
        SangforAuth sfAuth = SangforAuth.getInstance();
        // result is the SDK's status and second its sub-code; the labels beside each case name
        // them. Auth failures are classified by matching the SDK's error text, so a change in that
        // wording changes which branch runs.
        switch (result) {
            case -1: // RESULT_VPN_AUTH_FAIL

                String errorInfo = sfAuth.vpnGeterr();
                l.i(errorInfo);
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                        HandlerMsg.WHAT_HIDE_PROGRESS_DIALOG)));
                // Password-policy errors are handed back to the SDK. Only the two listed texts are
                // escalated as key errors, and any other text just hides the progress dialog.
                if (errorInfo.contains("psw_errorCode")){
                    sfAuth.getPasswordSafePolicyPrompt(errorInfo);
                }else if (errorInfo.contains("动态令牌密码错误")){
                    logger.info("RESULT_VPN_AUTH_FAIL,psw_errorCode动态令牌密码错误");
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                            HandlerMsg.WHAT_VPN_FAIL_KEY_ERROR)));
                }else if (errorInfo.contains("用户尝试暴破登录，已被系统锁定")){
                    logger.info("RESULT_VPN_AUTH_FAIL用户尝试暴破登录，已被系统锁定");
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                            HandlerMsg.WHAT_VPN_FAIL_KEY_ERROR)));
                }

                break;
            case 5: // RESULT_VPN_L3VPN_SUCCESS
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                        HandlerMsg.WHAT_VPN_FAIL_KEY_SUCCESS_CALLBACK)));
                l.i("RESULT_VPN_L3VPN_SUCCESS ===== " + SystemConfiguration.getInstance().getSessionId());
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                        HandlerMsg.WHAT_HIDE_PROGRESS_DIALOG)));
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                        HandlerMsg.WHAT_VPN_SUCCESS)));
                break;
            case -3: // RESULT_VPN_L3VPN_FAIL
                l.i("RESULT_VPN_L3VPN_FAIL, error is " + sfAuth.vpnGeterr());
                if(null != mLayerHelper) mLayerHelper.hideProgressDialog();
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                        HandlerMsg.WHAT_HIDE_PROGRESS_DIALOG)));
                break;
            case -5:
                l.i("relogin now");
                break;
            case 2: // RESULT_VPN_AUTH_SUCCESS
                // Sub-code 100 means the tunnel is up, as the log text says. The key is then saved
                // under mickey so the same key is recognised if it is offered again.
                if (second == 17) {
                    SangforAuth.getInstance().getModuleUsed();
                } else if (second == 100) {
                    l.i("L3VPN tunnel OK!");
                    SharepreferenceUtil.putString(TMApplication.getContext(), "mickey", mic_key);
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                            HandlerMsg.WHAT_VPN_FAIL_KEY_SUCCESS_CALLBACK)));
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                            HandlerMsg.WHAT_VPN_SUCCESS)));
                } else {
                    l.i("auth success, and need next auth, next auth type is " + second);
                    // Sub-code 7 asks for the key. An empty key is reported as a key error. A key
                    // equal to the one saved after the last successful tunnel is refused with the
                    // too-frequent message instead of being sent. Any other key is sent with
                    // vpnLogin(7).
                    if (second == 7) { // 动态令牌认证
                        if(TextUtils.isEmpty(mic_key)){
                            l.i("auth success, and need next auth, next auth type is 111"+ second);
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                                    HandlerMsg.WHAT_VPN_FAIL_KEY_ERROR)));

                        }else {
                            if (mic_key.equals(SharepreferenceUtil.getString(TMApplication.getContext(),"mickey"))){
                                logger.info("auth success,mic_key_error_one_min操作频繁，请1分钟后再试");
                                ToastUtil.showOkToast(this,R.string.mic_key_error_one_min);
                                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                                        HandlerMsg.WHAT_VPN_FAIL_KEY_ERROR_ONE_MIN)));
                                return;
                            }
                            sfAuth.setLoginParam("Token.Auth.Code",mic_key);
                            sfAuth.vpnLogin(7);
                            l.i("auth success, and need next auth, next auth type is 333"+ second+"ddddd");
                        }
                    } else{
                        // Any other requested step goes through doVpnLogin, which handles only 1
                        // and 7 and logs the rest.
                        doVpnLogin(second);
                    }
                }
                break;
            case 1: // 初始化成功之后，调用vpnLogin登陆
                l.i("INIT_Success,vpnResult============" + result + "\nauthType ============" + second);
                // The language is set before the first login, which uses the account name and
                // password.
                sfAuth.setLoginParam("Auth.Device.language", "zh_CN");
                doVpnLogin(1);
                break;
            case 3: // RESULT_VPN_AUTH_LOGOUT
                l.i("RESULT_VPN_AUTH_LOGOUT");
                // After a logout, this activity is registered with the SDK again so a later
                // initSslVpn can start over.
                initVpnModule(getApplication(),this);
                break;
            case -2: // RESULT_VPN_INIT_FAIL
                l.i("RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
                // Both matched error texts map to the same init-failure code, and the progress
                // dialog is hidden in every case.
                if (sfAuth.vpnGeterr().contains("连接VPN服务器")){
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                            HandlerMsg.WHAT_ENABLE_MICKEY_VPN_FAIL)));
                }
                if (sfAuth.vpnGeterr().contains("vpnInit, vpn host or port error")){
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                            HandlerMsg.WHAT_ENABLE_MICKEY_VPN_FAIL)));
                }
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                        HandlerMsg.WHAT_HIDE_PROGRESS_DIALOG)));
                break;
            case 4: // RESULT_VPN_AUTH_CANCEL
                l.i("RESULT_VPN_AUTH_CANCEL");
                break;
            default:
                l.i("default result, vpn result is " + result);
        }
    }
    
    /**
     * 初始化VPN模块
     */
    public void initVpnModule(Application application,Context context) {
        // An SFException from init is only printed; the 8-second connect timeout is set only when
        // init did not throw.
        SangforAuth sfAuth = SangforAuth.getInstance();
        try {
            AUTH_MODULE = 2;

            // 初始化sdk, 设置UI和VpnDelegate
            sfAuth.init(application, context, this, AUTH_MODULE);

            // 设置服务器连接超时时间，单位：秒。
            sfAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(8));

        } catch (SFException e) {
            e.printStackTrace();
        }
    }
    private void doVpnLogin(int nAuthType) {
        l.i("doVpnLogin authType " + nAuthType);

        // Stays false after a call that was attempted, and the method returns before logging
        // whenever a required value is empty.
        boolean reLogIn = false;

        SangforAuth sfAuth = SangforAuth.getInstance();
        switch (nAuthType) {
            case 1: { // 账号认证
                String usrname_str = MTCoreData.getDefault().getSelfInfo().getAccount().getUserName();
                // The stored password is passed through AccountUtlis.decryptPwd before being
                // handed to the SDK.
                String passwd_str = AccountUtlis.decryptPwd(MTCoreData.getDefault().getSelfInfo().getAccount().getPassword());

                // If either value is empty, the method returns without calling vpnLogin.
                if (usrname_str.isEmpty() || passwd_str.isEmpty()) {
                    return;
                }

                sfAuth.setLoginParam("NamePasswordAuth.name", usrname_str);
                sfAuth.setLoginParam("NamePasswordAuth.password", passwd_str);
                reLogIn = sfAuth.vpnLogin(1);
                break;
            }
            case 7: { // 动态令牌认证
                // The same empty-key guard as the token branch in vpnCallback.
                if(mic_key.isEmpty()) {
                    return;
                }
                sfAuth.setLoginParam("Token.Auth.Code", mic_key);
                reLogIn = sfAuth.vpnLogin(7);
                break;
            }
            default:
                logger.info("do not support authType " + nAuthType);
                break;
        }

        logger.info("call login method " + (reLogIn ? "success" : "failed"));
    }

	@Override
	public void reloginCallback(int result, int nEcode) {

	}
	
	@Override
	public void vpnRndCodeCallback(byte[] codeRnd) {

	}
}
