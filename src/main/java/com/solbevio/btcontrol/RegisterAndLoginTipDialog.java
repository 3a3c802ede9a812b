/*
 * Shows a prompt with cancel, login and register controls inside a Dialog that it builds itself
 * and stores in the inherited dialog field. The content view is sized to the given width and
 * height. Login and register start their activities with a slide-in animation and register the
 * calling Activity with ActivityBusiness. Every control closes the prompt. A LoadDialog is fetched
 * when the prompt is built and dismissed when the inner dialog is cancelled.
 */
package com.solbevio.btcontrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbevio.btcontrol.activity.account.LoginActivity;
import com.solbevio.btcontrol.activity.account.RegisterActivity;
import com.solbevio.code.business.ActivityBusiness;
import com.solbevio.view.dialog.BaseDialog;
import com.solbevio.view.dialog.LoadDialog;
import com.dalletec.btcontrol.main.R;

public class RegisterAndLoginTipDialog extends BaseDialog implements View.OnClickListener {

    class ViewHolder {

        ImageView cancle;
        TextView login;
        TextView register;

    }

    private ViewHolder mViewHolder;
    /**
     * Keeps the Activity that hosts the prompt; it is needed for startActivity and
     * overridePendingTransition, and it is the Activity registered with ActivityBusiness.
     */
    private Activity instance;
    private LoadDialog mLoadDialog;

    public RegisterAndLoginTipDialog(Activity context, int width, int height) {
        super(context);
        instance = context;

        // Assigns the inherited dialog field, so BaseDialog's own methods act on this styled
        // Dialog.
        dialog = new Dialog(context, R.style.dialog_style);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel (back key or touch outside, if the style allows it) also closes the
                // loading dialog. A button press goes through dismiss instead and does not reach
                // this listener.
                clossLoadDialog();
            }
        });
        mLoadDialog = LoadDialog.getShowDialog(context);
        View root = LayoutInflater.from(context).inflate(R.layout.item_register_login_tip_dialog, null);
        // The width and height are applied as layout parameters to the inflated root, in pixels,
        // unless they are MATCH_PARENT or WRAP_CONTENT constants.
        dialog.addContentView(root, new LinearLayout.LayoutParams(width, height));

        mViewHolder = new ViewHolder();
        mViewHolder.cancle = root.findViewById(R.id.item_r_l_cancle);
        mViewHolder.login = root.findViewById(R.id.item_r_l_login);
        mViewHolder.register = root.findViewById(R.id.item_r_l_register);


        mViewHolder.cancle.setOnClickListener(this);
        mViewHolder.login.setOnClickListener(this);
        mViewHolder.register.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The cancel branch is empty on purpose: the shared dismiss below is all it needs.
        if (v == mViewHolder.cancle) {

        } else if (v == mViewHolder.login) {
            instance.startActivity(new Intent(context, LoginActivity.class));
            instance.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            // The Activity registered here is the caller, not the newly started LoginActivity.
            ActivityBusiness.getInstance().addActivity(instance);
        } else if (v == mViewHolder.register) {
            instance.startActivity(new Intent(context, RegisterActivity.class));
            instance.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            ActivityBusiness.getInstance().addActivity(instance);
        }
        // This runs for all three controls, so the prompt never stays open after a tap.
        this.dismiss();
    }


    /**
     * The null check covers the case where getShowDialog gave back no dialog.
     */
    private void clossLoadDialog() {
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
    }
}
