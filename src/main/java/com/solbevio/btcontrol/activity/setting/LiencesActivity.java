/*
 * Shows the user agreement and privacy policy page in a WebView under the agreement title bar.
 */
package com.solbevio.btcontrol.activity.setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.code.util.LanguageUIUtil;
import com.dalletec.btcontrol.main.R;

/**
 * 用户协议与隐私政策：显示 assets 中按语言选择的协议页面
 */
public class LiencesActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_liences, R.string.logonLiences);
        WebView webView = findViewById(R.id.liences_web);
        // The page address comes from LanguageUIUtil, chosen for the current language.
        webView.loadUrl(new LanguageUIUtil(this).getHtml());
    }
}
