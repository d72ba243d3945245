/*
 * Presents a list of strings. When one is tapped, it goes to a callback together with the URL
 * given at construction, and then the dialog dismisses. The inner adapter reads the dialog's list
 * directly, so the rows show exactly the list that was passed in.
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
 *  列表选择对话框
 */

public class TMItemSelectDialog extends Dialog {
    private ListView lvContainer;
    private SelectDialogItemCallBack callBack;
    private Context mcontext;
    private List<String> mList;
    private String mUrl;
    private TextView text_title;

    public interface SelectDialogItemCallBack{
        public void onItemSelected(String val,String url);
    }

    /**
     * Only this constructor sets the list, callback and URL that onCreate and the click handler
     * rely on.
     */
    public TMItemSelectDialog(Context context, SelectDialogItemCallBack callBack, List<String> list,String url) {
        super(context, R.style.TMDialog);
        this.mcontext=context;
        this.callBack=callBack;
        this.mList=list;
        this.mUrl=url;
    }

    public TMItemSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TMItemSelectDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_webview_item_select);
        lvContainer= (ListView) this.findViewById(R.id.lv_select_data_container);
        initView();
    }

    private void initView() {
        SelectDialogAdapter adapter=new SelectDialogAdapter();
        lvContainer.setAdapter(adapter);
        lvContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mList directly, because the adapter maps each row to the same
                // position in the list.
                String data=mList.get(position);
                callBack.onItemSelected(data,mUrl);
                // The selection is reported before the dialog dismisses, and the click is logged
                // to the analytics tracker afterwards.
                dismiss();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    public class SelectDialogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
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
            // A new row is inflated on every call; convertView is not reused.
            convertView = LayoutInflater.from(mcontext).inflate(
                    R.layout.item_webview_select, null);
            TextView tv = (TextView) convertView
                    .findViewById(R.id.list_dialog_tv);
            View divider = (View) convertView.findViewById(R.id.list_dialog_divider);
            tv.setText(getItem(position));
            // Every row except the last shows a divider. With three items, rows 0 and 1 show it
            // and row 2 hides it.
            if(position<getCount()-1){
                divider.setVisibility(View.VISIBLE);
            }else{
                divider.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

}
