package com.solbevio.btcontrol.upscale.base;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dalletec.btcontrol.main.R;

/**
 * Base of the screens that host fragments without the CommonActivity title bar.
 */
public class SimpleActivity extends FragmentActivity {

    /**
     * Closes the screen with the app's back slide.
     */
    protected void onFinish(View v) {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
