/*
 * Shows the URL from the "preview_url" extra in a WebView, under a header that has only a close
 * button. initData reports the preview with bPcount, configures the WebView, loads the URL, and
 * installs clients. These clients switch between the page and a status text according to load
 * progress and the loadError flag. A tap on the page toggles the header, scrolling hides it, and
 * tapping the status text clears loadError and reloads.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.MyWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PreviewActivity extends BaseActivity implements View.OnClickListener, MyWebView.OnScrollListener {
    private final L logger = new L(getClass().getSimpleName());
    private MyWebView webView;
    private String url;
    private TextView mErrorMessage;
    private WebSettings webSettings;
    /**
     * Set by onReceivedError and cleared only by tapping the status text. It is read at progress
     * 100 to choose between the page and the error text.
     */
    private boolean loadError;
    /**
     * Set by the scroll callbacks and reset on every ACTION_UP, so a touch that scrolled does not
     * also toggle the header.
     */
    private boolean isScroll;

    @Override
    public int getLayoutId() {
        return R.layout.activity_preview_layout;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void initViews(Context context, View v) {
        webView =  findViewById(R.id.webview);
        mErrorMessage = (TextView) findViewById(R.id.error_message);

        Bundle extra = getIntent().getExtras();
        // url stays null without extras, and initData then neither reports nor loads.
        if ((extra != null)) {
            url = extra.getString("preview_url");
        }

    }

    @Override
    public void initListeners() {
        mErrorMessage.setOnClickListener(this);
        webView.setOnClickListener(this);
        webView.setOnMyScrollListener(this);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (!isScroll) {
                            if (mHeader.getVisibility() == View.VISIBLE) {
                                mHeader.setVisibility(View.GONE);
                            } else {
                                mHeader.setVisibility(View.VISIBLE);
                            }
                        }
                        isScroll = false;
                        break;
                    default:
                        break;
                }
                // Returns false so the WebView still receives every touch for scrolling and
                // zooming. Only a release without scrolling toggles the header.
                return false;
            }
        });
    }

    @Override
    public void initData() {
        mHeader.setActionLeftVisible(View.GONE);
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionTextTitle("在线预览");
        // Reports the url with a fixed prefix removed; when the prefix is absent, String.replace
        // leaves the url unchanged. An empty url is still reported but is not loaded below.
        if (url != null) {
            String temp = url.replace("http://ow365.cn/?i=YOUR_OW365_ID&furl=", "");
            bPcount(MTCoreData.getDefault().getUserid(), temp, "Android");
        }
        mHeader.setActionRightDrawable(R.drawable.close_webview);

        // Settings are applied before loadUrl so that they govern the first load.
        initWebView();

        if (GeneralUtils.isNotNullOrEmpty(url)) {
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Shows the error text and sets loadError. Without the flag, the later
                    // progress-100 callback would switch back to the page.
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    mErrorMessage.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    mErrorMessage.setText(R.string.message_error);
                    // Recolors part of the error text with title_bule.
                    Utils.changeTextViewMidColor(PreviewActivity.this, mErrorMessage, R.color.title_bule, 7, 11);
                    loadError = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning false lets the WebView follow links inside the preview itself.
                    return false;
                }
            });


            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    GeneralUtils.isNotNullOrEmpty(title);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Below 100, the page stays hidden behind the loading text. At 100, loadError
                    // decides what is shown. For example, a load that hit onReceivedError then
                    // reaches 100 and keeps the error view, while a clean load reveals the page.
                    if (newProgress == 100) { // 加载完毕
                        if (loadError) {
                            mErrorMessage.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            mErrorMessage.setText(R.string.message_error);
                            Utils.changeTextViewMidColor(PreviewActivity.this, mErrorMessage, R.color.title_bule, 7, 11);
                        } else {
                            mErrorMessage.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    } else { // 加载中
                        webView.setVisibility(View.GONE);
                        mErrorMessage.setVisibility(View.VISIBLE);
                        mErrorMessage.setText(R.string.url_loading);
                    }
                }
            });
        }


    }


    private void initWebView() {
        // Enables JavaScript and wide-viewport overview mode, with pinch zoom but no on-screen
        // zoom buttons. Caching is off, so each open fetches the page again. File and file-URL
        // access are disabled.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the WebView from its parent and clears it before destroy(). The fields are then
        // nulled so nothing uses the destroyed view.
        if (webView != null) {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_message:
                // loadError is cleared before reload so that a successful retry can show the page
                // at progress 100.
                loadError = false;
                webView.reload();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onScrollUp() {
        // Both scroll directions hide the header and mark the gesture as a scroll for the touch
        // listener.
        mHeader.setVisibility(View.GONE);
        isScroll = true;
    }


    @Override
    public void onScrollDown() {
        mHeader.setVisibility(View.GONE);
        isScroll = true;
    }

    /**
     * Posts a form with an "info" field and a separate "userId" field; "info" holds JSON of url,
     * userId and device. The call is made asynchronously on a new OkHttpClient each time. A
     * failure is ignored, and a response is only logged and then closed to release it.
     */
    public void bPcount(String userId, String url, String device) {
        JSONObject agent = new JSONObject();
        agent.put("url", url);
        agent.put("userId", userId);
        agent.put("device", device);
        FormBody formBody = new FormBody.Builder()
                .add("info", agent.toString())
                .add("userId", userId)
                .build();

        Request request = new Request.Builder()
                .url("http://stats.example/im/bi.json")
                .post(formBody)
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                logger.info("预览上报");
                response.close();
            }
        });

    }

}
