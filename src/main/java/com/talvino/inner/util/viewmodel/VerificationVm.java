/*
 * Wraps one Verification record, either a friend request or its outcome, for a data-bound list
 * item. The record's index code selects which message, extra-info line and ask-to-add controls
 * appear, while its status code alone decides whether the agree and refuse buttons show. The
 * sender's name is resolved from the MTCoreData friend cache, then from the database, then from
 * the name stored on the record; the avatar uses only the cache. Most methods dereference the
 * wrapped record without a null check, so it must be set before binding.
 */
package com.talvino.inner.util.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.IndexCode;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.StatusCode;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

import greendao.gen.Friend;
import greendao.gen.Verification;

import java.io.Serializable;

/**
 * Description: 邀请数据和好友申请
 */
public class VerificationVm extends BaseObservable implements AbstractModel, Serializable {

    private final L logger = new L(getClass().getSimpleName());

    /**
     * Invitation data object.
     */
    private Verification mVerification;

    /**
     * Starts with an empty Verification so the accessors have a record to hand out.
     */
    public VerificationVm() {
        this.mVerification = new Verification();
    }

    public VerificationVm(Verification verification) {
        this.mVerification = verification;
    }

    @Bindable
    public Verification getVerification() {
        return mVerification;
    }

    public void setVerification(Verification verification) {
        mVerification = verification;
    }

    public String displayName() {
        String sReturnName = "";
        // The cache lookup is keyed by the receiving user id and the requester's id.
        Friend friend = MTCoreData.getDefault().getFriendByFriendUid(mVerification.getUserId(), mVerification.getSrcUserId());
        if (GeneralUtils.isNotNull(friend)) {
            sReturnName = new FriendInfoVM(friend).displayName();
        } else {
            // On a cache miss the database row is read and pushed back into MTCoreData, so the
            // next call for this requester finds it in the cache.
            Friend friendFromDB = DBHelper.getDefault().getFriendDb().getFriend(mVerification.getUserId(), mVerification.getSrcUserId());
            if (GeneralUtils.isNotNull(friendFromDB)) {
                MTCoreData.getDefault().addOrUpdateUserDetail(friendFromDB);
                sReturnName = new FriendInfoVM(friendFromDB).displayName();
            } else {
                // When neither source knows the requester, the name carried on the request itself
                // is used.
                sReturnName = mVerification.getSrcUserName();
            }
        }

        return sReturnName;
    }

    public String avatarUrl() {
        String sReturnUrl = "";
        try {
            // Only the cache is consulted. A requester not yet cached, or any exception, leaves
            // the avatar empty.
            Friend friend = MTCoreData.getDefault().getFriendByFriendUid(mVerification.getUserId(), mVerification.getSrcUserId());
            if (GeneralUtils.isNotNull(friend)) {
                sReturnUrl = new FriendInfoVM(friend).avatarUrl();
            }

        } catch (Exception e) {
            logger.error(e);
        }
        return sReturnUrl;
    }


    /**
     * Get the message to be displayed
     *
     * @return Return after processing the status code
     */
    public String getVerificationMsg() {
        String messageText = "";
        // An index matching none of the four codes yields an empty message.
        int index = Integer.valueOf(mVerification.getIndex());
        if (index == IndexCode.ASK_AND_ADD_FRIEND.getCode()) {
            messageText = IndexCode.ASK_AND_ADD_FRIEND.getInformation();
        } else if (index == IndexCode.SUCCESS_ADD_FRIEND.getCode()) {

            messageText = IndexCode.SUCCESS_ADD_FRIEND.getInformation();
        } else if (index == IndexCode.ACCEPT_ADD_FRIEND.getCode()) {
            messageText = IndexCode.ACCEPT_ADD_FRIEND.getInformation();
        } else if (index == IndexCode.REFUSE_ADD_FRIEND.getCode()) {
            messageText = IndexCode.REFUSE_ADD_FRIEND.getInformation();
        }
        return messageText;
    }


    /**
     * Gets the show ask add friend.
     *
     * @return the show ask add friend
     */
    public boolean isShow_ask_add_friend() {
        int index = Integer.valueOf(mVerification.getIndex());
        if (index == IndexCode.ASK_AND_ADD_FRIEND.getCode()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Gets the show extinfo.
     *
     * @return the show extinfo
     */
    public boolean isShow_ExtInfo() {
        // Only the ask and refuse indexes show the extra-info line, and showExtMsg builds its text
        // for the same two cases.
        int index = Integer.valueOf(mVerification.getIndex());
        if (index == IndexCode.ASK_AND_ADD_FRIEND.getCode() || index == IndexCode.REFUSE_ADD_FRIEND.getCode()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Gets the show agree and refuse.
     *
     * @return the show agree and refuse
     */
    public boolean isShow_agree_and_refuse() {
        // Reads the status code, not the index, so the buttons follow StatusCode independently of
        // which message is shown.
        int status = Integer.valueOf(mVerification.getStatus());
        if (status == StatusCode.AGREE_OR_REFUSE.getCode()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Show ext msg string.
     *
     * @return the string
     */
    public String showExtMsg() {
        int index = Integer.valueOf(mVerification.getIndex());
        String extMsg = "";
        if (index == IndexCode.ASK_AND_ADD_FRIEND.getCode() || index == IndexCode.REFUSE_ADD_FRIEND.getCode()) {
            // For ask and refuse, the ext field is JSON whose message key is shown. For example,
            // ext {"message":"hi"} gives the prefix followed by hi. An empty ext, or an absent or
            // empty message, shows the none text. Malformed ext makes parseObject throw, and
            // nothing here catches it.
            if (GeneralUtils.isNullOrEmpty(mVerification.getExt())) {
                extMsg = "附加信息：无";
            } else {
                String message = JSONObject.parseObject(mVerification.getExt()).getString("message");
                if (GeneralUtils.isNotNullOrEmpty(message)) {
                    extMsg = "附加信息：" + message;
                } else {
                    extMsg = "附加信息：无";
                }
            }
        } else if (index == IndexCode.SUCCESS_ADD_FRIEND.getCode() || index == IndexCode.ACCEPT_ADD_FRIEND.getCode()) {
            // Success and accept reuse the status message from getVerificationMsg.
            extMsg = getVerificationMsg();
        } else {
            // Any other index also reuses that message, which is empty when no code matches.
            extMsg = getVerificationMsg();
        }
        return extMsg;
    }
}
