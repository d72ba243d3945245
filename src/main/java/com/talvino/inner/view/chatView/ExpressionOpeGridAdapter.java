/*
 * Shows one image cell per OperationModel in the given list, using the model's getId() as a
 * drawable resource id. Each cell is inflated once and then reused through a ViewHolder kept in
 * the view's tag, so only the image is set again for each position.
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

public class ExpressionOpeGridAdapter extends BaseAdapter {

    /**
     * Kept by reference, so getCount and getItem read the caller's list as it currently is; after
     * the list changes, notifyDataSetChanged is needed before the grid redraws.
     */
    private List<OperationModel> mList;
    private Context mContext;

    public ExpressionOpeGridAdapter(Context context, List<OperationModel> list){
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public OperationModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null){
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout params of the XML root are not applied
            // when the cell is created.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.face_image, null);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.item_operate_iv);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OperationModel icon = getItem(position);
        viewHolder.iv.setImageResource(icon.getId());
        return convertView;
    }

    class ViewHolder {
        ImageView iv;
        TextView tv;
    }
}
