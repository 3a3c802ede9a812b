/*
 * Start screen for users without a session, reached from the splash screen. Each button maps to
 * one target. Visitor creates a visitor account and opens NewMainActivity, finishing this screen.
 * Register and login first restyle the pair so the chosen one looks filled, then open their
 * screens, and the licence button opens LiencesActivity. Every start uses the same slide
 * animation.
 */
package com.solbevio.btcontrol.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.solbevio.btcontrol.activity.setting.LiencesActivity;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.code.business.ActivityBusiness;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

/**
 * 登录
 *
 */
public class LogonActivity extends Activity implements View.OnClickListener {

    private ViewHolder mViewHolder;
    private DataEngine mDataEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logon);

        // Adds this screen to ActivityBusiness, as LoginActivity also does.
        ActivityBusiness.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        mViewHolder = new ViewHolder();
        mViewHolder.visitor = findViewById(R.id.logon_visitor);
        mViewHolder.register = findViewById(R.id.logon_register);
        mViewHolder.login = findViewById(R.id.logon_login);
        mViewHolder.liences = findViewById(R.id.logon_liences);
        mViewHolder.visitor.setOnClickListener(this);
        mViewHolder.register.setOnClickListener(this);
        mViewHolder.login.setOnClickListener(this);
        mViewHolder.liences.setOnClickListener(this);
        mDataEngine = DataEngine.getInstance(this);
    }


    @Override
    public void onClick(View v) {
        // Stays null for any other view, so nothing is started.
        Intent intent = null;
        if (v == mViewHolder.visitor) {
            // 进入游客登录
            mDataEngine.creatVisitorAccount();
            intent = new Intent(this, NewMainActivity.class);
            // Only the visitor path finishes; the others leave this screen on the back stack.
            finish();
        } else if (v == mViewHolder.register) {
            // Restyling happens before leaving, so coming back shows the last chosen button
            // highlighted.
            initRegesterButton();
            intent = new Intent(this, RegisterActivity.class);

        } else if (v == mViewHolder.login) {
            initLoginButton();
            intent = new Intent(this, LoginActivity.class);
        } else if (v == mViewHolder.liences) {
            intent = new Intent(this, LiencesActivity.class);
        }


        if (intent != null) {
            startActivity(intent);

            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
        }

    }

    /**
     * Login gets the filled white box with the background colour as its text colour, and register
     * gets the outlined box with white text; initRegesterButton is the mirror image.
     */
    private void initLoginButton(){
        mViewHolder.login.setBackgroundResource(R.drawable.white_corner_box);
        mViewHolder.login.setTextColor(getResources().getColor(R.color.activityBackground));
        mViewHolder.register.setBackgroundResource(R.drawable.transpatrent_solid_white_stroke_box);
        mViewHolder.register.setTextColor(Color.WHITE);
    }

    private void initRegesterButton(){
        mViewHolder.register.setBackgroundResource(R.drawable.white_corner_box);
        mViewHolder.register.setTextColor(getResources().getColor(R.color.activityBackground));
        mViewHolder.login.setBackgroundResource(R.drawable.transpatrent_solid_white_stroke_box);
        mViewHolder.login.setTextColor(Color.WHITE);
    }

    class ViewHolder {
        CustomTextView visitor;
        CustomTextView register;
        CustomTextView login;
        CustomTextView liences;
    }


}
