package cn.udesk.saas.sdk.voice;

import cn.udesk.saas.sdk.model.ChatMessage;

/**
 * Plays one voice message at a time.
 */
public interface RecordFilePlayer {
    /**
     * Plays the message, or stops it when it is the one playing.
     */
    void play(ChatMessage message, PlayCallback callback);

    /**
     * Stops playback and tells the callback the message has completed.
     */
    void stop();

    /**
     * Releases the player without telling the callback.
     */
    void recycle();

    String getPlayingPath();

    /**
     * The message now playing; a second play() with it stops playback instead of replaying it.
     */
    ChatMessage getPlayingMessage();
}
