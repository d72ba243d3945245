/*
 * Collects an optional verification message before sending a friend request to the user passed in
 * the launching intent. onCreate binds the layout, attaches a TextWatcher to the remark box, fills
 * the data-bound view model from the intent and then configures the header's commit button. While
 * the user types, the watcher weighs the text: 3 per ideograph, 4 per emoji character and 1 for
 * anything else. It trims newly inserted characters that would push the total past 60 and updates
 * the "n/60" counter. Tapping commit checks connectivity, starts the asynchronous add-friend
 * request with the current text and closes the screen without waiting for a reply.
 */
package com.talvino.inner.activity.main.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.AddFriendValidDataBind;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.EmojiFilter;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.viewmodel.FriendDetailVM;
import com.talvino.inner.view.header.TMActionBar;

import greendao.gen.Friend;

import java.util.regex.Pattern;

/**
 * 功能：添加好友时填写验证信息
 */
public class AddFriendValidActivity extends NewBaseActivity {
    /**
     * View model handed to the data binding in initData; it carries the target user's id, nickname
     * and avatar fields.
     */
    private FriendDetailVM friendDetailVM = new FriendDetailVM();
    private EditText add_friend_remark;
    private TextView add_friend_char_count;
    private ChatUserInfoBean chatUserInfoBean;  //好友对象
    /**
     * Written by the watcher after each change with the text then left in the box.
     */
    private String newRemark = "";
    private TMActionBar mHeader;
    private AddFriendValidDataBind binding;
    /**
     * Set to the change's start offset and advanced for each character kept while trimming, so the
     * cursor lands just after the last accepted character; cleared once the cursor has been
     * restored.
     */
    private int mouse; //光标位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding has to exist before initData, which sets the view model on it; the views
        // below are looked up from its root.
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        mHeader = binding.getRoot().findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.add_friend_title));
        add_friend_remark = binding.getRoot().findViewById(R.id.add_friend_remark);
        add_friend_char_count = binding.getRoot().findViewById(R.id.add_friend_char_count);
        // Every edit to the remark box passes through this watcher, including the watcher's own
        // setText calls.
        add_friend_remark.addTextChangedListener(watcher); //绑定监听事件
        initData();
        initHeadView();
    }

    /**
     * Shows and enables the header's right-hand commit action and registers this activity as the
     * header listener, so its leftBtnClick and rightBtnClick receive the taps.
     */
    public void initHeadView() {
        mHeader.setTMActionBarListener(this);
        mHeader.setRightActionEnableStatus(true);
        mHeader.setRightActionTextColor(getResources().getColor(R.color.white));
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionRightTxt(getString(R.string.add_commit));
        mHeader.setRightActionMarginRight(15);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_friend_valid;
    }

    @Override
    public void initData() {
        // Copies the user from the intent into a new Friend so the layout can show who the request
        // goes to; with no extras or no bean the view model is never bound.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            chatUserInfoBean = (ChatUserInfoBean) bundle.get("chatUserInfoBean");
            if (chatUserInfoBean != null) {
                Friend friend = new Friend();
                friend.setFriendUserId(chatUserInfoBean.getChatUserId());
                friend.setUserNickName(chatUserInfoBean.getChatUserName());
                friend.setUserHeadId(chatUserInfoBean.getChatUserHeadId());
                friend.setUserHeadType(Long.valueOf(chatUserInfoBean.getChatUserHeadType()));
                friendDetailVM.setFriend(friend);
                binding.setFriendValidDetail(friendDetailVM);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showAlert(int resId) {
        mLayerHelper.showToast(resId);
    }

    //点击返回，退出当前界面
    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        // Reads the text straight from the box, so the value sent is whatever the watcher left
        // after trimming.
        String newRemark = add_friend_remark.getText().toString();
        // Without a connection nothing is sent and the screen stays open.
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastUtil.showOkToast(this, R.string.network_not_available);
            return;
        }
        // The request is started asynchronously and the activity finishes at once, so this toast
        // is the only feedback given here.
        showAlert(R.string.add_send_ing);
        ChatUtils.asyncAddFriend(this.chatUserInfoBean.getChatUserId(), newRemark);
        finish();
    }

    /**
     * 限制输入长度不超过60，并记录光标的位置
     */
    private TextWatcher watcher = new TextWatcher() {

        /**
         * 编辑框的内容发生改变之前的回调
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * 编辑框的内容正在发生改变时的回调
         */
        @Override
        public void onTextChanged(CharSequence s, int beforeLength, int start,
                                  int lengthAfter) {
            // The parameters follow TextWatcher's order (s, start, before, count): beforeLength is
            // the offset where the edit begins and lengthAfter is the number of characters
            // inserted there.
            String str = s.toString();
            int strLength = getStrLength(str);
            // Over the limit, the inserted run str1 is re-added one char at a time onto the text
            // before it (str2); each char is kept only if str2 plus the untouched tail str3 still
            // weighs 60 or less. Example: text weighing 58 with two ideographs pasted gives 61 on
            // each try, so both are dropped. A rejected char does not stop the loop, so a later
            // 1-unit char can still fit.
            if (strLength > 60) {
                mouse = beforeLength;
                String str1 = str.substring(beforeLength, (beforeLength + lengthAfter));//输入 的内容
                String str2 = str.substring(0, beforeLength);  //已输入的内容
                String str3 = str.substring((beforeLength + lengthAfter), str.length());  //已输入的内容
                int t_len3 = getStrLength(str2 + str3);

                Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
                // Splitting yields single UTF-16 chars, so an emoji outside the basic plane
                // arrives as two surrogate halves; the isEmpty check skips any empty element the
                // split produces.
                String[] t_str = str1.split("");
                // These remember whether the previous char was a high surrogate and whether it was
                // kept, for the pair check below.
                boolean afterHigh = false;
                boolean highKept = false;

                for (int i = 0; i < t_str.length; i++) {
                    if (!t_str[i].isEmpty()) {
                        // Comparing str2's length before and after the weight test tells whether
                        // this char was accepted.
                        int lengthBefore = str2.length();
                        if (pattern.matcher(t_str[i]).matches()) {
                            t_len3 += 3;
                            if (t_len3 <= 60) {
                                str2 += t_str[i];
                                mouse++;
                            } else {
                                t_len3 -= 3;
                            }
                        } else if (EmojiFilter.isEmojiCharacter(t_str[i].charAt(0))) {
                            t_len3 += 4;
                            if (t_len3 <= 60) {
                                str2 += t_str[i];
                                mouse++;
                            } else {
                                t_len3 -= 4;
                            }
                        } else {
                            t_len3 += 1;
                            if (t_len3 <= 60) {
                                str2 += t_str[i];
                                mouse++;
                            } else {
                                t_len3 -= 1;
                            }
                        }
                        boolean kept = str2.length() > lengthBefore;
                        if (afterHigh && Character.isLowSurrogate(t_str[i].charAt(0)) && kept != highKept) {
                            // Only one half of the pair was kept; drop it so the pair stays whole.
                            t_len3 -= getStrLength(str2.substring(str2.length() - 1));
                            str2 = str2.substring(0, str2.length() - 1);
                            mouse--;
                        }
                        afterHigh = Character.isHighSurrogate(t_str[i].charAt(0));
                        highKept = kept;
                    }
                }
                // setText re-enters this callback; when the trimmed text weighs 60 or less, that
                // call takes the else branch, which moves the cursor to mouse and clears it.
                add_friend_char_count.setText(t_len3 + "/60");
                add_friend_remark.setSelection(mouse);
                add_friend_remark.setText(str2 + str3);
                newRemark = str2 + str3;
            } else {
                // mouse is only set by the trimming branch above; when it is positive the cursor
                // is moved there once.
                if (mouse > 0) {
                    add_friend_remark.setSelection(mouse);
                    mouse = 0; //添加成功后一定要制空处理
                }
                add_friend_char_count.setText(strLength + "/60");
                newRemark = str;
            }
        }

        /**
         * 编辑框的内容改变以后,用户没有继续输入时 的回调
         */
        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Weighs a string one char at a time: 3 for each char in the U+4E00 to U+9FA5 range, 4 for
     * each char EmojiFilter flags and 1 for anything else. An empty string weighs 0. Example: "ab"
     * followed by one such ideograph gives 1 + 1 + 3 = 5.
     */
    private int getStrLength(String str) {
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        String[] t_str = str.split("");
        int length = 0;
        for (int i = 0; i < t_str.length; i++) {
            if (!t_str[i].isEmpty()) {
                if (pattern.matcher(t_str[i]).matches()) {
                    length += 3;
                } else if (EmojiFilter.isEmojiCharacter(t_str[i].charAt(0))) {
                    length += 4;
                } else {
                    length += 1;
                }
            }
        }
        return length;
    }
}
