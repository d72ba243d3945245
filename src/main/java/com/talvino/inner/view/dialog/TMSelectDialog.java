/*
 * Subclass that only narrows the callback type: its SelectDialogItemCallBack extends the parent's
 * interface, and the constructor passes every argument to TMItemSelectDialog unchanged.
 */
package com.talvino.inner.view.dialog;

import android.content.Context;

import java.util.List;

/**
 * 列表选择对话框, 与 TMItemSelectDialog 相同: 选中的项与构造时给的值一起回调
 */
public class TMSelectDialog extends TMItemSelectDialog {

    public interface SelectDialogItemCallBack extends TMItemSelectDialog.SelectDialogItemCallBack {
    }

    public TMSelectDialog(Context context, SelectDialogItemCallBack callBack, List<String> list, String value) {
        super(context, callBack, list, value);
    }
}
