/*
 * Shows the splash screen. On create it makes sure the SD download folder exists and, for a
 * logged-in account whose data is loaded, syncs role data. Each resume runs setBootImage, which,
 * when a scale is bound over Bluetooth, looks for a company boot image first in the memory cache
 * and then on file. With no image it leaves at once; with one it shows the image for TIME_OUT ms
 * first. toActivity then opens the main screen or the logon screen and finishes this one, and
 * pressing back ends the process.
 */
package com.solbevio.btcontrol.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.solbevio.btcontrol.activity.account.LogonActivity;
import com.solbevio.btcontrol.newversion.utils.Account;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.code.business.ImageBusiness;
import com.solbevio.code.business.ScaleParser;
import com.solbevio.code.business.SyncBusiness;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.CacheUtil;
import com.solbevio.code.util.FileUtil;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.NetWorkUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.mode.json.JsonProductInfo;
import com.dalletec.btcontrol.main.R;

import java.util.Map;

/**
 * 引导界面
 *
 */
public class InitActivity extends Activity {

    private static final String TAG = InitActivity.class.getSimpleName();

    /**
     * Milliseconds the boot image stays on screen before toActivity runs.
     */
    private static final int TIME_OUT = 2000;
    /**
     * 是否是返回键退出
     */
    private boolean isKeyBack;
    /**
     * 开机广告
     */
    private ImageView boot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        boot = findViewById(R.id.boot_img);
        // Only creates the folder; the boot image itself is set on resume.
        initBoot();
        //已登录且数据已加载时同步角色数据
        if (DataEngine.getInstance(this).isAccountLogined()) {
            if (Account.getInstance(this).isCurrentAccountDataLoaded()) {
                SyncBusiness.getInstance(this).syncRoleData();
            }
        }

    }

    /**
     * 判断SD卡下载目录，不存在则创建
     */
    public void initBoot() {
        String filePath = "/dalletec/download/";
        if (!FileUtil.isFileExist(filePath)) {
            LogUtil.i(TAG, "目录不存在,准备创建...");
            FileUtil.createSDDir(filePath);
        }
    }


    /**
     * The image name is built from the product entry keyed by the bound scale's product id. For
     * example, company id 5 and screen mode x give cbootimg-5/x, and the cache key drops the
     * slash, giving cbootimg-5x.
     */
    private void setBootImage() {
        Bitmap bootBm = null;
        if (DataEngine.getInstance(this).isBluetoothBounded()) {
            Map<String, JsonProductInfo> maps = PrefsUtil.getInstance(this).getProductMap();
            String name = "";
            if (maps != null) {
                JsonProductInfo info = maps.get("" + ScaleParser.getInstance(this).getScale().getProduct_id());
                if (info != null) {
                    name = "cbootimg" + "-" + info.getCompany_id() + "/"
                            + ScreenUtils.getScreenMode(this);
                }
            }
            if (NetWorkUtil.isNetworkConnected(this)) {
                // A fresh download is only requested when online; the cache lookups below run
                // either way.
                new ImageBusiness(this).getImage(name);
            }

            //取出
            CacheUtil cacheUtil = CacheUtil.getInstance(this);
            bootBm = cacheUtil.getBitmapFromMemCache(name.replace("/", ""));
            if (bootBm == null) {
                bootBm = cacheUtil.getImageFromFile(name.replace("/", ""));
            }
        }

        // When nothing was found, including when no scale is bound, navigation happens at once and
        // without the slide animation.
        if (bootBm == null) {
            toActivity(false);
        } else {
            //设置到view中
            boot.setImageBitmap(bootBm);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips navigation if back was pressed during the delay, or if an earlier
                    // resume has already left this screen.
                    if (!isKeyBack && !isFinishing()) {
                        toActivity(true);
                    }
                }
            }, TIME_OUT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isKeyBack = true;
            // Ends the whole process; isKeyBack also stops a pending delayed navigation from
            // starting.
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the image lookup and navigation can repeat if the screen is
        // resumed again before finishing.
        init();
    }

    /**
     * 启动其他activity,并增加动画
     */
    private void toActivity(boolean hasInAnim) {

        DataEngine dataEngine = DataEngine.getInstance(this);
        Intent intent = new Intent();

        // Only a logged-in account with a main role reaches NewMainActivity; every other case goes
        // to LogonActivity.
        if (dataEngine.isAccountLogined()) {
            if (dataEngine.hasMainRole()) {
                intent.setClass(this, NewMainActivity.class);
            } else {
                intent.setClass(this, LogonActivity.class);
            }
        } else {
            intent.setClass(this, LogonActivity.class);
        }
        startActivity(intent);
        // Finishing here keeps this splash screen out of the back stack.
        finish();
        if (hasInAnim) {
            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
        }

    }


    private void init() {
        //判断蓝牙，设置开机广告
        setBootImage();
    }


}
