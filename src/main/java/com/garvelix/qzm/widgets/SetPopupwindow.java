/*
 * Builds a full-screen settings popup over an activity, with back, login and exit buttons, a
 * masked phone number, an animated store button and a swipe switch for music. The music state is
 * held both in mMusicState and in SharedPreferencesManage. initData reloads the field from
 * storage, and the swipe handler writes both. User actions go to an optional SettingCall set
 * through setCall, and showAtLocation refreshes the data before the popup appears.
 */
package com.garvelix.qzm.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelix.qzm.QzmApplication;
import com.garvelix.qzm.R;
import com.garvelix.qzm.utils.SharedPreferencesManage;

public class SetPopupwindow implements View.OnClickListener {
    private PopupWindow mPopWindow;
    private Activity mActivity;
    private SettingCall mSettingCall;
    private TextView tvPhone;
    ImageView ivLogin;
    ImageView ivExit;
    private RelativeLayout mMusic;
    /**
     * True means music on, shown with the knob at LEFT. It stays false until initData reads the
     * stored value.
     */
    private boolean mMusicState;

    public SetPopupwindow(final Activity activity) {
        mActivity = activity;
        // Inflated without a parent; the PopupWindow below gives it a full-screen size.
        View parentView = LayoutInflater.from(mActivity).inflate(R.layout.set_popupwindow, null, false);
        ImageView back = (ImageView) parentView.findViewById(R.id.iv_set_back);
        back.setOnTouchListener(new DarkenImageOnTouchListener());
        back.setOnClickListener(this);
        // 个人信息部分
        tvPhone = (TextView) parentView.findViewById(R.id.tv_user_phone);
        ivLogin = (ImageView) parentView.findViewById(R.id.iv_user_login);
        ivLogin.setOnTouchListener(new DarkenImageOnTouchListener());
        ivLogin.setOnClickListener(this);
        ivExit = (ImageView) parentView.findViewById(R.id.iv_user_exit);
        ivExit.setOnTouchListener(new DarkenImageOnTouchListener());
        ivExit.setOnClickListener(this);

        // 音乐部分
        mMusic = (RelativeLayout) parentView.findViewById(R.id.set_music_parent);
        mMusic.setOnTouchListener(new View.OnTouchListener() {
            // The x where the current gesture went down. It is not reset after a flip, so sliding
            // back past it within the same gesture flips the state again.
            private float startx;
            private float upoffset;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startx = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A switch needs the finger more than 30 px to the side of where it went
                        // down. Right turns music off and moves the knob RIGHT, left turns it on and
                        // moves it LEFT. Each branch acts only when the state actually changes, and
                        // then it saves the state and notifies the callback.
                        upoffset = event.getX() - startx;
                        if (Math.abs(upoffset) > 30) {
                            if (upoffset > 0) { // 向右
                                if (mMusicState) {
                                    mMusicState = !mMusicState;
                                    ((RelativeLayout) view).setGravity(Gravity.RIGHT);
                                    SharedPreferencesManage.getInstance(activity).setMusicState(mMusicState);
                                    if (mSettingCall != null) {
                                        mSettingCall.musicState(mMusicState);
                                    }
                                }
                            } else { // 向左
                                if (!mMusicState) {
                                    mMusicState = !mMusicState;
                                    ((RelativeLayout) view).setGravity(Gravity.LEFT);
                                    SharedPreferencesManage.getInstance(activity).setMusicState(mMusicState);
                                    if (mSettingCall != null) {
                                        mSettingCall.musicState(mMusicState);
                                    }
                                }
                            }
                        }
                        break;
                }
                // Returning true on DOWN is what makes the later MOVE events of the gesture arrive
                // here.
                return true;
            }
        });
        // The final true makes the popup focusable, so it takes input while shown.
        mPopWindow = new PopupWindow(parentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setAnimationStyle(R.style.AnimationBottomToTop);
        mPopWindow.setClippingEnabled(false);// 充满全屏
    }

    public void setPopWindowPadding(int left, int top, int right, int bottom) {
        if (mPopWindow != null) {
            // Padding is applied to the inflated root view, inside the full-screen window.
            mPopWindow.getContentView().setPadding(left, top, right, bottom);
        }
    }

    public void setCall(SettingCall call) {
        this.mSettingCall = call;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mPopWindow != null) {
            // State is reloaded from storage before each show, so changes made while the popup was
            // hidden appear.
            initData();
            ImageView mall = (ImageView) mPopWindow.getContentView().findViewById(R.id.iv_web_link);
            // The iv_web_link image must hold an AnimationDrawable; its animation is started again
            // on every show.
            AnimationDrawable drawable = (AnimationDrawable) mall.getDrawable();
            drawable.start();
            mall.setOnClickListener(this);
            mPopWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    public void initData() {
        if (SharedPreferencesManage.getInstance(mActivity).isLogin()) {
            String phone = SharedPreferencesManage.getInstance(mActivity).getUserPhone();
            // Only an 11-character number is masked: 12345678901 keeps characters 0-2 and 7-10 and
            // shows 123****8901. Any other length, or null, clears the text. When not logged in,
            // the text is left as it was.
            if (phone == null || phone.length() != 11) {
                tvPhone.setText("");
            } else {
                String phoneHead = phone.substring(0, 3);
                String phoneLast = phone.substring(7, 11);
                tvPhone.setText(phoneHead + "****" + phoneLast);
            }
        }
        // Stored on means knob LEFT and off means knob RIGHT, matching the swipe directions.
        if (SharedPreferencesManage.getInstance(mActivity).getMusicState()) {
            mMusic.setGravity(Gravity.LEFT);
            mMusicState = true;
        } else {
            mMusic.setGravity(Gravity.RIGHT);
            mMusicState = false;
        }
    }

    public void dismiss() {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_set_back:
                dismiss();
                break;
            case R.id.iv_user_login:
                if (mSettingCall != null) {
                    mSettingCall.login();
                }
                break;
            case R.id.iv_user_exit:
                // Clears the stored session through Exit, then calls the same login callback as
                // the login button.
                SharedPreferencesManage.getInstance(mActivity).Exit();
                if (mSettingCall != null) {
                    mSettingCall.login();
                }
                break;
            case R.id.iv_web_link:
                if (mSettingCall != null) {
                    mSettingCall.skipLink("https://store.example");
                }
                break;
        }
        ((QzmApplication) mActivity.getApplication()).playButtonVoice();
    }

    /**
     * Callbacks to the host: musicState receives the new on/off value after a swipe, skipLink
     * receives the store button's address, and login is called for both the login and exit taps.
     */
    public interface SettingCall {
        public void musicState(boolean state);

        public void skipLink(String url);

        public void login();
    }
}
