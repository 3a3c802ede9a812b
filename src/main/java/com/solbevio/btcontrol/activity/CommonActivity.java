/*
 * A base screen with a shared title bar; subclasses inflate their own layouts into
 * contentLinearLayout below it. onCreate sets the shared layout and calls init, so subclasses must
 * call super.onCreate before setContentSubView, setTitle or setRightText. Otherwise the inflater
 * and holder are still null and those calls do nothing. dispatchTouchEvent sees every touch first:
 * a mostly horizontal swipe that starts near the left edge closes the screen, and swipes starting
 * farther right call the onLeft and onRight hooks. Back, right-text and other clicks go to finish,
 * onRightClick and onOtherClick.
 */
package com.solbevio.btcontrol.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.solbevio.view.SildingFinishLayout;
import com.solbevio.view.text.CustomTextView;
import com.dalletec.btcontrol.main.R;

public class CommonActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Null until init runs; the setters check it and skip their work before then.
     */
    protected CommonActivity.ViewHolder mViewHolder;
    private LayoutInflater mInflater;
    /**
     * Raw screen coordinates of where the gesture started and of the latest move, in pixels.
     */
    private float xDown;
    private float xMove;
    private float yDown;
    private float yMove;
    /**
     * Distances are signed: positive X means a move to the right and positive Y a move downward.
     */
    private int distanceX = 0;
    private int distanceY = 0;
    private int ySpeed = 0;
    private VelocityTracker mVelocityTracker;
    private static final int XDISTANCE_MIN = 100;//x轴最小移动距离
    private static final int YDISTANCE_MIN = 100;//y轴最小移动距离
    /**
     * The limit is in pixels per second, because getScrollVelocity computes velocity over 1000 ms.
     */
    private static final int YSPEED_MIN = 1000;//y轴移动速度上限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_common);
        // init must come after setContentView, because every findViewById in it needs the shared
        // layout.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    protected void setRightText(int resId) {
        if (mViewHolder != null) {
            mViewHolder.rightText.setVisibility(View.VISIBLE);
            mViewHolder.rightText.setText(getResources().getString(resId));
        }
    }

    protected void init() {
        mViewHolder = new CommonActivity.ViewHolder();
        mViewHolder.parentView = this
                .findViewById(R.id.parentview);
        mViewHolder.back = this.findViewById(R.id.common_back);
        mViewHolder.title = this
                .findViewById(R.id.common_middle_text);
        mViewHolder.rightText = this
                .findViewById(R.id.common_right_text);
        mViewHolder.sildingFinishLayout = this
                .findViewById(R.id.slide_layout);
        mViewHolder.contentLinearLayout = this
                .findViewById(R.id.contentLinearLayout);
        mViewHolder.titleLayout = this.findViewById(R.id.title_layout);
        mViewHolder.back.setOnClickListener(this);
        mViewHolder.rightText.setOnClickListener(this);
        // Finishing through this callback goes through the finish override, so the close animation
        // is the same as for the back button.
        mViewHolder.sildingFinishLayout
                .setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

                    @Override
                    public void onSildingFinish() {
                        finish();
                    }
                });
        mViewHolder.sildingFinishLayout
                .setTouchView(mViewHolder.contentLinearLayout);
        mInflater = LayoutInflater.from(this);
    }

    public void setTouchView(View touchView) {
        mViewHolder.sildingFinishLayout.setTouchView(touchView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event, including ACTION_DOWN, is added to the tracker so the velocity covers the
        // whole gesture. The tracker is created the first time it is needed.
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                xDown = event.getRawX();
                yDown = event.getRawY();
                // A new gesture starts with no distance, so a tap does not reuse the last swipe's.
                distanceX = 0;
                distanceY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = event.getRawX();
                yMove = event.getRawY();
                //滑动的距离
                distanceX = (int) (xMove - xDown);
                distanceY = (int) (yMove - yDown);
                // Example: down at x=50, move to x=180 with y changing by 20 at 300 px/s.
                // distanceX is 130 > 100, distanceY is within ±100, ySpeed is under 1000 and xDown
                // is under 200, so the screen finishes.
                ySpeed = getScrollVelocity();
                //从左边缘右滑时关闭页面
                if (distanceX > XDISTANCE_MIN && distanceY < YDISTANCE_MIN && distanceY > -YDISTANCE_MIN && ySpeed < YSPEED_MIN && xDown < 200
                ) {
                    this.finish();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Gestures starting beyond 200 px are left and right swipes. The distances and
                // ySpeed come from the last ACTION_MOVE; without one the distances are 0.
                if (xDown > 200
                ) {
                    // Example: down at x=600, last move at x=450 with little vertical motion.
                    // distanceX is -150 < -100, so onLeft runs; a move to x=750 would give +150
                    // and call onRight.
                    if (distanceY < YDISTANCE_MIN && distanceY > -YDISTANCE_MIN && ySpeed < YSPEED_MIN) {
                        if (distanceX < -XDISTANCE_MIN) {
                            onLeft();
                        } else if (distanceX > XDISTANCE_MIN) {
                            onRight();
                        }
                    }
                }
                // The tracker is released at the end of each completed gesture, and the next
                // ACTION_DOWN creates a new one.
                recycleVelocityTracker();
                break;
        }
        // The event is always passed on, so child views still get touches even when a swipe was
        // detected.
        return super.dispatchTouchEvent(event);
    }

    //创建移动速度追踪器
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    //回收移动速度追踪器
    private void recycleVelocityTracker() {
        // The tracker is never null here, because createVelocityTracker ran for this same event.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    //获取y轴移动速度
    private int getScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        // The absolute value treats upward and downward motion the same; only the speed is
        // compared with YSPEED_MIN.
        return Math.abs((int) mVelocityTracker.getYVelocity());
    }

    protected void onOtherClick(View v) {

    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish, so every way of finishing plays the slide-out
        // animation.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    protected void setContentSubView(int resId, int titleResId) {
        // Zero for the colour and the right-text id means "leave unchanged" in the four-argument
        // form.
        this.setContentSubView(resId, 0, titleResId, 0);
    }

    protected void setContentSubView(int resId, String title) {
        if (mInflater != null) {
            // Inflating with attachToRoot false and then calling addView keeps the parent's layout
            // parameters. Each call appends another child rather than replacing the content.
            View mView = mInflater.inflate(resId,
                    mViewHolder.contentLinearLayout, false);
            mViewHolder.contentLinearLayout.addView(mView);
        }
        if (mViewHolder != null && title != null) {
            mViewHolder.title.setText(title);
        }
    }

    protected void setTitle(String title) {
        if (mViewHolder != null && title != null) {
            mViewHolder.title.setText(title);
        }
    }

    protected void setContentSubView(int resId, int bacgroundColor,
                                     int titleResId, int leftResId) {
        if (mInflater != null) {
            View mView = mInflater.inflate(resId,
                    mViewHolder.contentLinearLayout, false);
            mViewHolder.contentLinearLayout.addView(mView);
        }
        if (mViewHolder != null) {
            // A zero argument skips its setting. Because bacgroundColor is a colour value, not a
            // resource id, passing 0 leaves the title background alone instead of making it
            // transparent.
            if (titleResId != 0)
                mViewHolder.title.setText(titleResId);
            // leftResId sets the right-hand text, despite its name.
            if (leftResId != 0)
                mViewHolder.rightText.setText(leftResId);
            if (bacgroundColor != 0)
                mViewHolder.titleLayout.setBackgroundColor(bacgroundColor);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msgRes) {
        Toast.makeText(this, msgRes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Only views that registered this Activity as their click listener reach onOtherClick.
        if (v == mViewHolder.back) {
            finish();
        } else if (v == mViewHolder.rightText) {
            onRightClick();
        } else {
            onOtherClick(v);
        }

    }

    /**
     * Empty hooks for subclasses, called from the ACTION_UP swipe check and the right-text click.
     */
    protected void onRight() {
    }

    protected void onLeft() {
    }

    protected void onRightClick() {

    }

    /**
     * sildingFinishLayout is public so code outside the package can reach the sliding layout; the
     * other views are package-private.
     */
    public class ViewHolder {
        LinearLayout parentView;
        CustomTextView title;
        CustomTextView rightText;
        ImageView back;
        LinearLayout contentLinearLayout;
        public SildingFinishLayout sildingFinishLayout;
        LinearLayout titleLayout;
    }
}
