/*
 * Searches the message history of one chat for a keyword and lists the matches, and tapping a
 * match opens the chat at that message. onCreate reads the isGroup flag and chat id from the
 * launching intent. initViews wires up the search box, cancel button and list, then calls
 * initData, which builds the adapter and raises the keyboard after a short delay. The search
 * callback queries the message store, drops duplicates and keeps only messages whose filtered text
 * contains the keyword, ignoring case. It hands the shared msgVm list to the adapter, and
 * onItemClick reads that same list by position, so the list and the adapter must stay in step.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.biz.chat.adapter.RecordSearchAdapter;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.util.viewmodel.RecordSearchInfoVm;
import com.talvino.inner.view.chatView.SearchAndDelView;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;

import java.util.ArrayList;
import java.util.List;

public class RecordSearchActivity extends NewBaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener,SearchAndDelView.SearchRecordListener{

    /**
     * Picks the group or person query in search, and the message type and chat_type_key in
     * onItemClick; it is false when the intent lacks the extra.
     */
    private boolean isGroup;
    private String chatId;
    private TextView cancle;
    private ListView mListview;
    private EmptyDataView emptyDataView;
    private SearchAndDelView searchAndDelView;
    private RecordSearchAdapter adapter;
    /**
     * Result rows. Cleared and refilled on each non-empty search, handed to the adapter, and
     * indexed by list position in onItemClick.
     */
    private List<RecordSearchInfoVm> msgVm = new ArrayList<RecordSearchInfoVm>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isGroup = this.getIntent().getBooleanExtra("isGroup",false);
        this.chatId = this.getIntent().getStringExtra("chatId");
    }

    @Override
    public void initViews(Context context, View rootView) {
        super.initViews(context, rootView);
        searchAndDelView = this.findViewById(R.id.search_view);
        searchAndDelView.setSearchRecordListener(this);
        cancle = this.findViewById(R.id.cancel_query);
        cancle.setOnClickListener(this);
        mListview = this.findViewById(R.id.list_view);
        emptyDataView = this.findViewById(R.id.view_data_empty);
        // initData runs only after every view is looked up, because it uses mListview,
        // emptyDataView and searchAndDelView.
        initData();
    }

    @Override
    public void initData() {
        super.initData();
        // The empty-state text is set before the adapter, which also receives emptyDataView, is
        // attached to the list.
        emptyDataView.setEmptyDataText(R.string.no_record_search);
        adapter = new RecordSearchAdapter(this,mListview,emptyDataView);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(this);
        searchAndDelView.getEditText().requestFocus();
        // Requesting focus does not open the soft keyboard by itself, so Utils.popKeyboard is
        // posted to the main thread 200 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
              Utils.popKeyboard(RecordSearchActivity.this,searchAndDelView.getEditText());
            }
        }, 200);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_search;
    }

    @Override
    public String getName() {
        return super.getName();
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
        int id = v.getId();
        // Only the cancel control closes the screen, but every click is still reported to the
        // analytics helper afterwards.
        if (id == R.id.cancel_query) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("chat_id_key", this.chatId);
        // The progress dialog is not closed by the opened screen; a timer hides it 500 ms after
        // ChatListActivity is started.
        mLayerHelper.showProgressDialog(R.string.searching);
        if(this.isGroup){
            // position indexes msgVm directly, so the adapter must show the same list in the same
            // order. Group rows carry a GroupMessageDB and the others a PersonMessage, which
            // matches how search built them.
            bundle.putString("chat_msg_id",this.msgVm.get(position).getGroupMessage().getSvrMsgId());
            bundle.putInt("chat_type_key", 1);
        }else{
            bundle.putString("chat_msg_id",this.msgVm.get(position).getPersonMessage().getSvrMsgId());
            bundle.putInt("chat_type_key", 0);
        }
        Intent intent = new Intent(this, ChatListActivity.class);
        // ChatListActivity receives the chat id, the server message id, chat type 1 for a group or
        // 0 for a person, and this flag string.
        bundle.putString("flag", "isFromRecordSerachActivity");
        intent.putExtras(bundle);
        startActivity(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLayerHelper.hideProgressDialog();
            }
        }, 500);
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    public void search(String searchValue) {
        //查询所有的聊天记录信息
        if(searchValue != null && !(searchValue.equals(""))){
            msgVm.clear();
            if(this.isGroup){
                // Store matches pass through removeDuplicateForGroupMsg and are then rechecked
                // against the text that filterMessage returns. A message is listed only if that
                // text contains the keyword ignoring case; for example the keyword "Hi" matches
                // filtered text "oh hi there".
                List<GroupMessageDB> groupMessageDBS = MTCoreData.getDefault().searchGroupMsgByKeyWord(MTCoreData.getDefault().getUserid(),this.chatId,searchValue);
                // A null result leaves msgVm empty, so the list shows no rows.
                if (groupMessageDBS != null){
                    List<GroupMessageDB> groupMessageDBList = MessageUtils.removeDuplicateForGroupMsg(groupMessageDBS);
                    for(GroupMessageDB groupMessageDB: groupMessageDBList){
                        if(MessageUtils.filterMessage(groupMessageDB.getMsg(),true).toLowerCase().contains(searchValue.toLowerCase())){
                            msgVm.add(new RecordSearchInfoVm(groupMessageDB));
                        }
                    }
                }
            }else{
                List<PersonMessage> personMessages = MTCoreData.getDefault().searchPersonMsgByKeyWord(MTCoreData.getDefault().getUserid(),this.chatId,searchValue);
                if (personMessages!=null) {
                    List<PersonMessage> personMessageList = MessageUtils.removeDuplicateForPersonMsg(personMessages);
                    for (PersonMessage personMessage: personMessageList) {
                        if(MessageUtils.filterMessage(personMessage.getMsg(),false).toLowerCase().contains(searchValue.toLowerCase())){
                            msgVm.add(new RecordSearchInfoVm(personMessage));
                        }
                    }
                }
            }
            // Once the list is rebuilt, focus and the keyboard are dropped so the results are
            // visible, and then the adapter gets the list and refreshes.
            searchAndDelView.getEditText().clearFocus();
            this.hideKeyBoard();
            adapter.setList(msgVm);
            adapter.notifyDataSetChanged();

        }else{
            ToastUtil.showOkToast(this, R.string.record_empty);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
