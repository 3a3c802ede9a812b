/*
 * Draws a single-series trend chart. Each entry of xValue is a key into the value map, and the
 * points are spread evenly across the width and scaled vertically between the smallest and largest
 * looked-up values. The eight-argument setValue stores the data and requests a layout. onLayout
 * then derives the baseline yOri, the point spacing and the value range, which onDraw reads
 * through drawXY and drawBrokenLineAndPoint. The line, a gradient fill beneath it and icon markers
 * are drawn into an offscreen layer, and the passed min and max are printed under the first and
 * last points.
 */
package com.solbevio.btcontrol.newversion.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.VelocityTracker;
import android.view.View;

import com.solbevio.btlib.util.LogUtil;
import com.dalletec.btcontrol.main.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeightTrendView extends View {

    /**
     * 坐标轴，默认线条粗细
     */
    private int xylinewidth = dpToPx(1);
    /**
     * Defaults in ARGB. init replaces them with any chartView attributes set in XML before
     * initPaint copies them into the paints.
     */
    private int xylinecolor = 0xffe2e2e2;
    private int xytextcolor = 0xff7e7e7e;
    private int xytextsize = spToPx(12);
    private int linecolor = 0xff02bbb7;

    private Paint xyPaint, xyTextPaint;
    private int width;
    private int height;
    /**
     * 原点坐标
     */
    private int xOri;
    private int yOri;
    /**
     * x轴上为0的初始位置
     */
    private float xInit;
    /**
     * x轴上最大的Init
     */
    private float maxXInit;
    /**
     * x轴上最小的Init
     */
    private float minXInit;
    /**
     * 是否正在滑动
     */
    private boolean isScroll = false;
    /**
     * 两点之间的间距
     */
    private int interval;
    /**
     * 总体区域背景色
     */
    private int bgcolor = 0xffffffff;
    /**
     * 文字颜色
     */
    private int textColor = 0xffb4b4b4;
    private Paint linePaint;
    private Rect xValueRect; //时间
    private List<String> xValue = new ArrayList<>();
    private List<Integer> yValue = new ArrayList<>();
    /**
     * Looked up once per xValue string while drawing; a missing key makes the int unboxing in the
     * drawing loops throw.
     */
    private Map<String, Integer> value = new HashMap<>();

    private List<Integer> haseValue = new ArrayList<>();
    /**
     * Y轴最大的数值
     */
    private int maxValue;
    /**
     * Y轴最小的数值
     */
    private int minValue;
    private VelocityTracker velocityTracker;
    private int selectIndex = 1;
    private Paint mPaintShader;
    private Path mPathShader;
    /**
     * Position in xValue of the point drawn with the filled icon; it stays 0 until setValue sets
     * it.
     */
    private int index = 0;
    // 阴影渐变颜色
    private int[] shadeColors;
    // 圆点图标
    private Bitmap bitmap;
    // 空心圆
    private Bitmap bitmap1;
    /**
     * Positions of the two points drawn with a stem up from the baseline and the hollow icon. Both
     * start at 0, so by default they mark the first point together with index.
     */
    private int standard1 = 0;
    private int standard2 = 0;

    public WeightTrendView(Context context) {
        this(context, null);
    }

    public WeightTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initPaint() {
        xyPaint = new Paint();
        xyPaint.setAntiAlias(true);
        xyPaint.setStrokeWidth(xylinewidth);//设置画笔粗细
        xyPaint.setStrokeCap(Paint.Cap.ROUND);
        xyPaint.setColor(xylinecolor);

        xyTextPaint = new Paint();
        xyTextPaint.setAntiAlias(true);
        xyTextPaint.setTextSize(xytextsize);
        xyTextPaint.setStrokeCap(Paint.Cap.ROUND);
        xyTextPaint.setColor(xytextcolor);
        xyTextPaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(xylinewidth);//设置画笔粗细
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(linecolor);
        linePaint.setStyle(Paint.Style.STROKE);

        mPaintShader = new Paint();
        mPaintShader.setAntiAlias(true); // 抗锯齿
        mPaintShader.setStrokeWidth(2);
        // One hue at alpha 200, 100 and 0, spread evenly from the top to the bottom of the view by
        // drawBrokenLine's gradient.
        shadeColors = new int[]{Color.argb(200, 254, 205, 77), Color.argb(100, 254, 205, 77),
                Color.argb(0, 254, 205, 77)};   //设置透明梯度颜色

        // Decoded once per view. The size of bitmap is used to centre both icons, including
        // bitmap1.
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.weight_trend_is_icon);
        bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.weight_trend_is_icon_1);
    }

    public WeightTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init has to run before initPaint so that attribute values for width, size and colour
        // reach the paints.
        init(context, attrs, defStyleAttr);
        initPaint();
        // Used only by drawXY, which applies it to xyTextPaint on every draw.
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Medium.otf");
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.chartView, defStyle, 0);

        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int index = a.getIndex(i);
            if (index == R.styleable.chartView_xylinecolor) {
                xylinecolor = a.getColor(index, xylinecolor);
            } else if (index == R.styleable.chartView_xylinewidth) {
                // The fallback is the current pixel value unchanged, since COMPLEX_UNIT_PX applies
                // no scaling; the result is truncated to int.
                xylinewidth = (int) a.getDimension(index, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, xylinewidth, getResources().getDisplayMetrics()));
            } else if (index == R.styleable.chartView_xytextcolor) {
                xytextcolor = a.getColor(index, xytextcolor);
            } else if (index == R.styleable.chartView_xytextsize) {
                xytextsize = (int) a.getDimension(index, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, xytextsize, getResources().getDisplayMetrics()));
            } else if (index == R.styleable.chartView_linecolor) {
                linecolor = a.getColor(index, linecolor);
            } else if (index == R.styleable.chartView_interval) {
                // Only lasts while xValue is empty; otherwise onLayout overwrites interval with
                // the width divided by the point count.
                interval = (int) a.getDimension(index, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, interval, getResources().getDisplayMetrics()));
            } else if (index == R.styleable.chartView_bgcolor) {
                bgcolor = a.getColor(index, bgcolor);
            } else if (index == R.styleable.chartView_isScroll) {
                isScroll = a.getBoolean(index, isScroll);
            }
        }
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry and the value range are computed only here, when the bounds change or setValue
        // asked for a new layout.
        if (changed || isLayoutRequested()) {
            width = getWidth();
            height = getHeight();

            Log.i("ContentValues", "+++height++++" + height);

            xOri = 0;

            int paddingBottom = dpToPx(2);
            int paddingTop = dpToPx(3);

            /**
             * 确定X轴最大文字的位置
             */
            xValueRect = getTextBounds("000", xyTextPaint);
            // textH becomes the tallest label height, with "000" as the floor. xValueRect keeps
            // the bounds of the widest label.
            float textH = xValueRect.height();
            Rect redF = null;
            for (int i = 0; i < xValue.size(); i++) {
                redF = getTextBounds("" + xValue.get(i), xyTextPaint);
                if (redF.height() > textH) {
                    textH = redF.height();
                }
                if (redF.width() > xValueRect.width()) {
                    xValueRect = redF;
                }
            }

            /**
             * y轴原点计算的时候，增加了上面和下面的留白
             */
            yOri = (int) (height - paddingBottom - textH - paddingTop - xylinewidth + dpToPx(2));
            LogUtil.i("ContentValues", "+++yOri++" + yOri);

            /**
             * 确定y轴数值范围及最大数值文字的宽度
             */
            haseValue.clear();
            for (int i = 0; i < xValue.size(); i++) {
                // Every xValue entry must be a key in value for the max and min calls below.
                haseValue.add(value.get(xValue.get(i)));
            }
            // With no points, maxValue and minValue keep the range from the previous layout, 0 and
            // 0 at first.
            if (!haseValue.isEmpty()) {
                maxValue = Collections.max(haseValue);
                minValue = Collections.min(haseValue);
            }
            redF = getTextBounds("000", xyTextPaint);
            float max = redF.width();
            // Measures the widest yValue label into the local max, starting from the width of
            // "000".
            for (int i = 0; i < yValue.size(); i++) {
                redF = getTextBounds("" + String.valueOf(yValue.get(i)), xyTextPaint);
                if (redF.width() > max) {
                    max = redF.width();
                }
            }

            /**
             * 确定两点之间的距离
             */
            if (xValue.size() > 0) {
                //按屏幕宽度平均分配
                interval = width / xValue.size();
            }

            /**
             * 确定第一个点的x坐标
             */
            xInit = xOri + interval;

            /**
             * 确定x轴上最小的起始位置
             */
            minXInit = (width - (width - (xOri)) * 0.1f) - interval * (xValue.size() - 1);

            maxXInit = xInit;
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgcolor);
        drawXY(canvas);
        drawBrokenLineAndPoint(canvas);
    }

    /**
     * 去掉滑出视野后的折线
     */
    private void drawBrokenLineAndPoint(Canvas canvas) {
        // Also guards drawBrokenLine, which reads xValue.get(0) to start its paths.
        if (xValue.size() <= 0) {
            return;
        }

        //去掉左侧坐标以外的所有数据
        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

        drawBrokenLine(canvas);

        drawBrokenPoint(canvas);

        //构建一个图形上下文用Xfermode绘制图形的时候
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(bgcolor);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF rectF = new RectF(0, 0, xOri, height);
        canvas.drawRect(rectF, linePaint);

        //与上方saveLayer配套使用
        linePaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    /**
     * 绘制圆点
     */
    private void drawBrokenPoint(Canvas canvas) {
        for (int i = 0; i < xValue.size(); i++) {
            // Same x as drawBrokenLine and drawXY, so markers, line vertices and labels line up.
            float x = xInit + interval * i; //当前点x

            // Pixels per value unit: yOri / (maxValue - minValue), rounded to two decimals. For
            // example, yOri 200, max 80 and min 60 give 10.00, so a value of 70 lands 100px above
            // the baseline. Equal values divide by 1, because an infinite quotient makes the
            // BigDecimal constructor throw; they all lie on the baseline.
            BigDecimal bigDecimal = new BigDecimal((float) yOri / Math.max(1, maxValue-minValue));
            float b = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

            float val = b * (value.get(xValue.get(i)) - minValue);
            // Math.abs folds values that rounding pushes just past the top. For example, yOri 200
            // and range 3 give b 66.67; the max then gives 200 - 200.01, which is drawn at 0.01.
            float y = Math.abs(yOri - val);// 当前点y
            // Stem from the baseline to the point, then the hollow icon centred on it. If
            // standard1 equals standard2, the same marker is drawn twice.
            if (i == standard1) {
                linePaint.setColor(0xffffc428);
                canvas.drawLine(x, yOri, x, y, linePaint);
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(0xffd0f3f2);
                linePaint.setColor(0xff81dddb);
                canvas.drawBitmap(bitmap1, (x - bitmap.getWidth() / 2), (y - bitmap.getHeight() / 2), linePaint);
            }
            if (i == standard2) {
                linePaint.setColor(0xffffc428);
                canvas.drawLine(x, yOri, x, y, linePaint);
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(0xffd0f3f2);
                linePaint.setColor(0xff81dddb);
                canvas.drawBitmap(bitmap1, (x - bitmap.getWidth() / 2), (y - bitmap.getHeight() / 2), linePaint);
            }
            // Drawn after the standard markers, so the filled icon sits on top when positions
            // coincide. Later points also cover earlier ones.
            if (i == index) {
                linePaint.setColor(0xffffc428);
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(0xffd0f3f2);
                linePaint.setColor(0xff81dddb);
                canvas.drawBitmap(bitmap, (x - bitmap.getWidth() / 2), (y - bitmap.getHeight() / 2), linePaint);
            }
        }
    }

    private void drawBrokenLine(Canvas canvas) {
        // The previous frame's drawBrokenPoint and CLEAR step left linePaint in FILL style with
        // another colour, so both are reset here.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(linecolor);

        //绘制路线
        Path mPath = new Path();
        mPathShader = new Path();

        //x起点的位置
        float xStart = xInit + interval * 0;
        BigDecimal startDecimal = new BigDecimal((float) yOri / Math.max(1, maxValue-minValue));
        float startB = startDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        // Same scaling as the loop. The loop's first pass then adds a zero-length segment to this
        // same point.
        float yStart = Math.abs(yOri - startB * (value.get(xValue.get(0)) - minValue));

        mPath.moveTo(xStart, yStart);
        mPathShader.moveTo(xStart, yStart);

        for (int i = 0; i < xValue.size(); i++) {
            float x = xInit + interval * i; //当前点x

            BigDecimal bigDecimal = new BigDecimal((float) yOri / Math.max(1, maxValue-minValue));
            float b = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

            float val = b * (value.get(xValue.get(i)) - minValue);

            float y = Math.abs(yOri - val);// 当前点y
            mPath.lineTo(x, y);
            mPathShader.lineTo(x, y);
            // Closes the fill: down to the baseline under the last point, left along it to xOri,
            // then back to the first point. The fill's left edge therefore slopes from (xOri,
            // yOri) up to the first point.
            if (i == xValue.size() - 1){
                mPathShader.lineTo(x, yOri);
                mPathShader.lineTo(xOri, yOri);
                mPathShader.close();
            }
        }

        canvas.drawPath(mPath, linePaint);

        //渐变
        LinearGradient mShader = new LinearGradient(0, 0, 0, getHeight(),
                shadeColors, null, Shader.TileMode.CLAMP);  //设置透明梯度
        // The gradient spans the whole view height rather than the data range, so the fill's
        // opacity at a pixel depends only on its y position.
        mPaintShader.setShader(mShader);
        // Painted after the line, so the translucent fill lies over the stroke.
        canvas.drawPath(mPathShader, mPaintShader);
    }

    private Typeface tf;

    /**
     * 绘制x轴上的最小值和最大值文字
     */
    private void drawXY(Canvas canvas) {
        xyPaint.setStyle(Paint.Style.STROKE);

        //绘制x轴数字
        xyTextPaint.setColor(textColor);
        // These settings stay on the shared xyTextPaint. After the first draw, onLayout measures
        // text at 13dp in tf instead of xytextsize.
        xyTextPaint.setTextSize(dpToPx(13));
        xyTextPaint.setTypeface(tf);


        for (int i = 0; i < xValue.size(); i++) {
            float x = xInit + interval * i; //当前点x
            // Only points at or right of xOri get a label.
            if (x >= xOri) {
                // Labels show the min and max passed to setValue, not the range computed in
                // onLayout.
                int min = this.min;
                int max = this.max;
                //要绘制的文字
                String maxtext = "" + max;
                String mintext = "" + min;
                if (i == 0) {
                    // Min goes at the left edge and max 25dp left of the last point, both with
                    // their baseline 10dp plus the line width below the axis.
                    canvas.drawText(mintext, xOri, yOri + xylinewidth + dpToPx(10), xyTextPaint);
                } else if (i == xValue.size() - 1) {
                    canvas.drawText(maxtext, x - dpToPx(25), yOri + xylinewidth + dpToPx(10), xyTextPaint);
                }
            }
        }
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        invalidate();
    }

    public void setxValue(List<String> xValue) {
        // Keeps the caller's list itself and neither redraws nor relayouts; interval and the value
        // range stay as they were until the next layout pass.
        this.xValue = xValue;
    }

    public void setyValue(List<Integer> yValue) {
        // Only redraws; onLayout does not run again, so spacing and range are unchanged.
        this.yValue = yValue;
        invalidate();
    }

    public void setValue(Map<String, Integer> value) {
        this.value = value;
        invalidate(); //重绘制
    }

    /**
     * Asks for a layout, which recomputes interval, yOri and the value range, and redraws.
     */
    public void setValue(Map<String, Integer> value, List<String> xValue, List<Integer> yValue, int index, int min,
                         int max, int standard1, int standard2) {
        this.value = value;
        this.xValue = xValue;
        this.yValue = yValue;
        this.index = index;
        this.min = min;
        this.max = max;
        this.standard1 = standard1;
        this.standard2 = standard2;
        // interval, yOri and the value range are computed only in onLayout, so a layout pass is
        // needed before the redraw can use the new data.
        requestLayout();
        invalidate(); //重绘制
    }

    /**
     * Used only as label text. The vertical scale comes from minValue and maxValue, found from the
     * data.
     */
    private int min;
    private int max;

    public List<String> getxValue() {
        return xValue;
    }

    public List<Integer> getyValue() {
        return yValue;
    }

    public Map<String, Integer> getValue() {
        return value;
    }

    /**
     * Returns a fresh Rect measured from the text origin, so its height covers the ascent and
     * descent of the glyphs actually in the text.
     */
    private Rect getTextBounds(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * dp 转 px
     */
    private int dpToPx(int values) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero. For example, 1dp at density 2.75 gives 0.5 + 2.75 = 3.25,
        // which truncates to 3.
        return (int) (((values >= 0) ? 1 : -1) * 0.5f + values * density);
    }

    /**
     * sp 转 px
     */
    private int spToPx(int values) {
        // scaledDensity includes the user's font scale, so text sizes follow the system font
        // setting.
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (((values >= 0) ? 1 : -1) * 0.5f + values * scale);
    }

}
