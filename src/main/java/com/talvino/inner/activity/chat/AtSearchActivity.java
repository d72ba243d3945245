/*
 * Lets the user pick a group member to @-mention and returns the choice to the calling screen.
 * initData reads the title and "chatid" extras, adds an "@all members" header row, loads and sorts
 * the group's users, and binds them to the list. Tapping a row, or an OK result from the local
 * search opened by the search bar, sets an OK result carrying "atname" and "userid" extras and
 * closes the screen.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.setting.LocalSearchInfoActivity;
import com.talvino.inner.constant.IntentAction;
import com.talvino.inner.util.GroupUserComparator;
import com.talvino.inner.util.viewmodel.AtSearchVm;
import com.talvino.inner.view.adapter.AtSearchAdapter;
import com.talvino.inner.view.chatView.SearchView;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.GroupUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AtSearchActivity extends NewBaseActivity implements View.OnClickListener{
    private ListView listView;
    /**
     * Group users in comparator order; atSearchVms below holds the order actually shown.
     */
    private ArrayList<GroupUser> list=new ArrayList<>();
    private AtSearchAdapter adapter;
    /**
     * Display order used by the adapter; its index i matches list position i + 1 because the
     * header takes position 0.
     */
    private ArrayList<AtSearchVm> atSearchVms = new ArrayList<>();
    private TMActionBar mHeader;
    private SearchView searchView;
    private String title;
    private String groupId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData dereferences mHeader and listView, which initViews assigns, so the views must
        // be bound before this call.
        initData();
    }

    @Override
    public void initViews(Context context, View v) {
        super.initViews(context, v);
        listView = (ListView) findViewById(R.id.atseachlistview);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        searchView = (SearchView) findViewById(R.id.search_bar);
        mHeader.setTMActionBarListener(this);
        searchView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any OK result that reaches this activity is relayed to
        // the caller; other results leave the picker open.
        switch (resultCode) {
            case RESULT_OK:
                // Pass the member picked in the local search back to the caller
                Intent intent=new Intent();
                intent.putExtra("atname",data.getStringExtra("atname"));
                intent.putExtra("userid",data.getStringExtra("userid"));
                setResult(RESULT_OK,intent);
                finish();
                break;
            default:
        }

    }


    @Override
    public void initData() {
        super.initData();
        title=getIntent().getStringExtra("title");
        groupId=getIntent().getStringExtra("chatid");
        mHeader.setActionTextTitle(title);

        View headview = LayoutInflater.from(this).inflate(R.layout.atsearch_headview_item,null);
        TextView tv = (TextView) headview.findViewById(R.id.headview_name_tv);
        tv.setText("@全体成员All");
        listView.addHeaderView(headview);

        List<GroupUser> temp_user = MTCoreData.getDefault().getAllGroupUsers(groupId);
        Collections.sort(temp_user, new GroupUserComparator());
        list.addAll(temp_user);
        // Users of type 2 are each inserted at index 0, so they come first in reverse of their
        // sorted order: sorted [A(2), B, C(2)] gives [A], then [A, B], then [C, A, B].
        for (GroupUser user : list) {
            AtSearchVm vm = new AtSearchVm(user);
            if (user.getUserType() == 2l) {
                atSearchVms.add(0, vm);
            } else {
                atSearchVms.add(vm);
            }
        }
        adapter=new AtSearchAdapter(this,atSearchVms);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "@all members" header view
                if (position == 0) {
                    Intent atAllintent = new Intent();
                    TextView tv = (TextView) view.findViewById(R.id.headview_name_tv);
                    atAllintent.putExtra("atname", tv.getText().toString());
                    // For the @all choice the group id stands in for a user id, so the caller gets
                    // the group id under "userid".
                    atAllintent.putExtra("userid", groupId);
                    AtSearchActivity.this.setResult(RESULT_OK, atAllintent);
                    AtSearchActivity.this.finish();
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                Intent intent = new Intent();
                // The mention name comes from the row's displayed text rather than from the
                // GroupUser.
                TextView tv = (TextView) view.findViewById(R.id.item_name_tv);
                intent.putExtra("atname", tv.getText().toString());
                // Subtracting 1 skips the header row: tapping position 3 reads atSearchVms.get(2).
                intent.putExtra("userid", atSearchVms.get(position - 1).getGroupUser().getFriendUserId());
                AtSearchActivity.this.setResult(RESULT_OK, intent);
                AtSearchActivity.this.finish();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_bar:
                Intent intent = new Intent(this, LocalSearchInfoActivity.class);
                intent.putExtra("groupid", groupId);
                intent.putExtra("isActivityFrom", IntentAction.atTAG);
                // onActivityResult does not look at this request code.
                startActivityForResult(intent, 101);
                break;
        }
        // Tracking runs for every click, including views whose id matches no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_at_search;
    }
}
