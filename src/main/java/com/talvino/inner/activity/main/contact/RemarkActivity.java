/*
 * Shows a person's or group's remark in an editable field and saves a changed value. Length is
 * measured as a weighted count capped at 30: a CJK ideograph counts 3, a character that
 * EmojiFilter flags counts 4, and anything else counts 1. The text watcher trims any edit that
 * would pass the cap and enables Complete only when the text differs from the starting remark.
 * Saving calls ChatUtils and shows a progress dialog. The result comes back as a MessageModel on
 * MTRxBus, which hides the dialog and either finishes or reports a timeout.
 */
package com.talvino.inner.activity.main.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.databinding.ActivityRemarkBinding;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.EmojiFilter;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.header.TMActionBar;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.regex.Pattern;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RemarkActivity extends NewBaseActivity {
    private ActivityRemarkBinding binding;
    private EditText mRemark;
    private TextView mCharCount;
    /**
     * Starting remark from the extras, used as the baseline that decides whether Complete is
     * enabled and whether a save is sent.
     */
    private String remark;
    private String remarkId;
    /**
     * Latest accepted text, set by onTextChanged and compared with remark in afterTextChanged.
     */
    private String newRemark = "";
    public Disposable subscribe;
    /**
     * Cursor position worked out while trimming an over-long edit, restored on the next watcher
     * pass and then reset to 0.
     */
    private int mouse;
    private String remark_type = "person";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        mRemark = binding.getRoot().findViewById(R.id.remark);
        mCharCount = binding.getRoot().findViewById(R.id.char_count);
        // initHeadView must run before initData, which configures mHeader. The watcher is attached
        // last, so the initial setText in initData does not pass through it, and initData sets the
        // counter itself.
        initHeadView();
        initData();
        mRemark.addTextChangedListener(watcher);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_remark;
    }
    
    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            remark = bundle.getString("friend_remark");
            remarkId = bundle.getString("friend_user_id");
            // This replaces the "person" default. Bundle.getString returns null for a missing key,
            // and then no title is set and updateRemark matches neither type.
            remark_type = bundle.getString("remark_type");
            mRemark.setText(remark);
            if (remark != null) {
                // A whitespace-only remark is shown and compared as an empty string.
                if (remark.trim().length() == 0) {
                    remark = "";
                    mRemark.setText(remark);
                }
                mRemark.setSelection(remark.length());
                mCharCount.setText(getStrLength(remark) + "/30");
            }
        }
        // Complete starts disabled and is re-enabled by afterTextChanged once the text differs
        // from remark.
        mHeader.setRightActionEnableStatus(false);
        mHeader.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        if ("person".equals(remark_type)) {
            mHeader.setActionTextTitle(getString(R.string.edit_remark));
        }else if ("group".equals(remark_type)) {
            mHeader.setActionTextTitle(getString(R.string.edit_group_remark));
        }
        mHeader.setActionRightTxt(getString(R.string.complete));
        mHeader.setRightActionMarginRight(15);
        // The progress dialog opened in rightBtnClick is hidden only here, when a success or
        // timeout message arrives. Other message types are ignored.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    int type = messageModel.getType();
                    switch (type) {
                        case HandlerMsg.WHAT_UPDATE_REMARK:
                            mLayerHelper.hideProgressDialog();
                            finish();
                            ToastUtil.showOkToast(RemarkActivity.this, R.string.save_success);
                            break;
                        case HandlerMsg.WHAT_UPDATE_REMARK_TIMEOUT:
                            mLayerHelper.hideProgressDialog();
                            ToastUtil.showOkToast(RemarkActivity.this, R.string.network_not_available);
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
        String changedRemark = mRemark.getText().toString();
        // Unchanged text sends nothing and gives no feedback.
        if (changedRemark != null && !changedRemark.equals(remark)) {
            if (!NetworkUtil.isNetworkConnected(this)) {
                ToastUtil.showOkToast(this, R.string.network_not_available);
                return;
            }
            // With no id, no request is sent and no progress dialog appears.
            if (!TextUtils.isEmpty(remarkId)) {
                mLayerHelper.showProgressDialog(R.string.saving);
                updateRemark(remark_type,remarkId, changedRemark);
            }
        }
    }
    
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String beforeText = s.toString();
            // s already holds the new text, so this length includes the count of inserted
            // characters starting at start.
            int length = getStrLength(beforeText);
            // Over the cap, the inserted span is replayed one character at a time. Each character
            // is kept only if the total stays at or under 30. Example: surrounding text weighs 28
            // and "你a" is pasted. "你" would make 31 and is skipped, then "a" makes 29 and is kept.
            // Later characters can still be kept after an earlier one is skipped.
            if (length > 30) {
                mouse = start;
                //获取输入后的正确字符
                int end = start + count;
                String addStr = beforeText.substring(start, end);
                String beforeStr = beforeText.substring(0, start);
                String afterStr = beforeText.substring(end, beforeText.length());
                int afterLength = getStrLength(beforeStr + afterStr);
                Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
                // split("") yields one UTF-16 unit per element, so a surrogate pair arrives as two
                // elements. The isEmpty check skips a possible empty element.
                String[] strArrays = addStr.split("");
                boolean afterHigh = false;
                boolean highKept = false;
                for (int i = 0; i < strArrays.length; i++) {
                    if (!strArrays[i].isEmpty()) {
                        int lengthBefore = beforeStr.length();
                        if (pattern.matcher(strArrays[i]).matches()) {
                            afterLength += 3;
                            if (afterLength <= 30) {
                                beforeStr += strArrays[i];
                                mouse++;
                            } else {
                                afterLength -= 3;
                            }
                        } else if (EmojiFilter.isEmojiCharacter(strArrays[i].charAt(0))) {
                            afterLength += 4;
                            if (afterLength <= 30) {
                                beforeStr += strArrays[i];
                                mouse++;
                            } else {
                                afterLength -= 4;
                            }
                        } else {
                            afterLength += 1;
                            if (afterLength <= 30) {
                                beforeStr += strArrays[i];
                                mouse++;
                            } else {
                                afterLength -= 1;
                            }
                        }
                        // Compares each low surrogate with the high surrogate before it. If only
                        // one half was kept, that half is the last character of beforeStr, so
                        // removing it keeps pairs intact.
                        boolean kept = beforeStr.length() > lengthBefore;
                        if (afterHigh && Character.isLowSurrogate(strArrays[i].charAt(0)) && kept != highKept) {
                            // Only one half of the pair was kept; drop it so the pair stays whole.
                            afterLength -= getStrLength(beforeStr.substring(beforeStr.length() - 1));
                            beforeStr = beforeStr.substring(0, beforeStr.length() - 1);
                            mouse--;
                        }
                        afterHigh = Character.isHighSurrogate(strArrays[i].charAt(0));
                        highKept = kept;
                    }
                }
                
                mCharCount.setText(afterLength + "/30");
                // setText below re-enters this watcher with text at or under the cap. That pass
                // takes the else branch and applies mouse as the cursor, after setText has placed
                // the cursor elsewhere.
                mRemark.setSelection(mouse);
                mRemark.setText(beforeStr + afterStr);
                newRemark = beforeStr + afterStr;
            } else {
                // mouse is above 0 only right after a trim pass, so ordinary edits leave the
                // cursor alone.
                if (mouse > 0) {
                    mRemark.setSelection(mouse);
                    mouse = 0;
                }
                mCharCount.setText(length + "/30");
                newRemark = beforeText;
            }
        }
    
        @Override
        public void afterTextChanged(Editable s) {
            // With no remark extra, remark is null, so equals is false and any text enables
            // Complete.
            if (s != null && newRemark.equals(remark)) {
                mHeader.setRightActionEnableStatus(false);
                mHeader.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));
            } else {
                mHeader.setRightActionEnableStatus(true);
                mHeader.setRightActionTextColor(getResources().getColor(R.color.white));
            }
        }
    };
    
    /**
     * Uses the same weights as the watcher. Example: "ab你" gives 1 + 1 + 3 = 5. An empty string
     * gives 0.
     */
    private int getStrLength(String mString) {
        int length = 0;
        String charString = mString;
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        String[] strArrays = charString.split("");
        for (int i = 0; i < strArrays.length; i++) {
            if (!strArrays[i].isEmpty()) {
                if (pattern.matcher(strArrays[i]).matches()) {
                    length += 3;
                } else if (EmojiFilter.isEmojiCharacter(strArrays[i].charAt(0))) {
                    length += 4;
                } else {
                    length += 1;
                }
            }
        }
        
        return length;
    }
    
    private void updateRemark(String remark_type, String remarkId, String changedRemark) {
        // Rechecks the network. On failure it shows a long Toast, while rightBtnClick leaves the
        // progress dialog already open.
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
            return;
        }
        if("person".equals(remark_type)){
            ChatUtils.updateFriendRemark(remarkId, changedRemark);
        }else if("group".equals(remark_type)){
            ChatUtils.updateGroupRemark(remarkId,changedRemark);
        }
    }
    
    private void initHeadView() {
        mHeader = binding.getRoot().findViewById(R.id.sf_header);
        mHeader.setTMActionBarListener(this);
    }
    
    @Override
    public void onBackPressed() {
        hideKeyBoard();
        finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the bus subscription so this finished activity stops receiving MessageModel events.
        subscribe.dispose();
        subscribe = null;
    }
}
