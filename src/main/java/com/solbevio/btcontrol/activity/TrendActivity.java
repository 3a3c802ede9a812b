/*
 * Trend screen that only inflates its layout on top of the common activity setup.
 */
package com.solbevio.btcontrol.activity;

import android.os.Bundle;

import com.dalletec.btcontrol.main.R;

/**
 * 趋势界面
 *
 */
public class TrendActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trend);
    }


}
