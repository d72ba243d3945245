/*
 * Lets the user write a new quick-reply text or edit an existing one, caps its weighted length,
 * and sends the updated quick-reply list as a user-settings update. A position set before the view
 * is built selects which stored entry to prefill; a negative or out-of-range position makes submit
 * append instead. On each text change, onTextChanged measures the text with getStrLength (a CJK
 * ideograph counts 3, a char EmojiFilter flags counts 4, any other char counts 1) and rewrites the
 * field so the total stays within 3000. submit rebuilds the list, merges it into the stored
 * common-settings JSON and dismisses, and every dismissal is reported to an optional listener.
 */
package com.talvino.inner.view.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.CommonSettings;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.EmojiFilter;
import com.talvino.inner.util.ToastUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatReplayEditDialog extends DialogFragment implements View.OnClickListener, TextWatcher {

    private EditText etContent;
    private TextView tvContentLenth, tvEnsure;
    /**
     * -1 means no stored entry is being edited; setPosition must be called before the view is
     * created for onCreateView to prefill the text.
     */
    private int position = -1;
    /**
     * Cursor index carried from a truncating onTextChanged pass to the next pass, which the
     * field's own setText triggers; zero means there is nothing to restore.
     */
    private int cursorPos;
    /**
     * Upper bound on the weighted length from getStrLength, not on the plain char count.
     */
    private static final int MAX_INOUT_REMARK = 3000;
    private String newRemark = "";
    private OnChatReplayListener mOnChatReplayListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Window window = getDialog().getWindow();
        //去掉标题栏
        window.requestFeature(Window.FEATURE_NO_TITLE);
        //这句决定点击Dialog之外区域，Dialog是否dismiss
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(R.layout.view_chat_replay_eidt_dialog, container, false);


        TextView cancel = (TextView) rootView.findViewById(R.id.tv_repaly_edit_cancel);
        tvEnsure = (TextView) rootView.findViewById(R.id.tv_repaly_edit_ensure);
        tvContentLenth = (TextView) rootView.findViewById(R.id.tv_replay_edit_text_number);
        etContent = (EditText) rootView.findViewById(R.id.et_replay_edit_eidt);

        // Prefills only when editing. The entry is read from the same quick-reply list that submit
        // later replaces into, and the cursor is placed at its end.
        if (position >= 0) {
            List<String> list = MTDtManager.getDefault().getQuickReplyList();
            etContent.setText(list.get(position));
            etContent.setSelection(list.get(position).length());
            tvContentLenth.setText(getStrLength(etContent.getText().toString()) + "/" + MAX_INOUT_REMARK);
        }
        // An empty new entry starts with confirm disabled; onTextChanged keeps this state current
        // after that.
        tvEnsure.setEnabled(getStrLength(etContent.getText().toString()) > 0);

        cancel.setOnClickListener(this);
        tvEnsure.setOnClickListener(this);
        etContent.addTextChangedListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Keeps the soft keyboard shown while the dialog is on screen, so typing can start at
        // once.
        if (null != window)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 快捷回复 快捷回复的序号(从0开始)
     *
     * @param position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_repaly_edit_cancel:
                dismiss();
                break;
            case R.id.tv_repaly_edit_ensure:

                submit();

                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void submit() {
        // With no network the dialog stays open and nothing is changed, so the user can try again.
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            ToastUtil.showOkToast(getActivity(), R.string.network_not_available);
            return;
        }

        // Builds a new list from the stored entries, so the edit goes only into the copy that is
        // sent with the request.
        List<String> list = new ArrayList<>();
        list.addAll(MTDtManager.getDefault().getQuickReplyList());
        // Replaces when the position names an existing entry; for -1 or an index past the end, the
        // text is appended. Example: with 3 stored replies, position 1 overwrites the second entry
        // and position 5 adds a fourth.
        if (position >= 0 && position < list.size()) {
            list.set(position, etContent.getText().toString());
        }else {
            list.add(etContent.getText().toString());
        }

        Messages.UpdateUserSettingReq.Builder builder = Messages.UpdateUserSettingReq.newBuilder();
        Settings settings = DBHelper.getDefault().getSettingService().getUserSetting(DataWatcher.getInstance().getUserId());

        // With no stored settings row for the current user, nothing is sent and the dialog stays
        // open.
        if (null == settings) {
            return;
        }

        // Existing common settings are parsed, and only the listQuickReply key is overwritten, so
        // the other keys in that JSON go back unchanged. Otherwise a fresh CommonSettings holding
        // only the list is serialized.
        if (GeneralUtils.isNotNullOrEmpty(settings.getCommonSettings())) {
            JSONObject jsonObject = JSON.parseObject(settings.getCommonSettings());
            jsonObject.put("listQuickReply", list);
            builder.setCommonSettings(jsonObject.toJSONString());
        } else {
            CommonSettings tempSettings = new CommonSettings();
            tempSettings.setListQuickReply(list);
            builder.setCommonSettings(JSON.toJSONString(tempSettings));
        }
        ChatUtils.updateUserSetting(builder.build());
        // Dismisses only after the update is handed off; the early returns above leave the dialog
        // showing.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != mOnChatReplayListener)
            mOnChatReplayListener.dismiss();

    }

    public void setmOnChatReplayListener(OnChatReplayListener listener) {
        mOnChatReplayListener = listener;
    }

    public interface OnChatReplayListener {
        void dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs on every edit, including the edit made by the setText call further down in this method.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String temp = s.toString();
        // Over the limit: keep the unchanged text before and after the edited span, then re-add
        // the inserted chars one at a time while the weighted total stays within 3000.
        if (getStrLength(temp) > MAX_INOUT_REMARK) {
            cursorPos = start; //保留光标位置
            int i = start;
            int k = start + count;
            String changedText = temp.substring(i, k);//更改的文本

            String reservedFrontText = temp.substring(0, i);//前面保留不变的
            String reservedBehindText = temp.substring(k, temp.length());//后面保留不变的

            // Starts as the weight of the kept text. Each inserted char adds its weight and is
            // kept only if the total stays within the limit; otherwise the weight is taken back
            // and the char is skipped.
            int allowableCharLength = getStrLength(reservedFrontText + reservedBehindText);  //保留不变的字符长度
            Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");

            /**
             * 一个字一个字的加，剩余长度不够容纳该中文字符或Emoji时跳过这个字符
             */
            String[] txtChar = changedText.split("");
            // Record whether the previous element was a high surrogate and whether it was kept,
            // for the pair check below.
            boolean afterHigh = false;
            boolean highKept = false;
            for (int l = 0; l < txtChar.length; ++l) {
                if (txtChar[l].isEmpty())
                    continue;
                int lengthBefore = reservedFrontText.length();


                Matcher matcher = pattern.matcher(txtChar[l]);
                if (matcher.matches()) {
                    // Example: the kept text weighs 2998 and "中a" is pasted. 中 brings the total to
                    // 3001, so it is skipped and the total goes back to 2998; then an unflagged a
                    // brings it to 2999 and is kept. A narrower char can still fit after a wider
                    // one is dropped.
                    allowableCharLength += 3;
                    if (allowableCharLength <= MAX_INOUT_REMARK) {
                        reservedFrontText += txtChar[l];
                        cursorPos++;   //每插入一个字符 光标后移一位
                    } else {
                        allowableCharLength -= 3;
                    }
                } else if (EmojiFilter.isEmojiCharacter(txtChar[l].charAt(0))) {
                    allowableCharLength += 4;
                    if (allowableCharLength <= MAX_INOUT_REMARK) {
                        reservedFrontText += txtChar[l];
                        cursorPos++;   //每插入一个字符 光标后移一位
                    } else {
                        allowableCharLength -= 4;
                    }

                } else {
                    allowableCharLength += 1;
                    if (allowableCharLength <= MAX_INOUT_REMARK) {
                        reservedFrontText += txtChar[l];
                        cursorPos++;   //每插入一个字符 光标后移一位
                    } else {
                        allowableCharLength -= 1;
                    }
                }
                // Whether this element was appended, judged by whether the kept text grew.
                boolean kept = reservedFrontText.length() > lengthBefore;
                // When the keep decision for a low surrogate differs from that of its high
                // surrogate, the last appended char is the lone half: the high one if only it was
                // kept, the low one otherwise. Removing it and its weight keeps either the whole
                // pair or neither half.
                if (afterHigh && Character.isLowSurrogate(txtChar[l].charAt(0)) && kept != highKept) {
                    // Only one half of the pair was kept; drop it so the pair stays whole.
                    allowableCharLength -= getStrLength(reservedFrontText.substring(reservedFrontText.length() - 1));
                    reservedFrontText = reservedFrontText.substring(0, reservedFrontText.length() - 1);
                    cursorPos--;
                }
                // Set after the check so that it describes this element when the next one is
                // examined.
                afterHigh = Character.isHighSurrogate(txtChar[l].charAt(0));
                highKept = kept;
            }
            // The label shows the truncated total, which may be below 3000 when skipped chars left
            // a gap.
            tvContentLenth.setText(allowableCharLength + "/" + MAX_INOUT_REMARK);
            etContent.setSelection(cursorPos);
            // setText fires onTextChanged again. That pass is within the limit, so it takes the
            // else branch and moves the cursor to cursorPos, just after the last kept inserted
            // char.
            etContent.setText(reservedFrontText + reservedBehindText);
            newRemark = reservedFrontText + reservedBehindText;
        } else {
            // A nonzero cursorPos means the previous pass truncated the text, so the cursor is
            // placed once after the kept insertion and then cleared.
            if (cursorPos > 0) {
                etContent.setSelection(cursorPos);
                cursorPos = 0;
            }
            tvContentLenth.setText(getStrLength(temp) + "/" + MAX_INOUT_REMARK);
            newRemark = temp;
        }
        // Confirm needs at least one non-whitespace char; unlike the check in onCreateView, this
        // one trims the text.
        tvEnsure.setEnabled(etContent.getText().toString().trim().length() > 0);

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Sums a weight per UTF-16 char: 3 for a char in the CJK ideograph range, 4 if EmojiFilter
     * flags it, else 1. Example: "ab中" with a and b unflagged gives 1 + 1 + 3 = 5. An empty string
     * gives 0.
     */
    private int getStrLength(String temp) {
        int length = 0;
        Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");
        String[] tempChar = temp.split("");
        for (int j = 0; j < tempChar.length; ++j) {
            if (tempChar[j].isEmpty()) {
                continue;
            }

            Matcher matcher = pattern.matcher(tempChar[j]);
            if (matcher.matches()) {
                length += 3;
            } else if (EmojiFilter.isEmojiCharacter(tempChar[j].charAt(0))) {
                length += 4;
            } else {
                length += 1;
            }
        }


        return length;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
