/*
 * Shows a full-screen pager over media items passed in by Intent, lets the user toggle each item's
 * selection, and returns the chosen paths. init reads the items, the earlier selection, the
 * selection type and the start page. The view, adapter and listener setup follow in that order
 * because they index data at currentPosition. selectorSet, currentSelectorCount and
 * mCollectionType are shared state that the selector click handler keeps in step: the type locks
 * to images (1) or videos (2) on the first pick and resets to 0 when the count drops to 0. Back
 * returns the paths and the type with code 200, and the complete button returns them with
 * RESULT_OK.
 */
package com.talvino.inner.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.PresentationLayerFuncHelper;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.album.adapter.ChatBottomPreAdapter;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.chatView.BottomPreViewBean;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.overscroll.ViewPagerFixed;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

public class ChatBottomPreActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPagerFixed viewPagerFixed;
    private ImageView ivBack;
    private ImageView ivSelector;
    private Button btComplete;
    private ArrayList<BottomPreViewBean> data = new ArrayList<>();
    /**
     * Starts from the size of selectorSet and is then moved by one per toggle rather than
     * recounted; the button label and its enabled state are derived from it.
     */
    private int currentSelectorCount = 0;
    /**
     * Insertion order is kept, so the returned list follows pick order, and repeated paths in the
     * incoming list collapse to one entry.
     */
    private LinkedHashSet<String> selectorSet = new LinkedHashSet<>();
    /**
     * Index of the page now shown, updated on page change and read by the selector handler.
     */
    private int currentPosition;
    private PresentationLayerFuncHelper mLayerHelper;
    /**
     * 记录选择用户存在image或video
     */
    private int mCollectionType; //0:无  1:图片   2:视频

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //decor view应用全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_FontSizeMiddle);
        mLayerHelper = new PresentationLayerFuncHelper(this);
        setContentView(R.layout.activity_chat_bottom_pre);
        // init must come first, since initView and initAdapter read data and currentPosition.
        init();
        initView();
        initData();
        initAdapter();
        initListener();
    }

    @SuppressWarnings("unchecked")
    private void init() {
        Intent intent = getIntent();
        // The caller must supply this list and a click position within its range, because initView
        // indexes it directly.
        data = (ArrayList<BottomPreViewBean>) intent.getSerializableExtra("BOTTOM_PRE_DATA");
        ArrayList<String> selectorData = intent.getStringArrayListExtra("BOTTOM_PRE_SELECTOR");
        mCollectionType = intent.getIntExtra("extra_result_selection_type", 0);
        currentPosition = intent.getIntExtra("BOTTOM_PRE_CLICK_POSITION", 0);
        if (selectorData != null) {
            selectorSet.addAll(selectorData);
        }
        // Counted after de-duplication, so an incoming list of "a", "a", "b" gives a count of 2.
        currentSelectorCount = selectorSet.size();
    }

    private void initView() {
        viewPagerFixed = (ViewPagerFixed) findViewById(R.id.vp_show);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivSelector = (ImageView) findViewById(R.id.iv_selector);
        btComplete = (Button) findViewById(R.id.bt_complete);
        // The icon follows the bean's own selected flag, not membership in selectorSet.
        ivSelector.setImageResource(data.get(currentPosition).isSelector() ? R.drawable.pre_choose : R.drawable.pre_unchoose);
        // The count fills the format string, so three chosen items put 3 into the label; with 0
        // the button is disabled.
        String button = String.format(Locale.getDefault(), getResources().getString(R.string.photo_commit), currentSelectorCount);
        btComplete.setText(button);
        btComplete.setEnabled(currentSelectorCount > 0);
    }

    @Override
    protected void onResume() {
        TMApplication.currentActivityName = this.getClass().getName();
        super.onResume();
    }

    private void initData() {

    }

    private void initAdapter() {
        ChatBottomPreAdapter chatBottomPreAdapter = new ChatBottomPreAdapter(data);
        viewPagerFixed.setAdapter(chatBottomPreAdapter);
        // Opens the pager on the item the user tapped rather than on the first page.
        viewPagerFixed.setCurrentItem(currentPosition);
    }

    /**
     * Type 0 accepts any item, type 1 only images, type 2 only videos; for example, a video while
     * type is 1 gives false and the caller shows a toast.
     */
    private boolean isAccept(BottomPreViewBean item) {
        if (mCollectionType == 0) {
            return true;
        }
        return (mCollectionType == 1 && item.isImage())
                || (mCollectionType == 2 && item.isVideo());
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        btComplete.setOnClickListener(this);
        viewPagerFixed.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the icon and currentPosition matched to the visible page, so a later tap
                // on the selector acts on the item shown.
                ivSelector.setImageResource(data.get(position).isSelector() ? R.drawable.pre_choose : R.drawable.pre_unchoose);
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ivSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomPreViewBean item = data.get(currentPosition);
                if (item.isSelector()) {
                    //改为不选中
                    item.setSelector(false);
                    ivSelector.setImageResource(R.drawable.pre_unchoose);
                    selectorSet.remove(item.getPath());
                    selectorSet.remove(item.getPath());
                    // Once the last item is dropped the type goes back to 0, so the next pick may
                    // be either an image or a video.
                    currentSelectorCount--;
                    if (currentSelectorCount == 0) {
                        mCollectionType = 0;
                    }
                } else {
                    if (isAccept(item)) {
                        // In video mode only one item may be held; with a count of 1 a second
                        // video is refused and nothing changes.
                        if (mCollectionType == 2 && currentSelectorCount >= 1) {
                            ToastUtil.showOkToast(ChatBottomPreActivity.this, "同时只能选取一个视频发送");
                        } else if (currentSelectorCount >= 6) {
                            if (mLayerHelper != null) {
                                mLayerHelper.showAlert(String.format(Locale.getDefault(), getString(R.string.photo_max_count_choose), 6),
                                        TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE, getApplicationContext().getString(R.string.photo_sure));
                            }
                        } else {
                            item.setSelector(true);
                            ivSelector.setImageResource(R.drawable.pre_choose);
                            selectorSet.add(item.getPath());
                            currentSelectorCount++;
                            // The first pick fixes the type: a video sets 2, anything else sets 1.
                            if (mCollectionType == 0) {
                                if (item.isVideo()) {
                                    mCollectionType = 2;
                                } else {
                                    mCollectionType = 1;
                                }
                            }
                        }
                    } else {
                        ToastUtil.showOkToast(ChatBottomPreActivity.this, "不能同时选择图片和视频");
                    }
                }
                // Runs after every branch, including refusals, so the label always shows the
                // current count.
                btComplete.setText(String.format(Locale.getDefault(), getResources().getString(R.string.photo_commit), currentSelectorCount));
                btComplete.setEnabled(currentSelectorCount > 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setBackResult();
                finish();
                break;
            case R.id.bt_complete:
                Intent intent = new Intent();
                // The set's paths are copied into a list in pick order for the caller.
                intent.putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(selectorSet));
                intent.putExtra("extra_result_selection_type", mCollectionType);
                setResult(Activity.RESULT_OK, intent);
                // A clean notice is posted on the bus after the result is set and before the
                // activity closes.
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_CLEAN_BOTTOM_ALBUM_PRE)));
                finish();
                break;
        }
        // Tracking runs for every click routed here, whichever case matched.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onBackPressed() {
        // An open dialog is dismissed first; only when none is showing does back return the
        // selection and close.
        if (mLayerHelper != null && mLayerHelper.isShowing()) {
            mLayerHelper.hideProgressDialog();
            mLayerHelper.hideAlert();
        } else {
            setBackResult();
            super.onBackPressed();
        }
    }

    /**
     * Gives the caller the current selection and type under result code 200, separate from the
     * RESULT_OK used by the complete button.
     */
    private void setBackResult() {
        ArrayList<String> selectedList = new ArrayList<>(selectorSet);
        Intent result = new Intent();
        result.putStringArrayListExtra("SELECTED_PHOTOS", selectedList);
        result.putExtra("extra_result_selection_type", mCollectionType);
        setResult(200, result);
    }
}
