/*
 * Adapts a list of groups, each holding a list of child messages (itemMsg), into an expandable
 * list. Group rows show a name, a message count and, for some groups, a highlighted "<全知晓>" link.
 * Child rows show their message either as plain text or with spans built by DealTxtUtils from the
 * child's key/value map. setData must supply the list before rows are drawn, because getGroupView
 * and getChildView read mlist without a null check. Clicking the link collects every map key found
 * in the group's messages and sends them, with the ids from setOtherData and the group URL,
 * through ChatUtils.sendOfficialHttpReq.
 */
package com.talvino.inner.view.expandList;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.impl.OfficialMyAgentClickListener;
import com.talvino.inner.activity.chat.impl.SpanTextCallBack;
import com.talvino.inner.bean.official.AgencyItemChildInfo;
import com.talvino.inner.bean.official.AgencyItemGroupInfo;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.DealTxtUtils;
import com.talvino.inner.util.LinkMovementClickMethod;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可扩展的ViewListview
 */

public class MyExtendableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * Groups to display; null until setData is called, and while it is null or empty the count
     * methods report zero.
     */
    private List<AgencyItemGroupInfo> mlist;
    private Context mContext;
    private SpanTextCallBack mSpanTextCallBack;
    private OfficialMyAgentClickListener listener;
    /**
     * These two ids are read only by the "<全知晓>" click request; child rows take their ids from
     * each child item instead.
     */
    private String officialId;
    private String svrMsgId;

    /**
     * The data list is not set here; the span callback goes to DealTxtUtils for child text, and
     * the listener is asked to show a loading dialog when the link is clicked.
     */
    public MyExtendableListViewAdapter(Context mContext, SpanTextCallBack mSpanTextCallBack, OfficialMyAgentClickListener listener) {
        this.mContext = mContext;
        this.mSpanTextCallBack = mSpanTextCallBack;
        this.listener = listener;
    }

    /**
     * 设置数据
     *
     * @param mlist
     */
    public void setData(List<AgencyItemGroupInfo> mlist) {
        // Keeps the caller's list reference; no change notification is sent from here.
        this.mlist = mlist;
    }

    public void setOtherData(String officialId, String svrMsgId) {
        this.officialId = officialId;
        this.svrMsgId = svrMsgId;
    }

    @Override
    public int getGroupCount() {
        // A null list and an empty list both give zero groups.
        if (mlist != null && mlist.size() > 0) {
            return mlist.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mlist != null && mlist.size() > 0) {
            // Assumes the group at this position has a non-null itemMsg list.
            return mlist.get(groupPosition).itemMsg.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (mlist != null && mlist.size() > 0) {
            return mlist.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mlist != null && mlist.size() > 0) {
            return mlist.get(groupPosition).itemMsg.get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the position itself, so it follows the row's place in the list, not the item
        // shown there.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // A fresh row inflates the layout and caches its TextViews in a holder; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_agent_partent_item, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.label_group_normal);
            groupViewHolder.tvShowReminderInfo = (TextView) convertView.findViewById(R.id.show_reminder_info_tv);
            groupViewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Reads mlist directly, so groupPosition must be a valid index into the list given to
        // setData.
        final AgencyItemGroupInfo agencyItemGroupInfo = mlist.get(groupPosition);
        //判断是否展示全知晓 type=1 全知晓
        if (agencyItemGroupInfo.type == 1 && GeneralUtils.isNotNullOrEmpty(agencyItemGroupInfo.getUrl())) {
            // The link is shown only for type 1 with a non-empty URL and when at least one child
            // message contains one of its own map keys, so a group whose messages match no key
            // stays without a link.
            List<String> list = getAllMsgKey(agencyItemGroupInfo);
            if (GeneralUtils.isNotNull(list) && list.size() > 0) {
                groupViewHolder.tvShowReminderInfo.setVisibility(View.VISIBLE);
                String str = "<全知晓>";
                setClickText(groupPosition, str, groupViewHolder.tvShowReminderInfo, agencyItemGroupInfo.getUrl());
            } else {
                // Hiding explicitly matters because a recycled row may still have the link visible
                // from an earlier group.
                groupViewHolder.tvShowReminderInfo.setVisibility(View.GONE);
            }
        } else {
            groupViewHolder.tvShowReminderInfo.setVisibility(View.GONE);
        }
        if (agencyItemGroupInfo.itemMsg.size() > 0) {
            groupViewHolder.tv_count.setVisibility(View.VISIBLE);
            // For a group with 3 children this shows "(3条)".
            groupViewHolder.tv_count.setText("(" + agencyItemGroupInfo.itemMsg.size() + "条)");
        } else {
            groupViewHolder.tv_count.setVisibility(View.GONE);
        }
        // Only type-1 names are cut: a 15-character name shows its first 12 characters followed by
        // "...", while other types show the full name.
        if (agencyItemGroupInfo.type == 1 && agencyItemGroupInfo.name.length() > 12) {
            groupViewHolder.tvTitle.setText(agencyItemGroupInfo.name.substring(0, 12) + "...");
        } else {
            groupViewHolder.tvTitle.setText(agencyItemGroupInfo.name);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_agent_child_item, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.expand_child);
            childViewHolder.line_view = convertView.findViewById(R.id.divider_line_child);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        final AgencyItemChildInfo detailInfo = mlist.get(groupPosition).itemMsg.get(childPosition);
        String msg = detailInfo.getMsg();
        Map<String, String> map = detailInfo.getMap();
        // A non-empty map gives span-styled text; a null or empty map gives plain text.
        if (map != null && map.size() > 0) {
            // The child's entries are copied into a new HashMap, so DealTxtUtils gets a separate
            // map rather than the child's own.
            Map<String, String> mapKeyAndValue = new HashMap<String, String>();
            exchangeInfo(mapKeyAndValue, map);
            String officialId = detailInfo.getOfficialAccountId();
            String svrMsgId = detailInfo.getSvrMsgId();
            SpannableString spannableString = DealTxtUtils.newInstans(mContext).differOfficialMsgLable(msg, mapKeyAndValue, mSpanTextCallBack, officialId, svrMsgId);
            childViewHolder.tvTitle.setText(spannableString);
            childViewHolder.tvTitle.setMovementMethod(LinkMovementClickMethod.getInstance());
            // The divider shows only under the last child of a group, so it marks where the group
            // ends.
            if (isLastChild) {
                childViewHolder.line_view.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.line_view.setVisibility(View.GONE);
            }
        } else {
            childViewHolder.tvTitle.setText(msg);
            if (isLastChild) {
                childViewHolder.line_view.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.line_view.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the group row's TextViews so findViewById runs once per inflated view.
     */
    static class GroupViewHolder {
        TextView tvTitle;
        TextView tvShowReminderInfo;
        TextView tv_count;
    }

    static class ChildViewHolder {
        TextView tvTitle;
        View line_view;
    }

    /**
     * Copies every entry of map into mapKeyAndValue, overwriting equal keys; a null or empty map
     * leaves the target unchanged.
     */
    public void exchangeInfo(Map<String, String> mapKeyAndValue, Map<String, String> map) {
        if (GeneralUtils.isNotNull(map) && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()
                    ) {
                mapKeyAndValue.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 给文本高亮
     */
    public void setClickText(final int groupPosition, String str, final TextView textView, final String url) {
        // The group is read when the row is bound and captured by the click listener below.
        final AgencyItemGroupInfo agencyItemGroupInfo = mlist.get(groupPosition);
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        // The color covers indices 1 to length-1, so the first and last characters keep the
        // default color; for "<全知晓>" (length 5) indices 1 to 4 color the three characters inside
        // the brackets.
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.app_main_color)), 1, style.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(style);
        // Each bind replaces the listener, so a recycled row always acts on the group it currently
        // shows.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyExtendableListViewAdapter.this.listener != null) {
                    // The loading dialog is requested before the URL check, so it is shown even
                    // when no request follows.
                    MyExtendableListViewAdapter.this.listener.showLoadingDialogView();
                }
                List<String> list = new ArrayList<String>();
                String notifyUrl = url;
                // With a null URL no request is sent, but the click is still reported to the
                // tracker below.
                if (GeneralUtils.isNotNull(notifyUrl)) {
                    // Keys from every child are appended in turn, so a key found in two messages
                    // appears twice in the list.
                    for (AgencyItemChildInfo agencyItemChildInfo : agencyItemGroupInfo.itemMsg
                            ) {
                        String msg = agencyItemChildInfo.getMsg();
                        Map<String, String> map = agencyItemChildInfo.getMap();
                        Map<String, String> mapKeyAndValue = new HashMap<String, String>();
                        MyExtendableListViewAdapter.this.exchangeInfo(mapKeyAndValue, map);
                        List<String> listItem = MyExtendableListViewAdapter.this.getMsgKey(msg, mapKeyAndValue);
                        if (listItem != null && listItem.size() > 0) {
                            list.addAll(listItem);
                        }
                    }
                    // Uses the adapter-wide ids from setOtherData, not the ids carried by each
                    // child.
                    ChatUtils.sendOfficialHttpReq(MyExtendableListViewAdapter.this.officialId, MyExtendableListViewAdapter.this.svrMsgId, notifyUrl, list);
                }
                // The click is reported to the Sensors Data tracker after it has been handled.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 根据要发送的信息，从map中找出keyItem
     *
     * @param msg
     */
    public List<String> getMsgKey(String msg, Map<String, String> mapKeyAndValue) {
        // Returns each map key that occurs as a substring of msg, in the HashMap's iteration
        // order; for msg "Pay A12" with keys "A12" and "B7" the result is ["A12"]. msg must be
        // non-null whenever the map has entries.
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, String> entity : mapKeyAndValue.entrySet()
                ) {
            String key = entity.getKey();
            if (msg.contains(key)) {
                list.add(key);
            }
        }
        return list;
    }

    /**
     * 获取所有的key
     *
     * @param agencyItemGroupInfo
     * @return
     */
    public List<String> getAllMsgKey(AgencyItemGroupInfo agencyItemGroupInfo) {
        // Performs the same key collection as the click handler; getGroupView uses the result only
        // to decide whether the link is shown.
        List<String> listAllItem = new ArrayList<String>();
        for (AgencyItemChildInfo agencyItemChildInfo : agencyItemGroupInfo.itemMsg
                ) {
            String msg = agencyItemChildInfo.getMsg();
            Map<String, String> map = agencyItemChildInfo.getMap();
            Map<String, String> mapKeyAndValue = new HashMap<String, String>();
            exchangeInfo(mapKeyAndValue, map);
            //根据要发送的信息，从map中找出keyItem
            List<String> listItem = getMsgKey(msg, mapKeyAndValue);
            if (listItem != null && listItem.size() > 0) {
                listAllItem.addAll(listItem);
            }

        }
        return listAllItem;
    }
}
