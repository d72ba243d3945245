/*
 * Handles the server's reply to an OfficialHttpContentReq by pairing it with the pending request
 * kept in AsynTimeoutChecker under that name and taking the request's "key" parameter. A false
 * result only posts a failure notice. Otherwise the stored message is loaded by user, account and
 * server message id, and updateMsg swaps its disabled link keys for their nicknames. The message
 * is then saved, made the conversation's last message and posted as a MessageInfo. A missing
 * message posts WHAT_OFFICIAL_HTTP_GET_REQ_FAIL, while any exception posts
 * WHAT_OFFICIAL_HTTP_CONTENT_GET_REQ_FAIL.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.OfficialAccountMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 处理延迟返回的公众号链接过期问题
 */
public class RspOfficialHttpContentProcessor extends AbstractProcessor {
    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message)
            throws Throwable {
        try {
            Messages.OfficialHttpContentRsp OfficialHttpContentRsp = Messages.OfficialHttpContentRsp.parseFrom(message.getBody());
            printReceived(message.getHead(), OfficialHttpContentRsp);
            // The pending entry is looked up and removed before the result is checked, so a failed
            // reply also clears it.
            AsynContent content =AsynTimeoutChecker.getDefault().findContent("OfficialHttpContentReq");
            AsynTimeoutChecker.getDefault().removeContent("OfficialHttpContentReq");
            // The request parameter is a Map whose "key" entry is the single link key this request
            // was made for.
            Map parameter=(Map) content.parameter;

            String officialAccountId=OfficialHttpContentRsp.getOfficialAccountId();
            String svrMsgId=OfficialHttpContentRsp.getSvrMsgId();
            // protobuf 返回的列表不可修改，复制一份以便追加
            List<String> disLinkDesList =new ArrayList<>(OfficialHttpContentRsp.getDisLinkList());
            boolean result = OfficialHttpContentRsp.getResult();
            // A false result ends here without touching the database.
            if(!result){
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_OFFICIAL_HTTP_CONTENT_GET_REQ_FAIL)));
                return;
            }
            OfficialAccountMsg msg=DBHelper.getDefault().getOfficialAccountMsgService().findMessage(getUserId(),officialAccountId,svrMsgId);

            if(GeneralUtils.isNotNull(msg)){
                // Both branches end with the request's key in the list, either appended after the
                // server's disabled links or on its own. For example, disLink [a,b] with key c
                // gives [a,b,c].
                if(GeneralUtils.isNotNull(disLinkDesList) && disLinkDesList.size()>0) {
                    disLinkDesList.add((String)parameter.get("key"));
                    msg = updateMsg(msg, disLinkDesList);
                }else{
                    List list = new ArrayList();
                    list.add((String)parameter.get("key"));
                    msg = updateMsg(msg, list);
                }
                // The MessageInfo is built from the updated entity, and the same model feeds both
                // the last-message update and the UI notice.
                MessageInfo model=new MessageInfo();
                model.parseFrom(msg);

                DBHelper.getDefault().getOfficialAccountMsgService().addOrUpdate(msg);
                MTDtManager.getDefault().updateLastMsg(model.getOfficialAccountId(),model, 3);
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_OFFICIAL_SINGLE_MSG, model)));
            }else{
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_OFFICIAL_HTTP_GET_REQ_FAIL)));
            }


        }catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_OFFICIAL_HTTP_CONTENT_GET_REQ_FAIL)));
        }
    }


    /**
     * Replaces each link key in the message text with its nickName from meta's linkDesc, and
     * renames the key in meta to key plus "1". With key k1 and nickName Bob, "open <k1>" becomes
     * "open <Bob>" and k1 in meta becomes k11. String.replace is literal and covers every
     * occurrence in the text; in meta only the key itself, quoted inside the linkDesc string, is
     * renamed, once per key.
     */
    public OfficialAccountMsg updateMsg(OfficialAccountMsg msg,List<String> disLinkDesList){
        String regex="(<[^>]*>)";
        List<String> list=new ArrayList<>();
        String str=msg.getMsg();
        // The regex fallback runs only for an empty list, and onMessage always passes at least one
        // key. "(<[^>]*>)" matches each bracketed span, and substring strips the brackets, so
        // "open <k1>" yields k1.
        if(GeneralUtils.isNotNull(disLinkDesList) && disLinkDesList.size()>0) {
            list=disLinkDesList;
        }else{
            Pattern compile1 = Pattern.compile(regex);
            Matcher matcher1 = compile1.matcher(str);
            while (matcher1.find()) {
                list.add(matcher1.group().substring(1, matcher1.group().length()-1));
            }
        }

        String meta=msg.getMeta();
        // linkDesc is a JSON string nested inside meta, so it is parsed a second time into an
        // object keyed by link key.
        JSONObject temp= JSONObject.parseObject(JSONObject.parseObject(meta).getString("linkDesc"));
        for(int i=0;i<list.size();i++){
            String key=list.get(i);
            // indexOf returns the first position, so a repeated key is handled only at its first
            // index; for [a,b,a], the third entry is skipped.
            if(list.indexOf(key)<i){
                continue;
            }
            JSONObject jsonObject = JSONObject.parseObject(temp.getString(key));
            // A key with no linkDesc entry is left unchanged in both the text and meta.
            if(jsonObject==null){
                continue;
            }
            str=str.replace(key,jsonObject.getString("nickName"));
            // The pattern matches the key inside backslash-escaped quotes, which is how it appears
            // in the embedded linkDesc string. After renaming, a fresh parse of meta no longer
            // finds the old key.
            meta=meta.replace("\\\""+key+"\\\"","\\\""+key+"1\\\"");
        }
        msg.setMsg(str);
        msg.setMeta(meta);
        return msg;
    }

}
