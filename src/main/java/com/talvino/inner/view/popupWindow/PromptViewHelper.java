/*
 * Shows a floating menu (a PromptView inside a reused PopupWindow) beside a view the user pressed.
 * The menu's position comes from the Location strategy, adjusted by a list-position code. Callers
 * must call setDataArrayAndLocation before createPrompt, because show reads both the location
 * strategy and the item array. Tapping an item passes its index, text and the stored list position
 * to the listener, then closes the popup. A one-time global-layout pass re-shows the popup once
 * the menu has its measured size, and dismissViewBg later restores the pressed view's background.
 */
package com.talvino.inner.view.popupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.zennoza.tm.tminner.android.AndroidPhone;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.officialaccount.OfficialAccountActivity;

public class PromptViewHelper {

    /**
     * Chooses which placement branch show takes. It is set only by the boolean constructor, so the
     * String constructor leaves it false.
     */
    private boolean flag = false;

    private PromptView promptView;
    private PopupWindow popupWindow;
    private String[] dataArray;
    private Location location;
    private Context mContext;
    private View view;
    /**
     * In flagged mode, 0 suppresses showing entirely. In both modes, 1 moves the popup down by
     * half the pressed view's height.
     */
    private int mLvPosition;
    private BaseActivity activity;
    private String activityTag = "";
    /** 当前界面是否显示着*/
    private boolean isShow;
    /**
     * Kept so the next createPrompt can detach it before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Also loads the item texts into the menu view at once.
     */
    public void setDataArrayAndLocation(String[] dataArray, Location location, int mLvPosition) {
        this.dataArray = dataArray;
        this.location = location;
        this.mLvPosition = mLvPosition;
        promptView.setContentArray(dataArray);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public PromptViewHelper(Context context, String tag) {
        super();
        this.mContext = context;
        promptView = new PromptView(mContext);
        // Any other tag leaves activity null. The Huawei branch of show reads activity.mHeader.
        if (tag.equals("ChatListActivity")) {
            activity = (ChatListActivity) this.mContext;
        } else if(tag.equals("OfficailAccountActivity")){
            activity = (OfficialAccountActivity) this.mContext;
        }
    }

    /**
     * This constructor never sets activity.
     */
    public PromptViewHelper(Context context, boolean tag) {
        super();
        this.mContext = context;
        promptView = new PromptView(mContext);
        flag = tag;
    }

    /**
     * 让弹出view消失
     */
    public void dismissPopupwindow() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * 让被点击view的背景恢复正常
     */
    public void dismissViewBg() {
        if (view == null) {
            return;
        }
        // Each known bubble id maps back to its normal background. Any other id is left unchanged.
        if (view.getId() == R.id.send_text_ll) {
            view.setBackgroundResource(R.drawable.talk_bg_right_normal);
        } else if (view.getId() == R.id.receive_text_ll) {
            view.setBackgroundResource(R.drawable.talk_bg_left_normal);
        } else if (view.getId() == R.id.official_send_text_ll){
            view.setBackgroundResource(R.drawable.talk_bg_right_normal);
        } else if (view.getId() == R.id.official_receive_text_ll){
            view.setBackgroundResource(R.drawable.talk_bg_left_normal);
        } else if (view.getId() == R.id.lin_push_official){
            view.setBackgroundResource(R.drawable.item_push_bg);
        }
    }

    /**
     * 在被点击的view旁弹出popu
     *
     * @param srcView
     */
    public void createPrompt(final View srcView) {
        // The window is created once and reused by later calls.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(mContext);
        }

        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // Remembered so dismissViewBg can later reset this view's background.
        view = srcView;

        popupWindow.setOutsideTouchable(true);
        // A transparent background drawable, together with outside-touchable, lets a touch outside
        // the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        popupWindow.setContentView(promptView);
        // location[0]、location[1]分别代表被点击view的X、Y坐标
        final int[] location = new int[2];

        // Each call replaces the listener added by the previous call; it uses the isShow guard.
        if (layoutListener != null) {
            promptView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        // The first show happens before promptView is measured. After layout this listener
        // dismisses and re-shows the popup with real sizes, and isShow limits that to one time. A
        // caller must call setShow(false) so a later prompt gets the same re-layout.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (!isShow && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            show(srcView, promptView, location);
                            isShow = true;
                        }
                    }
                };
        promptView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Fills the on-screen X/Y of the pressed view before the first placement.
        srcView.getLocationOnScreen(location);
        show(srcView, promptView, location);

    }

    /**
     * 根据计算出的位置显示promptView。
     *
     * @param view
     * @param promptView
     * @param location
     */
    public void show(final View view, PromptView promptView, int[] location) {
        // 下面是根据被点击的View的位置X、Y来显示popu的左边和上下边
        if (flag) {
            // The strategy turns the pressed view's screen coordinates and the menu's size into
            // the popup's top-left corner.
            final int[] dismisslocation = this.location.calculateLocation.calculate(location, view, promptView);
            if (mLvPosition == 0) {
                return;
            } else if (mLvPosition == 1) {
                // Example: calculated y of 300 with an 80-pixel-high view places the popup at y =
                // 340.
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                        dismisslocation[0], dismisslocation[1] + view.getHeight()/2);
            } else {
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                        dismisslocation[0], dismisslocation[1]);
            }
        } else {
            final int[] location2 = this.location.calculateLocation.calculate(location, view, promptView);
            if (mLvPosition == 1) {
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                        location2[0], location2[1] + view.getHeight()/2);
            } else {
                // On Huawei devices a negative y would place the menu above the screen. Instead it
                // drops below the activity header at the calculated x. If the header is null,
                // nothing is shown.
                if (AndroidPhone.getInstance().getBrand() == AndroidPhone.MOBILE_BRAND.huawei) {//华为手机
                    if (location2[1] < 0) {
                        if (activity.mHeader != null) {
                            popupWindow.showAsDropDown(activity.mHeader, location2[0], 0);
                        }
                    } else {
                        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                                location2[0], location2[1]);
                    }
                } else{
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                            location2[0], location2[1]);
                }
            }
        }

        // Re-bound on every show. The position indexes dataArray, so it must be within that
        // array's length.
        promptView
                .setOnPromPtViewItemClickListener(new PromptView.OnPromPtViewItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(position, dataArray[position], mLvPosition);
                        }
                        // The popup closes after the callback runs, whether or not a listener was
                        // set.
                        popupWindow.dismiss();
                    }
                });
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, String contentName, int lvPosion);
    }

    /**
     * True once the post-layout re-show has happened.
     */
    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}
