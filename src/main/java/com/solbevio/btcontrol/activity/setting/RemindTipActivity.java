/*
 * Shows a prompt whose OK view stops MusicService and closes the screen. The view is looked up
 * once in onCreate and kept in a ViewHolder.
 */
package com.solbevio.btcontrol.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbevio.btcontrol.service.MusicService;
import com.dalletec.btcontrol.main.R;

public class RemindTipActivity extends Activity implements View.OnClickListener{

    private ViewHolder mViewHolder;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_tip);
		initViews();
	}

	@Override
	public void onClick(View v) {
		if (v == mViewHolder.ok){
			Intent intent=new Intent();
			// The service is named by this app's package and the class's canonical name. For this
			// top-level class that equals its binary name, so stopService matches the service
			// started under that name.
			intent.setClassName(getPackageName(), MusicService.class.getCanonicalName());
			stopService(intent);
			finish();
		}
	}

	class ViewHolder {
		TextView ok;
	}
	private void initViews(){
		mViewHolder = new ViewHolder();
		mViewHolder.ok = findViewById(R.id.items_dialog_ok);
		mViewHolder.ok.setOnClickListener(this);
	}
}
