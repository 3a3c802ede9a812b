/*
 * Activity opened from the weight reminder notification. Its OK view stops MusicService and closes
 * the screen.
 */
package com.solbevio.btcontrol.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalletec.btcontrol.main.R;

public class RemindWeightDialog extends Activity implements View.OnClickListener {
    private ViewHolder mViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_remind_weight_dialog);
        initViews();
    }

    @Override
    public void onClick(View v) {
        if (v == mViewHolder.ok) {
            Intent intent = new Intent();
            // The service is named by a fixed package string and class string, not by
            // getPackageName(). So stopService matches only when the app's package is that string.
            intent.setClassName(
                    "com.dalletec.btcontrol.en",
                    "com.solbevio.btcontrol.service.MusicService");
            stopService(intent);
            finish();
        }
    }

    class ViewHolder {
        TextView ok;
    }

    private void initViews() {
        mViewHolder = new ViewHolder();
        mViewHolder.ok = findViewById(R.id.items_dialog_ok);
        mViewHolder.ok.setOnClickListener(this);
    }

}
