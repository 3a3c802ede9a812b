/*
 * Draws a horizontal scale with a marker image that slides along a track, with band labels and
 * threshold texts under it. init inflates the layout and keeps its child views in a ViewHolder. On
 * the first pre-draw it measures the track and stores the usable width in totalWidth. Callers fill
 * the texts with setStandardName and setPercent, pick the marker image with setValueText, and move
 * the marker with setProgress3, setProgress4 or setProgress5. Those map a value onto equal-width
 * segments of totalWidth after a 200 ms delay and pass the pixel offset to setProgress, so the
 * result depends on totalWidth having been measured by then.
 */
package com.solbevio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbevio.view.utils.FontUtils;
import com.dalletec.btcontrol.view_library.R;

public class WeightParamProgressView extends LinearLayout {
    protected Context mContext;
    private LayoutInflater mInflater;
    private ViewHolder mViewHolder;
    /**
     * Track width in pixels after a half-pointer inset on each side, written by the pre-draw
     * listener; it stays 0 until that listener has run, and every position computed before then
     * collapses to 0.
     */
    private int totalWidth;

    public WeightParamProgressView(Context context) {
        super(context);
        init(context);
    }

    public WeightParamProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeightParamProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called by every constructor, so the ViewHolder and the inflated child exist before any
     * public setter can run.
     */
    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false so the returned view is the layout root itself, which
        // is why the view lookups below work and why it must be added by hand with addView.
        View view = mInflater.inflate(R.layout.item_weight_param, this, false);
        setOrientation(LinearLayout.VERTICAL);
        mViewHolder = new ViewHolder();
        mViewHolder.fatherLL = view.findViewById(R.id.progress_father_ll);
        mViewHolder.progressBg = view.findViewById(R.id.progress_standard);
        mViewHolder.percent1 = view.findViewById(R.id.progress_percent1);
        mViewHolder.percent2 = view.findViewById(R.id.progress_percent2);
        mViewHolder.percent3 = view.findViewById(R.id.progress_percent3);
        mViewHolder.percent4 = view.findViewById(R.id.progress_percent4);

        mViewHolder.name1 = view.findViewById(R.id.progress_standard_name1);
        mViewHolder.name2 = view.findViewById(R.id.progress_standard_name2);
        mViewHolder.name3 = view.findViewById(R.id.progress_standard_name3);
        mViewHolder.name4 = view.findViewById(R.id.progress_standard_name4);
        mViewHolder.name5 = view.findViewById(R.id.progress_standard_name5);

        mViewHolder.progressPoint = view.findViewById(R.id.progress_point);
        mViewHolder.progressFL = view.findViewById(R.id.progress_fl);
        addView(view);

