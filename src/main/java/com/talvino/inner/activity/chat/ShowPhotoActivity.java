/*
 * Shows a chat's images full screen in a swipeable pager and lets the user save a long-pressed
 * picture. onCreate runs initViews, then initData, then initListener: initData reads the image
 * list and the tapped image from the intent extras, finds its start index and builds the adapter,
 * and initListener then adds the page listener and a message-bus subscription. svrMsgId follows
 * the server message id of the page on screen. When a revoke notice names that id, a blocking
 * alert appears, and its OK button closes the screen. The subscription is disposed in onDestroy.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.biz.chat.IShowPhotoView;
import com.talvino.inner.biz.chat.PhotoLongClickCallBack;
import com.talvino.inner.biz.chat.adapter.ShowPhotoAdapter;
import com.talvino.inner.testben.ShowPhotoBean;
import com.talvino.inner.util.GlideUtil;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.dialog.TMSelectListDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.inner.view.overscroll.ViewPagerFixed;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ShowPhotoActivity extends NewBaseActivity
        implements IShowPhotoView, ViewPager.OnPageChangeListener, PhotoLongClickCallBack {

    public TMActionBar mHeader;
    private ViewPagerFixed vp_show;
    /**
     * Revoke alert, built on first use and then reused, so its text is the text from the first
     * call to showAlertMsg.
     */
    private TMAlertDialog dialog;
    /**
     * Long-press menu entries; initData adds only the save entry, at position 0, which
     * onPhotoLongClick maps to savePhoto.
     */
    private List<String> menuList = new ArrayList<>();
    private ShowPhotoAdapter mPagerAdapter;
    private TMSelectListDialog mListSelector;
    public List<ShowPhotoBean> paths = null;
    public int index = 0;
    public String path = "";
    public final String TAG = getClass().getSimpleName();
    private boolean isXinyizhanGif = false;
    private int chatType;
    /**
     * Server message id of the page now shown. initPhoto sets it for the start page,
     * onPageSelected updates it on each swipe, and the revoke check compares against it.
     */
    private String svrMsgId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The full-screen window flag is set before the base onCreate runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The order matters: initPhoto (reached from initData) needs vp_show from initViews, and
        // the revoke check reads svrMsgId, which initData sets.
        initViews(this, null);
        initData();
        initListener();
    }

    @Override
    public void initViews(Context context, View view) {
        vp_show = (ViewPagerFixed) findViewById(R.id.vp_show);
    }

    public void initListener() {
        vp_show.addOnPageChangeListener(this);

        // Receives every MessageModel posted on the bus and keeps only revoke notices. The alert
        // appears only when the revoked id equals the current page's svrMsgId; revoking another
        // image in the list shows nothing.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                // 1028: a message was revoked
                if (null == messageModel || messageModel.getType() != HandlerMsg.WHAT_NOTIFY_REVOKE_MSG) {
                    return;
                }
                String msgid = messageModel.getParam();
                System.out.println("WHAT_NOTIFY_REVOKE_MSG 1："+msgid);
                System.out.println("WHAT_NOTIFY_REVOKE_MSG 2："+svrMsgId);
                if (msgid.equals(svrMsgId)) {
                    showAlertMsg(ShowPhotoActivity.this.getResources().getString(R.string.revoke_other_tip));
                }
            }
        });
    }

    /**
     * Held so onDestroy can dispose the bus subscription.
     */
    public Disposable subscribe;

    @Override
    public void initData() {
        if (getIntent() != null) {
            initBundleData(getIntent().getExtras());
        }
        menuList.add(getString(R.string.save_pic));
    }

    /**
     * With no bundle, paths stays an empty list and no adapter is set. A null or empty image list
     * shows a toast and also leaves the pager without an adapter.
     */
    public void initBundleData(Bundle bundle) {
        paths = new ArrayList<ShowPhotoBean>();
        if (bundle != null) {
            paths = bundle.getParcelableArrayList("imagePathLists");
            String sp_singleImageMsgId = bundle.getString("singleImageMsgId");
            chatType = bundle.getInt("msg_type");
            if (paths == null || paths.isEmpty()) {
                showMessage(R.string.pic_number_is_null);
                return;
            }
            try {
                path = bundle.getString("singleImagePath");
                // A null singleImagePath makes getCurrentIndex throw on path.contains, and the
                // catch below then starts at the first image.
                index = getCurrentIndex(paths, path, sp_singleImageMsgId);
            } catch (Exception e) {
                index = 0; //查找索引失败时，index默认为0
            }
            initPhoto(paths, index);
        }
    }

    @Override
    public void initPhoto(List<ShowPhotoBean> paths, int index) {
        mPagerAdapter = new ShowPhotoAdapter(this, mGlideManager, paths, this);
        vp_show.setAdapter(mPagerAdapter);
        vp_show.setCurrentItem(index);
        vp_show.setOffscreenPageLimit(0);
        // Set directly because the page-change listener is only added later in initListener, so
        // onPageSelected does not fire for the start page.
        svrMsgId = this.paths.get(index).getSeverMsgId();
        System.out.println("initPhoto："+svrMsgId);
    }

    @Override
    public void disAppearLinear(boolean needGone) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void showMessage(int resId) {
        // Shows a toast through the base class's layer helper.
        mLayerHelper.showToast(resId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_showphoto;
    }

    @Override
    public String getName() {
        return "";
    }


    @Override
    protected void onResume() {
        // Records this class name in an app-wide static before the base onResume runs.
        TMApplication.currentActivityName = this.getClass().getName();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Disposing the subscription stops later revoke notices from opening an alert on a
        // destroyed activity. Detaching the adapter releases the pages, and any exception there is
        // only printed.
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
        try {
            if (vp_show != null) {
                vp_show.setAdapter(null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Keeps svrMsgId in step with the visible page, so a revoke notice is checked against the
     * image the user is looking at.
     */
    @Override
    public void onPageSelected(int position) {
        if (mPagerAdapter.inScaleMap(position))
            mPagerAdapter.notifyDataSetChanged();
        svrMsgId = paths.get(position).getSeverMsgId();
        System.out.println("onPageSelected："+svrMsgId);
    }

    @Override
    public void onPhotoLongClick(int position, String path, final String fileId, final int formatType, boolean isGif) {
        final String p = path;
        if (isGif) {
            return;
        }
        if (mListSelector == null)
            mListSelector = new TMSelectListDialog(this, menuList);
        mListSelector.setOnItemSelectedListener(new TMSelectListDialog.SFSelectListDialogItemSelected() {
            @Override
            public void onItemSelected(int pos) {
                switch (pos) {
                    case 0:
                        savePhoto(p, fileId, formatType);
                        break;
                    default:
                        break;

                }
            }
        });
        try {
            if (!isFinishing())
                mListSelector.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void forwardPhoto(int chatType, int index) {
        String meta_str = paths.get(index).getMeta_str();
        Intent intent = new Intent(ShowPhotoActivity.this, ForwardMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("msg_type", 1);
        bundle.putString("msg_content", MTRuntime.getPicTag());
        bundle.putString("meta", meta_str);
        bundle.putInt("chat_type_key", chatType);
        bundle.putString("msg_id", svrMsgId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onLoadOriFile(String mFileId) {
        DataWatcher.getInstance().loadOriginalFileMsgToObserver(mFileId);
    }

    /**
     * Removes every "_t" from the selected path, so "abc_t.jpg" becomes "abc.jpg", then returns
     * the first entry that matches. An entry with a fileId matches if the fileId contains the
     * path, or if its local path contains the path and the requested message id contains the
     * entry's id. An entry without a fileId matches by message id first, then by local path. With
     * no match the result is 0. Null fields in an entry can throw, and initBundleData then falls
     * back to 0.
     */
    public int getCurrentIndex(List<ShowPhotoBean> paths, String path, String sp_singleImageMsgId) {
        if (path.contains("_t")) {//当前选中的图片地址包含"_t"时，去掉，从集合中找出索引
            path = path.replace("_t", "");
        }
        for (int i = 0; i < paths.size(); i++) {
            String filePath = paths.get(i).getFileId();
            String file_Path = paths.get(i).getLocalFilePath();
            String singleImageMsgId = paths.get(i).getSeverMsgId();
            if (GeneralUtils.isNotNullOrEmpty(filePath)){
                if (filePath.contains(path)) {
                    return i;
                }else if (GeneralUtils.isNotNullOrEmpty(file_Path) && file_Path.contains(path) && GeneralUtils.isNotNullOrEmpty(sp_singleImageMsgId)&& sp_singleImageMsgId.contains(singleImageMsgId)) {
                    return i;
                }
            }else {
                if(GeneralUtils.isNotNullOrEmpty(sp_singleImageMsgId)&& sp_singleImageMsgId.contains(singleImageMsgId)){
                    return i;
                }else if (file_Path.contains(path)) {
                    return i;
                }
            }

        }
        return 0;
    }

    /**
     * GlideUtil does the save and reports success as a boolean, and the toast shows success or
     * failure from that value.
     */
    public void savePhoto(final String photoPath, final String fileId, final int formatType) {
        boolean flag = GlideUtil.getInstance().savePhotoToTMFolder(photoPath, fileId, formatType);
        if (flag) {
            showMessage(R.string.pic_has_save_to_local);
        } else {
            showMessage(R.string.pic_save_fail_and_retry);
        }
    }

    //显示提示错误信息框
    public void showAlertMsg(String alert) {
        System.out.println("revoke_other_tip 2：");
        if (dialog == null)
            dialog = new TMAlertDialog(this, alert, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        System.out.println("revoke_other_tip 3：");
        dialog.setCancelable(false);
        // Consumes back-key events with no repeat, so the back key does not close the alert and
        // the OK button is the only way out.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {

            @Override
            public void singleOk(String phone, int errorCode) {
                // OK closes the viewer, since the shown image has been revoked.
                finish();
            }

            @Override
            public void clickOk(String phone, int errorCode) {
            }

            @Override
            public void clickCancel(int errorCode) {
            }

        });
        dialog.show();
        dialog.setSingleBtnText("确定");
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Every close, including the one from the revoke alert, plays the slide-left-in /
     * slide-right-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Shows a non-cancelable alert through the base class's layer helper. This is separate from
     * the dialog that showAlertMsg manages.
     */
    public void showAlarmDialog(String msg) {
        mLayerHelper.showAlert(msg, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        mLayerHelper.setAlertDialogCancelable(false);
    }
}
