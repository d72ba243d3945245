/*
 * Sets up a file search screen for one chat. initViews first reads the isGroup flag and chat id
 * from the launching intent, then gives the content RecyclerView a vertical LinearLayoutManager
 * and calls initData, which only defers to the base class.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;

public class RecordSearchFileActivity extends NewBaseActivity {
    private RecyclerView rcContent;
    private boolean    isGroup;
    private String     chatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews(Context context, View rootView) {
        super.initViews(context, rootView);
        initIntent();
        rcContent = this.findViewById(R.id.rc_search_file_content);
        rcContent.setLayoutManager(new LinearLayoutManager(this));
        initData();
    }

    /**
     * isGroup is false and chatId is null when the launching intent lacks those extras.
     */
    private void initIntent() {
        isGroup = this.getIntent().getBooleanExtra("isGroup", false);
        chatId = this.getIntent().getStringExtra("chatId");
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_search_file;
    }
}
