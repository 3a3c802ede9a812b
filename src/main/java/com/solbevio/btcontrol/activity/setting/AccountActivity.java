/*
 * Shows the email of the signed-in account and opens a password-change dialog for it. initView
 * reads the account from DataEngine and keeps it in mAccount. The button is handled in
 * onOtherClick, and the dialog reuses that same email.
 */
package com.solbevio.btcontrol.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.AccountInfo;
import com.solbevio.view.dialog.PwdChangDialog;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

public class AccountActivity extends CommonActivity {

    private static final String TAG = "AccountActivity";

    private class ViewHolder {
        CustomTextView account;

        LinearLayout changePwdButotn;
    }

    private ViewHolder mViewHolder;


    private AccountInfo mAccount;

    private DataEngine mDataEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_account, R.string.settingAccount);

        initView();
    }

    private void initView() {
        mDataEngine = DataEngine.getInstance(this);
        mViewHolder = new ViewHolder();
        mViewHolder.account = findViewById(R.id.account_value);

        mViewHolder.changePwdButotn = findViewById(R.id.account_pw_button);
        // The activity itself is registered as the listener. onOtherClick below compares the
        // clicked view with this button.
        mViewHolder.changePwdButotn.setOnClickListener(this);

        // Stored so the dialog opened later uses the same email that is displayed here.
        mAccount = mDataEngine.getAccount();

        mViewHolder.account.setText(mAccount.getEmail());

    }

    @Override
    protected void onOtherClick(View v) {
        if (v == mViewHolder.changePwdButotn) {
            // The dialog width is 90% of the button's width at click time. For example, a 1000 px
            // button gives a 900 px dialog. The height wraps its content.
            PwdChangDialog pwd = new PwdChangDialog(AccountActivity.this, mAccount.getEmail(), (int) (mViewHolder.changePwdButotn.getWidth() * 0.9f), LinearLayout.LayoutParams.WRAP_CONTENT);
            pwd.showDialog();
        }
    }
}
