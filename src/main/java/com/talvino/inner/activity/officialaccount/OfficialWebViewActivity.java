package com.talvino.inner.activity.officialaccount;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.util.ChatUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公众号webview
 */
public class OfficialWebViewActivity extends BaseActivity {

    private WebView webView;
    private TextView mErrorMessage;

    /**
     * These three fields stay null when the intent carries no extras.
     */
    private String url;
    private String officialAccountId;
    private String svrMsgId;



    private WebSettings webSettings;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initViews(Context mContext, View view) {
        webView = (WebView) findViewById(R.id.webview);
        mErrorMessage=(TextView)findViewById(R.id.error_message);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("web_view_url");
            officialAccountId = bundle.getString("web_view_officialId");
            svrMsgId = bundle.getString("web_view_svrMsgId");
        }
    }

    @Override
    public void initListeners() {

    }

    @Override
    public String getName() {
        return "网页";
    }

    @Override
    public void initData() {
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionRightVisible(View.GONE);
        mHeader.setActionTextTitleVisible(View.GONE);

        initWebView();

        // With a null or empty URL nothing is loaded and neither client is installed.
        if (GeneralUtils.isNotNullOrEmpty(url)) {
            Map<String, String> header = new HashMap<>();
            // Additional headers given to loadUrl apply only to this request; pages reached by
            // following links are loaded without them.
            header.put("TalvinoUID", MTCoreData.getDefault().getUserid());
            header.put("TalvinoCliFlag", "TalvinoApp");
            //加载需要显示的网页
            webView.loadUrl(url, header);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url,header);
            webView.setWebViewClient(new WebViewClient() {


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Both checks use contains, so the marker anywhere in the URL triggers
                    // interception, not only at its start.
                    Uri uri = Uri.parse(url);
                    //对跳转链接进行APP级拦截
                    if (url.contains("focustmapp://linkclick")){
                        //跳转网页操作
                        String httpUrl = uri.getQueryParameter("url");
                        List<String> uids = new ArrayList<>();
                        uids.add("");
                        ChatUtils.sendOfficialHttpReq(officialAccountId,svrMsgId,httpUrl,uids);


                    }else if (url.contains("focustmapp://download")){
                        String fileId = uri.getQueryParameter("fileid");
                        String rawFileName = uri.getQueryParameter("filename");
                        // The name is URL-decoded and then reduced to its last path segment, so
                        // "a%2Fb.txt" becomes "a/b.txt" and then "b.txt". A missing filename
                        // parameter yields an empty name.
                        String fileName = new File(rawFileName != null ? URLDecoder.decode(rawFileName) : "").getName();
                        String downloadUrl = uri.getQueryParameter("downloadurl");
                        Intent intent = new Intent(OfficialWebViewActivity.this, OfficialDownLoadActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("official_download_url",downloadUrl);
                        // No size is read from the link, so 0 is passed.
                        bundle.putLong("official_file_size",0);
                        bundle.putString("official_file_name",fileName);
                        bundle.putString("official_msg_id",svrMsgId);
                        bundle.putString("official_file_id",fileId);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }else {
                        // Returning false lets the WebView load the URL itself; the true below
                        // marks both custom links as handled, so the page does not navigate to
                        // them.
                        return false;
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    l.i("onReceivedError: "+description+";failingUrl："+failingUrl);
                    // On an error the page is replaced by the error text: the message is shown and
                    // the WebView hidden.
                    mErrorMessage.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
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

    private void initWebView() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持Javascript
        webSettings.setUseWideViewPort(true);//适应手机屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.getUserAgentString();

        //影藏系统自带缩放控件
        webSettings.setSupportZoom(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden by the next call.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // The database and app cache share one directory under the app's private files folder.
        String dir = this.getFilesDir().getAbsolutePath() + "/webcache";
        webSettings.setDatabasePath(dir);
        webSettings.setAppCachePath(dir);
        webSettings.setAppCacheEnabled(true);
        // 禁止访问本地文件
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLoadsImagesAutomatically(true); //自动加载图片

        //设置默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
        // Closes the page after the base class has handled the back button.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null){
            // The WebView is cleared and removed from its parent before destroy, since Android
            // expects a WebView to be out of the view hierarchy when it is destroyed.
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
        }
        // Clears both references so the destroyed activity no longer holds the WebView or its
        // settings.
        webSettings=null;
        webView=null;
    }
}
