/*
 * Walks a new family member through four input pages (nickname, sex, birthday, height) shown in
 * one container, then creates the role on the server and stores it locally. The up and down
 * buttons move index through mFragments. Going forward first runs onFragment, which checks the
 * current page and copies its value into mRoleInfo, so the object is filled only for pages the
 * user has left going forward. On the last page the down button sends createRole through
 * HttpsBusiness, and onSuccess or onFailure receives the reply. When a main role already exists,
 * intent extras carrying a pending weight reading decide what result is handed back.
 */
package com.solbevio.btcontrol.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solbevio.btcontrol.fragment.role.BirthdayFragment;
import com.solbevio.btcontrol.fragment.role.HeightFragment;
import com.solbevio.btcontrol.fragment.role.NicknameFragment;
import com.solbevio.btcontrol.fragment.role.SexFragment;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.code.business.ActivityBusiness;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.dialog.LoadDialog;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RoleAddActivity extends FragmentActivity implements View.OnClickListener, ApiImplListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role_add);
		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the loading dialog from staying on screen after the activity
		// leaves the foreground, for example while a createRole request is still pending.
		closeLoadDailog();
	}
	
	private class ViewHolder{
		CustomTextView up;
		CustomTextView down;
		
	}
	
	/**
	 * 控件初始化
	 */
	private void initView() {
		mHolder = new ViewHolder();
		mHolder.up = findViewById(R.id.role_add_up);
		mHolder.down = findViewById(R.id.role_add_down);
		mHolder.up.setOnClickListener(this);
		mHolder.down.setOnClickListener(this);
		mFragmentManager = this.getSupportFragmentManager();
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new NicknameFragment());
		mFragments.add(new SexFragment());
	    mFragments.add(new BirthdayFragment());
		mFragments.add(new HeightFragment());
		// index still has its default 0 here, so currentFragment and the page put in by replace
		// are the same first fragment; switchContent later hides this reference.
		currentFragment = mFragments.get(index);
		FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
		mTransaction.replace(R.id.role_fragmnet, mFragments.get(0));
		mTransaction.commit();
		
		mApi = new HttpsBusiness(this);
		mApi.setApiImplListener(this);
		// A nonzero "DynamicFragment" float is a weight reading to attach to the new role in
		// onSuccess; 0 means none was passed.
		weightValue = this.getIntent().getFloatExtra("DynamicFragment", 0f);
		scaleWeight = this.getIntent().getStringExtra("ScaleWeight");
		scaleProperty = this.getIntent().getByteExtra("ScaleProperty", (byte) 1);
		isMatch = this.getIntent().getBooleanExtra("isMatch", false);
		
		mLoadDialog = LoadDialog.getShowDialog(this);
		
		
	}

	private FragmentManager mFragmentManager;

	private ArrayList<Fragment> mFragments;

	private Fragment currentFragment;

	private ViewHolder mHolder;

	private int index;
	
	private RoleInfo mRoleInfo;
	
	private float  weightValue;
	private String scaleWeight;
	private byte scaleProperty;
	
	private boolean isMatch;
	
	@Override
	public void onClick(View v) {
		if (v == mHolder.up) {
			// On the first page the back button leaves the wizard; from any later page it steps
			// back without checking input, keeping the values already stored in mRoleInfo.
			if (index == 0) {
				finish();
				this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			} else if (index >= 1) {
				switchContent(--index, false);
			}
		} else if (v == mHolder.down) {
			if (index < mFragments.size() - 1) {
				// A true result means a check failed and a toast was shown, so index stays on the
				// current page.
				if(onFragment(index)){
					return;
				}
				switchContent(++index, true);
			} else if (index == mFragments.size() - 1) {
				// The height page never returns true, so its result is ignored and the request
				// always follows; mRoleInfo is non-null here because every earlier page went
				// through onFragment.
				onFragment(index);
				mLoadDialog.show();
				mApi.createRole(mRoleInfo.getNickname(), mRoleInfo.getSex(), mRoleInfo.getBirthday(), mRoleInfo.getHeight());
				
			}
		}
	}
	
	private LoadDialog mLoadDialog;
	
	private HttpsBusiness mApi;
	
	private void closeLoadDailog() {
		if(mLoadDialog != null) {
			mLoadDialog.dismiss();
		}
	}
	
	/**
	 * 在里fragment跳转前判断
	 * @return true 不跳转   false 跳转
	 */
	private boolean onFragment(int index){
		if (mRoleInfo == null) {
			mRoleInfo = new RoleInfo();
		}
		Fragment fragment = mFragments.get(index);
		if (fragment instanceof NicknameFragment) {
			// 设置昵称
			String nikename = NicknameFragment.getNickName().toString();
			if (nikename.trim().length() == 0) {
				showToast(R.string.nameCannotBeNull);
				return true;
			}
			if (nikename.trim().equals("") || !StandardUtil.isNameOk(nikename)) {
				showToast(R.string.nameReinput);
				return true;
			}
			if (nikename.trim().equals("") || StandardUtil.isTextLengthLimitOver(nikename, 16)) {
				showToast(R.string.nameLengthOver);
				return true;
			}
			mRoleInfo.setNickname(nikename);
		} else if (fragment instanceof SexFragment) {
			// Any sex value other than 1 is stored as the second option.
			if (SexFragment.sex == 1) {
				mRoleInfo.setSex("男");
			} else {
				mRoleInfo.setSex("女");
			}

		} else if (fragment instanceof BirthdayFragment) {
			mRoleInfo.setBirthday(BirthdayFragment.getDate());
		} else if (fragment instanceof HeightFragment) {
			// Height is read with getModeInch when the stored length-unit preference equals 1401,
			// otherwise with getModeMitr.
			if (PrefsUtil.getInstance(this).getIntLengthUnit() == 1401) {
				mRoleInfo.setHeight(HeightFragment.getModeInch(this));
			} else {
				mRoleInfo.setHeight(HeightFragment.getModeMitr());
			}
		}
		return false;
	}
	
	/**
	 * 显示Toast提示
	 *
	 * @param message 消息字符串
	 */
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示Toast提示
	 *
	 * @param resId 消息字符串资源ID
	 */
	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 跳转到指定的Fragment
	 *
	 * @param i 指定pager页
	 */
	private void switchContent(int i, boolean flag) {
		Fragment fragment = mFragments.get(i);
		if (fragment != null) {
			FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
			if (flag) {
				mTransaction.setCustomAnimations(R.anim.role_slide_right_in, R.anim.role_slide_left_out);
			} else {
				mTransaction.setCustomAnimations(R.anim.role_slide_left_in, R.anim.role_slide_right_out);
			}
			if (!fragment.isAdded()) {
				mTransaction.hide(currentFragment).add(R.id.role_fragmnet, fragment).commit();
			} else {
				mTransaction.hide(currentFragment).show(fragment).commit();
			}
			currentFragment = fragment;
		}
	}

	/**
	 * 接口调用成功后回调函数
	 *
	 * @param obj  返回值对象
	 * @param type 返回值类型
	 */
	@Override
	public void onSuccess(Object obj, Type type) {
		closeLoadDailog();
		if (obj == null) {
			return;
		}
		DataEngine engine = DataEngine.getInstance(this);
		mRoleInfo.setAccount_id(engine.getAccount().getId());
		// The server reply is the new role id as text; parsing it as a float before the cast also
		// accepts forms such as "42.0", giving 42.
		mRoleInfo.setId((int) Float.parseFloat(obj.toString()));
		
		mRoleInfo.setCreate_time(TimeUtil.getCurDateAndTime());
		engine.storeRole(mRoleInfo);
		// With a main role already present, the result depends on the extras: a nonzero weight
		// makes the new role current and returns the added RoleDataInfo, otherwise isMatch returns
		// the role itself; with neither, no result is set.
		if (engine.hasMainRole()) {
			if (weightValue != 0) {
				engine.setRole(mRoleInfo);
				RoleDataInfo mWeightInfo = engine.onAddWeight(weightValue, scaleWeight, scaleProperty, mRoleInfo);
				Intent in = new Intent();
				in.putExtra("DynamicFragment", mWeightInfo);
				this.setResult(RESULT_OK, in);
			} else {
				if (isMatch) {
					Intent in = new Intent();
					in.putExtra(RoleInfo.ROLE_KEY, mRoleInfo);
					this.setResult(RESULT_OK, in);
				}
			}
		}else{
			engine.setRole(mRoleInfo);
			engine.setMainRole(mRoleInfo);
			this.startActivity(new Intent(this, NewMainActivity.class));
			ActivityBusiness.getInstance().finishAllActivity();
		}
		finish();
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 接口调用失败后回调函数
	 *
	 * @param message 错误消息
	 * @param status  错误代码
	 */
	@Override
	public void onFailure(String message, int status) {
		// The dialog closes but the wizard stays on the height page, so pressing down again
		// retries with the same mRoleInfo.
		showToast(message);
		closeLoadDailog();
	}
}
