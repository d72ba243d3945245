package com.talvino.inner.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.util.OpenFilesUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.dialog.TMSelectListDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat-type values handled by jumpForwardActivity are 0 (single chat), 1 (group) and 4.
 */
public class TxtReadActivity extends NewBaseActivity implements View.OnClickListener, View.OnTouchListener {

    private WebView webView;
    private TMActionBar mHeader;
    private File file;
    private String dirPath;
    private String titleName;
    private TMSelectListDialog mListSelector;
    private List<String> menuList = new ArrayList<>();
    private String charCode;
    private int chat_type;
    private String fileId;
    private String group_id;
    private String recId;
    private String meta_str;
    private boolean isOffical = false;
    private FrameLayout webViewLin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webViewLin = (FrameLayout) findViewById(R.id.webviewfr);
        // The WebView is built in code with the application context and added to the frame, so it
        // holds no reference to this activity and onDestroy can detach and destroy it.
        webView = new WebView(getApplicationContext());
        webViewLin.addView(webView);
        // LOAD_NO_CACHE makes the WebView skip its cache, so the file is read again on every load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setOnTouchListener(this);

        if (getIntent() != null) {
            // Defaults to -1 when the extra is absent. Any value other than 1 reads fileId, and 1
            // reads the group id and group record id instead.
            chat_type = getIntent().getIntExtra("file_type", -1);
            meta_str = getIntent().getStringExtra("file_meta");
            isOffical = getIntent().getBooleanExtra("isOfficail", false);
            if (chat_type != 1) {
                fileId = getIntent().getStringExtra("fileId");
            } else {
                group_id = getIntent().getStringExtra("group_id");
                recId = getIntent().getStringExtra("recid_group");
            }
            // A file is built only when a filename extra is present. If file detection throws,
            // charCode stays null and the error is printed.
            if (getIntent().getStringExtra("filename") != null) {
                if (getIntent().getStringExtra("dirpath") != null) {
                    dirPath = getIntent().getStringExtra("dirpath");
                    file = new File(dirPath);
                } else {
                    file = new File(Environment.getExternalStorageDirectory().getPath() + "/Focus/inner/download/" + getIntent().getStringExtra("filename"));
                }
                try {
                    charCode = Utils.codeString(file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs even when no file or encoding was found, in which case charCode is null.
            webView.getSettings().setDefaultTextEncodingName(charCode);

            // With no file, the WebView stays blank. The Sensors call records the same URL for
            // analytics.
            if (file != null) {
                String url = "file://" + file.getAbsolutePath();
                webView.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(webView,url);
            }
        }
    }


    @Override
    public void initViews(Context c, View v) {
        super.initViews(c, v);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionRightDrawable(R.drawable.head_more_icon);
        // The title also decides the file type when the file is opened in another app (menu
        // position 1).
        titleName = getIntent().getStringExtra("titlename");
        mHeader.setActionTextTitle(titleName);
        mHeader.setOnClickListener(this);
        if (!isOffical) {
            menuList.add(0, getString(R.string.file_forward));
            menuList.add(1, getString(R.string.others_start));
        } else {
            menuList.add(1, getString(R.string.others_start));
        }
    }

    @Override
    public void initData() {
        super.initData();
    }


    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    /**
     * The selector is created once from menuList. Its listener is set on every click, with
     * position 0 meaning forward and 1 meaning open with another app.
     */
    @Override
    public void rightBtnClick() {
        super.rightBtnClick();

        if (mListSelector == null)
            mListSelector = new TMSelectListDialog(this, menuList);
        mListSelector.setOnItemSelectedListener(new TMSelectListDialog.SFSelectListDialogItemSelected() {
            @Override
            public void onItemSelected(int pos) {
                switch (pos) {
                    case 0:
                        Intent intent = new Intent(TxtReadActivity.this, ForwardFileActivity.class);
                        // file_meta is added after the chat-type extras, so it reaches
                        // ForwardFileActivity in every case.
                        Bundle bundle = jumpForwardActivity();
                        bundle.putString("file_meta", meta_str);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 1:
                        OpenFilesUtil.openFile(TxtReadActivity.this, file, Utils.getFileExt(titleName));
                        break;
                    default:
                        break;
                }
            }
        });
        mListSelector.show();
    }

    /**
     * Types 0 and 4 carry fileId, and type 1 carries the group id and record id. Any other value,
     * such as the default -1, gives an empty bundle.
     */
    public Bundle jumpForwardActivity() {
        Bundle bundle = new Bundle();
        if (chat_type == 0) {//chat_type=0单聊
            bundle.putString("fileId", fileId);
            bundle.putInt("file_type", chat_type);
        } else if (chat_type == 1) {//chat_type=1群聊
            bundle.putString("group_id", group_id);
            bundle.putString("recid_group", recId);
            bundle.putInt("file_type", chat_type);
        } else if (chat_type == 4) {//chat_type=4
            bundle.putString("fileId", fileId);
            bundle.putInt("file_type", chat_type);
        }
        return bundle;
    }

    @Override
    public void onClick(View v) {
        // The header toggles only for a view with the webview id. Every click is passed to Sensors
        // tracking, whatever the view.
        if (v.getId() == R.id.webview) {
            if (mHeader.getVisibility() == View.GONE) {
                mHeader.setVisibility(View.VISIBLE);
            } else {
                mHeader.setVisibility(View.GONE);
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Raw Y of the last ACTION_DOWN. It starts at 0, which the y1 > 0 test treats as no touch yet.
     */
    private float y1;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                float y2 = event.getRawY();
                if (Math.abs(y2 - y1) < 50 && y1 > 0) {
                    if (mHeader.getVisibility() == View.GONE) {
                        mHeader.setVisibility(View.VISIBLE);
                    } else {
                        mHeader.setVisibility(View.GONE);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                y1 = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent and pointed at about:blank before destroy, then
        // the field is cleared so nothing uses it afterwards.
        if (webView != null) {
            webView.removeAllViews();
            webViewLin.removeView(webView);
            webView.clearHistory();
            webView.clearMatches();
            webView.clearCache(true);
            webView.clearFormData();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.clearDisappearingChildren();
            webView.loadUrl("about:blank");
            SensorsDataAutoTrackHelper.loadUrl2(webView,"about:blank");
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
        // createInstance must come before CookieSyncManager.getInstance. removeAllCookie clears
        // the app's whole WebView cookie store, not only this page's cookies.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        super.onDestroy();
    }

    /**
     * Uses reflection to walk from WebView's mWebViewCore through mBrowserFrame to the static
     * sConfigCallback, then sets that object's mWindowManager. It returns early if the static is
     * null, and any failure, such as a missing field, is ignored silently.
     */
    public void setConfigCallback(WindowManager windowManager) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);
            if (null == configCallback) {
                return;
            }
            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);

        } catch (Exception e) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_test;
    }

}
