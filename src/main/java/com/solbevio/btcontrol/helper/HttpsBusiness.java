/*
 * Extends ApiImpl with the app's reaction to an expired token and with screenshot sharing. The
 * constructor builds a TokenDialog whose button opens LoginActivity. onTokenOver shows that dialog
 * when the context is a live Activity, and showTokenDialog shows it on request. onShare renders a
 * view or activity to a bitmap, saves it as a JPEG and hands the file to the share helper.
 */
package com.solbevio.btcontrol.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.Toast;

import com.solbevio.btcontrol.activity.account.LoginActivity;
import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.util.FileUtil;
import com.solbevio.code.util.ImageUtil;
import com.solbevio.code.util.NewShareUtil;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.view.dialog.TokenDialog;
import com.dalletec.btcontrol.main.R;

/*
 * HTTPS相关业务
 * */
public class HttpsBusiness extends ApiImpl {

    private TokenDialog mTokenDialog;
    private Context context;
    private int width;

    public HttpsBusiness(final Context context) {
        super(context);
        this.context = context;
        // Display width in pixels; the dialog is sized to 80% of it, e.g. 1080 px gives 864 px.
        width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(); //定义宽度
        mTokenDialog = new TokenDialog(context, (int) (width * 0.8F), ViewGroup.LayoutParams.WRAP_CONTENT);
        mTokenDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTokenDialog != null) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    // startActivity accepts any Context, but the slide transition can only be
                    // applied when the context is an Activity.
                    if (context instanceof Activity){
                        ((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                    mTokenDialog.dismiss();
                }
            }
        });
    }

    /**
     * Token过期回调
     */
    @Override
    protected void onTokenOver() {
        super.onTokenOver();
        // Recreates the dialog at the same 80% width if the field is null.
        if (mTokenDialog == null) {
            mTokenDialog = new TokenDialog(context, (int) (width * 0.8F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Showing a dialog on a destroyed Activity fails, so the dialog appears only while the
        // Activity is alive; other contexts get no dialog.
        if (context instanceof Activity && !((Activity) context).isDestroyed()) {
            mTokenDialog.showDialog();
        }
    }

    public void showTokenDialog() {
        if (mTokenDialog != null) {
            mTokenDialog.showDialog();
        }
    }

    /**
     * Captures the scroll view content when one is given, otherwise the whole activity, then
     * shares it as a JPEG file.
     */
    public void onShare(Activity context, ScrollView scrollView) {
        Bitmap bmp = null;
        if (scrollView != null) {
            bmp = ScreenUtils.oneKeyShoot(scrollView);
        } else {
            bmp = ScreenUtils.oneKeyShoot(context);
        }
        // Every share writes the same file name, so each call overwrites the previous share.jpg
        // before it is passed on.
        ImageUtil.savePhotoToSDCard(bmp, FileUtil.PATH_PICTURE, "share.jpg");
        NewShareUtil.toShare(context, FileUtil.PATH_PICTURE + "/share.jpg");
    }

    /**
     * Posts the toast to the UI thread so it can be called from background callbacks; the context
     * must be an Activity or the cast throws.
     */
    private void show(final int text){
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
