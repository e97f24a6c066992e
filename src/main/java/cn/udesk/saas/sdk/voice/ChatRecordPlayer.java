/*
 * play stops whatever is playing, then builds a new MediaPlayer for the message and prepares it
 * asynchronously; starting, the playerPrepared callback and the duration fill-in happen in
 * onPrepared. Completion, a player error or a failed setDataSource all go through stop, which
 * releases the player, clears the playing state and calls the callback's onCompletionPlayVoice.
 * recycle releases the player the same way but without the callback. Only one message plays at a
 * time, and getPlayingMessage and getPlayingPath return null while nothing plays.
 */
package cn.udesk.saas.sdk.voice;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import cn.udesk.event.UdeskEventBus;
import cn.udesk.saas.sdk.activity.ChatAdapter;
import cn.udesk.saas.sdk.model.ChatMessage;

/**
 * MediaPlayer behind RecordFilePlayer: plays a voice message from its local file, or else from its
 * URL. A message whose length is not known yet gets it when the player is prepared, and
 * audioDurationEvent tells the chat screen.
 */
public class ChatRecordPlayer implements RecordFilePlayer {

    private static final String TAG = ChatRecordPlayer.class.getSimpleName();

    private MediaPlayer mPlayer;
    private ChatMessage mPlayingMessage;
    private String mPlayingPath;
    private PlayCallback mCallback;

    /**
     * The player itself needs nothing from the adapter: a new duration reaches the rows through
     * audioDurationEvent.
     */
    public ChatRecordPlayer(ChatAdapter adapter) {
    }

    @Override
    public void play(final ChatMessage message, PlayCallback callback) {
        // Clicking the message that plays stops it.
        boolean same = message == mPlayingMessage;
        // stop runs before the same-message check returns, so the old callback learns that
        // playback ended in both cases.
        stop();
        if (same) {
            return;
        }
        mCallback = callback;
        mPlayingMessage = message;
        // A local file that still exists wins over the URL in content; if the cached file has been
        // deleted, playback falls back to streaming.
        mPlayingPath = !TextUtils.isEmpty(message.filePath) && new File(message.filePath).exists()
                ? message.filePath : message.content;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (mCallback != null) {
                    mCallback.playerPrepared(message);
                }
                if (message.duration == 0) {
                    // rounded to the nearest second
                    message.duration = (mp.getDuration() + 500) / 1000;
                    UdeskEventBus.getInstance().audioDurationEvent.fire(
                            Integer.valueOf(message.duration), message);
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play failed: " + mPlayingPath + " " + what + "/" + extra);
                stop();
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        if (mCallback != null) {
            mCallback.startPlayVoice(message);
        }
        try {
            mPlayer.setDataSource(mPlayingPath);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "play failed: " + mPlayingPath, e);
            stop();
        }
    }

    @Override
    public void stop() {
        releasePlayer();
        // The fields are cleared before the callback runs, so a callback that calls play again
        // starts from a clean state and is not undone by this method.
        ChatMessage message = mPlayingMessage;
        PlayCallback callback = mCallback;
        mPlayingMessage = null;
        mPlayingPath = null;
        mCallback = null;
        if (message != null && callback != null) {
            callback.onCompletionPlayVoice(message);
        }
    }

    @Override
    public void recycle() {
        // The callback is dropped first, so recycle never reaches it.
        mCallback = null;
        releasePlayer();
        mPlayingMessage = null;
        mPlayingPath = null;
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public String getPlayingPath() {
        return mPlayingPath;
    }

    @Override
    public ChatMessage getPlayingMessage() {
        return mPlayingMessage;
    }
}
