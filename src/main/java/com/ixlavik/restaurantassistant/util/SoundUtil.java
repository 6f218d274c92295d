/*
 * Plays a raw sound resource through a SoundPool on the music stream. It first raises that
 * stream's volume to a floor and puts the old volume back 5 s later. Loading is asynchronous:
 * playSoundRaw starts the load and tries to play at once. If the load callback has not yet set
 * loaded, one retry runs 2 s later, and after that the sound is dropped. Handlers are created on
 * the calling thread, so calls need a thread with a Looper.
 */
package com.ixlavik.restaurantassistant.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

public class SoundUtil {


    /**
     * Set only by the load listener, and reset before each new load.
     */
    boolean loaded = false;// 是否加载成功
    private SoundPool sound_pool;// 定义SoundPool
    private int sound_beep;// Beep
    private int restoreVolume;// 第一次提高音量前的音量
    /**
     * Counts plays whose volume restore is still scheduled, so only the last restore writes the
     * volume back.
     */
    private int pendingRestores;// 尚未执行的恢复次数

    Context mContext;

    public SoundUtil(Context context) {
        mContext = context;
        sound_pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // 监听音频加载完成
        sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                // Only a successful load of the current sample sets loaded.
                if (status == 0 && sampleId == sound_beep) {
                    loaded = true;
                }
            }

        });
    }

    public void playSoundRaw (int item) {
        // Cleared first so the previous sample's loaded state can't let the new sample play before
        // it is ready.
        loaded = false;
        if (sound_beep != 0) {
            // The old sample is unloaded so the pool holds one sound at a time.
            sound_pool.unload(sound_beep);
        }
        sound_beep = sound_pool.load(mContext, item, 1);
        PlaySound(0);
    }

    //播放声音
    private void PlaySound(int loopCount) {

        if (mContext == null) {
            return;
        }

        AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int origVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 播放时音量至少为 (最大音量 + 5) / 2
        int playVolume = (maxVolume + 5) / 2;

        if (origVolume < playVolume) {
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, playVolume, 0);
        } else {
            playVolume = origVolume;
        }

        float volume = (float) playVolume / maxVolume;// 播放音量与最大音量的比例(归一化);

        if (loaded) {
            sound_pool.play(sound_beep, volume, volume, 10, 0, 1.0f);// 播放声音，volume是播放音量
            Handler timerHandler = new Handler();
            // The first of several overlapping plays saves the volume to restore; later plays
            // leave it alone.
            if (pendingRestores++ == 0) {
                restoreVolume = origVolume;
            }
            // The volume from before the first of overlapping plays is restored 5 s after the last starts.
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (--pendingRestores == 0) {
                        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, restoreVolume, 0);
                    }
                }
            }, 5000);
        } else {
            // Not loaded yet: the raised volume is undone now, and only the first attempt
            // (loopCount 0) schedules a retry.
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, origVolume, 0);
            if (loopCount == 0) {
                DelayPlay();
            }
        }
    }
    private void DelayPlay() {

        Handler timerHandler = new Handler();
        timerHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                PlaySound(1);
            }

        }, 2000);

    }
}
