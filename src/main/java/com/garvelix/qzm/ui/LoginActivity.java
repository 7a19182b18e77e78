/*
 * Login screen that checks a phone number and password locally, sends them with device details to
 * the server and, on success, stores the account in preferences and restarts the app at
 * HomePageActivity. initView wires the inputs, where each field's hint image toggles with its
 * content. onClick routes buttons to login or to VerificationCodeActivity for registering or
 * resetting a password. While the request runs, a non-cancelable dialog blocks the screen and each
 * response path closes it, and a press outside the focused input can hide the soft keyboard.
 */
package com.garvelix.qzm.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.garvelix.qzm.R;
import com.garvelix.qzm.analysis.Base2Res;
import com.garvelix.qzm.analysis.LoginData;
import com.garvelix.qzm.param.LoginParam;
import com.garvelix.qzm.server.Http;
import com.garvelix.qzm.utils.MD5Utils;
import com.garvelix.qzm.utils.SharedPreferencesManage;
import com.garvelix.qzm.utils.ToastSet;
import com.garvelix.qzm.utils.Util;
import com.garvelix.qzm.widgets.AnimDialog;
import com.garvelix.qzm.widgets.DarkenImageOnTouchListener;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity1 implements View.OnClickListener {

    private EditText edtPhone, edtPassword;//输入手机、密码
    /**
     * Hint images shown over their fields only while those fields are empty.
     */
    private ImageView ivHintPhone, ivHintPassword;//提示
    private ImageView ivLoginBt, ivRegisterBt, ivForgetBt;//登陆、免费注册、忘记密码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        //Status new api for transparent
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The root layout is pushed below the status bar and the bar tinted with the title
            // color; with a zero height nothing changes. The else below belongs to the version
            // check, so only older versions go full screen.
            final int statusBarH = Util.getStatusBarHeight(this);
            if (statusBarH > 0){
                View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                contentView.setPadding(0, statusBarH, 0, 0);
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorTitle));
                StatusBarCompat.translucentStatusBar(this, false);
            }
        }

        //Status the old api for transparent
        else
            setFullScreen(true);


        //view init
        initView();
    }

    /**
     * Binds views, gives the three buttons a darken-on-touch effect and routes their clicks to
     * onClick.
     */
    private void initView() {

        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        ivHintPhone = (ImageView) findViewById(R.id.iv_hint_phone);
        ivHintPassword = (ImageView) findViewById(R.id.iv_hint_password);
        ivLoginBt = (ImageView) findViewById(R.id.iv_login);
        ivRegisterBt = (ImageView) findViewById(R.id.iv_register);
        ivForgetBt = (ImageView) findViewById(R.id.iv_forget);

        ivLoginBt.setOnTouchListener(new DarkenImageOnTouchListener());
        ivLoginBt.setOnClickListener(this);

        ivRegisterBt.setOnTouchListener(new DarkenImageOnTouchListener());
        ivRegisterBt.setOnClickListener(this);

        ivForgetBt.setOnTouchListener(new DarkenImageOnTouchListener());
        ivForgetBt.setOnClickListener(this);

        // Hint is hidden as soon as the field has any text and shown again when emptied; checking
        // visibility first skips setting it when it already matches.
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.length() > 0){
                    if (ivHintPhone.getVisibility() == View.VISIBLE)
                        ivHintPhone.setVisibility(View.GONE);
                }else{
                    if (ivHintPhone.getVisibility() == View.GONE)
                        ivHintPhone.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same rule for the password hint.
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable editable) {

                if (editable.length() > 0){
                    if (ivHintPassword.getVisibility() == View.VISIBLE)
                        ivHintPassword.setVisibility(View.GONE);
                }else{
                    if (ivHintPassword.getVisibility() == View.GONE)
                        ivHintPassword.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.iv_login:
                login();
                break;

            case R.id.iv_register:
                // Registration and password reset share VerificationCodeActivity; is_register is
                // true for the first and false for the second.
                Intent i = new Intent(LoginActivity.this, VerificationCodeActivity.class);
                i.putExtra("is_register", true);
                startActivity(i);
                break;
            case R.id.iv_forget:
                i = new Intent(LoginActivity.this, VerificationCodeActivity.class);
                i.putExtra("is_register", false);
                startActivity(i);
                break;

            default:
                break;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On a press, the keyboard is hidden when Util.isShouldHideInput judges it should be, then
        // the event dispatches normally.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if(Util.isShouldHideInput(v, ev)){  //判断是否需要隐藏软键盘
                //获取InputMethodManager，隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // 必不可少，否则所有的组件都不会有TouchEvent了
        if(getWindow().superDispatchTouchEvent(ev)){
            return true;
        }

        // Other events reach the window first and fall to onTouchEvent only when no view consumed
        // them, the same order Activity's default dispatch uses.
        return onTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes this screen; the event still passes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Validates input, shows the progress dialog, posts the request and handles the reply on the
     * callback.
     */
    private void login(){

        String phone = edtPhone.getText().toString();
        String password = edtPassword.getText().toString();
        // Phone must be exactly 11 characters and pass Util.isMobile, otherwise a toast is shown
        // and nothing is sent.
        if (phone == null || phone.length() != 11 || !Util.isMobile(phone)){
            ToastSet.showText(LoginActivity.this, R.string.phone_error);
            return;
        }
        // Length must be 6 to 10 inclusive: 5 characters fail, 10 pass.
        if (password == null || password.length() < 6 || password.length() > 10){
            ToastSet.showText(LoginActivity.this, R.string.password_error);
            return;
        }
        // Only the MD5 digest of the password's bytes, in the platform default charset, is sent,
        // as token.
        password = MD5Utils.getMD5(password.getBytes());

        LoginParam loginParam = new LoginParam();
        loginParam.loginId = phone;
        loginParam.token = password;
        // Device key comes from Util.getMac; model, platform and OS release describe the device,
        // and loginType is sent as is.
        loginParam.deviceKey = Util.getMac(this);
        loginParam.model = Build.MODEL;
        loginParam.platform = "Android";
        loginParam.version = Build.VERSION.RELEASE;
        loginParam.loginType = 3;

        // Non-cancelable so the screen stays blocked until a callback dismisses it.
        final Dialog dialog = new AnimDialog(LoginActivity.this, getString(R.string.on_login));
        dialog.setCancelable(false);
        dialog.show();

        Http.getInstance().postLogin(loginParam, new Callback<Base2Res<LoginData>>() {
            @Override
            public void onResponse(Call<Base2Res<LoginData>> call, Response<Base2Res<LoginData>> response) {

                // A null body, as Retrofit gives for unsuccessful HTTP responses, falls through to
                // the dismiss below with no message.
                if (response.body() != null){
                    Base2Res<LoginData> data2Res = response.body();
                    if (data2Res.success == true && data2Res.data != null){
                        LoginData loginData = data2Res.data;
                        // Saves id, token, phone, nickname and photo into preferences before
                        // moving on.
                        SharedPreferencesManage.getInstance(LoginActivity.this).setUserId(loginData.userid);
                        SharedPreferencesManage.getInstance(LoginActivity.this).setLoginToken(loginData.token);
                        SharedPreferencesManage.getInstance(LoginActivity.this).setUserPhone(phone);
                        SharedPreferencesManage.getInstance(LoginActivity.this).setChildName(loginData.nickname);
                        SharedPreferencesManage.getInstance(LoginActivity.this).setUserPhoto(loginData.headbig);
                        Intent i = new Intent(LoginActivity.this, HomePageActivity.class);
                        // NEW_TASK with CLEAR_TASK drops every activity in the current task, so
                        // back from the home screen cannot return here.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The return below skips the later dismiss, so it is done here.
                        dialog.dismiss();
                        startActivity(i);
                        return;
                    }else if (data2Res.errorcode != null){

                        // Only codes 1104 and 1105 get a message; any other code closes the dialog
                        // silently.
                        if (data2Res.errorcode.equals("1104"))
                            ToastSet.showText(LoginActivity.this, R.string.user_unexist);
                        else if (data2Res.errorcode.equals("1105"))
                            ToastSet.showText(LoginActivity.this, R.string.user_password_error);
                    }
                }

                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<Base2Res<LoginData>> call, Throwable t) {
                // Connection failure closes the dialog first.
                dialog.dismiss();
                // Its result is not used here.
                Util.isNetAvailable(LoginActivity.this);
            }
        });
    }
}
