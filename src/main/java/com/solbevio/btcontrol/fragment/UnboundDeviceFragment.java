/*
 * Fills the screen shown when no device is bound, offering a way to bind one or to leave. initView
 * finds the header controls, clears the title bar's padding, sets its background colour and routes
 * all three clicks to onClick.
 */
package com.solbevio.btcontrol.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbevio.btcontrol.newversion.view.fragment.BaseFragment;
import com.solbevio.btcontrol.upscale.BoundDeviceActivity;
import com.dalletec.btcontrol.main.R;

public class UnboundDeviceFragment extends BaseFragment implements View.OnClickListener{
    private ViewHolder mViewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_device_unbound,container,false);
        initView(view);
        return view;
    }

    private void initView(View view){
        mViewHolder = new ViewHolder();
        mViewHolder.about = view.findViewById(R.id.about_okok);
        mViewHolder.bound = view.findViewById(R.id.bound_okok);
        mViewHolder.back = view.findViewById(R.id.setting_back);
        mViewHolder.titleLl = view.findViewById(R.id.title_ll);
        // No status-bar padding is added here, unlike the settings and family headers.
        mViewHolder.titleLl.setPadding(0,0,0,0);
        mViewHolder.titleLl.setBackgroundColor(getResources().getColor(R.color.activityBackground));
        mViewHolder.about.setOnClickListener(this);
        mViewHolder.bound.setOnClickListener(this);
        mViewHolder.back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The bind row starts BoundDeviceActivity and finishes the host activity so it is not left
        // beneath the new screen; the back icon only finishes the host.
        if(v == mViewHolder.about){

        }else if(v == mViewHolder.bound){
            startActivity(new Intent(getContext(),BoundDeviceActivity.class));
            instance.finish();
            getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        }else if(v == mViewHolder.back){
            instance.finish();
        }
    }
    private class ViewHolder{
        public LinearLayout titleLl;
        public TextView about;
        public TextView bound;
        public ImageView back;
    }
}
