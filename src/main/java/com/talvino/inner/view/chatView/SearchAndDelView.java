/*
 * Inflates a layout with an EditText and a clear button into a vertical LinearLayout and wires
 * three listeners in the constructor. Text changes show or hide the clear button, the clear button
 * empties the text, and the keyboard's search action forwards the current text. Callers reach the
 * field through getEditText and receive searches through setSearchRecordListener.
 */
package com.talvino.inner.view.chatView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvino.inner.R;

/**
 * 带清除按钮的搜索输入框: 输入法的搜索键把输入交给 SearchRecordListener, 清除按钮清空输入
 */
public class SearchAndDelView extends LinearLayout {
    private EditText mEditText;
    private RelativeLayout mClear;
    private SearchRecordListener mSearchRecordListener;

    public SearchAndDelView(Context context) {
        // Delegates so the inflation and listener setup run in only one place.
        this(context, null);
    }

    public SearchAndDelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_search_and_del, this);
        mEditText = findViewById(R.id.text_query_del);
        mClear = findViewById(R.id.rl_clear);
        // Starts hidden because the field starts empty, and the TextWatcher fires only on later
        // changes.
        mClear.setVisibility(View.GONE);
        mClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged, which hides the button again.
                mEditText.setText("");
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs for text set in code through getEditText, so the button always matches
                // whether the field is empty.
                mClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled, and only when a listener is set; returning
                // false otherwise leaves other actions to the EditText's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && mSearchRecordListener != null) {
                    // The text is passed as typed, untrimmed and possibly empty.
                    mSearchRecordListener.search(mEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setSearchRecordListener(SearchRecordListener listener) {
        mSearchRecordListener = listener;
    }

    public interface SearchRecordListener {
        void search(String searchValue);
    }
}
