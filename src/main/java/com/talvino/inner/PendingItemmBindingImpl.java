/*
 * Binds one ConversationVm to the views of item_pending_chat_view through a long bitmask of dirty
 * flags. setConversationVm, or a property-change callback from the observed view model, sets bits
 * and requests a rebind. Later, executeBindings takes and clears the mask under the object's lock.
 * It reads only the view-model getters whose bits are set and writes the results to the matching
 * views. Bit 0x1 means the whole view model changed and bit 0x40000 means invalidateAll. Bits 0x2
 * through 0x20000 each come from one property id, so a single property change refreshes only the
 * views that test that bit.
 */
package com.talvino.inner;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.util.ImageUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.ConversationVm;

public class PendingItemmBindingImpl extends PendingItemmBinding {

    /**
     * No included layouts, so mapBindings resolves only views inside this layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These three views carry ids but no binding expressions, so mapBindings finds them by id and
     * stores them at indices 14, 15 and 16. The other views are found through their binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.item_frame_img, 14);
        sViewsWithIds.put(R.id.item_chat_bottom_diver, 15);
        sViewsWithIds.put(R.id.tv_delete, 16);
    }
    // views
    @NonNull
    private final ImageView mboundView2;
    @NonNull
    private final ImageView mboundView4;
    /**
     * The constructor's invalidateAll replaces this all-ones value with 0x40000 before any binding
     * pass runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PendingItemmBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree into an array of 17 slots, indices 0 to 16, which the
        // private constructor then casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private PendingItemmBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable local fields; slot 0 is the view model registered in
        // setConversationVm. Index 0 is the root SwipeMenuLayout. Indices 2 and 4 have no public
        // field and are kept below as mboundView2 and mboundView4.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[15]
            , (android.widget.ImageView) bindings[7]
            , (com.talvino.inner.view.chatView.TMRoundImageView) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.TextView) bindings[5]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.talvino.inner.view.chatView.SwipeMenuLayout) bindings[0]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[13]
            );
        // Clears the binding tags used during mapping so these views' tags are free for other
        // code. setRootTag then tags the root with this binding so it can be found again from the
        // root view.
        this.hasAt.setTag(null);
        this.itemChatGroupCategory.setTag(null);
        this.itemChatHeadImg.setTag(null);
        this.itemChatMsgContent.setTag(null);
        this.itemChatNameTv.setTag(null);
        this.itemChatNotify.setTag(null);
        this.itemChatSendStatus.setTag(null);
        this.itemChatTime.setTag(null);
        this.itemUnreadCountTv.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.rlConversationList.setTag(null);
        this.slParent.setTag(null);
        this.tvPending.setTag(null);
        setRootTag(root);
        // Ensures the first executeBindings writes every view, including the defaults used while
        // no view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every mask tested in executeBindings contains 0x40000, so this one bit makes
                // every update block run on the next pass.
                mDirtyFlags = 0x40000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True for any set bit until executeBindings copies and clears the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 20 is the only variable id handled here. Any other id changes nothing and returns false,
        // telling the caller the variable was not applied.
        if (20 == variableId) {
            setConversationVm((ConversationVm) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConversationVm(@Nullable ConversationVm ConversationVm) {
        // Moves the observer on local field 0 to the new view model, so property changes of the
        // previous instance no longer reach onFieldChange.
        updateRegistration(0, ConversationVm);
        this.mConversationVm = ConversationVm;
        synchronized(this) {
            // Bit 0x1 is part of every mask in executeBindings, so a new view model refreshes
            // every view.
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id 20 that setVariable accepts, so listeners on this binding see the
        // variable change.
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the view model, is observed. Anything else returns false, which
        // schedules no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeConversationVm((ConversationVm) object, fieldId);
        }
        return false;
    }
    // each observed property id marks its own dirty bit
    private boolean onChangeConversationVm(ConversationVm ConversationVm, int fieldId) {
        // BR._all sets bit 0x1, the same bit a new view model sets. Returning true asks
        // ViewDataBinding to schedule a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 74) {
            synchronized(this) {
                    // Bit 0x2 appears only in mask 0x40003, so this id refreshes just tvPending's
                    // text and mboundView2's visibility.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 87) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 73) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 91) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                    // Bit 0x40 appears only in mask 0x40041, the unread-count text.
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 61) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 86) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 62) {
            synchronized(this) {
                    // Bit 0x1000 drives only the send-status drawable. That view's visibility has
                    // its own bit, 0x2000, below.
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 85) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 84) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 90) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == 88) {
            synchronized(this) {
                    // Bit 0x20000 appears only in mask 0x60001, the visibility of tvPending.
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        // An unmatched field id returns false and leaves the mask untouched. No bit here feeds
        // mask 0x40001, the row background. That view changes only through BR._all, a new view
        // model or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The mask is copied and cleared in one locked step. A bit set while the views are being
        // written lands in the now-empty mDirtyFlags and causes another pass instead of being
        // lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The view model is read once into a local. When it is null every getter below is skipped
        // and the defaults stand: false flags give View.GONE, texts stay null and the badge size
        // stays 0. The false branches pick item_bg_selector, icon_msg_send_fail and
        // R.string.pending.
        ConversationVm conversationVm = mConversationVm;
        boolean isShowTipMsg = false;
        boolean isShowUnReadCountStyle = false;
        boolean isConversationisPublicGroup = false;
        boolean isTop = false;
        boolean isPending = false;
        boolean isShowNotify = false;
        boolean isShowPandent = false;
        boolean isInitSelfMsgSendStatus = false;
        boolean isShowPendingButton = false;
        boolean isShowMsgSendIcon = false;
        boolean isConversationShowUnreadTv = false;
        int hasAtVisibility = 0;
        int unreadCountSize = 0;
        String conversationUnread = null;
        int groupCategoryVisibility = 0;
        Drawable conversationListBackground = null;
        String pendingText = null;
        int pendingIconVisibility = 0;
        int notifyVisibility = 0;
        int pandentVisibility = 0;
        Drawable sendStatusDrawable = null;
        int pendingButtonVisibility = 0;
        String conversationHeadUrl = null;
        String initChatTime = null;
        String pandentTypeUrl = null;
        int sendStatusVisibility = 0;
        int unreadCountVisibility = 0;
        SpannableString conversationMessage = null;
        String showDraftAndAtMsg = null;
        String conversationName = null;

        // 0x7ffff covers bits 0 through 18, every bit this class sets, so this whole phase is
        // skipped only when nothing is dirty.
        if ((dirtyFlags & 0x7ffffL) != 0) {

            if ((dirtyFlags & 0x48001L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.isShowTipMsg
                    isShowTipMsg = conversationVm.isShowTipMsg();
                }
                if((dirtyFlags & 0x48001L) != 0) {
                    if(isShowTipMsg) {
                            dirtyFlags |= 0x1000000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000000L;
                    }
                }
                // Only the visibility of hasAt comes from this flag; its text comes from
                // showDraftAndAtMsg under its own bit, 0x4000.
                hasAtVisibility = (isShowTipMsg) ? (View.VISIBLE) : (View.GONE);
            }
            if ((dirtyFlags & 0x40021L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.isShowUnReadCountStyle
                    isShowUnReadCountStyle = conversationVm.isShowUnReadCountStyle();
                }
                if((dirtyFlags & 0x40021L) != 0) {
                    if(isShowUnReadCountStyle) {
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000L;
                    }
                }
                // Example: with the style on, dip2px(12f) is later passed as both height and width
                // of itemUnreadCountTv; with it off, both receive 0.
                unreadCountSize = (isShowUnReadCountStyle) ? (DensityUtil.dip2px(12f)) : (0);
            }
            if ((dirtyFlags & 0x40041L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.conversationUnread
                    conversationUnread = conversationVm.getConversationUnread();
                }
            }
            if ((dirtyFlags & 0x40201L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.isConversationisPublicGroup
                    isConversationisPublicGroup = conversationVm.isConversationisPublicGroup();
                }
                if((dirtyFlags & 0x40201L) != 0) {
                    if(isConversationisPublicGroup) {
                            dirtyFlags |= 0x1000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                    }
                }
                // A false value or a null view model hides itemChatGroupCategory with View.GONE,
                // which also removes it from layout.
                groupCategoryVisibility = (isConversationisPublicGroup) ? (View.VISIBLE) : (View.GONE);
            }
            if ((dirtyFlags & 0x40001L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.isTop
                    isTop = conversationVm.isTop();
                }
                if((dirtyFlags & 0x40001L) != 0) {
                    if(isTop) {
                            dirtyFlags |= 0x40000000000L;
                    }
                    else {
                            dirtyFlags |= 0x20000000000L;
                    }
                }
                // Reached only through bits 0x1 or 0x40000, as mask 0x40001 has no property bit. A
                // true isTop picks item_top_list_bg_selector.
                conversationListBackground = AppCompatResources.getDrawable(rlConversationList.getContext(), (isTop) ? (R.drawable.item_top_list_bg_selector) : (R.drawable.item_bg_selector));
            }
            if ((dirtyFlags & 0x40003L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.isPending
                    isPending = conversationVm.isPending();
                }
                if((dirtyFlags & 0x40003L) != 0) {
                    if(isPending) {
                            dirtyFlags |= 0x100000L;
                            dirtyFlags |= 0x400000000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                            dirtyFlags |= 0x200000000L;
                    }
                }
                // One isPending value drives two views: R.string.had_pending with the icon at
                // mboundView2 visible, or R.string.pending with the icon gone. Trace: a mask of
                // just 0x2 passes 0x7ffff and 0x40003 and no other test, so only these two views
                // are rewritten.
                pendingText = tvPending.getResources().getString((isPending) ? (R.string.had_pending) : (R.string.pending));
                pendingIconVisibility = (isPending) ? (View.VISIBLE) : (View.GONE);
            }
            if ((dirtyFlags & 0x40801L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.isShowNotify
                    isShowNotify = conversationVm.isShowNotify();
                }
                if((dirtyFlags & 0x40801L) != 0) {
                    if(isShowNotify) {
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x200000L;
                    }
                }
                notifyVisibility = (isShowNotify) ? (View.VISIBLE) : (View.GONE);
            }
            if ((dirtyFlags & 0x40009L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.isShowPandent
                    isShowPandent = conversationVm.isShowPandent();
                }
                if((dirtyFlags & 0x40009L) != 0) {
                    if(isShowPandent) {
                            dirtyFlags |= 0x40000000L;
                    }
                    else {
                            dirtyFlags |= 0x20000000L;
                    }
                }
                pandentVisibility = (isShowPandent) ? (View.VISIBLE) : (View.GONE);
            }
            if ((dirtyFlags & 0x41001L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.isInitSelfMsgSendStatus
                    isInitSelfMsgSendStatus = conversationVm.isInitSelfMsgSendStatus();
                }
                if((dirtyFlags & 0x41001L) != 0) {
                    if(isInitSelfMsgSendStatus) {
                            dirtyFlags |= 0x100000000L;
                    }
                    else {
                            dirtyFlags |= 0x80000000L;
                    }
                }
                // The drawable is chosen here, but itemChatSendStatus's visibility comes from
                // isShowMsgSendIcon under bit 0x2000. Either can be refreshed without the other.
                sendStatusDrawable = AppCompatResources.getDrawable(itemChatSendStatus.getContext(), (isInitSelfMsgSendStatus) ? (R.drawable.icon_msg_sending) : (R.drawable.icon_msg_send_fail));
            }
            if ((dirtyFlags & 0x60001L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.isShowPendingButton
                    isShowPendingButton = conversationVm.isShowPendingButton();
                }
                if((dirtyFlags & 0x60001L) != 0) {
                    if(isShowPendingButton) {
                            dirtyFlags |= 0x10000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000L;
                    }
                }
                // Mask 0x60001 includes bit 0x20000, so only this button's visibility follows that
                // property. tvPending's text follows isPending.
                pendingButtonVisibility = (isShowPendingButton) ? (View.VISIBLE) : (View.GONE);
            }
            if ((dirtyFlags & 0x40005L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.conversationHeadUrl
                    conversationHeadUrl = conversationVm.getConversationHeadUrl();
                }
            }
            // Each plain getter block only fetches a value; the matching write below uses the same
            // mask, so the fetched value is always the one written.
            if ((dirtyFlags & 0x40101L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.initChatTime
                    initChatTime = conversationVm.getInitChatTime();
                }
            }
            if ((dirtyFlags & 0x40011L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.pandentTypeUrl
                    pandentTypeUrl = conversationVm.getPandentTypeUrl();
                }
            }
            if ((dirtyFlags & 0x42001L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.isShowMsgSendIcon
                    isShowMsgSendIcon = conversationVm.isShowMsgSendIcon();
                }
                if((dirtyFlags & 0x42001L) != 0) {
                    if(isShowMsgSendIcon) {
                            dirtyFlags |= 0x4000000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000000L;
                    }
                }
                sendStatusVisibility = (isShowMsgSendIcon) ? (View.VISIBLE) : (View.GONE);
            }
            if ((dirtyFlags & 0x40081L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.isConversationShowUnreadTv
                    isConversationShowUnreadTv = conversationVm.isConversationShowUnreadTv();
                }
                if((dirtyFlags & 0x40081L) != 0) {
                    if(isConversationShowUnreadTv) {
                            dirtyFlags |= 0x10000000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000000L;
                    }
                }
                unreadCountVisibility = (isConversationShowUnreadTv) ? (View.VISIBLE) : (View.GONE);
            }
            if ((dirtyFlags & 0x50001L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.conversationMessage
                    conversationMessage = conversationVm.getConversationMessage();
                }
            }
            if ((dirtyFlags & 0x44001L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.showDraftAndAtMsg
                    showDraftAndAtMsg = conversationVm.getShowDraftAndAtMsg();
                }
            }
            if ((dirtyFlags & 0x40401L) != 0) {

                if (conversationVm != null) {
                    // read conversationVm.conversationName
                    conversationName = conversationVm.getConversationName();
                }
            }
        }
        // Each write below tests the same mask as the block that computed its value. A view is
        // therefore touched only when its value was recomputed, and no default null or GONE from
        // an unread getter overwrites what it already shows.
        if ((dirtyFlags & 0x44001L) != 0) {
            TextViewBindingAdapter.setText(this.hasAt, showDraftAndAtMsg);
        }
        if ((dirtyFlags & 0x48001L) != 0) {
            this.hasAt.setVisibility(hasAtVisibility);
        }
        if ((dirtyFlags & 0x40201L) != 0) {
            this.itemChatGroupCategory.setVisibility(groupCategoryVisibility);
        }
        if ((dirtyFlags & 0x40005L) != 0) {
            // Runs for the head URL bit 0x4 or the whole-model bits. The same head_1 drawable is
            // passed as both drawable arguments of ImageUtils.loadImage.
            ImageUtils.loadImage(this.itemChatHeadImg, conversationHeadUrl, AppCompatResources.getDrawable(this.itemChatHeadImg.getContext(), R.drawable.head_1), AppCompatResources.getDrawable(this.itemChatHeadImg.getContext(), R.drawable.head_1));
        }
        if ((dirtyFlags & 0x50001L) != 0) {
            TextViewBindingAdapter.setText(this.itemChatMsgContent, conversationMessage);
        }
        if ((dirtyFlags & 0x40401L) != 0) {
            TextViewBindingAdapter.setText(this.itemChatNameTv, conversationName);
        }
        if ((dirtyFlags & 0x40801L) != 0) {
            this.itemChatNotify.setVisibility(notifyVisibility);
        }
        if ((dirtyFlags & 0x41001L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.itemChatSendStatus, sendStatusDrawable);
        }
        if ((dirtyFlags & 0x42001L) != 0) {
            this.itemChatSendStatus.setVisibility(sendStatusVisibility);
        }
        if ((dirtyFlags & 0x40101L) != 0) {
            TextViewBindingAdapter.setText(this.itemChatTime, initChatTime);
        }
        if ((dirtyFlags & 0x40021L) != 0) {
            // Height and width get the same unreadCountSize, so the badge takes one size in both
            // directions.
            ImageUtils.setLayoutHeight(this.itemUnreadCountTv, unreadCountSize);
            ImageUtils.setLayoutWidth(this.itemUnreadCountTv, unreadCountSize);
        }
        if ((dirtyFlags & 0x40041L) != 0) {
            TextViewBindingAdapter.setText(this.itemUnreadCountTv, conversationUnread);
        }
        if ((dirtyFlags & 0x40081L) != 0) {
            // Visibility of the badge follows isConversationShowUnreadTv (bit 0x80), separate from
            // its text (bit 0x40) and its size (bit 0x20).
            this.itemUnreadCountTv.setVisibility(unreadCountVisibility);
        }
        if ((dirtyFlags & 0x40003L) != 0) {
            // mboundView2 and tvPending's text both depend on isPending and share mask 0x40003.
            this.mboundView2.setVisibility(pendingIconVisibility);
            TextViewBindingAdapter.setText(this.tvPending, pendingText);
        }
        if ((dirtyFlags & 0x40009L) != 0) {
            this.mboundView4.setVisibility(pandentVisibility);
        }
        if ((dirtyFlags & 0x40011L) != 0) {

            // mboundView4's image comes from pandentTypeUrl under bit 0x10, while its visibility
            // above uses bit 0x8. Either can change without the other.
            ImageUtils.loadDrawable(this.mboundView4, pandentTypeUrl);
        }
        if ((dirtyFlags & 0x40001L) != 0) {

            // Applied through ViewBindingAdapter.setBackground with the drawable resolved in the
            // first phase.
            ViewBindingAdapter.setBackground(this.rlConversationList, conversationListBackground);
        }
        if ((dirtyFlags & 0x60001L) != 0) {

            // tvPending's visibility uses mask 0x60001, separate from its text under 0x40003. A
            // pending-state change therefore does not show or hide the button.
            this.tvPending.setVisibility(pendingButtonVisibility);
        }
    }
}
