/*
 * Keeps the folder list shared by the picker's pages and drives the title and bottom toolbar as
 * the user moves between folder list, photo grid and preview. setDirs replaces the folders and
 * posts LOAD_PHOTO_DIRECTORIES_SUCCESS on the default EventBus. setDirTitle records the current
 * folder name for exitDirView to restore, and enterPreview records the title for exitPreview to
 * restore. updateToolbar does nothing until init has supplied resources, and every view call is
 * skipped while no view is attached.
 */
package com.talvino.inner.biz.album;

import android.content.res.Resources;

import com.talvino.inner.R;
import com.talvino.inner.bean.event.Event;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.biz.album.mediastore.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 选取照片页面: 保存载入的相册文件夹, 按所在的页面(文件夹列表、照片、预览)设置标题和底部工具栏
 */
public class PhotoActivityPresenter extends BasePresenter<IPhotoActivityView> {
    /** 文件夹列表; 文件夹页面的适配器直接显示这个列表, 所以只在原处更新 */
    private final ArrayList<PhotoDirectory> mDirectories = new ArrayList<>();
    private Resources mResources;
    private int mOriginalCount;
    private boolean mCanPreview;
    private String mDirTitle = "";
    private String mTitleBeforePreview = "";

    public PhotoActivityPresenter(boolean useEventBus) {
        super(useEventBus);
    }

    /**
     * Stores the resources and counts, then draws the toolbar once with nothing selected, so
     * commit starts disabled.
     */
    public void init(Resources resources, int originalCount, int maxCount, boolean canPreview) {
        this.mResources = resources;
        this.mOriginalCount = originalCount;
        this.mCanPreview = canPreview;
        updateToolbar(0);
    }

    public ArrayList<PhotoDirectory> dirs() {
        return mDirectories;
    }

    public void setDirs(List<PhotoDirectory> dirs) {
        mDirectories.clear();
        mDirectories.addAll(dirs);
        // The event is posted only after the list is filled, so subscribers see the new contents.
        EventBus.getDefault().post(Event.LOAD_PHOTO_DIRECTORIES_SUCCESS);
    }

    public void clearDirectories() {
        mDirectories.clear();
    }

    /** 进入文件夹列表: 显示给定标题, 不显示底部工具栏 */
    public void enterDirView(String title) {
        if (mvpView != null) {
            mvpView.changeActionBarTitle(title);
            mvpView.setToolBar(false);
        }
    }

    /** 回到照片: 标题是当前文件夹名, 显示底部工具栏 */
    public void exitDirView() {
        if (mvpView != null) {
            mvpView.changeActionBarTitle(mDirTitle);
            mvpView.setToolBar(true);
        }
    }

    /** 切换到第 index 个文件夹时, 标题换成它的名称, 显示底部工具栏 */
    public void setDirTitle(int index) {
        // An index out of range keeps the previous name; since mDirTitle starts empty, the title
        // is blank until a valid index arrives.
        if (index >= 0 && index < mDirectories.size()) {
            mDirTitle = mDirectories.get(index).getName();
        }
        if (mvpView != null) {
            mvpView.changeActionBarTitle(mDirTitle);
            mvpView.setToolBar(true);
        }
    }

    public void enterPreview(String title) {
        // Only saves the title for exitPreview; the action bar title itself is not changed here.
        mTitleBeforePreview = title;
        if (mvpView != null) {
            mvpView.setToolBar(false);
        }
    }

    public void exitPreview() {
        if (mvpView != null) {
            mvpView.changeActionBarTitle(mTitleBeforePreview);
            mvpView.setToolBar(true);
        }
    }

    /** 已选数量变化: 完成按钮显示已选数(连同之前已选的), 有选中时才能完成和预览 */
    public void updateToolbar(int selectedCount) {
        if (mvpView == null || mResources == null) {
            return;
        }
        // Example: 2 earlier picks and 3 selected give a label built with 5, and commit is enabled
        // because 3 > 0. With 0 selected, the label shows 2 but the first argument is false.
        int total = mOriginalCount + selectedCount;
        mvpView.setCommitBtStyle(selectedCount > 0,
                String.format(Locale.getDefault(), mResources.getString(R.string.photo_commit), total));
        // The first argument is always the fixed canPreview option; the second is true only while
        // something is selected.
        mvpView.setPreviewBtn(mCanPreview, selectedCount > 0);
    }
}
