/*
 * Shows a list of image files in a full-screen swipeable pager, opening at a chosen position. Both
 * the paths and the position come from the launching intent's extras. onCreate must run initViews,
 * initListeners and initData in that order, because initData builds the adapter on the pager that
 * initViews looks up. The page-change callbacks are left empty. finish plays a slide-out
 * animation.
 */
package com.talvino.inner.activity.main.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.prirator.android.lib.ActivityManager;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.PresentationLayerFuncHelper;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.view.adapter.PrePhotoAdapter;
import com.talvino.inner.view.overscroll.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

public class PreFileImageShowActivity extends Activity implements ViewPager.OnPageChangeListener {
	public PresentationLayerFuncHelper mLayerHelper;

	protected RequestManager mGlideManager;
	public List<String> paths = null;// 图片来源路径
	public int index = 0;// 图片位置
	public String path = "";// 头像路径

	private PrePhotoAdapter mPagerAdapter;
	private ViewPagerFixed vp_show;// 展示图片的控件
	public final String TAG = this.getClass().getSimpleName();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Set before the content view is inflated, so the first layout already fills the whole
		// screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Tied to this activity's lifecycle and later handed to the adapter, which loads each
		// page's image with it.
		mGlideManager = Glide.with(this);
		mLayerHelper = new PresentationLayerFuncHelper(this);
		setContentView(getLayoutId());
		initViews();
		initListeners();
		initData();
		ActivityManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
	}

	public int getLayoutId() {
		return R.layout.activity_showphoto;
	}

	/**
	 * Initialize all views
	 */
	public void initViews() {
		vp_show = findViewById(R.id.vp_show);
	}

	/**
	 * Initialize all listeners
	 */
	public void initListeners() {
		vp_show.addOnPageChangeListener(this);
	}



	/**
	 * Initialize data
	 */
	public void initData() {
		if (getIntent() != null) {
			initBundleData(getIntent().getExtras());
		}
	}

	/**
	 * Initialize Bundle data: reads the photo paths and the start position.
	 */
	public void initBundleData(final Bundle extras) {

		paths = new ArrayList<String>();
		// 图片基本信息
		if (extras != null) {
			// Returns null when the key is absent and replaces the empty list made above; with no
			// paths the method returns before any adapter is set, so the pager stays blank.
			paths = extras.getStringArrayList("pre_photo");
			if (paths == null || paths.isEmpty()) {
				return;
			}
			try {
				// getInt yields 0 when the key is missing, so the first image is shown by default.
				index = extras.getInt("index");
			} catch (Exception e) {
				index = 0;
			}
			initPhoto(paths, index);
		}
	}

	public void initPhoto(final List<String> paths, final int index) {
		mPagerAdapter = new PrePhotoAdapter(PreFileImageShowActivity.this, mGlideManager, paths);
		vp_show.setAdapter(mPagerAdapter);
		// For example, three paths with index 2 open on the last image.
		vp_show.setCurrentItem(index);
		vp_show.setOffscreenPageLimit(0);
	}

	@Override
	protected void onResume() {
		TMApplication.currentActivityName = getClass().getName();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (vp_show != null) {
				// Detaching the adapter releases the pages it built after the activity is gone.
				vp_show.setAdapter(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPageScrollStateChanged(final int state) {

	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(final int position) {

	}

	public String getName() {
		return "";
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
