/*
 * Device settings screen with three actions: unbinding the scale after a confirmation, opening
 * DeviceInfoActivity, and going back. initView finds the rows and gives all three the same
 * onClick, which tells them apart by view identity. Unbinding and back both end by finishing the
 * host activity.
 */
package com.solbevio.btcontrol.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solbevio.btcontrol.activity.setting.DeviceInfoActivity;
import com.solbevio.btcontrol.newversion.view.fragment.BaseFragment;
import com.solbevio.code.business.ScaleParser;
import com.solbevio.code.engine.CsBtEngine;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.view.dialog.TipDialog;
import com.dalletec.btcontrol.main.R;

public class DeviceFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "DeviceFragment";
    private DataEngine mDataEngine;
    private CsBtEngine mCsBtEngine;
    private TipDialog mTipDialog;


    private class ViewHolder {
        RelativeLayout unbound;
        RelativeLayout info;
        ImageView back;
        LinearLayout titleLl;

    }

    private ViewHolder mViewHolder;

    @Override
    public void onClick(View v) {
        // The confirm dialog is built on the first tap, at 80% of the info row's width, so a 1000
        // px row gives 800 px; later taps only show it again.
        if (v == mViewHolder.unbound) {
            if (mTipDialog == null) {
                mTipDialog = new TipDialog(getContext(), (int) (mViewHolder.info.getWidth() * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
                mTipDialog.setText(R.string.settingDeviceUnboundTip);
                mTipDialog.setRightButtonText(R.string.unbound);
                mTipDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Teardown order: set Bluetooth state 0, stop searching and
                        // auto-connecting, close the GATT connection, then replace the bound scale
                        // with an empty ScaleInfo. Only then are the dialog and the activity
                        // closed.
                        ScaleParser.getInstance(getActivity()).setBluetoothState(0);
                        mCsBtEngine.stopSearch();
                        mCsBtEngine.stopAutoConnect();
                        mCsBtEngine.closeGATT(true);
                        ScaleParser.getInstance(getActivity()).setScale(new ScaleInfo());
                        mTipDialog.dismiss();
                        instance.finish();
                    }
                });
            }
            mTipDialog.showDialog();

        } else if (v == mViewHolder.info) {
            // Device details live in their own activity, opened with the same slide animation the
            // profile screen uses.
            Intent intent = new Intent(getContext(), DeviceInfoActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else if (v == mViewHolder.back) {
            instance.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_device, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mCsBtEngine = CsBtEngine.getInstance(getContext());
        mDataEngine = DataEngine.getInstance(getContext());
        mViewHolder = new ViewHolder();
        mViewHolder.unbound = view.findViewById(R.id.device_unbound);
        mViewHolder.info = view.findViewById(R.id.device_info);
        mViewHolder.back = view.findViewById(R.id.setting_back);
        mViewHolder.titleLl = view.findViewById(R.id.title_ll);
        mViewHolder.titleLl.setPadding(0, 0, 0, 0);
        mViewHolder.unbound.setOnClickListener(this);
        mViewHolder.info.setOnClickListener(this);
        mViewHolder.back.setOnClickListener(this);

    }


    @Override
    public void onPause() {
        super.onPause();
    }
}
