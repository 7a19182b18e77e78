/*
 * Keeps one looping MediaPlayer for the asset Voice/bgm.mp3 and plays or pauses it on each start
 * command. The player is built by createPlayer on the first play command. Util.setBGM sends those
 * commands. onDestroy stops and releases the player and clears the field, so a later start builds
 * a new one.
 */
package com.garvelix.qzm.server;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the background music in a loop. Each start says whether to play or pause
 * (IS_PLAY); stopping the service frees the player.
 */
public class BGMService extends Service {

    public static final String IS_PLAY = "is_play";
    private static final String MUSIC = "Voice/bgm.mp3";

    private MediaPlayer mPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an absent extra reads as false, so the command pauses.
        boolean isPlay = intent != null && intent.getBooleanExtra(IS_PLAY, false);
        if (isPlay) {
            if (mPlayer == null) {
                // createPlayer returns null when the asset can't be opened or prepared, so the
                // next check guards against it and the next play command tries again.
                mPlayer = createPlayer();
            }
            if (mPlayer != null && !mPlayer.isPlaying()) {
                mPlayer.start();
            }
        } else if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        // With START_NOT_STICKY the system doesn't restart the service after its process dies, so
        // music resumes only on a new play command.
        return START_NOT_STICKY;
    }

    private MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor afd = getAssets().openFd(MUSIC);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setLooping(true);
            player.prepare();
            return player;
        } catch (IOException e) {
            // A failed setup releases the half-built player, and null tells onStartCommand there
            // is no music.
            player.release();
            return null;
        }
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}
