/*
 * Runs a password-change form inside the dialog held by BaseDialog. The constructor inflates and
 * sizes the layout, then wires the views before filling values, because initValue writes into the
 * holder that initView creates. onClick checks the three fields in a fixed order and calls
 * passwordChange only when every check passes. The ApiImpl listener then either saves the new
 * password into the stored account and dismisses, or shows the failure message as a toast. The
 * newPassword field carries the value from onClick to the success callback.
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.business.ImageBusiness;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.CircleImageView;
import com.solbevio.view.edit.CustomEditText;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.view_library.R;

import java.lang.reflect.Type;

public class PwdChangDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Lets the anonymous API listener reach this dialog so it can dismiss it after a successful
     * change.
     */
    private PwdChangDialog instance = this;

    private LoadDialog mLoadDialog;
    private ViewHolder mHolder;

    private String newPassword;

    private ApiImpl mApi;

    public PwdChangDialog(Context context, String account, int width, int height) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.item_pwd_change_view, null);
        dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));
        mLoadDialog = LoadDialog.getShowDialog(context);
        initView(view);
        initValue(account);
    }

    private void initValue(String account) {
        if (account != null) {
            // The account line is filled only when an account was passed; with null the layout's
            // own text stays.
            mHolder.account.setText(String.format(context.getString(R.string.settingAccountNumber), account));
        }
        RoleInfo roleInfo = DataEngine.getInstance(context).getMainRole();
        ImageBusiness.setIcon(mHolder.head, roleInfo.getIcon_image_path(), R.mipmap.default_head_image);

        mApi = new ApiImpl(context);
        mApi.setApiImplListener(new ApiImplListener() {
            public void onSuccess(Object object, Type type) {
                AccountInfo mAccountInfo = DataEngine.getInstance(context).getAccount();
                // Copies the just-sent password into the cached account and writes it back, so the
                // stored account matches the changed password.
                mAccountInfo.setPassword(newPassword);
                DataEngine.getInstance(context).setAccount(mAccountInfo);
                if (instance != null) {
                    instance.dismiss();
                }
            }

            public void onFailure(String message, int code) {
                showToast(message);
            }
        });
    }

    private void initView(View view) {
        mHolder = new ViewHolder();
        mHolder.cancel = view.findViewById(R.id.change_pwd_cancel);
        mHolder.head = view.findViewById(R.id.change_pwd_head_image);
        mHolder.account = view.findViewById(R.id.change_pwd_account);
        mHolder.sure = view.findViewById(R.id.change_pwd_sure);
        mHolder.oldPwd = view.findViewById(R.id.change_pwd_old);
        mHolder.newPwd = view.findViewById(R.id.change_pwd_new);
        mHolder.surePwd = view.findViewById(R.id.change_pwd_new_sure);

        mHolder.cancel.setOnClickListener(this);
        mHolder.sure.setOnClickListener(this);
    }

    /**
     * Returns the confirmation field's text, which equals the accepted new password only after
     * onClick's checks pass; null only when the holder is missing.
     */
    public String getNewPassWoed() {
        if (mHolder != null) {
            return mHolder.surePwd.getText().toString();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure, each with its own toast: old empty,
        // new empty, confirmation empty, confirmation length outside 6 to 18, new equal to old,
        // new different from confirmation. For example, old "abc123" with new and confirmation
        // "abc12" stops at the length rule, since the length is 5.
        if (v == mHolder.sure) {
            String old = mHolder.oldPwd.getText().toString();
            if (old.equals("")) {
                showToast(R.string.settingOldPwdTip);
            } else {
                newPassword = mHolder.newPwd.getText().toString();
                if (newPassword.equals("")) {
                    showToast(R.string.settingNewPwdTip);
                } else {
                    String again = mHolder.surePwd.getText().toString();
                    if (again.equals("")) {
                        showToast(R.string.rlPwdInputTip);
                    } else {
                        // Length is measured on the confirmation, but the later check requires it
                        // to equal the new password, so the 6-18 rule binds the new password too.
                        int len = again.length();
                        if (len > 18 || len < 6) {
                            showToast(R.string.rlLengthLimitTip);
                        } else {
                            if (newPassword.equals(old)) {
                                showToast(R.string.settingSamPwdTip);
                            } else {
                                if (!newPassword.equals(again)) {
                                    showToast(R.string.settingDiffrentPwdTip);
                                } else {
                                    // The dialog stays open here; it closes only when the success
                                    // callback runs.
                                    mApi.passwordChange(old, newPassword);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Only cancel and sure have listeners, so this branch is the cancel view.
            dismiss();
        }
    }

    /**
     * The String form shows the server's failure message; the int form below shows resource tips.
     */
    private void showToast(String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    private void showToast(int res) {
        Toast.makeText(context, res, Toast.LENGTH_LONG).show();
    }

    private class ViewHolder {
        ImageView cancel;
        CircleImageView head;
        CustomTextView account;
        CustomTextView sure;

        CustomEditText oldPwd;
        CustomEditText newPwd;
        CustomEditText surePwd;
    }
}
