/*
 * Shows the room's participants as tiles spread over ViewPager pages of four, with a dot indicator
 * below, and passes AR overlay calls through to an ARFragment. mLayoutEntityList is a pool of
 * slots: allocCloudVideoView fills a free slot or grows the pool by four, and
 * recyclerCloudViewView empties one. dealWith orders the pool and turns each group of four slots
 * into a RendViewLinearLayout page for MyRoomAdapter. jumpCurrentItem rebuilds every page and
 * moves the pager, while the updata* methods choose between that full rebuild, a single-page
 * update, or only changing the page count and dots. initData must run before any method that uses
 * the pool or the adapter, and setWidthAndHight supplies the size handed to each page.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.tm.ar.ARFragment;
import com.tencent.liteav.demo.trtc.tm.layout.TMRoomVideoLayoutForMic;
import com.tencent.liteav.demo.trtc.tm.tm_remoteuser.TMUserInfoBean;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
* 房间界面容器
 */
public class GridViewPageLayout extends LinearLayout implements DotStatusListener, TMRoomVideoLayoutForMic.IVideoLayoutListener {

    /**
     * Pool of tile slots. A slot is free when its userId equals "", and recycling also sets its
     * streamType to -1. The pool grows four slots at a time and slots are never removed, so a
     * freed slot is reused by the next allocation.
     */
    private List<TRTCLayoutEntity> mLayoutEntityList;
    private Context mContext;
    /**
     * Index of the page now shown. It is set by onPageSelected and read by the refresh logic to
     * decide whether a change touches the visible page.
     */
    private int mPostion = 0;
    private ViewPager viewPager;
    private LinearLayout dot_contain;
    private MyRoomAdapter myTestAdapter;
    /**
     * Set when a user was added or removed but the page views were not rebuilt, only the page
     * count. jumpCurrentItem clears it, and while it is set, onPageSelected and
     * onPageScrollStateChanged rebuild the pages.
     */
    private boolean isAddAndDelFresh = false;
    /**
     * Number of pages last reported by the adapter through notifyAddDot; refreshDotBgStatus walks
     * this many dots.
     */
    private int dotCount;
    private int mCount = 0;
    private String mSelfUserId, mHostUserid;
    /**
     * Scratch lists shared by both reFreshList overloads and cleared at the start of each call.
     * The list returned by reFreshList(List) is list_new itself, so its contents change on the
     * next call.
     */
    private List<TRTCLayoutEntity> list_new = new ArrayList<>();
    private List<TRTCLayoutEntity> list_empty = new ArrayList<>();
    private List<TRTCLayoutEntity> list_list = new ArrayList<>();
    private FrameLayout rtc_room_fr;
    /**
     * Held weakly so this view does not keep the listener alive; the click callbacks check for a
     * cleared reference.
     */
    public WeakReference<IVideoLayoutForRoomListener> mWefListener;
    private ARFragment mArFragment;

    private TRTCCloud mTRTCCloud;

    /**
     * Page size handed to every RendViewLinearLayout built in dealWith; both stay 0 until
     * setWidthAndHight is called.
     */
    private int width_vp, hight_vp;

    public GridViewPageLayout(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public GridViewPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public void hideViewPage() {
        rtc_room_fr.setVisibility(View.GONE);
    }

    public void showViewPage() {
        rtc_room_fr.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates with a null parent and then adds the result as a child. Because of the null parent,
     * the root's layout_* attributes from XML are not applied. The page listener is registered
     * last, once viewPager has been found.
     */
    public void initView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.tm_lin_test_layout, null);
        rtc_room_fr = v.findViewById(R.id.rtc_room_fr);
        viewPager = v.findViewById(R.id.view_page);
        dot_contain = v.findViewById(R.id.dot_horizontal);
        addView(v);
        initListener();
    }

    /**
     * 主播增加AR视频图层
     */
    public void addARFragment(ARFragment.ARFragmentCallBack callBack) {
        // The host variant always creates a new fragment and overwrites any earlier reference. The
        // audience variant below only creates one when none is held.
        mArFragment = ARFragment.startHostARFragment(mContext, R.id.frame_layout, mHostUserid, mSelfUserId, callBack);
    }

