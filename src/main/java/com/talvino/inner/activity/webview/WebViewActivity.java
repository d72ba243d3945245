/*
 * Shows a web page in a WebView inside the app's header-and-body activity frame. initViews reads
 * the target address from the launching intent, and initData configures the WebView through
 * initWebView, loads the address with two extra request headers and installs the clients that
 * handle navigation, blank-page retries and load errors. A bus subscription made in initListeners
 * loads a second address when a matching message arrives. The header's left button and the
 * hardware back key walk the WebView history, and the right button opens a menu whose choice comes
 * back through onItemSelected.
 */
package com.talvino.inner.activity.webview;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.view.dialog.TMItemSelectDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class WebViewActivity extends BaseActivity implements TMItemSelectDialog.SelectDialogItemCallBack {

    /**
     * Appended to the app's private files directory; the WebView database and the app cache both
     * use this one folder.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    private String url;
    WebView webView;
    int time = 0;
    private WebSettings webSettings;
    private TextView mErrorMessage;
    private TMItemSelectDialog mListSelector;
    private List<String> mlist;
    private Disposable subscribe;
    /**
     * hasTriedHttp and hasTriedHttps let the blank-page fallback in onPageFinished retry each
     * scheme once, http first and then https, so a page that stays blank stops reloading after two
     * tries.
     */
    private boolean hasTriedHttp = false;
    private boolean hasTriedHttps = false;
    private String originalStudyCenterUrl;
    private TextView backTv;
    private TextView finshTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public String getName() {
        return "网页";
    }

    @Override
    public void initViews(final Context context, View ContentView) {

        webView = (WebView) findViewById(R.id.webview);
        mErrorMessage = (TextView) findViewById(R.id.error_message);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("web_view_url");
            if (url != null && !url.startsWith("file:///") && !url.contains("http")) {
                url = "http://" + url;
            }
        }
    }

    @Override
    public void initListeners() {
        // The load below goes through runOnUiThread because WebView calls belong on the main
        // thread, and the subscription does not fix which thread delivers the message.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(model -> {
            if (model != null) {
                switch (model.getType()) {
                    // A success reply carries the address to open in getExtra, which is loaded
                    // with the same two headers that initData sends; when the extra is empty, only
                    // the progress dialog is hidden.
                    case HandlerMsg.WHAT_STUDY_CENTER_RSP_SUCCESS:
                        mLayerHelper.hideProgressDialog();
                        if (GeneralUtils.isNotNullOrEmpty(model.getExtra())) {
                            if (webView != null) {
                                final HashMap<String, String> extraHeaders = new HashMap<>();
                                extraHeaders.put("TalvinoUID", MTCoreData.getDefault().getUserid());
                                extraHeaders.put("TalvinoCliFlag", "TalvinoApp");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WebView view = webView;
                                        String extra = model.getExtra();
                                        view.loadUrl(extra, extraHeaders);
                                        SensorsDataAutoTrackHelper.loadUrl2(view, extra, extraHeaders);
                                    }
                                });
                            } else {
                                mLayerHelper.showToast("暂无权限查看");
                            }
                        }
                        break;
                    // A timeout only clears the progress dialog; nothing is loaded.
                    case HandlerMsg.WHAT_STUDY_CENTER_RSP_TIME_OUT:
                        mLayerHelper.hideProgressDialog();
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionLeftDrawableWithText(R.drawable.back, getString(R.string.webview_return));
        mHeader.setActionFinishVisible(View.GONE);
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionTextTitleVisible(View.GONE);
        mHeader.setActionRightDrawable(R.drawable.more);
        initWebView();
        // Without an address, the clients below are never installed, so the WebView keeps its
        // default navigation and error handling.
        if (GeneralUtils.isNotNullOrEmpty(url)) {
            final HashMap<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("TalvinoUID", MTCoreData.getDefault().getUserid());
            extraHeaders.put("TalvinoCliFlag", "TalvinoApp");
            webView.loadUrl(url, extraHeaders);
            // Each page load is also reported to the analytics helper with the same address and
            // headers, and every load in this class repeats that pairing.
            SensorsDataAutoTrackHelper.loadUrl2(webView, url, extraHeaders);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    l.i("WebViewActivity------onPageStarted: " + url);
                    // Addresses starting with baidubox are skipped here and in onPageFinished, and
                    // shouldOverrideUrlLoading cancels navigation to them.
                    if (url.startsWith("baidubox")) {
                        return;
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    l.i("WebViewActivity------shouldOverrideUrlLoading: " + request.getUrl().toString());
                    if (request.getUrl().toString().startsWith("baidubox")) {
                        return true;
                    }
                    // Returning true cancels the navigation. Only addresses starting with http
                    // (which also covers https) stay in the WebView, so links with any other
                    // scheme do nothing.
                    if (!request.getUrl().toString().startsWith("http")) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    l.i("WebViewActivity------onPageFinished: " + url);
                    if (url.startsWith("baidubox")) {
                        return;
                    }
                    if ("about:blank".equals(url) || "".equals(url)) {
                        if (!hasTriedHttp) {
                            hasTriedHttp = true;
                            // WebViewActivity.this.url is needed because the callback parameter
                            // named url hides the field.
                            String newUrl = "http://" + WebViewActivity.this.url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", "");
                            webView.loadUrl(newUrl);
                            SensorsDataAutoTrackHelper.loadUrl2(webView, newUrl);
                            return;
                        } else if (!hasTriedHttps) {
                            hasTriedHttps = true;
                            String newUrl = "https://" + WebViewActivity.this.url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", "");
                            webView.loadUrl(newUrl);
                            SensorsDataAutoTrackHelper.loadUrl2(webView, newUrl);
                            return;
                        }
                    }
                    // Once there is history, the header's finish button is shown so a deep page
                    // can still close the activity; leftBtnClick hides it again.
                    if (webView.canGoBack()) {
                        mHeader.setActionFinishVisible(View.VISIBLE);
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate problem stops that load, and there is no prompt to go ahead.
                    handler.cancel();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    l.i("WebViewActivity------onReceivedError: " + description + ";failingUrl：" + failingUrl);
                    // The error text takes the WebView's place; the refresh and clean menu entries
                    // in onItemSelected swap them back.
                    mErrorMessage.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    // Only the failing site's cookies are dropped, so other sites stay signed in.
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookies = cookieManager.getCookie(failingUrl);
                    if (cookies != null) {
                        for (String cookie : cookies.split(";")) {
                            // Each cookie is rewritten with an empty value and Max-Age=0, which
                            // expires it. split("=")[0] keeps just the name, e.g. " sid=abc" gives
                            // "sid".
                            cookieManager.setCookie(failingUrl, cookie.split("=")[0].trim() + "=; Max-Age=0");
                        }
                    }
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    GeneralUtils.isNotNullOrEmpty(title);
                }
            });

        }
    }


    /**
     * Called from initData before the first load, so these settings apply to it.
     */
    private void initWebView() {
        webSettings = webView.getSettings();

        // 启用javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);

        // 缩放操作
        webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);

        String dir = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        webSettings.setDatabasePath(dir);

        webSettings.setAppCachePath(dir);
        webSettings.setAppCacheEnabled(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Mixed-content modes exist only from Lollipop on; compatibility mode lets an https page
        // load some http subresources, such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }

    @Override
    public void leftBtnClick() {


        // Steps back one page. If no history remains after the step, the finish button is hidden,
        // because the left button now closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
            if (!webView.canGoBack()) {
                mHeader.setActionFinishVisible(View.GONE);
            }
        } else {
            finish();
        }
    }

    @Override
    public void finishBtnClick() {
        super.finishBtnClick();
    }


    @Override
    public void rightBtnClick() {
        // The list order sets the menu order; onItemSelected matches the chosen entry by its text,
        // not by its position.
        mlist = new ArrayList<>();
        mlist.add(getResources().getString(R.string.webview_refresh));
        mlist.add(getResources().getString(R.string.webview_copy));
        mlist.add(getResources().getString(R.string.webview_open));
        mlist.add(getResources().getString(R.string.webview_clean));

        // The dialog gets the current page address when it is created. The dismiss listener clears
        // the field, so a new dialog with the address of that moment is built on each tap.
        if (mListSelector == null) {
            mListSelector = new TMItemSelectDialog(this, this, mlist, webView.getUrl());
        }
        mListSelector.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListSelector != null) {
                    mListSelector.cancel();
                    mListSelector = null;
                }
            }
        });
        mListSelector.show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Disposing the bus subscription here stops study-center replies from loading pages while
        // the activity is paused.
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is detached from its parent before destroy, so the layout keeps no
            // reference to a destroyed view.
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
        }
        webSettings = null;
        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the WebView history first, and the default behaviour closes the
        // activity only when there is none. Unlike leftBtnClick, this path does not update the
        // finish button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onItemSelected(String name, String text) {
        // text is the page address that rightBtnClick handed to the dialog.
        if (getResources().getString(R.string.webview_refresh).equals(name)) {
            mErrorMessage.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.reload();
        } else if (getResources().getString(R.string.webview_copy).equals(name)) {
            //实例化剪贴板
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (GeneralUtils.isNotNullOrEmpty(text)) {
                cm.setText(text);
            }
        } else if (getResources().getString(R.string.webview_open).equals(name)) {
            Uri url = Uri.parse(text);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            // MATCH_ALL also counts apps not marked as default; the chooser opens only if at least
            // one app can view the address.
            List<ResolveInfo> activitiesList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
            if (activitiesList.size() > 0) {
                intent = Intent.createChooser(intent, "请选择浏览器");
                startActivity(intent);
            } else {
                Toast.makeText(this, "no match activity to start!", Toast.LENGTH_SHORT).show();
            }
        } else if (getResources().getString(R.string.webview_clean).equals(name)) {
            // After cookies are cleared, the error view is hidden and the address reloads, without
            // the extra headers that initData sends.
            cleanWebviewCookie(text);
            mErrorMessage.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(text);
            SensorsDataAutoTrackHelper.loadUrl2(webView, text);
        }
    }

    /**
     * Removes session cookies and then every cookie for all sites.
     * CookieSyncManager.createInstance runs first for older platform versions that need it.
     */
    private void cleanWebviewCookie(String url) {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

}
