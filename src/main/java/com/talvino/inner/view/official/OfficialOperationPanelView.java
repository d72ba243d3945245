/*
 * Bottom panel for an official-account chat that shows either a row of menu buttons or a text
 * input, never both, with the switch icon flipping between them. setMenuList builds the buttons.
 * Tapping a button reads that menu's sub-menus from MTCoreData, then either opens a drop-down list
 * under the button or goes straight to dispatchMenu. dispatchMenu and the send button hand
 * everything to the OfficialPanelListener and do nothing while no listener is set.
 */
package com.talvino.inner.view.official;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import greendao.gen.OfficialAccountSubMenu;
import greendao.gen.OfficialMenu;

import java.util.List;

/**
 * 公众号聊天底部面板：菜单栏（一级菜单，带二级菜单的弹出列表）与文本输入栏，左侧按钮切换两者
 */
public class OfficialOperationPanelView extends RelativeLayout implements View.OnClickListener {

    /** 链接菜单（OfficialMenuType.MENU_LINK） */
    private static final String MENU_TYPE_LINK = "1";

    public EditText mMsgEdt;
    private ImageView mSwitchIv;
    private LinearLayout mMenuBoardLl;
    private RelativeLayout mInputRl;
    private TextView mSendTv;
    private OfficialPanelListener mListner;
    /**
     * Holds the most recently opened sub-menu popup; each showSubMenu replaces it.
     */
    private PopupWindow mSubMenuWindow;

    public OfficialOperationPanelView(Context context) {
        super(context);
        init(context);
    }

    public OfficialOperationPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Attaching to this view makes the layout's views children of this panel, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_official_operation_panel_layout, this, true);
        mSwitchIv = findViewById(R.id.official_panel_switch);
        mMenuBoardLl = findViewById(R.id.menu_board_ll);
        mInputRl = findViewById(R.id.rl_input_send);
        mMsgEdt = findViewById(R.id.chat_msg_edt);
        mSendTv = findViewById(R.id.chat_msg_send);
        mSwitchIv.setOnClickListener(this);
        mSendTv.setOnClickListener(this);
    }

    public void setmListner(OfficialPanelListener listner) {
        this.mListner = listner;
    }

    /**
     * 填充一级菜单；没有菜单时只显示输入栏
     */
    public void setMenuList(List<OfficialMenu> menus) {
        // Cleared first so a second call replaces the buttons instead of adding to them.
        mMenuBoardLl.removeAllViews();
        if (GeneralUtils.isNull(menus) || menus.isEmpty()) {
            mSwitchIv.setVisibility(View.GONE);
            // With no menus there is nothing to switch to, so the switch icon is hidden and only
            // the input bar remains.
            showDraftBoard();
            return;
        }
        mSwitchIv.setVisibility(View.VISIBLE);
        for (final OfficialMenu menu : menus) {
            TextView menuTv = new TextView(getContext());
            menuTv.setText(menu.getMenuName());
            menuTv.setGravity(Gravity.CENTER);
            // Zero width with weight 1 splits the bar evenly, e.g. with three menus each takes a
            // third.
            menuTv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            menuTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClick(v, menu);
                }
            });
            mMenuBoardLl.addView(menuTv);
        }
        showMenuBoard();
    }

    private void onMenuClick(View anchor, OfficialMenu menu) {
        // Sub-menus are looked up at tap time, so they follow the data stored now rather than the
        // data that existed when the buttons were built.
        List<OfficialAccountSubMenu> subMenus = MTCoreData.getDefault().findSubMenuList(menu.getUserId(), menu.getMenuId());
        if (GeneralUtils.isNotNull(subMenus) && !subMenus.isEmpty()) {
            showSubMenu(anchor, menu.getOfficialAccountId(), subMenus);
            return;
        }
        dispatchMenu(menu.getOfficialAccountId(), menu.getMenuId(), menu.getMenuType(), menu.getMenuLink());
    }

    private void showSubMenu(View anchor, final String officialAccountId, final List<OfficialAccountSubMenu> subMenus) {
        ListView listView = new ListView(getContext());
        listView.setAdapter(new SubMenuAdapter(getContext(), subMenus));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSubMenuWindow.dismiss();
                // Positions map straight onto subMenus because this list has no header rows.
                OfficialAccountSubMenu subMenu = subMenus.get(position);
                dispatchMenu(officialAccountId, subMenu.getMenuId(), subMenu.getMenuType(), subMenu.getMenuLink());
            }
        });
        // The popup is as wide as the tapped menu button, and its height fits its rows.
        mSubMenuWindow = new PopupWindow(listView, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mSubMenuWindow.setOutsideTouchable(true);
        mSubMenuWindow.showAsDropDown(anchor);
    }

    /**
     * 链接菜单交给 loadUrl（链接在标签的第二个引号值中），其余菜单把点击发给服务器
     */
    private void dispatchMenu(String officialAccountId, String menuId, String menuType, String menuLink) {
        if (mListner == null) {
            return;
        }
        if (MENU_TYPE_LINK.equals(menuType)) {
            // For example, menuId 7 and link L give <a id="7" href="L"></a>.
            mListner.loadUrl("<a id=\"" + menuId + "\" href=\"" + menuLink + "\"></a>");
        } else {
            mListner.sendMenuMsg(officialAccountId, menuId);
        }
    }

    /**
     * 切换到输入栏
     */
    public void showDraftBoard() {
        mMenuBoardLl.setVisibility(View.GONE);
        mInputRl.setVisibility(View.VISIBLE);
    }

    private void showMenuBoard() {
        mMenuBoardLl.setVisibility(View.VISIBLE);
        mInputRl.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.official_panel_switch) {
            // The menu bar's visibility tells the current mode, because showDraftBoard and
            // showMenuBoard always set the two views opposite to each other.
            if (mMenuBoardLl.getVisibility() == View.VISIBLE) {
                showDraftBoard();
            } else {
                showMenuBoard();
            }
        } else if (id == R.id.chat_msg_send) {
            String content = mMsgEdt.getText().toString();
            // Whitespace-only input is ignored and left in the box; otherwise the untrimmed text
            // is sent and the box is cleared.
            if (GeneralUtils.isNotNullOrEmpty(content.trim()) && mListner != null) {
                mListner.sendOfficialMsg(content);
                mMsgEdt.setText("");
            }
        }
    }
}
