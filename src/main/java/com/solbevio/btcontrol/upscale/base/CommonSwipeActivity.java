/*
 * Base screen whose content area sits inside a pull-to-refresh container. Subclasses add their
 * layout with setContentSubView and drive the spinner with showSwipe and dissmisSwipe once
 * onCreate has found the views.
 */
package com.solbevio.btcontrol.upscale.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solbevio.code.util.NetWorkUtil;
import com.dalletec.btcontrol.main.R;

/**
 * 带下拉刷新的内容页面
 */
public class CommonSwipeActivity extends SimpleActivity {

	SwipeRefreshLayout swipe;
	LinearLayout contentLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_swipe);
		initView();
	}

	private void initView() {
        swipe = findViewById(R.id.swipe);
        contentLayout = findViewById(R.id.contentLayout);
	}
	
	public void showSwipe(){
		swipe.setRefreshing(true);
	}
	
	public void dissmisSwipe(){
		// Besides hiding the spinner, disabling the container stops further pulls from starting a
		// refresh.
		swipe.setRefreshing(false);
		swipe.setEnabled(false);
	}
	
	/**
	 * 设置内容
	 */
	protected void setContentSubView(int layoutId){
		View v = LayoutInflater.from(this).inflate(layoutId, contentLayout, false);
		contentLayout.addView(v);
	}
	
	public boolean judgeNetWork(){
		return NetWorkUtil.judgeNetWork(this);
	}
}
