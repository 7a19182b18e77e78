/*
 * Keeps at most one MediaPlayer for short asset sounds, in a singleton built on first use that
 * holds the application context. startPlayingAsset releases any earlier player, then prepares and
 * starts a new one synchronously. On completion it releases that player before calling the
 * caller's listener. stopPlaying is the one place where the player is freed and the field cleared.
 */
package com.garvelix.qzm.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one sound from the assets at a time.
 */
public class MediaController {

    private static MediaController sInstance;

    private Context mContext;
    private MediaPlayer mPlayer;

    private MediaController(Context context) {
        // The application context is held, so the singleton doesn't keep an Activity alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized MediaController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaController(context);
        }
        return sInstance;
    }

    /**
     * Plays the asset once, stopping any sound still playing; the listener, if any, is told when
     * it ends.
     */
    public void startPlayingAsset(String assetPath, final MediaPlayer.OnCompletionListener listener) {
        stopPlaying();
        mPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = mContext.getAssets().openFd(assetPath);
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released before the listener runs, so the listener must not
                    // call methods on mp, but it may start another sound straight away.
                    stopPlaying();
                    if (listener != null) {
                        listener.onCompletion(mp);
                    }
                }
            });
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            // A missing or unreadable asset leaves no player and never calls the listener.
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
