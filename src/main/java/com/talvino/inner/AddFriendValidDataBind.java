/*
 * Declares the binding for the activity_add_friend_valid screen. It holds final references to the
 * screen's action bar, avatar, name text, remark input, character-count text and a linear
 * container, plus the FriendDetailVM variable whose setter a subclass supplies. inflate creates
 * the screen's views along with their binding, and bind wraps a view already inflated from that
 * layout. The overloads without a component argument forward
 * DataBindingUtil.getDefaultComponent().
 */
package com.talvino.inner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talvino.inner.util.viewmodel.FriendDetailVM;
import com.talvino.inner.view.chatView.TMRoundImageView;
import com.talvino.inner.view.header.TMActionBar;

public abstract class AddFriendValidDataBind extends ViewDataBinding {
    @NonNull
    public final TextView addFriendCharCount;
    @NonNull
    public final TMRoundImageView addFriendHeadImg;
    @NonNull
    public final TextView addFriendNameTv;
    /**
     * Editable remark input. Nothing in this class copies its text to or from the view model, so
     * reading it is left to the code that holds the binding.
     */
    @NonNull
    public final EditText addFriendRemark;
    @NonNull
    public final LinearLayout friendLin;
    @NonNull
    public final TMActionBar sfHeader;
    /**
     * Last value given to setFriendValidDetail; getFriendValidDetail returns it, and it is null
     * until set.
     */
    @Bindable
    protected FriendDetailVM mFriendValidDetail;

    /**
     * Takes the views the subclass has already resolved, in the same order as the fields. Each
     * field is assigned once here and never changes afterwards.
     */
    protected AddFriendValidDataBind(Object _bindingComponent, View _root, int _localFieldCount, TextView addFriendCharCount, TMRoundImageView addFriendHeadImg, TextView addFriendNameTv, EditText addFriendRemark, LinearLayout friendLin, TMActionBar sfHeader) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addFriendCharCount = addFriendCharCount;
        this.addFriendHeadImg = addFriendHeadImg;
        this.addFriendNameTv = addFriendNameTv;
        this.addFriendRemark = addFriendRemark;
        this.friendLin = friendLin;
        this.sfHeader = sfHeader;
    }

    public abstract void setFriendValidDetail(@Nullable FriendDetailVM FriendValidDetail);

    @Nullable
    public FriendDetailVM getFriendValidDetail() {
        return this.mFriendValidDetail;
    }

    @NonNull
    public static AddFriendValidDataBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AddFriendValidDataBind inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The parent and attach flag go straight to inflation, so with attachToRoot true the new
        // screen view joins root at once.
        return (AddFriendValidDataBind) ViewDataBinding.inflateInternal(inflater, R.layout.activity_add_friend_valid, root, attachToRoot, component);
    }

    @NonNull
    public static AddFriendValidDataBind inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AddFriendValidDataBind inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller decides where the returned
        // root view goes.
        return (AddFriendValidDataBind) ViewDataBinding.inflateInternal(inflater, R.layout.activity_add_friend_valid, null, false, component);
    }

    public static AddFriendValidDataBind bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AddFriendValidDataBind bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the view's binding having been created for the
        // activity_add_friend_valid layout.
        return (AddFriendValidDataBind) bind(component, view, R.layout.activity_add_friend_valid);
    }
}
