/*
 * Builds one dialog layout whose parts the theme shows or hides, and keeps all text and styling in
 * fields so setters work before or after the views exist. The constructors only store values.
 * onCreate binds the views and calls refresh, and most setters store a value and then call
 * refresh, which returns early until the views are bound. Clicks go through onClick, which reads
 * the trimmed input for input themes and reports to the listener together with the tag.
 */
package com.talvino.inner.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvino.inner.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 通用提示框. 样式由 MTDIALOG_THEME 决定: 有无标题, 一个或两个按钮, 输入框, 进度条.
 * 文字可以在 show() 前后设置. 点击回调给 setTMAlertDialogListener 设置的监听, 没有设置时给实现了监听的 Context,
 * 并带上 setTag 的值(默认 -1). 取消按钮回调后关闭对话框; 确定按钮在 autoDismiss 时关闭, 带输入框的样式不自动关闭,
 * 由调用方检查输入后关闭.
 */
public class TMAlertDialog extends Dialog implements View.OnClickListener {

    public enum MTDIALOG_THEME {
        /** 无标题, 一个按钮 */
        NO_TITLE_ONE,
        /** 无标题, 两个按钮 */
        NO_TITLE_TWO,
        /** 无标题, 输入框, 两个按钮 */
        NO_TITLE_ONE_INPUT,
        /** 有标题, 输入框, 两个按钮 */
        HAS_TITLE_TWO_INPUT,
        /** 无标题, 两行内容, 两个按钮 */
        NO_TITLE_TWO_SHOW,
        /** 有标题, 两个按钮 */
        HAS_TITLE_TWO,
        /** 无按钮, 进度条 */
        NO_TITLE_NONE_PROGRESS
    }

    public interface TMAlertDialogListener {
        void clickCancel(int type);

        void clickOk(String text, int type);

        void singleOk(String text, int type);
    }

    /**
     * Decides visibility in refresh and in the title and input checks; setDialogTheme can change
     * it at any time.
     */
    private MTDIALOG_THEME theme;
    private String title;
    private CharSequence content;
    private String inputText;
    /**
     * Only the constructor that takes an autoDismiss argument changes this default.
     */
    private boolean autoDismiss = true;
    /**
     * Passed back unchanged in every callback; -1 unless setTag is called.
     */
    private int tag = -1;
    /**
     * Starts as the Context when the Context implements the interface; setTMAlertDialogListener
     * replaces it.
     */
    private TMAlertDialogListener listener;

    /**
     * These nullable styling fields mean "keep the layout's default" while they are null.
     */
    private Integer contentColor;
    private CharSequence contentTwo;
    private Integer contentTwoColor;
    private Integer contentTextSize;
    private String singleBtnText;
    private String okText;
    private String cancelText;
    private String editHint;
    private Integer inputType;
    /**
     * A value of 0 or less applies no length filter.
     */
    private int maxLength = -1;
    private int progress = 0;

    private TextView titleView;
    private TextView contentView;
    private TextView contentTwoView;
    private EditText editText;
    private ProgressBar progressBar;
    private LinearLayout twoBtnContainer;
    private Button cancelBtn;
    private Button okBtn;
    private Button singleBtn;

    public TMAlertDialog(Context context, String title, String content) {
        // The title goes into the title slot, the input text is empty, and HAS_TITLE_TWO shows the
        // title and two buttons.
        this(context, "", content, title, MTDIALOG_THEME.HAS_TITLE_TWO);
    }

    public TMAlertDialog(Context context, String content, MTDIALOG_THEME theme) {
        this(context, "", content, "", theme);
    }

    public TMAlertDialog(Context context, String content, MTDIALOG_THEME theme, boolean autoDismiss) {
        this(context, "", content, "", theme);
        // Assigned after delegating, because the main constructor always leaves it true.
        this.autoDismiss = autoDismiss;
    }

    public TMAlertDialog(Context context, String title, String content, MTDIALOG_THEME theme) {
        this(context, "", content, title, theme);
    }

