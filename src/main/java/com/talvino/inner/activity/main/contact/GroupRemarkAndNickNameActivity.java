/*
 * Edits one text value of a group: its remark, the user's own nickname in it, or its name. The
 * "isfromActivity" extra picks which one and also sets the header title. The field starts from the
 * "group_remark_or_nickname" extra, and a TextWatcher caps its weighted length at 30 using
 * getStrLength: characters in the CJK range count 3, characters EmojiFilter flags count 4, and all
 * others count 1. The Complete button is enabled only while the text differs from the starting
 * value, and pressing it sends the change through ChatUtils. Results arrive on MTRxBus: a matching
 * success event finishes the screen, and a timeout event shows a network toast.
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

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.EmojiFilter;
import com.talvino.inner.util.ToastUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class GroupRemarkAndNickNameActivity extends NewBaseActivity {

    private EditText group_remarkOrNickname;
    private TextView mCharCount;
    /**
     * Starting value from the extras, set to empty when it is only whitespace; afterTextChanged
     * and rightBtnClick compare against it to tell whether anything changed.
     */
    private String remarkOrNickname;
    private String groupId;
    private String groupName;
    /**
     * Latest text as kept by the watcher; afterTextChanged reads it to decide whether Complete is
     * enabled.
     */
    private String newRemarkOrNickname = "";
    private String isfromActivity = "";
    /**
     * Cursor index saved while trimming over-long input, carried into the nested onTextChanged
     * call that setText triggers, then reset to 0 there.
     */
    private int cursorPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        group_remarkOrNickname = findViewById(R.id.group_remark_or_nickname);
        mCharCount = findViewById(R.id.group_edit_count);
        mHeader = findViewById(R.id.sf_header);
        initData();
        mHeader.setTMActionBarListener(this); //将事件监听放到设置标题之后
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            remarkOrNickname = bundle.getString("group_remark_or_nickname", "");
            groupId = bundle.getString("group_id");
            groupName = bundle.getString("groupName", "");
            isfromActivity = bundle.getString("isfromActivity", "");
            group_remarkOrNickname.setText(remarkOrNickname);
            // A whitespace-only value is cleared so the field and counter start empty, and the
            // cursor goes to the end of the text; for example a starting value of "ab中" shows
            // "5/30".
            if (remarkOrNickname != null) {
                if (remarkOrNickname.trim().length() == 0) {
                    remarkOrNickname = "";
                    group_remarkOrNickname.setText("");
                }
                group_remarkOrNickname.setSelection(remarkOrNickname.length());
                mCharCount.setText(String.valueOf(getStrLength(remarkOrNickname)) + "/30");
            }
            // Complete starts disabled in the save color; afterTextChanged enables it and turns it
            // white once the text changes.
            mHeader.setRightActionEnableStatus(false);
            mHeader.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));
            mHeader.setActionRightVisible(View.VISIBLE);
            mHeader.setActionLeftVisible(View.VISIBLE);
            mHeader.setActionLeftDrawable(R.drawable.back);
            if (isfromActivity.equals("GroupRemark")) {
                mHeader.setActionTextTitle(getString(R.string.edit_group_remark));
            } else if (isfromActivity.equals("GroupNickName")) {
                mHeader.setActionTextTitle(getString(R.string.edit_group_nickname));
            } else if (isfromActivity.equals("GroupName")) {
                mHeader.setActionTextTitle(getString(R.string.group_name));
            }
            mHeader.setActionRightTxt(getString(R.string.complete));
            mHeader.setRightActionMarginRight(15);
            // The watcher is added after setText, so filling in the starting value neither runs
            // the length cap nor enables Complete.
            group_remarkOrNickname.addTextChangedListener(watcher);
            // The subscription stays live until onDestroy disposes it and only receives
            // MessageModel events.
            subscribe = MTRxBus.getDefault().tObservable(MessageModel.class)
                    .subscribe(new Consumer<MessageModel>() {
                        @Override
                        public void accept(MessageModel messageModel) throws Exception {
                            if (messageModel != null) {
                                switch (messageModel.getType()) {
                                    // Name and remark successes are matched by groupId and the
                                    // nickname success by the current user's id, so events for
                                    // other groups or users are ignored.
                                    case HandlerMsg.WHAT_UPDATE_GROUP_NAME_SUCCESS:
                                        if (messageModel.getParam().equals(groupId)) {
                                            finish();
                                            ToastUtil.showOkToast(GroupRemarkAndNickNameActivity.this, R.string.save_success);
                                        }
                                        break;
                                    case HandlerMsg.WHAT_UPDATE_GROUP_NICKNAME_FOR_SINGLE:
                                        if (messageModel.getParam().equals(DataWatcher.getInstance().getUserId())) {
                                            finish();
                                            ToastUtil.showOkToast(GroupRemarkAndNickNameActivity.this, R.string.save_success);
                                        }
                                        break;
                                    case HandlerMsg.WHAT_UPDATE_GROUP_REMARK_FOR_UPDATE:
                                        if (messageModel.getParam().equals(groupId)) {
                                            finish();
                                            ToastUtil.showOkToast(GroupRemarkAndNickNameActivity.this, R.string.save_success);
                                        }
                                        break;
                                    // Timeouts are not filtered by group or user, so any such
                                    // timeout shows the network toast while this screen is open,
                                    // and the screen stays open for another try.
                                    case HandlerMsg.WHAT_UPDATE_GROUP_NICKNAME_TIMEOUT:
                                    case HandlerMsg.WHAT_UPDATE_GROUP_REMARK_TIMEOUT:
                                    case HandlerMsg.WHAT_UPDATE_GROUP_NAME_TIMEOUT:
                                        ToastUtil.showOkToast(GroupRemarkAndNickNameActivity.this, R.string.network_not_available);
                                        break;
                                }
                            }

                        }
                    });

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_remark_or_nickname;
    }

    @Override
    public String getName() {
        return "";
    }


    @Override
    public void leftBtnClick() {
        hideKeyBoard();
        finish();
    }

    @Override
    public void rightBtnClick() {
        // Nothing is sent unless the text differs from the starting value; the network is checked
        // here and again in each update method.
        String remarkOrNickname = group_remarkOrNickname.getText().toString();
        if (remarkOrNickname != null && !remarkOrNickname.equals(this.remarkOrNickname)) {
            if (!NetworkUtil.isNetworkConnected(this)) {
                ToastUtil.showOkToast(this, R.string.network_not_available);
                return;
            }
            // Each mode needs a non-empty groupId, and an isfromActivity value that matches none
            // of the three modes sends nothing.
            if (isfromActivity.equals("GroupRemark")) {
                if (!TextUtils.isEmpty(groupId)) {
                    updateGroupRemark(groupId, remarkOrNickname);
                }
            } else if (isfromActivity.equals("GroupNickName")) {
                if (!TextUtils.isEmpty(groupId)) {
                    updateNickName(groupId, remarkOrNickname);
                }
            } else if (isfromActivity.equals("GroupName")) {
                if (!TextUtils.isEmpty(groupId)) {
                    updateGroupName(groupId, remarkOrNickname);
                }
            }
        }
    }

    public Disposable subscribe;

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String temp = s.toString();
            int charCount = getStrLength(temp);
            String temp1;
            String temp2;
            // Over the limit, the inserted segment from start to start+count is taken back out and
            // the rest is weighed again. The inserted characters are then added back one at a
            // time, each kept only if the running total stays at or below 30. A character that
            // does not fit is skipped, but later lighter ones can still be kept. For example, with
            // existing text weighing 28 and "中b" pasted, the total of 32 triggers this branch: "中"
            // would give 31 and is dropped, while "b" gives 29 and is kept.
            if (charCount > 30) {
                // cursorPosition starts at the insert point and moves one step per kept character,
                // so the cursor ends right after the kept part.
                cursorPosition = start;
                temp1 = temp.substring(start, start + count);
                temp2 = temp.substring(0, start);
                String temp3 = temp.substring(start + count, temp.length());
                temp = temp2 + temp3;
                charCount = getStrLength(temp);
                //temp表示已有数据 temp1表示中文或者emoj字符串缓存
                Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                // split("") yields one entry per UTF-16 char, so an emoji outside the basic plane
                // arrives as two surrogate entries; empty entries are skipped.
                String[] temp1Split = temp1.split("");
                boolean afterHigh = false;
                boolean highKept = false;
                for (int i = 0; i < temp1Split.length; i++) {
                    if (temp1Split[i].isEmpty()) {
                        continue;
                    }
                    int lengthBefore = temp2.length();
                    Matcher m = p.matcher(temp1Split[i]);
                    if (m.matches()) {
                        charCount = charCount + 3;
                        if (charCount <= 30) {
                            temp2 = temp2 + temp1Split[i];
                            cursorPosition++;
                        } else {
                            charCount = charCount - 3;
                        }
                    } else {
                        if (EmojiFilter.isEmojiCharacter(temp1Split[i].charAt(0))) {
                            charCount = charCount + 4;
                            if (charCount <= 30) {
                                temp2 = temp2 + temp1Split[i];
                                cursorPosition++;
                            } else {
                                charCount = charCount - 4;
                            }
                        } else {
                            charCount = charCount + 1;
                            if (charCount <= 30) {
                                temp2 = temp2 + temp1Split[i];
                                cursorPosition++;
                            } else {
                                charCount = charCount - 1;
                            }
                        }
                    }
                    // kept records whether this entry was appended; together with afterHigh and
                    // highKept from the previous entry, it detects a surrogate pair that the
                    // weight limit split.
                    boolean kept = temp2.length() > lengthBefore;
                    if (afterHigh && Character.isLowSurrogate(temp1Split[i].charAt(0)) && kept != highKept) {
                        // Only one half of the pair was kept; drop it so the pair stays whole.
                        String half = temp2.substring(temp2.length() - 1);
                        temp2 = temp2.substring(0, temp2.length() - 1);
                        // Subtracts the removed half's own weight, matching what was added when it
                        // was kept.
                        charCount = charCount - getStrLength(half);
                        cursorPosition--;
                    }
                    afterHigh = Character.isHighSurrogate(temp1Split[i].charAt(0));
                    highKept = kept;
                }

                mCharCount.setText(String.valueOf(charCount) + "/30");
                // Selection is set before setText. setText calls this watcher again with text
                // within the limit, so the else branch reapplies cursorPosition to the new text
                // and then resets it.
                group_remarkOrNickname.setSelection(cursorPosition);
                group_remarkOrNickname.setText(temp2 + temp3);
                newRemarkOrNickname = temp2 + temp3;
            } else {
                // Only a positive saved cursor is reapplied, so normal typing leaves the cursor
                // where the user put it.
                if (cursorPosition > 0) {
                    group_remarkOrNickname.setSelection(cursorPosition);
                    cursorPosition = 0;
                }
                mCharCount.setText(String.valueOf(charCount) + "/30");
                newRemarkOrNickname = temp;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Complete is disabled when the text matches the starting value, and in group-name
            // mode also when the text is empty; in every other case it is enabled and shown in
            // white.
            if (s != null && newRemarkOrNickname.equals(remarkOrNickname)) {
                mHeader.setRightActionEnableStatus(false);
                mHeader.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));
            } else if (isfromActivity.equals("GroupName") && GeneralUtils.isNullOrEmpty(s.toString())) {
                mHeader.setRightActionEnableStatus(false);
                mHeader.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));
            } else {
                mHeader.setRightActionEnableStatus(true);
                mHeader.setRightActionTextColor(getResources().getColor(R.color.white));
            }
        }
    };


    /**
     * 计算字符长度：中文计3，表情计4，其余计1
     *
     * @param str
     * @return
     */
    private int getStrLength(String str) {
        // Weighs str one UTF-16 char at a time, so "ab中" gives 1 + 1 + 3 = 5, and each half of a
        // surrogate pair is weighed separately through EmojiFilter.
        int charCount = 0;
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        String[] temp = str.split("");
        for (int i = 0; i < temp.length; i++) {
            if (temp[i].isEmpty()) {
                continue;
            }
            Matcher m = p.matcher(temp[i]);
            if (m.matches()) {
                charCount = charCount + 3;
            } else {
                if (EmojiFilter.isEmojiCharacter(temp[i].charAt(0))) {
                    charCount = charCount + 4;
                } else {
                    charCount = charCount + 1;
                }
            }
        }
        return charCount;
    }

    /**
     * 修改群备注
     *
     * @param groupId
     * @param newRemarkOrNickname
     */
    private void updateGroupRemark(String groupId, String newRemarkOrNickname) {
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
            return;
        }
        // The remark is sent trimmed; the outcome arrives later as a bus event handled by the
        // subscriber set up in initData.
        ChatUtils.updateGroupRemark(groupId, newRemarkOrNickname.trim());
    }

    /**
     * 修改群成员昵称
     *
     * @param groupId
     * @param newRemarkOrNickname
     */
    private void updateNickName(String groupId, String newRemarkOrNickname) {
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
            return;
        }
        // The nickname is sent trimmed, and its success event is matched by the current user's id
        // rather than groupId.
        ChatUtils.updateGroupNickName(groupId, newRemarkOrNickname.trim());
    }

    /**
     * 修改群聊名称
     *
     * @param groupId
     * @param newRemarkOrNickname
     */
    private void updateGroupName(String groupId, String newRemarkOrNickname) {
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
            return;
        }
        // The name is sent untrimmed, together with the group's current signature looked up by
        // groupId from MTCoreData.
        ChatUtils.updateGroupName(groupId, newRemarkOrNickname, MTCoreData.getDefault().getGroupById(groupId).getGroupSignature());
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the left header button: it hides the keyboard and closes without
        // saving.
        hideKeyBoard();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing ends the bus subscription, so events that arrive after the screen is gone are
        // not handled.
        subscribe.dispose();
        subscribe = null;
    }
}
