/*
 * Hosts a photo picker in one frame container that swaps between a folder list, a photo grid and a
 * full-screen pager preview, with a presenter updating the header, bottom toolbar and commit
 * button through the view callbacks. initData creates the presenter, sets up the header, starts
 * the folder query and adds the folder list. The media query callback reorders the folders before
 * handing them to the presenter. Back and the header's left button walk back from preview to grid
 * to folders and then cancel. Selected paths return as "SELECTED_PHOTOS" from the commit button or
 * from the preview activity's result.
 */
package com.talvino.inner.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.biz.album.IPhotoActivityView;
import com.talvino.inner.biz.album.PhotoActivityPresenter;
import com.talvino.inner.biz.album.mediastore.MediaOptions;
import com.talvino.inner.biz.album.mediastore.MediaStoreHelper;
import com.talvino.inner.biz.album.mediastore.NameMap;
import com.talvino.inner.biz.album.mediastore.PhotoDirectory;
import com.talvino.inner.bridge.cache.localstorage.FileProperty;
import com.talvino.inner.bridge.cache.localstorage.LocalFileStorageManager;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选取照片activity
 * PhotoActivityPresenter<--> IPhotoActivityView
 */


public class PhotoPickerActivity extends BaseActivity<PhotoActivityPresenter> implements View.OnClickListener, IPhotoActivityView {

    /**
     * Each of these stays null until initData, showPhotoPickerFragment or addImagePagerFragment
     * sets it; leftBtnClick checks which one is visible to decide what back does.
     */
    private PhotoDirPickerFragment mPhotoDirPickerFragment;
    private PhotoPickerFragment mPickerFragment;
    private PhotoPagerFragment mImagePagerFragment;

    private FrameLayout mFrame;
    private RelativeLayout mBottomToolbar;
    private TextView mPreviewBt;
    private Button mCommitBt;
    /**
     * Read by loadPhotoDirectories through isShowGif; set from the "SHOW_GIF" extra in initData
     * and again when the grid is first built.
     */
    private boolean mShowGif;
    /**
     * Static, so it is shared by all instances and keeps its last value across launches; it is set
     * to the "MAX_COUNT" extra, default 6, when the grid fragment is first built.
     */
    public static int MAX_COUNT_TAG = 1;

    @Override
    public void initViews(Context context, View view) {
        // initListeners dereferences the two buttons, so it relies on these lookups having run
        // first.
        mFrame = findViewById(R.id.frame_container);
        mBottomToolbar = findViewById(R.id.bottom_toolbar_rl);
        mPreviewBt = findViewById(R.id.preview_btn);
        mCommitBt = findViewById(R.id.commit_btn);
    }

    @Override
    public void initListeners() {
        mPreviewBt.setOnClickListener(this);
        mCommitBt.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Created and attached before loadPhotoDirectories, whose callback calls
        // presenter.setDirs.
        presenter = new PhotoActivityPresenter(true);
        presenter.attachView(this);
        // The left action starts hidden because the folder list is the root screen;
        // showPhotoPickerFragment makes it visible, and the right action labelled cancel leads to
        // rightBtnClick.
        mHeader.setActionRightVisible(View.VISIBLE);
        mHeader.setActionLeftVisible(View.INVISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionRightTxt(getString(R.string.cancel));
        mHeader.setRightActionTextColor(getResources().getColor(R.color.white));
        mHeader.setRightActionMarginRight(15);
        setShowGif(getIntent().getBooleanExtra("SHOW_GIF", false));
        loadPhotoDirectories();
        this.presenter.enterDirView(getString(R.string.photo_pictures));
        //照片文件夹
        this.mPhotoDirPickerFragment = (PhotoDirPickerFragment) getSupportFragmentManager()
                .findFragmentByTag("mDirs");
        // After the activity is recreated, the system restores the fragment under "mDirs", so it
        // is reused rather than stacked a second time in the frame.
        if (this.mPhotoDirPickerFragment == null) {
            this.mPhotoDirPickerFragment = new PhotoDirPickerFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_container, this.mPhotoDirPickerFragment, "mDirs")
                    .commit();
            // Runs the add now instead of on a later main-loop pass, so the folder list is
            // attached when initData returns.
            getSupportFragmentManager().executePendingTransactions();
        }

    }

