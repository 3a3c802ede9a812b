/*
 * Shows a list of roles as a four-column grid in a styled dialog and hands the tapped role to an
 * optional listener. The same list feeds both the adapter and the lookup in onItemClick, so a grid
 * position indexes the matching RoleInfo. Tapping a role or the cancel view closes the dialog.
 */
package com.solbevio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbevio.code.listener.OnGridItemClicklisenter;
import com.solbevio.code.util.ImageUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.btcontrol.upscale.adapter.MatchMemberAdapter;
import com.dalletec.btcontrol.view_library.R;

import java.util.ArrayList;

public class RoleGridDialog extends BaseDialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ArrayList<RoleInfo> roleInfos;
    private OnGridItemClicklisenter itemClicklisenter;

    public RoleGridDialog(Context context, ArrayList<RoleInfo> infos, int width, int height) {
        super(context);
        this.roleInfos = infos;

        // Replaces the dialog from BaseDialog with one using dialog_style before content is added;
        // showDialog and dismiss act on this instance.
        dialog = new Dialog(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.item_role_gridview, null);
        dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));

        GridView mGridView = view.findViewById(R.id.role_gridview);
        ImageView cancel = view.findViewById(R.id.role_cancel);

        // Item sizes are given as 50 and 90 dp, converted to pixels for this screen's density.
        mGridView.setAdapter(new MatchMemberAdapter(context, infos, ImageUtil.dip2px(context, 50.0F), ImageUtil.dip2px(context, 90.0F), false));
        mGridView.setNumColumns(4);
        mGridView.setVerticalSpacing(10);
        mGridView.setOnItemClickListener(this);

        cancel.setOnClickListener(this);
    }

    @Override
    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view is registered here, so any click closes.
        dialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener the tap only closes the dialog.
        if (itemClicklisenter != null) {
            itemClicklisenter.onItemClick(roleInfos.get(position), position);
        }
        dialog.dismiss();
    }

    public void setOnGridItemClicklisenter(OnGridItemClicklisenter onGridItemClicklisenter) {
        this.itemClicklisenter = onGridItemClicklisenter;
    }
}
