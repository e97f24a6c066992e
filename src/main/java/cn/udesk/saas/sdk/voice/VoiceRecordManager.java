package cn.udesk.saas.sdk.voice;

/**
 * Records one voice message into a file.
 */
public interface VoiceRecordManager {

    /**
     * Must come before start(); if stop() then returns 0, the file at path holds nothing usable.
     */
    void prepare(String path, UpdateMicListener listener);

    void start();

    /**
     * Stops recording and returns the recorded length in milliseconds, 0 if nothing usable was
     * recorded.
     */
    long stop();

    /**
     * Stops recording and deletes the file.
     */
    void cancel();

    /**
     * Gets the microphone level, 1 (quiet) to 8 (loud), on the main thread while recording.
     */
    interface UpdateMicListener {
        void update(int level);
    }
}
