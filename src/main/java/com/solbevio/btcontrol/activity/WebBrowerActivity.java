/*
 * Shows a web page inside the app. The opening intent carries a string array with the URL at index
 * 0 and the title at index 1. initView then sets up two WebViews, one for content and one that
 * plays a loading gif, plus a failure image. The WebViewClient keeps every link in the content
 * view, toggles the loading view on page start and finish, and swaps in the failure image on
 * error; tapping that image reloads webUrl.
 */
package com.solbevio.btcontrol.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.NetWorkUtil;
import com.dalletec.btcontrol.main.R;

/**
 * 浏览器
 *
 */
public class WebBrowerActivity extends CommonActivity{

    private static final String TAG = WebBrowerActivity.class.getSimpleName();

    public static final String WEB_INTENT_FLAG = "webUrl";

    private ViewHolder mViewHolder;
    /**
     * The start URL is kept so a retry after an error reloads the first page, not the last link
     * followed.
     */
    private String webUrl = "";

    private static final String APP_CACAHE_DIRNAME = "/webcache";//缓冲路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] url = getIntent().getStringArrayExtra(WEB_INTENT_FLAG);
        // Without the extra no layout or views are set, so mViewHolder stays null; the client
        // callbacks and onOtherClick check for that.
        if(url == null) {
            return;
        }
        // The array must hold at least two entries, since index 1 is read as the title.
        setContentSubView(R.layout.activity_web_brower,url[1]);
        //url[0] 为url
        webUrl = url[0];
        initView();
    }

    private void initView(){
        mViewHolder = new ViewHolder();
        mViewHolder.webView = findViewById(R.id.webView);
        mViewHolder.progressBar = findViewById(R.id.web_progressbar);
        mViewHolder.progressBar.setBackgroundColor(Color.TRANSPARENT);
        // The loading WebView is made fully transparent so only its gif shows.
        mViewHolder.progressBar.getBackground().setAlpha(0);
        mViewHolder.loadFailedView = findViewById(R.id.web_failed);
        mViewHolder.loadFailedView.setOnClickListener(this);
        initWebView();
        loadUrl(webUrl);
        mViewHolder.webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading into the same view and returning true keeps navigation inside this
                // screen.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mViewHolder != null) {
                    mViewHolder.progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mViewHolder != null) {
                    // Each page start shows the content and loading views again and hides the
                    // failure image, which is how a retry restores the screen.
                    setProgressBar();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                if (mViewHolder != null) {
                    // A failed load leaves only the refresh image visible.
                    mViewHolder.webView.setVisibility(View.GONE);
                    mViewHolder.progressBar.setVisibility(View.GONE);
                    mViewHolder.loadFailedView.setVisibility(View.VISIBLE);
                    mViewHolder.loadFailedView.setImageResource(R.mipmap.web_refresh);
                }

            }

        });
    }

    /**
     * Protected so subclasses can load another URL; it needs initView to have run first.
     */
    protected void loadUrl(String url) {
        LogUtil.i(TAG, "URL: " + url);
        mViewHolder.webView.loadUrl(url);
    }

    private void setProgressBar() {
        mViewHolder.progressBar.setVisibility(View.VISIBLE);
        // Renders inline HTML whose only content is the load.gif asset on a transparent
        // background.
        mViewHolder.progressBar.loadDataWithBaseURL(null,
                "<HTML><body style='background-color: transparent'><div style='background-color: transparent' align=center><IMG style='background-color: transparent' src='file:///android_asset/load.gif'/></div></body></html>",
                "text/html", "UTF-8", null);
        mViewHolder.webView.setVisibility(View.VISIBLE);
        mViewHolder.loadFailedView.setVisibility(View.GONE);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class ViewHolder {
        WebView webView;
        WebView progressBar;
        ImageView loadFailedView;
    }

    private void initWebView() {
        //支持js
        mViewHolder.webView.getSettings().setJavaScriptEnabled(true);
        //设置编码
        mViewHolder.webView.getSettings().setDefaultTextEncodingName("utf-8");
        //若没有网络，则使用默认缓存模式
        if (!NetWorkUtil.isNetworkConnected(this)) {
            mViewHolder.webView.getSettings().setCacheMode(
                    WebSettings.LOAD_DEFAULT);

        }
        mViewHolder.webView.getSettings().setDomStorageEnabled(true);
        mViewHolder.webView.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
        LogUtil.i(TAG, "cacheDirPath=" + cacheDirPath);
    }

    /**
     * The failure image is the only view given this click listener here, so a tap retries the
     * start URL.
     */
    @Override
    protected void onOtherClick(View view) {
        if (mViewHolder != null) {
            loadUrl(webUrl);
        }
    }


}
