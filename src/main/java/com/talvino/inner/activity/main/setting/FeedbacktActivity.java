/*
 * Collects free-text feedback under the same 150-weight cap and layout as the signature page. The
 * text watcher trims insertions that go over the cap and updates the counter. Because its
 * comparison value stays an empty string, it enables submit whenever the field holds any text.
 * rightBtnClick checks the network and shows a progress dialog. After a fixed 2000 ms delay on the
 * main looper, it hides the dialog, shows a success toast and closes the page. In this class the
 * entered text is read only to compare it with the empty value.
 */
package com.talvino.inner.activity.main.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.util.EmojiFilter;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 反馈
 */
public class FeedbacktActivity extends NewBaseActivity implements View.OnClickListener {

    private TMActionBar mHeader;
    private EditText mSignature;
    private TextView mCharCount;
    /**
     * Starts empty and is never reassigned in this class, so empty input keeps submit disabled and
     * fails the check in rightBtnClick.
     */
    private String signature = "";
    /**
     * Set by onTextChanged on every change and compared in afterTextChanged.
     */
    private String newSign; //新内容
    /**
     * Caret index saved when an insertion is trimmed; 0 means no caret is waiting to be applied.
     */
    private int cursorPosition;
    public Disposable subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        // initView has to run first, because initData registers the watcher on mSignature.
        initData();
    }

    private void initView() {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionTextTitle("反馈");
        mHeader.setTMActionBarListener(this);
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionTextTitle(getName());
        mHeader.setActionRightTxt("提交");
        mHeader.setRightActionMarginRight(15);
        // Submit starts disabled, matching the empty field.
        mHeader.setRightActionEnableStatus(false);
        mHeader.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));

        mSignature = findViewById(R.id.signature);
        mCharCount = findViewById(R.id.char_count);
    }

    @Override
    public void initData() {
        super.initData();
        // No text is loaded before the watcher is attached, so the user's first edit is the first
        // change it sees.
        mSignature.addTextChangedListener(watcher);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String charSequence = s.toString();
            //筛选输入字符, 确定要输入的字符在150以内
            int strLength = Utils.getStrLength(charSequence);
            // Over 150: the untouched text around this change stays as is, and the inserted
            // characters are re-added one by one while the total stays within 150.
            if (strLength > 150) {
                cursorPosition = start;
                String constitution = charSequence.substring(start, count + start);
                String preconstitution = charSequence.substring(0, start);
                String lateconstitution = charSequence.substring(count + start, charSequence.length());
                // Weight of the text outside the insertion; each kept character adds its cost to
                // it.
                int newMessengerLength = Utils.getStrLength(preconstitution + lateconstitution);
                // 判断是否汉字和emoji
                String match = "[\u4E00-\u9FA5]";
                Pattern r1 = Pattern.compile(match);
                // One string per char; the isEmpty check below skips any empty element.
                String[] str = constitution.split("");
                boolean afterHigh = false;
                boolean highKept = false;
                for (int i = 0; i < str.length; i++) {
                    if (!str[i].isEmpty()) {
                        int lengthBefore = preconstitution.length();
                        Matcher m = r1.matcher(str[i]);
                        boolean isHz = m.matches();
                        boolean isEmoji = EmojiFilter.isEmojiCharacter(str[i].charAt(0));
                        int length = 0;
                        // Costs in this loop are 3 for the CJK range, 4 for chars EmojiFilter
                        // flags and 1 otherwise. A char that goes over the cap is rolled back and
                        // skipped, but the loop continues. Example: with 147 outside the insertion
                        // and a Han char then "x" inserted, the Han char reaches 150 and is kept.
                        // "x" would reach 151 and is dropped.
                        if (isHz) {
                            newMessengerLength++;
                            newMessengerLength++;
                            newMessengerLength++;
                            if (newMessengerLength <= 150) {
                                preconstitution += str[i];
                                cursorPosition++;
                            } else {
                                length = newMessengerLength - 3;
                                newMessengerLength = length;
                            }
                        } else if (isEmoji) {
                            newMessengerLength++;
                            newMessengerLength++;
                            newMessengerLength++;
                            newMessengerLength++;
                            if (newMessengerLength <= 150) {
                                preconstitution += str[i];
                                cursorPosition++;
                            } else {
                                length = newMessengerLength - 4;
                                newMessengerLength = length;
                            }
                        } else {
                            newMessengerLength++;
                            if (newMessengerLength <= 150) {
                                preconstitution += str[i];
                                cursorPosition++;
                            } else {
                                length = newMessengerLength - 1;
                                newMessengerLength = length;
                            }
                        }
                        // Whether this step appended the char, judged by the growth of
                        // preconstitution.
                        boolean kept = preconstitution.length() > lengthBefore;
                        // High and low halves are tested one at a time, so one half may fit while
                        // the other does not. The half appended last is removed, and its weight
                        // and caret step are undone.
                        if (afterHigh && Character.isLowSurrogate(str[i].charAt(0)) && kept != highKept) {
                            // Only one half of the pair was kept; drop it so the pair stays whole.
                            newMessengerLength -= Utils.getStrLength(preconstitution.substring(preconstitution.length() - 1));
                            preconstitution = preconstitution.substring(0, preconstitution.length() - 1);
                            cursorPosition--;
                        }
                        // Remembered for the next step's pair check.
                        afterHigh = Character.isHighSurrogate(str[i].charAt(0));
                        highKept = kept;
                    }
                }
                String editable = preconstitution + lateconstitution;
                mCharCount.setText(newMessengerLength + "/150");
                // Setting the text below restarts this watcher with the trimmed text. Because the
                // caret is set before that, cursorPosition holds it so the nested pass can set it
                // again.
                mSignature.setSelection(cursorPosition);
                mSignature.setText(editable);
                //修改判断
                newSign = editable;
            } else {
                // Applies and clears a caret saved by a trimming pass; ordinary edits leave it at
                // 0 and skip this.
                if (cursorPosition > 0) {
                    mSignature.setSelection(cursorPosition);
                    cursorPosition = 0;
                }
                //修改判断
                newSign = s.toString();
                mCharCount.setText(strLength + "/150");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // signature is always empty here, so submit is disabled only while the field is empty.
            if (s != null && newSign.equals(signature)) {
                mHeader.setRightActionEnableStatus(false);
                mHeader.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));
            } else {
                mHeader.setRightActionEnableStatus(true);
                mHeader.setRightActionTextColor(getResources().getColor(R.color.white));
            }
        }

    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_autograph;
    }

    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastUtil.showOkToast(this, R.string.network_not_available);
            return;
        }
        String sign = mSignature.getText().toString();
        // Empty input returns here, matching the disabled state the watcher sets.
        if (sign == null || sign.equals(signature)) {
            return;
        }
        mLayerHelper.showProgressDialog("正在提交");
        // The 2000 ms delay alone ends the submission: the runnable hides the dialog, shows the
        // success toast and finishes the page.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mLayerHelper.hideProgressDialog();
                ToastUtil.showOkToast(FeedbacktActivity.this, "提交成功");
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the watcher field is cleared; this page makes no bus subscription, so there is
        // nothing to dispose.
        if(watcher != null) {
            watcher = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only reports the click to the Sensors Data analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
