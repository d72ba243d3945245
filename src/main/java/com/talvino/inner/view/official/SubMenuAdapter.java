/*
 * Feeds sub-menu entries into a list view, showing each entry's menu name as one text row.
 * Inflated rows are reused: the text view is looked up once per new row and kept in a holder
 * stored in the row's tag.
 */
package com.talvino.inner.view.official;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvino.inner.R;

import greendao.gen.OfficialAccountSubMenu;

import java.util.List;

public class SubMenuAdapter extends BaseAdapter {
    /**
     * May be null. getCount then reports zero rows, so no row is ever requested.
     */
    private List<OfficialAccountSubMenu> list;
    private Context context;

    public SubMenuAdapter(Context context, List<OfficialAccountSubMenu> list) {
        this.context = context;
        this.list = list;
    }

    public List<OfficialAccountSubMenu> getList() {
        return list;
    }

    /**
     * Only swaps the reference. The caller still has to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setList(List<OfficialAccountSubMenu> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Only runs for a fresh row. A recycled row already carries its holder in the tag.
            view = LayoutInflater.from(context).inflate(R.layout.sub_listview_item, null);
            holder.subItemTv = (TextView) view.findViewById(R.id.sub_itme_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.subItemTv.setText(list.get(i).getMenuName());
        return view;
    }

    private class ViewHolder {
        TextView subItemTv;
    }
}
