/*
 * Feeds the settings screen with the stored Account's avatar, display name, signature and pendant
 * badge, and opens the message-settings screen from a click. Most getters wrap their account
 * access so that a null or incomplete account degrades to an empty string, false or the first
 * bundled avatar instead of throwing. The account is a plain field set by the caller. Only
 * avatarUrl falls back to MTCoreData's active account when reading that field fails.
 */
package com.talvino.inner.util.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.databinding.BaseObservable;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.activity.main.setting.MessageSettingActivity;
import com.talvino.inner.constant.FTHttpInterface;

import greendao.gen.Account;

public class SettingFragementVM extends BaseObservable implements AbstractModel {
    private final L logger = new L(getClass().getSimpleName());

    private Account account = null;
    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * There are three levels of fallback: the stored account, then the active account from
     * MTCoreData, then bundled avatar 1.png if both lookups throw.
     */
    public String avatarUrl() {
        String headId = "";
        boolean customHead;
        try {
            headId = account.getUserHeadId();// 可能为空
            customHead = account.getUserHeadType() == (Long.valueOf(Messages.HeadType.CUSTOM.getNumber()));
        } catch (Exception e){
            try {
                headId = MTCoreData.getDefault().findActivateAccount().getUserHeadId();
                customHead = MTCoreData.getDefault().findActivateAccount().getUserHeadType() == (Long.valueOf(Messages.HeadType.CUSTOM.getNumber()));
            } catch (Exception e1){
                return "file:///android_asset/avatar/" + 1 + ".png";
            }
        }
        // Custom heads format the head id into the remote URL pattern. Other heads use the bundled
        // image numbered one above the id, so id 3 gives avatar/4.png. An empty or non-numeric id
        // makes parseInt throw and lands on 1.png.
        try {
            if (customHead) {
                return String.format(FTHttpInterface.PERSONAL_CUSTOM_HEAD_ALL, headId);
            } else {
                return "file:///android_asset/avatar/" + (Integer.valueOf(Integer.parseInt(headId) + 1)) + ".png";
            }
        } catch (Exception e){
            return "file:///android_asset/avatar/" + 1 + ".png";
        }

    }

    /**
     * A null account throws inside the try and yields an empty string, the same result as a
     * missing signature.
     */
    public String getTMSignature() {
        try {
            String userSignature = account.getUserSignature();
            if(GeneralUtils.isNotNullOrEmpty(userSignature)){
                return userSignature;
            }else{
                return "";
            }
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Alias A with nickname B gives A(B), and alias alone gives A. With no alias the nickname is
     * used, then the user name. A null account yields an empty string.
     */
    public String getTMName() {
        try {
            String userAlias = account.getUserAlias();
            String userNickName = account.getUserNickName();
            if(GeneralUtils.isNotNullOrEmpty(userAlias)){
                if(GeneralUtils.isNotNullOrEmpty(userNickName)){
                    return userAlias+"("+userNickName+")";
                }else {
                    return userAlias;
                }
            }else {
                if(GeneralUtils.isNotNullOrEmpty(userNickName)) {
                    return userNickName;
                }else {
                    return account.getUserName();
                }
            }
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Click handler that starts MessageSettingActivity using the clicked view's own context.
     */
    public void toMessageSettingActivity(View view){
        Context context = view.getContext();
        Intent intent = new Intent(context, MessageSettingActivity.class);
        context.startActivity(intent);
    }

    private boolean isShowPandent;

    /**
     * The result is computed from the account on each call rather than read from the field. A null
     * account, an empty pendant type or type 0 give false, and any other number gives true. A
     * conversion failure goes to the catch and returns false.
     */
    public boolean isShowPandent() {
        try{
            if(account != null){
                if(GeneralUtils.isNullOrEmpty(account.getPendantType())){
                    return false;
                }else {
                    return (Integer.valueOf(account.getPendantType()) != 0);
                }
            }
        }catch (Exception e){
            logger.error(e);
        }
        return false;
    }

    public void setShowPandent(boolean showPandent) {
        isShowPandent = showPandent;
    }

    /**
     * Types 1 to 4 map to bundled pendant images. Type 0 and any other value leave the URL empty,
     * as do a null account or an empty type. This method has no catch, so any exception from the
     * conversion reaches the caller.
     */
    public String showAccountPandentUrl() {
        String url = "";
        if(account == null){
            return url;
        }
        if(GeneralUtils.isNullOrEmpty(account.getPendantType())){
            return url;
        }else {
            int pandentType = Integer.valueOf(account.getPendantType());
            switch (pandentType){
                case 1:
                    url = "file:///android_asset/file_chat_img/" + "small_pendant_struggle.png";
                    break;
                case 2:
                    url = "file:///android_asset/file_chat_img/"+"small_pendant_take_off.png";
                    break;
                case 3:
                    url = "file:///android_asset/file_chat_img/"+"small_pendant_cat.png";
                    break;
                case 4:
                    url = "file:///android_asset/file_chat_img/"+"small_pendant_rabbit.png";
                    break;
            }
        }
        return url;
    }
}
