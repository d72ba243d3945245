/*
 * Lets the user edit a group's signature, or only view it, and sends the new text through
 * ChatUtils.updateGroupSignature. Intent extras choose the mode. In edit mode a TextWatcher weighs
 * the text with getStrLength, cuts any insert that would pass 150 units, updates the counter, and
 * enables the save action only while the text differs from the original. An MTRxBus subscription,
 * alive from initData until onDestroy, waits for the update result: success closes the screen and
 * timeout shows a network message.
 */
package com.talvino.inner.activity.main.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.EmojiFilter;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.header.TMActionBar;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class GroupSignatureActivity extends NewBaseActivity {

    /**
     * Subscription to the MTRxBus message stream made in initData; onDestroy disposes it so bus
     * events stop reaching a finished screen.
     */
    public Disposable subscribe;
    private EditText group_signature;
    private TextView mCharCount;
    private String groupId, groupName;
    private String signature;
    /**
     * Cursor position to restore after an over-limit insert is cut. The trim branch sets it, and
     * the next callback that fits the limit applies it and resets it to 0.
     */
    private int mouse;
    /**
     * Text after the latest edit as accepted by the watcher; afterTextChanged compares it with the
     * original signature to decide whether saving is allowed.
     */
    private String newRemark = "";
    private LinearLayout lin_temp_sign, lin_group_sign;
    private TextView text_temp_sign;
    /**
     * True for edit mode and false for the read-only view; comes from the isUpdate extra and
     * defaults to true.
     */
    private boolean isUpdate = true;
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String charSequence = s.toString();
            // Weighted length, not char count: three chars matching the range pattern plus two
            // ASCII letters give 3*3+2 = 11.
            int length = getStrLength(charSequence);
            // The text is rebuilt as a, then the kept part of the insert, then b. Here a is the
            // text before the insert and b the text after it, so only newly typed or pasted chars
            // are cut and existing text stays.
            if (length > 150) {
                mouse = start;
                String ings = charSequence.substring(start, start + count);
                String a = charSequence.substring(0, start);
                String b = charSequence.substring(start + count, charSequence.length());
                // strLength starts as the weight without the insert, and each inserted char is
                // added only if the running total stays at most 150. With 147 units present and an
                // insert of one range char then one letter, the range char reaches 150 and is
                // kept, while the letter would reach 151 and is dropped. Each char is tested on
                // its own, so a later light char can still be kept after a heavier one was
                // rejected.
                int strLength = getStrLength(a+b);
                Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");
                // Splitting on the empty pattern gives one element per UTF-16 char; empty elements
                // are skipped below.
                String[] arr = ings.split("");
                // afterHigh and highKept remember the previous char so a surrogate pair whose
                // halves got different keep decisions can be repaired.
                boolean afterHigh = false;
                boolean highKept = false;
                for(int i=0; i<arr.length; i++){
                    if(arr[i].isEmpty()){
                        continue;
                    }else{
                        int lengthBefore = a.length();
                        Matcher matcher = pat.matcher(arr[i]);
                        if(matcher.matches()){
                            strLength+=3;
                            if(strLength<=150){
                                a=a+arr[i];
                                mouse++;
                            }else{
                                strLength-=3;
                            }
                        } else {
                            Character chars = arr[i].charAt(0);
                            if(EmojiFilter.isEmojiCharacter(chars)){
                                strLength+=4;
                                if(strLength<=150){
                                    a=a+arr[i];
                                    mouse++;
                                }else{
                                    strLength-=4;
                                }
                            }else{
                                strLength ++;
                                if(strLength<=150){
                                    a=a+arr[i];
                                    mouse++;
                                }else{
                                    strLength--;
                                }
                            }
                        }
                        boolean kept = a.length() > lengthBefore;
                        // A pair is split when the high half was kept and the low half was not, or
                        // the reverse. In both cases the last char of a is the lone half, so it is
                        // removed together with its weight and its cursor step.
                        if(afterHigh && Character.isLowSurrogate(arr[i].charAt(0)) && kept != highKept){
                            // Only one half of the pair was kept; drop it so the pair stays whole.
                            strLength -= getStrLength(a.substring(a.length() - 1));
                            a = a.substring(0, a.length() - 1);
                            mouse--;
                        }
                        afterHigh = Character.isHighSurrogate(arr[i].charAt(0));
                        highKept = kept;
                    }
                }
                // setSelection runs before setText. The setText call fires this watcher again with
                // text inside the limit, and the else branch of that nested call applies mouse to
                // the new text.
                mCharCount.setText(strLength + "/150");
                group_signature.setSelection(mouse);
                group_signature.setText(a+b);
                newRemark = a + b;
            } else {
                // Reached in the nested call caused by setText in the trim branch. The saved
                // cursor is applied once and cleared, so ordinary edits afterwards do not move the
                // cursor.
                if (mouse > 0) {
                    group_signature.setSelection(mouse);
                    mouse = 0;
                }
                mCharCount.setText(length + "/150");
                newRemark = charSequence;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = newRemark;
            // Save stays disabled while the accepted text equals the original signature, so an
            // edit that returns to the starting text disables it again.
            if (s != null && content.equals(signature)) {//保存按钮是否可点
                mHeader.setRightActionEnableStatus(false);
                mHeader.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));
            } else {
                mHeader.setRightActionEnableStatus(true);
                mHeader.setRightActionTextColor(getResources().getColor(R.color.white));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        group_signature = (EditText)findViewById(R.id.group_signature);
        mCharCount = (TextView)findViewById(R.id.group_signature_count);
        mHeader = (TMActionBar)findViewById(R.id.sf_header);
        lin_temp_sign = (LinearLayout)findViewById(R.id.lin_temp_sign);
        lin_group_sign = (LinearLayout)findViewById(R.id.lin_group_sign);
        text_temp_sign = (TextView) findViewById(R.id.text_temp_sign);
        initData();
        mHeader.setTMActionBarListener(this);
    }


    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras neither layout is changed and no field is filled, but the bus
        // subscription below is still made.
        if (bundle != null) {
            signature = bundle.getString("group_signature", "");
            groupId = bundle.getString("group_id");
            groupName = bundle.getString("groupName", "");
            isUpdate = bundle.getBoolean("isUpdate", true);
            if (isUpdate) {
                lin_temp_sign.setVisibility(View.GONE);
                lin_group_sign.setVisibility(View.VISIBLE);
                group_signature.setText(signature);
                if (signature != null) {
                    // A whitespace-only signature is treated as empty both in the field and in the
                    // saved comparison, so the box starts empty and the counter shows 0/150.
                    if (signature.trim().length() == 0) {
                        signature = "";
                        group_signature.setText("");
                    }
                    group_signature.setSelection(signature.length());
                    mCharCount.setText(getStrLength(signature) + "/150");
                }
                // Save starts disabled because the text still equals the original.
                mHeader.setRightActionEnableStatus(false);
                mHeader.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));
                mHeader.setActionRightVisible(View.VISIBLE);
                mHeader.setActionLeftVisible(View.VISIBLE);
                mHeader.setActionLeftDrawable(R.drawable.back);
                mHeader.setActionTextTitle(getString(R.string.edit_signature));
                mHeader.setActionRightTxt(getString(R.string.complete));
                mHeader.setRightActionMarginRight(15);
                // The watcher is attached only after the initial text is set, so loading the
                // signature does not count as an edit.
                group_signature.addTextChangedListener(watcher);
            } else {
                // Read-only mode shows the signature as plain text and hides the save action; no
                // watcher is attached.
                lin_temp_sign.setVisibility(View.VISIBLE);
                lin_group_sign.setVisibility(View.GONE);
                text_temp_sign.setText(signature);
                mHeader.setActionRightVisible(View.GONE);
                mHeader.setActionLeftVisible(View.VISIBLE);
                mHeader.setActionLeftDrawable(R.drawable.back);
                mHeader.setActionTextTitle(getString(R.string.edit_signature));
            }
        }
        // Results of the update request arrive here; message types other than success and timeout
        // are ignored.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(MessageModel messageModel) throws Exception {
                        if (messageModel != null) {
                            switch (messageModel.getType()) {
                                case HandlerMsg.WHAT_UPDATE_GROUP_SIGNATURE_SUCCESS:
                                    finish();
                                    ToastUtil.showOkToast(GroupSignatureActivity.this, R.string.save_success);
                                    break;
                                case HandlerMsg.WHAT_UPDATE_GROUP_SIGNATURE_TIMEOUT:
                                    ToastUtil.showOkToast(GroupSignatureActivity.this, R.string.network_not_available);
                                    break;
                            }
                        }
                    }
                });

    }

    @Override
    public void leftBtnClick() {
        hideKeyBoard();
        finish();
    }

    @Override
    public void rightBtnClick() {
        // Nothing is sent when the text equals the original, when the device is offline (a message
        // is shown), or when no group id was passed.
        String content = group_signature.getText().toString();
        if (content != null && !content.equals(signature)) {
            if (!NetworkUtil.isNetworkConnected(this)) {
                ToastUtil.showOkToast(GroupSignatureActivity.this, R.string.network_not_available);
                return;
            }
            if (!TextUtils.isEmpty(groupId)) {
                updateRemark(groupId, content);
            }
        }
    }

    //获取字符串的长度，每个中文字符计为3位，表情计为4位，其他字符计为1位
    private int getStrLength(String value) {
        // Works per UTF-16 char, since split("") cuts between chars, and each element is
        // classified by its first char. Empty elements are skipped, as in onTextChanged. Fifty
        // characters in the range use the whole 150 units.
        Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");
        int valueLength = 0;
        String[] arr = value.split("");
        for(int i=0; i<arr.length; i++){
            if (arr[i].isEmpty()) {
                continue;
            }
            Matcher matcher = pat.matcher(arr[i]);
            if(matcher.matches()){
                valueLength+=3;
            }else{
                Character chars = arr[i].charAt(0);
                if(EmojiFilter.isEmojiCharacter(chars)){
                    valueLength+=4;
                }else{
                    valueLength ++;
                }
            }
        }
        return valueLength;
    }

    private void updateRemark(String groupId, String remark) {
        // Repeats the offline check from rightBtnClick; here the message is shown as a long Toast.
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, GroupSignatureActivity.this.getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
            return;
        }
        // The outcome is handled by the MTRxBus subscription from initData, which listens for the
        // signature-update success and timeout messages.
        ChatUtils.updateGroupSignature(groupId, groupName, remark);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_signature_layout;
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen like the left header button and saves nothing.
        hideKeyBoard();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscribe.dispose();
        subscribe = null;
    }
}
