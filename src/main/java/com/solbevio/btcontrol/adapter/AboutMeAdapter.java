/*
 * Backs a six-row profile list for one RoleInfo. init builds fixed row labels and icons, and
 * upRole copies the role's fields into a String array indexed the same way. getView chooses one of
 * three layouts per row: position 0 shows the circular avatar loaded from values[0], position 2
 * shows a male/female toggle, and every other row shows text, with height and weight goal
 * formatted by the current unit settings. The holder field is overwritten on each bind, and
 * setHeadImage uses it only to tell whether any row has been bound. Taps on the sex toggle go to
 * the OnChangedListener, and updata swaps in a new role and redraws.
 */
package com.solbevio.btcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbevio.code.business.ImageBusiness;
import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.CircleImageView;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.util.ArrayList;
import java.util.List;

public class AboutMeAdapter extends BaseAdapter {
	/**
	 * Label string resource ids, one per row; getCount reads this list, so it, mDrawable and
	 * values must stay the same length (six).
	 */
	private List<Integer> name;
	private List<Integer> mDrawable;

	private LayoutInflater mInflater;
	/**
	 * Reassigned on every getView call, so after binding it points at the most recently bound row,
	 * not at any particular position.
	 */
	private ViewHolder holder;
	/**
	 * Row values by position: 0 avatar path, 1 nickname, 2 sex, 3 birthday, 4 height, 5 weight
	 * goal; the numbers are stored as text and parsed back in getView.
	 */
	private String[] values;
	private Context context;
	private RoleInfo roleInfo;
	private StandardUtil mStandardUtil;
	private OnChangedListener listener;

	/**
	 * roleInfo must be non-null here because upRole reads its fields; init runs first so the row
	 * lists exist before any binding.
	 */
	public AboutMeAdapter(Context context, RoleInfo roleInfo) {
		this.context = context;
		this.roleInfo = roleInfo;
		mStandardUtil = StandardUtil.getInstance(context);
		mInflater = LayoutInflater.from(context);
		init();
		upRole();
	}

	private void init() {
		name = new ArrayList<Integer>();
		name.add(R.string.aboutHead);
		name.add(R.string.aboutNickname);
		name.add(R.string.aboutSex);
		name.add(R.string.aboutBirthday);
		name.add(R.string.aboutHeight);
		name.add(R.string.aboutWeightGoal);

		mDrawable = new ArrayList<Integer>();
		mDrawable.add(R.mipmap.about_head);
		mDrawable.add(R.mipmap.about_nickname);
		mDrawable.add(R.mipmap.about_sex);
		mDrawable.add(R.mipmap.about_birthday);
		mDrawable.add(R.mipmap.about_height);
		mDrawable.add(R.mipmap.about_goal);
	}

	/**
	 * Allocates a fresh array on each call so no value from an earlier role remains; for example,
	 * a height of 170 becomes values[4] = "170".
	 */
	private void upRole() {

		if (roleInfo != null) {
			values = new String[6];
		}
		values[0] = roleInfo.getIcon_image_path();
		values[1] = roleInfo.getNickname();
		values[2] = roleInfo.getSex();
		values[3] = roleInfo.getBirthday();
		values[4] = roleInfo.getHeight() + "";
		values[5] = roleInfo.getWeight_goal() + "";
	}

	/**
	 * Replaces the role, rebuilds values and asks the list to rebind every visible row.
	 */
	public void updata(RoleInfo roleInfo) {
		this.roleInfo = roleInfo;
		upRole();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return name == null ? 0 : name.size();
	}

	@Override
	public Object getItem(int position) {
		return name == null ? null : name.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_about_me, parent, false);
			holder.head = view.findViewById(R.id.about_head_image);
			holder.headImage = view.findViewById(R.id.about_head);
			holder.arrow = view.findViewById(R.id.about_arrow);
			holder.name = view.findViewById(R.id.about_head_name);
			holder.value = view.findViewById(R.id.about_head_value);
			holder.manWomanLl = view.findViewById(R.id.man_woman_ll);
			holder.manIv = view.findViewById(R.id.man_iv);
			holder.womanIv = view.findViewById(R.id.woman_iv);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Icon and label are set on every bind because a recycled view still shows the content of
		// its previous position.
		holder.head.setImageResource(mDrawable.get(position));
		holder.name.setText(name.get(position));

