/*
 * Lets the user pick a goal weight for one role on a ruler wheel, next to the standard weight
 * range derived from the role's height, and saves the goal to the server. The role arrives as a
 * serialized RoleInfo extra. initValue turns its kilogram goal into tenths of the chosen display
 * unit for the wheel, and onChanged writes each wheel value back to goalValue as text. The confirm
 * button parses that text, converts it back to kilograms and calls updateRole; onSuccess stores
 * the returned goal locally and returns the updated role as the result.
 */
package com.solbevio.btcontrol.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.json.JsonRoleInfo;
import com.solbevio.view.ruler.RulerWheel;
import com.solbevio.view.text.CustomTextView;
import com.google.gson.Gson;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class WeightGoalActivity extends CommonActivity implements
		RulerWheel.OnWheelScrollListener, ApiImplListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentSubView(R.layout.activity_goal, R.string.aboutWeightGoal);
		mStandardUtil = StandardUtil.getInstance(this);
		// initView must run first, since initValue fills the views and wheel that it looks up.
		initView();
		initValue();
	}
	
	
	/**
	 * 初始化默认值
	 */
	private void initValue() {
		mRoleInfo = (RoleInfo) this.getIntent().getSerializableExtra(
				RoleInfo.ROLE_KEY);
		float[] standards = StandardUtil.getInstance(this).getWeightStandard(
				mRoleInfo.getHeight());
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		// A fixed '.' separator keeps the shown numbers parseable by Float.valueOf when the goal
		// is confirmed, whatever the device locale.
		DecimalFormat mDecimalFormat = new DecimalFormat("##0.0", symbols);
		String standardText = mDecimalFormat.format(standards[0]) + "-" + mDecimalFormat.format(standards[1]);
		int weightUnit = PrefsUtil.getInstance(this).getIntWeightUnit();
		
		// The wheel works in whole tenths of the display unit, e.g. a 65.5 kg goal becomes 655.
		float goalWeight =  mRoleInfo.getWeight_goal() * 10;
		if (goalWeight == 0) {
			// Without a saved goal the lower standard bound is truncated first, so 56.7 gives 560,
			// shown as 56.0.
			goalWeight = (int)standards[0] * 10;
		}
		int maxValue;
		// Each unit gets its own wheel maximum in tenths: 4000 for jin, 4500 for pounds and 2000
		// for kilograms, shown as 400.0, 450.0 and 200.0. Jin values are double the kilogram ones.
		if (weightUnit == StandardUtil.UNIT_JIN) {
			goalWeight *= 2;
			standardText = mDecimalFormat.format(standards[0] * 2) + "-" + mDecimalFormat.format(standards[1] * 2);
			maxValue = 4000;
		}else if (weightUnit == StandardUtil.UNIT_LB) {
			goalWeight = mStandardUtil.getExchangeWeight(goalWeight, "KG", "LB");
			standardText = mDecimalFormat.format(mStandardUtil.getExchangeWeight(standards[0], "KG", "LB")) + "-" + mDecimalFormat.format(mStandardUtil.getExchangeWeight(standards[1], "KG", "LB"));
			maxValue = 4500;
		}else {
			maxValue = 2000;
		}
		
		
		mViewHolder.standarWeighttValue.setText(standardText);
		mViewHolder.standarUnit.setText(getString(mStandardUtil.getWeightExchangeUnit()));
		mViewHolder.goalUnit.setText(String.format(getString(R.string.aboutGoalUnit), getString(mStandardUtil.getWeightExchangeUnit())));
		
		// Rounding puts the wheel on a whole tenth after the unit conversion.
		mViewHolder.rulerWheel.setValue(Math.round(goalWeight), maxValue);
		mViewHolder.goalValue.setText("" + mDecimalFormat.format((goalWeight / 10)));
	}

	/**
	 * 获取控件
	 */
	private void initView() {
		mViewHolder = new ViewHolder();
		mViewHolder.standarWeighttValue = findViewById(R.id.goal_stander_weight_value);
		mViewHolder.standarUnit = findViewById(R.id.goal_stander_weight_unit);
		mViewHolder.goalValue = findViewById(R.id.goal_weight_ruler_value);
		mViewHolder.goalUnit = findViewById(R.id.goal_weight_ruler_unit);
		mViewHolder.rulerWheel = findViewById(R.id.goal_weight_ruler);
		mViewHolder.canel = findViewById(R.id.goal_cancle);
		mViewHolder.sure = findViewById(R.id.goal_sure);
		mViewHolder.sure.setOnClickListener(this);
		mViewHolder.canel.setOnClickListener(this);
		
		mViewHolder.rulerWheel.setScrollingListener(this);
		mApi = new HttpsBusiness(this);
		mApi.setApiImplListener(this);
	}
	
	private ViewHolder mViewHolder;
	/**
	 * RoleInfo对象
	 */
	private RoleInfo mRoleInfo;
	
	private StandardUtil mStandardUtil;
	
	private class ViewHolder{
		CustomTextView standarWeighttValue;
		CustomTextView standarUnit;
		CustomTextView goalValue;
		CustomTextView goalUnit;
		RulerWheel rulerWheel;
		ImageView canel;
		ImageView sure;
	}
	
	@Override
	protected void onOtherClick(View view) {
		if ( view == mViewHolder.sure) {
			int weightUnit = PrefsUtil.getInstance(this).getIntWeightUnit();
			// goalValue holds '.'-separated text from initValue or onChanged; the conversions
			// below undo the ones in initValue so the server receives kilograms.
			String weightGoal = mViewHolder.goalValue.getText() == null ? "0" : mViewHolder.goalValue.getText().toString();
			float goal = Float.valueOf(weightGoal);
			if (weightUnit == StandardUtil.UNIT_JIN) {
				goal = goal / 2;
			}else if (weightUnit == StandardUtil.UNIT_LB) {
				goal = mStandardUtil.getExchangeWeight(goal, "LB", "KG");
			}
			upLoadRole("weight_goal", "" + goal);
		} else {
			finish();
		}
	}
	
	/**
	 * 调用接口更改目标
	 * @param type
	 * @param value
	 */
	private void upLoadRole(String type, String value) {
		if ( mApi != null ) {
			mApi.updateRole(type, value, mRoleInfo.getId());
		}
	}
	
	private HttpsBusiness mApi;
	
	@Override
	public void onSuccess(Object obj, Type type) {
		// 如果没有事件内容
		DataEngine engine = DataEngine.getInstance(this);
		// Replies of any other type are ignored and the activity stays open.
		if (obj == null || type != JsonRoleInfo.getType()) {
			return;
		}
		Gson gson = new Gson();
		// Serializing obj back to JSON and reading it as JsonRoleInfo turns the generic reply
		// object into the typed model.
		JsonRoleInfo jsonRoleInfo = gson.fromJson(gson.toJson(obj), JsonRoleInfo.class);
		mRoleInfo.setModify_time(jsonRoleInfo.getModify_time());
		// A missing weight_goal leaves the local goal unchanged, while the modify time is still
		// updated.
		if ( jsonRoleInfo.getWeight_goal() != null ) {
			mRoleInfo.setWeight_goal(Float.parseFloat(jsonRoleInfo.getWeight_goal()));
		}
		engine.updateRole(mRoleInfo);
		// The cached main role is refreshed only when the edited role is the main one, so it does
		// not keep the old goal.
		if (engine.isMainRole(mRoleInfo)) {
			engine.setMainRole(mRoleInfo);
		}
		setResult(RESULT_OK, new Intent().putExtra(RoleInfo.ROLE_KEY, mRoleInfo));
		finish();
	}

	@Override
	public void onFailure(String message, int status) {
		// Only a toast is shown; the activity stays open so the user can confirm again.
		showToast(message);
	}

	@Override
	public void onScrollingStarted(RulerWheel wheel) {
		
	}

	@Override
	public void onScrollingFinished(RulerWheel wheel) {
		
	}


	@Override
	public void onChanged(RulerWheel wheel, int oldValue, int newValue) {
		// Converts tenths back to the display value, e.g. 655 becomes "65.5"; String.valueOf
		// always uses '.', which keeps the text parseable on confirm.
		mViewHolder.goalValue.setText(String.valueOf(newValue / 10.0f));
	}

}
