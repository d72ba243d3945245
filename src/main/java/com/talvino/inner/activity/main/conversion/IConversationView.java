/*
 * Declares callbacks for when a fetch starts or ends and for connection state changes.
 */
package com.talvino.inner.activity.main.conversion;

public interface IConversationView {

    void showFetchStart();

    void showFetchEnd();

    void showConnecting();

    void showConnected();

    void showDisConnected();

}
