/*
 * Dialog that shows a weight reading, converted to the current unit, above a three-column grid of
 * roles so the reading can be assigned to one of them. The grid's adapter works on the same list
 * object held in infos, so when isAdd is set the null add entry it appends is also part of what
 * getRole iterates. An optional DelayTimer is started when the dialog shows and cancelled on
 * dismiss. getRole() can also pick a role automatically by comparing the reading with each role's
 * last stored weight.
 */
package com.solbevio.btcontrol.upscale.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.solbevio.btcontrol.upscale.adapter.MatchMemberAdapter;
import com.solbevio.code.business.DelayTimer;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.dialog.BaseDialog;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.util.List;

public class MatchRoleDialog extends BaseDialog implements View.OnClickListener {
	
	private List<RoleInfo> infos;
	private ViewHolder mViewHolder;
	private DelayTimer checker;
	private RoleDataInfo roleDataInfo;
	private MatchMemberAdapter matchMemberAdapter;
	
	public MatchRoleDialog(Context context, RoleDataInfo roleDataInfo, List<RoleInfo> infos, boolean isAdd){
		this(context, roleDataInfo, infos, null, isAdd);
	}
	
	public MatchRoleDialog(Context context, RoleDataInfo roleDataInfo, List<RoleInfo> infos, DelayTimer checker, boolean isAdd) {
		super(context);
		this.infos = infos;
		this.roleDataInfo = roleDataInfo;
		this.checker = checker;
		// Touches outside the dialog do not close it.
		dialog.setCanceledOnTouchOutside(false);
		View v = LayoutInflater.from(context).inflate(R.layout.item_role_match, null);
		addView(v);
		mViewHolder = new ViewHolder();
		mViewHolder.cancel = v.findViewById(R.id.match_cancel);
		mViewHolder.value = v.findViewById(R.id.match_value);
		mViewHolder.unit = v.findViewById(R.id.match_value_unit);
		mViewHolder.roles = v.findViewById(R.id.match_role_gridview);
		mViewHolder.cancel.setOnClickListener(this);
		matchMemberAdapter = new MatchMemberAdapter(context, infos, isAdd);
		mViewHolder.roles.setAdapter(matchMemberAdapter);
		// Three columns match the adapter's avatar size, which is one third of the screen width
		// less a margin.
		mViewHolder.roles.setNumColumns(3);
		mViewHolder.roles.setVerticalSpacing(10);
		mViewHolder.value.setText(StandardUtil.getInstance(context).getWeightExchangeValue(roleDataInfo.getWeight(), roleDataInfo.getScaleWeight(), roleDataInfo.getScaleProperty()));
		mViewHolder.unit.setText(StandardUtil.getInstance(context).getWeightExchangeUnit());
	}
	
	
	private class ViewHolder {
		ImageView cancel;
		CustomTextView value;
		CustomTextView unit;
		GridView roles;
	}

	@Override
	public void dismiss() {
		if(null != dialog) {
			dialog.dismiss();
			if (null != checker) {
				checker.cancel();
			}
		}
	}

	@Override
	public void showDialog() {
		if(null != dialog) {
			// The timer is started just before the dialog appears, with 10 * 1000 as its argument;
			// a null checker is skipped.
			if (null != checker) checker.check(10 * 1000);
			dialog.show();
		}
	}

	@Override
	public void onClick(View view) {
		// This listener is registered only on the cancel icon here, so that click closes the
		// dialog.
		dismiss();
	}
	
	public void setOnGridItemClicklisenter(AdapterView.OnItemClickListener listener){
		mViewHolder.roles.setOnItemClickListener(listener);
	}
	
	/**
	 * 找出最近一次体重与当前体重相差小于3的最接近的角色
	 */
	public RoleInfo getRole(){
		RoleInfo roleInfo = null;
		RoleDataInfo roleDataInfo = null;
		// Roles whose last weight differs by 3 or more are never chosen, and the bound shrinks to
		// the best difference found so far.
		double dis = 3;
		
		for (RoleInfo role : infos) {
			roleDataInfo = RoleDataDBUtil.getInstance(context).findLastRoleDataByRoleId(role);
			if(roleDataInfo == null)
				continue;
			// Example: with a reading of 60.0 and last weights of 61.5 and 58.0, the differences
			// are 1.5 and 2.0, so the first role wins. Because the test is a strict <, a tie keeps
			// the earlier role, and null is returned when no role is within 3.
			double curdis = Math.abs(this.roleDataInfo.getWeight() - roleDataInfo.getWeight());
			if(curdis < dis){
				dis = curdis;
				roleInfo = role;
			}
		}
		return roleInfo;
	}
	
	public RoleInfo getRole(int position){
		// With isAdd set, the last position returns the null add entry.
		return matchMemberAdapter.getItem(position);
	}
	
	public int getCount(){
		return matchMemberAdapter.getCount();
	}
	
	/**
	 * The grid, the labels and the reading and roles that getRole() reads all change.
	 */
	public void reset(RoleDataInfo roleDataInfo, List<RoleInfo> infos){
		this.infos = infos;
		this.roleDataInfo = roleDataInfo;
		// The adapter appends its add entry to the new list as well, so infos and the grid stay
		// the same list.
		matchMemberAdapter.reset(infos);
		mViewHolder.value.setText(StandardUtil.getInstance(context).getWeightExchangeValue(roleDataInfo.getWeight(), roleDataInfo.getScaleWeight(), roleDataInfo.getScaleProperty()));
		mViewHolder.unit.setText(StandardUtil.getInstance(context).getWeightExchangeUnit());
	}

}
