/*
 * Lets the user choose a photo source in a dialog whose content is sized by the caller. Clicks on
 * the camera, album and cancel views come to onClick. Picking a source records it in mode before
 * the listener runs, so the listener can read getMode().
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalletec.btcontrol.view_library.R;

/**
 * Avatar source chooser. getMode() is 0 for the camera and 1 for the album; either option
 * notifies the listener and closes the dialog, cancel only closes it.
 */
public class HeadPhotoDialog extends BaseDialog implements View.OnClickListener {
    private View camera;
    private View album;
    private int mode;

    public HeadPhotoDialog(Context context, int width, int height) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_head_photo, null);
        // addContentView with explicit LayoutParams gives the content the caller's width and
        // height, which BaseDialog.addView does not do.
        dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));
        camera = view.findViewById(R.id.head_photo_camera);
        album = view.findViewById(R.id.head_photo_album);
        camera.setOnClickListener(this);
        album.setOnClickListener(this);
        view.findViewById(R.id.head_photo_cancel).setOnClickListener(this);
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onClick(View v) {
        if (v == camera || v == album) {
            // Set before the listener call so that getMode() already returns the new choice inside
            // it.
            mode = v == camera ? 0 : 1;
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        }
        dismiss();
    }
}
