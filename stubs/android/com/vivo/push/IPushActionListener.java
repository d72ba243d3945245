// Stand-in for Vivo push's IPushActionListener (the SDK is not served): hears the state of a push action, 0 = success.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
