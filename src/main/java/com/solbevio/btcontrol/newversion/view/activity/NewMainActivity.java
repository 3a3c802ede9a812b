/*
 * Hosts the main screen: four tab fragments in a pager, switched by radio buttons, plus a button
 * that starts scale setup on one of two screens depending on whether a scale is bonded. onCreate
 * registers the activity with ActivityBusiness, builds the views and then the pages, then renews
 * the login if the stored token is near expiry. Last, it opens the Bluetooth scale screen when the
 * starting intent asks for it. A shared Config flag read in onResume brings the user back to the
 * first tab after setup succeeds, and the app exits only on a second back press within two
 * seconds.
 */
package com.solbevio.btcontrol.newversion.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solbevio.btcontrol.fragment.FamilyMemberFragment;
import com.solbevio.btcontrol.fragment.SettingFragment;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.btcontrol.newversion.config.Config;
import com.solbevio.btcontrol.newversion.utils.FontUtils;
import com.solbevio.btcontrol.newversion.view.fragment.NewDynamicFragment;
import com.solbevio.btcontrol.newversion.view.fragment.NewSupportFragment;
import com.solbevio.btcontrol.newversion.view.widget.CustomViewPager;
import com.solbevio.btcontrol.upscale.BluetoothUpScaleActivity;
import com.solbevio.btcontrol.upscale.UpScaleFirstActivity;
import com.solbevio.btcontrol.upscale.base.SimpleActivity;
import com.solbevio.code.business.ActivityBusiness;
import com.solbevio.code.business.ScaleParser;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.ActivityUtil;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.AccountInfo;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewMainActivity extends SimpleActivity implements View.OnClickListener {
    private static final String TAG = "NewMainActivity";
    /**
     * 7 days in milliseconds: 7 × 86400 × 1000 = 604,800,000, which still fits in an int before it
     * is widened to long.
     */
    private static final long TOKEN_OVER_MIN_TIME = 7 * 86400 * 1000;//token过期前多长时间开始更新
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; a press while it is
     * set closes every registered activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    private RadioGroup mTabRg;

    private NewDynamicFragment newDynamicFragment;
    private FamilyMemberFragment newFamilyFragment;
    private NewSupportFragment supportFragment;
    private SettingFragment newSetFragment;

    public LinearLayout mainRootLl;

    private List<Fragment> fragments;

    private RadioButton dashboard, family, support, set;
    private ImageView upScale;

    private CustomViewPager viewPager;

    /**
     * Request code under which the Bluetooth scale screen is started for a result.
     */
    private static final int REQUEST_CODE_BLUETOOTH_UP_SCALE = 91;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityBusiness.getInstance().addActivity(this);
        setContentView(R.layout.activity_base);
        LogUtil.i(TAG, "++onCreate++");
        initView();
        initData();
        tokenCheck();

        // Set by whoever starts this activity; when true, the Bluetooth scale screen opens right
        // after the main screen is built.
        boolean bluetoothUpScale = getIntent().getBooleanExtra("bluetoothUpScale", false);
        if (bluetoothUpScale) {
            bluetoothUpScale();
        }
    }

    public void upScaleFirest() {
        Intent i = new Intent(NewMainActivity.this, UpScaleFirstActivity.class);
        startActivity(i);
    }

    public void bluetoothUpScale() {
        Intent i = new Intent(NewMainActivity.this, BluetoothUpScaleActivity.class);
        startActivityForResult(i, REQUEST_CODE_BLUETOOTH_UP_SCALE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume so the jump to the dashboard happens once per success; clearing
        // the flag stops later resumes from switching tabs again.
        if (Config.upScaleSuccess) {
            // Both the radio group and the pager are moved, so the checked button matches the page
            // shown.
            mTabRg.check(R.id.rb_dashboard);
            viewPager.setCurrentItem(0, false);
            Config.upScaleSuccess = false;
        }
    }

    private void tokenCheck() {
        PrefsUtil prefsUtil = PrefsUtil.getInstance(this);
        long id = prefsUtil.getAccountInfo().getId();
        // An id of 0 is treated as not logged in, so no renewal is tried.
        if (id != 0) {
            long time = System.currentTimeMillis();
            String token_expirytime = prefsUtil.getHeadInfo().getToken_expirytime();
            // An empty or missing expiry skips renewal; a non-numeric value makes parseLong throw.
            if (token_expirytime != null && !token_expirytime.trim().equals("")) {
                long outTime = Long.parseLong(token_expirytime);
                // Renews when the token expires within 7 days. Example: expiry 3 days ahead gives
                // outTime − time ≈ 259,200,000 ≤ 604,800,000, so it logs in again; expiry 10 days
                // ahead does not.
                if (outTime - time <= TOKEN_OVER_MIN_TIME || time >= outTime) {
                    AccountInfo accountInfo = prefsUtil.getAccountInfo();
                    final HttpsBusiness business = new HttpsBusiness(this);
                    // Logs in again with the stored email and the MD5 of the stored password,
                    // which should return a fresh token.
                    business.login(accountInfo.getEmail(), null, null, null, StandardUtil.md5(accountInfo.getPassword()), "");
                    business.setApiImplListener(new ApiImplListener() {
                        @Override
                        public void onFailure(String msg, int code) {
                            // Only error code 105 gets a dialog; other failures and any success
                            // are ignored here.
                            if (code == 105) {
                                business.showTokenDialog();
                            }
                        }

                        @Override
                        public void onSuccess(Object object, Type type) {

                        }
                    });
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            ActivityBusiness.getInstance().finishAllActivity();
            ActivityUtil.getInstance().AppExit(this);
            super.onBackPressed();
        }
        this.doubleBackToExitPressedOnce = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
        // Each press shows the hint, so the user learns that a second press exits.
        Toast.makeText(this, getString(R.string.keyback), Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        viewPager = findViewById(R.id.connect_vp);
        dashboard = findViewById(R.id.rb_dashboard);
        family = findViewById(R.id.rb_family);
        support = findViewById(R.id.rb_support);
        set = findViewById(R.id.rb_set);
        upScale = findViewById(R.id.iv_up_scale);
        mTabRg = findViewById(R.id.main_tab);
        mainRootLl = findViewById(R.id.main_layout_ll);

        // Applies the number typeface to the four tab buttons.
        FontUtils.setNumTypeFace(this, dashboard, family, support, set);

        dashboard.setOnClickListener(this);
        family.setOnClickListener(this);
        support.setOnClickListener(this);
        set.setOnClickListener(this);

        upScale.setOnClickListener(this);

    }

    private void initData() {
        // List order fixes page indices: 0 dashboard, 1 family, 2 support, 3 settings, the same
        // indices onClick uses.
        fragments = new ArrayList<>();
        newDynamicFragment = new NewDynamicFragment();
        newFamilyFragment = new FamilyMemberFragment();
        supportFragment = new NewSupportFragment();
        newSetFragment = new SettingFragment();

        fragments.add(newDynamicFragment);
        fragments.add(newFamilyFragment);
        fragments.add(supportFragment);
        fragments.add(newSetFragment);

        viewPager.setAdapter(new BaseVPAdapter(getSupportFragmentManager()));
        // Passing false switches pages without the slide animation, here and in onClick.
        viewPager.setCurrentItem(0, false);
        viewPager.setScanScroll(false);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rb_dashboard) {
            viewPager.setCurrentItem(0, false);

        } else if (id == R.id.rb_family) {
            viewPager.setCurrentItem(1, false);

        } else if (id == R.id.rb_support) {
            viewPager.setCurrentItem(2, false);

        } else if (id == R.id.iv_up_scale) {

            // With no bonded scale the user goes through the first-time setup screen; otherwise
            // straight to the Bluetooth screen.
            if (!ScaleParser.getInstance(this).isBluetoothBounded()) {
                upScaleFirest();
            } else {
                bluetoothUpScale();
            }

        } else {
            // Only the settings button is left among the registered views, so it maps to page 3.
            viewPager.setCurrentItem(3, false);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Reads the outer fragments list directly, so the pager always serves the same four instances
     * in list order.
     */
    class BaseVPAdapter extends FragmentPagerAdapter {

        public BaseVPAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
