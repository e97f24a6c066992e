package cn.udesk.saas.sdk.view;

/**
 * Called when the time-over message is handled, just before the popup dismisses itself.
 */
public interface UdeskPopVoiceWindow$UdeskTimeEndCallback{
    void onTimeOver();
}
