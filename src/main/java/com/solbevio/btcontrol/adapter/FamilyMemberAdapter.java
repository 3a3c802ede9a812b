/*
 * Backs an AbsListView of family member tiles of fixed width and height, with an extra "add new
 * role" entry appended as the last item. The adapter keeps the caller's list and appends addRole
 * to it both in the constructor and in updata. getView treats the last position as the add tile,
 * showing the role_add icon and no delete badge. Other tiles load the role's avatar and show a
 * delete badge only in delete mode and only for roles whose id differs from mainRoleId.
 */
package com.solbevio.btcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solbevio.code.business.ImageBusiness;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.CircleImageView;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.util.ArrayList;

public class FamilyMemberAdapter extends BaseAdapter {

	private ArrayList<RoleInfo> mRoleInfos;
	private Context mContext;
	private int mWidth;
	private int mHeight;
	private boolean isDeleteable;
	private RoleInfo addRole;
	private int mainRoleId;

	public FamilyMemberAdapter(Context context, ArrayList<RoleInfo> roleInfos, int width, int height, int mainRoleId) {
		this.mContext = context;
		// The list is not copied; the add entry is appended to the caller's list itself, which
		// grows by one.
		this.mRoleInfos = roleInfos;
		this.mWidth = width;
		this.mHeight = height;
		this.addRole = new RoleInfo();
		this.addRole.setNickname(context.getString(R.string.addNewRole));
		this.mRoleInfos.add(addRole);
		this.mainRoleId = mainRoleId;
	}

	/** 更新方法 **/
	public void updata(ArrayList<RoleInfo> roleInfos) {
		// Pass a list without the add entry: handing the same list back appends addRole a second
		// time and shows two add tiles.
		this.mRoleInfos = roleInfos;
		this.mRoleInfos.add(addRole);
		// Leaving delete mode here also calls notifyDataSetChanged, so updata needs no separate
		// redraw.
		setDeleleable(false);
	}

	/** 是否可删除 **/
	public boolean isDeleteable() {
		return isDeleteable;
	}

	/** 设置是否可删除 **/
	public void setDeleleable(boolean isDelete) {
		this.isDeleteable = isDelete;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRoleInfos == null ? 0 : mRoleInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mRoleInfos == null ? null : mRoleInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_family_member_view, null);
			// New tiles get the mWidth by mHeight size given to the constructor; recycled tiles
			// keep it.
			convertView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
			holder.head = convertView.findViewById(R.id.member_head_image);
			holder.name = convertView.findViewById(R.id.member_name);
			holder.delete = convertView.findViewById(R.id.member_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// On the add tile this shows the addNewRole string set as its nickname.
		holder.name.setText(mRoleInfos.get(position).getNickname());

		// 最后一项为“添加成员”
		if (position != mRoleInfos.size() - 1) {
			ImageBusiness.setIcon(holder.head, mRoleInfos.get(position).getIcon_image_path(), R.mipmap.default_head_image);

			if (isDeleteable) {
				int roleId = mRoleInfos.get(position).getId();
				// The role whose id equals mainRoleId never shows a delete badge.
				if (mainRoleId == roleId) {
					holder.delete.setVisibility(View.INVISIBLE);
				} else {
					holder.delete.setVisibility(View.VISIBLE);
				}

			} else {
				holder.delete.setVisibility(View.INVISIBLE);
			}

		} else {
			// The add tile resets both badge and icon because a recycled member tile may have
			// shown a delete badge and an avatar.
			holder.delete.setVisibility(View.INVISIBLE);
			holder.head.setImageResource(R.mipmap.role_add);
		}

		return convertView;
	}

	private class ViewHolder {
		CircleImageView head;
		CustomTextView name;
		ImageView delete;
	}
}
