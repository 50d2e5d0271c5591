// Stand-in for the voice skill SDK's connection callback.
package com.oplus.ovoiceskillservice;

public interface OVoiceConnectionCallback {
    void onServiceConnected();

    void onServiceDisconnected();
}
