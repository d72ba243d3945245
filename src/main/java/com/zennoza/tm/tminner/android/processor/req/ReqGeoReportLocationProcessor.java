/*
 * Reports one longitude/latitude pair to the server, but only while the TCP connection is up and
 * reconnection has succeeded; otherwise nothing is sent. The superclass doRequest runs in either
 * case.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;

/**
 * 一次Geo上传请求处理器
 */
public class ReqGeoReportLocationProcessor extends
        AbstractMessageProcessor<Map<String, Object>, Void> {


    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public Void doRequest(Map<String, Object> objId) {
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {
            // 设置消息体
            String lot = (String) objId.get("lot");
            String lat = (String) objId.get("lat");

            Messages.GeoReportReq.Builder msgReq = Messages.GeoReportReq
                    .newBuilder();
            // 设置经度
            msgReq.setLot(lot);
            // 设置纬度
            msgReq.setLat(lat);

            asynSend(MTCmd.REQ_GEO_LOCATION_REPORT.getValue(), msgReq.build());
        }
        return super.doRequest(objId);
    }

}
