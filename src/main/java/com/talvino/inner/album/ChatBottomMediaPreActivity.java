/*
 * Full-screen pager that previews chat media items and lets the user pick up to six images or a
 * single video. init reads the items, the paths already picked, the current media type and the
 * starting page from the launching intent; the views, adapter and listeners are then set up in
 * that order. MediaSelector toggles the item on the current page and keeps selectorSet,
 * currentSelectorCount and mCollectionType in step. The picked paths go back to the caller with
 * RESULT_OK from the complete button, or with code 200 on back.
 */
package com.talvino.inner.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.PresentationLayerFuncHelper;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.album.adapter.ChatBottomMediaPreAdapter;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.chatView.BottomPreViewBean;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * 底部图片预览
 */
public class ChatBottomMediaPreActivity extends AppCompatActivity implements View.OnClickListener {

    private PresentationLayerFuncHelper mLayerHelper;
    private ViewPager2 vpMediaPre;
    private ImageView ivMediaPreBack;
    private ImageView ivMediaPreSelector;
    private Button btMediaPreComplete;
    /**
     * Replaced in init by the list from the intent; each bean's own selector flag decides which
     * tick icon its page shows.
     */
    private ArrayList<BottomPreViewBean> data = new ArrayList<>();
    /**
     * Holds the picked paths in pick order with no duplicates; the result intents copy it into a
     * list.
     */
    private LinkedHashSet<String> selectorSet = new LinkedHashSet<>();
    private int currentPosition;
    /**
     * Starts at selectorSet.size() and then moves up and down with each pick; the complete
     * button's text and enabled state are built from it.
     */
    private int currentSelectorCount = 0;
    private int mCollectionType;//0代表选择类型无，1代表图片,2代表视频


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   //全屏显示
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_FontSizeMiddle);
        mLayerHelper = new PresentationLayerFuncHelper(this);
        setContentView(R.layout.activity_chat_bottom_media_pre);
        init();
        initView();
        initData();
        initAdapter();
        initListener();
    }

    private void init() {
        Intent intent = getIntent();
        // The list must be read before initView indexes it at currentPosition, so the intent has
        // to carry the list and a valid position.
        data = (ArrayList<BottomPreViewBean>) intent.getSerializableExtra("BOTTOM_PRE_DATA");
        ArrayList<String> selectorList = intent.getStringArrayListExtra("BOTTOM_PRE_SELECTOR");
        mCollectionType = intent.getIntExtra(
                "extra_result_selection_type", 0);
        currentPosition = intent.getIntExtra("BOTTOM_PRE_CLICK_POSITION", 0);

        if (selectorList != null)
            selectorSet.addAll(selectorList);
        currentSelectorCount = selectorSet.size();
    }

    private void initView() {
        vpMediaPre = (ViewPager2) findViewById(R.id.vp2_bottom_media_pre);
        ivMediaPreBack = (ImageView) findViewById(R.id.iv_bottom_media_pre_back);
        ivMediaPreSelector = (ImageView) findViewById(R.id.iv_bottom_media_pre_selector);
        btMediaPreComplete = (Button) findViewById(R.id.bt_bottom_media_pre_complete);
        // The tick for the starting page comes from the bean's flag, not from selectorSet.
        ivMediaPreSelector.setImageResource(
                !data.get(currentPosition).isSelector() ?
                        R.drawable.pre_unchoose : R.drawable.pre_choose);
        // photo_commit is a format string filled with the count, e.g. 3 when three items are
        // picked; the button is disabled at 0.
        btMediaPreComplete.setText(
                String.format(Locale.getDefault(),
                        getResources().getString(R.string.photo_commit), currentSelectorCount)
        );
        btMediaPreComplete.setEnabled(currentSelectorCount > 0);
    }

    private void initAdapter() {
        ChatBottomMediaPreAdapter chatBottomMediaPreAdapter = new ChatBottomMediaPreAdapter(data);
        vpMediaPre.setAdapter(chatBottomMediaPreAdapter);
        // false jumps to the starting page without a scroll animation.
        vpMediaPre.setCurrentItem(currentPosition, false);
    }

    private void initData() {

    }

    private boolean isAccept(BottomPreViewBean bottomPreViewBean) {
        // Type 0 accepts any item. Once the first pick fixes the type, only images (1) or only
        // videos (2) are accepted.
        if (mCollectionType == 0) {
            return true;
        } else return (mCollectionType == 1 && bottomPreViewBean.isImage()) ||
                (mCollectionType == 2 && bottomPreViewBean.isVideo());
    }

    private void initListener() {
        ivMediaPreBack.setOnClickListener(this);
        btMediaPreComplete.setOnClickListener(this);
        ivMediaPreSelector.setOnClickListener(this);
        vpMediaPre.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                ivMediaPreSelector.setImageResource(
                        !data.get(position).isSelector() ?
                                R.drawable.pre_unchoose : R.drawable.pre_choose);
                currentPosition = position;
                // Any playing video stops when the page changes, so at most one preview plays.
                GSYVideoManager.releaseAllVideos();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bottom_media_pre_back:
                setBackResult();
                finish();
                break;
            case R.id.iv_bottom_media_pre_selector:
                MediaSelector();
                break;
            case R.id.bt_bottom_media_pre_complete:
                preComplete();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void MediaSelector() {
        BottomPreViewBean bottomPreViewBean = data.get(currentPosition);
        // Deselect branch: removing the last pick resets the type to 0, so the next pick can be of
        // either kind.
        if (bottomPreViewBean.isSelector()) {
            bottomPreViewBean.setSelector(false);
            ivMediaPreSelector.setImageResource(R.drawable.pre_unchoose);
            selectorSet.remove(bottomPreViewBean.getPath());
            selectorSet.remove(bottomPreViewBean.getPath());
            currentSelectorCount--;
            if (currentSelectorCount == 0) {
                mCollectionType = 0;//重置
            }
        } else if (isAccept(bottomPreViewBean)) {
            // Video mode allows one item, e.g. with one video picked, tapping another video only
            // shows a toast.
            if (mCollectionType == 2 && currentSelectorCount >= 1) {
                ToastUtil.showOkToast(this, "同时只能选取一个视频发送");
            } else if (currentSelectorCount >= 6) {
                if (mLayerHelper != null) {
                    mLayerHelper.showAlert(
                            String.format(Locale.getDefault(),
                                    getString(R.string.photo_max_count_choose), 6),
                            TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE,
                            getApplicationContext().getString(R.string.photo_sure)
                    );
                }
            } else {
                bottomPreViewBean.setSelector(true);
                ivMediaPreSelector.setImageResource(R.drawable.pre_choose);
                selectorSet.add(bottomPreViewBean.getPath());
                currentSelectorCount++;
                // The first pick sets the type from the item: a video gives 2, anything else gives
                // 1.
                if (mCollectionType == 0) {
                    if (bottomPreViewBean.isVideo()) {
                        mCollectionType = 2;
                    } else {
                        mCollectionType = 1;
                    }
                }
            }
        } else {
            // Reached when the item's kind differs from the kind already picked.
            ToastUtil.showOkToast(this, "不能同时选择图片和视频");
        }
        btMediaPreComplete.setText(
                String.format(Locale.getDefault(), getResources().getString(R.string.photo_commit), currentSelectorCount));
        btMediaPreComplete.setEnabled(currentSelectorCount > 0);
    }

    private void preComplete() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(selectorSet));
        intent.putExtra("extra_result_selection_type", mCollectionType);
        setResult(RESULT_OK, intent);
        // A bus notice with WHAT_CLEAN_BOTTOM_ALBUM_PRE is posted before the activity closes.
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_CLEAN_BOTTOM_ALBUM_PRE)));
        finish();
    }

    @Override
    public void onBackPressed() {
        // If a dialog from mLayerHelper is showing, back only closes it and the activity stays
        // open.
        if (mLayerHelper != null && mLayerHelper.isShowing()) {
            mLayerHelper.hideProgressDialog();
            mLayerHelper.hideAlert();
            return;
        }
        setBackResult();
        super.onBackPressed();
    }

    private void setBackResult() {
        ArrayList<String> selectList = new ArrayList<>(selectorSet);  //点击返回按钮作为完成处理
        Intent intent = new Intent();
        intent.putStringArrayListExtra("SELECTED_PHOTOS", selectList);
        intent.putExtra("extra_result_selection_type", mCollectionType);
        // Result code 200 is used instead of RESULT_OK, so the back exit and the complete button
        // arrive with different codes but the same extras.
        setResult(200, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the current one in the application-wide field.
        TMApplication.currentActivityName = this.getClass().getName();
        // Resumes the shared video player paused in onPause; releaseAllVideos in onDestroy frees
        // it.
        GSYVideoManager.onResume(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
    }
}
