/*
 * Handles the server's reply to an OfficialHttpReq, using the pending request's "url" and its list
 * of "key" values from AsynTimeoutChecker. The stored official-account message is loaded, and
 * updateMsg rewrites it. Plain messages have their link keys replaced by nicknames. JSON messages
 * go through updateJsonMsg, which also blanks the url of type-1 items matching the request url.
 * The updated message is saved, set as the conversation's last message and posted as a success
 * notice. A missing message posts a failure notice, and exceptions are only logged.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.message.OfficialMsgTypeEnum;
import com.zennoza.tm.tminner.android.pojo.officialAccount.AgencyChildItemMsg;
import com.zennoza.tm.tminner.android.pojo.officialAccount.AgencyItemMsg;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 描述:公众号链接过期处理
 */
public class RspOfficialHttpGetProcessor extends AbstractProcessor {
    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message)
            throws Throwable {
        try {
            Messages.OfficialHttpRsp officialHttpRsp = Messages.OfficialHttpRsp.parseFrom(message.getBody());
            printReceived(message.getHead(), officialHttpRsp);
            // The entry is removed before the message lookup, so it is cleared whether or not the
            // message is found.
            AsynContent content =AsynTimeoutChecker.getDefault().findContent("OfficialHttpReq");
            AsynTimeoutChecker.getDefault().removeContent("OfficialHttpReq");
            Map parameter=(Map) content.parameter;

            String officialAccountId=officialHttpRsp.getOfficialAccountId();
            String svrMsgId=officialHttpRsp.getSvrMsgId();
            // protobuf 返回的列表不可修改，复制一份以便追加
            List<String> disLinkDesList = new ArrayList<>(officialHttpRsp.getDisLinkList());
            // Here "key" holds a list of link keys and "url" holds the requested link, unlike the
            // single key of the content request.
            String url=(String)parameter.get("url");
            officialHttpRsp.getResult();
            OfficialAccountMsg msg=DBHelper.getDefault().getOfficialAccountMsgService().findMessage(getUserId(),officialAccountId,svrMsgId);

            if(GeneralUtils.isNotNull(msg)){
                // The request's keys are appended after the server's disabled links, so disLink
                // [a] with keys [b,c] gives [a,b,c]. With no disabled links, only the request keys
                // are used.
                if(GeneralUtils.isNotNull(disLinkDesList) && disLinkDesList.size()>0) {
                    disLinkDesList.addAll((List<String>) parameter.get("key"));
                    msg = updateMsg(url,msg, disLinkDesList);
                }else{
                    List list = new ArrayList();
                    list.addAll((List<String>)parameter.get("key"));
                    msg = updateMsg(url,msg, list);
                }
                MessageInfo model=new MessageInfo();
                model.parseFrom(msg);
                DBHelper.getDefault().getOfficialAccountMsgService().addOrUpdate(msg);
                MTDtManager.getDefault().updateLastMsg(model.getOfficialAccountId(),model, 3);
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_OFFICIAL_HTTP_GET_REQ_SUCCESS, model)));
            }else{
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_OFFICIAL_HTTP_GET_REQ_FAIL)));
            }


        }catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * 清空类型为1且链接与url相同的项的链接
     * @param list
     * @param url
     */
    private void doWithMsgContentForHttpUrl(List<AgencyItemMsg> list,String url){
        // Items stay in the list with an empty url, so the re-serialized array keeps its length
        // and order.
        Iterator<AgencyItemMsg> agencyItemMsgIterator = list.iterator();
        while (agencyItemMsgIterator.hasNext()) {
            AgencyItemMsg current = agencyItemMsgIterator.next();
            if (GeneralUtils.isNotNull(current)) {
                if(current.getType()==1 && current.getUrl().equals(url)){
                    current.setUrl("");
                }
            }
        }
    }

    /**
     * 过滤子视图中包含字符串somekey的子视图
     * @param list
     * @param someKey
     */
    private void doWithMsgContent(List<AgencyItemMsg> list,String someKey){
        // A child whose msg contains someKey anywhere as a substring is dropped. Removal goes
        // through the child iterator, which avoids a ConcurrentModificationException, and items
        // whose child list is null or empty are left alone.
        Iterator<AgencyItemMsg> agencyItemMsgIterator = list.iterator();
        while (agencyItemMsgIterator.hasNext()) {
            AgencyItemMsg current = agencyItemMsgIterator.next();
            List<AgencyChildItemMsg> items=current.getItems();
            if (GeneralUtils.isNotNull(items)) {
                if(items.size()>0) {
                    Iterator<AgencyChildItemMsg> next = items.iterator();
                    while (next.hasNext()) {
                        AgencyChildItemMsg child = next.next();
                        if (child.getMsg().contains(someKey)) {
                            next.remove();
                        }
                    }
                }

            }
        }
    }

    public OfficialAccountMsg updateMsg(String url,OfficialAccountMsg msg,List<String> disLinkDesList){
        // msgType is stored as a string and parsed with Integer.valueOf. A non-numeric value
        // throws NumberFormatException, which onMessage catches and logs.
        if (Integer.valueOf(msg.getMsgType()).intValue() == OfficialMsgTypeEnum.OFFICIAL_MSG_JSON_TEXT.value().intValue()) {
            // 公众号json格式消息处理
            return updateJsonMsg(url,msg, disLinkDesList);
        }
        String regex="(<[^>]*>)";
        List<String> list=new ArrayList<>();
        String str=msg.getMsg();
        if(GeneralUtils.isNotNull(disLinkDesList) && disLinkDesList.size()>0) {
            list=disLinkDesList;
        }else{
            // Unlike the content processor, group() here keeps the angle brackets, so "open <k1>"
            // yields "<k1>" and the linkDesc lookup uses the bracketed form.
            Pattern compile1 = Pattern.compile(regex);
            Matcher matcher1 = compile1.matcher(str);
            while (matcher1.find()) {
                list.add(matcher1.group());
            }
        }

        String meta=msg.getMeta();
        JSONObject temp= JSONObject.parseObject(JSONObject.parseObject(msg.getMeta()).getString("linkDesc"));
        // Every entry is processed, duplicates included, and keys with no linkDesc entry leave the
        // text and meta unchanged.
        for(int i=0;i<list.size();i++){
            String key=list.get(i);
            JSONObject jsonObject = JSONObject.parseObject(temp.getString(key));
            if (jsonObject!=null){
                str=str.replace(key,jsonObject.getString("nickName"));
                meta=meta.replace("\\\""+key+"\\\"","\\\""+key+"1\\\"");
            }

        }
        msg.setMsg(str);
        msg.setMeta(meta);
        return msg;
    }


    /**
     * Handles messages whose body is a JSON array of items. The body is parsed into AgencyItemMsg
     * objects, type-1 items whose url equals the request url get an empty url, and fastjson
     * serializes the list again. Link keys are then replaced by nicknames in that serialized text,
     * and meta keys are renamed to key plus "1" as in updateMsg. Items dropped by
     * getDifferOfficialItemMsg are missing from the saved body, and an unparsable body is saved as
     * "[]".
     */
    public OfficialAccountMsg updateJsonMsg(String url,OfficialAccountMsg msg,List<String> disLinkDesList){
        String regex="(<[^>]*>)";
        List<String> list=new ArrayList<>();
        String str=msg.getMsg();
        if(GeneralUtils.isNotNull(disLinkDesList) && disLinkDesList.size()>0) {
            list=disLinkDesList;
        }else{
            Pattern compile1 = Pattern.compile(regex);
            Matcher matcher1 = compile1.matcher(str);
            while (matcher1.find()) {
                list.add(matcher1.group());
            }
        }

        String meta=msg.getMeta();
        JSONObject temp = JSONObject.parseObject(JSONObject.parseObject(msg.getMeta()).getString("linkDesc"));
        List<AgencyItemMsg> items = getDifferOfficialItemMsg(str);
        doWithMsgContentForHttpUrl(items,url);
        String jsonStr = JSONArray.toJSONString(items);
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            JSONObject jsonObject = JSONObject.parseObject(temp.getString(key));
            if (jsonObject != null) {
                // Replacement runs on the whole serialized JSON, so a key is replaced wherever it
                // appears, in any field of any item.
                jsonStr = jsonStr.replace(key, jsonObject.getString("nickName"));
                meta = meta.replace("\\\"" + key + "\\\"", "\\\"" + key + "1\\\"");
            }
        }
        msg.setMsg(jsonStr);
        msg.setMeta(meta);
        return msg;
    }

    /**
     * 获取公众号差异性消息
     */
    private List<AgencyItemMsg> getDifferOfficialItemMsg(String contentMsg) {
        // Only items with a non-empty groupIdentity are kept. An element that is not a JSON object
        // throws ClassCastException, which stops parsing there but keeps the items already added.
        List<AgencyItemMsg> items = new ArrayList<>();
        try {
            // 采用fastjson
            JSONArray jsonArray = JSONArray.parseArray(contentMsg);
            if (GeneralUtils.isNotNull(jsonArray) && jsonArray.size() > 0) {
                for (Object obj : jsonArray) {
                    JSONObject jsonObject = (JSONObject) obj;
                    AgencyItemMsg msg = JSONObject.toJavaObject(jsonObject,AgencyItemMsg.class);
                    if (msg != null && GeneralUtils.isNotNullOrEmpty(msg.getGroupIdentity())) {
                        items.add(msg);
                    }
                }
            }
        } catch (Exception ex) {
            // Errors only print the stack trace, so the caller gets whatever items were collected
            // before the failure.
            ex.printStackTrace();
        }
        return items;
    }
}
