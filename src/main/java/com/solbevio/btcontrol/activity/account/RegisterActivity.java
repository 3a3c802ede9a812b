/*
 * Lets a new user register with an email and a password, then sends them on to the login screen.
 * onCreate inflates the layout before initView runs, because initView looks up the views and
 * creates mApi and mDialog, which every later method uses. A tap on the register button runs local
 * checks and calls HttpsBusiness.regist. The reply comes back through onSuccess or onFailure, and
 * both close the loading dialog. Only a JsonLoginInfo reply is stored through JsonBusiness and
 * leads to skip(), which opens LoginActivity and finishes this screen.
 */
package com.solbevio.btcontrol.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solbevio.btcontrol.DilogClickListener;
import com.solbevio.btcontrol.Privacy_Util;
import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.btcontrol.activity.setting.LiencesActivity;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.code.business.JsonBusiness;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.json.JsonLoginInfo;
import com.solbevio.view.dialog.LoadDialog;
import com.solbevio.view.edit.CustomEditText;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;

public class RegisterActivity extends CommonActivity implements  ApiImplListener,
        DilogClickListener {

    private LoadDialog mDialog;

    private ViewHolder mViewHolder;
    private HttpsBusiness mApi;
    private String mPassword;

    private Privacy_Util privacy_util;

    private String email;//新用户名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_register, getResources().getColor(R.color.activityBackground), R.string.logonRegister, 0);
        initView();
    }

    /**
     * Routes the clicks delivered by CommonActivity. initView sets this activity as the click
     * listener only on the register button.
     */
    @Override
    protected void onOtherClick(View view) {
        if (view == mViewHolder.register) {

            register();

        } else if (view == mViewHolder.yinsiCtv) {
            startActivity(new Intent(this, LiencesActivity.class));
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * Each check stops at its first failure and shows a single toast. The email must be non-empty
     * and pass StandardUtil.isEmail. Both password fields must be non-empty. The password length
     * must be 6 to 18 inclusive. Because the length check runs before the match check, "abc" typed
     * in both fields shows the length tip, not the mismatch tip.
     */
    private void register() {
        email = mViewHolder.phoneNumber.getText().toString();
        if (email.equals("")) {//账号不能为空
            showToast(R.string.rlAccountEmptyTip);
            return;
        }
        if (!StandardUtil.isEmail(email)) {//账号格式不正确
            showToast(R.string.rlPhoneNumberTip);
            return;
        }
        mPassword = mViewHolder.password.getText().toString();
        if (mPassword.equals("")) {
            showToast(R.string.rlPwdEmptyTip);
            return;
        }
        if (mViewHolder.ensurePwd.getText().toString().equals("")) {
            showToast(R.string.rlPwdInputTip);
            return;
        }
        int len = mPassword.length();
        if (len > 18 || len < 6) {
            showToast(R.string.rlLengthLimitTip);
            return;
        }
        if (!mPassword.equals(mViewHolder.ensurePwd.getText().toString())) {
            showToast(R.string.rlPwdDifferentTip);
            return;
        }

        // The loading dialog stays open until onSuccess, onFailure or onPause closes it.
        mApi.regist(email, mPassword, null);
        mApi.setApiImplListener(this);
        mDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeLoadDailog();
    }

    /**
     * Guards against null so that onPause can call it safely.
     */
    private void closeLoadDailog() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        email = mViewHolder.phoneNumber.getText().toString();
        if (email.equals("")) {//账号不能为空
            showToast(R.string.rlAccountEmptyTip);
            return;
        }
        if (!StandardUtil.isEmail(email)) {//账号格式不正确
            showToast(R.string.rlPhoneNumberTip);
            return;
        }

        mPassword = mViewHolder.password.getText().toString();
        if (mPassword.equals("")) {
            showToast(R.string.rlPwdEmptyTip);
            return;
        }

        mApi.getVericode(email, 0);
        mApi.setApiImplListener(this);
    }

    private void initView() {
        mViewHolder = new ViewHolder();
        mViewHolder.phoneNumber = findViewById(R.id.register_phone_number);
        mViewHolder.password = findViewById(R.id.register_password);
        mViewHolder.ensurePwd = findViewById(R.id.ensure_password);
        mViewHolder.register = findViewById(R.id.register);
        mViewHolder.privacyCb = findViewById(R.id.xieyi_cb);

        mViewHolder.privacyTv = findViewById(R.id.protocol_txt_tv);
        mViewHolder.yinsiCtv = findViewById(R.id.yinsi_ctv);

        mViewHolder.register.setOnClickListener(this);
        mApi = new HttpsBusiness(this);
        mDialog = LoadDialog.getShowDialog(this);
    }

    /**
     * Holds the views that initView looks up once, so later code can reach them without calling
     * findViewById again.
     */
    private class ViewHolder {
        CustomEditText phoneNumber, password, ensurePwd;
        CheckBox privacyCb;
        TextView privacyTv;
        CustomTextView register,yinsiCtv;
    }

    /**
     * A null result only closes the dialog. A reply of any type other than JsonLoginInfo is
     * ignored, so the user stays on this screen.
     */
    @Override
    public void onSuccess(Object object, Type type) {
        closeLoadDailog();
        if (object == null) {
            return;
        }
        if (type == JsonLoginInfo.getType()) {
            JsonBusiness.getInstance(this).onRegist(object);
            skip();
        }
    }

    @Override
    public void onFailure(String msg, int errorNo) {
        showToast(msg);
        closeLoadDailog();
    }

    /**
     * Dialog callback that disables the register button and switches it to the inactive
     * background.
     */
    @Override
    public void canle() {
        mViewHolder.register.setEnabled(false);
        mViewHolder.register.setBackgroundResource(R.drawable.account_no_button_solid_corner_box);
    }

    /**
     * Counterpart of canle(): turns the register button back on and restores the active
     * background.
     */
    @Override
    public void sure() {
        mViewHolder.register.setEnabled(true);
        mViewHolder.register.setBackgroundResource(R.drawable.account_button_solid_corner_box);
    }

    /**
     * 隐私政策
     *
     * @param view
     */
    public  void toyinsi(View view){
        startActivity(new Intent(this, LiencesActivity.class));
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
    /**
     * Finishes after starting LoginActivity, so pressing Back from login does not return to this
     * form.
     */
    public void  skip(){
        Intent it=new Intent(this,LoginActivity.class);
        startActivity(it);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

}
