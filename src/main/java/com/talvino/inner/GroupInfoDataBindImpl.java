/*
 * Keeps the four group views in step with a GroupInfoVM by tracking which parts are stale in a bit
 * mask. setGroupInfo and the observer callback onFieldChange only set bits in mDirtyFlags and
 * request a rebind. Later, executeBindings takes and clears the mask under the instance lock,
 * rereads from the model just the values whose bits are set, and pushes them to the views. Bit 0x1
 * (new model or all fields changed) and bit 0x10 (invalidateAll) refresh every view. Bits 0x2, 0x4
 * and 0x8 refresh only the name, the signature or the notify-shield visibility.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class GroupInfoDataBindImpl extends GroupInfoDataBind  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // No view is looked up by id alone and no layout is included, so mapBindings fills every slot
    // from the layout's tagged views.
    sViewsWithIds = null;
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;

  public GroupInfoDataBindImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 5 sizes the bindings array: slot 0 is the root RelativeLayout and slots 1 to 4 are
    // avatar, name, signature and notify icon, matching the casts below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private GroupInfoDataBindImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[2]
        , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[1]
        , (android.widget.TextView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        );
    // Tags are cleared once the views are resolved; setRootTag then records this binding on the
    // root so later bind calls on the same view can find it.
    this.GroupName.setTag(null);
    this.avatar.setTag(null);
    this.groupSignature.setTag(null);
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.notifyShield.setTag(null);
    setRootTag(root);
    // Schedules the first full bind, so before any setGroupInfo call the texts are set to null and
    // the shield icon is GONE.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigning rather than OR-ing replaces any pending bits with 0x10, which every read mask
        // in executeBindings includes, so one pass refreshes all views.
        mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // True while any change is still unbound; executeBindings resets the mask to zero.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
        // Only variable id 46 is accepted; any other id returns false and leaves the binding
        // unchanged, and a value that is not a GroupInfoVM fails the cast with ClassCastException.
        if (46 == variableId) {
            setGroupInfo((com.talvino.tm_mid_transform_lib.viewmodel.group.GroupInfoVM) variable);
        }
        else {
            variableSet = false;
        }
    return variableSet;
  }

  @Override
  public void setGroupInfo(@Nullable com.talvino.tm_mid_transform_lib.viewmodel.group.GroupInfoVM GroupInfo) {
    // Moves the property listener onto this model under local slot 0, which is why onFieldChange
    // receives localFieldId 0 for its changes.
    updateRegistration(0, GroupInfo);
    this.mGroupInfo = GroupInfo;
    synchronized(this) {
        // Bit 0x1 is in every read mask, so a new model, null included, makes all four views be
        // reread.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(46);
    // notifyPropertyChanged informs listeners on this binding that the variable changed;
    // requestRebind schedules executeBindings rather than running it here.
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeGroupInfo((com.talvino.tm_mid_transform_lib.viewmodel.group.GroupInfoVM) object, fieldId);
    }
    return false;
  }
  /**
   * Maps a changed model property to its dirty bit and returns true so the base class schedules a
   * rebind; an unknown fieldId returns false and nothing is refreshed. For example, fieldId 52
   * sets 0x2, and since only mask 0x13 holds 0x2, just GroupName is reread and set.
   */
  private boolean onChangeGroupInfo(com.talvino.tm_mid_transform_lib.viewmodel.group.GroupInfoVM GroupInfo, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 52) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else if (fieldId == 54) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == 86) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and zeroing under the lock means a change that arrives while views are being set
      // adds fresh bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int visibilityNotifyShieldGroupInfoShowNotify0 = 0;
    java.lang.String groupInfoGroupSignature = null;
    java.lang.String groupInfoGroupName = null;
    // Reading the field once binds every view in this pass to the same model even if setGroupInfo
    // runs meanwhile.
    com.talvino.tm_mid_transform_lib.viewmodel.group.GroupInfoVM groupInfo = mGroupInfo;
    java.lang.String groupInfoAvatorUrl = null;
    boolean groupInfoShowNotify = false;

    // 0x1f is the union of all read masks; if none of its bits is set, no model getter is called.
    if ((dirtyFlags & 0x1fL) != 0) {


        // Each value is read only when its mask matches, and it stays null or false when the model
        // is null, so a cleared model gives null texts and a hidden shield.
        if ((dirtyFlags & 0x11L) != 0) {
                if (groupInfo != null) {
                    // read groupInfo.groupAvatorUrl
                    groupInfoAvatorUrl = groupInfo.getGroupAvatorUrl();
                }
        }
        if ((dirtyFlags & 0x13L) != 0) {
                if (groupInfo != null) {
                    // read groupInfo.groupName
                    groupInfoGroupName = groupInfo.getGroupName();
                }
        }
        if ((dirtyFlags & 0x15L) != 0) {
                if (groupInfo != null) {
                    // read groupInfo.groupSignature
                    groupInfoGroupSignature = groupInfo.getGroupSignature();
                }
        }
        // Example: showNotify true gives View.VISIBLE, while false or a null model gives
        // View.GONE, so the icon takes no layout space when hidden.
        if ((dirtyFlags & 0x19L) != 0) {

                if (groupInfo != null) {
                    // read groupInfo.showNotify
                    groupInfoShowNotify = groupInfo.isShowNotify();
                }
            if((dirtyFlags & 0x19L) != 0) {
                if(groupInfoShowNotify) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            // read groupInfo.showNotify ? View.VISIBLE : View.GONE
            visibilityNotifyShieldGroupInfoShowNotify0 = ((groupInfoShowNotify) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
    }
    // batch finished
    if ((dirtyFlags & 0x13L) != 0) {

        // Each view is written only when its mask matched; with 0x4 alone set, for instance,
        // GroupName keeps its current text.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.GroupName, groupInfoGroupName);
    }
    if ((dirtyFlags & 0x11L) != 0) {

        // The avatar has no property bit of its own, so it reloads only on 0x1 or 0x10; the url
        // may be null, the third argument is null and the fourth is the icon_default_group_head
        // drawable.
        com.talvino.inner.util.ImageUtils.loadImage(this.avatar, groupInfoAvatorUrl, (android.graphics.drawable.Drawable)null, androidx.appcompat.content.res.AppCompatResources.getDrawable(this.avatar.getContext(), R.drawable.icon_default_group_head));
    }
    if ((dirtyFlags & 0x15L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.groupSignature, groupInfoGroupSignature);
    }
    if ((dirtyFlags & 0x19L) != 0) {

        this.notifyShield.setVisibility(visibilityNotifyShieldGroupInfoShowNotify0);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): groupInfo.all
      flag 1 (0x2L): groupInfo.groupName
      flag 2 (0x4L): groupInfo.groupSignature
      flag 3 (0x8L): groupInfo.showNotify
      flag 4 (0x10L): null
      flag 5 (0x20L): !groupInfo.showNotify
      flag 6 (0x40L): groupInfo.showNotify
    flag mapping end*/
}
