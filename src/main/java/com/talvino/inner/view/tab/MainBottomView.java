package com.talvino.inner.view.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.talvino.inner.R;
import com.talvino.inner.view.MainBottomClickRelativeLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class MainBottomView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MainBottomClickRelativeLayout.RelativeClickListener {


    private MainBottomClickRelativeLayout mChatRl;
    private RadioButton mChatRbtn, mSettingRbtn, mContactRbtn, mWorkbenchRbtn;
    private RelativeLayout mContactRl, mWorkbenchRl;
    private RelativeLayout mSettingRl;
    private TextView mChatCountTv, mContactCountTv;
    private ImageView mSettingCountTv;
    private LottieAnimationView chat_lottie, contact_lottie, setting_lottie, workbench_lottie;
    private LinearLayout lin_bottom;

    private Context mContext;

    public MainBottomView(Context context) {
        super(context);
        initView(context);
        initData();
        initListener();
    }

    public MainBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initData();
        initListener();
    }

    public MainBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initData();
        initListener();
    }


    /**
     * 设置监听事件的方法
     *
     * @param listener
     */
    public void setListener(TabItemListener listener) {
        this.mListener = listener;
    }

    // 主Tab按钮选中 接口,供外界监听 处理
    private TabItemListener mListener;

    public interface TabItemListener {
        /**
         * item   选中 了
         *
         * @param position
         */
        void onItemSelect(int position);

        /**
         * chat item tab 双击
         */
        void chatDoubleTap();
    }

    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.common_view_footer, this);
        lin_bottom = findViewById(R.id.lin_bottom);
        mChatRl = findViewById(R.id.rl_chat);
        mChatRbtn = findViewById(R.id.rbtn_chat);
        mChatCountTv = findViewById(R.id.tv_unread_chat);
        chat_lottie = findViewById(R.id.chat_lottie);
        mWorkbenchRl = findViewById(R.id.rl_workbench);
        mWorkbenchRbtn = findViewById(R.id.rbtn_workbench);
        workbench_lottie = findViewById(R.id.workbench_lottie);
        mContactRl = findViewById(R.id.rl_contact);
        mContactRbtn = findViewById(R.id.rbtn_contact);
        mContactCountTv = findViewById(R.id.tv_unread_contact);
        contact_lottie = findViewById(R.id.contact_lottie);
        mSettingRl = findViewById(R.id.rl_setting);
        mSettingRbtn = findViewById(R.id.rbtn_setting);
        mSettingCountTv = findViewById(R.id.tv_unread_setting);
        setting_lottie = findViewById(R.id.setting_lottie);
    }

    private void initData() {
        mChatRbtn.setChecked(false);
        mContactRbtn.setChecked(false);
        mSettingRbtn.setChecked(false);
        mWorkbenchRbtn.setChecked(false);
        chat_lottie.setAnimation("message.json");
        contact_lottie.setAnimation("contact.json");
        setting_lottie.setAnimation("setting.json");
        workbench_lottie.setAnimation("work_bench.json");
        lin_bottom.setAlpha((float) 0.975);
    }


    private void initListener() {
        mChatRl.setRelativeClickListener(this);
        mContactRl.setOnClickListener(this);
        mSettingRl.setOnClickListener(this);
        mWorkbenchRl.setOnClickListener(this);
    }


    @Override
    public void onSingleTap(View view) {
        if (mChatRbtn.isChecked()) {
            return;
        }
        mChatRbtn.setChecked(true);
        mContactRbtn.setChecked(false);
        mSettingRbtn.setChecked(false);
        mWorkbenchRbtn.setChecked(false);
    }

    @Override
    public void onDoubleTap(View view) {
        if (mListener != null) {
            mListener.chatDoubleTap();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_chat: {
                if (mChatRbtn.isChecked()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                mChatRbtn.setChecked(true);
                mContactRbtn.setChecked(false);
                mSettingRbtn.setChecked(false);
                mWorkbenchRbtn.setChecked(false);
            }
            break;
            case R.id.rl_contact: {
                if (mContactRbtn.isChecked()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                mChatRbtn.setChecked(false);
                mContactRbtn.setChecked(true);
                mSettingRbtn.setChecked(false);
                mWorkbenchRbtn.setChecked(false);
            }
            break;
            case R.id.rl_setting: {
                if (mSettingRbtn.isChecked()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                mChatRbtn.setChecked(false);
                mContactRbtn.setChecked(false);
                mSettingRbtn.setChecked(true);
                mWorkbenchRbtn.setChecked(false);
            }
            break;
            case R.id.rl_workbench: {
                if (mWorkbenchRbtn.isChecked()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                mWorkbenchRbtn.setChecked(true);
                mChatRbtn.setChecked(false);
                mContactRbtn.setChecked(false);
                mSettingRbtn.setChecked(false);
            }
            break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rbtn_chat://消息
                if (isChecked) {
                    mContactRbtn.setChecked(false);
                    mSettingRbtn.setChecked(false);
                    mWorkbenchRbtn.setChecked(false);
                    chat_lottie.setVisibility(VISIBLE);
                    chat_lottie.playAnimation();
                    chat_lottie.loop(false);
                    contact_lottie.setVisibility(GONE);
                    setting_lottie.setVisibility(GONE);
                    workbench_lottie.setVisibility(GONE);
                    if (mListener != null)
                        mListener.onItemSelect(0);
                }
                break;
            case R.id.rbtn_workbench://工作台
                if (isChecked) {
                    mContactRbtn.setChecked(false);
                    mSettingRbtn.setChecked(false);
                    mChatRbtn.setChecked(false);
                    workbench_lottie.setVisibility(VISIBLE);
                    workbench_lottie.playAnimation();
                    workbench_lottie.loop(false);
                    contact_lottie.setVisibility(GONE);
                    setting_lottie.setVisibility(GONE);
                    chat_lottie.setVisibility(GONE);
                    if (mListener != null) {
                        mListener.onItemSelect(3);
                    }
                }
                break;
            case R.id.rbtn_contact://通讯录
                if (isChecked) {
                    mChatRbtn.setChecked(false);
                    mSettingRbtn.setChecked(false);
                    mWorkbenchRbtn.setChecked(false);
                    contact_lottie.setVisibility(VISIBLE);
                    contact_lottie.playAnimation();
                    contact_lottie.loop(false);
                    chat_lottie.setVisibility(GONE);
                    setting_lottie.setVisibility(GONE);
                    workbench_lottie.setVisibility(GONE);
                    if (mListener != null) {
                        mListener.onItemSelect(1);
                    }
                }
                break;
            case R.id.rbtn_setting://设置
                if (isChecked) {
                    mChatRbtn.setChecked(false);
                    mContactRbtn.setChecked(false);
                    mWorkbenchRbtn.setChecked(false);
                    if (mListener != null) {
                        mListener.onItemSelect(2);
                    }
                    setting_lottie.setVisibility(VISIBLE);
                    setting_lottie.playAnimation();
                    setting_lottie.loop(false);
                    chat_lottie.setVisibility(GONE);
                    contact_lottie.setVisibility(GONE);
                    workbench_lottie.setVisibility(GONE);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    /**
     * 设置显示的图标
     *
     * @param itemIndex
     */
    public void setItemIndex(int itemIndex) {
        switch (itemIndex) {
            case 0:
                mChatRl.performClick();
                break;
            case 1:
                mContactRl.performClick();
                break;
            case 2:
                mSettingRl.performClick();
                break;
            case 3:
                mWorkbenchRl.performClick();
                break;
        }
    }


    /**
     * 设置tab 红点数属性
     */
    public void setUnReadCount(final int position, final int count) {
        switch (position) {
            case 0: {
                if (count > 0) {
                    mChatCountTv.setVisibility(View.VISIBLE);
                    String showCount = count > 99 ? "99+" : count + "";
                    mChatCountTv.setText(showCount);
                } else {
                    mChatCountTv.setText("");
                    mChatCountTv.setVisibility(View.GONE);
                }
            }
            break;
            case 1: {
                if (count > 0) {
                    mContactCountTv.setVisibility(View.VISIBLE);
                    String showCount = count > 99 ? "99+" : count + "";
                    mContactCountTv.setText(showCount);
                } else {
                    mContactCountTv.setText("");
                    mContactCountTv.setVisibility(View.GONE);
                }
            }
            break;
        }
    }


    public void onFirstInUiItemChange() {
        if (mChatRbtn.isChecked()) {
            return;
        }
        mChatRbtn.setChecked(true);
        mContactRbtn.setChecked(false);
        mSettingRbtn.setChecked(false);
        mWorkbenchRbtn.setChecked(false);
        chat_lottie.setVisibility(GONE);
        contact_lottie.setVisibility(GONE);
        setting_lottie.setVisibility(GONE);
        workbench_lottie.setVisibility(GONE);
        mChatRbtn.setOnCheckedChangeListener(this);
        mContactRbtn.setOnCheckedChangeListener(this);
        mSettingRbtn.setOnCheckedChangeListener(this);
        mWorkbenchRbtn.setOnCheckedChangeListener(this);
    }

    public void setImageVisible(Boolean isVisible) {
        if (isVisible) {
            mSettingCountTv.setVisibility(VISIBLE);
        } else {
            mSettingCountTv.setVisibility(GONE);
        }
    }
}
