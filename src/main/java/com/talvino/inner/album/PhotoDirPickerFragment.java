/*
 * Lists the photo directories held by the hosting PhotoPickerActivity and switches back to the
 * photo grid when one is tapped. initData creates and attaches the presenter, then builds the
 * adapter over the activity's dirs() list, so this fragment must be hosted by PhotoPickerActivity.
 * A tap shows the picker fragment and posts EventSwapDirectory carrying the tapped position over
 * EventBus.
 */
package com.talvino.inner.album;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseFragment;
import com.talvino.inner.biz.album.IDirectoryView;
import com.talvino.inner.biz.album.PhotoDirPickerPresenter;
import com.talvino.inner.biz.album.adapter.DirectoryListAdapter;
import com.talvino.inner.biz.album.event.EventSwapDirectory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import de.greenrobot.event.EventBus;

public class PhotoDirPickerFragment extends BaseFragment<PhotoDirPickerPresenter> implements IDirectoryView,AdapterView.OnItemClickListener{

    private ListView mDirsLv;
    private DirectoryListAdapter listAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_dir_picker;
    }

    @Override
    public void initViews(Context context, View view) {
        mDirsLv = (ListView) view.findViewById(R.id.directories_lv);
    }

    @Override
    public void initListeners() {
        mDirsLv.setOnItemClickListener(this);
    }


    @Override
    public void initData() {
        presenter = new PhotoDirPickerPresenter();
        presenter.attachView(this);
        // The cast fails unless the host activity is a PhotoPickerActivity.
        listAdapter = new DirectoryListAdapter(mGlideManager, ((PhotoPickerActivity) getActivity()).dirs());
        mDirsLv.setAdapter(listAdapter);
    }

    @Override
    public String getName() {
        return getString(R.string.photo_dir_picker_name);
    }

    @Override
    public void refreshDirs() {
        // The adapter exists only after initData, so a refresh that arrives earlier is ignored.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((PhotoPickerActivity) getActivity()).showPhotoPickerFragment();
        // The position is the row index in the directory list.
        EventBus.getDefault().post(new EventSwapDirectory(position));
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }
}
