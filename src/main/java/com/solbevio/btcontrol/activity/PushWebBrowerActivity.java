/*
 * Web browser screen that is reused for new intents: a fresh URL array reloads the page in place,
 * and back closes the screen.
 */
package com.solbevio.btcontrol.activity;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * 网页浏览，收到新的Intent时重新加载其中的url
 *
 */
public class PushWebBrowerActivity extends WebBrowerActivity {


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String[] url = intent.getStringArrayExtra(WEB_INTENT_FLAG);
        if(url != null) {
            //url[0] 为url
            loadUrl(url[0]);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes; repeated key events from a held key go to the parent
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

}
