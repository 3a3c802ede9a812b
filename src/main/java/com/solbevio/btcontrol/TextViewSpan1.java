/*
 * A clickable text span that draws underlined in the activityBackground colour and opens
 * LiencesActivity from its stored Context when tapped. Both privacy texts use it as their link.
 */
package com.solbevio.btcontrol;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solbevio.btcontrol.activity.setting.LiencesActivity;
import com.dalletec.btcontrol.main.R;

public class TextViewSpan1 extends ClickableSpan {
    private Context context;
    public TextViewSpan1(Context context){
        this.context  = context;
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour is read from the context's resources on each draw-state update, so it follows
        // theme or configuration resources.
        ds.setColor(context.getResources().getColor(R.color.activityBackground));
        ds.setUnderlineText(true); //设置下划线
    }

    @Override
    public void onClick(View widget) {
        // The stored Context starts the activity; the tapped widget is not used.
        Intent intent = new Intent(context, LiencesActivity.class);
        context.startActivity(intent);
    }
}
