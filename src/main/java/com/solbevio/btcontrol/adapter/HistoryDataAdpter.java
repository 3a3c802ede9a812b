/*
 * Shows a history list of weight records under a header row, where tapping a record opens a grid
 * of derived measurement items directly below it. Two lists are kept. dataInfos holds the records,
 * and baseInfos is the displayed sequence, in which an expanded RoleDataInfo is followed by its
 * RoleDataItemParamSet. Adapter position 0 is the header, and each later position p maps to
 * baseInfos index p - 1. expanded() inserts or drops a detail entry and calls deleteLastExpanded()
 * to close a different one. A swipe-delete removes the record from both lists, updates the local
 * database and DataEngine, and sends a server delete request.
 */
package com.solbevio.btcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;

import com.solbevio.btcontrol.adapter.holder.DynamicHeadViewHolder;
import com.solbevio.btcontrol.adapter.holder.HistoryDataChildGridViewHolder;
import com.solbevio.btcontrol.helper.BGASwipeImpl;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.btcontrol.helper.RoleDataItemParam;
import com.solbevio.btcontrol.helper.RoleDataItemParamSet;
import com.solbevio.btcontrol.helper.RoleDataParser;
import com.solbevio.btcontrol.newversion.utils.FontUtils;
import com.solbevio.btcontrol.newversion.view.fragment.NewDynamicFragment;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.BaseInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.complexlistview.BaseHolder;
import com.solbevio.view.complexlistview.LRecyclerView;
import com.solbevio.view.complexlistview.LRecyclerViewAdapter;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HistoryDataAdpter extends LRecyclerViewAdapter implements ApiImplListener {
    private Context context;
    private LRecyclerView recyclerView;


    private static final String TAG = "HistoryDataAdpter";
    /**
     * These are view type codes returned by getLItemViewType and matched in onCreateLViewHolder.
     * TYPE_CHILD has the same value as the single view type of HistoryDataChildAdpter.
     */
    private static final int TYPE_TOP = 9;
    private static final int TYPE_CHILD = 94631196;
    private static final int TYPE_DATA = 3076010;

    /**
     * The current role is read once in the constructor and passed to the parsers that build the
     * detail items.
     */
    private RoleInfo roleInfo;
    //展开后的数据源
    private List<BaseInfo> baseInfos;
    //原始数据源
    private List<RoleDataInfo> dataInfos;
    private List<RoleDataInfo> saveData;
    /**
     * This is assigned whenever the header holder is created, and updataHead() dereferences it, so
     * that method needs the header to exist first.
     */
    public DynamicHeadViewHolder dynamicHeadViewHolder;
    private NewDynamicFragment.DynamicStateSet dynamicStateSet;
    private TextView name;
    private ImageView headImg;
    /**
     * Holds the baseInfos index of the record most recently bound by a HistoryDataViewHolder, as
     * returned by getTopPosition().
     */
    private int topPosition;
    private boolean isfist;
    private HttpsBusiness httpsBusiness;

    //Constructor
    public HistoryDataAdpter(Context context, LRecyclerView recyclerView, NewDynamicFragment.DynamicStateSet dynamicStateSet, TextView name, ImageView headImg) {
        this.context = context;
        this.recyclerView = recyclerView;
        roleInfo = DataEngine.getInstance(context).getCurRole();
        baseInfos = new ArrayList<>();
        dataInfos = new ArrayList<>();
        this.dynamicStateSet = dynamicStateSet;
        this.name = name;
        this.headImg = headImg;
        httpsBusiness = new HttpsBusiness(context);
        // The adapter is registered as the callback of this HttpsBusiness, which onDelete() uses
        // for its delete requests.
        httpsBusiness.setApiImplListener(this);
    }


    @Override
    public long getItemId(int position) {

        // The id is the timestamp of the entry's time string, so two entries with the same time
        // get the same id. The header and the footer have no entry and get no id.
        if (position == 0 || position > baseInfos.size()) {
            return super.getItemId(position);
        }
        return TimeUtil.getTimestamp(baseInfos.get(position - 1).getTime());
    }

    /**
     * Return dataInfos
     *
     * @return
     */
    public List<RoleDataInfo> getData() {
        return dataInfos;
    }

    /**
     * Clear baseInfos and dataInfos
     */
    public void clearData() {
        baseInfos.clear();
        dataInfos.clear();


    }


    /**
     * remove one data from list
     *
     * @param roleDataInfo
     */
    private void removeRoleData(RoleDataInfo roleDataInfo) {
        // Removes the first dataInfos entry whose weight time equals that of roleDataInfo, and
        // dataInfos must not be empty. The middle entry is compared first. A later time is
        // searched for below the middle index and an earlier one above it, which matches a list
        // ordered newest first. Example: with five records the middle index is 2, and a time newer
        // than record 2 is looked for only at indexes 0 and 1.
        int index = dataInfos.size() / 2;
        long middleTime = TimeUtil.getTimestamp(dataInfos.get(dataInfos.size() / 2).getWeight_time());
        long time = TimeUtil.getTimestamp(roleDataInfo.getWeight_time());
        if (middleTime == time) {
            dataInfos.remove(index);
        } else if (middleTime < time) {
            for (int i = 0; i < index; i++) {
                if (dataInfos.get(i).getWeight_time().equals(roleDataInfo.getWeight_time())) {
                    dataInfos.remove(i);
                    break;
                }
            }
        } else {
            for (int i = index + 1; i < dataInfos.size(); i++) {
                if (dataInfos.get(i).getWeight_time().equals(roleDataInfo.getWeight_time())) {
                    dataInfos.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 在顶部新增一条记录并展开
     */
    public void updata(RoleDataInfo roleDataInfo) {
        // Example: [A, setA, B] becomes [N, A, setA, B]. expanded(0) then inserts setN at 1, and
        // deleteLastExpanded(1) removes setA and marks A collapsed, giving [N, setN, A, setA, B]
        // and then [N, setN, A, B].
        roleDataInfo.setExpanded(true);
        dataInfos.add(0, roleDataInfo);
        baseInfos.add(0, roleDataInfo);
        expanded(0);
    }

    public void updataHead(RoleDataInfo roleDataInfo) {
        roleDataInfo.setExpanded(true);
        dynamicHeadViewHolder.refreshData(roleDataInfo, 0);
    }

    public void setData(List<RoleDataInfo> roleDataInfos, boolean flag) {
        if (roleDataInfos != null) {
            // Records are appended to dataInfos and, through pareRoleData, to baseInfos, so
            // repeated calls accumulate and clearData() resets both. A null list adds nothing but
            // still refreshes the view and runs init(flag).
            dataInfos.addAll(roleDataInfos);
        }
        notifyDataSetChanged();
        pareRoleData(roleDataInfos);
        init(flag);
    }

    private void init(boolean flag) {
        if (!flag) {
            return;
        }
        if (dataInfos.isEmpty()) {
            return;
        } else {
            ((RoleDataInfo) baseInfos.get(0)).setExpanded(true);
            expanded(0);
        }


    }


    private void pareRoleData(List<RoleDataInfo> roleDataInfos) {
        if (roleDataInfos == null) {
            return;
        }
        if (roleDataInfos.isEmpty()) {
            return;
        }
        for (int i = 0; i < roleDataInfos.size(); i++) {
            baseInfos.add(roleDataInfos.get(i));
        }
    }


    /**
     * 操作数据，展开或关闭
     *
     * @param position
     */
    private void expanded(int position) {
        // position is a baseInfos index, and three cases decide the result. If the entry is last,
        // its detail set is appended. If the next entry is a record, the set is inserted after it.
        // Otherwise the next entry is its own detail set, and removing it collapses the record.
        // Example: tapping B in [A, setA, B, C] inserts setB at 3, then deleteLastExpanded(3)
        // drops setA and marks A collapsed, leaving [A, B, setB, C].
        if (this.baseInfos.isEmpty()) {
            return;
        }
        int postionAdd = position;
        int size = this.baseInfos.size();
        if (position > size) {
            return;
        }
        RoleDataInfo roleDataInfo = (RoleDataInfo) baseInfos.get(postionAdd);
        postionAdd = position + 1;
        if (position == size - 1) {
            this.baseInfos.add(paseRoleData(roleDataInfo));
            deleteLastExpanded(postionAdd);
        } else if (this.baseInfos.get(postionAdd) instanceof RoleDataInfo) {
            this.baseInfos.add(postionAdd, paseRoleData(roleDataInfo));
            deleteLastExpanded(postionAdd);
        } else {
            this.baseInfos.remove(postionAdd);
            postionAdd = position;
        }
        this.notifyDataSetChanged();
        scrollTo(postionAdd);
    }

    private void scrollTo(int position) {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(position);
        }
    }


    /**
     * Removes the first detail set found at any index other than postionAdd and marks the entry
     * just before it as collapsed. This relies on each detail set directly following its record.
     * The loop stops after one removal.
     */
    private void deleteLastExpanded(int postionAdd) {
        for (int i = 0; i < baseInfos.size(); i++) {
            if (baseInfos.get(i) instanceof RoleDataItemParamSet && i != postionAdd) {
                ((RoleDataInfo) baseInfos.get(i - 1)).setExpanded(false);
                baseInfos.remove(i);

                break;
            }
        }
    }

    /**
     * 解析展开数据
     *
     * @param roleDataInfo
     * @return
     */
    private BaseInfo paseRoleData(RoleDataInfo roleDataInfo) {
        // Weight items always come first. Body composition items follow from r1Parse when
        // judgeRlAndBw holds, otherwise from fatParse when the fat value is above zero, and none
        // are added when it is zero or less.
        List<RoleDataItemParam> items = RoleDataParser.weightParse(context, roleDataInfo);
        if (RoleDataParser.judgeRlAndBw(roleDataInfo)) {
            items.addAll(RoleDataParser.r1Parse(context, roleDataInfo, this.roleInfo));
        } else if (roleDataInfo.getAxunge() > 0) {
            items.addAll(RoleDataParser.fatParse(context, roleDataInfo, this.roleInfo));
        }
        RoleDataItemParamSet roleDataParamSet = new RoleDataItemParamSet();
        roleDataParamSet.setTime(roleDataInfo.getWeight_time());
        roleDataParamSet.setItemParams(items);
        return roleDataParamSet;
    }


    /**
     * Data and detail holders read baseInfos at position - 1 because the header occupies position
     * 0, and they keep that shifted index as their position. The header reads index 0 cast to
     * RoleDataInfo, or gets null when the list is empty.
     */
    @Override
    protected void onBindLViewHolder(BaseHolder holder, int position) {
        if (holder instanceof HistoryDataViewHolder) {
            ((HistoryDataViewHolder) holder).refreshData((RoleDataInfo) baseInfos.get(position - 1), position - 1);
        } else if (holder instanceof HistoryDataChildGridViewHolder) {
            ((HistoryDataChildGridViewHolder) holder).refreshData(((RoleDataItemParamSet) baseInfos.get(position - 1)).getItemParams(), position - 1);
        } else if (holder instanceof DynamicHeadViewHolder) {
            if (baseInfos.size() > 0) {
                ((DynamicHeadViewHolder) holder).refreshData((RoleDataInfo) baseInfos.get(position), position);

            } else {
                ((DynamicHeadViewHolder) holder).refreshData(null, position);

            }


        }
    }

    @Override
    public BaseHolder onCreateLViewHolder(ViewGroup parent, int viewType) {
        // The header holder is kept in a field so updataHead() can refresh it later. An
        // unrecognised view type yields null.
        if (viewType == TYPE_TOP) {
            dynamicHeadViewHolder = new DynamicHeadViewHolder(parent, dynamicStateSet, name, headImg);
            return dynamicHeadViewHolder;
        } else if (viewType == TYPE_DATA) {
            return new HistoryDataViewHolder(parent);
        } else if (viewType == TYPE_CHILD) {
            return new HistoryDataChildGridViewHolder(parent);
        } else {
            return null;
        }
    }

    @Override
    protected int getLItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOP;
        } else {
            if (baseInfos.get(position - 1) instanceof RoleDataInfo) {
                return TYPE_DATA;
            } else if (baseInfos.get(position - 1) instanceof RoleDataItemParamSet) {
                return TYPE_CHILD;
            } else {
                return -1;
            }
        }


    }

    @Override
    protected int getLItemCount() {
        // One extra row is counted for the header, so the count is 1 even with no records.
        return (baseInfos == null) ? 0 : baseInfos.size() + 1;
    }

    public int getTopPosition() {
        return topPosition;
    }

    /**
     * Customize ViewHolder
     */
    class HistoryDataViewHolder extends BaseHolder<RoleDataInfo> {
        TextView date;
        TextView weightItem;
        CustomTextView time;
        ImageView tagImg;
        ImageView deleteButton;

        BGASwipeItemLayout swipeItemLayout;

        public HistoryDataViewHolder(ViewGroup parent) {
            this(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_history_data, parent, false));
        }


        public HistoryDataViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.item_history_data_date);
            weightItem = itemView.findViewById(R.id.weight_item_tv);
            time = itemView.findViewById(R.id.item_history_data_time);
            tagImg = itemView.findViewById(R.id.item_history_tag_img);
            deleteButton = itemView.findViewById(R.id.item_swipe_delete);
            swipeItemLayout = itemView.findViewById(R.id.swipe_view);
            BGASwipeImpl.create().addBGASwipeItemLayout(swipeItemLayout);
            FontUtils.setTextTypeFace(itemView.getContext(), date, weightItem);
        }


        /**
         * position is the baseInfos index handed over by onBindLViewHolder. The delete and expand
         * handlers capture it together with data.
         */
        @Override
        public void refreshData(final RoleDataInfo data, final int position) {
            super.refreshData(data, position);
            String timeStr = data.getWeight_time();
            topPosition = position;
            // The weight time is parsed as "yyyy-MM-dd HH:mm:ss", so splitting on the space puts
            // the date part first.
            String[] times = timeStr.split(" ");
            // Outside the zh_CN locale the date is reordered from year-month-day to
            // month/day/year. In zh_CN it keeps year/month/day with slashes. Both forms append the
            // time as HH:mm.
            if (!"zh_CN".equals(String.valueOf(context.getResources().getConfiguration().locale))) {
                String[] dates = (times[0].replace("-", "/")).split("/");
                date.setText(context.getString(R.string.timeName) + ":" + dates[1] + "/" + dates[2] + "/" + dates[0] + " " + TimeUtil.dateFormatChange(timeStr, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
            } else {
                date.setText(context.getString(R.string.timeName) + ":" + times[0].replace("-", "/") + " " + TimeUtil.dateFormatChange(timeStr, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
            }

            time.setText("");
            String weightStr = StandardUtil.getInstance(itemView.getContext()).getWeightExchangeValue(data.getWeight(), data.getScaleWeight(), data.getScaleProperty());
            String unit = itemView.getContext().getString(StandardUtil.getInstance(itemView.getContext()).getWeightExchangeUnit());
            weightItem.setText(weightStr + unit);
            expandTag(data);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BGASwipeImpl.create().closeOpenedSwipeItemLayout();
                    onDelete(data, position);

                }
            });
            swipeItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is flipped first so the arrow updates at once. expanded() then
                    // decides to insert or remove from the list contents, not from the flag.
                    data.setExpanded(!data.isExpanded());
                    expandTag(data);
                    expanded(position);
                }
            });
        }

        private void expandTag(RoleDataInfo roleDataInfo) {
            if (roleDataInfo.isExpanded()) {
                tagImg.setImageResource(R.mipmap.history_up);
            } else {
                tagImg.setImageResource(R.mipmap.history_down);
            }
        }


        private void onDelete(RoleDataInfo roleDataInfo, int position) {
            if (baseInfos.size() == 0) {
                return;
            }
            // Once the record is removed, an expanded record's detail set slides into the same
            // index, so a second remove there drops it too.
            baseInfos.remove(position);
            if (roleDataInfo.isExpanded()) {
                baseInfos.remove(position);
            }
            // dataInfos is searched by weight time rather than by index, because the two lists use
            // different indexes once detail entries are present.
            removeRoleData(roleDataInfo);
            // An id of 0 removes the row from the local database by role id and time. Any other id
            // keeps the row, with its delete flag set to 1.
            if (roleDataInfo.getId() == 0L) {
                RoleDataDBUtil.getInstance(context).removeRoleData(roleDataInfo.getRole_id(), roleDataInfo.getWeight_time());
            } else {
                roleDataInfo.setIsdelete(1);
                RoleDataDBUtil.getInstance(context).modifyRoleDataByTime(roleDataInfo);
            }
            // DataEngine and the server request are informed in both cases, and the request
            // carries the record's id.
            DataEngine.getInstance(itemView.getContext()).parseDeleteRoleData(roleDataInfo);
            httpsBusiness.deleteRoleData(new long[]{roleDataInfo.getId()});
            notifyDataSetChanged();
        }


    }

    @Override
    public void onSuccess(Object result, Type cmd) {
    }

    @Override
    public void onFailure(String msg, int cmd) {

    }
}
