/*
 * Shows the photo paths passed in the launching intent as a swipeable pager and lets the user
 * untick or retick each photo before confirming. A map from page position to a boolean holds each
 * page's selection. The header's right action toggles the entry for the current page, and
 * onPageSelected restores the header icon from that map. updateBtn rebuilds the selected path list
 * and count from the map and refreshes the confirm button. Confirming returns the selected paths
 * under "selectList", while back or the left action returns RESULT_OK with a null list.
 */
package com.talvino.inner.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.prirator.android.lib.ActivityManager;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.PresentationLayerFuncHelper;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.album.adapter.PhotoPagerAdapter;
import com.talvino.inner.util.Utils;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.inner.view.overscroll.ViewPagerFixed;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PreViewPhotoActivity extends Activity implements TMActionBar.TMActionBarListener, ViewPager.OnPageChangeListener {

	public List<String> paths = null;
	public int index = 0;
	public String path = "";
	protected RequestManager mGlideManager;
	public PresentationLayerFuncHelper mLayerHelper;
	private TMActionBar mHeader;
	private ViewPagerFixed vp_show;
	private PhotoPagerAdapter mPagerAdapter;
	public final String TAG = getClass().getSimpleName();
	private Button button;
	private boolean flag = true;
	private int pos = 0;
	/**
	 * Keyed by page position, where true means selected; every position starts true because
	 * initMap copies flag, which is still true before the first toggle.
	 */
	private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private  int count = 0;
	/**
	 * Holds the paths whose map entry is true; it is rebuilt on every updateBtn call and returned
	 * on confirm.
	 */
	private ArrayList<String> selectList = new ArrayList<String>();



	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme_FontSizeStard);
		mGlideManager = Glide.with(this);
		mLayerHelper = new PresentationLayerFuncHelper(this);
		setContentView(getLayoutId());
		// initListeners runs before initData, so the pager listener and the button handler are
		// already in place when initPhoto sets the adapter, the current item and the button text.
		initViews();
		initListeners();
		initData();
		// 将Activity添加到Activity管理集合
		ActivityManager.getInstance().addActivity(PreViewPhotoActivity.this);
		Utils.setStatusbg(this, getResources().getColor(R.color.black));
		super.onCreate(savedInstanceState);
	}

	public int getLayoutId() {
		return R.layout.activity_prephoto;
	}

	public String getName() {
		return "";
	}

	public void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			initBundleData(intent.getExtras());
		}
	}

	public void initBundleData(Bundle bundle) {
		paths = new ArrayList<>();
		if (bundle != null) {
			// Without a "pre_photo" list this yields null and nothing below runs, so no adapter is
			// set and the button keeps its layout state.
			paths = bundle.getStringArrayList("pre_photo");
			if (paths != null && !paths.isEmpty()) {
				try {
					// getInt gives 0 when "index" is absent.
					index = bundle.getInt("index");
				} catch (Exception e) {
					index = 0;
				}
				count = paths.size();
				initMap(paths);
				initPhoto(paths, index);
			}
		}
	}

	public void initMap(List<String> paths) {
		for (int i = 0; i < paths.size(); i++) {
			map.put(i, flag);
		}
	}

	public void initViews() {
		mHeader = (TMActionBar) findViewById(R.id.sf_header);
		vp_show = (ViewPagerFixed) findViewById(R.id.vp_show);
		mHeader.setActionRightVisible(View.VISIBLE);
		mHeader.setActionLeftVisible(View.VISIBLE);
		mHeader.setActionLeftDrawable(R.drawable.back);
		mHeader.setActionRightDrawable(R.drawable.pre_choose);
		mHeader.setRightActionMarginRight(15);
		mHeader.getAction_container().setBackgroundColor(getResources().getColor(R.color.black));
		mHeader.getAction_container().setAlpha(0.75f);
		mHeader.showTitleBottonDiverInVisiable();
		button = (Button) findViewById(R.id.commit_btn);


	}

	public void initListeners() {
		vp_show.addOnPageChangeListener(this);
		mHeader.setTMActionBarListener(this);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, the tap does nothing and the screen stays open; updateBtn
				// also disables the button in that case.
				if (selectList.size() > 0){
					setResult(RESULT_OK, getIntent().putStringArrayListExtra("selectList", selectList));
					finish();
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

	}

	public void initPhoto(List<String> paths, int position) {
		mPagerAdapter = new PhotoPagerAdapter(mGlideManager, paths);
		vp_show.setAdapter(mPagerAdapter);
		vp_show.setCurrentItem(position);
		vp_show.setOffscreenPageLimit(0);
		updateBtn();
	}

	@Override
	protected void onResume() {
		TMApplication.currentActivityName = PreViewPhotoActivity.this.getClass().getName();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (vp_show != null)
				vp_show.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void leftBtnClick() {
		// Leaving without confirming still reports RESULT_OK, but with a null "selectList" extra,
		// so callers must treat null as no selection.
		setResult(RESULT_OK, getIntent().putStringArrayListExtra("selectList", null));
		finish();
	}

	@Override
	public void finishBtnClick() {

	}

	@Override
	public void secRightClick() {

	}


	@Override
	public void rightBtnClick() {
		// flag mirrors the current page's state; pos changes only in onPageSelected, so it stays 0
		// until the first page change.
		if (flag) {
			flag = false;
			mHeader.setActionRightDrawable(R.drawable.pre_unchoose);
		} else {
			flag = true;
			mHeader.setActionRightDrawable(R.drawable.pre_choose);
		}
		map.put(pos, flag);
		updateBtn();
	}

	public void updateBtn (){
		getSelectCount();
		// Example: with five photos and two unticked, count is 3, so the button is enabled and the
		// photo_commit format string receives 3.
		if (count == 0){
			button.setEnabled(false);
			button.setText(String.format(Locale.getDefault(), getResources().getString(R.string.photo_commit), count));
		}else{
			button.setEnabled(true);
			button.setText(String.format(Locale.getDefault(), getResources().getString(R.string.photo_commit), count));
		}
	}

	public void getSelectCount (){
		selectList.clear();
		count = 0;
		for (Map.Entry<Integer, Boolean> entry : map.entrySet()){
			if (entry.getValue()){
				// Map keys are pager positions from 0 to size-1, so they index straight into
				// paths.
				selectList.add(paths.get(entry.getKey()));
				count += 1;
			}
		}
	}

	@Override
	public void onBackPressed() {
		leftBtnClick();
		return;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		pos = position;
		// Any position missing from the map defaults to selected.
		if (map.containsKey(pos)) {
			flag = map.get(pos);
		} else {
			flag = true;
		}
		if (flag) {
			mHeader.setActionRightDrawable(R.drawable.pre_choose);
		} else {
			mHeader.setActionRightDrawable(R.drawable.pre_unchoose);
		}
	}

}
