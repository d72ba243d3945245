/*
 * Shows a list of strings in a ListView and reports the position that was tapped. The adapter is
 * built in onCreate over the list given to the constructor, and it reads the list again on each
 * getCount and getView. A tap dismisses the dialog, then calls the listener set by
 * setOnItemSelectedListener, then reports the click to the analytics helper.
 */
package com.talvino.inner.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvino.inner.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * 菜单列表对话框: 点击一项回调它的位置, 然后关闭
 */
public class TMSelectListDialog extends Dialog {
    /**
     * Used to inflate each row.
     */
    private final Context mContext;
    /**
     * The caller's list object itself; adding to it or removing from it changes what the rows
     * show.
     */
    private final List<String> mList;
    /**
     * May stay null, and then a tap only dismisses and reports to analytics.
     */
    private SFSelectListDialogItemSelected mListener;

    public interface SFSelectListDialogItemSelected {
        void onItemSelected(int position);
    }

    public TMSelectListDialog(Context context, List<String> list) {
        super(context, R.style.TMDialog);
        this.mContext = context;
        this.mList = list;
    }

    public void setOnItemSelectedListener(SFSelectListDialogItemSelected listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_webview_item_select);
        ListView listView = findViewById(R.id.lv_select_data_container);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // A null list gives an empty list view instead of an exception.
                return mList == null ? 0 : mList.size();
            }

            @Override
            public String getItem(int position) {
                return mList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_webview_select, parent, false);
                ((TextView) view.findViewById(R.id.list_dialog_tv)).setText(getItem(position));
                // The divider is hidden on the last row only: with 3 items, rows 0 and 1 show it
                // and row 2 does not.
                view.findViewById(R.id.list_dialog_divider)
                        .setVisibility(position < getCount() - 1 ? View.VISIBLE : View.GONE);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal comes before the callback, so the dialog is already closing when the
                // listener runs.
                dismiss();
                if (mListener != null) {
                    // The position is the index into the list passed to the constructor.
                    mListener.onItemSelected(position);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }
}
