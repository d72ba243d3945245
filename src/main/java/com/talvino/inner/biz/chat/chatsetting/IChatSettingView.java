/*
 * Adds two view callbacks, clearing and searching chat records, to the IMvpView contract.
 */
package com.talvino.inner.biz.chat.chatsetting;

import com.talvino.inner.biz.IMvpView;

public interface IChatSettingView extends IMvpView {

    void clearRecord();
    void searchRecord();
}
