/*
 * Supplies the cells of a member grid. Each cell is a vertical layout holding a round avatar above
 * a single-line nickname, and every getView call builds that cell from scratch. When isAdd is set,
 * a null entry is appended to the supplied list itself, and the last cell then shows an "add role"
 * item instead of a member. The avatar side is derived from the screen width so three cells fit
 * across, unless the five-argument constructor replaces it.
 */
package com.solbevio.btcontrol.upscale.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solbevio.code.business.ImageBusiness;
import com.solbevio.code.util.LogUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.CircleImageView;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.util.List;

public class MatchMemberAdapter extends BaseAdapter {
	private static final String TAG = "MatchMemberAdapter";
	private Context mContext;
	private List<RoleInfo> mRoleInfos;
	/**
	 * Avatar width and height in pixels; getSize() fills it in during every construction, and the
	 * five-argument constructor overwrites it afterwards.
	 */
	private int size;
	/**
	 * Row height of each cell; it stays MATCH_PARENT unless a height is passed explicitly.
	 */
	private int cellHeight = AbsListView.LayoutParams.MATCH_PARENT;
	private boolean isAdd;
	
	public MatchMemberAdapter(Context mContext,
			List<RoleInfo> mRoleInfos, boolean isAdd) {
		super();
		this.isAdd = isAdd;
		this.mContext = mContext;
		this.mRoleInfos = mRoleInfos;
		// Must run after mContext is assigned, since it reads the window metrics through that
		// context.
		getSize();
		// The null is added to the caller's list object itself, so anyone else holding that list
		// sees one extra element.
		if(isAdd)
			this.mRoleInfos.add(null);
	}

	/**
	 * Explicit avatar side and cell height in pixels, for grids not sized by the screen width.
	 */
	public MatchMemberAdapter(Context mContext, List<RoleInfo> mRoleInfos, int size, int cellHeight, boolean isAdd) {
		// The chained constructor has already computed size from the screen and appended the add
		// entry; the two assignments below then replace size and row height.
		this(mContext, mRoleInfos, isAdd);
		this.size = size;
		this.cellHeight = cellHeight;
	}
	
	public void reset(List<RoleInfo> mRoleInfos){
		this.mRoleInfos = mRoleInfos;
		// The new list also gets one trailing null, so passing the same list object twice would
		// leave two nulls in it.
		if(isAdd)
			mRoleInfos.add(null);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero cells instead of throwing.
		return null == mRoleInfos ? 0 : mRoleInfos.size();
	}

	@Override
	public RoleInfo getItem(int position) {
		return mRoleInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call creates a new layout, avatar and text view.
		LinearLayout layout = new LinearLayout(mContext);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				cellHeight);
		layout.setLayoutParams(layoutParams);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		CustomTextView nickName = new CustomTextView(mContext);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		nickName.setLayoutParams(textViewParams);
		nickName.setSingleLine();
		nickName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		nickName.setTextColor(mContext.getResources()
				.getColor(R.color.black));
		nickName.setTextSize(28);
		nickName.setTypeface(2);
		nickName.setPadding(0, 16, 0, 0);
		nickName.setGravity(Gravity.CENTER);
		CircleImageView avatar = new CircleImageView(mContext);
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
				size, size);
		avatar.setLayoutParams(imageViewParams);
		// the trailing null entry stands for the "add new role" item
		if(isAdd && position == mRoleInfos.size() - 1){
			nickName.setText(R.string.reportNewRole);
			avatar.setImageResource(R.mipmap.role_add);
		}else{
			avatar.setBorderWidth(5);
	        avatar.setBorderColor(mContext.getResources().getColor(R.color.borderColor));
	        
	        LogUtil.i(TAG, "++mRoleInfos.size()++" + mRoleInfos.size() + "++position+++" + position);
			if(mRoleInfos.size() > 0 && position >= 0 && position <= mRoleInfos.size() - 1 && mRoleInfos.get(position) != null)
	        	nickName.setText(mRoleInfos.get(position).getNickname() + "");
	        avatar.setBackgroundResource(R.mipmap.default_head_image);
	        ImageBusiness.setIcon(avatar, mRoleInfos.get(position).getIcon_image_path(), R.mipmap.default_head_image);
		}
        
		layout.addView(avatar);
		layout.addView(nickName);
		return layout;
	}
	
	private int getSize() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// One third of the screen width minus 40 dp; for example, 1080 px at density 3 gives 360 -
		// 120 = 240 px.
		return size = (int) (dm.widthPixels / 3 - dm.density * 40);
	}

}
