/*
 * Shows a privacy-terms dialog that the user cannot dismiss by backing out. Its text contains a
 * clickable range, through TextViewSpan1, that opens the licence screen. Either button reports its
 * choice to the DilogClickListener and then closes the dialog. Everything is wired in the
 * constructor, so the dialog is ready as soon as it is built.
 */
package com.solbevio.btcontrol;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solbevio.code.util.LanguageUIUtil;
import com.dalletec.btcontrol.main.R;

/**
* 用户隐私条款的对话框
*/
public class PrivacyPermissionDilog extends Dialog implements View.OnClickListener{
    private DilogClickListener dilogClickListener;
    private TextView yisiUserTv,agreeTv, disAgreeTv;
    private Context context;

    public PrivacyPermissionDilog(@NonNull Context context, DilogClickListener dilogClickListener) {
        super(context, R.style.mydialog);
        this.context = context;
        this.dilogClickListener = dilogClickListener;
        View root = LayoutInflater.from(getContext()).inflate( R.layout.privacy_permission_dilog, null);
        initView(root);
        // With cancel turned off, the back key and taps outside do nothing, so only the two
        // buttons can end the dialog.
        setCancelable(false);
        setContentView(root);
    }

    private void initView(View root) {
        yisiUserTv = root.findViewById(R.id.connect_tv);
        agreeTv = root.findViewById(R.id.agree_tv);
        disAgreeTv = root.findViewById(R.id.dis_agree_tv);

        SpannableStringBuilder ssb = new SpannableStringBuilder(root.getContext().getString( R.string.dilog_privacy_protocol_txt1));
        ClickableSpan agreement = new TextViewSpan1(context);
        // The span bounds are fixed character offsets into the localized string.
        // SpannableStringBuilder.setSpan throws if the end offset is past the text length, so
        // editing either string resource means updating these numbers.
        if (LanguageUIUtil.getInstance(context).isChinese()) {
            ssb.setSpan(agreement, 37, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ssb.setSpan(agreement, 63, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        yisiUserTv.setText(ssb);
        // Taps only reach ClickableSpan.onClick when LinkMovementMethod is set; with plain text
        // the link would draw but do nothing.
        yisiUserTv.setMovementMethod(LinkMovementMethod.getInstance());

        agreeTv.setOnClickListener(this);
        disAgreeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click that is not on agreeTv counts as decline, since only agreeTv and disAgreeTv
        // register this listener.
        if(view==agreeTv){
            if (dilogClickListener != null) {
                dilogClickListener.sure();
            }
        }else{
            if (dilogClickListener != null) {
                dilogClickListener.canle();
            }
        }
        // The dialog closes after either choice, and also when no listener was given.
        dismiss();
    }
}
