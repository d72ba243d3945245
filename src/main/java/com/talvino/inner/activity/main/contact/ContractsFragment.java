/*
 * Shows the contacts screen as three swipeable pages (friends, groups, official accounts) inside a
 * ViewPager whose position is kept in step with a checkable navigation bar. onCreateView runs the
 * setup in a fixed order: initViews builds the page views, initHeaderView finds the header,
 * initData creates the adapters, registers them with the DataWatcher singleton and loads its
 * current data, and initListeners wires the clicks. Tapping a friend, group or official account
 * opens a chat or account screen for result with request code 105, which onActivityResult then
 * handles. The header's right button opens a popup menu that dims the host window until it is
 * dismissed.
 */
package com.talvino.inner.activity.main.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talvino.inner.ContractBind;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.CreateInit;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.chat.CreateGroupActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.search.allstaff.AllStaffSearchActivity;
import com.talvino.inner.activity.main.setting.SearchInfoActivity;
import com.talvino.inner.activity.officialaccount.OfficialAccountActivity;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.constant.IntentAction;
import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.view.CustomExpandableListView;
import com.talvino.inner.view.adapter.ContractGroupAdapter;
import com.talvino.inner.view.adapter.ContractOfficialAdapter;
import com.talvino.inner.view.adapter.FriendGroupAdapter;
import com.talvino.inner.view.adapter.ViewPagerAdapter;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.talvino.tm_mid_transform_lib.viewmodel.group.GroupInfoVM;
import com.talvino.tm_mid_transform_lib.viewmodel.pubnum.OfficialInfoVm;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class ContractsFragment extends Fragment implements CreateInit,
        View.OnClickListener, ViewPager.OnPageChangeListener,
        ExpandableListView.OnChildClickListener, TMActionBar.TMActionBarListener, AdapterView.OnItemClickListener {
    private static final String TAG = "ContractsFragment";

    /**
     * Holds the three page views in page order: index 0 is friends, 1 is groups and 2 is official
     * accounts. onPageSelected and onClick rely on these same indices.
     */
    private List<View> viewList;

    /**
     * Binding for the fragment layout. It is set in onCreateView, and initData, initListeners and
     * the page and tab handlers all read it.
     */
    private ContractBind dataBind = null;

    private CustomExpandableListView friendExpandlistView;

    private FriendGroupAdapter friendGroupAdapter;

    private CustomExpandableListView groupExpandListview;

    private ContractGroupAdapter groupAdapter;

    private ListView officialListview;

    private ContractOfficialAdapter officialAdapter;

    private MainActivity activity;

    public TMActionBar mHeader;

    /**
     * Only the most recently created menu popup is kept here, because each right-button press
     * builds a new one. disPopWindow dismisses this one.
     */
    private PopupWindow popupWindow;

    private ViewPagerAdapter viewPagerAdapter = null;

    private LinearLayout mFriendEmptyLl;

    private LinearLayout mGroupEmptyLl;

    private LinearLayout mOfficialEmptyLl;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contracts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding must be inflated first, because every later init step reads views from it.
        // attachToParent is false because the fragment framework adds the returned root itself.
        dataBind = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        // This call must come before initData, which hands viewList to the pager adapter and sets
        // adapters on the lists found here.
        initViews(getActivity(),container);
        // The header must be looked up before initData, which calls methods on mHeader without a
        // null check.
        initHeaderView(dataBind.getRoot());
        initData();
        initListeners();
        return dataBind.getRoot();
    }

    private void initHeaderView(View view){
        // The header is only configured when the layout contains sf_header; otherwise setup is
        // skipped here.
        mHeader = view.findViewById(R.id.sf_header);
        if(null != mHeader){
            setHeader();
            mHeader.setTMActionBarListener(this);
        }
    }

    @Override
    public void initViews(Context context,View view) {
        viewList = new ArrayList<View>();
        // Each page is inflated with no parent. The ViewPagerAdapter built from viewList in
        // initData later places these views in the pager.
        View v1 = (LayoutInflater.from(context)).inflate(R.layout.contract_friend_view, null, false);
        friendExpandlistView = v1.findViewById(R.id.friend_groups_list);
        // Triples the platform's default scroll friction, so a fling on this list slows down and
        // stops sooner than on a plain list. The groups list gets the same setting, but the
        // official list keeps the default.
        friendExpandlistView.setFriction(ViewConfiguration.getScrollFriction() * 3);
        // Each page has its own empty-state layout, which is passed into that page's adapter in
        // initData.
        mFriendEmptyLl = v1.findViewById(R.id.ll_friend_empty_data);
        View v2 = (LayoutInflater.from(context)).inflate(R.layout.contract_group_view, null, false);
        groupExpandListview = v2.findViewById(R.id.groups_list);
        groupExpandListview.setFriction(ViewConfiguration.getScrollFriction() * 3);
        mGroupEmptyLl = v2.findViewById(R.id.ll_group_empty_data);
        View v3 = (LayoutInflater.from(context)).inflate(R.layout.contract_official_view, null, false);
        officialListview = v3.findViewById(R.id.pubnum_groups_list);
        mOfficialEmptyLl = v3.findViewById(R.id.ll_pubnum_empty_data);

        viewList.add(v1);
        viewList.add(v2);
        viewList.add(v3);
    }

    @Override
    public void initListeners() {
        // Tab buttons move the pager, and the page listener checks the matching tab. Together
        // these keep both controls in step whichever one the user touches.
        dataBind.viewpager.addOnPageChangeListener(this);
        dataBind.friendGroups.setOnClickListener(this);
        dataBind.groups.setOnClickListener(this);
        dataBind.pubnum.setOnClickListener(this);
        dataBind.searchView.setOnClickListener(this);
        friendExpandlistView.setOnChildClickListener(this);
        groupExpandListview.setOnChildClickListener(this);
        // The official list is a plain ListView, so its taps arrive through onItemClick instead of
        // onChildClick.
        officialListview.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        mHeader.setActionLeftVisible(View.GONE);
        mHeader.setActionRightDrawable(R.drawable.icon_contact_add);
        mHeader.setActionTextTitle(getName());
        mHeader.showTitleBottonDiverInVisiable();
        mHeader.setActionLeftVisible(View.GONE);

        // Three separate footers are inflated because one view can only be attached to one parent.
        // Each list therefore needs its own footer instance.
        View footView1 = (LayoutInflater.from(getActivity()))
                .inflate(R.layout.list_foot_conversion, null);
        View footView2 = (LayoutInflater.from(getActivity()))
                .inflate(R.layout.list_foot_conversion, null);
        View footView3 = (LayoutInflater.from(getActivity()))
                .inflate(R.layout.list_foot_conversion, null);
        viewPagerAdapter = new ViewPagerAdapter(viewList);

        groupAdapter = new ContractGroupAdapter(getActivity(), groupExpandListview, mGroupEmptyLl);
        // Registers the adapter with the DataWatcher singleton, which keeps a reference to it.
        // Later data changes can then reach this list outside this fragment.
        DataWatcher.getInstance().setContractGroupAdapter(groupAdapter);
        View groupHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.item_group_parent_header, groupExpandListview, false);
        groupExpandListview.setHeaderView(groupHeaderView);
        // The footer is added before setAdapter, which older ListView versions require when adding
        // footers.
        groupExpandListview.addFooterView(footView1);
        groupExpandListview.setAdapter(groupAdapter);
        // Seeds the adapter with whatever group data DataWatcher already holds, so the page is
        // filled before any later update arrives.
        groupAdapter.setDataSrc(DataWatcher.getInstance().getAllGroupDividesVM());
        groupAdapter.notifyDataSetChanged();

        friendGroupAdapter = new FriendGroupAdapter(getActivity(), friendExpandlistView, mFriendEmptyLl);
        DataWatcher.getInstance().setFriendGroupAdapter(friendGroupAdapter);
        View friendHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.item_friend_list_header_view, friendExpandlistView, false);
        friendExpandlistView.setHeaderView(friendHeaderView);
        friendExpandlistView.addFooterView(footView2);
        friendExpandlistView.setAdapter(friendGroupAdapter);
        friendGroupAdapter.setDataSrc(DataWatcher.getInstance().getAllFriendGroupsVM());
        friendGroupAdapter.notifyDataSetChanged();

        officialAdapter = new ContractOfficialAdapter(getActivity(), officialListview, mOfficialEmptyLl);
        DataWatcher.getInstance().setOfficialAdapter(officialAdapter);
        officialListview.addFooterView(footView3);
        officialListview.setAdapter(officialAdapter);
        // The official adapter uses setData, while the two expandable adapters use setDataSrc. All
        // three then get notifyDataSetChanged to redraw.
        officialAdapter.setData(DataWatcher.getInstance().getAllOfficialInfoVm());
        officialAdapter.notifyDataSetChanged();

        dataBind.viewpager.setAdapter(viewPagerAdapter);
        // Checks the friends tab to match page 0, which the pager shows first after setAdapter.
        dataBind.friendGroupsNavigation.check(R.id.friend_groups);
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public String getName() {
        return getString(R.string.contact);
    }

    public String getLeftTxt() {
        return "";
    }

    @Override
    public boolean isFragmentActivity() {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment assumes it is hosted by MainActivity. Any other host makes this cast throw
        // ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Runs when a swipe or setCurrentItem settles on a page and checks the tab for that index.
     * Positions outside 0 to 2 match no case and leave the bar unchanged.
     */
    @Override
    public void onPageSelected(int pos) {
        switch (pos) {
            case 0:
                dataBind.friendGroupsNavigation.check(R.id.friend_groups);
                break;
            case 1:
                dataBind.friendGroupsNavigation.check(R.id.groups);
                break;
            case 2:
                dataBind.friendGroupsNavigation.check(R.id.pubnum);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first three cases are the popup menu items wired in getPopupWindow. Each one
            // starts its screen and then dismisses the popup.
            case R.id.add_friend_ll: {
                startActivity(new Intent(getActivity(), SearchInfoActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                disPopWindow();
            }
            break;
            case R.id.add_group_ll:
                Intent intent = new Intent(getActivity(), SearchInfoActivity.class);
                // The same search screen is reused here. The isGroup flag tells it to search for
                // groups instead of friends.
                intent.putExtra("isGroup", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                disPopWindow();
                break;
            case R.id.creat_group_ll:
                Intent intentGroup = new Intent(getActivity(), CreateGroupActivity.class);
                intentGroup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentGroup.putExtra("isActivityFrom", IntentAction.createGroupTAG);
                startActivity(intentGroup);
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                disPopWindow();
                break;
            case R.id.friend_groups:
                // The second argument requests a smooth scroll. When the pager settles,
                // onPageSelected re-checks this same tab.
                dataBind.viewpager.setCurrentItem(0, true);
                break;
            case R.id.groups:
                dataBind.viewpager.setCurrentItem(1, true);
                break;
            case R.id.pubnum:
                dataBind.viewpager.setCurrentItem(2, true);
                break;
            case R.id.search_view: {
                startActivity(new Intent(getActivity(), AllStaffSearchActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
            break;
            default:
                break;
        }
        // This analytics call runs for every click, including ids that fall to the default case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onChildClick(ExpandableListView listView,
                                View childView, int groupPosition, int childPosition, long childId) {
        // The expandable list's own id tells the two lists apart, because this fragment listens to
        // both.
        switch (listView.getId()) {
            case R.id.friend_groups_list: {
                FriendInfoVM friendInfoVM = (FriendInfoVM) friendGroupAdapter.getChild(groupPosition, childPosition);
                Bundle bd = new Bundle();
                String friendId = friendInfoVM != null ? friendInfoVM.getFriend().getFriendUserId() : null;
                // Device friends and normal friends both open ChatListActivity with the same
                // extras, except chat_type_key: 4 for a device and 0 for a person.
                if (friendInfoVM.isDevice()) {
                    Intent friendDeviceIntent = new Intent(getActivity(), ChatListActivity.class);
                    bd.putInt("chat_type_key", 4);
                    bd.putString("chat_id_key", friendId);
                    bd.putString("flag", "friendGroupFragment");
                    friendDeviceIntent.putExtras(bd);
                    // Request code 105 is the only code onActivityResult acts on. All three list
                    // handlers launch with it.
                    startActivityForResult(friendDeviceIntent, 105);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    Intent intent = new Intent(getActivity(), ChatListActivity.class);
                    bd.putInt("chat_type_key", 0);
                    bd.putString("chat_id_key", friendId);
                    bd.putString("flag", "friendGroupFragment");
                    intent.putExtras(bd);
                    startActivityForResult(intent, 105);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
            break;
            case R.id.groups_list: {
                GroupInfoVM groupInfo = (GroupInfoVM) groupAdapter.getChild(groupPosition, childPosition);
                String groupId = groupInfo != null ? groupInfo.getGroupId() : null;
                Intent intent = new Intent(getActivity(), ChatListActivity.class);
                Bundle bd = new Bundle();
                // Group chats use chat_type_key 1 and flag groupFragment, so the chat screen can
                // tell them from friend chats, which use 0 or 4.
                bd.putInt("chat_type_key", 1);
                bd.putString("chat_id_key", groupId);
                bd.putString("flag", "groupFragment");
                intent.putExtras(bd);
                startActivityForResult(intent, 105);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
            break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(listView, childView, groupPosition, childPosition);
        // Returning true marks the child click as handled.
        return true;
    }


    public void setHeader() {
        mHeader.setActionLeftTxt(getLeftTxt());
    }

    @Override
    public void finishBtnClick() {
    }

    @Override
    public void leftBtnClick() {
        finishBtnClick();
    }

    @Override
    public void secRightClick() {
    }

    @Override
    public void rightBtnClick() {
        // Each press builds and shows a fresh popup rather than reusing an earlier one.
        getPopupWindow();
    }

    private void getPopupWindow() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.popupwindow, null);
        //添加好友
        view.findViewById(R.id.add_friend_ll).setOnClickListener(this);
        //添加群
        view.findViewById(R.id.add_group_ll).setOnClickListener(this);
        view.findViewById(R.id.creat_group_ll).setOnClickListener(this);
        // The popup is a fixed 140 by 155 dp, converted to pixels for the current screen density.
        popupWindow = new PopupWindow(view, DensityUtil.dip2px(140), DensityUtil.dip2px(155));
        // A background drawable is set so that, together with focusable and outside-touchable, a
        // tap outside the popup or the back key dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true); // 设置同意在外点击消失
        WindowManager.LayoutParams params;
        params = this.getActivity().getWindow().getAttributes();
        // Dims the whole host window to 70% opacity while the popup is open. The dismiss listener
        // below restores it to 1.
        params.alpha = 0.7f;
        this.getActivity().getWindow().setAttributes(params);
        popupWindow.update();
        // The popup drops below the header's ll_more view, shifted 83 dp to the left and 10 dp up
        // from that anchor's bottom-left corner.
        popupWindow.showAsDropDown(mHeader.findViewById(R.id.ll_more), DensityUtil.dip2px(-83), DensityUtil.dip2px(-10));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params;
                // The window is re-read at dismiss time and restored to full opacity, however the
                // popup was closed.
                params = ContractsFragment.this.getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                ContractsFragment.this.getActivity().getWindow().setAttributes(params);
            }
        });
    }

    private void disPopWindow() {
        // The check covers clicks that arrive before any popup has been created.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other request codes are ignored. Only launches made with 105 from this
        // fragment are handled.
        if (requestCode != 105) {
            return;
        }
        switch (resultCode) {
            // With result code 100, the activityResult extra decides what happens. If it is true,
            // nothing happens. If it is false, or the result code is anything else (for example a
            // cancelled result of 0), MainActivity is started and finishBtnClick runs.
            case 100:
                Boolean bool = data.getBooleanExtra("activityResult", false);
                if (bool) {
                    return;
                } else {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    finishBtnClick();
                }
                break;
            default:
                startActivity(new Intent(getActivity(), MainActivity.class));
                finishBtnClick();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row sits after the last account, at position getCount(), so taps on it stop
        // here. For example, with 3 accounts, rows 0 to 2 open an account and row 3, the footer,
        // does nothing.
        if (position >= officialAdapter.getCount()) {
            return;
        }
        OfficialInfoVm officialInfoVm = (OfficialInfoVm) officialAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), OfficialAccountActivity.class);
        Bundle bd = new Bundle();
        // Official accounts use their own extra keys and chat type 3. They also pass the account
        // name as a default title for OfficialAccountActivity.
        bd.putInt("official_chat_type_key", 3);
        bd.putString("official_chat_id_key", officialInfoVm.getOfficialId());
        bd.putString("official_chat_default_name", officialInfoVm.getOfficialName());
        intent.putExtras(bd);
        startActivityForResult(intent, 105);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports visibility changes to the SensorsData analytics helper, as onResume and
        // onHiddenChanged also do.
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

}
