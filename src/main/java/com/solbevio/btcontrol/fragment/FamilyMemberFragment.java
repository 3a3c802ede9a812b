/*
 * Shows the family's roles as a grid of cards and lets the user open, add or delete them.
 * onCreateView inflates the layout, binds the views and sizes each card from the screen width.
 * onResume then reloads every role from DataEngine and builds a fresh adapter, so changes made in
 * other screens appear on return. The edit label toggles the adapter's delete mode. A grid tap
 * either opens the add screen, opens the member screen, or, in delete mode, asks for confirmation,
 * deletes the role on the server and then removes it locally.
 */
package com.solbevio.btcontrol.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbevio.btcontrol.activity.family.FamilyMemberActivity;
import com.solbevio.btcontrol.activity.family.RoleAddActivity;
import com.solbevio.btcontrol.adapter.FamilyMemberAdapter;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.btcontrol.newversion.utils.FontUtils;
import com.solbevio.btcontrol.newversion.view.fragment.BaseFragment;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.dialog.LoadDialog;
import com.solbevio.view.dialog.TipDialog;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 成员列表
 */
public class FamilyMemberFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{

    private static final String TAG = "FamilyMemberFragment";

    private LoadDialog mLoadDialog;

    private View mParentView;

    private ViewHolder mViewHolder;

    private FamilyMemberAdapter memberAdapter;

    private TipDialog mDeleteDialog;

    private DataEngine mDataEngine;

    /**
     * Loaded in initValue; grid positions below the last one index straight into this list, and a
     * confirmed delete removes the entry at that position.
     */
    private ArrayList<RoleInfo> mRoleInfos;//所有角色

