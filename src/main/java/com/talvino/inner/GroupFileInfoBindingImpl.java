/*
 * Implements the group file row binding by mapping the eleven views of the layout into slots and
 * observing the GroupFileInfoVM. On each rebind it writes the file name, size, status, time and
 * user name text, loads the file type image through ImageUtils.loadsrc, and turns swiping of the
 * root SwipeMenuLayout on or off. Setters and change callbacks set bits in mDirtyFlags under the
 * object lock and request a rebind, and executeBindings takes and clears them. Bit 0x1 marks a new
 * or wholly changed model and 0x2 marks invalidateAll. Mask 0x3 makes every rebind refresh all
 * seven bound views.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.util.viewmodel.GroupFileInfoVM;

public class GroupFileInfoBindingImpl extends GroupFileInfoBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.rv_group_file, 7);
    sViewsWithIds.put(R.id.status_id, 8);
    sViewsWithIds.put(R.id.item_chat_bottom_diver, 9);
    // Slots 7 to 10 are found by id and keep their tags; slots 0 to 6 are found by tag and have
    // those tags cleared in the constructor.
    sViewsWithIds.put(R.id.tv_group_file_delete, 10);
  }

  public GroupFileInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Eleven slots: 0 the root SwipeMenuLayout, 1 the type image, 2 the time, 3 the name, 4 the
    // status, 5 the size, 6 the user, and 7 to 10 the id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private GroupFileInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[2]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[9]
        , (android.widget.RelativeLayout) bindings[7]
        , (com.talvino.inner.view.chatView.SwipeMenuLayout) bindings[0]
        , (android.widget.RelativeLayout) bindings[8]
        , (android.widget.TextView) bindings[10]
        );
    this.fileName.setTag(null);
    this.fileSize.setTag(null);
    this.fileStatus.setTag(null);
    this.fileTime.setTag(null);
    this.fileTypeImg.setTag(null);
    this.fileUser.setTag(null);
    this.slGroupFileParent.setTag(null);
    setRootTag(root);
    // invalidateAll overwrites the all-ones start value with 0x2, which the 0x3 mask still
    // matches, so the first pass binds everything.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Any other variable id returns false and nothing is stored.
    if (45 == variableId) {
      setGroupFileInfoVm((GroupFileInfoVM) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setGroupFileInfoVm(@Nullable GroupFileInfoVM GroupFileInfoVm) {
    // Takes observable slot 0, the only one, so the model's later change events reach
    // onFieldChange.
    updateRegistration(0, GroupFileInfoVm);
    this.mGroupFileInfoVm = GroupFileInfoVm;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(45);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeGroupFileInfoVm((GroupFileInfoVM) object, fieldId);
    }
    return false;
  }
  private boolean onChangeGroupFileInfoVm(GroupFileInfoVM GroupFileInfoVm, int fieldId) {
    // Only a BR._all notification marks the row dirty; single-property notifications return false
    // and do not refresh the row.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Clearing inside the lock keeps any flag set during binding for the next pass.
      mDirtyFlags = 0;
    }
    android.graphics.drawable.Drawable androidxAppcompatResourcesGetDrawableFileTypeImgContextR2Drawable_unknow_chat = null;
    java.lang.String groupFileInfoVmFileTypeUrl = null;
    android.graphics.drawable.Drawable androidxAppcompatResourcesGetDrawableFileTypeImgContextR2Drawable_unknow_chat1 = null;
    java.lang.String groupFileInfoVmDisPlayFileName = null;
    java.lang.String groupFileInfoVmInitUserName = null;
    com.talvino.inner.util.viewmodel.GroupFileInfoVM groupFileInfoVm = mGroupFileInfoVm;
    java.lang.String groupFileInfoVmInitFileStatus = null;
    boolean groupFileInfoVmIsCanDelete = false;
    java.lang.String groupFileInfoVmInitFileTime = null;
    java.lang.String groupFileInfoVmInitFileSize = null;

    if ((dirtyFlags & 0x3L) != 0) {



                // When the model is null every string stays null and isCanDelete stays false, so
                // swiping is switched off and null goes to every text view.
                if (groupFileInfoVm != null) {
                    // read groupFileInfoVm.fileTypeUrl
                    groupFileInfoVmFileTypeUrl = groupFileInfoVm.fileTypeUrl();
                    // read groupFileInfoVm.disPlayFileName
                    groupFileInfoVmDisPlayFileName = groupFileInfoVm.disPlayFileName();
                    // read groupFileInfoVm.initUserName
                    groupFileInfoVmInitUserName = groupFileInfoVm.initUserName();
                    // read groupFileInfoVm.initFileStatus
                    groupFileInfoVmInitFileStatus = groupFileInfoVm.initFileStatus();
                    // read groupFileInfoVm.initFileTime
                    groupFileInfoVmInitFileTime = groupFileInfoVm.initFileTime();
                    // read groupFileInfoVm.initFileSize
                    groupFileInfoVmInitFileSize = groupFileInfoVm.initFileSize();
                    // read groupFileInfoVm.isCanDelete
                    groupFileInfoVmIsCanDelete = groupFileInfoVm.isCanDelete();
                }


                // read androidx.appcompat.content.res.AppCompatResources.getDrawable(fileTypeImg.getContext(), R.drawable.unknow_chat)
                androidxAppcompatResourcesGetDrawableFileTypeImgContextR2Drawable_unknow_chat = androidx.appcompat.content.res.AppCompatResources.getDrawable(fileTypeImg.getContext(), R.drawable.unknow_chat);
                // read androidx.appcompat.content.res.AppCompatResources.getDrawable(fileTypeImg.getContext(), R.drawable.unknow_chat)
                androidxAppcompatResourcesGetDrawableFileTypeImgContextR2Drawable_unknow_chat1 = androidx.appcompat.content.res.AppCompatResources.getDrawable(fileTypeImg.getContext(), R.drawable.unknow_chat);
    }
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileName, groupFileInfoVmDisPlayFileName);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileSize, groupFileInfoVmInitFileSize);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileStatus, groupFileInfoVmInitFileStatus);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileTime, groupFileInfoVmInitFileTime);
      // The file type URL and the two unknow_chat drawables go to ImageUtils.loadsrc together.
      com.talvino.inner.util.ImageUtils.loadsrc(this.fileTypeImg, groupFileInfoVmFileTypeUrl, androidxAppcompatResourcesGetDrawableFileTypeImgContextR2Drawable_unknow_chat, androidxAppcompatResourcesGetDrawableFileTypeImgContextR2Drawable_unknow_chat1);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileUser, groupFileInfoVmInitUserName);
      // isCanDelete true passes true to setSwipeEnable, while a null model passes false.
      this.slGroupFileParent.setSwipeEnable(groupFileInfoVmIsCanDelete);
    }
  }
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): groupFileInfoVm
      flag 1 (0x2L): null
    flag mapping end*/
}
