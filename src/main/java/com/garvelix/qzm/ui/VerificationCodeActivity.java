/*
 * First step of registration or password recovery: collects a phone number and forwards it, with
 * the "is_register" flag from the caller, to SettingPassWordActivity, which requests the code. The
 * get-code button is enabled only while the field holds exactly 11 characters, and obtain rechecks
 * the length and Util.isMobile before leaving. This screen does not finish itself, so it stays
 * beneath the next one on the back stack. Touches outside the focused field hide the keyboard as
 * in dispatchTouchEvent.
 */
package com.garvelix.qzm.ui;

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
import android.widget.EditText;
import android.widget.ImageView;

import com.garvelix.qzm.R;
import com.garvelix.qzm.utils.ToastSet;
import com.garvelix.qzm.utils.Util;
import com.garvelix.qzm.widgets.DarkenImageOnTouchListener;

import qiu.niorgai.StatusBarCompat;

public class VerificationCodeActivity extends BaseActivity1 implements View.OnClickListener {

    private ImageView ivObtain;
    private ImageView ivHintPhone;
    private ImageView ivBack;
    private boolean isRegister;
    private EditText edtPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);

        // On KitKat and later the root view is padded by the status bar height under a coloured
        // bar; otherwise the screen goes full screen.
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

        Intent intent=getIntent();
        if(intent!=null){
            isRegister=intent.getBooleanExtra("is_register",false);
        }
        initView();
    }
    private void initView() {
        ivBack=(ImageView)findViewById(R.id.iv_back);
        ImageView ivLogo = (ImageView) findViewById(R.id.iv_title);
        ivObtain = (ImageView) findViewById(R.id.iv_verification_code);
        ivHintPhone = (ImageView) findViewById(R.id.iv_hint_phone);
        edtPhone= (EditText) findViewById(R.id.edt_phone);
        ivBack.setOnTouchListener(new DarkenImageOnTouchListener());
        ivBack.setOnClickListener(this);
        ivObtain.setOnClickListener(this);
        // Starts disabled until the text watcher sees 11 characters.
        ivObtain.setEnabled(false);
        if(isRegister){
            ivLogo.setImageResource(R.drawable.title_register);
        }else{
            ivLogo.setImageResource(R.drawable.title_getback_password);
        }
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()>0){
                    ivHintPhone.setVisibility(View.GONE);
                }else{
                    ivHintPhone.setVisibility(View.VISIBLE);
                }
                // Only a length of exactly 11 enables the button; for example 10 or 12 characters
                // keep it disabled.
                if(editable.length()==11){
                    ivObtain.setEnabled(true);
                }else{
                    ivObtain.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_verification_code:
                obtain();
                break;
            default:
                break;
        }
    }
    /**
     * On ACTION_DOWN it hides the keyboard when Util.isShouldHideInput allows, then dispatches
     * normally; other actions go to the window first and to onTouchEvent if unhandled.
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
     * No request is made here: a number failing the length or Util.isMobile check shows
     * phone_error, and a valid one is passed on with the unchanged isRegister flag.
     */
    private void obtain() {
        String phone=edtPhone.getText().toString();
        if(phone==null||phone.length()!=11||!Util.isMobile(phone)){
            ToastSet.showText(VerificationCodeActivity.this, R.string.phone_error);
            return;
        }
        Intent intent=new Intent(VerificationCodeActivity.this,SettingPassWordActivity.class);
        intent.putExtra("is_register",isRegister);
        intent.putExtra("phone",phone);
        startActivity(intent);
    }
}