    /**
     * 观众增加AR视频图层
     */
    public void addARFragment(ARFragment.AudienceDrawCallBack callBack) {
        // Repeated audience calls keep the first fragment, so the callback passed on later calls
        // is ignored.
        if (mArFragment == null) {
            mArFragment = ARFragment.startAudienceARFragment(mContext, R.id.frame_layout, mHostUserid, mSelfUserId, callBack);
        }
    }

    /**
     * 移除AR视频图层
     */
    public void removeARFragment() {
        // Clearing the reference turns every AR forwarder below into a no-op until a fragment is
        // added again.
        if (mArFragment != null) {
            ARFragment.removeARFragment(mContext, mArFragment);
            mArFragment = null;
        }
    }

    public void setAudienceCanDraw(boolean canDraw) {
        // This and the following forwarders do nothing when no AR fragment is attached, so they
        // can be called at any time.
        if (null == mArFragment) {
            return;
        }
        mArFragment.setAudienceCanDraw(canDraw);
    }

    public void setHostCanDraw(boolean canDraw) {
        if (null == mArFragment) {
            return;
        }
        mArFragment.setHostCanDraw(canDraw);
    }

    public void setArOperationUser(Map<String, Integer> markingUsers) {
        if (null == mArFragment) {
            return;
        }
        mArFragment.updateMarkingUser(markingUsers);
    }

    public void updateArAudioStatus(String userId, boolean isOn) {
        if (null == mArFragment) {
            return;
        }
        mArFragment.updateArAudioStatus(userId, isOn);
    }

    public void updateArVideoStatus(String userId, boolean isOn) {
        if (null == mArFragment) {
            return;
        }
        mArFragment.updateArVideoStatus(userId, isOn);
    }

    public void updateArAudioVolume(String userId, int volume) {
        if (null == mArFragment) {
            return;
        }
        mArFragment.updateArAudioVolume(userId, volume);
    }

    public void updateArSingleInfo(TMUserInfoBean userInfoBean) {
        if (null == mArFragment) {
            return;
        }
        mArFragment.updateArSingleInfo(userInfoBean);
    }

    public void updateArAllInfo() {
        if (null == mArFragment) {
            return;
        }
        mArFragment.initAudienceData();
    }

    public void onJoinArRoom(String userId) {
        if (null == mArFragment) {
            return;
        }
        mArFragment.addAndUpdateUserBean(userId);
    }

    public void onLeaveArRoom(String userId) {
        if (null == mArFragment) {
            return;
        }
        mArFragment.removeUserBeanRecycleList();
    }


