/*
 * Lets the user type feedback and send it with the account email. An empty field shows a tip toast
 * and nothing is sent. Otherwise the text is posted; on success the screen closes with a slide
 * animation, and on failure the server message is toasted.
 */
package com.solbevio.btcontrol.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.mode.AccountInfo;
import com.solbevio.view.edit.CustomEditText;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;

public class FeedBackActivity extends CommonActivity {

    private ViewHolder mViewHolder;

    private HttpsBusiness api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_feed_back, R.string.settingFeedback);
        initView();
    }

    private void initView() {
        mViewHolder = new ViewHolder();
        mViewHolder.editText = findViewById(R.id.feed_back_content);
        mViewHolder.button = findViewById(R.id.feed_back_send);
        // The activity is the click listener, so taps on send arrive in onOtherClick.
        mViewHolder.button.setOnClickListener(this);
        api = new HttpsBusiness(FeedBackActivity.this);
    }

    @Override
    public void onOtherClick(View v) {
        // Only an empty string is rejected; text made only of spaces is still sent.
        if (mViewHolder.editText.getText().toString().isEmpty()) {
            showToast(R.string.settingFeedBackTip);
        } else {
            AccountInfo account = DataEngine.getInstance(this).getAccount();
            api.feedback(account.getEmail(), mViewHolder.editText.getText().toString());
            // The listener is set again on each send, replacing the one from any earlier tap.
            api.setApiImplListener(new ApiImplListener() {
                @Override
                public void onSuccess(Object result, Type type) {
                    finish();
                    // Applied right after finish so the closing screen slides out to the right.
                    overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
                }

                @Override
                public void onFailure(String msg, int code) {
                    showToast(msg);
                }
            });
        }
    }

    class ViewHolder {

        CustomEditText editText;

        CustomTextView button;

    }

}
