/*
 * Shows the item_token_view layout in BaseDialog's dialog with a single confirm view; tapping it
 * forwards the click to onClickListener, if set, and then dismisses.
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.view_library.R;

public class TokenDialog extends BaseDialog implements View.OnClickListener {

    private CustomTextView sure;

    public TokenDialog(Context context, int width, int height) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.item_token_view, null);
        dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));

        sure = view.findViewById(R.id.tip_sure);

        sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it sees the dialog still open.
        if (v == sure) {
            if (onClickListener != null) {
                onClickListener.onClick(sure);
            }
        }
        dismiss();
    }

}
