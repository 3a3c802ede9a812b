/*
 * Resets a password by email in two steps through HttpsBusiness. Getting a code checks the email
 * and new password and requests a code; submit checks all fields and sends the reset. Both answers
 * come back to onSuccess, told apart by type. A null type means the code was sent and starts the
 * 180 countdown on the button; any other type means the reset succeeded, so the stored account
 * takes the new password and the screen closes. Failures show the server message.
 */
package com.solbevio.btcontrol.activity.account;

import android.os.Bundle;
import android.view.View;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.code.business.VerifyCodeBusiness;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.AccountInfo;
import com.solbevio.view.edit.CustomEditText;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;

/**
 * 忘记密码
 */

public class ForgetPwdActivity extends CommonActivity implements View.OnClickListener,ApiImplListener{

    private ViewHolder mViewHolder;
    private HttpsBusiness mApi;

    /**
     * Same object as this, used as the click listener and as the countdown's context.
     */
    private ForgetPwdActivity instance;

    private String email;
    /**
     * Kept in fields so onSuccess can save the password submitted last.
     */
    private String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_forget_pwd, this.getResources().getColor(R.color.activityBackground), R.string.forgetPassword,0);
        instance = this;
        initView();
    }

    @Override
    public void onOtherClick(View v) {
        if(v == mViewHolder.getVerificationCode){
            getVerificationCode();
        }else if(v == mViewHolder.submit){
            submit();
        }
    }

    /**
     * Checks run in order, and the first failing one shows its toast and stops: email, password,
     * confirmation, length, match, then code.
     */
    private void submit() {
        email = mViewHolder.phoneNumber.getText().toString();

        if(email.equals("")){
            showToast(R.string.rlAccountEmptyTip);
            return;

        }

        newPassword = mViewHolder.password.getText().toString();
        if(newPassword.equals("")){
            showToast(R.string.rlPwdEmptyTip);
            return;
        }


        String surePassword = mViewHolder.surePassword.getText().toString();
        if(surePassword.equals("")){
            showToast(R.string.rlPwdInputTip);
            return;
        }


        // Length is read from the confirmation, but since the two must match afterwards, the new
        // password is held to 6 to 18 characters inclusive; 5 characters fail and 18 pass.
        int length = surePassword.length();
        if(length>18||length<6){
            showToast(R.string.rlLengthLimitTip);
            return;

        }


        if(newPassword.equals(surePassword) == false){
            showToast(R.string.rlPwdDifferentTip);
            return;
        }





        String varificationCode = mViewHolder.verificationCode.getText().toString();
        if(varificationCode==null || varificationCode.equals("")){
            showToast(R.string.rlVerificationCodeTip);
            return;
        }else {
            mApi.passwordReset(email,newPassword,varificationCode );

        }



    }

    /**
     * Unlike submit, this also checks the email format. It uses a local newPassword, so the field
     * keeps its earlier value.
     */
    private void getVerificationCode() {
        email = mViewHolder.phoneNumber.getText().toString();
        if (email.equals("")) {
            showToast(R.string.rlAccountEmptyTip);
            return;
        }

        if (StandardUtil.isEmail(email) == false) {
            showToast(R.string.rlPhoneNumberTip);
            return;
        }
        String newPassword = mViewHolder.password.getText().toString();
        if (newPassword.equals("")) {
            showToast(R.string.rlPwdEmptyTip);
            return;
        }

        mApi.getVericode(email, 1);
    }


    private void initView(){
        mViewHolder = new ViewHolder();
        mViewHolder.phoneNumber = findViewById(R.id.forget_phone_number);
        mViewHolder.password = findViewById(R.id.forget_new_password);
        mViewHolder.surePassword = findViewById(R.id.forget_sure_new_password);
        mViewHolder.verificationCode = findViewById(R.id.forget_verification);
        mViewHolder.getVerificationCode = findViewById(R.id.forget_get_verification);
        mViewHolder.submit = findViewById(R.id.forget_pwd_Submit);

        mViewHolder.getVerificationCode.setOnClickListener(instance);
        mViewHolder.submit.setOnClickListener(instance);

        mApi = new HttpsBusiness(this);
        mApi.setApiImplListener(this);

    }

    private class ViewHolder{
        CustomEditText phoneNumber;
        CustomEditText password;
        CustomEditText surePassword;
        CustomEditText verificationCode;
        CustomTextView getVerificationCode;
        CustomTextView submit;


    }


    @Override
    public void onSuccess(Object responseInfo, Type type) {
        // A null type is the verification code reply: the button is made unclickable, labeled 180
        // and passed to VerifyCodeBusiness for its timer.
        if(type == null){
            mViewHolder.getVerificationCode.setClickable(false);
            mViewHolder.getVerificationCode.setText("180");
            new VerifyCodeBusiness(instance,mViewHolder.getVerificationCode).startTimer();

        }else{
            //保存新密码
            AccountInfo account = DataEngine.getInstance(this).getAccount();
            account.setPassword(newPassword);
            DataEngine.getInstance(this).setAccount(account);
            account.setPassword(newPassword);
            DataEngine.getInstance(this).setAccount(account);
            //退出
            finish();

        }

    }

    @Override
    public void onFailure(String msg, int statusCode) {
        // Only a toast is shown; the button and fields stay as they were, so the user can retry.
        showToast(msg);
    }


}
