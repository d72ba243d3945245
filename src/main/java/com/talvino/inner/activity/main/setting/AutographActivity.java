/*
 * Lets the user edit their personal signature and save it to the server. initData loads the
 * account's current signature into the field and subscribes to MessageModel events on MTRxBus. The
 * text watcher trims any insertion that would push the weighted length past 150, keeps the counter
 * current, and enables the header's right action only while the text differs from the loaded
 * signature. rightBtnClick opens a progress dialog and calls ChatUtils.asyncUpdateMySignature. The
 * later bus event, success or error, closes that dialog, and onDestroy disposes the subscription.
 */
package com.talvino.inner.activity.main.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.EmojiFilter;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 个性签名
 */
public class AutographActivity extends NewBaseActivity implements View.OnClickListener {

    private TMActionBar mHeader;
    private EditText mSignature;
    private TextView mCharCount;
    /**
     * Signature loaded in initData; afterTextChanged and rightBtnClick compare the current text
     * with it to decide whether there is anything to save.
     */
    private String signature;
    /**
     * Set on both branches of onTextChanged, so afterTextChanged always reads the value from the
     * same change.
     */
    private String newSign; //新签名内容
    /**
     * Caret index worked out while trimming an over-long insertion; a later pass through the else
     * branch applies it and resets it, so 0 means nothing is pending.
     */
    private int cursorPosition;
    /**
     * Bus subscription created in initData and disposed in onDestroy.
     */
    public Disposable subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initView looks up views, and initView must run before
        // initData, which writes to mSignature and mCharCount.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    private void initView() {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.signature));
        mHeader.setTMActionBarListener(this);
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionTextTitle(getName());
        mHeader.setActionRightTxt(getString(R.string.complete));
        mHeader.setRightActionMarginRight(15);
        // Submit starts disabled; the watcher enables it once the text differs from the loaded
        // signature.
        mHeader.setRightActionEnableStatus(false);
        mHeader.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));

        mSignature = findViewById(R.id.signature);
        mCharCount = findViewById(R.id.char_count);
    }

    @Override
    public void initData() {
        super.initData();
        signature = MTCoreData.getDefault().getSelfInfo().getAccount().getUserSignature();
        // When the stored signature is null or empty, the field stays empty and the counter is not
        // set here.
        if (GeneralUtils.isNotNullOrEmpty(signature)) {
            //显示为纯文本
            mSignature.setText(signature);
            mSignature.setSelection(signature.length());
            mCharCount.setText(Utils.getStrLength(signature) + "/150");
        }
        // The listener is attached after the initial setText, so loading the stored signature
        // neither runs the watcher nor enables submit.
        mSignature.addTextChangedListener(watcher);
        // Results of the save started in rightBtnClick arrive here as MessageModel events; types
        // other than the two cases fall through the switch without effect.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel obj) throws Exception {
                if(obj != null) {
                    switch (obj.getType()) {
                        case HandlerMsg.WHAT_UPDATE_SIGNATURE://更新即时信息自己发送成功(已提交服务器执行操作)
                            mLayerHelper.hideProgressDialog();
                            ToastUtil.showOkToast(AutographActivity.this, R.string.save_success);
                            // The page closes only on the success event, so after an error the
                            // edited text stays in place for a retry.
                            finish();
                            break;
                        case HandlerMsg.WHAT_UPDATE_SIGNATURE_ERROR://网络不可用
                            mLayerHelper.hideProgressDialog();
                            ToastUtil.showOkToast(AutographActivity.this, R.string.network_not_available);
                            break;
                    }
                }
            }
        });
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
            // The text before and after this change is kept as is, and the inserted characters are
            // added back one at a time while the running total stays within 150.
            if (strLength > 150) {
                // The caret starts at the insertion point and moves one step per kept character,
                // so it ends just after the last character kept.
                cursorPosition = start;
                String constitution = charSequence.substring(start, count + start);
                String preconstitution = charSequence.substring(0, start);
                String lateconstitution = charSequence.substring(count + start, charSequence.length());
                // Starting total: the weight of everything outside the inserted text.
                int newMessengerLength = Utils.getStrLength(preconstitution + lateconstitution);
                // 判断是否汉字和emoji
                String match = "[\u4E00-\u9FA5]";
                Pattern r1 = Pattern.compile(match);
                // Splits the insertion into one-char strings; the isEmpty check skips any empty
                // element the split yields.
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
                        // Each char's cost is added first and removed again if the total passes
                        // 150, so a rejected char leaves the total unchanged. The loop does not
                        // stop there, and a cheaper char after it can still fit. Example: with 148
                        // outside the insertion and "abc" inserted, a reaches 149 and b reaches
                        // 150, so both are kept. c would reach 151 and is dropped, leaving "ab"
                        // and a counter of 150/150.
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
                        // kept is true when this step appended the char, which shows as
                        // preconstitution growing past its length from before the step.
                        boolean kept = preconstitution.length() > lengthBefore;
                        // The two halves of a pair are judged separately. If the high half fit and
                        // the low did not, the last char is the high half. If only the low half
                        // fit, the last char is the low half. Either way, its weight and caret
                        // step are undone.
                        if (afterHigh && Character.isLowSurrogate(str[i].charAt(0)) && kept != highKept) {
                            // Only one half of the pair was kept; drop it so the pair stays whole.
                            newMessengerLength -= Utils.getStrLength(preconstitution.substring(preconstitution.length() - 1));
                            preconstitution = preconstitution.substring(0, preconstitution.length() - 1);
                            cursorPosition--;
                        }
                        // Carried into the next step so the pair check can see the previous char.
                        afterHigh = Character.isHighSurrogate(str[i].charAt(0));
                        highKept = kept;
                    }
                }
                String editable = preconstitution + lateconstitution;
                mCharCount.setText(newMessengerLength + "/150");
                // setText fires this watcher again with the trimmed text, and the selection set
                // here comes before it. When that nested pass takes the else branch, it applies
                // cursorPosition after the new text is in place.
                mSignature.setSelection(cursorPosition);
                mSignature.setText(editable);
                //修改判断
                newSign = editable;
            } else {
                // Applies the caret saved by a trimming pass, then clears it so that ordinary
                // edits leave the caret alone.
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
            // Submit is disabled only while the text equals the loaded signature; if that
            // signature is null, equals never matches and any edit enables it.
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
        // With no connection, only a toast is shown and the progress dialog is never opened.
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastUtil.showOkToast(this, R.string.network_not_available);
            return;
        }
        String sign = mSignature.getText().toString();
        // Text identical to the loaded signature is not sent again.
        if (sign == null || sign.equals(signature)) {
            return;
        }
        // The dialog stays up until a WHAT_UPDATE_SIGNATURE or WHAT_UPDATE_SIGNATURE_ERROR event
        // reaches the subscription made in initData.
        mLayerHelper.showProgressDialog(R.string.saving);
        ChatUtils.asyncUpdateMySignature(sign);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(watcher != null) {
            watcher = null;
        }
        // Disposing ends bus delivery, so a late result no longer reaches the dialog or calls
        // finish on this destroyed page.
        subscribe.dispose();
        subscribe = null;
    }

    @Override
    public void onClick(View v) {
        // Only reports the click to the Sensors Data analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
