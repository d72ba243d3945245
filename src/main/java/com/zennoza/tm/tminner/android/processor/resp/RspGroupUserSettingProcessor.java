/*
 * Applies a reply of per-group user settings. Each entry becomes a GroupSetting row for the
 * current user, holding the group id, the message setting as its protobuf enum number and the new
 * setting, and it is added or updated at once. A failure mid-list is logged and swallowed, leaving
 * earlier rows written.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupSetting;

public class RspGroupUserSettingProcessor extends AbstractProcessor{
    private final L logger = new L(this.getClass().getSimpleName());
    @Override public void onMessage(TMProtocol tmProtocol) throws Throwable {
        try {
            Messages.GroupUserSettingRsp resp = Messages.GroupUserSettingRsp.parseFrom(tmProtocol.getBody());
            printReceived(tmProtocol.getHead(), resp);

            for (Messages.UpdateGroupUserSettingRsp settingRsp : resp.getUpdateGroupUserSettingRspList()) {
                GroupSetting groupSetting = new GroupSetting();
                groupSetting.setUserId(getUserId());
                groupSetting.setGroupId(settingRsp.getGroupId());
                groupSetting.setMessageSetting(settingRsp.getMessageSetting().getNumber());
                groupSetting.setNewSetting(settingRsp.getNewSetting());
                groupDb().addOrUpdateGroupSetting(getUserId(), groupSetting);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }
}