    //加载图片文件夹，数据
    private void loadPhotoDirectories() {
        Bundle bundle = new Bundle();
        // This passes the current flag value, which initData sets from the launching intent
        // before this runs.
        bundle.putBoolean("SHOW_GIF", isShowGif());
        // The options are built on the same bundle that is then passed to getPhotoDirs.
        MediaOptions.builder(bundle)
                .showPhotoDirAll(false, getString(R.string.recent_pictures))
                .nameDisplay(  false,
                        new NameMap(LocalFileStorageManager.SYS_DIR_DCIM, getString(R.string.folder_name_dcim)),
                        new NameMap(LocalFileStorageManager.SYS_DIR_PIC, getString(R.string.folder_name_screenshots)),
                        new NameMap(LocalFileStorageManager.SYS_DIR_DOWNLOADS, getString(R.string.folder_name_download)),
                        new NameMap(LocalFileStorageManager.SYS_DIR_DOCUMENTS, getString(R.string.folder_name_documents)),
                        new NameMap(FileProperty.JPG.getPath(), getString(R.string.folder_name_focus_tm)));


        MediaStoreHelper.getPhotoDirs(this, bundle,
                new MediaStoreHelper.PhotosResultCallback() {
                    @Override
                    public void onResultCallback(List<PhotoDirectory> dirs) {
                        // Recognised folders go into handleOrderDirs in a fixed order; all others
                        // keep their query order in allOTherDirs and are appended after them.
                        ArrayList<PhotoDirectory> allOTherDirs=new ArrayList<>();
                        ArrayList<PhotoDirectory> handleOrderDirs=new ArrayList<>();
                        boolean hasFocus=false;
                        boolean hasDCIM=false;
                        // Matching is a substring test on the folder path and the first matching
                        // branch wins, so a path containing both "Camera" and "Screenshots" is
                        // treated as Camera.
                        for (PhotoDirectory photo:dirs){
                            if(photo.getDir().contains("Focus/inner/image")){
                                photo.setName(getString(R.string.folder_name_focus_tm));
                                handleOrderDirs.add(0,photo);//focus 文件夹永远放第一位
                                hasFocus=true;
                            } else if(photo.getDir().contains("Camera")){
                                photo.setName(getString(R.string.folder_name_dcim));
                                // Camera goes straight after Focus if Focus is already placed,
                                // else to the front; for example [Focus] becomes [Focus, Camera].
                                // If Camera comes first, [Camera] becomes [Focus, Camera] when
                                // Focus is later inserted at 0.
                                if(hasFocus==true){
                                    handleOrderDirs.add(1,photo);
                                } else {
                                    handleOrderDirs.add(0,photo);
                                }
                                hasDCIM=true;
                            }else if(photo.getDir().contains("Screenshots")){
                                photo.setName(getString(R.string.folder_name_screenshots));
                                // The insert index is how many of Focus and Camera have been seen
                                // so far: both gives 2, one gives 1, none gives 0. If Screenshots
                                // arrives first, [Screenshots] becomes [Camera, Screenshots] when
                                // Camera is later inserted at 0.
                                if(hasDCIM==true&&hasFocus==true){
                                    handleOrderDirs.add(2,photo);
                                }else if(hasDCIM==true||hasFocus==true) {
                                    handleOrderDirs.add(1,photo);
                                }else {
                                    handleOrderDirs.add(0,photo);
                                }
                            }else if(photo.getDir().contains("storage/emulated/0/Download")) {
                                photo.setName(getString(R.string.folder_name_download));
                                // Appended at the time it is seen; later inserts of Focus, Camera
                                // or Screenshots near the front push it back.
                                handleOrderDirs.add(photo);
                            }
                            else {
                                allOTherDirs.add(photo);
                            }
                        }
                        handleOrderDirs.addAll(allOTherDirs);
                        // Only the reordered list reaches the presenter; the list handed to the
                        // callback is not stored here.
                        presenter.setDirs(handleOrderDirs);

                    }
                });


    }

    /**
     * Lets the fragments read the folder list held by the presenter, which the query callback
     * above fills through setDirs.
     */
    public ArrayList<PhotoDirectory> dirs() {
        return presenter.dirs();
    }


