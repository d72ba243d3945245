/*
 * Takes over the paste item of the text context menu when a callback is set. It reads the first
 * clipboard item as text and gives it to IClipCallback instead of inserting it. With no callback,
 * every menu item, paste included, goes to AppCompatEditText.
 */
package com.talvino.inner.view.chatView;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 聊天输入框: 粘贴时把剪贴板文字交给 IClipCallback (由它把表情代码换成图片后插入), 没有回调时按默认方式粘贴
 */
public class TMEditText extends AppCompatEditText {
    private IClipCallback mCallBack;

    public TMEditText(Context context) {
        super(context);
    }

    public TMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(IClipCallback callBack) {
        mCallBack = callBack;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste && mCallBack != null) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            // An empty clipboard still falls through to return true, so nothing is pasted and the
            // callback is not called.
            if (clip != null && clip.getItemCount() > 0) {
                // coerceToText also turns a URI or intent item into text, so the callback always
                // receives a string.
                CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                mCallBack.onPaste(text.toString());
            }
            // Returning true marks paste as handled and skips the default insertion; the callback
            // must insert any text itself.
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    public interface IClipCallback {
        void onPaste(String clip);
    }
}
