/*
 * Handles the reply for a single official account by converting it into an OfficialAccountInfo
 * row, adding or updating it in the shared AllOfficialInfoModel, notifying listeners and saving
 * it. onMessage parses the body and hands it to dealwithProcessor, which uses pbToDb for the
 * conversion. For an enabled account it also queues a menu request on a CmdWorker thread. Notices
 * are posted on BizRxBus before the database write, and one more after it.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.alibaba.fastjson.JSON;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.AllOfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.OfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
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
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.googlecode.protobuf.format.JsonFormat;

import greendao.gen.OfficialAccountInfo;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 拉取单个公众号信息.
 */
public class RspOfficialAccountSingleProcessor extends AbstractProcessor {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(final TMProtocol message) throws Throwable {
        try {
            Messages.OfficialAccountRsp officialAccountRsp = Messages.OfficialAccountRsp.parseFrom(message.getBody());
            printReceived(message.getHead(), officialAccountRsp);

            dealwithProcessor(officialAccountRsp);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }


    /**
     * dealwithProcessor.
     * 
     * @param officialAccountRsp OfficialAccountRsp
     */
    private void dealwithProcessor(Messages.OfficialAccountRsp officialAccountRsp){
        final Messages.OfficialAccountInfo DownOfficialAccountInfo = officialAccountRsp.getOfficialAccountInfo();
        MTCoreData coreData = MTCoreData.getDefault();
        AllOfficialInfoModel allOfficialInfoModel = coreData.getAllOfficialInfoModel();


        // When the reply carries no account info, nothing is updated, saved or posted.
        if (GeneralUtils.isNotNull(DownOfficialAccountInfo)){
            final OfficialAccountInfo officialAccountInfo = pbToDb(DownOfficialAccountInfo);
            //添加modul
            final OfficialInfoModel infoModel = new OfficialInfoModel();
            infoModel.setOfficialAccountInfo(officialAccountInfo);
            allOfficialInfoModel.addOrUpdateOfficialAcc(infoModel);
            // pbToDb stores the status as the decimal string of its enum number, so the enabled
            // constant is converted the same way before comparing. Any other status skips the menu
            // request, which is queued through CmdWorker rather than sent inline.
            if(String.valueOf(Messages.OfficialAccountStatus.OFFICIAL_ACCOUNT_ENABLE.getNumber()).equals(officialAccountInfo.getStatus())){
            //请求account的菜单
                CmdWorker.runnable(new Runnable() {

                    @Override
                    public void run() {
                        MTCmd.sendProcessor(MTCmd.REQ_OFFICIAL_MENUS)
                                .getProcessor().doRequest(infoModel.getOfficialId());;
                    }
                });
            }
            //更新数据
            allOfficialInfoModel.setOfficialInfoModels(allOfficialInfoModel.getOfficialInfoModels());
            // The model's list is set back onto itself and the model is stored again in MTCoreData
            // before listeners receive it.
            MTCoreData.getDefault().setAllOfficialInfoModel(allOfficialInfoModel);

            //通知引擎，数据更新
            IMidBizNotice midBizNotice = MTDtManager.getDefault().getMidBizNotice();
            if (midBizNotice != null) {
                midBizNotice.onPostAllOfficialDivide(allOfficialInfoModel);
            }
            //notice app
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new DataModel(
                    HandlerMsg.WHAT_DATA_ALL_OFFICIAL_DIVDIE , allOfficialInfoModel)));
            logger.d("RspOfficialAccountSingleProcessor");
            //界面更新.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(
                    DownOfficialAccountInfo.getOfficialAccountId()
                    ,HandlerMsg.WHAT_UPDATE_INFO_FOR_CONVERSATION)));
            //更新数据库
            officialAccountInfoServiceDb().addOrUpdateAccount(officialAccountInfo);
            // This last notice is the only one posted after the database write.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN,
                    new MessageModel(HandlerMsg.WHAT_OFFICIAL_ACCOUNT_UPDATA)));
        }

    }

    /**
     * pbToDb.
     * @param officialAccountInfo
     * @return
     */
    private OfficialAccountInfo pbToDb(Messages.OfficialAccountInfo officialAccountInfo) {
        // Copies the protobuf account into a new entity owned by the current login user taken from
        // MTCoreData; null input returns null. Message setting, status and show type are stored as
        // the string of their enum number, focused as its string form, and robotSwitch is true
        // only when its number matches Enable.ENABLE.
        if (officialAccountInfo != null) {
            OfficialAccountInfo officialInfo = new OfficialAccountInfo();
            officialInfo.setHeadId(officialAccountInfo.getHeadId());
            officialInfo.setFocused(String.valueOf(officialAccountInfo.getFocused()));
            officialInfo.setOfficialAccountId(officialAccountInfo.getOfficialAccountId());
            officialInfo.setNickName(officialAccountInfo.getNickname());
            officialInfo.setMessageSetting(String.valueOf(officialAccountInfo.getMessageSetting().getNumber()));
            officialInfo.setTimestamp(officialAccountInfo.getTimestamp());
            officialInfo.setStatus(String.valueOf(officialAccountInfo.getStatus().getNumber()));
            officialInfo.setShowType(String.valueOf(officialAccountInfo.getShowType().getNumber()));
            officialInfo.setSignature(officialAccountInfo.getSignature());
            officialInfo.setRobotSwitch(officialAccountInfo.getRobotSwitch().getNumber() == Messages.Enable.ENABLE.getNumber());


            //保存QuickReplies
            List<Messages.QuickReply> quickReplies = officialAccountInfo.getQuickRepliesList();
            // Each quick reply is printed as protobuf JSON text, and the strings are stored
            // together as one fastjson array, so the column holds an array of JSON strings; an
            // empty reply list stores [].
            if (quickReplies != null) {
                List<String> replies = new ArrayList<>();
                for (Messages.QuickReply quickReply : quickReplies) {
                    String reply = new JsonFormat().printToString(quickReply);
                    replies.add(reply);
                }
                officialInfo.setQuickReplies(JSON.toJSONString(replies));
            }
            officialInfo.setUserId(MTCoreData.getDefault().getUserid());
            return officialInfo;
        }
        return null;
    }
}
