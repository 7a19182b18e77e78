package com.garvelix.qzm;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

public class QzmApplication extends Application {

    /** True while one of the app's screens opens or closes another; the music then goes on. */
    public static boolean isSwitchingScreen = false;

    private SoundPool sp;//声明一个SoundPool

    private int music;//定义一个整型用load（）；来设置suondID

    @Override
    public void onCreate() {
        super.onCreate();
        // ImageLoader must be initialised here, before any adapter loads an image through it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        isSwitchingScreen = false;
        if(BuildConfig.DEBUG)
            MobclickAgent.setDebugMode(true);
        else
            MobclickAgent.setDebugMode(false);
    }

    public void playButtonVoice(){
        // The pool and the sound are built on the first call only, and load() returns before the
        // sound is ready, so the first call plays it once loaded. Later calls reuse the same
        // sound ID, with at most three streams playing at once.
        if(sp == null){
            sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
            sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(sampleId, 1, 1, 0, 0, 1);
                }
            });
            music = sp.load(this, R.raw.button, 1);
        }else {
            sp.play(music, 1, 1, 0, 0, 1);
        }
    }
}
