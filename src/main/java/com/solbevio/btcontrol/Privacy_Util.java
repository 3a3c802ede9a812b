/*
 * Sets up the registration screen's privacy line, in which a fixed character range becomes a link
 * to the licence screen. It also forwards every change of the consent checkbox to a
 * DilogClickListener, with checked mapped to sure and unchecked to canle. Call init once with the
 * views before any toggles, because the listener field is only set there.
 */
package com.solbevio.btcontrol;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solbevio.code.util.LanguageUIUtil;
import com.dalletec.btcontrol.main.R;

public class Privacy_Util implements CompoundButton.OnCheckedChangeListener {
    private DilogClickListener dilogClickListener;

    public void init(Context context, TextView privacyProtocolTxt, CheckBox cbox, DilogClickListener dilogClickListener) {

        this.dilogClickListener = dilogClickListener;

        SpannableStringBuilder ssb = new SpannableStringBuilder(context.getString(R.string.register_privacy_protocol_txt));
        ClickableSpan agreement = new TextViewSpan1(context);
        // The offsets index into register_privacy_protocol_txt for the current language. If a
        // string is shortened below the end offset, setSpan throws.
        if (LanguageUIUtil.getInstance(context).isChinese()) {
            ssb.setSpan(agreement, 7, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ssb.setSpan(agreement, 29, 54, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        privacyProtocolTxt.setText(ssb);
        privacyProtocolTxt.setMovementMethod(LinkMovementMethod.getInstance());

        // The listener fires only on later changes, so the box's state at this point is not
        // reported.
        cbox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            if (dilogClickListener != null) {
                dilogClickListener.sure();
            }
        } else {
            if (dilogClickListener != null) {
                dilogClickListener.canle();
            }
        }
    }

}
