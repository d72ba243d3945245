/*
 * Builds the chat input bar: a message field with send, quote and @-mention support, plus four
 * toggles (voice recording, emoji grid, album preview, reply view) that share one extra panel
 * sized to the soft keyboard height. A label click flips its RadioButton, and onCheckedChanged
 * then moves the shared State between NONE, KEYBOARD and PANEL through setPanelVisibility and
 * shows or hides the matching sub-panel. The host reports keyboard changes through
 * systemShowKeyBoard. Text, quotes, audio, images and videos go out through
 * OnOperationPanelListener, while link detection and @-search go through GetChatIdCallBack. The
 * keyboard height is read from shared preferences when the view is built and written back on
 * detach.
 */
package com.talvino.inner.view.chatView;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennoza.tm.tminner.util.decodeMessage.ExpressionsUtils;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.chat.impl.GetChatIdCallBack;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bridge.cache.sharePref.FTSharedPrefManager;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefSetting;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.util.media.AudioUtils;
import com.talvino.inner.util.media.impl.RecordEventListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements every listener it needs, so this one object receives the clicks, check changes, key
 * and touch events, text changes, recorder events, pastes and album preview actions of its
 * children. The listener and callBack setters must be called before any input arrives, because the
 * handlers call both directly.
 */
public class ChatOperationPanelView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        View.OnKeyListener, View.OnTouchListener, TextWatcher, RecordEventListener, TMEditText.IClipCallback, BottomPreAlbumView.BottomPreAlbumClickListener {

    private TextView mAudioClickTv, mEmotionClickTv, mCameraTv, mAlbumTv, mReplayTv;
    private RadioButton mAudioRtn, mEmotionRtn, mAlbumRtbn, mReplayRtbn;
    /**
     * mRecordTv is the hold-to-talk button; its gesture is handled in onTouch, not onClick.
     */
    private Button mRecordTv, mSendTv;
    private TextView mRecordTextTv;
    /**
     * Emoji and mention spans are inserted into this field's Editable, so its text keeps the
     * bracketed tags while the images are drawn in their place.
     */
    public TMEditText mMsgEdt;
    private BottomPreAlbumView mBottomPreAlbumView;
    private LinearLayout mActionLl, mCameraIndexLl;
    private Context mContext;


    /**
     * Built once in initEmotion; it is handed to the pager by initExpression and sliced into pages
     * by viewPagerItem.
     */
    private ArrayList<OperationModel> mEmotionList;
    /**
     * columns and rows give 6 * 4 - 1 = 23 emoji per page in getPagerCount and viewPagerItem,
     * leaving one cell for the delete icon.
     */
    private int columns = 6;
    private int rows = 4;

    public RelativeLayout mInputRl;
    /**
     * This container holds every sub-panel. Its height is set to mKBHeight so an open panel takes
     * the same height the keyboard had.
     */
    public RelativeLayout mExtraPanelRl;
    private BottomExpressionPageView mEmotionPgView;
    private BottomReplayView mBottomReplayView;
    /**
     * Last keyboard visibility reported by systemShowKeyBoard; notifyHideKeyBoard acts only while
     * this is true.
     */
    public boolean mShowKB = false;
    /**
     * Keyboard height in pixels. It starts at the stored value, or at 220dp converted to pixels,
     * and is updated by systemShowKeyBoard.
     */
    public int mKBHeight = 0;
    private RelativeLayout mRecordPanelRl;

    private OnOperationPanelListener mListener;


    public LinearLayout menu_board_ll;
    // 获取聊天id回调
    private GetChatIdCallBack callBack;
    private RelativeLayout quote_rel;
    private TextView quote_text;
    private ImageView quote_del_iv;
    /**
     * An empty string means no quote is attached. The send branch of onClick tests this to pick
     * the quote path or the plain-text path.
     */
    private String quoteMsgId = "";

    public void setCallBack(GetChatIdCallBack callBack) {
        this.callBack = callBack;
    }

    public void setListener(OnOperationPanelListener listener) {
        mListener = listener;
    }

    /**
     * Every constructor runs initView, initData and initListener in that order: initData reads
     * views found by initView, and initListener wires those same views.
     */
    public ChatOperationPanelView(Context context) {
        super(context);
        initView(context);
        initData();
        initListener();
    }

