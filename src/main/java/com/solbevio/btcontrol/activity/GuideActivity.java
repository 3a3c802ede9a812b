/*
 * Shows an onboarding pager whose page images come from LanguageUIUtil for the current language.
 * Every image id except the last becomes a full-screen image page. The final page is a FrameLayout
 * with imageId[3] behind a button, and that button starts BoundDeviceActivity and closes the
 * guide. Four indicator views follow the selected page through onPageSelected. onDestroy posts a
 * task that recycles any drawing-cache bitmaps of the pages.
 */
package com.solbevio.btcontrol.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solbevio.btcontrol.adapter.ViewPagerAdapter;
import com.solbevio.btcontrol.upscale.BoundDeviceActivity;
import com.solbevio.code.util.ImageUtil;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewHolder mViewHolder;

    class ViewHolder {

        ViewPager viewpager;
        TextView view1, view2, view3, view4;

    }

    /**
     * The code expects at least four ids, because getLastView reads imageId[3] and there are
     * exactly four indicators.
     */
    private int[] imageId;
    private List<View> list = null;
    private ImageView[] img = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        mViewHolder = new ViewHolder();
        mViewHolder.viewpager = findViewById(R.id.guide_viewpager);
        mViewHolder.view1 = findViewById(R.id.guide_viewpager1);
        mViewHolder.view2 = findViewById(R.id.guide_viewpager2);
        mViewHolder.view3 = findViewById(R.id.guide_viewpager3);
        mViewHolder.view4 = findViewById(R.id.guide_viewpager4);

        // The first indicator is lit here because onPageSelected is not called for the starting
        // page 0.
        mViewHolder.view1.setBackgroundResource(R.drawable.guide_on);

        imageId = LanguageUIUtil.getInstance(this).getGuideDrawbleResId();

        list = new ArrayList<View>();
        // The array is sized to every id, but its last slot stays null because the loop stops one
        // short.
        img = new ImageView[imageId.length];

        // Example with four ids: pages 0 to 2 are image views for imageId[0] to imageId[2], and
        // page 3 comes from getLastView using imageId[3].
        for (int i = 0; i < imageId.length - 1; i++) {
            img[i] = new ImageView(this);
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            img[i].setLayoutParams(new ViewGroup.LayoutParams(width, height));
            img[i].setImageResource(imageId[i]);
            img[i].setScaleType(ImageView.ScaleType.FIT_XY);
            list.add(img[i]);
        }
        list.add(getLastView());

        ViewPagerAdapter vpAdapter = new ViewPagerAdapter(list);
        mViewHolder.viewpager.setAdapter(vpAdapter);
        mViewHolder.viewpager.setOnPageChangeListener(this);
    }

    private View getLastView() {
        FrameLayout view = new FrameLayout(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView back = new ImageView(this);
        back.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set as a background rather than an image, so the picture stretches to fill the frame.
        back.setBackgroundResource(imageId[3]);
        CustomTextView button = new CustomTextView(this);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // 90 dp is converted to pixels so the button's gap from the bottom is the same physical
        // size on every screen density.
        fp.bottomMargin = ImageUtil.dip2px(this, 90);
        button.setLayoutParams(fp);
        button.setBackgroundResource(R.mipmap.guide_page4_button);
        button.setText(R.string.guideTest);
        // This button is the only view that registers the Activity as a click listener.
        button.setOnClickListener(this);
        button.setTypeface(2);
        button.setTextSize(36);
        button.setTextColor(getResources().getColor(R.color.activityBackground));
        button.setGravity(Gravity.CENTER);
        view.addView(back);
        view.addView(button);
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Handler handler = new Handler();
        // The Handler is created on the main thread, so this task runs after onDestroy has
        // returned. Each page's drawing cache is turned on and any bitmap it returns is recycled.
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setDrawingCacheEnabled(true);
                    Bitmap bitmap = list.get(i).getDrawingCache();
                    if (bitmap != null) {
                        bitmap.recycle();
                        System.gc();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any click comes from the final-page button, so the guide starts BoundDeviceActivity and
        // finishes itself, leaving the back stack. The transition is set after finish so it
        // applies to this change of screen.
        startActivity(new Intent(this, BoundDeviceActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each case lights the chosen indicator and turns off the other three; positions above 3
        // match no case and leave the indicators as they are.
        switch (position) {
            case 0:
                mViewHolder.view1.setBackgroundResource(R.drawable.guide_on);
                mViewHolder.view2.setBackgroundResource(R.drawable.guide_off);
                mViewHolder.view3.setBackgroundResource(R.drawable.guide_off);
                mViewHolder.view4.setBackgroundResource(R.drawable.guide_off);
                break;
            case 1:
                mViewHolder.view2.setBackgroundResource(R.drawable.guide_on);
                mViewHolder.view1.setBackgroundResource(R.drawable.guide_off);
                mViewHolder.view3.setBackgroundResource(R.drawable.guide_off);
                mViewHolder.view4.setBackgroundResource(R.drawable.guide_off);
                break;
            case 2:
                mViewHolder.view3.setBackgroundResource(R.drawable.guide_on);
                mViewHolder.view2.setBackgroundResource(R.drawable.guide_off);
                mViewHolder.view1.setBackgroundResource(R.drawable.guide_off);
                mViewHolder.view4.setBackgroundResource(R.drawable.guide_off);
                break;
            case 3:
                mViewHolder.view4.setBackgroundResource(R.drawable.guide_on);
                mViewHolder.view2.setBackgroundResource(R.drawable.guide_off);
                mViewHolder.view3.setBackgroundResource(R.drawable.guide_off);
                mViewHolder.view1.setBackgroundResource(R.drawable.guide_off);
                break;

            default:
                break;
        }

    }
}
