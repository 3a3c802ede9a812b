/*
 * Email login. login validates the fields, sends the account and an MD5 of the password through
 * HttpsBusiness, and shows a load dialog. A JsonLoginInfo reply is stored through JsonBusiness
 * with the plain password, role data is synced and alarms are set. The user then goes to
 * NewMainActivity if a main role exists, or to RoleAddActivity otherwise. A failure shows the
 * message and closes the dialog, and so does pausing, which also covers leaving for the next
 * screen.
 */
package com.solbevio.btcontrol.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.btcontrol.activity.family.RoleAddActivity;
import com.solbevio.btcontrol.helper.AlarmBusiness;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.code.business.ActivityBusiness;
import com.solbevio.code.business.JsonBusiness;
import com.solbevio.code.business.SyncBusiness;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.json.JsonLoginInfo;
import com.solbevio.view.dialog.LoadDialog;
import com.solbevio.view.edit.CustomEditText;
import com.solbevio.view.text.CustomTextView;
import com.google.gson.Gson;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;

/**
 * 登录
 *
 */
public class LoginActivity extends CommonActivity implements ApiImplListener {

    private ViewHolder mViewHolder;
    private DataEngine mDataEngine;
    private HttpsBusiness mApi;

    //密码
    private String password;
    private LoadDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityBusiness.getInstance().addActivity(this);
        setContentSubView(R.layout.activity_login, getResources().getColor(R.color.activityBackground), R.string.logonLogin,0);
        mDataEngine = DataEngine.getInstance(this);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing also nulls mDialog, so login makes a new one next time.
        closeLoadDialog();
    }

    @Override
    public void onOtherClick(View v) {
        if (v == mViewHolder.login) {
            login();
        } else if (v == mViewHolder.register) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
        } else if (v == mViewHolder.forgetPasswod) {
            Intent intent = new Intent(this, ForgetPwdActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
        }
    }

    /**
     * Checks stop at the first failure: empty account, non-email account, empty password, then
     * length 6 to 18 inclusive, so 5 characters fail and 18 pass.
     */
    private void login() {

        String phoneNumber = mViewHolder.phoneNumber.getText().toString();
        if (phoneNumber.equals("")) {
            showToast(R.string.rlAccountEmptyTip);
            return;
        }

        if (StandardUtil.isEmail(phoneNumber) == false) {
            showToast(R.string.rlPhoneNumberTip);
            return;
        }
        password = mViewHolder.password.getText().toString();
        if (password.equals("")) {
            showToast(R.string.rlPwdTip);
            return;
        }


        int length = password.length();
        if (length > 18 || length < 6) {
            showToast(R.string.rlLengthLimitTip);
            return;
        }
        // Only the account and password are filled; mobile, nickname and openid go as null.
        onLogin(phoneNumber, null, null, null, password);
        // The dialog is nulled when closed, after a failure or onPause, so it is made again here.
        if (mDialog == null)
            mDialog = LoadDialog.getShowDialog(this);
        mDialog.show();
    }

    private void initView() {
        mViewHolder = new ViewHolder();
        mViewHolder.phoneNumber = findViewById(R.id.login_phone_number);
        mViewHolder.password = findViewById(R.id.login_password);
        mViewHolder.login = findViewById(R.id.login);
        mViewHolder.register = findViewById(R.id.login_register);
        mViewHolder.forgetPasswod = findViewById(R.id.login_forget_password);
        mViewHolder.login.setOnClickListener(this);
        mViewHolder.register.setOnClickListener(this);
        mViewHolder.forgetPasswod.setOnClickListener(this);
        mApi = new HttpsBusiness(this);
        mApi.setApiImplListener(this);
        mDialog = LoadDialog.getShowDialog(this);
    }

    private class ViewHolder {
        CustomEditText phoneNumber;
        CustomEditText password;
        CustomTextView login;
        CustomTextView register;
        CustomTextView forgetPasswod;
    }

    @Override
    public void onSuccess(Object result, Type type) {
        // Replies of other types are ignored.
        if (type == JsonLoginInfo.class) {
            if (result != null) {
                Gson gson = new Gson();
                String json = gson.toJson(result);
                // Serializing and parsing again turns whatever object the API returned into a
                // JsonLoginInfo with the same field names.
                JsonLoginInfo loginInfo = gson.fromJson(json,
                        JsonLoginInfo.class);
                // Runs before the routing below reads hasMainRole.
                new JsonBusiness(this).onJsonLogin(loginInfo, password);
                SyncBusiness.getInstance(this).syncRoleData(loginInfo.getRole());
            }


            // Runs even when the reply body is null.
            AlarmBusiness.setAllAlarm(this);
            Intent intent = new Intent();
            if (mDataEngine.hasMainRole()) {
                intent.setClass(this, NewMainActivity.class);
            } else {
                intent.setClass(this, RoleAddActivity.class);
            }
            // This screen is not finished; the dialog is closed by onPause when the next screen
            // covers it.
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    @Override
    public void onFailure(String msg, int statusCode) {
        showToast(msg);
        closeLoadDialog();
    }


    private void onLogin(String account, String mobile, String nickname,
                         String openid, String password) {
        // The request is dropped silently if mApi is not yet set, and the password is hashed with
        // MD5 only when it is not null.
        if (mApi != null)
            mApi.login(account, mobile, nickname, openid,
                    password != null ? StandardUtil.md5(password) : password,
                    "data");
    }

    /**
     * 关闭加载框
     */
    private void closeLoadDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }


}
