/*
 * Shows schedule entries as rows with a date line and a title, caching row views in a ViewHolder.
 * addList clears the list held by the adapter and refills it. That list is the same object the
 * constructor received, so the caller's list changes too. addList also switches between the empty
 * layout mLin_schedule and the list layout mList_lin.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.util.TimeHelper;

import greendao.gen.ScheduleInfo;

import java.util.List;

public class ConversonScheAdapter extends BaseAdapter
{
    private Context mContext;
    private List<ScheduleInfo> mList;
    private LinearLayout mLin_schedule;
    private LinearLayout mList_lin;

    public ConversonScheAdapter(Context context, LinearLayout lin_schedule, LinearLayout list_lin, List<ScheduleInfo>
            list)
    {
        mContext = context;
        // The list is kept by reference and must be non-null, because addList and getCount use it
        // directly.
        mList = list;
        mLin_schedule = lin_schedule;
        mList_lin =  list_lin;
    }

    public void addList(List<ScheduleInfo> list)
    {
        // Clearing first means empty or null input leaves the adapter with no items. In that case
        // notifyDataSetChanged is not called, and only the visibility swap takes effect.
        mList.clear();
        if(GeneralUtils.isNotNull(list) && list.size() > 0) {
            mLin_schedule.setVisibility(View.GONE);
            mList_lin.setVisibility(View.VISIBLE);
            mList.addAll(list);
            notifyDataSetChanged();
        }
        else {
            mLin_schedule.setVisibility(View.VISIBLE);
            mList_lin.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row looks up its two TextViews once and keeps them in the tag; a recycled row
        // reads the holder back.
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_cale_workbeanch, parent,
                    false);
            holder = new ViewHolder();
            holder.text_date = (TextView) convertView.findViewById(R.id.text_date);
            holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ScheduleInfo scheduleInfo = mList.get(position);

        // When start and end fall on the same day, the row shows one formatted start time;
        // otherwise it shows the start-to-end range.
        if(TimeHelper.getIsSameDay(scheduleInfo.getStartTime(), scheduleInfo.getEndTime()))
        {
            holder.text_date.setText(TimeHelper.getSheduleTimeForWorkBeanch(scheduleInfo.getStartTime()));
        }
        else
        {
            holder.text_date.setText(TimeHelper.getSheduleTimeForWorkBeanch(scheduleInfo.getStartTime(),
                    scheduleInfo.getEndTime()));
        }
        holder.text_title.setText(scheduleInfo.getTitle());

        return convertView;
    }

    /**
     * Holds the row's two text views so that getView skips findViewById on reuse.
     */
    class ViewHolder
    {
        TextView text_date, text_title;
    }
}
