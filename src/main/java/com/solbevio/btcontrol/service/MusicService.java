package com.solbevio.btcontrol.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;

import com.solbevio.code.util.LogUtil;

/**
 * Plays the weigh-in reminder tone (the phone's default alarm sound) over and over from the
 * moment a reminder fires until the service is stopped from the reminder dialog.
 */
public class MusicService extends Service {

    private static final String TAG = "MusicService";

    private MediaPlayer mPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second reminder while the tone still plays keeps the one tone going.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM).build());
                mPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                mPlayer.setLooping(true);
                mPlayer.prepare();
                mPlayer.start();
            } catch (Exception e) {
                LogUtil.e(TAG, "no reminder tone: " + e);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
