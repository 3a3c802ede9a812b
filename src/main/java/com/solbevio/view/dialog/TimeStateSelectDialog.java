/*
 * Offers three repeat options in a full-screen popup and reports the chosen one as a string
 * resource id through the inherited onChangedListener. Every click dismisses the popup; the two
 * cancel views close it without a callback.
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalletec.btcontrol.view_library.R;

public class TimeStateSelectDialog extends BasePopudialog implements View.OnClickListener {
    private Context mContext;
    private View rootView;

    private ViewHolder mHolder;

    public TimeStateSelectDialog(Context context) {
        super(context);
        mContext = context;
        initRootView();
    }

    private void initRootView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.item_time_state_select_view, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.popwindow_anim_style);

        mHolder = new ViewHolder();
        mHolder.cancle = rootView.findViewById(R.id.item_time_cancle);
        mHolder.state1 = rootView.findViewById(R.id.item_time_state_1);
        mHolder.state2 = rootView.findViewById(R.id.item_time_state_2);
        mHolder.state3 = rootView.findViewById(R.id.item_time_state_3);
        mHolder.timeCancle = rootView.findViewById(R.id.item_time_state_cancle);

        mHolder.cancle.setOnClickListener(this);
        mHolder.state1.setOnClickListener(this);
        mHolder.state2.setOnClickListener(this);
        mHolder.state3.setOnClickListener(this);

        mHolder.timeCancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each option view to its id: state1 to justOne, state2 to everyDay, state3 to
        // monToFri. The receiver gets the id, not the text.
        if (v == mHolder.state1) {
            if (onChangedListener != null) {
                onChangedListener.OnChanged(v, R.string.justOne);
            }
        } else if (v == mHolder.state2) {
            if (onChangedListener != null) {
                onChangedListener.OnChanged(v, R.string.everyDay);
            }
        } else if (v == mHolder.state3) {
            if (onChangedListener != null) {
                onChangedListener.OnChanged(v, R.string.monToFri);
            }
        }
        // Runs after the callback, so the listener sees the choice before the popup closes; with
        // no listener set the popup still closes.
        dismiss();
    }

    class ViewHolder {
        View cancle;
        TextView state1;
        TextView state2;
        TextView state3;

        TextView timeCancle;
    }
}
