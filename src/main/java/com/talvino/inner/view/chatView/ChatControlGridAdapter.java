/*
 * Adapts a list of OperationModel entries for an AdapterView grid, where each cell shows an image
 * and a label. getView inflates a cell only when no recycled view is passed in. It stores the
 * cell's two child views in a holder set as the view's tag, so recycled cells skip the view
 * lookups.
 */
package com.talvino.inner.view.chatView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvino.inner.R;

import java.util.List;

public class ChatControlGridAdapter extends BaseAdapter {

    private List<OperationModel> controlGridBeans;
    private Context mContext;

    public ChatControlGridAdapter(List<OperationModel> controlGridBeans, Context context) {
        this.controlGridBeans = controlGridBeans;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of throwing.
        return controlGridBeans == null ? 0 : controlGridBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return controlGridBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatControlGridHodler hodler;
        if (convertView == null) {
            hodler = new ChatControlGridHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_message_send_control_grid, parent, false);
            hodler.imageView = (ImageView) convertView.findViewById(R.id.chat_control_grid_image);
            hodler.textView = (TextView) convertView.findViewById(R.id.chat_control_grid_text);
            convertView.setTag(hodler);
        } else {
            hodler = (ChatControlGridHodler) convertView.getTag();
        }
        // The model's id is used as a drawable resource and set as the image background; it is not
        // an item id.
        hodler.imageView.setBackgroundResource(controlGridBeans.get(position).getId());
        hodler.textView.setText(controlGridBeans.get(position).getName());
        return convertView;
    }

    class  ChatControlGridHodler {
        ImageView imageView;
        TextView textView;
    }

}