    /**
     * Card width in pixels, set in onCreateView before onResume builds the adapter that uses it.
     */
    private int width;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_family_member, container, false);
        initView();
        // Each card is a third of the screen width minus 8 px. On a 1080 px wide screen that is
        // 360 - 8 = 352 px, and initValue makes the card 1.4 times as tall, 492 px after the int
        // cast.
        DisplayMetrics dm = new DisplayMetrics();
        instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels / 3 - 8;
        return mParentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        initValue();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the delete confirmation so it is not left open while the fragment is paused.
        cancel();
    }

    private void cancel() {
        if(mDeleteDialog != null){
            mDeleteDialog.dismiss();
        }
    }

    private void initValue() {
        // Runs on every resume, so roles added or edited in the screens this fragment opens show
        // up on return; mDataEngine is already set because initView ran in onCreateView.
        mRoleInfos = mDataEngine.findRoleALL();
        int mainRoleId = mDataEngine.getMainRole().getId();
        mLoadDialog = LoadDialog.getShowDialog(instance);
        memberAdapter = null;
        // A new adapter replaces the old one each time, built from the current list, the card size
        // and the main role's id.
        memberAdapter = new FamilyMemberAdapter(instance,mRoleInfos, width, (int) (width * 1.4f),mainRoleId);
        mViewHolder.gridView.setAdapter(memberAdapter);
        mViewHolder.gridView.setOnItemClickListener(this);
    }

    private void initView() {
        mViewHolder = new ViewHolder();
        mViewHolder.gridView = mParentView.findViewById(R.id.family_gridview);
        mViewHolder.editerTv = mParentView.findViewById(R.id.editer_tv);
        mViewHolder.emptyBg = mParentView.findViewById(R.id.family_empty_bg);
        mViewHolder.title = mParentView.findViewById(R.id.title_tv);
        mViewHolder.titleLl = mParentView.findViewById(R.id.title_ll);
        mViewHolder.titleLl.setPadding(0,ScreenUtils.getStatusBarHeight(getActivity()),0,6);
        mViewHolder.editerTv.setVisibility(View.VISIBLE);
        mViewHolder.title.setText(getString(R.string.menuFamily));
        mViewHolder.editerTv.setText(getString(R.string.edit));
        FontUtils.setNumTypeFace(instance, mViewHolder.title);
        FontUtils.setTextTypeFace(instance, mViewHolder.editerTv);
        mViewHolder.editerTv.setOnClickListener(this);
        mViewHolder.gridView.setOnItemClickListener(this);
        mDataEngine = DataEngine.getInstance(instance);
    }
    @Override
    public void onClick(View v) {
        // Flips the adapter's delete mode and shows the label for the way back: cancel while
        // deleting, edit otherwise.
        if(v == mViewHolder.editerTv){
            if(memberAdapter.isDeleteable()){
                memberAdapter.setDeleleable(false);
                mViewHolder.editerTv.setText(getString(R.string.edit));
            }else{
                memberAdapter.setDeleleable(true);
                mViewHolder.editerTv.setText(getString(R.string.cancel));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last grid position is handled as the add action rather than as a role; delete mode
        // is switched off first, whether or not the add screen then opens.
        if (position == memberAdapter.getCount() - 1) {
            setDeleteState();
            // Adding stops once more than seven roles are stored: with eight, the message is shown
            // and the add screen never opens.
            if( mDataEngine.findRoleALL().size() > 7 ){
                print( getString(R.string.myselfNoAdd));
                return;
            }
            startActivity(new Intent(instance, RoleAddActivity.class));
            instance.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        } else {
            // In delete mode a role tap asks for confirmation; otherwise the tapped role is passed
            // to the member screen under RoleInfo.ROLE_KEY.
            if (memberAdapter.isDeleteable()) {
                    onDeleteDialog(position);
            } else {
                Intent intent = new Intent(instance , FamilyMemberActivity.class);
                intent.putExtra(RoleInfo.ROLE_KEY , mRoleInfos.get(position));
                startActivity(intent);
                instance.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
            }

        }
    }

    private void setDeleteState(){
        memberAdapter.setDeleleable(false);
        mViewHolder.editerTv.setText(getString(R.string.edit));
    }

    private void closeLoadDialog(){
        if(mLoadDialog != null){
            mLoadDialog.dismiss();
        }
    }

    private void onDeleteDialog(final int position) {
        // The dialog is built once, at 80 percent of the grid's current width, and then reused.
        // Its click listener is replaced on every call so the confirm button acts on the position
        // just tapped.
        if(mDeleteDialog == null){
            mDeleteDialog = new TipDialog(instance,(int) (mViewHolder.gridView.getWidth() * 0.8f),ViewGroup.LayoutParams.WRAP_CONTENT);
            mDeleteDialog.setText(R.string.memberDeleteTip);
        }
        mDeleteDialog.showDialog();
        mDeleteDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sends the delete request for the role's id and shows the loading
                // dialog; the list changes only in onSuccess, after the server answers.
                HttpsBusiness https = new HttpsBusiness(instance);
                https.deleteRole(mRoleInfos.get(position).getId());
                mLoadDialog.show();
                https.setApiImplListener(new ApiImplListener() {
                    @Override
                    public void onSuccess(Object data, Type dataType) {
                        closeLoadDialog();
                        // Marks the role with state 1 before DataEngine clears it and its data,
                        // then drops it from the list and redraws the grid.
                        RoleInfo role = mRoleInfos.get(position);
                        role.setCurrent_state(1);
                        mDataEngine.clearRoleAndRoleData(role);
                        mRoleInfos.remove(position);
                        memberAdapter.notifyDataSetChanged();
                        print( getString(R.string.deleted));
                    }

                    @Override
                    public void onFailure(String msg, int resultCode) {
                        // On failure the server's message is shown and the role stays in the list.
                        print( msg);
                        closeLoadDialog();
                    }
                });
            }
        });
    }

    private class ViewHolder {
        public LinearLayout titleLl;
        public ImageView emptyBg;
        public TextView title;
        public GridView gridView;
        public TextView editerTv;
    }
}
