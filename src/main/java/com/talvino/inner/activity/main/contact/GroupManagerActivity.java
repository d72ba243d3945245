/*
 * Shows the management screen for one group and sends taps on to the rename, admin and transfer
 * screens. onCreate binds the views and sets up the header. onResume reloads the group from the
 * local database on each resume, using the "group_id" extra, then fills the name label and hides
 * the transfer and rename rows for groups whose category is "DEPT". Every row passes groupId on to
 * the next screen. A transfer screen that returns result code 1000 for request 998 also closes
 * this one.
 */
package com.talvino.inner.activity.main.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.viewmodel.GroupDetailVm;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Group;

public class GroupManagerActivity extends NewBaseActivity implements View.OnClickListener {
    private RelativeLayout group_name_rel;
    private RelativeLayout set_group_manager_rel;
    private RelativeLayout transfer_group_rel;
    private TextView group_name_text;//群名称
    private String groupId = "";
    private String groupCategory;
    private String deptId;

    private GroupDetailVm groupDetailVm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before initData and initListener, because both dereference mHeader
        // and the row fields.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findView();
        initData();
        initListener();

    }

    private void initListener() {
        mHeader.setTMActionBarListener(this);
        group_name_rel.setOnClickListener(this);
        set_group_manager_rel.setOnClickListener(this);
        transfer_group_rel.setOnClickListener(this);
    }

    private void findView() {
        mHeader = findViewById(R.id.sf_header);
        group_name_rel = findViewById(R.id.group_name_rel);
        set_group_manager_rel = findViewById(R.id.set_group_manager_rel);
        transfer_group_rel = findViewById(R.id.transfer_group_rel);
        group_name_text = findViewById(R.id.group_name_text);
    }

    @Override
    public void initData() {
        // The right action is disabled and hidden, leaving only the left back action, which
        // leftBtnClick handles by finishing.
        mHeader.setRightActionEnableStatus(false);
        mHeader.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));
        mHeader.setActionRightVisible(View.GONE);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionTextTitle(getString(R.string.group_manage));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume rather than once in onCreate, coming back from the
        // rename screen reloads the group from the database and refreshes the name label.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupDetailVm = new GroupDetailVm();
            groupId = bundle.getString("group_id");
            Group group = MTCoreData.getDefault().findGroupInfoFromDB(DataWatcher.getInstance().getUserId(), groupId);
            // setGroup and the label update only happen when a group is found and its status
            // equals the GROUP_ENABLE name; otherwise the label keeps its layout text.
            if(group != null && group.getMyGroupStatus().equals(Messages.MyGroupStatus.GROUP_ENABLE.name())) {
                groupDetailVm.setGroup(group);
                group_name_text.setText(groupDetailVm.getGroup().getGroupName());
                groupCategory = groupDetailVm.getGroup().getGroupCategory();
                deptId = groupDetailVm.getGroup().getDeptId();
                // For department groups only the admin row stays visible.
                if (groupCategory.equals("DEPT")) {
                    transfer_group_rel.setVisibility(View.GONE);
                    group_name_rel.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_manager;
    }

    @Override
    public void leftBtnClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The rename row needs a loaded group, since its current name is passed as the starting
        // text, and "GroupName" tells the editor which field to change and which title to show.
        if (id == R.id.group_name_rel && groupDetailVm != null && groupDetailVm.getGroup() != null) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("group_id", groupId);
            bundle1.putString("group_remark_or_nickname", groupDetailVm.getGroup().getGroupName());
            bundle1.putString("isfromActivity", "GroupName");
            startActivity(GroupRemarkAndNickNameActivity.class, bundle1);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        } else if (id == R.id.set_group_manager_rel) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("group_id", groupId);
            startActivity(AddGroupAdminActivity.class, bundle1);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        } else if (id == R.id.transfer_group_rel) {
            // Started for a result so that onActivityResult can close this screen when the
            // transfer screen returns result code 1000.
            Intent intent = new Intent(this, TransferGroupActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("group_id", groupId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 998);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        // Every tap reaches the tracking helper, including taps that matched no row or whose guard
        // failed.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code leaves this screen open.
        if (requestCode == 998 && resultCode == 1000) {
            finish();
        }
    }

}
