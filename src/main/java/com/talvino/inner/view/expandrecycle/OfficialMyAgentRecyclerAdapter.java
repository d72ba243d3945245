/*
 * Shows a two-level list as one flat RecyclerView list, in which each type-0 parent row may be
 * followed by a type-1 child row holding that parent's agency child infos. The adapter keeps the
 * caller's list as the live display list, and add and remove change it in place. It also keeps a
 * shallow snapshot, taken in the constructor or in setDataBeanList, that stays unchanged while
 * rows are inserted. initData walks that snapshot and passes each parent to the internal listener,
 * which finds the parent in the live list by case-insensitive name and inserts or removes the row
 * below it.
 */
package com.talvino.inner.view.expandrecycle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.impl.SpanTextCallBack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfficialMyAgentRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    /**
     * Same list object the caller passed in, not a copy, so insertions and removals here also
     * change the caller's list; item count, view types and bound items all come from it.
     */
    private List<DataBean> dataBeanList;
    /**
     * Snapshot of the parent rows used by initData; it holds the same DataBean objects as the live
     * list, so setExpand on an entry here is visible through the live list too.
     */
    private List<DataBean> sourceDataBeanList;
    private CopyOnWriteArrayList<Integer> list = new CopyOnWriteArrayList<>();
    private LayoutInflater mInflater;
    private Set<Integer> integerList = new HashSet<>();
    private SpanTextCallBack mSpanTextCallBack;

    public OfficialMyAgentRecyclerAdapter(Context context, List<DataBean> list, SpanTextCallBack spanTextCallBack) {
        this.context = context;
        this.dataBeanList = list;
        sourceDataBeanList = changeDataBean(list);
        mInflater = LayoutInflater.from(context);
        mSpanTextCallBack = spanTextCallBack;
    }

    /**
     * Clears the previous snapshot, which is this adapter's own copy and not the caller's list,
     * then takes a new one; no notify method is called here.
     */
    public void setDataBeanList(List<DataBean> dataBeanList) {
        if (GeneralUtils.isNotNull(sourceDataBeanList) && sourceDataBeanList.size() > 0) {
            sourceDataBeanList.clear();
        }
        this.dataBeanList = dataBeanList;
        sourceDataBeanList = changeDataBean(dataBeanList);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        View view;
        switch (viewType) {
            case 1://二级
                view = mInflater.inflate(R.layout.recycle_item_child_course_record, parent, false);
                baseViewHolder = new ChildViewHolder(context, view);
                break;
            case 0://一级
            default:
                view = mInflater.inflate(R.layout.recycleview_item_parent_course_record, parent, false);
                baseViewHolder = new ParentViewHolder(context, view);
                break;
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                ParentViewHolder parentViewHolder = (ParentViewHolder) holder;
                if (position == getItemCount() - 1) {
                    parentViewHolder.bindView(dataBeanList.get(position), position, itemClickListener, true);
                } else {
                    parentViewHolder.bindView(dataBeanList.get(position), position, itemClickListener, false);
                }
                break;
            case 1:
                ChildViewHolder childViewHolder = (ChildViewHolder) holder;
                if (position == getItemCount() - 1) {
                    childViewHolder.bindView(dataBeanList.get(position), position, true, mSpanTextCallBack);
                } else {
                    childViewHolder.bindView(dataBeanList.get(position), position, false, mSpanTextCallBack);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return dataBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own type field picks the layout, so each DataBean must carry 0 or 1 to be
        // bound.
        return dataBeanList.get(position).getType();
    }

    /**
     * 增加子项
     */
    public void add(DataBean dataBean, int position) {
        dataBeanList.add(position, dataBean);
        notifyItemInserted(position);
    }

    protected void remove(int position) {
        dataBeanList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 按名称获得该项所在的位置
     */
    protected int getCurrentPosition(String id) {
        for (int i = 0; i < dataBeanList.size(); i++) {
            if (id.equalsIgnoreCase(dataBeanList.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 按名称获得该项在源数据中的位置
     */
    protected int getSourceCurrentPosition(String id) {
        for (int i = 0; i < sourceDataBeanList.size(); i++) {
            if (id.equalsIgnoreCase(sourceDataBeanList.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }


    private ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onExpandChildren(DataBean dataBean) {
            //用名称去找到他所在位置
            int currentPosition = getCurrentPosition(dataBean.getName());

            DataBean childBean = getChildDataBean(dataBean);
            if (childBean == null) return;
            // If the name was not found, currentPosition is -1 and the child row goes in at index
            // 0.
            add(childBean, currentPosition + 1);
            // Rebinds every row so the holders below the insert get their shifted positions and
            // last flags.
            notifyDataSetChanged();
            //选中底部item ,滚动操作
            if (currentPosition == dataBeanList.size() - 2) {
                if (mOnScrollListener != null)
                    mOnScrollListener.scrollTo(currentPosition);
            }
        }

        @Override
        public void onHideChildren(DataBean dataBean) {
            int currentPosition = getCurrentPosition(dataBean.getName());
            if (dataBean.getChildBean() == null)
                return;
            // Removes the row directly after the parent without checking its type, so the parent
            // must currently be expanded.
            remove(currentPosition + 1);
            notifyDataSetChanged();
            //滚动操作
            if (mOnScrollListener != null)
                mOnScrollListener.scrollTo(currentPosition);
        }
    };

    /**
     * 获取二级目录内容
     */
    private DataBean getChildDataBean(DataBean dataBean) {
        // Builds a fresh type-1 row on every call, so it never returns null; only the parent's
        // child info list is copied in.
        DataBean bean = new DataBean();
        bean.setType(1);
        bean.setAgencyItemChildInfos(dataBean.getAgencyItemChildInfos());
        return bean;
    }

    /**
     * Iterating the snapshot keeps the loop stable while each call inserts into the live list;
     * parents A, B become A, A-child, B, B-child. A second call inserts another child row under
     * each parent.
     */
    public void initData() {
        //依次展开所有一级项
        if (itemClickListener != null) {
            for (int i = 0; i < sourceDataBeanList.size(); i++) {
                itemClickListener.onExpandChildren(sourceDataBeanList.get(i));
                sourceDataBeanList.get(i).setExpand(true);
            }
        }
    }

    private OnScrollListener mOnScrollListener;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void scrollTo(int p);
    }

    /**
     * Shallow copy: a new list holding the same DataBean references; a null list throws
     * NullPointerException in the loop.
     */
    public List<DataBean> changeDataBean(List<DataBean> list) {
        List<DataBean> mList = new ArrayList<>();
        for (DataBean dataBean : list) {
            mList.add(dataBean);
        }
        return mList;
    }
}