    public ChatOperationPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initData();
        initListener();
    }

    public ChatOperationPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initData();
        initListener();
    }

    /**
     * Set in initData to the shared recorder instance; onTouch and cancelRecordByOutEvent drive
     * it.
     */
    private AudioUtils mAudioUtls;

    private void initView(Context context) {
        mContext = context;
        // Inflating with attachToRoot true makes the layout's children children of this view, so
        // the findViewById calls below search this view.
        LayoutInflater.from(mContext).inflate(R.layout.view_chat_operation_panel_layout, this, true);

        mInputRl = (RelativeLayout) findViewById(R.id.rl_input_send);
        menu_board_ll = findViewById(R.id.menu_board_ll);
        mMsgEdt = (TMEditText) findViewById(R.id.chat_msg_edt);

        mSendTv = (Button) findViewById(R.id.chat_msg_send);
        mActionLl = (LinearLayout) findViewById(R.id.ll_action_bar);
        mAudioClickTv = (TextView) findViewById(R.id.tv_audio_click);
        mEmotionClickTv = (TextView) findViewById(R.id.tv_emotion_click);

        mCameraIndexLl = (LinearLayout) findViewById(R.id.ll_camera);

        mAudioRtn = (RadioButton) findViewById(R.id.rbtn_audio);
        mEmotionRtn = (RadioButton) findViewById(R.id.rbtn_emotion);
        mCameraTv = (TextView) findViewById(R.id.tv_camera);

        mAlbumTv = (TextView) findViewById(R.id.tv_album);
        mAlbumRtbn = (RadioButton) findViewById(R.id.rbtn_album);
        mBottomPreAlbumView = (BottomPreAlbumView) findViewById(R.id.album_pre);

        mReplayTv = (TextView) findViewById(R.id.tv_replay_click);
        mReplayRtbn = (RadioButton) findViewById(R.id.rbtn_replay);
        mBottomReplayView = (BottomReplayView) findViewById(R.id.chat_replay);

        mExtraPanelRl = (RelativeLayout) findViewById(R.id.rl_extra_panel);
        mRecordPanelRl = (RelativeLayout) findViewById(R.id.rl_record_panel);
        mRecordTextTv = (TextView) findViewById(R.id.tv_record_text);

        mRecordTv = (Button) findViewById(R.id.tv_record);
        mEmotionPgView = (BottomExpressionPageView) findViewById(R.id.expression_pager);


        quote_rel = findViewById(R.id.quote_rel);
        quote_text = findViewById(R.id.quote_text);
        quote_del_iv = findViewById(R.id.quote_del_iv);

    }

    private void initData() {
        // Stored height, or the 220dp default when none is stored.
        mKBHeight = new FTSharedPrefSetting(mContext, FTSharedPrefManager.getPrefNameSetting()).getUserKeyboardHeight(DensityUtil.dip2px(220));
        // The cast requires the extra panel's parent to be a LinearLayout. The params are changed
        // in place, so the new height takes effect at the next layout pass.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mExtraPanelRl.getLayoutParams();
        layoutParams.height = mKBHeight;

        mAudioUtls = AudioUtils.getInstance();
        initEmotion();
        // Passing false collapses the panel and unchecks all toggles, so the bar starts with only
        // the input row.
        getEditTextFocus(false);

    }


    /**
     * The host calls this whenever the soft keyboard appears or hides. A shown keyboard whose
     * height differs is adopted: stored 660 px and reported 720 px makes mKBHeight 720, the panel
     * becomes 720 px tall, and onDetachedFromWindow saves 720.
     */
    public void systemShowKeyBoard(boolean show, int softHigh) {
        mShowKB = show;
        Log.i("mKBHeight", mKBHeight + "              " + softHigh);
        if (mShowKB && softHigh != mKBHeight) {
            Log.i("mKBHeight", mKBHeight + "              " + softHigh);
            mKBHeight = softHigh;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mExtraPanelRl.getLayoutParams();
            layoutParams.height = mKBHeight;
        }

        // Keyboard shown: the state becomes KEYBOARD and each checked toggle is unchecked. Each
        // uncheck runs the else branch of onCheckedChanged, which hides that toggle's sub-panel.
        if (mShowKB) {
            state = State.KEYBOARD;
            if (mAudioRtn.isChecked()) {
                mAudioRtn.setChecked(false);
            }

            if (mEmotionRtn.isChecked()) {
                mEmotionRtn.setChecked(false);
            }

            if (mAlbumRtbn.isChecked()) {
                mAlbumRtbn.setChecked(false);
            }

            // The reply toggle stays checked while its dialog is open, so the reply view survives
            // the keyboard opening for that dialog.
            if (mReplayRtbn.isChecked() && !mBottomReplayView.isShowReplayDialog()) {
                mReplayRtbn.setChecked(false);
            }
        } else {
            // Keyboard hidden: only KEYBOARD drops to NONE; a PANEL state is left as it is.
            if (state == State.KEYBOARD) {
                state = State.NONE;
            }
            // A reply toggle still checked means the keyboard closed over the reply view. The
            // state is set to PANEL, and post queues the visibility change on the UI thread to run
            // after the current event finishes.
            if (mReplayRtbn.isChecked()) {
                state = State.PANEL;
                post(new Runnable() {
                    @Override
                    public void run() {
                        mExtraPanelRl.setVisibility(VISIBLE);
                        mBottomReplayView.setVisibility(VISIBLE);
                    }
                });
            }
        }

    }


    /**
     * Pairs image ids and names by index, so the names array must be at least as long as the ids
     * array.
     */
    private void initEmotion() {
        //添加表情面板
        int[] expressionImgs = ExpressionsUtils.getExpressionImgs_panel();
        String[] expressionImgNames = ExpressionsUtils.getExpressionImgNames_panel();
        mEmotionList = new ArrayList<>();
        for (int i = 0; i < expressionImgs.length; i++) {
            mEmotionList.add(new OperationModel(expressionImgs[i], expressionImgNames[i], ""));
        }
        initExpression();
    }

    /**
     * Always collapses the panel first. With true it only makes the field focusable and requests
     * focus; showing the keyboard is left to the system or to popKeyboard.
     */
    public void getEditTextFocus(boolean isPopKeyBoard) {
        openOrCloseBottomBtn(false);
        if (isPopKeyBoard) {
            mMsgEdt.setFocusable(true);
            mMsgEdt.setFocusableInTouchMode(true);
            mMsgEdt.requestFocus();
        }


    }

    /**
     * Unlike getEditTextFocus, this leaves the panel alone and moves the caret to the end of the
     * text.
     */
    public void onEditTextFocus(boolean isPopKeyBoard) {
        if (isPopKeyBoard) {
            mMsgEdt.setFocusable(true);
            mMsgEdt.setFocusableInTouchMode(true);
            mMsgEdt.requestFocus();
            mMsgEdt.setSelection(mMsgEdt.length());
        }

    }

    /**
     * false marks the bar collapsed, hides the panel and unchecks every checked toggle, and each
     * uncheck runs its onCheckedChanged branch. true only sets isExpand.
     */
    public void openOrCloseBottomBtn(boolean isPopKeyBoard) {


        if (!isPopKeyBoard) {
            isExpand = false;
            mExtraPanelRl.setVisibility(GONE);
            if (mAudioRtn.isChecked()) {
                mAudioRtn.setChecked(false);//取消音频视图
            }

            if (mEmotionRtn.isChecked()) {
                mEmotionRtn.setChecked(false);//销毁表情视图
            }

            if (mAlbumRtbn.isChecked()) {
                mAlbumRtbn.setChecked(false);
            }

            if (mReplayRtbn.isChecked()) {
                mReplayRtbn.setChecked(false);
            }
        } else {
            isExpand = true;
        }


    }


    /**
     * Passes the photo paths and height through to the album preview when it exists.
     */
    public void refreshPreAlbum(List<String> photoList, int viewHeight) {
        if (mBottomPreAlbumView != null) {
            mBottomPreAlbumView.refreshPreAlbum(photoList, viewHeight);
        }
    }

    /**
     * mAudioRtn and mEmotionRtn get only check-change listeners, because their labels drive them
     * from onClick. mReplayRtbn also gets a click listener, but onClick has no case for its id, so
     * a click on it only dismisses the helper popup and records tracking.
     */
    private void initListener() {
        this.mSendTv.setOnClickListener(this);

        this.mAudioClickTv.setOnClickListener(this);
        this.mCameraIndexLl.setOnClickListener(this);

        this.mEmotionClickTv.setOnClickListener(this);

        this.mCameraTv.setOnClickListener(this);
        this.mAlbumTv.setOnClickListener(this);
        this.mAlbumRtbn.setOnCheckedChangeListener(this);

        this.mReplayTv.setOnClickListener(this);
        this.mReplayRtbn.setOnClickListener(this);
        this.mReplayRtbn.setOnCheckedChangeListener(this);

        this.mAudioRtn.setOnCheckedChangeListener(this);
        this.mEmotionRtn.setOnCheckedChangeListener(this);

        this.mRecordTv.setOnTouchListener(this);
        this.mMsgEdt.setOnKeyListener(this);
        this.mMsgEdt.addTextChangedListener(this);
        this.mMsgEdt.setCallBack(this);
        mBottomPreAlbumView.setBottomPreAlbumClickListener(this);
        // Emoji page taps: the item named "*#del" acts as backspace, and any other item inserts
        // "[name]" at the caret with an image span over it.
        mEmotionPgView.setOnItemClickListener(new BottomExpressionPageView.ItemClick() {
            @Override
            public void onExpressionItmClick(int id, String imgName) {
                if (StringUtils.isNotEmpty(imgName)) {
                    if (imgName.equals("*#del")) {
                        int currentCursorPosition = mMsgEdt.getSelectionStart();
                        // With the caret at 0 there is nothing before it, so nothing is deleted.
                        if (currentCursorPosition > 0) {
                            String str = mMsgEdt.getText().toString().substring(0, currentCursorPosition);
                            //点击了删除键
                            if (!TextUtils.isEmpty(str)) {
                                // If the character before the caret is ']' and a '[' appears
                                // earlier, everything from the last '[' to the caret is removed at
                                // once. For "hi[smile]" with the caret at 9, lastIndexOf('[') is 2
                                // and deleting 2..9 leaves "hi"; otherwise one character is
                                // removed.
                                if ("]".equals(str.substring(currentCursorPosition - 1, currentCursorPosition))
                                        && str.lastIndexOf("[") >= 0) {
                                    int emotionStartIndex = str.lastIndexOf("[");
                                    mMsgEdt.getText().delete(emotionStartIndex, currentCursorPosition);
                                } else {
                                    mMsgEdt.getText().delete(currentCursorPosition - 1, currentCursorPosition);
                                }
                            }
                        }
                    } else {
                        // The span covers the whole "[name]" text, so the sent string keeps the
                        // tag while the field shows the image.
                        Drawable drawable = ContextCompat.getDrawable(mContext, id);
                        VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
                        String emotion = "[" + imgName + "]";
                        SpannableString spannableString = new SpannableString(emotion);
                        spannableString.setSpan(imageSpan, 0, emotion.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Inserts at the selection start without removing any selected text.
                        int currentCursorPosition = mMsgEdt.getSelectionStart();
                        mMsgEdt.getText().insert(currentCursorPosition, spannableString);
                    }
                }
            }
        });

        // Touches on the field go to the chat_msg_edt case of onTouch.
        mMsgEdt.setOnTouchListener(this);
        quote_del_iv.setOnClickListener(this);


    }


    /**
     * Acts only while the keyboard is reported shown. It asks the host to hide the keyboard, then
     * moves focus to the input row so the message field loses it.
     */
    private void notifyHideKeyBoard() {
        Log.i("keyboard", state + "");
        if (mShowKB) {
            mListener.onHideSoft();
            mInputRl.setFocusable(true);
            mInputRl.setFocusableInTouchMode(true);
            mInputRl.requestFocus();
        }
    }

    /**
     * Album preview events are forwarded unchanged to the host listener.
     */
    @Override
    public void albumClick() {
        mListener.onOpenAlbum();
    }

    @Override
    public void sendImages(List<String> imgPaths) {
        mListener.sendImags(imgPaths);
    }

    @Override
    public void sendVideos(List<String> videoPaths) {
        mListener.sendVideos(videoPaths);
    }


    /**
     * Every click first dismisses the helper popup. The early returns call trackViewOnClick
     * themselves, so each path records tracking once.
     */
    @Override
    public void onClick(View v) {
        mListener.dismissPopHelperBg();
        switch (v.getId()) {
            case R.id.chat_msg_send:
                // Empty text sends nothing.
                String content = mMsgEdt.getText().toString();
                if (GeneralUtils.isNullOrEmpty(content)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }


                // Clearing the field runs afterTextChanged, which disables the send button. The
                // saved content is parsed by phraseSendText and split by getTextMsgList before it
                // is sent.
                mMsgEdt.setText("");
                // With a quote attached, the message goes out as a quote reply and the quote bar
                // is then cleared, so the next message is plain again.
                if (GeneralUtils.isNotNullOrEmpty(quoteMsgId)) {
                    //引用
                    mListener.onSendQuoteTextMsg(ChatUtils.getTextMsgList(ExpressionsUtils.phraseSendText(content)), quoteMsgId);
                    deleteQuote();
                } else {//文本
                    mListener.onSendText(ChatUtils.getTextMsgList(ExpressionsUtils.phraseSendText(content)));
                }

                break;
            // The camera row forwards to tv_camera with performClick, which enters onClick again
            // with that id. The popup dismissal and tracking therefore run twice.
            case R.id.ll_camera:
                //拍摄
                mCameraTv.performClick();
                break;
            // The other three toggles are unchecked first, each running its own onCheckedChanged,
            // and then the audio toggle is flipped. The emoji, album and reply cases below follow
            // the same pattern.
            case R.id.tv_audio_click:
                //录音点击
                mListener.smoothToBottom();
                notifyHideKeyBoard();
                if (mEmotionRtn.isChecked()) {
                    mEmotionRtn.setChecked(false);//销毁表情视图
                }

                if (mAlbumRtbn.isChecked()) {
                    mAlbumRtbn.setChecked(false);
                }

                if (mReplayRtbn.isChecked()) {
                    mReplayRtbn.setChecked(false);
                }

                if (mAudioRtn.isChecked()) {
                    mAudioRtn.setChecked(false);//取消音频视图
                } else {
                    mAudioRtn.setChecked(true);
                }

                break;
            case R.id.tv_emotion_click:
                //表情点击
                mListener.smoothToBottom();
                notifyHideKeyBoard();
                if (mAudioRtn.isChecked()) {
                    mAudioRtn.setChecked(false);//取消音频视图
                }

                if (mAlbumRtbn.isChecked()) {
                    mAlbumRtbn.setChecked(false);
                }

                if (mReplayRtbn.isChecked()) {
                    mReplayRtbn.setChecked(false);
                }

                if (mEmotionRtn.isChecked()) {
                    mEmotionRtn.setChecked(false);//销毁表情视图
                } else {
                    mEmotionRtn.setChecked(true);
                }
                break;
            // Closes the keyboard and every panel before the permission check, so the bar is
            // collapsed even if the camera does not open.
            case R.id.tv_camera:
                notifyHideKeyBoard();//关闭键盘
                //拍摄点击
                if (mAudioRtn.isChecked()) {
                    mAudioRtn.setChecked(false);//取消音频视图
                }
                if (mEmotionRtn.isChecked()) {
                    mEmotionRtn.setChecked(false);//销毁表情视图
                }
                if (mAlbumRtbn.isChecked()) {
                    mAlbumRtbn.setChecked(false);
                }

                if (mReplayRtbn.isChecked()) {
                    mReplayRtbn.setChecked(false);
                }


                // mContext is cast to ChatListActivity for permission handling, so these actions
                // need the view to live in that activity.
                if (((ChatListActivity) mContext).lacksPermission(Manifest.permission.CAMERA)) {
                    //获取权限
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        ((ChatListActivity) mContext).showPermissionRationale(Manifest.permission.CAMERA, 100);
                        // Below API 23 a rationale is shown instead of a runtime request; both use
                        // request code 100.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    ((ChatListActivity) mContext).reqPermission(Manifest.permission.CAMERA, 100);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                mListener.onOpenCamera();
                break;
            // The permission check comes first, and break skips the toggle changes, so the panel
            // state is untouched while storage permission is missing.
            case R.id.tv_album:
                //选择照片
                if (((ChatListActivity) mContext).lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //获取权限
                    ((ChatListActivity) mContext).reqPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 101);
                    break;
                }
                mListener.smoothToBottom();
                notifyHideKeyBoard();
                if (mAudioRtn.isChecked()) {
                    mAudioRtn.setChecked(false);//取消音频视图
                }
                if (mEmotionRtn.isChecked()) {
                    mEmotionRtn.setChecked(false);//销毁表情视图
                }

                if (mReplayRtbn.isChecked()) {
                    mReplayRtbn.setChecked(false);
                }
                if (mAlbumRtbn.isChecked()) {
                    mAlbumRtbn.setChecked(false);
                } else {
                    mAlbumRtbn.setChecked(true);
                }
                break;
            case R.id.tv_replay_click:
                mListener.smoothToBottom();

                notifyHideKeyBoard();
                if (mAudioRtn.isChecked()) {
                    mAudioRtn.setChecked(false);//取消音频视图
                }
                if (mEmotionRtn.isChecked()) {
                    mEmotionRtn.setChecked(false);//销毁表情视图
                }

                if (mAlbumRtbn.isChecked()) {
                    mAlbumRtbn.setChecked(false);
                }
                if (mReplayRtbn.isChecked()) {
                    mReplayRtbn.setChecked(false);
                } else {
                    mReplayRtbn.setChecked(true);
                }
                break;
            // Removes the quote bar and its id.
            case R.id.quote_del_iv:
                //删除引用
                deleteQuote();
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * NONE means nothing is shown under the input row, KEYBOARD means the soft keyboard is up, and
     * PANEL means the extra panel is shown.
     */
    public enum State {
        NONE, KEYBOARD, PANEL
    }

    /**
     * Public and written in several places: setPanelVisibility, systemShowKeyBoard, onTouch and
     * insertEditText.
     */
    public State state = State.NONE;
    /**
     * True while a sub-panel counts as open. It is read by changeFaceContainer, changeRecord and
     * isShow.
     */
    private boolean isExpand = true;

    /**
     * Fires for both checking and unchecking, and each call flips the state through
     * setPanelVisibility. Trace with emoji open (PANEL) and a tap on audio: unchecking emoji gives
     * PANEL to NONE and hides the panel; checking audio gives NONE to PANEL, shows the panel, and
     * changeRecord opens the record view.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Log.i("onCheckedChanged", "onCheckedChanged: " + state);
        switch (compoundButton.getId()) {
            case R.id.rbtn_emotion:
                mListener.smoothToBottom();
                //表情点击
                setPanelVisibility(state);
                // Checked: the keyboard is hidden and the emoji pager is shown; the record view is
                // hidden so only one sub-panel is visible.
                if (isChecked) {
                    //显示表情
                    notifyHideKeyBoard();
                    changeFaceContainer();
                    isExpand = true;
                    mRecordPanelRl.setVisibility(GONE);
                } else {
                    // Unchecked: hides both views, then collapses through
                    // openOrCloseBottomBtn(false), which also sets isExpand to false.
                    mRecordPanelRl.setVisibility(GONE);//隐藏录音
                    mEmotionPgView.setVisibility(GONE);
                    openOrCloseBottomBtn(false);

                }
                break;
            // Scrolling and hiding the keyboard happen in the tv_audio_click branch of onClick, so
            // this case only swaps the views.
            case R.id.rbtn_audio:
                //展开录音布局
                setPanelVisibility(state);
                if (isChecked) {
                    changeRecord();
                    isExpand = true;
                    mEmotionPgView.setVisibility(GONE);
                } else {
                    mRecordPanelRl.setVisibility(GONE);//隐藏录音
                    mEmotionPgView.setVisibility(GONE);
                    openOrCloseBottomBtn(false);
                }
                break;
            case R.id.rbtn_replay:
                //回复
                mListener.smoothToBottom();
                setPanelVisibility(state);

                // The reply view is shown directly, without the isExpand checks used for the emoji
                // and record views.
                if (isChecked) {
                    //键盘收起
                    notifyHideKeyBoard();
                    isExpand = true;
                    mBottomReplayView.setVisibility(VISIBLE);

                } else {
                    mRecordPanelRl.setVisibility(GONE);//隐藏录音
                    mBottomReplayView.setVisibility(GONE);
                    openOrCloseBottomBtn(false);
                }
                break;
            case R.id.rbtn_album:
                mListener.smoothToBottom();
                setPanelVisibility(state);
                // The album preview appears the same way as the reply view.
                if (isChecked) {
                    //键盘收起
                    notifyHideKeyBoard();
                    isExpand = true;
                    mBottomPreAlbumView.setVisibility(VISIBLE);

                } else {
                    mRecordPanelRl.setVisibility(GONE);//隐藏录音
                    mBottomPreAlbumView.setVisibility(GONE);
                    openOrCloseBottomBtn(false);
                }
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
    }


    /**
     * Always returns false, so the button's press handling and the field's caret and focus
     * handling still run after this code.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.tv_record:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Without microphone permission it requests it with code 101, the same
                        // code used for storage, and starts no recording.
                        if (((ChatListActivity) mContext).lacksPermission(Manifest.permission.RECORD_AUDIO)) {
                            //获取权限
                            ((ChatListActivity) mContext).reqPermission(Manifest.permission.RECORD_AUDIO, 101);
                            return false;
                        }
                        // A new press clears any earlier external cancel, so this recording can be
                        // sent.
                        mKickOut = false;
                        float y = event.getY();
                        mAudioUtls.record(mContext);
                        // The listener is set after record() starts; onRecording, onReachMaxLength
                        // and onRecordEnd then arrive on this view.
                        mAudioUtls.setEventListener(this);
                        mRecordTv.setBackgroundResource(R.drawable.icon_record_pressed);
                    }
                    break;
                    // y is measured from the button's top, so interval = -y is the distance the
                    // finger moved above it. Releasing at y = -150 gives 150 > 100, and the file
                    // is deleted instead of sent.
                    case MotionEvent.ACTION_UP: {
                        float y = event.getY();
                        float interval = 0 - y;
                        mAudioUtls.stopRecord();

                        if (interval > 100) {
                            mAudioUtls.deleteRecordFile();
                        } else {
                            // A time of 60 or more, or below 1 (on the same scale onRecording
                            // prints after "0:"), is not sent; only the label is reset.
                            if (mAudioUtls.getRecordTime() >= 60 || mAudioUtls.getRecordTime() < 1) {
                                //录制超过限制时间或录制时间小于1秒,不发送语音,手动调用结束录制事件
                                if (mAudioUtls.getRecordTime() < 1) {
                                    onRecordEnd();
                                } else {
                                    onRecordEnd();
                                }
                            } else {
                                long recordTime = mAudioUtls.getRecordTime() == 0 ? 1 : mAudioUtls.getRecordTime();
                                // A cancel from cancelRecordByOutEvent during this gesture blocks
                                // the send.
                                if (!mKickOut) {
                                    mListener.onSendAudio(recordTime, mAudioUtls.getFilePath());

                                }
                            }
                        }
                        mRecordTv.setBackgroundResource(R.drawable.icon_record_normal);
                    }
                    break;
                    // Uses the same 100 px line as ACTION_UP: above it the recording dialog is
                    // switched with false, otherwise with true.
                    case MotionEvent.ACTION_MOVE: {
                        if (mAudioUtls != null) {
                            float y = event.getY();
                            float interval = 0 - y;
                            if (interval > 100) {
                                mAudioUtls.setVoiceDialog(false);
                            } else {
                                mAudioUtls.setVoiceDialog(true);
                            }
                            mRecordTv.setBackgroundResource(R.drawable.icon_record_normal);
                        }

                    }
                    break;
                    // A cancelled gesture, such as a parent taking the touch, discards the
                    // recording.
                    case MotionEvent.ACTION_CANCEL: {
                        mAudioUtls.cancelRecord();
                        mRecordTv.setBackgroundResource(R.drawable.icon_record_normal);
                    }
                    break;
                    default:
                        break;
                }
                break;
            // The state is set to KEYBOARD before the panel collapses. Unchecking a toggle then
            // calls setPanelVisibility(KEYBOARD), which sets PANEL, so the state ends as KEYBOARD
            // only after systemShowKeyBoard(true) runs.
            case R.id.chat_msg_edt:
                //点击弹出软键盘
                mListener.dismissPopHelperBg();
                //只要点击就改变状态
                state = State.KEYBOARD;
                getEditTextFocus(true);
        }
        return false;
    }


    /**
     * Pasted text is turned into spans by handlerExpression, so known emoji tags appear as images
     * at the caret.
     */
    @Override
    public void onPaste(String clip) {
        int currentCursorPosition = mMsgEdt.getSelectionStart();
        mMsgEdt.getText().insert(currentCursorPosition, handlerExpression(clip));
    }

    /**
     * 处理特殊表情变为EditText中的图片
     *
     * @param str 输入内容
     * @return SpannableString
     */
    private SpannableString handlerExpression(String str) {
        // For each known emoji name, every "[name]" in the string gets an image span whose
        // drawable id comes from the face map. The name is placed in the regex unescaped, so any
        // regex characters in it change what matches.
        String[] expressionImgNames = ExpressionsUtils.getExpressionsImgNames();
        SpannableString spannableString = new SpannableString(str);

        for (int i = 0; i < expressionImgNames.length; i++) {
            if (!GeneralUtils.isNullOrEmpty(expressionImgNames[i])) {
                String emotion = "[" + expressionImgNames[i] + "]";
                Pattern p = Pattern.compile("\\[" + expressionImgNames[i] + "\\]");
                Matcher matcher = p.matcher(str);
                // The contains test skips the regex scan when the tag is absent.
                if (str.contains(emotion)) {
                    while (matcher.find()) {
                        int id = (Integer) ExpressionsUtils.onCreateFaceMap().get(expressionImgNames[i]);
                        Drawable drawable = ContextCompat.getDrawable(TMApplication.getContext(), id);
                        VerticalImageSpan span = new VerticalImageSpan(drawable);
                        spannableString.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return spannableString;
    }

    /**
     * On the DEL key-down it first removes a trailing @-mention; returning false lets the field
     * then apply its own delete.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_DEL && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            deleteATName();
        }
        return false;
    }

    /**
     * Debounced link check: afterTextChanged posts message 1 with the trimmed text, and if it
     * survives 800 ms without newer input, a text that judgeLinkUrl accepts is passed to
     * onLinkUrlSearch. The no-argument Handler binds to the looper of the thread that builds the
     * view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                Log.d("ddddd", "handleMessage() returned:" + "输入完成 ");
                String editable = (String) msg.obj;
                if (GeneralUtils.isNotNullOrEmpty(editable)) {
                    if (MessageUtils.judgeLinkUrl(editable)) {
                        callBack.onLinkUrlSearch(editable);
                    }

                }

            }
        }
    };


    public void spilecName(String name, String id, boolean hasAtString) {
        int currentCursorPosition = mMsgEdt.getSelectionStart();
        String imStr = "[2f" + name + "/" + id + "]";
        if (hasAtString) {

            if (currentCursorPosition != 0) {
                mMsgEdt.getText().replace((currentCursorPosition - 1), currentCursorPosition, "");
            }
        }
        setAtImageSpan(imStr, name);

        //模拟点击输入框，将光标移动到文字结尾
        MotionEvent ev = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP,
                mMsgEdt.getLeft() + 5,
                mMsgEdt.getTop() + 5,
                0);
        // A synthetic ACTION_UP is sent to the field, then the caret is moved to the end of the
        // text and focus is requested.
        mMsgEdt.dispatchTouchEvent(ev);
        mMsgEdt.requestFocus();
        mMsgEdt.setSelection(mMsgEdt.getText().length());
        mMsgEdt.setFocusable(true);
        mMsgEdt.setFocusableInTouchMode(true);
        mMsgEdt.requestFocus();
    }


    /**
     * 显示@内容
     *
     * @param mentionInfo 需要显示的内容
     * @param name        艾特的人名
     */
    private void setAtImageSpan(String mentionInfo, String name) {

        // Builds a copy of mentionInfo in which the "[2f...]" tag shows the bitmap, keeps it in
        // builder with the caret in currentIndex, and inserts it at the caret. A caret at or past
        // the end, or negative, appends instead.
        CharSequence mentionSpan = null;
        Editable mEditable = mMsgEdt.getEditableText();

        //创建缓存
        if (name != null) {
            final String atStr = "@" + name + " ";
            if (atStr != null && atStr.trim().length() > 0) {
                // The bitmap is rendered once, and getDrawable wraps the same bitmap each time the
                // span draws.
                final Bitmap bmp = Utils.String2Bitmap(mContext, atStr);
                mentionSpan = getExpressionString(mentionInfo, new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BOTTOM) {

                    @Override
                    public Drawable getDrawable() {

                        BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);
                        bd.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                        return bd;

                    }


                });

                // builder and currentIndex are fields, so they keep their values after the call.
                builder = new SpannableStringBuilder(mentionSpan);

                currentIndex = mMsgEdt.getSelectionStart();
                builder.setSpan(builder, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }

        // Inserting at an index equal to the length would also append, so both branches give the
        // same text for a caret at the end.
        int currentCursorPosition = currentIndex;
        //在光标位置之间插入字符串
        if (currentCursorPosition >= 0 && currentCursorPosition < mEditable.length()) {
            mEditable.insert(currentIndex, builder);
        } else {
            mEditable.append(builder);
        }

    }

    private SpannableStringBuilder builder;
    private int currentIndex;

    /**
     * Finds each "[2f...]" tag with a lazy match, so a tag ends at its first ']', and replaces it
     * with a copy carrying the span. mStart = start(1) - 3 removes the 3-character prefix: for
     * "[2fAna/7]", start(1) is 3, so characters 0..9 are replaced. The replacement text matches
     * the original, so later match offsets stay valid.
     */
    public static CharSequence getExpressionString(String message, DynamicDrawableSpan span) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(message);
        String content = ssb.toString();
        String regular = "\\[2f(.*?)\\]";
        Pattern facePattern = Pattern.compile(regular);
        Matcher matcher = facePattern.matcher(content);
        while (matcher.find()) {
            String emojiTag = "[2f" + matcher.group(1) + "]";
            //减去前缀 "[2f" 的长度
            int mStart = matcher.start(1) - 3;
            SpannableString spannableString = new SpannableString(emojiTag);
            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.replace(mStart, mStart + emojiTag.length(), spannableString);
        }
        return ssb;
    }


    /**
     * Called again on each emoji open from changeFaceContainer, so the pager is rebuilt with the
     * current mKBHeight. The literals 4 and 6 are passed here, not the rows and columns fields.
     */
    private void initExpression() {
        mExtraPanelRl.getLayoutParams().height = mKBHeight;//设置高度
        mEmotionPgView.setData(mEmotionList, 4, 6, mKBHeight, DensityUtil.getXScreenpx((BaseActivity) mContext));
    }

    /**
     * Removes any selected text, then inserts at the selection end, which after that removal
     * equals the old start.
     */
    private void insert(CharSequence text) {
        int selectedStart = Selection.getSelectionStart(mMsgEdt.getText());
        int selectedEnd = Selection.getSelectionEnd(mMsgEdt.getText());
        if (selectedStart != selectedEnd) {
            mMsgEdt.getText().replace(selectedStart, selectedEnd, "");
        }
        int start = Selection.getSelectionEnd(mMsgEdt.getText());
        mMsgEdt.getText().insert(start, text);
    }

    /**
     * Uses the same backspace rule as the emoji delete key: a bracketed run ending at the caret is
     * removed whole, otherwise one character.
     */
    private void delete() {
        if (mMsgEdt.getText().length() != 0) {
            int iCursorStart = mMsgEdt.getSelectionStart();
            if (iCursorStart > 0) {
                String tmp = mMsgEdt.getText().toString().substring(0, iCursorStart);
                if (!TextUtils.isEmpty(tmp)) {
                    if ("]".equals(tmp.substring(iCursorStart - 1, iCursorStart)) && tmp.lastIndexOf("[") >= 0) {
                        int emotionStartIndex = tmp.lastIndexOf("[");
                        mMsgEdt.getText().delete(emotionStartIndex, iCursorStart);
                        return;
                    }
                    mMsgEdt.getText().delete(iCursorStart - 1, iCursorStart);
                }
            }
        }
    }

    /**
     * The image is fixed at 70 x 70 px. Any failure is printed and an empty builder is returned,
     * so the insert adds nothing.
     */
    private SpannableStringBuilder getFace(int resId, String faceName) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        try {
            // 这里就是获取的 和字符串对应的表情图片
            Drawable drawable = ContextCompat.getDrawable(mContext, resId);
            drawable.setBounds(0, 0, 70, 70);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            String emotion = "[" + faceName + "]";
            SpannableString spannableString = new SpannableString(emotion);
            // 将表情图片设置到内容上，其实就是用图片把字符串给替换了
            spannableString.setSpan(imageSpan, 0, emotion.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.append(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Rounds up by 23 emoji per page: 50 emoji gives 50 / 23 = 2 with remainder 4, so 3 pages; 46
     * gives exactly 2.
     */
    private int getPagerCount() {
        int count = mEmotionList.size();
        int pageSize = columns * rows - 1;
        return count % pageSize != 0 ? count / pageSize + 1 : count / pageSize;
    }

    /**
     * 动态创建表情页View
     *
     * @param position 页码
     */
    private View viewPagerItem(int position) {
        // Page position takes the slice from position * 23 to the smaller of (position + 1) * 23
        // and the list size. Page 2 of 50 emoji holds items 46..49, then the delete icon.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GridView gridView = (GridView) inflater.inflate(R.layout.face_gridview, null).findViewById(R.id.chart_face_gv);


        //表情填充
        List<OperationModel> subList = new ArrayList<>();

        subList.addAll(mEmotionList.subList(position * (columns * rows - 1), (columns * rows - 1) * (position + 1) > mEmotionList

                        .size() ? mEmotionList.size() : (columns * rows - 1) * (position + 1)
        ));
        String[] expressionsImgNames = ExpressionsUtils.getExpressionsImgNames();
        int[] expressionImages = ExpressionsUtils.getExpressionImages();

        //末尾添加删除图标
        subList.add(new OperationModel(expressionImages[expressionImages.length - 1],
                expressionsImgNames[expressionImages.length - 1], ""));
        ExpressionOpeGridAdapter expressionGvAdapter = new ExpressionOpeGridAdapter(mContext, subList);
        gridView.setAdapter(expressionGvAdapter);
        gridView.setNumColumns(columns);
        // 单击表情执行的操作
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

                try {
                    OperationModel emotionEntity = subList.get(index);
                    String value = emotionEntity.getName();
                    // Any item whose name contains "del" acts as backspace; the others insert
                    // their face.
                    if (!value.contains("del")) {
                        insert(getFace(emotionEntity.getId(), value));
                    } else {
                        delete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, index);
            }
        });

        return gridView;
    }


    /**
     * When the bar is expanded, a visible pager means a second tap, which collapses everything;
     * otherwise the pager is shown at keyboard height. When the bar is collapsed, the pager is
     * shown and the bar is marked expanded.
     */
    public void changeFaceContainer() {
        initExpression();
        if (isExpand) {
            if (mEmotionPgView.getVisibility() == VISIBLE) {
                openOrCloseBottomBtn(false);
            } else {
                mEmotionPgView.setVisibility(VISIBLE);
                mEmotionPgView.getLayoutParams().height = mKBHeight;
            }
        } else {
            mEmotionPgView.setVisibility(VISIBLE);
            mEmotionPgView.getLayoutParams().height = mKBHeight;
            openOrCloseBottomBtn(true);
        }

    }

    /**
     * Hides the emoji pager first, then applies the same open-or-collapse rule as
     * changeFaceContainer to the record view.
     */
    public void changeRecord() {
        if (mEmotionPgView.getVisibility() == VISIBLE) {
            mEmotionPgView.setVisibility(GONE);
        }
        if (isExpand) {
            if (mRecordPanelRl.getVisibility() == VISIBLE) {
                openOrCloseBottomBtn(false);
            } else {
                mRecordPanelRl.setVisibility(VISIBLE);
                mRecordPanelRl.getLayoutParams().height = mKBHeight;
            }
        } else {
            mRecordPanelRl.setVisibility(VISIBLE);
            mRecordPanelRl.getLayoutParams().height = mKBHeight;
            openOrCloseBottomBtn(true);

        }
    }

    /**
     * Reports isExpand: true while a sub-panel counts as open.
     */
    public boolean isShow() {
        return isExpand;
    }


    /**
     * Only PANEL is acted on. Unchecking the open toggle then calls setPanelVisibility(PANEL),
     * which sets NONE; for example, emoji open in PANEL ends as NONE with everything hidden.
     */
    public void hidePanelView() {
        if (state == State.PANEL) {
            mExtraPanelRl.setVisibility(GONE);
            openOrCloseBottomBtn(false);
        }
    }

    /**
     * The parameter hides the field: the value passed in is read, and the result goes to
     * this.state. KEYBOARD becomes PANEL but leaves the panel's visibility unchanged.
     */
    public void setPanelVisibility(State state) {
        switch (state) {
            case NONE:
                this.state = State.PANEL;
                mExtraPanelRl.setVisibility(VISIBLE);
                break;
            case KEYBOARD:
                this.state = State.PANEL;
                break;
            case PANEL:
                this.state = State.NONE;
                mExtraPanelRl.setVisibility(GONE);
                break;
        }
    }

    /**
     * Focuses the field and collapses panels, appends the text with emoji spans, moves the caret
     * to the end and shows the soft keyboard. The state and focus calls are then repeated after
     * the keyboard request.
     */
    public void insertEditText(Context context, String str) {
        state = State.KEYBOARD;
        getEditTextFocus(true);
        mMsgEdt.append(handlerExpression(str));
        mMsgEdt.setSelection(mMsgEdt.length());
        InputMethodManager imm = (InputMethodManager) mMsgEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mMsgEdt, 0);
        state = State.KEYBOARD;
        getEditTextFocus(true);
    }


    public void deleteATName() {
        String contentStr = mMsgEdt.getText().toString();

        if (contentStr.endsWith(" ") && contentStr.contains("@")) {
            int atPo = contentStr.lastIndexOf("@");
            int endPo = contentStr.lastIndexOf(" ");
            String atStr = contentStr.substring(atPo, endPo);
            if (!atStr.contains(" ")) {
                mMsgEdt.getText().delete(atPo, endPo);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Non-blank text enables send and restarts the 800 ms link-check timer. Blank or
        // whitespace-only text disables send and starts no check.
        if (editable.toString().trim().length() > 0) {
            mSendTv.setEnabled(true);
            // Removing the pending message means typing three characters 200 ms apart gives one
            // check, 800 ms after the last.
            mHandler.removeMessages(1);
            Message message = new Message();
            message.obj = editable.toString().trim();
            message.what = 1;
            mHandler.sendMessageDelayed(message, 800);
        } else {
            mSendTv.setEnabled(false);
        }
        // Every change, blank or not, is reported to callBack.
        callBack.onTextChanged();

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * i2 is the number of inserted characters, so deletions are skipped. @-search starts only when
     * text was added and the whole text ends with '@'.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (charSequence.toString().endsWith("@")) {
            if (i2 != 0) {
                callBack.startAtSearch();
            }
        }
    }

    /**
     * The recorder stopped at its length limit; the clip is sent unless an external cancel has set
     * mKickOut.
     */
    @Override
    public void onReachMaxLength(String audioPath, long audioTime) {
        if (!mKickOut) {
            mListener.onSendAudio(audioTime, audioPath);

        }
    }

    @Override
    public void onRecording(long time) {
        // Pads single digits: 5 shows "0:05" and 42 shows "0:42".
        if (time < 10) {
            mRecordTextTv.setText("0:0" + time);
        } else {
            mRecordTextTv.setText("0:" + time);
        }

    }

    @Override
    public void onRecordEnd() {
        // Restores the idle prompt; onTouch also calls this for clips it does not send.
        mRecordTextTv.setText(R.string.press_to_speak);
    }

    /**
     * Set by cancelRecordByOutEvent and cleared only by the next ACTION_DOWN, so it blocks both
     * the release send and the max-length send.
     */
    private boolean mKickOut = false;

    /**
     * Lets the host abort a recording in progress; nothing is sent afterwards for this gesture.
     */
    public void cancelRecordByOutEvent() {
        mKickOut = true;
        if (mAudioUtls != null) {
            mAudioUtls.cancelRecord();

        }
        mRecordTv.setBackgroundResource(R.drawable.icon_record_normal);
    }

    public void popKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests the keyboard without the implicit or forced flags.
        imm.showSoftInput(mMsgEdt, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saves the current keyboard height only when it differs from the stored value, so the
        // next construction starts with it.
        FTSharedPrefSetting sharedPreferenceEntity = new FTSharedPrefSetting(mContext, FTSharedPrefManager.getPrefNameSetting());
        int userKeyboardHeight = sharedPreferenceEntity.getUserKeyboardHeight(DensityUtil.dip2px(220));
        Log.i("mKBHeight", userKeyboardHeight + "      " + mKBHeight);
        if (userKeyboardHeight != mKBHeight) {
            sharedPreferenceEntity.setUserKeyboardHeight(mKBHeight);
        }

    }


    public void clearMsgEdit() {
        // Clearing runs afterTextChanged, which disables the send button.
        mMsgEdt.setText("");
    }

    /**
     * 停止Handler
     */
    public void clearHandler() {
        // Drops any pending link check, so it cannot fire after the host stops using this view.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 判断输入框是否还有草稿
     */
    public boolean isExitsContent() {
        // Any non-empty text counts as a draft.
        String content = mMsgEdt.getText().toString();
        if (GeneralUtils.isNotNullOrEmpty(content)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 删除引用
     */
    public void deleteQuote() {
        // An empty id makes the next send plain text.
        quoteMsgId = "";
        quote_text.setText("");
        quote_rel.setVisibility(GONE);
    }

    public void showQuoteData(String nickName, String quoteId) {
        // A later send with non-empty text goes out as a quote of this id, and the quote is then
        // cleared.
        quoteMsgId = quoteId;
        quote_text.setText(nickName);
        quote_rel.setVisibility(VISIBLE);
    }

    /**
     * 引用时插入@内容并弹出键盘
     *
     * @param name        艾特的人名
     * @param id          艾特的人的id
     * @param hasAtString 光标前是否已有@字符
     */
    public void quoteSpilecName(String name, String id, boolean hasAtString) {
        // Does the same as spilecName, then schedules popKeyboard 300 ms later so the keyboard
        // opens after the focus changes.
        int currentCursorPosition = mMsgEdt.getSelectionStart();
        String imStr = "[2f" + name + "/" + id + "]";
        if (hasAtString) {
            if (currentCursorPosition != 0) {
                mMsgEdt.getText().replace((currentCursorPosition - 1), currentCursorPosition, "");
            }
        }
        setAtImageSpan(imStr, name);
        MotionEvent ev = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP,
                mMsgEdt.getLeft() + 5,
                mMsgEdt.getTop() + 5,
                0);
        mMsgEdt.dispatchTouchEvent(ev);
        mMsgEdt.requestFocus();
        mMsgEdt.setSelection(mMsgEdt.getText().length());

        mMsgEdt.setFocusable(true);
        mMsgEdt.setFocusableInTouchMode(true);
        mMsgEdt.requestFocus();
        // A new Timer is created per call; its task runs on the timer's own thread, not on the UI
        // thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                popKeyboard();
            }
        }, 300);

    }

    public void setMsgEdtFocus() {
        // Focuses the field with the caret at the end and opens the keyboard after 300 ms, without
        // inserting anything.
        MotionEvent ev = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP,
                mMsgEdt.getLeft() + 5,
                mMsgEdt.getTop() + 5,
                0);
        mMsgEdt.dispatchTouchEvent(ev);
        mMsgEdt.requestFocus();

        mMsgEdt.setSelection(mMsgEdt.getText().length());
        mMsgEdt.setFocusable(true);
        mMsgEdt.setFocusableInTouchMode(true);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                popKeyboard();
            }
        }, 300);
    }

}
