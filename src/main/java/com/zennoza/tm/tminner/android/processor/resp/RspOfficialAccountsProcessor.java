/*
 * Parses the server's list of official accounts, saves each one to the local database, adds it to
 * the shared in-memory AllOfficialInfoModel and then tells listeners the list changed. For each
 * enabled account it queues a menu request on CmdWorker, so menus are fetched after this handler
 * rather than inside it. Once parsing succeeds it always writes a LastTimestamp row for the
 * current user, even when the list is empty. pbToDb turns one protobuf account into the greendao
 * entity used by both the database and the model.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.alibaba.fastjson.JSON;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.AllOfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.OfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IMidBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.googlecode.protobuf.format.JsonFormat;

import greendao.gen.LastTimestamp;
import greendao.gen.OfficialAccountInfo;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 处理公众号列表返回的信息
 */
public class RspOfficialAccountsProcessor extends AbstractProcessor {
    private final L logger = new L(this.getClass().getSimpleName());
    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        // Parse and handling errors are logged and swallowed here, so a bad packet never leaves
        // onMessage. When parsing fails, no timestamp row is written.
        try {
            Messages.OfficialAccountsRsp officialAccountsRsp = Messages.OfficialAccountsRsp.parseFrom(message
                    .getBody());
            printReceived(message.getHead(), officialAccountsRsp);

            dealwithProcessor(officialAccountsRsp);
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex);
        }
    }


    /**
     * 处理获取的公众号列表，保存并通知页面，并请求已启用公众号的菜单
     *
     * @param officialAccountsRsp
     */
    private void dealwithProcessor(Messages.OfficialAccountsRsp officialAccountsRsp) {
        // The loop reads entries by index and calls pbToDb twice for each one. One entity goes to
        // the database and a separate one goes to the model.
        final List<Messages.OfficialAccountInfo> list = new ArrayList(officialAccountsRsp.getOfficialAccountInfosList());
        // Entries are merged into the existing shared model rather than a new one, and nothing
        // here removes accounts that are missing from this response.
        AllOfficialInfoModel model = MTCoreData.getDefault().getAllOfficialInfoModel();
        if (GeneralUtils.isNotNull(list) && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final OfficialInfoModel officialInfoModel = new OfficialInfoModel();
                officialAccountInfoServiceDb().addOrUpdateAccount(pbToDb(list.get(i)));
                officialInfoModel.setOfficialAccountInfo(pbToDb(list.get(i)));
                model.addOrUpdateOfficialAcc(officialInfoModel);
                // Only the status whose enum number matches OFFICIAL_ACCOUNT_ENABLE queues a menu
                // request; any other status just saves the account.
                if (list.get(i).getStatus().getNumber() == Messages.OfficialAccountStatus.OFFICIAL_ACCOUNT_ENABLE.getNumber()) {
                    // 只对已启用的公众号请求菜单
                    CmdWorker.runnable(new Runnable() {
                        @Override
                        public void run() {
                            // officialInfoModel is final and created fresh in each iteration, so
                            // each queued task sends the id of its own account.
                            MTCmd.sendProcessor(MTCmd.REQ_OFFICIAL_MENUS).getProcessor().doRequest(officialInfoModel.getOfficialId());
                            logger.error(officialInfoModel.getOfficialId());
                        }
                    });
                }
            }
            model.setOfficialInfoModels(model.getOfficialInfoModels());
            MTCoreData.getDefault().setAllOfficialInfoModel(model);

            // The mid-level notice hook is optional; when none is registered, only the RxBus post
            // below reaches listeners.
            IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
            if(midBizNotice != null){
                midBizNotice.onPostAllOfficialDivide(model);
            }

            // This is posted after setAllOfficialInfoModel, so subscribers that read MTCoreData
            // see the updated model.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(HandlerMsg.WHAT_DATA_ALL_OFFICIAL_DIVDIE, model)));
        }
        LastTimestamp timeStamp = new LastTimestamp();
        // 30*1000L is 30 seconds in milliseconds. With NTPTime.now() at 1,000,000 ms, the stored
        // value is 970,000.
        timeStamp.setTimestamp(NTPTime.now()-30*1000L);
        timeStamp.setUserId(MTCoreData.getDefault().getUserid());
        // User id and contact id are both the current user, so this row is keyed to the user
        // itself, with type 10009.
        timeStamp.setContactId(MTCoreData.getDefault().getUserid());
        timeStamp.setType(10009L);

        lastTimestampDb().addOrUpdate(timeStamp);
    }

    /**
     * pb转数据库
     *
     * @param officialAccountInfo
     * @return
     */
    private OfficialAccountInfo pbToDb(Messages.OfficialAccountInfo officialAccountInfo) {
        // Enum fields are stored as the decimal string of their wire number, so a status numbered
        // 1 is saved as "1". focused is stored as "true" or "false".
        if (officialAccountInfo != null) {
            OfficialAccountInfo db = new OfficialAccountInfo();
            db.setHeadId(officialAccountInfo.getHeadId());
            db.setFocused(String.valueOf(officialAccountInfo.getFocused()));
            db.setOfficialAccountId(officialAccountInfo.getOfficialAccountId());
            db.setNickName(officialAccountInfo.getNickname());
            db.setMessageSetting(String.valueOf(officialAccountInfo.getMessageSetting().getNumber()));
            db.setTimestamp(officialAccountInfo.getTimestamp());
            db.setStatus(String.valueOf(officialAccountInfo.getStatus().getNumber()));
            db.setShowType(String.valueOf(officialAccountInfo.getShowType().getNumber()));
            db.setSignature(officialAccountInfo.getSignature());
            // Only ENABLE maps to true; any other robot-switch value stores false.
            db.setRobotSwitch(officialAccountInfo.getRobotSwitch().getNumber() ==
                    Messages.Enable.ENABLE.getNumber());
            List<Messages.QuickReply> quickRepliesList = officialAccountInfo.getQuickRepliesList();
            // Each quick reply becomes a JSON object string via protobuf JsonFormat, and fastjson
            // then serializes that list of strings. The column therefore holds a JSON array of
            // strings: two replies give ["{...}","{...}"], and no replies give "[]".
            if (quickRepliesList != null) {
                List<String> quickRepliesStrList = new ArrayList<>();
                for (Messages.QuickReply quickReply : quickRepliesList) {
                    String jsonStr = new JsonFormat().printToString(quickReply);
                    quickRepliesStrList.add(jsonStr);
                }
                String jsonListStr = JSON.toJSONString(quickRepliesStrList);
                db.setQuickReplies(jsonListStr);
            }
            db.setUserId(MTCoreData.getDefault().getUserid());
            return db;
        }
        return null;
    }
}
