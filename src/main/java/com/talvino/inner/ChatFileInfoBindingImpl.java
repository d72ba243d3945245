/*
 * Fills a chat-file row from one PersonChatFileVm: file name, size, status, time and uploader name
 * go to text views, and a file-type URL goes to an image. Setting the model, or an all-properties
 * change on it, raises bit 0x1; invalidateAll sets bit 0x2. executeBindings clears both bits under
 * the object's lock, reads all six values once, and writes every view when either bit was set.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.util.viewmodel.PersonChatFileVm;

public class ChatFileInfoBindingImpl extends ChatFileInfoBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Only the status container (slot 7) and the divider (slot 8) are found by id. Slots 0 to 6
    // come from binding tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.status_id, 7);
    sViewsWithIds.put(R.id.item_chat_bottom_diver, 8);
  }

  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;

  public ChatFileInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The count 9 covers slots 0 through 8.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private ChatFileInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // Constructor order differs from slot order. For example, fileName is slot 3, fileSize 5,
    // fileStatus 4, fileTime 2, fileTypeImg 1 and fileUser 6, so a layout change must keep these
    // casts in step.
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[2]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[8]
        , (android.widget.RelativeLayout) bindings[7]
        );
    this.fileName.setTag(null);
    this.fileSize.setTag(null);
    this.fileStatus.setTag(null);
    this.fileTime.setTag(null);
    this.fileTypeImg.setTag(null);
    this.fileUser.setTag(null);
    // Slot 0 is the row root, which is kept privately and never written by executeBindings.
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // This replaces pending bits with 0x2, which is inside the 0x3 mask, so a full refresh still
      // follows.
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
    // Other ids return false. A wrong model type for this id throws ClassCastException at the
    // cast.
    if (BR.chatFileInfoVm == variableId) {
      setChatFileInfoVm((com.talvino.inner.util.viewmodel.PersonChatFileVm) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setChatFileInfoVm(@Nullable PersonChatFileVm ChatFileInfoVm) {
    // Moves the change listener to the new model before storing it.
    updateRegistration(0, ChatFileInfoVm);
    this.mChatFileInfoVm = ChatFileInfoVm;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.chatFileInfoVm);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeChatFileInfoVm((com.talvino.inner.util.viewmodel.PersonChatFileVm) object, fieldId);
    }
    return false;
  }

  private boolean onChangeChatFileInfoVm(PersonChatFileVm ChatFileInfoVm, int fieldId) {
    switch (fieldId) {
      // Only id 0 marks the row dirty. A single-property change such as id 6 returns false and
      // does not refresh the row.
      case BR._all: {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Taking and clearing the flags together means a change made during this pass raises a bit
      // and triggers another pass.
      mDirtyFlags = 0;
    }
    // localize variables for thread safety
    java.lang.String chatFileInfoVmDisPlayFileName = null;
    java.lang.String chatFileInfoVmFileTypeUrl = null;
    java.lang.String chatFileInfoVmInitFileStatus = null;
    java.lang.String chatFileInfoVmInitFileSize = null;
    java.lang.String chatFileInfoVmInitFileTime = null;
    java.lang.String chatFileInfoVmInitUserName = null;
    com.talvino.inner.util.viewmodel.PersonChatFileVm chatFileInfoVm = mChatFileInfoVm;

    if ((dirtyFlags & 0x3L) != 0) {



      // With a null model, all six strings stay null and are still written, so each text view
      // receives null.
      if (chatFileInfoVm != null) {
        // read chatFileInfoVm.disPlayFileName()
        chatFileInfoVmDisPlayFileName = chatFileInfoVm.disPlayFileName();
        // read chatFileInfoVm.fileTypeUrl()
        chatFileInfoVmFileTypeUrl = chatFileInfoVm.fileTypeUrl();
        // read chatFileInfoVm.initFileStatus()
        chatFileInfoVmInitFileStatus = chatFileInfoVm.initFileStatus();
        // read chatFileInfoVm.initFileSize()
        chatFileInfoVmInitFileSize = chatFileInfoVm.initFileSize();
        // read chatFileInfoVm.initFileTime()
        chatFileInfoVmInitFileTime = chatFileInfoVm.initFileTime();
        // read chatFileInfoVm.initUserName()
        chatFileInfoVmInitUserName = chatFileInfoVm.initUserName();
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileName, chatFileInfoVmDisPlayFileName);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileSize, chatFileInfoVmInitFileSize);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileStatus, chatFileInfoVmInitFileStatus);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileTime, chatFileInfoVmInitFileTime);
      // The file-type image uses loadsrc rather than loadImage, with the unknow_chat drawable for
      // both drawable arguments.
      com.talvino.inner.util.ImageUtils.loadsrc(this.fileTypeImg, chatFileInfoVmFileTypeUrl, androidx.appcompat.content.res.AppCompatResources.getDrawable(fileTypeImg.getContext(), R.drawable.unknow_chat), androidx.appcompat.content.res.AppCompatResources.getDrawable(fileTypeImg.getContext(), R.drawable.unknow_chat));
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileUser, chatFileInfoVmInitUserName);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): chatFileInfoVm
      flag 1 (0x2L): null
  flag mapping end*/
}
