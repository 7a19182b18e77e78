/*
 * Splash screen: fades the logo in over 3.5 seconds, plays an asset sound after 0.5 seconds, and
 * after 4 seconds opens HomePageActivity if SharedPreferencesManage reports a login, otherwise
 * LoginActivity with a fade transition, then finishes. Both delayed tasks share mHandler, so
 * onDestroy's removeCallbacksAndMessages(null) cancels whichever has not run yet.
 */
package com.garvelix.qzm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.garvelix.qzm.R;
import com.garvelix.qzm.utils.MediaController;
import com.garvelix.qzm.utils.SharedPreferencesManage;

public class StartActivity extends BaseActivity1{
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        setFullScreen(true);
        home();
    }
    private void home() {
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if(SharedPreferencesManage.getInstance(StartActivity.this).isLogin()){
                    startActivity(new Intent(StartActivity.this,HomePageActivity.class));
                }else{
                    startActivity(new Intent(StartActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                finish();
            }
        }, 4000);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                MediaController.getInstance(StartActivity.this).startPlayingAsset("Voice/logo.mp3", null);
            }
        }, 500);
        ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
        // Fades from 0.1 to full opacity over 3500 ms, so the logo is fully shown before the 4000
        // ms navigation.
        Animation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(3500);
        iv_logo.startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