    /**
     * @param inputText 输入框的初始文字
     */
    public TMAlertDialog(Context context, String inputText, String content, String title, MTDIALOG_THEME theme) {
        super(context, R.style.TMDialog);
        this.inputText = inputText;
        this.content = content;
        this.title = title;
        this.theme = theme;
        // Lets an Activity that implements the interface get callbacks without a call to
        // setTMAlertDialogListener.
        if (context instanceof TMAlertDialogListener) {
            listener = (TMAlertDialogListener) context;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tm_alert_dialog);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.dialog_detail);
        contentTwoView = findViewById(R.id.dialog_detail_two);
        editText = findViewById(R.id.dialog_edit);
        progressBar = findViewById(R.id.dialog_progress);
        twoBtnContainer = findViewById(R.id.dialog_two_btn_container);
        cancelBtn = findViewById(R.id.dialog_cancel);
        okBtn = findViewById(R.id.dialog_ok);
        singleBtn = findViewById(R.id.dialog_single_ok);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        singleBtn.setOnClickListener(this);
        // An empty string still sets the text; only null skips it.
        if (inputText != null) {
            editText.setText(inputText);
        }
        // Applies every value stored before show, as well as the theme.
        refresh();
    }

    private boolean hasTitle() {
        // NO_TITLE_NONE_PROGRESS counts as titled here, so a non-empty title shows above the
        // progress bar.
        return theme == MTDIALOG_THEME.HAS_TITLE_TWO || theme == MTDIALOG_THEME.HAS_TITLE_TWO_INPUT
                || theme == MTDIALOG_THEME.NO_TITLE_NONE_PROGRESS;
    }

    private boolean hasInput() {
        return theme == MTDIALOG_THEME.NO_TITLE_ONE_INPUT || theme == MTDIALOG_THEME.HAS_TITLE_TWO_INPUT;
    }

    /**
     * 按当前样式和文字更新界面; onCreate 之前只记下数值
     */
    private void refresh() {
        // Before onCreate the views are null; the values stay in the fields until onCreate's own
        // call to refresh.
        if (titleView == null) {
            return;
        }
        // The title needs a titled theme and non-empty text: HAS_TITLE_TWO with "" hides it.
        boolean showTitle = hasTitle() && title != null && title.length() > 0;
        titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        titleView.setText(title);

        contentView.setText(content);
        contentView.setVisibility(content != null && content.length() > 0 ? View.VISIBLE : View.GONE);
        if (contentColor != null) {
            contentView.setTextColor(contentColor);
        }
        if (contentTextSize != null) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
        }

        // Appears only for NO_TITLE_TWO_SHOW once contentTwo is non-null; an empty string still
        // makes the line visible.
        boolean showTwo = theme == MTDIALOG_THEME.NO_TITLE_TWO_SHOW && contentTwo != null;
        contentTwoView.setVisibility(showTwo ? View.VISIBLE : View.GONE);
        contentTwoView.setText(contentTwo);
        if (contentTwoColor != null) {
            contentTwoView.setTextColor(contentTwoColor);
        }

        editText.setVisibility(hasInput() ? View.VISIBLE : View.GONE);
        if (editHint != null) {
            editText.setHint(editHint);
        }
        if (inputType != null) {
            editText.setInputType(inputType);
        }
        if (maxLength > 0) {
            // The length filter replaces the whole filter array on the EditText.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        progressBar.setVisibility(theme == MTDIALOG_THEME.NO_TITLE_NONE_PROGRESS ? View.VISIBLE : View.GONE);
        progressBar.setProgress(progress);

        // NO_TITLE_ONE shows only the single button, the progress theme shows no button, and every
        // other theme shows the two-button row.
        boolean single = theme == MTDIALOG_THEME.NO_TITLE_ONE;
        boolean none = theme == MTDIALOG_THEME.NO_TITLE_NONE_PROGRESS;
        singleBtn.setVisibility(single ? View.VISIBLE : View.GONE);
        twoBtnContainer.setVisibility(single || none ? View.GONE : View.VISIBLE);
        if (singleBtnText != null) {
            singleBtn.setText(singleBtnText);
        }
        if (okText != null) {
            okBtn.setText(okText);
        }
        if (cancelText != null) {
            cancelBtn.setText(cancelText);
        }
    }

    public void setTMAlertDialogListener(TMAlertDialogListener listener) {
        this.listener = listener;
    }

    /**
     * 回调时带回的值
     */
    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setDialogTheme(MTDIALOG_THEME theme) {
        this.theme = theme;
        refresh();
    }

    public void setTitle(String title) {
        this.title = title;
        refresh();
    }

    public void setContent(String content) {
        this.content = content;
        refresh();
    }

    public void setContextText(CharSequence content) {
        this.content = content;
        refresh();
    }

    public void setContextTextSize(int sp) {
        this.contentTextSize = sp;
        refresh();
    }

    public void setContenViewTextAndColor(String text, int color) {
        this.content = text;
        this.contentColor = color;
        refresh();
    }

    public void setContenViewTwoTextAndColor(String text, int color) {
        this.contentTwo = text;
        this.contentTwoColor = color;
        refresh();
    }

    public void setSingleBtnText(String text) {
        this.singleBtnText = text;
        refresh();
    }

    public void setOKText(String text) {
        this.okText = text;
        refresh();
    }

    public void setCancelText(String text) {
        this.cancelText = text;
        refresh();
    }

    public void setEditTextHint(String hint) {
        this.editHint = hint;
        refresh();
    }

    /**
     * 输入框的输入类型、最大长度和提示文字
     */
    public void setInputType(int inputType, int maxLength, String hint) {
        this.inputType = inputType;
        this.maxLength = maxLength;
        this.editHint = hint;
        refresh();
    }

    /**
     * 下载进度 0-100
     */
    public void setProgress(int progress) {
        // Skips refresh and updates the bar directly; before onCreate, the stored value is applied
        // when refresh runs.
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * 输入框获取焦点并弹出软键盘
     */
    public void showKeyboard() {
        // Does nothing before onCreate, because the EditText does not exist yet.
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private String inputValue() {
        // Themes without an input always report an empty string.
        if (editText == null || !hasInput()) {
            return "";
        }
        return editText.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            // 回调时对话框还在显示, 之后再关闭
            if (listener != null) {
                listener.clickCancel(tag);
            }
            // Cancel always closes the dialog, whatever autoDismiss is.
            dismiss();
        } else if (id == R.id.dialog_ok) {
            // Reads the input before any dismiss, so the text is taken while the views are still
            // showing.
            String text = inputValue();
            // Input themes never close here even when autoDismiss is true, so the caller checks
            // the text and dismisses. Other themes close before the callback.
            if (autoDismiss && !hasInput()) {
                dismiss();
            }
            if (listener != null) {
                listener.clickOk(text, tag);
            }
        } else if (id == R.id.dialog_single_ok) {
            if (autoDismiss) {
                dismiss();
            }
            if (listener != null) {
                // The input is read after dismiss. For NO_TITLE_ONE hasInput is false, so the text
                // is empty.
                listener.singleOk(inputValue(), tag);
            }
        }
        // Reports every click to the analytics helper after the dialog has handled it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
