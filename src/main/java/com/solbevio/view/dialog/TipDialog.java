/*
 * Asks the user to confirm a message in a dialog whose content is sized by the caller. The caller
 * sets the message and the right button label through the setters before showing the dialog.
 * Clicks on either button land in onClick, which dismisses every time.
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletec.btcontrol.view_library.R;

/**
 * Confirm dialog: a message, a cancel button and a right button. The right button notifies the
 * listener and then closes the dialog; cancel only closes it.
 */
public class TipDialog extends BaseDialog implements View.OnClickListener {
    private TextView text;
    private TextView cancel;
    private TextView sure;

    public TipDialog(Context context, int width, int height) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
        // The caller's width and height are applied to the content through explicit LayoutParams.
        dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));
        text = view.findViewById(R.id.tip_dialog_text);
        cancel = view.findViewById(R.id.tip_dialog_cancel);
        sure = view.findViewById(R.id.tip_dialog_sure);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    public void setText(int resId) {
        // Takes a string resource id; the String overload below sets literal text instead.
        text.setText(resId);
    }

    public void setText(String str) {
        text.setText(str);
    }

    /**
     * Only the label of the right button is settable; the cancel button keeps its layout text.
     */
    public void setRightButtonText(int resId) {
        sure.setText(resId);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it still sees the dialog as showing.
        if (v == sure && onClickListener != null) {
            onClickListener.onClick(v);
        }
        dismiss();
    }
}
