/*
 * Downloads a file described by the intent extras, shows its progress and lets the user open the
 * finished file. The presenter owns the download and an integer state: this code sets 2 when the
 * file exists and 3 after a cancel, treats 1 as running and treats 0, 3 or 4 as restartable.
 * initData registers a connectivity receiver whose changes reach the presenter through
 * onNetChange. It also picks the first view, which is either progress, an automatic start on
 * Wi-Fi, or the finished state. The presenter drives the remaining view callbacks, which switch
 * between progress, failure and finished layouts.
 */
package com.talvino.inner.activity.officialaccount;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennoza.tm.tminner.util.SDKUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.biz.official.IOfficialDownLoadView;
import com.talvino.inner.biz.official.OfficialDownloadPresenter;
import com.talvino.inner.download.DownLoadManager;
import com.talvino.inner.impl.NetworkChangeCallback;
import com.talvino.inner.util.NetWorkBroadcastReceiver;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.MyProgressView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 类说明：公众号文件下载界面
 */

public class OfficialDownLoadActivity extends BaseActivity<OfficialDownloadPresenter> implements View.OnClickListener, IOfficialDownLoadView,NetworkChangeCallback  {
    private ImageView fileIcon;
    private TextView fileNameTv;
    private Button start_download,others_start;  //开始下载按钮
    private LinearLayout progressbar_lin;
    private LinearLayout lin_cancle;  //取消下载界面
    private ImageView stateIv;
    private MyProgressView progressView;
    private TextView down_process_tv;
    private TextView cannot_open;      //无法打开
    private NetWorkBroadcastReceiver receiver;
    /**
     * Kept from initData so the extras stay available after setup.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_official_down_load;
    }

    @Override
    public void initViews(Context context, View currentView) {
        fileIcon = (ImageView) findViewById(R.id.file_icon);
        fileNameTv = (TextView) findViewById(R.id.file_name);
        start_download = (Button) findViewById(R.id.start_download);
        progressbar_lin = (LinearLayout)findViewById(R.id.progressbar_lin);
        progressView = (MyProgressView) findViewById(R.id.progressbar);
        lin_cancle = (LinearLayout) findViewById(R.id.lin_cancle);
        down_process_tv = (TextView) findViewById(R.id.down_process_tv);
        cannot_open = (TextView) findViewById(R.id.cannot_open);
        others_start = (Button) findViewById(R.id.others_start);
        stateIv = (ImageView) findViewById(R.id.stop_cancle);
    }

    @Override
    public void initListeners() {
        start_download.setOnClickListener(this);
        lin_cancle.setOnClickListener(this);
        others_start.setOnClickListener(this);
    }

    @Override
    public void initData() {
        //注册网络监听事件
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 网络状态值改变的时候
        receiver = new NetWorkBroadcastReceiver(this);
        // Unregistered either by cancleReceiver or in onDestroy, and both set the field to null.
        registerReceiver(receiver, filter);//注册广播
        bundle = getIntent().getExtras();
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setMiddleEllipsize();
        // The presenter must exist and receive the extras before getName, getFileId and
        // isFileExist are called, since all three read presenter state.
        presenter = new OfficialDownloadPresenter(true);
        presenter.attachView(this);
        presenter.initData(bundle);
        fileNameTv.setText(bundle.getString("official_file_name"));
        mHeader.setActionTextTitle(getName());
        fileIcon.setImageDrawable(Utils.fileTypeDrawable(this,bundle.getString("official_file_name")));
        // A download already in progress for this file only gets the progress view. A missing file
        // starts downloading automatically only on Wi-Fi. Otherwise the user must tap the start
        // button.
        if (DownLoadManager.getInstance().isDownloading(presenter.getFileId())){
            setDowningView();
        }else {
            if (!presenter.isFileExist()){  //不存在
                if (SDKUtils.isWifiConnected(this)){
                    setDowningView();
                    presenter.startDownLoad();
                }
            }
        }
        // Checked after the branch above. An existing file hides every download control, shows the
        // open button and sets state 2.
        if (presenter.isFileExist()){
            progressbar_lin.setVisibility(View.GONE);
            lin_cancle.setVisibility(View.GONE);
            start_download.setVisibility(View.GONE);
            others_start.setVisibility(View.VISIBLE);
            presenter.setDownLoadState(2);
            presenter.setDownLoaded(this);  //显示文件下载完成
        }
    }

    @Override
    public String getName() {
        return presenter.getFileName();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_download:  //下载文件
                setDowningView();
                presenter.startDownLoad();
                break;
            case R.id.others_start:                 //其他方式打开文件
                presenter.otherStarts();
                break;
            case R.id.lin_cancle:    //取消下载当前文件
                // State 1 means downloading, so a tap cancels it and shows the failure text with
                // state 3. States 0, 3 and 4 restart from zero progress. Any other state, such as
                // 2, does nothing.
                if (presenter.getDownLoadState() == 1){
                    stateIv.setImageResource(R.drawable.download);
                    presenter.cancleDownload();
                    down_process_tv.setText(R.string.down_fail);
                    presenter.setDownLoadState(3);
                }else if (presenter.getDownLoadState() == 0 || presenter.getDownLoadState() == 3
                        || presenter.getDownLoadState() == 4){ //未下载或下载失败 再点开始下载
                    // The bar and its indicator are reset before a restart so that old progress is
                    // not shown.
                    progressView.setProgress(0);
                    progressView.setIndicatorPos();
                    setDowningView();
                    presenter.startDownLoad();
                }
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void refreshProcess(int process,String speed) {
        progressView.setProgress(process);
        down_process_tv.setVisibility(View.VISIBLE);
        // The speed string from the presenter replaces the status text while progress updates
        // arrive.
        down_process_tv.setText(speed);
        progressView.setIndicatorPos();
    }

    @Override
    public void downLoadSuccess() {
        bundle.getString("official_file_name");
        progressbar_lin.setVisibility(View.GONE);
        lin_cancle.setVisibility(View.GONE);
        start_download.setVisibility(View.GONE);
        down_process_tv.setVisibility(View.GONE);
        others_start.setVisibility(View.VISIBLE);
        presenter.setDownLoaded(this);
    }

    @Override
    public void downloadPaused() {
        stateIv.setImageResource(R.drawable.download);
        down_process_tv.setText(getString(R.string.down_fail));
        // A pause also cancels the download in the presenter, and timeout reuses this whole path.
        presenter.cancleDownload();
    }

    @Override
    public void netWorkError() {
        down_process_tv.setText(R.string.down_fail);
        stateIv.setImageResource(R.drawable.download);
    }

    @Override
    public void reDowned() {
        if (presenter.isFileExist()) {
            // Any existing copy is deleted before the download restarts from zero.
            presenter.getFile().delete();
        }
        progressView.setProgress(0);
        progressView.setIndicatorPos();
        setDowningView();
        presenter.startDownLoad();
    }

    @Override
    public void timeout() {
        downloadPaused();
    }

    @Override
    public void noNetWork() {
        ToastUtil.showOkToast(this,R.string.network_not_available);
        stateIv.setImageResource(R.drawable.download);
        down_process_tv.setVisibility(View.VISIBLE);
        down_process_tv.setText(getString(R.string.down_fail));
    }

    @Override
    public void notSupportOpen() { //列表上显示打开
        String point = Utils.getFileExt(presenter.getFileName());
        // For an apk the open button is relabelled "打开". Other types instead show the cannot-open
        // notice.
        if (point.equals("apk")){
            others_start.setText("打开");
        }else {
            cannot_open.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        // The null check skips unregistering when cancleReceiver has already done it.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void cancleReceiver() {
        unregisterReceiver(receiver);
        // Nulling the field keeps onDestroy from unregistering a second time.
        receiver = null;
    }

    @Override
    public void onNetChange(int netType) {

        //网络状态改变的时候会调用
        presenter.netChangedConnect(netType);
    }

    /**
     * 显示下载中的视图
     */
    private void setDowningView() {
        // Hides the start button and shows the progress row, the cancel icon and the downloading
        // text. This is used for both a first start and a restart.
        start_download.setVisibility(View.GONE);

        progressbar_lin.setVisibility(View.VISIBLE);
        stateIv.setImageResource(R.drawable.cancel_download);
        stateIv.setVisibility(View.VISIBLE);
        down_process_tv.setText(R.string.downloading);
        down_process_tv.setVisibility(View.VISIBLE);
    }
}
