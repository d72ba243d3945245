/*
 * Renders one verification entry from a VerificationVm: the avatar, display name, verification
 * message, extra message, and which action area is visible. Setting the model, or a whole-object
 * change notification from it, ORs bit 0x1 into mDirtyFlags and requests a rebind. executeBindings
 * snapshots and clears the flags under the lock and, when the model bit or the full-rebind bit is
 * set, reads seven values from the model. It turns the three booleans among them into four
 * visibility values and applies everything to seven views. The constructor finds the eleven views
 * by index and calls invalidateAll for the first pass.
 */
package com.talvino.inner;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.util.ImageUtils;

public class VerificationItemBindingImpl extends VerificationItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // agree_text, refuse_text and result_text have ids but no expressions; they take indices 8 to
    // 10 and are only exposed as fields, never updated by executeBindings.
    sViewsWithIds.put(R.id.agree_text, 8);
    sViewsWithIds.put(R.id.refuse_text, 9);
    sViewsWithIds.put(R.id.result_text, 10);
  }

  @NonNull
  private final LinearLayout mboundView0;

  @NonNull
  private final TextView mboundView3;

  @NonNull
  private final RelativeLayout mboundView5;

  public VerificationItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 11 slots: indices 0 to 7 hold the root and the views driven by the model, and 8 to 10 hold
    // the id-only views above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private VerificationItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Index mapping passed to the superclass: 7 agreeOrRefuseLinea, 8 agreeText, 6
    // askAddFriendLinea, 4 itemExtContent, 1 itemHeadImg, 2 nameTv, 9 refuseText, 10 resultText;
    // indices 0, 3 and 5 are kept as private fields below.
    super(bindingComponent, root, 1
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.LinearLayout) bindings[6]
        , (android.widget.TextView) bindings[4]
        , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[10]
        );
    // Tags are cleared only on views found through the layout's binding markers, not on the three
    // id-only views.
    this.agreeOrRefuseLinea.setTag(null);
    this.askAddFriendLinea.setTag(null);
    this.itemExtContent.setTag(null);
    this.itemHeadImg.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView3 = (android.widget.TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView5 = (android.widget.RelativeLayout) bindings[5];
    this.mboundView5.setTag(null);
    this.nameTv.setTag(null);
    // Associates this binding with the root so a lookup by view returns this instance.
    setRootTag(root);
    // Leaves only the full-rebind bit, so the first pass binds null-model defaults:
    // agreeOrRefuseLinea VISIBLE, every other bound visibility GONE, and all texts null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites any pending bits with 0x2, which the 0x3 mask in executeBindings still
        // matches.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit means a pass is still owed, including the all-ones starting value.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Accepts only the id that setVerificationVm reports to notifyPropertyChanged; other ids
    // return false without changing state.
    if (96 == variableId) {
      setVerificationVm((com.talvino.inner.util.viewmodel.VerificationVm) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setVerificationVm(@Nullable com.talvino.inner.util.viewmodel.VerificationVm VerificationVm) {
    // Moves slot 0's listener to the new model so its change notifications reach onFieldChange.
    updateRegistration(0, VerificationVm);
    this.mVerificationVm = VerificationVm;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(96);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeVerificationVm((com.talvino.inner.util.viewmodel.VerificationVm) object, fieldId);
    }
    return false;
  }
  private boolean onChangeVerificationVm(com.talvino.inner.util.viewmodel.VerificationVm VerificationVm, int fieldId) {
    // A notification for a single named property returns false, so it neither marks the views
    // dirty nor triggers a rebind; only BR._all does.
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
      // Copying and clearing inside one lock means a change during binding sets fresh bits and
      // schedules another pass rather than being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String verificationVmVerificationMsg = null;
    int verificationVmIsShowAskAddFriendMboundView5AndroidViewViewVISIBLEMboundView5AndroidViewViewGONE = 0;
    com.talvino.inner.util.viewmodel.VerificationVm verificationVm = mVerificationVm;
    boolean verificationVmIsShowAskAddFriend = false;
    java.lang.String verificationVmDisplayName = null;
    int verificationVmIsShowAgreeAndRefuseAndroidViewViewGONEAndroidViewViewVISIBLE = 0;
    java.lang.String verificationVmShowExtMsg = null;
    int verificationVmIsShowAgreeAndRefuseAndroidViewViewVISIBLELinearLayoutAndroidViewViewGONE = 0;
    boolean verificationVmIsShowExtInfo = false;
    java.lang.String verificationVmAvatarUrl = null;
    boolean verificationVmIsShowAgreeAndRefuse = false;
    int verificationVmIsShowExtInfoVISIBLEGONE = 0;

    // Either the model bit or the full-rebind bit recomputes every value; all views are rebound
    // together.
    if ((dirtyFlags & 0x3L) != 0) {



        // With a null model every boolean stays false and every string stays null.
        if (verificationVm != null) {
          // read verificationVm.isShowAskAddFriend
          verificationVmIsShowAskAddFriend = verificationVm.isShow_ask_add_friend();
          // read verificationVm.showExtMsg()
          verificationVmShowExtMsg = verificationVm.showExtMsg();
          // read verificationVm.verificationMsg
          verificationVmVerificationMsg = verificationVm.getVerificationMsg();
          // read verificationVm.displayName()
          verificationVmDisplayName = verificationVm.displayName();
          // read verificationVm.isShowExtInfo
          verificationVmIsShowExtInfo = verificationVm.isShow_ExtInfo();
          // read verificationVm.avatarUrl()
          verificationVmAvatarUrl = verificationVm.avatarUrl();
          // read verificationVm.isShowAgreeAndRefuse
          verificationVmIsShowAgreeAndRefuse = verificationVm.isShow_agree_and_refuse();
        }
      if ((dirtyFlags & 0x3L) != 0) {
        if (verificationVmIsShowAskAddFriend) {
            dirtyFlags |= 0x200L;
        }
        else {
            dirtyFlags |= 0x100L;
        }
      }
      if ((dirtyFlags & 0x3L) != 0) {
        if (verificationVmIsShowExtInfo) {
            dirtyFlags |= 0x80L;
        }
        else {
            dirtyFlags |= 0x40L;
        }
      }
      if ((dirtyFlags & 0x3L) != 0) {
        if (verificationVmIsShowAgreeAndRefuse) {
            dirtyFlags |= 0x8L;
            dirtyFlags |= 0x20L;
        }
        else {
            dirtyFlags |= 0x4L;
            dirtyFlags |= 0x10L;
        }
      }


        // read verificationVm.isShowAskAddFriend ? View.VISIBLE : View.GONE
        verificationVmIsShowAskAddFriendMboundView5AndroidViewViewVISIBLEMboundView5AndroidViewViewGONE = ((verificationVmIsShowAskAddFriend) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        // read verificationVm.isShowExtInfo ? View.VISIBLE : View.GONE
        verificationVmIsShowExtInfoVISIBLEGONE = ((verificationVmIsShowExtInfo) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        // read verificationVm.isShowAgreeAndRefuse ? View.VISIBLE : View.GONE
        verificationVmIsShowAgreeAndRefuseAndroidViewViewVISIBLELinearLayoutAndroidViewViewGONE = ((verificationVmIsShowAgreeAndRefuse) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        // read verificationVm.isShowAgreeAndRefuse ? View.GONE : View.VISIBLE
        verificationVmIsShowAgreeAndRefuseAndroidViewViewGONEAndroidViewViewVISIBLE = ((verificationVmIsShowAgreeAndRefuse) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
    }
    // The two action rows get opposite visibilities from isShow_agree_and_refuse: when it is true,
    // askAddFriendLinea is VISIBLE and agreeOrRefuseLinea is GONE, and when it is false the
    // reverse, so exactly one of them shows.
    if ((dirtyFlags & 0x3L) != 0) {

        this.agreeOrRefuseLinea.setVisibility(verificationVmIsShowAgreeAndRefuseAndroidViewViewGONEAndroidViewViewVISIBLE);
        this.askAddFriendLinea.setVisibility(verificationVmIsShowAgreeAndRefuseAndroidViewViewVISIBLELinearLayoutAndroidViewViewGONE);
        // itemExtContent only receives text; its visibility is never set here.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemExtContent, verificationVmShowExtMsg);
        // Both drawable arguments are head_1, resolved from the avatar's context on every pass;
        // the call runs even when the URL is null.
        ImageUtils.loadImage(this.itemHeadImg, verificationVmAvatarUrl, androidx.appcompat.content.res.AppCompatResources.getDrawable(itemHeadImg.getContext(), R.drawable.head_1), androidx.appcompat.content.res.AppCompatResources.getDrawable(itemHeadImg.getContext(), R.drawable.head_1));
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, verificationVmVerificationMsg);
        // mboundView3 shows the verification message but is GONE whenever isShow_ExtInfo is false,
        // even if the message is non-empty.
        this.mboundView3.setVisibility(verificationVmIsShowExtInfoVISIBLEGONE);
        // mboundView5 follows isShow_ask_add_friend alone, independent of the two action rows.
        this.mboundView5.setVisibility(verificationVmIsShowAskAddFriendMboundView5AndroidViewViewVISIBLEMboundView5AndroidViewViewGONE);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameTv, verificationVmDisplayName);
    }
  }
  // dirty flag: 0x1L view model changed, 0x2L rebind everything
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