    @Override
    public void leftBtnClick() {
        // The visible fragment picks the step: the preview runs its exit animation and then pops,
        // the grid returns to the folder list, and the folder list cancels; if none is visible
        // nothing happens.
        if (mImagePagerFragment != null && mImagePagerFragment.isVisible()) {
            this.mImagePagerFragment
                    .runExitAnimation(new Runnable() {
                        public void run() {
                            // The pop runs inside the Runnable, after the animation ends; the
                            // count check avoids popping an empty back stack, and exitPreview is
                            // skipped in that case.
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                getSupportFragmentManager().popBackStack();
                                presenter.exitPreview();
                            }
                        }
                    });
        } else if (mPickerFragment != null && mPickerFragment.isVisible()) {
            // Hidden again because the folder list is the root screen.
            this.mHeader.setActionLeftVisible(View.GONE);
            showDirectoriesFragment();
        } else if (mPhotoDirPickerFragment != null && mPhotoDirPickerFragment.isVisible()) {
            cancelAndQuit();
        }
    }

    @Override
    public void onBackPressed() {
        // System back follows the same chain as the header button instead of finishing the
        // activity directly.
        leftBtnClick();
    }

    void cancelAndQuit() {
        // Cancelled with no data intent.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void rightBtnClick() {
        cancelAndQuit();
    }

    public boolean isShowGif() {
        return mShowGif;
    }

    public void setShowGif(boolean showGif) {
        mShowGif = showGif;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is the preview activity started by preview_btn. When data is null or
        // has no "selectList", the picker stays open.
        if (requestCode == 1000 && data != null) {


            ArrayList<String> selectList = data.getStringArrayListExtra("selectList");
            if (null == selectList) {
                return;
            }

            Intent intent = new Intent();
            // The preview's list is forwarded under the key callers read, so both the commit and
            // the preview paths return the same extra.
            intent.putStringArrayListExtra("SELECTED_PHOTOS", selectList);

            setResult(RESULT_OK, intent);
            finish();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Does nothing until the grid fragment exists. An empty or null selection finishes
            // with 0, the value of RESULT_CANCELED.
            case R.id.commit_btn:
                if (mPickerFragment != null) {
                    if (mPickerFragment.getCurrentPhotos() != null && mPickerFragment.getCurrentPhotos().size() > 0) {
                        // The launch intent is reused as the result, so the caller also gets back
                        // the launch extras such as "MAX_COUNT" alongside "SELECTED_PHOTOS".
                        setResult(RESULT_OK, getIntent()
                                .putStringArrayListExtra("SELECTED_PHOTOS", mPickerFragment.getCurrentPhotos()));
                        finish();
                    } else {
                        setResult(0);
                        finish();
                    }
                }

                break;
            case R.id.preview_btn:
                // Preview only opens with at least one selected photo, starting at index 0 of that
                // list.
                if (mPickerFragment.getCurrentPhotos() != null && mPickerFragment.getCurrentPhotos().size() > 0) {
                    Intent intent = new Intent(this, PreViewPhotoActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putStringArrayList("pre_photo", mPickerFragment.getCurrentPhotos());
                    mBundle.putInt("index", 0);
                    intent.putExtras(mBundle);
                    startActivityForResult(intent, 1000);
                }
                break;
        }

        // Reached for every click, after the switch, whichever button it was.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    //显示图片list fragment
    public void showPhotoPickerFragment() {

        // The first call builds the grid from the launch extras; later calls only swap visibility
        // with the folder list.
        mHeader.setActionLeftVisible(View.VISIBLE);
        if (mPickerFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .show(mPickerFragment)
                    .hide(mPhotoDirPickerFragment)
                    .commit();
            this.presenter.exitDirView();
        } else {
            // Defaults when an extra is absent: camera off, GIF off, preview on, can_preview off,
            // 4 columns, up to 6 photos, 0 original photos.
            boolean showCamera = getIntent().getBooleanExtra("SHOW_CAMERA", false);
            boolean showGif = getIntent().getBooleanExtra("SHOW_GIF", false);
            boolean preview = getIntent().getBooleanExtra("PREVIEW_ENABLED", true);
            boolean can_preview = getIntent().getBooleanExtra("can_preview", false);
            int columnNumber = getIntent().getIntExtra("column", 4);
            MAX_COUNT_TAG = 1;
            int maxCount = getIntent().getIntExtra("MAX_COUNT", 6);
            MAX_COUNT_TAG = maxCount;
            int originalCount = getIntent().getIntExtra("ORIGINAL_PHOTOS_COUNT", 0);
            setShowGif(showGif);
            // The presenter gets the counts before the grid fragment is created with the same
            // values.
            this.presenter.init(getResources(), originalCount, maxCount, can_preview);
            mPickerFragment = (PhotoPickerFragment) getSupportFragmentManager()
                    .findFragmentByTag("mPicker");

            // A restored grid fragment is reused; otherwise a new one is created and added under
            // the tag "mPicker".
            if (mPickerFragment == null) {
                mPickerFragment = PhotoPickerFragment.newInstance(showGif, showCamera, preview,
                        can_preview, columnNumber, maxCount, originalCount);

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_container, mPickerFragment, "mPicker")
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .show(mPickerFragment)
                        .hide(mPhotoDirPickerFragment)
                        .commit();
                this.presenter.exitDirView();
            }
            // Attaches the grid before this method returns, as initData does for the folder list.
            getSupportFragmentManager().executePendingTransactions();
        }

    }

    //显示文件夹 fragment
    public void showDirectoriesFragment() {
        // Shows the stored folder list; if there is none, a new one is added under "mDirs", the
        // tag initData looks up after recreation.
        if (mPhotoDirPickerFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .hide(mPickerFragment)
                    .show(mPhotoDirPickerFragment)
                    .commit();
        } else {
            mPhotoDirPickerFragment = new PhotoDirPickerFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_container, mPhotoDirPickerFragment, "mDirs")
                    .hide(mPickerFragment)
                    .show(mPhotoDirPickerFragment)
                    .commit();
        }
        this.presenter.enterDirView(getString(R.string.photo_pictures));
    }

    //显示预览大图fragment
    public void addImagePagerFragment(PhotoPagerFragment imagePagerFragment) {
        // replace removes the fragments in the container, and addToBackStack lets the pop in
        // leftBtnClick bring them back.
        this.mImagePagerFragment = imagePagerFragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_container, this.mImagePagerFragment)
                .addToBackStack(null)
                .commit();
        // The current header title is handed to the presenter as the preview starts.
        this.presenter.enterPreview(mHeader.getActionTextTitle());
    }

    @Override
    public String getName() {
        return getString(R.string.module_album);
    }

    @Override
    public void changeActionBarTitle(String title) {
        mHeader.setActionTextTitle(title);
    }

    @Override
    public void setToolBar(boolean visible) {
        // GONE rather than INVISIBLE, so the toolbar takes no space while hidden.
        mBottomToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCommitBtStyle(boolean visible, String value) {
        // The first flag only enables the button; it stays visible either way.
        mCommitBt.setEnabled(visible);
        mCommitBt.setText(value);
    }

    @Override
    public void setPreviewBtn(boolean enableBtn, boolean enable) {
        // The first flag sets visibility; the second sets enablement and picks the text colour.
        mPreviewBt.setVisibility(enableBtn ? View.VISIBLE : View.GONE);
        mPreviewBt.setEnabled(enable);
        if (enable) {
            mPreviewBt.setTextColor(getResources().getColor(R.color.title_bule));
        } else {
            mPreviewBt.setTextColor(getResources().getColor(R.color.color_pop_text));

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initData has assigned the presenter.
        if (presenter != null) {
            presenter.clearDirectories();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish path, including cancel, commit and preview results: no enter
        // animation and a slide-down exit.
        overridePendingTransition(0, R.anim.dialog_exit_to_bottom);
    }

    public void alertWarning(String msg) {
        // Shows nothing when mLayerHelper is null; otherwise a one-button alert with no title.
        if (mLayerHelper != null) {
            mLayerHelper.showAlert(msg, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE,
                    getApplicationContext().getString(R.string.photo_sure));
        }
    }


    /**
     * Called by the grid with the current selection count so the presenter can refresh the
     * toolbar.
     */
    public void invokeUpdateToolbar(int selectedPhotCount) {
        this.presenter.updateToolbar(selectedPhotCount);
    }

    public void invokeCommit() {
        // Goes through onClick, so commit from the grid gets the same result handling and click
        // tracking as tapping the button.
        this.mCommitBt.performClick();
    }

    public void invokeUpdateHeaderTitle(int currentItem) {
        // Passes the pager's current position to the presenter to update the header title.
        this.presenter.setDirTitle(currentItem);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_picker;
    }
}
