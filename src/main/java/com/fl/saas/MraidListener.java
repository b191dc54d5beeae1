package com.fl.saas;

/** Implemented by the ad view that owns the WebView: hears what the ad does through the bridge. */
public interface MraidListener {
    void onReady();

    void onStateChange(String state);

    void onOpen(String url);

    void onClose();

    void onUnload();

    void onError(String message, String action);

    void onExposureChange(float exposure);

    void onAudioVolumeChange(Float volume);
}
