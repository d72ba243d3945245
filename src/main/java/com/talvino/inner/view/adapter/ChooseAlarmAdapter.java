/*
 * Lists alarm choices for a list view. The chosen row is marked with a check image, and every row
 * past the last one that still fits before the start time is grayed out and disabled. The
 * constructor turns the time left until startTime into that row limit once, and getView and
 * isEnabled both compare positions against it. Labels come from a map whose keys are the row
 * positions.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvino.inner.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChooseAlarmAdapter extends BaseAdapter {
    /**
     * Keys must run from 0 to size minus 1, since getCount uses the map size and rows look up
     * their labels by position.
     */
    private Map<Integer,String> mMap = new HashMap<>();
    private Context mContext;
    private int pos_choose = 0;
    /**
     * Last selectable row, computed once at construction and not recomputed while the adapter
     * lives.
     */
    private int pos;
    private long mStartTime;

    public ChooseAlarmAdapter(Context context, Map<Integer, String> map, long startTime){
        mContext = context;
        mMap = map;
        mStartTime = startTime;
        pos = getPosByTime(mStartTime);
    }

    public int getPosByTime(long startTime){
        Date date = new Date();
        // Example: a start 20 minutes ahead gives an interval of 1,200,000 ms, which falls in the
        // 15 to 30 minute band and returns 3; a start already passed gives a negative interval and
        // returns 0.
        long interval = startTime - date.getTime();
        if(interval < 5*60*1000){
            return 0;
        }else if(interval > 5*60*1000 && interval < 10*60*1000){
            return 1;
        }else if(interval > 10*60*1000 && interval < 15*60*1000){
            return 2;
        }else if(interval > 15*60*1000 && interval < 30*60*1000){
            return 3;
        }else if(interval > 30*60*1000 && interval < 60*60*1000){
            return 4;
        }else {
            return 5;
        }
    }

    public void setChoosePos(int choosePos) {
        pos_choose = choosePos;
    }

    @Override
    public int getCount() {
        return mMap.size();
    }

    @Override
    public Object getItem(int position) {
        return mMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_alarm,null);
            holder = new ViewHolder();
            holder.linearLayout = (LinearLayout)convertView.findViewById(R.id.frameContent);
            holder.imagView = (ImageView) convertView.findViewById(R.id.choose_img);
            holder.textView = (TextView) convertView.findViewById(R.id.choose_name);
            // The inflated text colors are saved so enabled rows can be reset after a recycled
            // view was grayed.
            holder.defaultTextColors = holder.textView.getTextColors();
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(position == pos_choose){
            holder.imagView.setVisibility(View.VISIBLE);
        }else {
            holder.imagView.setVisibility(View.GONE);
        }
        holder.textView.setText(mMap.get(position));
        if(position > pos){
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.conversion_color_for_time));
        }else {
            holder.textView.setTextColor(holder.defaultTextColors);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling rows past pos keeps them from being picked, matching their gray text in
        // getView.
        if(position > pos){
            return false;
        }
        return super.isEnabled(position);
    }

    public class ViewHolder{
        LinearLayout linearLayout;
        ImageView imagView;
        TextView textView;
        ColorStateList defaultTextColors;
    }
}