		// Each branch sets the visibility of all four of value, avatar, arrow and toggle, so a
		// recycled row never keeps a layout from another position.
		if (position == 0) {
			holder.manWomanLl.setVisibility(View.INVISIBLE);
			holder.value.setVisibility(View.INVISIBLE);
			// 显示头像
			holder.headImage.setVisibility(View.VISIBLE);
			holder.arrow.setVisibility(View.VISIBLE);
			ImageBusiness.setIcon(holder.headImage, values[0], R.mipmap.default_head_image);
		} else if (position == 2) {
			holder.arrow.setVisibility(View.INVISIBLE);
			holder.value.setVisibility(View.INVISIBLE);
			holder.headImage.setVisibility(View.INVISIBLE);
			holder.manWomanLl.setVisibility(View.VISIBLE);
			// Only the trimmed string exactly equal to "男" selects the man icon; any other value,
			// including an empty one, shows the woman icon.
			if (values[2].trim().equals("男")) {
				holder.manIv.setVisibility(View.VISIBLE);
				holder.womanIv.setVisibility(View.GONE);
			} else {
				holder.manIv.setVisibility(View.GONE);
				holder.womanIv.setVisibility(View.VISIBLE);
			}
		} else {
			holder.value.setVisibility(View.VISIBLE);
			holder.manWomanLl.setVisibility(View.INVISIBLE);
			holder.headImage.setVisibility(View.INVISIBLE);
			holder.arrow.setVisibility(View.VISIBLE);
			// A null value shows as empty text on rows 1 and 3; rows 4 and 5 parse values directly
			// instead.
			String s = values[position] == null ? "" : values[position];
			if (position == 4) {// 身高按长度单位格式化
				// When the stored length unit equals 1401, centimetres become a two-element array
				// read as feet then inches, so [5, 7] renders as 5'7"; otherwise "170" renders as
				// "170 cm".
				if (PrefsUtil.getInstance(context).getIntLengthUnit() == 1401) {
					int[] is = mStandardUtil.ExchangeUnitCmToFeetAndInch(Float.parseFloat(values[4]));
					s = is[0] + "'" + is[1] + "\"";
				} else {
					s = values[4] + " cm";
				}
			} else if (position == 5) {// 体重单位转换
				// The weight goal is converted by StandardUtil with byte flag 1, then followed by
				// a space and the unit label whose resource id StandardUtil returns.
				s = mStandardUtil.getWeightExchangeValue(Float.parseFloat(values[5]), "", (byte) 1) + " "
				        + context.getString(mStandardUtil.getWeightExchangeUnit());
			}

			holder.value.setText(s);
		}

		// Captured per row because the holder field is replaced by later binds, while the click
		// handler must change this row's own icons.
		final ViewHolder rowHolder = holder;
		// Every bind sets a new handler, including on rows where the toggle is invisible.
		holder.manWomanLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends 0 when the stored sex is "男" and 1 otherwise, and swaps the icons of this
				// row only if a listener is set. values[2] itself changes only through updata.
				if (values[2].trim().equals("男")) {
					if (listener != null) {
						listener.OnChanged(v, 0);
						rowHolder.manIv.setVisibility(View.GONE);
						rowHolder.womanIv.setVisibility(View.VISIBLE);
					}
				} else {
					if (listener != null) {
						listener.OnChanged(v, 1);
						rowHolder.manIv.setVisibility(View.VISIBLE);
						rowHolder.womanIv.setVisibility(View.GONE);
					}
				}
			}
		});

		return view;
	}

	/**
	 * Does nothing until getView has bound at least one row, since holder is set there. The head
	 * row is redrawn from the new path.
	 */
	public void setHeadImage(String path) {
		if (holder != null) {
			values[0] = path;

			notifyDataSetChanged();
		}
	}

	/**
	 * Cached child views, stored in each row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView head;
		CircleImageView headImage;
		CustomTextView name;
		CustomTextView value;
		ImageView arrow;
		LinearLayout manWomanLl;
		ImageView manIv;
		ImageView womanIv;
	}

	/**
	 * The listener receives the tapped view and 0 or 1 from the sex toggle.
	 */
	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

}
