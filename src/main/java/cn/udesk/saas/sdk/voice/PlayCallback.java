package cn.udesk.saas.sdk.voice;

import cn.udesk.saas.sdk.model.ChatMessage;

/**
 * Playback events of a voice message, called on the main thread.
 */
public interface PlayCallback {
    /**
     * Called when playback of msg is about to begin.
     */
    void startPlayVoice(ChatMessage msg);

    void playerPrepared(ChatMessage msg);

    /**
     * Also called when RecordFilePlayer.stop() ends playback early, but not on recycle().
     */
    void onCompletionPlayVoice(ChatMessage msg);
}
