/*
 * Feeds a list view whose first row is a summary header and whose other rows are weight records,
 * and each record row can swipe open a delete button. Records arrive as RoleDataInfo lists through
 * the constructor, reLoadData or upData. onSwipeDatas turns them into SwipeDataItem rows that stay
 * index-aligned with mRoleDataInfos, and onSwipeDataItems marks which rows start a new date or
 * person group. getView sends position 0 to onWeightData and every later position, shifted down by
 * one, to onRoleData. The header's holder stays in wHolder, so setDynamicState, onBluetoothState
 * and setCompareData can update it in place.
 */
package com.solbevio.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;

import com.solbevio.code.business.ImageBusiness;
import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.CsBtEngine;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.code.listener.OnswipeItemClicklisenter;
import com.solbevio.code.util.ImageUtil;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.SwipeDataItem;
import com.solbevio.view.CircleImageView;
import com.solbevio.view.gif.GifImageView;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.view_library.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for the header's state label and add button, which onClick tells
 * apart by comparing against wHolder.
 */
public class DynamicWeightAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Codes passed as the second argument of OnChangedListener.OnChanged: state label tapped, add
     * button tapped, or a record deleted.
     */
    public static final int CHANGE_BLUETOOTH_STATE = 0;
    public static final int CHANGE_WEIGHT_ADD_STATE = 1;
    public static final int CHANGE_DELETE_STATE = 2;

    private RoleDBUtil mRoleDBUtil;
    private List<RoleDataInfo> mRoleDataInfos;
    private StandardUtil mStandardUtil;
    private DataEngine mDataEngine;
    /**
     * Swipe rows currently open or opening, so that opening one row can first close the others and
     * at most one stays open.
     */
    private List<BGASwipeItemLayout> mOpenedSil = new ArrayList<BGASwipeItemLayout>();
    /**
     * Last state text and image given to reLoadData or onBluetoothState; kept so that a header
     * inflated later still shows them.
     */
    private String state;
    private int imageId;
    private Context context;
    /**
     * Holder of the row being bound; onRoleData sets it just before initValue reads it, so the two
     * must run in that order.
     */
    private ViewHolder holder;
    /**
     * Holder of the most recently inflated header; null until position 0 has been drawn, which is
     * why the header setters return early on null.
     */
    private WViewHolder wHolder;
    private OnChangedListener l;
    private View emptyView;
    private LayoutInflater mInflater;
    /**
     * Formats to one decimal with a fixed dot, so 72.46 shows as "72.5" and 5 as "5.0" whatever
     * the device locale.
     */
    private DecimalFormat format;
    private OnswipeItemClicklisenter onswipeItemClicklisenter;
    private List<SwipeDataItem> dataItems;
    /**
     * Side length in pixels of the square the animation is drawn in.
     */
    private int gifsize;
    /**
     * Last record onDelete read from the database, kept even when the deletion is then refused.
     */
    private RoleDataInfo deleteDataInfo;

    public DynamicWeightAdapter(Context context, List<RoleDataInfo> mRoleDataInfos, String state, int imageId) {
        this.context = context;
        // 小数点符号固定为.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        format = new DecimalFormat("##0.0", symbols);
        mRoleDBUtil = RoleDBUtil.getInstance(context);
        mStandardUtil = StandardUtil.getInstance(context);
        mDataEngine = DataEngine.getInstance(context);
        mInflater = LayoutInflater.from(context);
        reLoadData(mRoleDataInfos, state, imageId);

        // The background bitmap is decoded only to measure it, so the animation fits inside its
        // shorter side.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.weight_bg);
        gifsize = Math.min(bitmap.getHeight(), bitmap.getWidth());
    }

    public void setEmptyVIew(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * Finds the first loaded record whose weight_time equals the given one and deletes it through
     * onDelete; role id is not compared, and nothing happens when no time matches.
     */
    public void delete(RoleDataInfo data) {
        int position = -1;
        for (int i = 0; i < mRoleDataInfos.size(); i++) {
            if (mRoleDataInfos.get(i).getWeight_time().equals(data.getWeight_time())) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            onDelete(position);
        }
    }

    /**
     * 重新绑定数据
     *
     * @param mRoleDataInfos
     * @param state
     * @param imageId
     */
    public void reLoadData(List<RoleDataInfo> mRoleDataInfos, String state, int imageId) {
        // Stored before the header is rebuilt so onWeightData shows the new state and image.
        this.state = state;
        this.imageId = imageId;
        this.mRoleDataInfos = mRoleDataInfos != null ? mRoleDataInfos : new ArrayList<RoleDataInfo>();
        // A null or empty list gives null dataItems, which getCount treats as the header row
        // alone; a null list is kept as an empty one.
        dataItems = onSwipeDatas(mRoleDataInfos);
        // Group headers are recomputed over the whole list because a new list can change where
        // every date or person group starts.
        onSwipeDataItems(dataItems);
        notifyDataSetChanged();
    }

    /**
     * 加载更多数据
     * @param moreDataInfos
     */
    public void upData(List<RoleDataInfo> moreDataInfos){
        // onSwipeDatas also drops records with unknown roles from moreDataInfos itself, so only
        // resolvable records are appended below and both lists stay aligned.
        List<SwipeDataItem> moreDataItems = onSwipeDatas(moreDataInfos);
        if(dataItems == null){
            dataItems = new ArrayList<SwipeDataItem>();
        }

        if(moreDataItems != null && moreDataItems.size() > 0){
            mRoleDataInfos.addAll(moreDataInfos);
            dataItems.addAll(moreDataItems);
        }

        // Regrouping runs over the full list so the first appended row joins the previous page's
        // group when its date and person match.
        onSwipeDataItems(dataItems);
        notifyDataSetChanged();
    }

    public List<RoleDataInfo> getItems() {
        return mRoleDataInfos;
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty or null list still yields a count of 1.
        return dataItems != null ? dataItems.size() + 1 : 1;
    }

    @Override
    public RoleDataInfo getItem(int position) {
        return mRoleDataInfos == null ? null : mRoleDataInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The empty view is shown only while the header is the sole row; its drawable comes from
        // the language utility so it follows the app language.
        if (emptyView != null) {
            if (getCount() == 1) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setBackgroundResource(LanguageUIUtil.getInstance(context).getRoleDataEmptyDrawbleResId());
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        // The header is rebuilt on every call and never recycled, and each rebuild replaces
        // wHolder.
        if (position == 0) {
            return onWeightData(parent);
        } else {
            // Subtracting one maps list positions after the header onto indexes into dataItems and
            // mRoleDataInfos.
            return onRoleData(position - 1, convertView, parent);
        }
    }

    /**
     * 将List<RoleDataInfo> 转换成 List<SwipeDataItem>
     */
    private List<SwipeDataItem> onSwipeDatas(List<RoleDataInfo> mRoleDataInfos) {
        // Null for no input, which callers treat the same as an empty list.
        if (mRoleDataInfos == null || mRoleDataInfos.size() == 0) {
            return null;
        }
        List<SwipeDataItem> datas = new ArrayList<>();
        // i-- after a removal re-checks the element that slid into slot i, so no record is
        // skipped.
        for (int i = 0; i < mRoleDataInfos.size(); i++) {
            SwipeDataItem swipeData = toSwipeData(mRoleDataInfos.get(i));
            // Records whose role is not found yield null and are left out of both lists, which
            // stay aligned by index.
            if (swipeData != null)
                datas.add(swipeData);
            else
                mRoleDataInfos.remove(i--);
        }
        return datas;
    }

    /**
     * Sets the header flag on a row when it opens a new date, or a new person within the same
     * date; the first row always gets it. Example: rows (day1,A),(day1,A),(day1,B),(day2,B) get
     * true, false, true, true.
     */
    private void onSwipeDataItems(List<SwipeDataItem> dataItems) {
        if (dataItems == null || dataItems.size() == 0) {
            return;
        }

        String prevDate = dataItems.get(0).getDate();
        String prevNickName = dataItems.get(0).getNickName();
        dataItems.get(0).setHasHeadable(true);

        for (int i = 1; i < dataItems.size(); i++) {
            if (dataItems.get(i).getDate().equals(prevDate)) {
                // Same date and same person continue the group, so no head is drawn.
                if (prevNickName.equals(dataItems.get(i).getNickName())) {
                    dataItems.get(i).setHasHeadable(false);
                } else {
                    prevNickName = dataItems.get(i).getNickName();
                    dataItems.get(i).setHasHeadable(true);
                }
            } else {
                // A new date resets both trackers, so the same person on a new day still gets a
                // head.
                prevNickName = dataItems.get(i).getNickName();
                prevDate = dataItems.get(i).getDate();
                dataItems.get(i).setHasHeadable(true);
            }
        }
    }

    /**
     * Returns null when the record's role is missing from the database, which makes onSwipeDatas
     * drop the record.
     */
    private SwipeDataItem toSwipeData(RoleDataInfo weightData) {
        RoleInfo roleInfo = mRoleDBUtil.findRoleById(weightData.getRole_id());
        if (roleInfo == null)
            return null;
        else {
            SwipeDataItem swipeData = new SwipeDataItem();
            // weight_time is read as "yyyy-MM-dd HH:mm:ss", so the part before the space is the
            // date used for grouping and the time below keeps only hours and minutes.
            swipeData.setDate(weightData.getWeight_time().split(" ")[0]);
            swipeData.setAxunge(weightData.getAxunge());
            swipeData.setWeight(weightData.getWeight());
            String time = TimeUtil.dateFormatChange(weightData.getWeight_time(), "yyyy-MM-dd HH:mm:ss",
                    "HH:mm");
            swipeData.setTime(time);
            swipeData.setNickName(roleInfo.getNickname());
            swipeData.setImgeUrl(roleInfo.getIcon_image_path());
            swipeData.setScaleWeight(weightData.getScaleWeight());
            swipeData.setScaleProperty(weightData.getScaleProperty());
            return swipeData;
        }
    }

    private View onWeightData(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_swipe_weight, parent, false);
        wHolder = new WViewHolder();
        wHolder.state = (CustomTextView) view.findViewById(R.id.item_swipe_weight_state);
        wHolder.weightValue = (CustomTextView) view.findViewById(R.id.item_swipe_weight_value);
        wHolder.weightUnit = (CustomTextView) view.findViewById(R.id.item_swipe_weight_unit);
        wHolder.lastWeekCompareUnit = (CustomTextView) view.findViewById(R.id.item_swipe_week_compare_unit);
        wHolder.lastWeekCompareValue = (CustomTextView) view.findViewById(R.id.item_swipe_week_compare_value);
        wHolder.bmi = (CustomTextView) view.findViewById(R.id.item_swipe_weight_bmi_value);
        wHolder.goalCompareUnit = (CustomTextView) view.findViewById(R.id.item_swipe_goal_compare_unit);
        wHolder.goalCompareValue = (CustomTextView) view.findViewById(R.id.item_swipe_goal_compare_value);
        wHolder.weightAdd = (ImageView) view.findViewById(R.id.item_swipe_weight_add);
        wHolder.stateImage = (ImageView) view.findViewById(R.id.item_swipe_weight_state_image);
        wHolder.gif = (GifImageView) view.findViewById(R.id.item_swipe_weight_gif);

        initGif();

        // With no records the value reads "0.0"; otherwise it shows the newest record, index 0,
        // converted to the current unit.
        if (mRoleDataInfos.size() == 0) {
            wHolder.weightValue.setText("0.0");
        } else {
            String value = mStandardUtil.getWeightExchangeValue(mRoleDataInfos.get(0).getWeight(),
                    mRoleDataInfos.get(0).getScaleWeight(), mRoleDataInfos.get(0).getScaleProperty());
            wHolder.weightValue.setText(value);
        }
        // All three unit labels use the unit StandardUtil currently selects; the compare labels
        // wrap it in small tags rendered by Html.fromHtml.
        wHolder.weightUnit.setText(String.format(context.getString(R.string.dynamicCurWeight), context.getString(mStandardUtil.getWeightExchangeUnit())));
        wHolder.lastWeekCompareUnit.setText(Html.fromHtml(String.format(context.getString(R.string.dynamicCompareLastWeek), "<small>" + context.getString(mStandardUtil.getWeightExchangeUnit()) + "</small>")));
        wHolder.goalCompareUnit.setText(Html.fromHtml(String.format(context.getString(R.string.dynamicCompareGoal), "<small>" + context.getString(mStandardUtil.getWeightExchangeUnit()) + "</small>")));

        wHolder.weightAdd.setOnClickListener(this);
        wHolder.state.setOnClickListener(this);

        // The state label is clickable only when no scale is bound, and a tap then reaches the
        // listener as CHANGE_BLUETOOTH_STATE.
        if (mDataEngine.isBluetoothBounded()) {
            if (CsBtEngine.getInstance(context).isBluetoothEnable()) {
                if (mDataEngine.isFatScale()) {
                    wHolder.stateImage.setImageResource(R.mipmap.ble_connecting_2);
                    wHolder.state.setText(R.string.reportStateWatting);
                } else {
                    wHolder.stateImage.setImageResource(R.mipmap.ble_connecting_1);
                    wHolder.state.setText("");
                }
            } else {
                wHolder.stateImage.setImageResource(R.mipmap.ble_noconnect);
                wHolder.state.setText(R.string.reportStateClose);
            }
            wHolder.state.setClickable(false);
        } else {
            wHolder.stateImage.setImageResource(R.mipmap.ble_connecting_1);
            wHolder.state.setText(R.string.reportBoundTip);
            wHolder.state.setClickable(true);
        }
        // The stored image and text from the last reLoadData or onBluetoothState call are applied
        // last, so they are what the header shows.
        wHolder.stateImage.setImageResource(imageId);
        wHolder.state.setText(state);

        // Without records a blank RoleDataInfo is passed, whose zero weight makes setCompareData
        // show the BMI placeholder.
        RoleDataInfo data = new RoleDataInfo();
        if (mRoleDataInfos.size() != 0)
            data = mRoleDataInfos.get(0);
        setCompareData(data);
        return view;
    }

    /**
     * Sizes the animation view to the gifsize square, centred with 8dp padding, then loads the
     * whole weight.gif asset into memory as its frames; a read failure only logs and leaves the
     * view without bytes.
     */
    public void initGif() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(gifsize, gifsize);
        layoutParams.gravity = Gravity.CENTER;
        wHolder.gif.setLayoutParams(layoutParams);
        wHolder.gif.setPadding(ImageUtil.dip2px(context, 8), ImageUtil.dip2px(context, 8), ImageUtil.dip2px(context, 8), ImageUtil.dip2px(context, 8));

        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("weight.gif");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            wHolder.gif.setBytes(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plays the header animation once, and each decoded frame is posted to the UI thread before it
     * is shown. It needs a header already built, since wHolder is used directly, and a context
     * that is an Activity for the cast.
     */
    public void startGif() {
        wHolder.gif.setRepeatCount(1);
        wHolder.gif.startAnimation();
        wHolder.gif.setOnFrameAvailable(new GifImageView.OnFrameAvailable() {
            @Override
            public Bitmap onFrameAvailable(final Bitmap bitmap) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wHolder.gif.setImageBitmap(bitmap);
                    }
                });
                return bitmap;
            }
        });
    }

    /**
     * Views of one record row, stored as the row's tag so recycled rows skip the lookups.
     */
    private class ViewHolder {
        RelativeLayout headLayout;
        CustomTextView nickname;
        CustomTextView date;
        CustomTextView time;
        CustomTextView weightValue;
        CustomTextView weightUnit;
        CustomTextView axugeValue;
        CustomTextView axugeUnit;
        CircleImageView headImage;
        TextView headLine;
        BGASwipeItemLayout swipeItemLayout;
        ImageView deleteButton;
    }

    /**
     * Views of the summary header row.
     */
    private class WViewHolder {
        CustomTextView state;
        CustomTextView weightValue;
        CustomTextView weightUnit;
        CustomTextView lastWeekCompareValue;
        CustomTextView lastWeekCompareUnit;
        CustomTextView bmi;
        CustomTextView goalCompareValue;
        CustomTextView goalCompareUnit;
        ImageView weightAdd;
        ImageView stateImage;
        GifImageView gif;
    }

    public void setOnChangedListener(OnChangedListener l) {
        this.l = l;
    }

    public void setOnswipeItemClicklisenter(OnswipeItemClicklisenter onswipeItemClicklisenter) {
        this.onswipeItemClicklisenter = onswipeItemClicklisenter;
    }

    @Override
    public void onClick(View v) {
        // Only header views register this listener, so no header means nothing to match.
        if (wHolder == null) {
            return;
        }

        if (v == wHolder.state) {
            if (l != null)
                l.OnChanged(v, CHANGE_BLUETOOTH_STATE);
        } else if (v == wHolder.weightAdd) {
            if (l != null)
                l.OnChanged(v, CHANGE_WEIGHT_ADD_STATE);
        }
    }

    /**
     * 设置体重的显示值
     *
     * @param weight
     */
    public void setDynamicState(float weight, float bmi) {
        if (wHolder == null) {
            return;
        }

        wHolder.weightValue.setText(format.format(weight));
        if (mDataEngine.isAccountLogined()) {
            wHolder.bmi.setText(bmi + "");
        }
    }

    /**
     * 设置体重的显示值
     *
     * @param weight
     */
    public void setDynamicState(String weight, float bmi) {
        if (wHolder == null) {
            return;
        }

        wHolder.weightValue.setText(weight);
        if (mDataEngine.isAccountLogined()) {
            wHolder.bmi.setText(bmi + "");
        }
    }

    /**
     * State and image are stored before the null check so a header inflated later still picks them
     * up. A null state leaves the text as it is, and an imageId of 0 leaves the image as it is.
     */
    public void onBluetoothState(String state, int imageId) {
        this.state = state;
        this.imageId = imageId;

        if (wHolder == null) {
            return;
        }

        if (state != null) {
            // The text is shown only for a fat scale; other scales get an empty label.
            if(mDataEngine.isFatScale()) {
                wHolder.state.setText(state);
            }else{
                wHolder.state.setText("");
            }
        }

        if (imageId != 0) {
            wHolder.stateImage.setImageResource(imageId);
        }
    }

    /**
     * Fills the goal and last-week differences from DataEngine; BMI shows only when logged in and
     * the record has a non-zero weight, otherwise "- - ".
     */
    public void setCompareData(RoleDataInfo data) {
        if (wHolder == null) {
            return;
        }

        wHolder.goalCompareValue.setText(mDataEngine.getGoalCompare(data));
        wHolder.lastWeekCompareValue.setText(mDataEngine.getLastWeekCompare(data));
        if (mDataEngine.isAccountLogined() && data.getWeight() != 0) {
            wHolder.bmi.setText(data.getBmi() + "");
        } else {
            wHolder.bmi.setText("- - ");
        }
    }

    private View onRoleData(final int position, View convertView, ViewGroup parent) {

        // The header view never gets a ViewHolder tag, so a recycled header is inflated anew as a
        // record row instead of being reused.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_swipe, parent, false);
            holder.headLine = (TextView) convertView.findViewById(R.id.head_line);
            holder.nickname = (CustomTextView) convertView.findViewById(R.id.item_swipe_head_name);
            holder.date = (CustomTextView) convertView.findViewById(R.id.item_swipe_date);
            holder.time = (CustomTextView) convertView.findViewById(R.id.item_swipe_time);
            holder.weightValue = (CustomTextView) convertView.findViewById(R.id.item_swipe_content_weight_value);
            holder.weightUnit = (CustomTextView) convertView.findViewById(R.id.item_swipe_content_weight_unit);
            holder.axugeValue = (CustomTextView) convertView.findViewById(R.id.item_swipe_content_axuge_value);
            holder.axugeUnit = (CustomTextView) convertView.findViewById(R.id.item_swipe_content_axuge_unit);
            holder.headImage = (CircleImageView) convertView.findViewById(R.id.item_swipe_head_image);
            holder.headLayout = (RelativeLayout) convertView.findViewById(R.id.head);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.item_swipe_delete);
            holder.swipeItemLayout = (BGASwipeItemLayout) convertView.findViewById(R.id.swipe_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set again on every bind because a recycled row now stands for a different
        // position. Open rows close without animation before the delete so no swiped row is left
        // open after the list changes.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOpenedSwipeItemLayout();
                onDelete(position);
            }
        });

        // The tag holds the record index, which is what the item listener receives, so the header
        // is not counted.
        holder.swipeItemLayout.setTag(position);
        holder.swipeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onswipeItemClicklisenter != null) {
                    onswipeItemClicklisenter.onItemClick(Integer.valueOf(v.getTag().toString()));
                }
            }
        });

        // Opening or starting to open a row first closes every tracked row with animation; the
        // opened row is added only afterwards, so it is not closed by its own callback.
        holder.swipeItemLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
            @Override
            public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                closeOpenedSwipeItemLayoutWithAnim();
                mOpenedSil.add(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {
                mOpenedSil.remove(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                closeOpenedSwipeItemLayoutWithAnim();
            }
        });
        initValue(position);
        return convertView;
    }

    /**
     * position indexes both dataItems and mRoleDataInfos. The record is re-read from the database
     * by role id and time; if it is not there the method returns without changing anything.
     */
    private void onDelete(int position) {
        deleteDataInfo = mRoleDataInfos.get(position);
        if(deleteDataInfo != null){
            deleteDataInfo = RoleDataDBUtil.getInstance(context).findRoleDataByRoleIdAndTime(deleteDataInfo.getRole_id(),deleteDataInfo.getWeight_time());
        }

        if (deleteDataInfo == null) {
            return;
        }

        //比较要删除的数据距离当前系统时间不能大于7天
        String curTime = TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        long gap = TimeUtil.getGapDays(curTime,deleteDataInfo.getWeight_time());
        // Records more than 7 days old are refused with a toast, so a gap of exactly 7 days can
        // still be deleted.
        if(gap > 7) {
            Toast.makeText(context, R.string.reportUnDelete, Toast.LENGTH_SHORT).show();
            return;
        }

        // Both lists lose the same index so they stay aligned.
        dataItems.remove(position);
        mRoleDataInfos.remove(position);

        long id = deleteDataInfo.getId();
        // A record with id 0 is removed from the database outright; any other id is kept but saved
        // with its delete flag set to 1.
        if(id == 0 ){
            RoleDataDBUtil.getInstance(context).removeRoleData(deleteDataInfo.getRole_id(),deleteDataInfo.getWeight_time());
        }else {
            deleteDataInfo.setIsdelete(1);
            RoleDataDBUtil.getInstance(context).modifyRoleDataByTime(deleteDataInfo);
        }
        mDataEngine.parseDeleteRoleData(deleteDataInfo);
        // Groups are recomputed because removing a group's first row must promote the next row.
        // Example: deleting the first of two (day1,A) rows makes the remaining one a header.
        onSwipeDataItems(dataItems);
        notifyDataSetChanged();
        if (l != null) l.OnChanged(null, CHANGE_DELETE_STATE);
    }

    /**
     * Holds the record last read by onDelete, including one whose deletion was refused for age.
     */
    public RoleDataInfo getDeleteRoleData() {
        return deleteDataInfo;
    }

    /**
     * Binds dataItems[position] into the holder most recently set by onRoleData.
     */
    private void initValue(int position) {
        SwipeDataItem swipeData = dataItems.get(position);

        // The first row hides its divider but keeps its space; later rows show it unless the row
        // has no head.
        if (position == 0) {
            holder.headLine.setVisibility(View.INVISIBLE);
        } else {
            holder.headLine.setVisibility(View.VISIBLE);
        }

        if (swipeData.isHasHeadable()) {
            holder.headLayout.setVisibility(View.VISIBLE);
            if (position != 0)
                holder.headLine.setVisibility(View.VISIBLE);
            // The default image is set first so a recycled row does not show the previous person's
            // icon while ImageBusiness sets the new one.
            holder.headImage.setImageResource(R.mipmap.default_head_image);
            ImageBusiness.setIcon(holder.headImage, swipeData.getImgeUrl(), R.mipmap.default_head_image);
        } else {
            holder.headLayout.setVisibility(View.GONE);
            holder.headLine.setVisibility(View.GONE);
        }

        // Without a logged-in account every row shows the visitor label instead of the stored
        // nickname.
        if (mDataEngine.isAccountLogined()) {
            holder.nickname.setText(swipeData.getNickName() == null ? "" : swipeData.getNickName());
        } else {
            holder.nickname.setText(context.getText(R.string.visitor));
        }

        holder.date.setText(swipeData.getDate() == null ? "" : swipeData.getDate());
        holder.time.setText(swipeData.getTime() == null ? "" : swipeData.getTime());
        String exWeight = mStandardUtil.getWeightExchangeValue(swipeData.getWeight(), swipeData.getScaleWeight(), swipeData.getScaleProperty());
        // A converted weight of "0" is shown as an empty field.
        holder.weightValue.setText("0".equals(exWeight) ? "" : exWeight);
        holder.weightUnit.setText(String.format(context.getString(R.string.roleDataWeight), context.getString(mStandardUtil.getWeightExchangeUnit())));

        // Body fat shows only for a non-zero value with a logged-in account; otherwise "- -"
        // appears and its unit is hidden.
        if (swipeData.getAxunge() != 0 && mDataEngine.isAccountLogined()) {
            holder.axugeValue.setText(swipeData.getAxunge() + "");
            holder.axugeUnit.setVisibility(View.VISIBLE);
        } else {
            holder.axugeValue.setText("- -");
            holder.axugeUnit.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭已经展开（open 和 opening 和 dragging）的条目
     */
    public void closeOpenedSwipeItemLayoutWithAnim() {
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.closeWithAnim();
        }
        mOpenedSil.clear();
    }

    /**
     * 关闭已经展开（open 和 opening 和 dragging）的条目
     */
    public void closeOpenedSwipeItemLayout() {
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.close();
        }
        mOpenedSil.clear();
    }
}
