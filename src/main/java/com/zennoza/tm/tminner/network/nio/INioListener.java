package com.zennoza.tm.tminner.network.nio;

import com.zennoza.tm.tminner.network.codec.TMProtocol;

import java.nio.channels.SocketChannel;

/**
 * Connection events from NioTcpClient, plus the screen, app and network state changes that drive
 * reconnecting.
 */
public interface INioListener {

    void onConnected(SocketChannel channel);

    void onDisconnected();

    void onError();

    void onNetworkStatus(boolean isNetWorkConnect);

    void onScreenStatus(boolean isScreenOn);

    void onAppRunInBackground(boolean isAppRunInBackground);

    /**
     * Every address of the current round has failed.
     */
    void onContinueConnect();

    /**
     * Nothing was sent or read for the idle interval.
     */
    void onIdle();

    void onReceived(TMProtocol protocol);
}