    private void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The adapter and the dots are updated before any rebuild so they match the
                // selected page. jumpCurrentItem clears isAddAndDelFresh first, so any nested
                // selection it causes takes the else branch.
                mPostion = position;
                //刷新点位置
                if(myTestAdapter != null) {
                    myTestAdapter.setmPostion(position);
                }
                refreshDotBgStatus(mPostion);
                // With a change pending, the pages are always rebuilt. If the adapter's
                // judgementRecoveryItem reports the selected page, the view moves back one page
                // (for example page 2 to page 1), or stays at page 0; otherwise it stays where it
                // is.
                if (isAddAndDelFresh) {
                    if (myTestAdapter.judgementRecoveryItem(mPostion)) {
                        if (mPostion >= 1) {
                            jumpCurrentItem(mPostion - 1);
                        } else {
                            jumpCurrentItem(mPostion);
                        }
                    } else {
                        jumpCurrentItem(mPostion);
                    }
                }else{
                    // With no change pending, a rebuild happens only when judgementRecoveryItem is
                    // true, again stepping back one page unless already on page 0.
                    if (myTestAdapter.judgementRecoveryItem(mPostion)) {
                        if(mPostion == 0){
                            jumpCurrentItem(mPostion);
                        }else {
                            jumpCurrentItem(mPostion - 1);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle scroll state. When the user settles on the last page while a
                // change is pending and more than four users are present, the pages are rebuilt
                // and the pager moves one page further, onto the page the rebuild has just
                // created.
                if (state == 0 && myTestAdapter.getCount() == mPostion + 1) {
                    if (isAddAndDelFresh && getCurrentEntityTotal() > 4) jumpCurrentItem(mPostion + 1);
                }
            }
        });
    }

    /**
     * 设置容器宽高并刷新当前页
     * @param width_vp
     * @param hight_vp
     */
    public void setWidthAndHight(int width_vp, int hight_vp) {
        // The stored size only reaches pages built from now on, so the current pages are rebuilt
        // at once through jumpCurrentItem.
        this.width_vp = width_vp;
        this.hight_vp = hight_vp;
        jumpCurrentItem(mPostion);
    }

    /**
     * Creates the four-slot pool and an adapter that starts with no pages. The adapter gets this
     * view as its listener, which is how notifyAddDot receives page counts. An offscreen limit of
     * 1 keeps only the pages next to the current one alive.
     */
    public void initData(String uSelfUserId, String uHostUserId, TRTCCloud TRTCCloud) {
        this.mTRTCCloud = TRTCCloud;
        List<RendViewLinearLayout> item = new ArrayList<>();
        mSelfUserId = uSelfUserId;
        mHostUserid = uHostUserId;

        initEntityList(mContext);
        myTestAdapter = new MyRoomAdapter(mContext, item);
        viewPager.setAdapter(myTestAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(1);
        myTestAdapter.setListener(this);
    }

    /**
     * Replaces the pool with four new free slots. Each tile starts with no video view allocated,
     * reports clicks to this view, and has its front-camera control disabled.
     */
    public void initEntityList(Context context) {
        mLayoutEntityList = new ArrayList<>();
        for (int i = 0; i < 4; ++i) {
            TMRoomVideoLayoutForMic videoLayout = new TMRoomVideoLayoutForMic(context);
            videoLayout.updataAllocVideoView(false);
            videoLayout.setIVideoLayoutListener(this);
            videoLayout.setmEnableFrontCamera(false);
            TRTCLayoutEntity entity = new TRTCLayoutEntity();
            entity.layout = videoLayout;
            mLayoutEntityList.add(entity);
        }
    }

    /**
     * 查找指定用户和流类型对应的视频视图
     * @param userId
     * @param streamType
     */
    public TXCloudVideoView findCloudViewView(String userId, int streamType) {
        // Returns the video view of the first slot whose user and stream type both match, or null
        // when there is none.
        if (userId == null) {
            return null;
        }
        for(TRTCLayoutEntity entity: mLayoutEntityList) {
            if (entity.streamType == streamType && entity.userId.equals(userId)) {
                return entity.layout.getVideoView();
            }
        }
        return null;
    }

    /**
     * 分配空闲的视频视图,不足时再增加一页
     * @param userId
     * @param streamType
     * @param isNeedVideo
     * @return
     */
    public TXCloudVideoView allocCloudVideoView(String userId, int streamType, boolean isNeedVideo) {
        // Takes the first free slot and shows it as a video or audio tile according to
        // isNeedVideo. For example, with slots 0 to 3 taken, a fifth user makes the pool grow to
        // eight slots and lands in slot 4. The pager is not touched here; the caller follows up
        // with updataAddUserGridLayout.
        if (userId == null) {
            return null;
        }
        for(TRTCLayoutEntity entity: mLayoutEntityList) {
            if(entity.userId.equals("")) {
                mCount++;
                entity.userId = userId;
                entity.streamType = streamType;
                if(isNeedVideo){
                    entity.layout.updataAllocVideoView(true);
                }
                else {
                    entity.layout.updataAllocAudioView(true);
                }
                return entity.layout.getVideoView();
            }
        }
        // No free slot was found, so a page's worth of new slots is appended and the scan runs
        // again. That second scan finds the first new slot.
        List<TRTCLayoutEntity> mLayoutEntityList2 = addEntityList(4);
        mLayoutEntityList.addAll(mLayoutEntityList2);
        for(TRTCLayoutEntity entity: mLayoutEntityList) {
            if(entity.userId.equals("")) {
                entity.userId = userId;
                entity.streamType = streamType;
                if(isNeedVideo){
                    entity.layout.updataAllocVideoView(true);
                }
                else {
                    entity.layout.updataAllocAudioView(true);
                }
                return entity.layout.getVideoView();
            }
        }
        return null;
    }

    /**
     * 销毁view对象并非成员列表清理
     * @param userId
     * @param streamType
     */
    public int recyclerCloudViewView(String userId, int streamType) {
        // Frees the slot that matches both user and stream type. It returns the page index the
        // user was shown on, or -1 when nothing matched, and that index is what
        // updataRecyclerGridLayout expects as pos.
        if (userId == null) {
            return -1;
        }
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            if (entity.streamType == streamType && userId.equals(entity.userId)) {
                mCount--;
                // The page index must be taken before userId is cleared, because getIndex looks
                // the user up by id.
                int pOs = getIndex(userId);
                entity.layout.updataAllocVideoView(false);
                entity.userId = "";
                entity.streamType = -1;
                // The slot stays in the pool with its layout reset, ready to be reused by the next
                // allocation.
                entity.layout.updateAllStatus();
                return pOs;
            }
        }
        return -1;
    }

    /**
     * 更新视频和声音的状态
     * @param userId
     * @param isVideo
     */
    public void updateVideoStatus(String userId, boolean isVideo) {
        if (userId == null) {
            return;
        }
        for (TRTCLayoutEntity entity: mLayoutEntityList) {
            // Only the first visible slot held by this user is switched between video and audio
            // display.
            if (entity.layout.getVisibility() == View.VISIBLE && userId.equals(entity.userId)) {
                if(isVideo){
                    entity.layout.updataAllocVideoView(true);
                }
                else {
                    entity.layout.updataAllocAudioView(true);
                }
                entity.layout.setAudioAndVideoStatus(userId);
                break;
            }
        }
    }

    /**
     * 构造分页后的数据列表
     */
    public List<RendViewLinearLayout> dealWith() {
        // Example: self, host and four others plus two free slots give eight entries, which split
        // into two pages of four. Free slots are included and sorted last, so the last page can
        // show empty tiles. Each page also receives its own index i.
        List<TRTCLayoutEntity> DatesOne = reFreshList(mLayoutEntityList);
        List<RendViewLinearLayout> listItem = new ArrayList<>();
        if (DatesOne != null && DatesOne.size() > 0) {
            List<List<TRTCLayoutEntity>> lists_e = splitList(DatesOne, 4);
            for (int i = 0; i < lists_e.size(); i++) {
                List<TRTCLayoutEntity> list = lists_e.get(i);
                RendViewLinearLayout rendLayout = new RendViewLinearLayout(mContext);
                rendLayout.initData(mSelfUserId, mHostUserid, list, width_vp, hight_vp, i);
                listItem.add(rendLayout);
            }
        }
        return listItem;
    }

    /**
     * 增加用户刷新布局
     * 有主播或者自己时走全数据刷新方式
     * 普通用户走局部刷新方式.
     * @param userId
     */
    public void updataAddUserGridLayout(String userId) {
        // The self and host tiles are placed at the front of the ordering, so adding either one
        // shifts every other tile. That case rebuilds all pages.
        if(userId.equals(mSelfUserId) || userId.equals(mHostUserid)) {
            List<RendViewLinearLayout> items2 = dealWith();
            myTestAdapter.setData(items2);
            myTestAdapter.setRefreshCurPage(true);
            myTestAdapter.notifyDataSetChanged();
        }
        else {
            // A plain user whose tile falls on the visible page only needs that page redrawn.
            if(isRefresh(userId)){
                int pos = getIndex(userId);
                myTestAdapter.updataItem(pos);
            }
            else {
                // Otherwise only the page count changes. For example, a fifth user gives two
                // pages, and the dots are redrawn when the count grows past dotCount.
                // isAddAndDelFresh marks that the page views still need rebuilding.
                int newTotal = getCurrentEntityTotalPage(4);
                isAddAndDelFresh = true;
                myTestAdapter.setTotalPart(newTotal);
                if(newTotal > 1 && newTotal > dotCount) {
                    initPoint(dot_contain, newTotal, mPostion);
                }
            }
        }
    }

    /**
     * 判断是否需要刷新当前界面
     * @param userId
     * @return
     */
    private boolean isRefresh(String userId){
        // True when the user's tile belongs to the page now shown. An unknown user gives -1, which
        // never matches.
        int pos = getIndex(userId);
        return pos == mPostion;
    }

    /**
     * 获取列表中的位置
     * @param userId
     * @return
     */
    private int getIndex(String userId){
        // Uses the same ordering and four-per-page split as dealWith, so the result matches the
        // pages actually built. For example, with self, host, A, B and C, user C is fifth and
        // lands on page 1.
        List<TRTCLayoutEntity> DatesOne = reFreshList(mLayoutEntityList);
        if (DatesOne != null && DatesOne.size() > 0) {
            List<List<TRTCLayoutEntity>> lists_e = splitList(DatesOne, 4);
            for (int i = 0; i < lists_e.size(); i++) {
                List<TRTCLayoutEntity> list = lists_e.get(i);
                for(TRTCLayoutEntity data:list){
                    if(userId.equals(data.userId)){
                        return  i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * 有删除数据时局部刷新view
     * @param userId
     * @param pos
     */
    public void updataRecyclerGridLayout(String userId, int pos){
        // pos is the page the removed user was on, as returned by recyclerCloudViewView.
        if(pos == mPostion) {
            if(mPostion == 0) {
                // On page 0 with at most three users left, everyone still fits, so only that page
                // is redrawn. With more users left (say five), tiles from page 1 move forward, so
                // all pages are rebuilt and the view stays on page 0.
                int curCount = getCurrentEntityTotal();
                if(curCount <= 3){
                    myTestAdapter.updataItem(mPostion);
                }else {
                    jumpCurrentItem(0);
                }

            } else {
                // A true result from the adapter's updataItem moves the view one page back; both
                // page 1 and page 2 lead back toward page 0 here.
                boolean isDel = myTestAdapter.updataItem(mPostion);
                if (isDel) {
                    int next = mPostion;
                    if (mPostion > 1) {
                        next = mPostion - 1;
                    } else {
                        next = 0;
                    }
                    jumpCurrentItem(next);
                }
                else {
                    // If pages exist after the current one, tiles shift forward into the gap, so
                    // everything is rebuilt in place. On the last page the rebuild is only marked
                    // as pending.
                    int newTotal = myTestAdapter.getTotalPart();
                    if(newTotal > mPostion + 1)   jumpCurrentItem(mPostion);
                    else  isAddAndDelFresh = true;
                }
            }
        } else {
            // The removed user was on another page. Only the page count and dots are refreshed
            // now, and the dots are cleared when a single page remains.
            int newTotal = getCurrentEntityTotalPage(4);
            myTestAdapter.setTotalPart(newTotal);
            isAddAndDelFresh = true;
            if(newTotal == 1) dot_contain.removeAllViews();
            else if(newTotal > dotCount){
                initPoint(dot_contain, newTotal, mPostion);
            }
        }
    }

    /**
     * 重新构造排列后的列表
     * @param TestDatesOne
     */
    private List<TRTCLayoutEntity> reFreshList(List<TRTCLayoutEntity> TestDatesOne){
        // Occupied slots, those with a non-empty user and a stream type other than -1, come first
        // and free slots come last. Self is always inserted at index 0, while the host goes to
        // index min(1, size). So [host, A, self] becomes [self, host, A], but [A, host, self]
        // becomes [self, A, host].
        list_empty.clear();
        list_list.clear();
        list_new.clear();
        for(TRTCLayoutEntity tmUserInfoBean:TestDatesOne){
            if(tmUserInfoBean.userId.equals("") || tmUserInfoBean.streamType == -1){
                list_empty.add(tmUserInfoBean);
            }
            else
            if(tmUserInfoBean.userId.equals(mHostUserid) || tmUserInfoBean.userId.equals(mSelfUserId)){
                if(tmUserInfoBean.userId.equals(mSelfUserId)) list_list.add(0, tmUserInfoBean);
                else
                if(tmUserInfoBean.userId.equals(mHostUserid)) list_list.add(Math.min(1, list_list.size()), tmUserInfoBean);
            }
            else {
                list_list.add(tmUserInfoBean);
            }
        }

        list_new.addAll(list_list);
        list_new.addAll(list_empty);

        return list_new;
    }

    /**
     * 重新构造新数据列表,将为空的数据移到列表最后。
     */
    public void reFreshList(){
        list_empty.clear();
        list_list.clear();
        list_new.clear();
        for(TRTCLayoutEntity tmUserInfoBean : mLayoutEntityList){
            if(tmUserInfoBean.userId.equals("") || tmUserInfoBean.streamType == -1){
                list_empty.add(tmUserInfoBean);
            }
            else {
                list_list.add(tmUserInfoBean);
            }
        }
        list_new.addAll(list_list);
        list_new.addAll(list_empty);

        mLayoutEntityList.clear();
        mLayoutEntityList.addAll(list_new);
    }

    /**
     * 获取多少页
     * @return
     */
    private int getCurrentEntityTotalPage(int partSize) {
        // Counts slots with a non-empty user id, regardless of stream type, and splits them into
        // pages. For example, nine users give three pages, and no users give 0.
        List<TRTCLayoutEntity> lists = new ArrayList<>();
        for(TRTCLayoutEntity tmUserInfoBean:mLayoutEntityList){
            if(!tmUserInfoBean.userId.equals("")){
                lists.add(tmUserInfoBean);
            }
        }
        List<List<TRTCLayoutEntity>> k = splitList(lists, partSize);
        if(k != null && k.size() > 0){
            return k != null ? k.size() : 0;
        }
        else {
            return 0;
        }
    }

    /**
     * 获取总人数
     * @return
     */
    private int getCurrentEntityTotal() {
        // Number of slots holding a user id; a free slot has an empty id.
        List<TRTCLayoutEntity> lists = new ArrayList<>();
        for(TRTCLayoutEntity tmUserInfoBean:mLayoutEntityList){
            if(!tmUserInfoBean.userId.equals("")){
                lists.add(tmUserInfoBean);
            }
        }
        return lists.size();
    }
    /**
     * 跳转显示的界面
     * @param item
     */
    protected void jumpCurrentItem(int item) {
        // Clears the pending flag, builds every page again from the current pool, forces the
        // adapter to refresh, and then smooth-scrolls to the requested page.
        isAddAndDelFresh = false;

        List<RendViewLinearLayout> items2 = dealWith();
        myTestAdapter.setData(items2);
        myTestAdapter.setRefreshCurPage(true);
        myTestAdapter.notifyDataSetChanged();

        viewPager.setCurrentItem(item, true);
    }

    /**
     * 整理当前界面的用户列表
     * @param mPostion
     */
    protected void startCurrentItemVideo(int mPostion) {
        RendViewLinearLayout rendLayout = myTestAdapter.getCurrentView(mPostion);
        if (rendLayout != null) {
            List<TRTCLayoutEntity> mLayoutEntityList_adapter = rendLayout.getmLayoutEntityList();
            List<String> userList = new ArrayList<>();
            for(TRTCLayoutEntity rtcInfo : mLayoutEntityList_adapter) {
                if (rtcInfo.userId.equals("") && rtcInfo.userId.equals(mSelfUserId)) {
                    continue;
                }
                userList.add(rtcInfo.userId);
            }
            for (TRTCLayoutEntity rtcInfo : mLayoutEntityList) {
                if (!rtcInfo.userId.equals("") && !userList.contains(rtcInfo.userId)) {
                    rtcInfo.userId.equals(mSelfUserId);
                }
            }
        }
    }

    /**
     * 点改变状态
     * @param count
     * @param total
     * @param line
     */
    private void initPoint(LinearLayout count, int total, int line) {
        // Rebuilds the dot row from scratch: one 30x30 pixel image with 5 pixels of padding per
        // page, with the dot at index line shown as selected.
        count.removeAllViews();
        for (int i = 0; i < total; i++) {
            ImageView view = new ImageView(mContext);
            view.setLayoutParams(new LayoutParams(30, 30));
            count.setGravity(Gravity.CENTER_HORIZONTAL);
            if (i == line) {
                view.setImageResource(R.drawable.tm_rtc_indicator_viewpager_selector);
            } else {
                view.setImageResource(R.drawable.tm_rtc_indicator_viewpager_unselector);
            }
            view.setPadding(5, 5, 5, 5);
            count.addView(view);
        }
    }

    @Override
    public void notifyAddDot(int total) {
        // The adapter calls this after initData registers this view as its listener. The stored
        // count limits refreshDotBgStatus, and with one page or none the dot row is emptied.
        dotCount = total;
        myTestAdapter.setTotalPart(dotCount);
        if(dotCount > 1){
            initPoint(dot_contain, total, mPostion);
        }
        else {
            dot_contain.removeAllViews();
        }
    }

    public void refreshDotBgStatus(int line){
        // Stops at the first missing child, so a dotCount larger than the number of dots drawn
        // does not cause a cast of null.
        for (int i = 0; i < dotCount; i++) {
            ImageView imageView = (ImageView) dot_contain.getChildAt(i);
            if (imageView == null) {
                break;
            }
            if (i == line) {
                imageView.setImageResource(R.drawable.tm_rtc_indicator_viewpager_selector);
            } else {
                imageView.setImageResource(R.drawable.tm_rtc_indicator_viewpager_unselector);
            }
        }
    }

    /**
     * 停止所有人的流
     */
    public void muteAllRemoteVideo() {
        // Stops rendering for every user id found in the pool.
        for (TRTCLayoutEntity rtcInfo : mLayoutEntityList) {
            if (!rtcInfo.userId.equals("")) {
                mTRTCCloud.stopRemoteView(rtcInfo.userId);
            }
        }
    }

    /**
     * 恢复所有人的流
     */
    public void restartRemoteVideoViews() {
        for (TRTCLayoutEntity rtcInfo : mLayoutEntityList) {
            if (!rtcInfo.userId.equals("")) {
                // Starts rendering each user again into the video view of the slot they currently
                // hold.
                mTRTCCloud.startRemoteView(rtcInfo.userId, rtcInfo.layout.getVideoView());
            }
        }
    }

    @Override
    public void onClickFrontCameraForRoom(TMRoomVideoLayoutForMic entity, boolean isFrontCamera) {
        // The event is dropped when no listener is set or the listener has already been collected.
        IVideoLayoutForRoomListener listener = mWefListener != null ?  mWefListener.get() : null;
        if (listener != null) {
            listener.onClickFrontCameraForRoom(isFrontCamera);
        }
    }

    @Override
    public void onClickProfileForRoom(TMRoomVideoLayoutForMic entity, boolean isProfile) {
        IVideoLayoutForRoomListener listener = mWefListener != null ?  mWefListener.get() : null;
        if (listener != null) {
            // Maps the clicked tile back to its slot to find the user id, and ignores clicks from
            // tiles not in the pool.
            TRTCLayoutEntity controlEntity = findEntity(entity);
            if(controlEntity == null) return;
            listener.onClickProfileForRoom(controlEntity.userId, isProfile);
        }
    }

    private TRTCLayoutEntity findEntity(TMRoomVideoLayoutForMic entity) {
        for (TRTCLayoutEntity e : mLayoutEntityList) {
            if(e.layout == entity) {
                return e;
            }
        }
        return  null;
    }

    public void setIVideoLayoutListener(IVideoLayoutForRoomListener Listener) {
        if (Listener == null) {
            mWefListener = null;
        } else {
            mWefListener = new WeakReference<>(Listener);
        }
    }

    /**
     * Builds new free slots set up the same way as in initEntityList. They are only returned, so
     * the caller must add them to the pool.
     */
    public List<TRTCLayoutEntity> addEntityList(int pageSize) {
        List<TRTCLayoutEntity> listAdd = new ArrayList<>();
        for (int i = 0; i < pageSize; ++i) {
            TMRoomVideoLayoutForMic videoLayout = new TMRoomVideoLayoutForMic(mContext);
            videoLayout.updataAllocVideoView(false);
            videoLayout.setIVideoLayoutListener(this);
            videoLayout.setmEnableFrontCamera(false);
            TRTCLayoutEntity entity = new TRTCLayoutEntity();
            entity.layout = videoLayout;
            listAdd.add(entity);
        }
        return listAdd;
    }

    /**
     * 将一个list按每页4个拆分成多个list
     * @param source
     * @return
     */
    public List<List<TRTCLayoutEntity>> splitList(List<TRTCLayoutEntity> source, int n) {
        // Returns null for empty input, which callers check for. Otherwise it returns pages of up
        // to four entries as subList views of source. For example, ten entries give (10+3)/4 = 3
        // pages covering [0,4), [4,8) and [8,10).
        if (source == null || source.size() == 0) {
            return null;
        }
        List<List<TRTCLayoutEntity>> result = new ArrayList<>();
        int size = source.size();
        int pageCount = (size + 4 - 1) / 4;
        for (int page = 0; page < pageCount; page++) {
            int start = page * 4;
            int end = (page + 1) * 4;
            if (end > size) {
                end = size;
            }
            result.add(source.subList(start, end));
        }
        return result;
    }

    public void setAudioStatus(String userId) {
        TMRoomVideoLayoutForMic videoLayout = findCloudViewView(userId);
        if (videoLayout != null) {
            videoLayout.setAudioAndVideoStatus(userId);
        }
    }

    //按用户查找对应的视频布局
    public TMRoomVideoLayoutForMic findCloudViewView(String userId) {
        if (userId == null) {
            return null;
        }
        for(TRTCLayoutEntity entity: mLayoutEntityList) {
            if (entity.userId.equals(userId)) {
                return entity.layout;
            }
        }
        return null;
    }


    public void updateAudioVolume(String userId, int volume) {
        if (userId == null) {
            return;
        }
        // Updates the speaker indicator on every slot held by this user, not just the first one.
        for (TRTCLayoutEntity e : mLayoutEntityList) {
            if(!e.userId.equals("")){
                if (userId.equals(e.userId)) {
                    e.layout.updateSpeakerStatus(volume);
                }
            }
        }
    }

    //更新单个界面的用户状态
    public void updateSingleProfieName(String userId) {
        if (userId == null) {
            return;
        }
        for (TRTCLayoutEntity e : mLayoutEntityList) {
            if(!e.userId.equals("")){
                if (userId.equals(e.userId)) {
                    e.layout.setProfileInfo(userId);
                }
            }
        }
    }

    public void muteRemoteVideo(String userId, int streamType, boolean mute) {
        // Only the big stream is handled. Muting stops rendering; unmuting renders again into the
        // slot's view, and only if the user still holds a slot for that stream.
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            if (mute) {
                mTRTCCloud.stopRemoteView(userId);
            } else {
                TXCloudVideoView view = findCloudViewView(userId, streamType);
                if (view != null) {
                    mTRTCCloud.startRemoteView(userId, view);
                }
            }
        }
    }

    public void muteRemoteVideoStream(String userId, int streamType, boolean mute) {
        // Only the big stream type is muted or unmuted at the remote side; other stream types are
        // ignored.
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            mTRTCCloud.muteRemoteVideoStream(userId, mute);
        }
    }

    public void clearAllCircle() {
        if (mArFragment != null) {
            mArFragment.clearAllCircle();
        }
    }

    public void updateLocalCameraStatus(String userId, boolean isFront) {
        if (userId == null) {
            return;
        }
        TMRoomVideoLayoutForMic videoLayout = findCloudViewView(userId);
        if (videoLayout != null) {
            // A front camera shows the tile as video, otherwise it shows as audio; the flag is
            // then passed to the tile.
            if(isFront){
                videoLayout.updataAllocVideoView(true);
            }
            else {
                videoLayout.updataAllocAudioView(true);
            }
            videoLayout.setmDisFrontCamera(isFront);
        }
    }

    public void anchorFrozenScreen(boolean isFrozen) {
        // This and the two setters below only act while an AR fragment is attached.
        if (mArFragment != null) {
            mArFragment.anchorFrozenScreen(isFrozen);
        }
    }

    public void setAnchorARModuleType(int type) {
        if (mArFragment != null) {
            mArFragment.setAnchorARModuleType(type);
        }
    }

    public void setAudienceARModuleType(int type) {
        if (mArFragment != null) {
            mArFragment.setAudienceARModuleType(type);
        }
    }

}