        // Layout sizes are unknown when init runs, so the width calculation waits for the first
        // pre-draw pass; returning true lets that frame draw normally.
        mViewHolder.progressFL.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        // Measured sizes are only valid here; inset the track by half the pointer width on each side
                        int pointerWidth = mViewHolder.progressPoint.getMeasuredWidth();
                        int halfPointerWidth = pointerWidth / 2;
                        FrameLayout.LayoutParams trackParams = (FrameLayout.LayoutParams) mViewHolder.progressFL.getLayoutParams();
                        trackParams.leftMargin = halfPointerWidth;
                        trackParams.rightMargin = halfPointerWidth;
                        // Example: a 640 px track with a 41 px pointer gives halfPointerWidth 20
                        // by integer division, so totalWidth is 640 - 40 = 600.
                        totalWidth = mViewHolder.progressFL.getMeasuredWidth() - 2 * halfPointerWidth;
                        mViewHolder.progressFL.invalidate();
                        // Removing the listener makes the measurement one-shot; a later resize of
                        // the track does not update totalWidth.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });

    }

    public void setPosinVisibility(int visibility) {
        if (mViewHolder != null) {
            mViewHolder.progressPoint.setVisibility(visibility);
        }
    }

    public void setProgressBackgound(int res) {
        mViewHolder.progressBg.setBackgroundResource(res);
    }

    /**
     * Shows name4 but leaves name5 with whatever visibility it already had.
     */
    public void setStandardName(int name1, int name2, int name3, int name4) {
        mViewHolder.name1.setText(name1);
        mViewHolder.name2.setText(name2);
        mViewHolder.name3.setText(name3);
        mViewHolder.name4.setVisibility(View.VISIBLE);
        mViewHolder.name4.setText(name4);
    }

    public void setStandardName(int name1, int name2, int name3, int name4, int name5) {
        mViewHolder.name1.setText(name1);
        mViewHolder.name2.setText(name2);
        mViewHolder.name3.setText(name3);
        mViewHolder.name4.setVisibility(View.VISIBLE);
        mViewHolder.name4.setText(name4);
        mViewHolder.name5.setVisibility(View.VISIBLE);
        mViewHolder.name5.setText(name5);
    }

    /**
     * Hides only name4; name5 keeps its previous visibility, so after the five-label overload it
     * stays visible.
     */
    public void setStandardName(int name1, int name2, int name3) {

        mViewHolder.name1.setText(name1);
        mViewHolder.name2.setText(name2);
        mViewHolder.name3.setText(name3);
        mViewHolder.name4.setVisibility(View.GONE);
    }

    /**
     * Hides percent3 only; percent4 keeps its previous visibility and text.
     */
    public void setPercent(String name1, String name2) {
        mViewHolder.percent1.setText(name1);
        mViewHolder.percent2.setText(name2);
        mViewHolder.percent3.setVisibility(View.GONE);
    }

    public void setPercent(String name1, String name2, String name3) {
        mViewHolder.percent1.setText(name1);
        mViewHolder.percent2.setText(name2);
        mViewHolder.percent3.setVisibility(View.VISIBLE);
        mViewHolder.percent3.setText(name3);
    }

    public void setPercent(String name1, String name2, String name3, String name4) {
        mViewHolder.percent1.setText(name1);
        mViewHolder.percent2.setText(name2);
        mViewHolder.percent3.setVisibility(View.VISIBLE);
        mViewHolder.percent3.setText(name3);
        mViewHolder.percent4.setVisibility(View.VISIBLE);
        mViewHolder.percent4.setText(name4);
    }

    /**
     * width is the pointer's left margin in pixels inside its FrameLayout parent.
     */
    public void setProgress(Context context, float width) {

        // The bitmap is decoded only to read its width, which is used as the pointer width when
        // clamping.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.flage_one);

        // Keeps the pointer inside the track. Example: totalWidth 600 and bitmap width 40 turn a
        // width of 700 into 560. If totalWidth is still 0 the result is negative and the next
        // check sets it to 0.
        if (width >= (totalWidth - bm.getWidth())) {
            width = totalWidth - bm.getWidth();
        }
        if (width < 0) {
            width = 0;
        }
        if (mViewHolder.progressPoint != null) {
            FrameLayout.LayoutParams pointerParams = (FrameLayout.LayoutParams) mViewHolder.progressPoint.getLayoutParams();
            pointerParams.leftMargin = (int) width;
            mViewHolder.progressPoint.setLayoutParams(pointerParams);
        }
    }

    /**
     * Chooses the pointer image by which band value falls into; only num2 to num5 take part in the
     * comparisons.
     */
    public void setValueText(Context context, int standardCount, float value, float num1, float num2, float num3, float num4, float num5, float num6) {
        // With three bands the middle band includes both num2 and num3, so a value exactly equal
        // to num3 still gets the second image.
        if (standardCount == 3) {
            if (value < num2) {
                mViewHolder.progressPoint.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.flage_one));
            } else if (value >= num2 && value <= num3) {
                mViewHolder.progressPoint.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.flage_two));
            } else if (value > num3) {
                mViewHolder.progressPoint.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.flage_three));
            }
        } else if (standardCount == 4) {
            // Four bands are half-open on the upper end; anything at or above num4 falls to the
            // last image.
            if (value < num2) {
                mViewHolder.progressPoint.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.flage_one));
            } else if (value >= num2 && value < num3) {
                mViewHolder.progressPoint.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.flage_two));
            } else if (value >= num3 && value < num4) {
                mViewHolder.progressPoint.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.flage_three));
            } else {
                mViewHolder.progressPoint.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.flage_sex));
            }
        } else {
            if (value < num2) {
                mViewHolder.progressPoint.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.flage_two));
            } else if (value >= num2 && value < num3) {
                mViewHolder.progressPoint.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.flage_three));
            } else if (value >= num3 && value < num4) {
                mViewHolder.progressPoint.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.flage_four));
            } else if (value >= num4 && value < num5) {
                mViewHolder.progressPoint.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.flage_five));
            } else if (value >= num5) {
                mViewHolder.progressPoint.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.flage_seven));
            }
        }

        // Applies the shared typeface to all nine text views on every call, including views that
        // are hidden.
        FontUtils.setTextTypeFace(context.getApplicationContext(), mViewHolder.percent1, mViewHolder.percent2, mViewHolder.percent3, mViewHolder.percent4, mViewHolder.name1, mViewHolder.name2, mViewHolder.name3, mViewHolder.name4, mViewHolder.name5);

    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, normally the UI thread. totalWidth is read only when the runnable runs, 200 ms
     * later.
     */
    public void setProgress3(final float bmi, final float num1, final float num2, final float num3, final float num4) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Three segments, each totalWidth / 3 wide in integer pixels; with totalWidth 600
                // the limit is 200, so the offset runs from 0 to 600 before setProgress clamps it.
                float width = calculatePogress4(bmi, num1, num2, num3, num4, totalWidth / 3);
                setProgress(getContext(), width);
            }

        }, 200);
    }

    public void setProgress4(final float bmi, final float num1, final float num2, final float num3, final float num4, final float num5) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Four segments of totalWidth / 4 each; the maximum offset of 4 * limit is then
                // clamped by setProgress.
                float width = calculatePogress5(bmi, num1, num2, num3, num4, num5, totalWidth / 4);
                setProgress(getContext(), width);
            }
        }, 200);
    }

    public void setProgress5(final float bmi, final float num1, final float num2, final float num3, final float num4, final float num5, final float num6) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Five segments of totalWidth / 5 each.
                float width = calculatePogress6(bmi, num1, num2, num3, num4, num5, num6, totalWidth / 5);
                setProgress(getContext(), width);
            }
        }, 200);
    }

    /**
     * Maps bmi piecewise-linearly onto three equal segments of width limit, with num1 to num4 as
     * the segment edges. Example: num1 16, num2 20, num3 24, num4 28, limit 200 and bmi 22 hit the
     * second branch, giving (22 - 20) * 200 / 4 + 200 = 300. Values at or below num1 give 0, and
     * values above num4 give 600.
     */
    private float calculatePogress4(float bmi, float num1, float num2, float num3, float num4, float limit) {
        if (bmi <= num1) {
            return 0;
        }
        // Checked before the segment branches, so the last branch only runs for num3 < bmi <=
        // num4.
        if (bmi > num4) {
            return 3 * limit;
        }

        if (bmi <= num2) {
            return (bmi - num1) * limit / (num2 - num1);
        } else if (bmi <= num3) {
            return (bmi - num2) * limit / (num3 - num2) + limit;
        } else {
            return (bmi - num3) * limit / (num4 - num3) + 2 * limit;
        }
    }

    /**
     * Same piecewise mapping as calculatePogress4 with four segments; the result ranges from 0 to
     * 4 * limit.
     */
    private float calculatePogress5(float bmi, float num1, float num2, float num3, float num4, float num5, float limit) {
        if (bmi <= num1) {
            return 0;
        }
        if (bmi > num5) {
            return 4 * limit;
        }
        if (bmi <= num2) {
            return (bmi - num1) * limit / (num2 - num1);
        } else if (bmi <= num3) {
            return (bmi - num2) * limit / (num3 - num2) + limit;
        } else if (bmi <= num4) {
            return (bmi - num3) * limit / (num4 - num3) + 2 * limit;
        } else {
            return (bmi - num4) * limit / (num5 - num4) + 3 * limit;
        }
    }

    /**
     * Same piecewise mapping with five segments between num1 and num6; the result ranges from 0 to
     * 5 * limit.
     */
    private float calculatePogress6(float bmi, float num1, float num2, float num3, float num4, float num5, float num6, float limit) {
        if (bmi <= num1) {
            return 0;
        }
        if (bmi > num6) {
            return 5 * limit;
        }
        if (bmi <= num2) {
            return (bmi - num1) * limit / (num2 - num1);
        } else if (bmi <= num3) {
            return (bmi - num2) * limit / (num3 - num2) + limit;
        } else if (bmi <= num4) {
            return (bmi - num3) * limit / (num4 - num3) + 2 * limit;
        } else if (bmi <= num5) {
            return (bmi - num4) * limit / (num5 - num4) + 3 * limit;
        } else {
            return (bmi - num5) * limit / (num6 - num5) + 4 * limit;
        }
    }

    /**
     * Holds the child views found once in init so the setters do not repeat findViewById lookups.
     */
    public class ViewHolder {
        TextView percent1;
        TextView percent2;
        TextView percent3;
        TextView percent4;
        TextView name1;
        TextView name2;
        TextView name3;
        TextView name4;
        TextView name5;
        public FrameLayout fatherLL;
        public LinearLayout progressFL;
        ImageView progressBg;
        public ImageView progressPoint;
    }
}
