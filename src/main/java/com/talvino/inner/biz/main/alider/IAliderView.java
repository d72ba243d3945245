/*
 * Codes the Alider presenter sends through setEnableCode to classify the network, plus the VPN
 * controls a view must provide.
 */
package com.talvino.inner.biz.main.alider;

import com.talvino.inner.biz.IMvpView;

public interface IAliderView extends IMvpView {

    int COMPANYNETCODE = 1;//如果有网络且为公司网络则发送此code值

    int NONET = 0;
    int PUBNETCATCHCODE = 3;
    int PUBNETCODE = 2;//有网络但不是公司网络

    void setEnableCode(int code);

    void openVpn(boolean open);

    void openCancle();

    void setToggle(boolean open);

    boolean getVpnStatus();
}
