/*
 * Shows a preview of chat text at a chosen font level: row 0 is a right-side bubble with the
 * user's own avatar, and every other row is a left-side bubble. All rows use a dip text size
 * derived from level. adjustSize changes the level and redraws the whole list.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.util.GlideUtil;

import java.util.List;

public class FontSizeAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> contents;
    /**
     * 字体大小级别,字号为16+level*2
     */
    private int level = 0;

    public FontSizeAdapter(Context context,List<String> contents,int level){
        this.mContext = context;
        this.contents = contents;
        this.level = level;
    }


    /**
     * Only the size changes. The text contents stay as they were given to the constructor.
     */
    public void adjustSize(int level){
        this.level = level;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A recycled row keeps its ViewHolder in the tag, so each view is looked up only once.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.font_size_item, null);
            holder = new ViewHolder();
            holder.rightContent = (TextView) convertView.findViewById(R.id.right_content_tv);
            holder.leftContent = (TextView) convertView.findViewById(R.id.left_content_tv);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.left_head_iv);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.right_head_iv);
            holder.rightRel = (RelativeLayout) convertView.findViewById(R.id.font_size_right_rel);
            holder.leftRel = (RelativeLayout) convertView.findViewById(R.id.font_size_left_rel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //0代表右边的预览
        if(position == 0){
            // Both bubbles are toggled on every bind because a recycled row may have shown the
            // other side before.
            holder.leftRel.setVisibility(View.GONE);
            holder.rightRel.setVisibility(View.VISIBLE);
            holder.rightContent.setText(contents.get(position));
            holder.rightContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16+level*2);
            // The avatar is loaded only when the account has a non-empty head id. Otherwise no
            // load is started for the right icon.
            if(GeneralUtils.isNotNullOrEmpty(MTCoreData.getDefault().getSelfInfo().getAccount().getUserHeadId())){
                String headTypeStr = MTCoreData.getDefault().getSelfInfo().getAccount().getUserHeadType().toString();

                String userHeadId =  MTCoreData.getDefault().getSelfInfo().getAccount().getUserHeadId();
                GlideUtil.loadFriendHeadImgByType(mContext, headTypeStr, userHeadId, holder.rightIcon);
            }
        } else {
            holder.rightRel.setVisibility(View.GONE);
            holder.leftRel.setVisibility(View.VISIBLE);
            holder.leftContent.setText(contents.get(position));
            // The left bubble uses the same size formula, so all rows change together when
            // adjustSize runs.
            holder.leftContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16+level*2);
        }
        return convertView;
    }

    class ViewHolder{
        TextView rightContent,leftContent;
        ImageView leftIcon,rightIcon;
        RelativeLayout leftRel,rightRel;
    }
}
