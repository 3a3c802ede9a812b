/*
 * Edits a nickname in a dialog whose content is sized by the caller. setText preloads the field,
 * the sure view sends the click to the listener, and getText reads the current input back. The
 * listener runs before dismiss, so getText() still returns what was typed.
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalletec.btcontrol.view_library.R;

/**
 * Nickname editor. OK notifies the listener and closes the dialog; cancel only closes it.
 */
public class NickNameDialog extends BaseDialog implements View.OnClickListener {
    private EditText edit;
    private View sure;

    public NickNameDialog(Context context, int width, int height) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_nick_name, null);
        // Content is sized by the caller's width and height through explicit LayoutParams.
        dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));
        edit = view.findViewById(R.id.nick_name_edit);
        sure = view.findViewById(R.id.nick_name_sure);
        sure.setOnClickListener(this);
        view.findViewById(R.id.nick_name_cancel).setOnClickListener(this);
    }

    public void setText(String text) {
        edit.setText(text);
        // Puts the cursor after the preloaded text, so typing continues at its end.
        edit.setSelection(edit.getText().length());
    }

    public String getText() {
        return edit.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Only the sure view reaches the listener; the cancel view only dismisses.
        if (v == sure) {
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        }
        dismiss();
    }
}
