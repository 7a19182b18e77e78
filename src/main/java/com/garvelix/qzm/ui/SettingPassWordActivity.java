/*
 * Lets the user finish registration or password recovery for a phone number handed in by the
 * caller: it requests an SMS code on entry, collects that code and a new password, and posts them
 * to the server. onCreate reads "is_register" and "phone" from the intent, and initView wires the
 * listeners and requests the first code at once. Confirm is enabled by isCanConfirm only when both
 * fields reach minimum lengths; pressing it runs settingPassword, which shows a blocking dialog
 * and, when registering, first checks the phone through isValidPhone before postPassword.
 * SettingCallBack stores the returned login data and opens HomePageActivity in a fresh task, and
 * each failure path dismisses the dialog.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvelix.qzm.R;
import com.garvelix.qzm.analysis.Base2Res;
import com.garvelix.qzm.analysis.LoginData;
import com.garvelix.qzm.param.SettingPasswordParam;
import com.garvelix.qzm.server.Http;
import com.garvelix.qzm.utils.MD5Utils;
import com.garvelix.qzm.utils.SharedPreferencesManage;
import com.garvelix.qzm.utils.ToastSet;
import com.garvelix.qzm.utils.Util;
import com.garvelix.qzm.widgets.AnimDialog;
import com.garvelix.qzm.widgets.DarkenImageOnTouchListener;
import com.garvelix.qzm.widgets.Timing;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingPassWordActivity extends BaseActivity1 implements View.OnClickListener {
    private ImageView ivBack;
    private ImageView ivConfirm;
    private ImageView ivVerificationObtainHint;
    private ImageView ivHintVerification;
    private ImageView ivHintPassword;
    private ImageView ivProtocolText,ivWebClose;
    private WebView mWebView;
    private View mWebParent;
    private View mObtain;
    private TextView mTimeText;
    private EditText edtVerification,edtPassword;
    /**
     * Chosen by the caller; it picks the title image, the code-request flag in obtain, the phone
     * pre-check and which server endpoint postPassword calls.
     */
    private boolean isRegister;
    private String mPhone;
    /**
     * Countdown shown on mTimeText after each code request; its completion hook re-enables
     * mObtain.
     */
    private Timing mTiming;
    /**
     * Created in settingPassword and dismissed by whichever network callback ends the flow.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);

        Intent intent=getIntent();
        if(intent!=null){
            isRegister=intent.getBooleanExtra("is_register",false);
            mPhone=intent.getStringExtra("phone");
        }
        // Without a phone number nothing here can work, since obtain and postPassword both send
        // mPhone; returning also skips initView, so no code request is made.
        if(mPhone==null){
            finish();
            return;
        }
        // On KitKat and later the root view is padded by the status bar height so content starts
        // below the coloured, non-translucent bar; when the height is 0 nothing changes. Older
        // versions go full screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int statusBarHeight = Util.getStatusBarHeight(this);
            if (statusBarHeight > 0) {
                ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setPadding(0, statusBarHeight, 0, 0);
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorTitle));
                StatusBarCompat.translucentStatusBar(this, false);
            }
        } else {
            setFullScreen(true);
        }

        initView();
    }

    private void initView() {
        ivBack=(ImageView)findViewById(R.id.iv_back);
        ImageView ivLogo = (ImageView) findViewById(R.id.iv_title);
        ivConfirm = (ImageView) findViewById(R.id.iv_confirm);
        ivVerificationObtainHint = (ImageView) findViewById(R.id.iv_obtain_hint1);
        ivHintVerification = (ImageView) findViewById(R.id.iv_hint_verification_code);
        ivHintPassword = (ImageView) findViewById(R.id.iv_hint_password);
        mWebParent = findViewById(R.id.rl_web_parent);
        ivProtocolText = (ImageView) findViewById(R.id.iv_protocol);
        ivWebClose = (ImageView) findViewById(R.id.iv_web_close);
        mWebView = (WebView) findViewById(R.id.protocol_web);
        mObtain=findViewById(R.id.rl_obtain_validate);
        mTimeText= (TextView) findViewById(R.id.bt_obtain_validate);
        edtVerification= (EditText) findViewById(R.id.edt_verification_code);
        edtPassword= (EditText) findViewById(R.id.edt_password);

        ivProtocolText.setOnTouchListener(new DarkenImageOnTouchListener());
        ivProtocolText.setOnClickListener(this);
        ivWebClose.setOnTouchListener(new DarkenImageOnTouchListener());
        ivWebClose.setOnClickListener(this);
        ivBack.setOnTouchListener(new DarkenImageOnTouchListener());
        ivBack.setOnClickListener(this);

        ivConfirm.setOnClickListener(this);
        // Starts disabled; only isCanConfirm turns it on as the user types.
        ivConfirm.setEnabled(false);
        mObtain.setOnClickListener(this);

        mTiming = new Timing();
        mTiming.setTextView(mTimeText);
        // obtain disables mObtain and starts this countdown; when it ends, the hint image switches
        // back and the button can be pressed again.
        mTiming.setTimingComplete(new Timing.TimingComplete() {
            @Override
            public void onComplete() {
                ivVerificationObtainHint.setImageResource(R.drawable.again_verification_code2);
                mObtain.setEnabled(true);
            }
        });
        // Must come after mTiming is built, because obtain calls mTiming.startTiming; the first
        // code is requested as soon as the screen opens.
        obtain();
        if(isRegister){
            ivLogo.setImageResource(R.drawable.title_register);
        }else{
            ivLogo.setImageResource(R.drawable.title_getback_password);
            // The protocol link is only offered when registering.
            ivProtocolText.setVisibility(View.GONE);
        }
        edtVerification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The hint image acts as a placeholder, hidden as soon as the field has any text
                // and shown again when it is emptied.
                if(editable.length()>0){
                    ivHintVerification.setVisibility(View.GONE);
                }else{
                    ivHintVerification.setVisibility(View.VISIBLE);
                }
                isCanConfirm();
            }
        });
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()>0){
                    ivHintPassword.setVisibility(View.GONE);
                }else{
                    ivHintPassword.setVisibility(View.VISIBLE);
                }

                isCanConfirm();
            }
        });
    }

    /**
     * Enables confirm when the password has at least 6 characters and the code at least 4; for
     * example "abc123" with "1234" enables it, while "abc123" with "123" keeps it disabled. The
     * upper password limit is checked later in settingPassword.
     */
    private void isCanConfirm() {
        int passwordLength=edtPassword.length();
        int verificationLength=edtVerification.length();
        if(passwordLength>=6&&verificationLength>=4){
            ivConfirm.setEnabled(true);
        }else{
            ivConfirm.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_obtain_validate:
                obtain();
                break;
            case R.id.iv_protocol:
                mWebParent.setVisibility(View.VISIBLE);
                // Shows the terms page in the overlay, which stays until the close button or back
                // is pressed.
                mWebView.loadUrl("http://www.app-terms.example/userInform/inform.html");
                break;
            case R.id.iv_confirm:
                settingPassword(mPhone);
                break;
            case R.id.iv_web_close:
                mWebParent.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    /**
     * On ACTION_DOWN it hides the soft keyboard when Util.isShouldHideInput decides the touch
     * falls outside the focused view, then dispatches normally; every other action is passed
     * straight to the window and, if unhandled there, to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //点击空白区域收键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (Util.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
    /**
     * Re-validates before sending: the code needs at least 4 characters and the password 6 to 10;
     * for example an 11-character password passes isCanConfirm but stops here with
     * password_error2. The dialog cannot be cancelled, so the user waits for a network callback to
     * dismiss it.
     */
    private void settingPassword(final String phone) {
        String verificationCode=edtVerification.getText().toString();
        String password=edtPassword.getText().toString();
        if(verificationCode==null||verificationCode.length()<4){
            ToastSet.showText(SettingPassWordActivity.this,R.string.verification_code_error);
            return;
        }
        if(password==null||password.length()<6||password.length()>10){
            ToastSet.showText(SettingPassWordActivity.this,R.string.password_error2);
            return;
        }
        mDialog = new AnimDialog(this, getString(R.string.on_login));
        mDialog.setCancelable(false);
        mDialog.show();
        // Registration first asks the server about the phone; recovery posts directly.
        if(isRegister){
            isValidPhone(password,verificationCode,phone);
        }else{
            postPassword(password, verificationCode, phone);
        }
    }
    /**
     * The password is sent only as its MD5 hash. The sign is the MD5 of phone, code and a fixed
     * trailing string joined by "|", so it covers the same phone and code as the request. Device
     * key, model, platform and OS release are attached, and both endpoints report to
     * SettingCallBack.
     */
    private void postPassword(String password,String verificationCode,String phone){
        String md5Password=MD5Utils.getMD5(password.getBytes());
        String sign=phone+"|"+verificationCode+"|SIGN_SECRET_PLACEHOLDER";
        sign=MD5Utils.getMD5(sign.getBytes());

        SettingPasswordParam param=new SettingPasswordParam();
        param.phone=phone;
        param.code=verificationCode;
        param.password=md5Password;
        param.sign=sign;
        param.deviceKey= Util.getMac(SettingPassWordActivity.this);
        param.model= Build.MODEL;
        param.platform="Android";
        param.version=Build.VERSION.RELEASE;
        if(isRegister){
            Http.getInstance().postRegister(param,new SettingCallBack());
        }else{
            Http.getInstance().postForgetPassword(param,new SettingCallBack());
        }
    }

    /**
     * On a successful check it calls postPassword and returns, leaving the dialog open for that
     * request. An unsuccessful body with an error code shows user_has_regist; a null body or null
     * code closes the dialog without a message.
     */
    private void isValidPhone(final String password, final String verificationCode, final String phone){
        Http.getInstance().getIsValidPhone(phone, new Callback<Base2Res<String>>() {
            @Override
            public void onResponse(Call<Base2Res<String>> call, Response<Base2Res<String>> response) {
                if(response.body()!=null){
                    Base2Res<String> data=response.body();
                    if(data.success){
                        postPassword(password,verificationCode,phone);
                        return;
                    }else{
                        if(data.errorcode!=null){
                            ToastSet.showText(SettingPassWordActivity.this,R.string.user_has_regist);
                        }
                    }
                }
                if(mDialog!=null){
                    mDialog.dismiss();
                }
            }
            @Override
            public void onFailure(Call<Base2Res<String>> call, Throwable t) {
                if(mDialog!=null){
                    mDialog.dismiss();
                }
                Util.isNetAvailable(SettingPassWordActivity.this);
            }
        });
    }
    /**
     * The local isRegister hides the field of the same name: the server gets 0 when registering
     * and 1 for recovery. The button is disabled and the countdown started before the request, and
     * a failed send or an unsuccessful body calls mTiming.removeTime.
     */
    private void obtain(){
        int isRegister=1;
        if(SettingPassWordActivity.this.isRegister){
            isRegister=0;
        }
        mObtain.setEnabled(false);
        ivVerificationObtainHint.setImageResource(R.drawable.again_verification_code);
        mTiming.startTiming();
        Http.getInstance().getValidateCode(mPhone, isRegister, new Callback<Base2Res<String>>() {
            @Override
            public void onResponse(Call<Base2Res<String>> call, Response<Base2Res<String>> response) {
                if(response.body()==null||!response.body().success){
                    ToastSet.showText(SettingPassWordActivity.this,R.string.code_send_error);
                    mTiming.removeTime();
                }
            }

            @Override
            public void onFailure(Call<Base2Res<String>> call, Throwable t) {
                Util.isNetAvailable(SettingPassWordActivity.this);
                mTiming.removeTime();
            }
        });
    }
    /**
     * Back first closes the terms overlay if it is open, and only leaves the screen when it is
     * already hidden.
     */
    @Override
    public void onBackPressed() {
        if(mWebParent.getVisibility()==View.VISIBLE){
            mWebParent.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }
    /**
     * The WebView is detached from its parent and its children are removed before destroy is
     * called.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mWebView!=null){
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * Handles both the register and password-recovery responses. On success it saves user id,
     * token, nickname and photo from the response plus mPhone, then starts HomePageActivity with
     * NEW_TASK and CLEAR_TASK so the sign-in screens are cleared from the back stack. Error code
     * "1901" shows user_valid_code and "-110" shows user_has_regist; other codes show nothing.
     */
    private class SettingCallBack implements Callback<Base2Res<LoginData>>{
        @Override
        public void onResponse(Call<Base2Res<LoginData>> call, Response<Base2Res<LoginData>> response) {
            if(response.body()!=null){
                Base2Res<LoginData> data=response.body();
                if(data.success&&data.data!=null){
                    LoginData loginInfo = data.data;
                    SharedPreferencesManage.getInstance(SettingPassWordActivity.this).setUserId(loginInfo.userid);
                    SharedPreferencesManage.getInstance(SettingPassWordActivity.this).setLoginToken(loginInfo.token);
                    SharedPreferencesManage.getInstance(SettingPassWordActivity.this).setUserPhone(mPhone);
                    SharedPreferencesManage.getInstance(SettingPassWordActivity.this).setChildName(loginInfo.nickname);
                    SharedPreferencesManage.getInstance(SettingPassWordActivity.this).setUserPhoto(loginInfo.headbig);
                    Intent intent = new Intent(SettingPassWordActivity.this, HomePageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if(mDialog!=null){
                        mDialog.dismiss();
                    }
                    startActivity(intent);
                    return;
                }
                if(data.errorcode!=null){
                    if(data.errorcode.equals("1901")){
                        ToastSet.showText(SettingPassWordActivity.this,R.string.user_valid_code);
                    }else if(data.errorcode.equals("-110")){
                        ToastSet.showText(SettingPassWordActivity.this,R.string.user_has_regist);
                    }
                }
            }
            if(mDialog!=null){
                mDialog.dismiss();
            }
        }

        @Override
        public void onFailure(Call<Base2Res<LoginData>> call, Throwable t) {
            if(mDialog!=null){
                mDialog.dismiss();
            }
            Util.isNetAvailable(SettingPassWordActivity.this);
        }
    }
}
