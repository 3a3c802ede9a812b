/*
 * Base screen without the standard bar. It inflates a shell with a close icon, an action text, a
 * top strip and a content area, and subclasses place their own layout in the content area through
 * setContentSubView. The setters and setContentSubView use views looked up in initView, so they
 * work only after onCreate has run. Clicks on the close icon go to onFinish and clicks on the
 * action text go to onHandClick. Any other view that uses this activity as its listener ends up in
 * onOtherClick.
 */
package com.solbevio.btcontrol.upscale.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevio.code.util.NetWorkUtil;
import com.dalletec.btcontrol.main.R;

public class CommonNoBarActivity extends SimpleActivity implements View.OnClickListener {
	ImageView closeIcon;
	TextView handBto;
	LinearLayout contentLayout;
	RelativeLayout topRl;
	LinearLayout baseLl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_no_bar);
		initView();
	}

	private void initView() {
        closeIcon = findViewById(R.id.closeIcon);
        handBto = findViewById(R.id.handBto);
        contentLayout = findViewById(R.id.contentLayout);
        baseLl = findViewById(R.id.base_ll);
        topRl = findViewById(R.id.top_ll);
		
		closeIcon.setOnClickListener(this);
		handBto.setOnClickListener(this);
	}
	
	/**
	 * 设置关闭按钮可见性
	 * @param visibity
	 */
	protected void setCloseVisibity(int visibity){
		closeIcon.setVisibility(visibity);
	}
	
	/**
	 * 设置操作文本可见性
	 * @param visibity
	 */
	protected void setHandBtoVisibity(int visibity){
		handBto.setVisibility(visibity);
	}
	
	/**
	 * 设置操作文本内容
	 * @param str
	 */
	protected void setHandBtoStr(String str){
		handBto.setText(str);
	}
	
	/**
	 * Takes a color resource id and resolves it through the resources before applying it.
	 */
	protected void setHandBtoColor(int color){
		handBto.setTextColor(getResources().getColor(color));
	}
	
	/**
	 * 设置Activity根布局背景颜色
	 * @param bgColor
	 */
	protected void setBaseLlBg(int bgColor){
		baseLl.setBackgroundColor(getResources().getColor(bgColor));
	}
	
	/**
	 * 设置标题头部背景颜色
	 * @param bgColor
	 */
	protected void setTopRlBg(int bgColor){
		// Unlike setBaseLlBg, the argument is applied directly as a color value and is not looked
		// up as a resource id.
		topRl.setBackgroundColor(bgColor);
	}
	
	@Override
	public void onClick(View view) {
		if(view == closeIcon){
			onFinish(view);
		}else if(view == handBto){
			onHandClick(handBto);
		}else{
			onOtherClick(view);
		}
	}

	/**
	 * 点击操作文本
	 * @param view
	 */
	protected void onHandClick(View view){}
	/**
	 * 点击其它控件
	 * @param view
	 */
	protected void onOtherClick(View view){}
	
	/**
	 * 设置内容
	 */
	protected void setContentSubView(int layoutId){
		// Passing contentLayout as the parent lets the root's layout params be read from the XML.
		// Passing false leaves attaching to the explicit addView below.
		View v = LayoutInflater.from(this).inflate(layoutId, contentLayout, false);
		contentLayout.addView(v);
	}
	
	public boolean judgeNetWork(){
		return NetWorkUtil.judgeNetWork(this);
	}
}
