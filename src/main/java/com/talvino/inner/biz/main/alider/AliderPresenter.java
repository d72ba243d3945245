/*
 * Presenter for a screen that switches a VPN and classifies the device's network. The VPN methods
 * keep a local flag and pass each change to the view. requsetIps asks the server for the device's
 * internet IP and an internalAddr flag, then reports the result through setEnableCode using the
 * IAliderView codes. The view is the mvpView inherited from BasePresenter and must be attached
 * before any of these methods run.
 */
package com.talvino.inner.biz.main.alider;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.util.SDKContants;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.constant.APPConfiguration;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AliderPresenter extends BasePresenter<IAliderView> {

    private final L logger = new L(getClass().getSimpleName());

    public final static String VPN_IP = "vpn.corp.example";
    public final static int VPN_PORT = 443;

    /**
     * Local copy of the switch; getVpnStatus asks the view instead, so the two can differ.
     */
    public boolean isVpnOpen = false;
    public String mic_key = "";
    public String localIp = "";
    private boolean internalAddr = false;


    public AliderPresenter(boolean debug) {
        super(debug);
    }

    public void initSDk() {
    }

    public void openVpn(boolean isOpen) {
        this.isVpnOpen = isOpen;
        // setVpnOpen also sets the flag but only moves the toggle; this method asks the view to
        // actually open or close the VPN.
        mvpView.openVpn(isOpen);
    }

    public boolean isVpnOpen() {
        return isVpnOpen;
    }

    public void cancleOpen() {
        mvpView.openCancle();

    }

    public void setVpnOpen(boolean vpnOpen) {
        isVpnOpen = vpnOpen;
        mvpView.setToggle(vpnOpen);
    }

    public boolean getVpnStatus() {
        return mvpView.getVpnStatus();
    }


    /**
     * 判断Android版本是否大于等于5.0
     *
     * @return true 5.0及以上,false 5.0以下
     */
    public boolean isLooLLIPOP() {
        // LOLLIPOP is API level 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 请求判断是否是公司网络
     *
     * @param userId
     */

    public void requsetIps(String userId, Context context) {
        String strurl = APPConfiguration.getServerHttpUrl() + "/tm/login/ip_info.json?userId=" + userId;

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(strurl).build();

        Call call = client.newCall(request);

        // enqueue returns at once and the callbacks run later on an OkHttp background thread, so
        // localIp, internalAddr and the view calls are touched off the calling thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mvpView.setEnableCode(IAliderView.NONET);
                l.i("requsetIps  fail:"+localIp);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();

                try {
                    JSONObject jsonObject = JSONObject.parseObject(responseBody);
                    localIp = jsonObject.getString("internetIp");
                    internalAddr = jsonObject.getBoolean("internalAddr");
                    logger.info(responseBody);
                } catch (Exception e) {
                    logger.info(e.getMessage());
                    localIp = "";
                    internalAddr = false;
                }
                if (GeneralUtils.isNullOrEmpty(localIp)) {
                    mvpView.setEnableCode(IAliderView.NONET);
                    return;
                }
                if (internalAddr) {
                    mvpView.setEnableCode(IAliderView.COMPANYNETCODE);
                } else {
                    mvpView.setEnableCode(IAliderView.PUBNETCODE);
                }

            }
        });
    }

    /**
     * 判断是否是公司ip
     * @param localip
     * @return
     */
    public boolean isCompanyIp(String localip) {


        return SDKContants.ipList.contains(localip);
    }

    public void noNet() {
        mvpView.setEnableCode(IAliderView.NONET);
    }
}
