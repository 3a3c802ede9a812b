/*
 * Draws a horizontally scrollable, pinch-zoomable line chart of PointUtil values with one
 * highlighted, selected point. setData finds the value range, then the layout rectangles, the
 * point spacing, each point's screen coordinates and the scroll limit, in that order, because each
 * step reads fields the previous one wrote. onSizeChanged repeats every step but the value range.
 * onDraw shifts the canvas by offsetX and draws x labels, connecting lines and point circles,
 * highlighting index postion and reporting it through DataSelectCallback. Dragging moves offsetX,
 * a pinch changes the spacing in fixed steps, and a tap snaps the chart by whole spacings; after a
 * drag or a tap, the index under the center line becomes the new selection.
 */
package com.solbevio.btcontrol.newversion.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.solbevio.btcontrol.newversion.intface.DataSelectCallback;
import com.solbevio.btcontrol.newversion.utils.PointUtil;
import com.solbevio.btcontrol.newversion.utils.Utili;
import com.solbevio.btlib.util.LogUtil;
import com.dalletec.btcontrol.main.R;

import java.util.ArrayList;
import java.util.List;

public class BodyroundTrendView extends View {

    private Paint textPaint;

    private Paint bgPaint;

    private Paint linePaint;

    private Paint circlePaint;

    private Paint valuePaint;

    private Paint bigcirclePaint;
    //距离四边的基础padding值
    private int basePadding = 4;

    private float defaultXySize = 8f;

    private float defaultValueSize = 12f;

    //传入的数据集合
    private ArrayList<PointUtil> datas;
    //x轴和y轴文字的宽高
    private float textWidth, textHeight;
    //有效区域的范围
    private RectF validArea;
    //x轴绘制范围
    private RectF xArea;
    //y轴绘制范围
    private RectF yArea;
    //图标内容绘制范围
    private RectF contentArea;

    //y轴的最大值点和最小值点
    private PointUtil maxY, minY;
    //实际数据之间的距离比例
    private float realBetween;
    //最大间距（7个数据查看完全）
    private float maxRealBetween;
    //最小间距（全部数据查看完全）
    private float minRealBetween;
    //y轴实际高度
    private float realHeight;
    //初始滚动的偏移量
    private float startOffset;
    //左右滚动实际能进行的位移
    private float offsetX;

    //最大的偏移量
    private float maxOffsetX;

    private Scroller scroller;
    //获取滑动速率的类
    private VelocityTracker velocityTracker;
    //最大滑动速率
    private int maxVelocity;

    //是否是初次点击
    private boolean isFrist;

    //数据点圆的半径
    private int radius;

    /**
     * Index of the selected point: drawn with a doubled radius and passed to dataSelectCallback.
     * setData seeds it, and clickAction and onScrollX recompute it from the center line.
     */
    private int postion = 0;


    private boolean isZoom = false;

    private Path path = new Path();

    /**
     * Holds a color resource id, not a color value; drawData resolves it on every draw and fills
     * the inside of each point circle with it.
     */
    private int bgColor; //渐变阴影的色值

    /**
     * Position of the ACTION_DOWN; ACTION_UP compares against it to tell a tap from a drag.
     */
    private float firstX;
    /**
     * Previous pointer position, used to turn each move event into a delta; computeScroll reuses
     * it for the scroller's previous position.
     */
    private float lastX;

    private float firstY;
    private float lastY;

    private boolean isMinimumLevel = false;

    /**
     * Only a pinch step assigns this, so it stays 0 until the first zoom; once it exceeds POINT,
     * drawData stops drawing point circles.
     */
    private int havePoint; //记录当前有几个数据点落在矩形区域

    float orientationX;

    float orientationY;

    private float centerx; //矩形区域中间的线

    private DataSelectCallback dataSelectCallback;
    public static final int ZOOM_MIN_DISTANCE = 10;
    /**
     * Ratio of widest to narrowest spacing; maxScale * minRealBetween equals maxRealBetween and
     * serves as the zoom-in ceiling.
     */
    float maxScale;

    /**
     * Spacings across the measured width above which the chart is considered too dense to draw
     * point circles.
     */
    private static final int POINT = 10; //离散点的判断标准

    private static final int TE_SHU_POINT = 7; //特殊时刻

    private Paint paints = new Paint();

    /**
     * While the chart can scroll (maxOffsetX > 0), asks the parent not to intercept, so horizontal
     * drags reach this view; ACTION_UP releases that request. Returning false lets onTouchEvent
     * still handle every event.
     */
    public View.OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                //当触摸点击抬手后清除设置的请求
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                //设置请求（不消费后续事件）
                if (maxOffsetX > 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            return false;
        }
    };

    /**
     * Each qualifying pinch move changes the spacing by exactly 5%, whatever the real finger ratio
     * is.
     */
    public static final float MIN_SCALE = 0.95f;
    public static final float MAX_SCALE = 1.05f;
    /**
     * Right edge, in chart coordinates, past which the next x label may start; drawXAxle resets it
     * on every pass.
     */
    float lastXRight = 0;

    /**
     * 构造函数
     */
    public BodyroundTrendView(Context context) {
        this(context, null);
    }

    public BodyroundTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BodyroundTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //将设置的dp转化为像素值
        basePadding = Utili.dip2px(basePadding);
        // Point radius of 3 dp, converted with the system display density.
        radius = (int) (Resources.getSystem().getDisplayMetrics().density * 3f);
        scroller = new Scroller(context);

        //坐标文字
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(Utili.size2sp(defaultXySize, getContext()));
        textPaint.setColor(Color.parseColor("#ffffff"));

        //顶点数值
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(Utili.size2sp(defaultValueSize, getContext()));
        valuePaint.setColor(Color.parseColor("#ffffff"));

        //连接点与点的折线
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#ffffff"));
        linePaint.setStrokeWidth(Utili.size2sp(0.2f, getContext()));

        //点击点
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.parseColor("#ffffff"));
        circlePaint.setStrokeWidth((float) (Resources.getSystem().getDisplayMetrics().density * 1.5));

        //外圈点
        bigcirclePaint = new Paint();
        bigcirclePaint.setAntiAlias(true);
        bigcirclePaint.setStyle(Paint.Style.STROKE);
        bigcirclePaint.setColor(Color.parseColor("#ffffff"));
        bigcirclePaint.setStrokeWidth((float) (Resources.getSystem().getDisplayMetrics().density * 6));
        //里面圈点
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#00000000"));
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setStrokeWidth(Resources.getSystem().getDisplayMetrics().density);

        // The listener sees each event before onTouchEvent does.
        setOnTouchListener(onTouchListener);
    }


    /**
     * 设置数据
     *
     * @param list
     */
    public void setData(ArrayList<PointUtil> list,
                        int bgColorId, boolean isFristClick,
                        int click_postion, DataSelectCallback selectCallback) {
        datas = list;
        bgColor = bgColorId;
        isFrist = isFristClick;
        dataSelectCallback = selectCallback;
        postion = click_postion; //当前点击位置

        // The clones from getMaxYPoint are widened here before calcAreas. If this runs before
        // layout, the measured size is 0 and the areas are empty; onSizeChanged later rebuilds
        // everything except the value range.
        calYMaxMin(getMaxYPoint());
        calcAreas();

        refrshBetween();
        calcDataXY();
        calcMaxOffset();

        float betwen = datas.size() - postion;
        // Equals -maxOffsetX + (size - postion - 1) * realBetween. With 10 points and postion 9
        // the chart is scrolled fully to the end (-maxOffsetX); postion 7 sits two spacings to the
        // right of that.
        offsetX = -maxOffsetX + (betwen * realBetween) - realBetween;
        LogUtil.i("ContentValues", "++setData++offsetX+" + offsetX + "++postion++" + postion);
        startOffset = -maxOffsetX;

        invalidate();
    }


    public List<PointUtil> getMaxYPoint() {

        List<PointUtil> list = new ArrayList<>();

        // Index 0 ends up holding the point with the smallest value and index 1 the largest.
        // The points are cloned so that calYMaxMin can shift their values without changing the
        // entries in datas. datas must be non-null and non-empty, or get(0) throws.
        PointUtil minPoint = datas.get(0).clone();
        PointUtil maxPoint = datas.get(0).clone();

        for (int i = 1; i < datas.size(); i++) {
            if (minPoint.getValue() > datas.get(i).getValue()) {
                minPoint = datas.get(i).clone();
            } else if (maxPoint.getValue() < datas.get(i).getValue()) {
                maxPoint = datas.get(i).clone();
            }
        }

        list.add(minPoint);
        list.add(maxPoint);

        return list;
    }

    /**
     * Pads the range by its own spread on both sides, so the data fill the middle third of the y
     * axis. Example: min 60, max 70 gives sub 10 and a range of 50 to 80. Equal values, such as 65
     * and 65, become 60 to 70. The divisor in getYCalAxle is therefore never zero.
     */
    private void calYMaxMin(List<PointUtil> maxMin) {
        PointUtil minY = maxMin.get(0);
        PointUtil maxY = maxMin.get(1);
        float sub = Math.abs(maxY.getValue() - minY.getValue());
        if (sub == 0) {
            maxY.setValue(maxY.getValue() + 5);
            this.maxY = maxY;

            minY.setValue(minY.getValue() - 5);
            this.minY = minY;
        } else {
            maxY.setValue(maxY.getValue() + sub);
            this.maxY = maxY;

            minY.setValue(minY.getValue() - sub);
            this.minY = minY;
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("TrendView", "onSizeChanged: 调用");
        if (datas == null || datas.isEmpty()) {
            return;
        }
        calcAreas();

        refrshBetween();
        calcDataXY();
        calcMaxOffset();

        float betwen = datas.size() - postion;
        offsetX = -maxOffsetX + (betwen * realBetween) - realBetween;
        LogUtil.i("ContentValues", "++onSizeChanged++offsetX+" + offsetX + "++postion++" + postion);

        // startOffset is the lowest offset clickAction allows. It is assigned here and in setData,
        // and it follows the scroll limit for the current size.
        startOffset = -maxOffsetX;
        invalidate();
    }

    /**
     * 计算出几个需要用到的区域范围
     */
    private void calcAreas() {
        // The width of the sample label is used as the assumed width of every x label, both for
        // the y-column width and for label spacing in drawXAxle.
        textWidth = textPaint.measureText("10-21");
        textHeight = Utili.getTextHeight(textPaint);
        validArea = new RectF(getPaddingLeft() + basePadding, getPaddingTop() + basePadding * 2, getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
        // Strip along the bottom of validArea, one text line plus 5 basePadding high, inset 2
        // basePadding from the right.
        xArea = new RectF(validArea.left, validArea.bottom - textHeight - basePadding * 5, validArea.right - basePadding * 2, validArea.bottom);
        yArea = new RectF(validArea.left, validArea.top, validArea.left + textWidth + basePadding, xArea.top);

        // The plot covers the y-label column too, from yArea.left across to xArea.right and down
        // to the top of the x strip.
        contentArea = new RectF(yArea.left, yArea.top, xArea.right, xArea.top);
    }


    /**
     * 刷新计算间隔
     */
    public void refrshBetween() {
        if (datas.isEmpty()) return;
        // Seven points span the width at this spacing. Example: width 606 and radius 3 give (606 -
        // 6) / 6 = 100. This also resets any zoom, because realBetween starts again from the
        // maximum.
        realBetween = maxRealBetween = (contentArea.width() - radius * 2) / 6.0f;
        maxOffsetX = 0.0f;

        // Example: 13 points in that width give 600 / 12 = 50, so every point fits. With seven or
        // fewer points minRealBetween keeps its earlier value, but the pinch branch ignores such
        // lists.
        int size = datas.size();
        //当且仅当最大实际间隔无法全部显示的时候才初始化最小实际
        if (size > 7) {
            //size取数据总长度减1，平分点与点间距
            minRealBetween = (contentArea.width() - radius * 2) / (size - 1);
        }
        realHeight = yArea.height() - textHeight;
        // Example: 100 / 50 gives 2.
        maxScale = maxRealBetween / minRealBetween;
    }

    /**
     * 根据数据情况计算出数据对应的xy坐标
     */
    private void calcDataXY() {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        for (int j = 0; j < datas.size(); j++) {
            // X comes from each point's own getPositon, not its list index. maxY, minY and
            // realBetween must already be set.
            float y = getYCalAxle(datas.get(j).getValue());
            float x = getXCalAxle(datas.get(j).getPositon());
            datas.get(j).setXY(new PointF(x, y));
        }
    }


    /**
     * 计算x方向滚动的最大偏移量
     */
    public void calcMaxOffset() {
        // The subtracted term is the center line used by clickAction and onScrollX, so maxOffsetX
        // is how far the chart can move before the last point reaches that line. Example: left 20,
        // width 600, radius 3 gives centerx 293; 13 points at spacing 50 put the last point at
        // 620, so the limit is 327. Short lists give a negative result, which becomes 0.
        float maxOffsetTmp = getXCalAxle(datas.size() - 1) - (contentArea.width() - contentArea.left + radius * 2) / 2.0f;
        //数据过少数据无需滑动
        maxOffsetX = maxOffsetTmp < 0.0f ? 0 : maxOffsetTmp;
        Log.i("maxOffsetX", "maxOffsetX:" + maxOffsetX);
    }


    private double getMiddleX(MotionEvent event) {
        float x1 = event.getX(0);
        float x2 = event.getX(1);
        // Finger midpoint in chart coordinates: the scroll translation and the plot's left edge
        // are removed. Needs at least two pointers.
        return (x1 + x2) / 2 - offsetX - contentArea.left;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (datas == null || datas.isEmpty()) {
            return;
        }
        //绘制x轴
        canvas.save();
        // Both passes are translated by the same offsetX, so labels and points scroll together;
        // this clip extends one pixel past xArea.bottom, where the label baselines sit.
        canvas.clipRect(xArea.left, xArea.top, xArea.right, xArea.bottom + 1);
        canvas.translate(offsetX, 0);
        drawXAxle(canvas);
        canvas.restore();

        canvas.save();
        canvas.clipRect(contentArea.left, contentArea.top, contentArea.right, contentArea.bottom);
        canvas.translate(offsetX, 0);

        drawData(canvas);
        canvas.restore();

        Log.i("ContentValues", "+++onDraw执行完毕+++");
    }

    private void drawData(Canvas canvas) {

        if (datas == null || datas.isEmpty()) {
            return;
        }
        bgPaint.setColor(getResources().getColor(bgColor));

        // The lines are drawn first, so the filled circles cover their ends.
        drawLineAndShade(canvas);

        for (int m = 0; m < datas.size(); m++) {
            float x = datas.get(m).getXY().x;
            float y = datas.get(m).getXY().y;
            if (m == 0) {
                // Only the drawn circle of the first point moves, right by the radius plus 1 dp;
                // its stored coordinate is unchanged.
                x = x + radius + Resources.getSystem().getDisplayMetrics().density;
            }
            // havePoint is 0 until a pinch, so circles are drawn by default.
            if (havePoint <= POINT) {
                //绘制外圈

                if (m == postion) {
                    canvas.drawCircle(x, y, radius * 2, bgPaint);
                    canvas.drawCircle(x, y, radius * 2, bigcirclePaint);
                    // This runs on every redraw, so the callback receives the selected index
                    // repeatedly while the chart scrolls or zooms.
                    if (dataSelectCallback != null) dataSelectCallback.getData(m);
                } else {
                    canvas.drawCircle(x, y, radius, bgPaint);
                    canvas.drawCircle(x, y, radius, circlePaint);
                }
            }
        }
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * Writes each value 10 sp above its point. With more than seven points, the first and last
     * labels are aligned inward so they stay within the chart ends. Needs the coordinates from
     * calcDataXY.
     */
    public void drawValueText(Canvas canvas) {

        for (int w = 0; w < datas.size(); w++) {
            String str = "" + datas.get(w).getValue();
            if (w == 0) {
                valuePaint.setTextAlign(datas.size() <= 7 ? Paint.Align.CENTER : Paint.Align.LEFT);
            } else if (w == datas.size() - 1) {
                valuePaint.setTextAlign(datas.size() <= 7 ? Paint.Align.CENTER : Paint.Align.RIGHT);
            } else {
                valuePaint.setTextAlign(Paint.Align.CENTER);
            }
            canvas.drawText(str, datas.get(w).getXY().x, datas.get(w).getXY().y - Utili.size2sp(10f, getContext()), valuePaint);
        }
    }

    /**
     * 画折线图
     *
     * @param canvas
     */
    public void drawLineAndShade(Canvas canvas) {
        path.reset();
        LogUtil.i("ContentValues", "++++datas.size():++" + datas.size());

        //绘制折线
        for (int i = 0; i < datas.size(); i++) {
            if (havePoint > POINT) {
                PointUtil pointUtil = datas.get(i);
                path.cubicTo((pointUtil.getXY().x + datas.get(i).getXY().x) / 2,
                        (contentArea.bottom - (contentArea.bottom - pointUtil.getXY().y) * pointUtil.getPercent()),
                        (pointUtil.getXY().x + datas.get(i).getXY().x) / 2,
                        datas.get(i).getXY().y,
                        datas.get(i).getXY().x, datas.get(i).getXY().y);
            }
            // Joins each point to the next with a straight segment in circlePaint's stroke, with
            // both ends moved right by the radius.
            if (i < datas.size() - 1) {
                canvas.drawLine(datas.get(i).getXY().x + radius, datas.get(i).getXY().y, datas.get(i + 1).getXY().x + radius, datas.get(i + 1).getXY().y, circlePaint);
            }
        }

        //构建阴影路径
        path.lineTo(datas.get(datas.size() - 1).getXY().x - 0, contentArea.bottom);
        path.lineTo(datas.get(0).getXY().x - 0, contentArea.bottom);
        path.close();
        paints.setShader(buildPaintColor());
        path.reset();
    }

    /**
     * Vertical gradient from white at the top of the plot to transparent at its bottom, clamped
     * outside that span.
     */
    private LinearGradient buildPaintColor() {
        int colors[] = {getContext().getResources().getColor(R.color.white), getContext().getResources().getColor(R.color.transparent)};

        return new LinearGradient(contentArea.left, contentArea.top
                , contentArea.left
                , contentArea.bottom, colors, null, Shader.TileMode.CLAMP);
    }


    /**
     * 绘制X轴
     *
     * @param canvas
     */
    private void drawXAxle(Canvas canvas) {
        lastXRight = 0;
        for (int i = 0; i < datas.size(); i++) {
            String xText = datas.get(i).getxText();
            if (TextUtils.isEmpty(xText)) {
                continue;
            }
            float x;
            if (i == 0) { //首个对齐方式
                textPaint.setTextAlign(datas.size() <= 7 ? Paint.Align.CENTER : Paint.Align.LEFT);
                x = datas.get(i).getXY().x;
            } else if (i == datas.size() - 1) { //末尾对齐方式
                textPaint.setTextAlign(datas.size() <= 7 ? Paint.Align.CENTER : Paint.Align.RIGHT);
                // Estimates the label's left edge from its alignment, using textWidth as its
                // width; the text itself is still drawn at the point's x.
                x = datas.get(i).getXY().x - textWidth;
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
                x = datas.get(i).getXY().x - textWidth / 2;
            }

            // Skips labels that would overlap the last one drawn. Example: textWidth 30 and
            // spacing 50. Label 0 sets the limit to x0 + 60. Label 1 starts at x0 + 35 and is
            // skipped. Label 2 starts at x0 + 85 and is drawn, so every other label shows.
            if (x < lastXRight) {
                continue;
            }

            canvas.drawText(xText, datas.get(i).getXY().x, xArea.bottom, textPaint);
            lastXRight = x + textWidth * 2;
        }

    }
    /**
     * 计算出Y轴对应的位置
     */
    public float getYCalAxle(float y) {
        // Fraction of the range measured down from maxY. Example: range 50 to 80 and value 65 give
        // 0.5, the vertical middle of realHeight.
        float pace = (maxY.getValue() - y) / (maxY.getValue() - minY.getValue());
        float yCal = yArea.top + textHeight / 2 + realHeight * pace;
        // Keeps the circle of a very low point from sinking into the x-label strip: its center
        // stays one radius plus 1 dp above xArea.top.
        if (yCal >= xArea.top - radius - Resources.getSystem().getDisplayMetrics().density) {
            return xArea.top - radius - Resources.getSystem().getDisplayMetrics().density;
        } else {
            return yCal;
        }
    }

    /**
     * 根据x方向索引得到实际位置
     *
     * @param index 实际值对应的索引
     * @return 返回索引所对应的屏幕真实位置
     */
    public float getXCalAxle(int index) {
        // With seven or fewer points the spacing stays at maxRealBetween, because pinch is
        // ignored, and the row is centered. Example: width 606, radius 3, 4 points give (600 -
        // 300) / 2 = 150, so the points sit at left + 150, 250, 350 and 450. Longer lists start at
        // contentArea.left.
        return (datas.size() <= 7 ?
                contentArea.left + (contentArea.width() - radius * 2 - (datas.size() - 1) * maxRealBetween) / 2 :
                contentArea.left) + realBetween * index;
    }


    /**
     * 触摸事件：单指拖动、双指缩放、点击选中数据点
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (datas == null || datas.isEmpty()) {
            recycleVelocityTracker();
            return false;
        }
        //使用actionmasked主要为了多位多点触控
        Log.i("MotionEvent", event.getActionMasked() + "");
        Log.i("MotionEvent", "offsetX---->" + offsetX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a first finger starts a drag: it stops any running scroller animation and
                // restarts velocity tracking.
                if (event.getPointerCount() == 1) {
                    isZoom = false;
                    mode = MOVE;
                    firstX = lastX = event.getX();
                    firstY = lastY = event.getY();
                    scroller.abortAnimation();
                    initOrResetVelocityTracker();
                    velocityTracker.addMovement(event);
                    super.onTouchEvent(event);
                }
                // Claiming the down event keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // beforeLength changes only when a step is applied, so small finger movements add
                // up until they reach the 10 dp threshold.
                if (mode == ZOOM) {
                    // 第二个点开始计算缩放
                    afterLength = getDistance(event);// 获取新的点距离
                    // 当前两指间距变化不小于10 且数据大于7个再缩放
                    if (Math.abs(afterLength - beforeLength) < (10 * getResources().getDisplayMetrics().density) || datas.size() <= 7)
                        break;
                    zoomScale = afterLength / beforeLength;  // 得到缩放倍数
                    // Only the direction of the pinch matters; spreading the fingers always gives
                    // 1.05 and pinching them together always gives 0.95.
                    if (zoomScale < 1) {
                        zoomScale = MIN_SCALE;
                    } else {
                        zoomScale = MAX_SCALE;
                    }
                    //如果超过放大上限,不再进行缩放
                    if (realBetween >= maxScale * minRealBetween && zoomScale > 1) {
                        beforeLength = afterLength;
                        break;
                    }
                    // Stays within [minRealBetween, maxRealBetween]. Example: 98 * 1.05 = 102.9 is
                    // clamped to 100.
                    realBetween *= zoomScale;
                    realBetween = realBetween <= minRealBetween ? minRealBetween : realBetween;
                    realBetween = realBetween >= maxRealBetween ? maxRealBetween : realBetween;
                    calcMaxOffset();
                    calcDataXY();

                    // Keeps the content under the fingers in place. Example: midpoint 200 and
                    // scale 1.05 map to 210, so offsetX drops by 10.
                    double middleX = getMiddleX(event);
                    float xMapped = (float) (middleX * zoomScale);
                    float sub = (float) (middleX - xMapped);
                    offsetX += sub;

                    // Unlike a drag, a zoom cannot leave the first point to the right of the plot
                    // start.
                    offsetX = offsetX <= -maxOffsetX ? -maxOffsetX : offsetX;
                    offsetX = !(offsetX > 0) ? offsetX : 0;

                    centerx = (contentArea.width() - contentArea.left + radius * 2) / 2.0f;
                    if (isFrist) {
                        // Spacings that fit in half of the measured width while isFrist is set,
                        // and in the whole width otherwise.
                        havePoint = (int) (centerx / realBetween);
                    } else {
                        havePoint = (int) ((centerx * 2) / realBetween);
                    }
                    LogUtil.i("ContentValues", "+++havePoint+++" + havePoint);
                    invalidate();
                    beforeLength = afterLength;//将此时的两点距离赋值给开始距离，以便下次计算

                } else if (mode == MOVE && !isMinimumLevel) {
                    // While isFrist is set, the first move is handled as a tap at the finger,
                    // which snaps the chart and clears the flag.
                    if (isFrist) {
                        clickAction(event);
                    }

                    orientationX = event.getX() - lastX;
                    orientationY = event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();

                    Log.i("ACTION_MOVE", "orientationX---->" + orientationX + " ,orientationY--->" + orientationY);

                    //忽略小于1.5的抖动
                    orientationX = Math.abs(orientationX) < 1.5 ? 0 : orientationX;
                    orientationY = Math.abs(orientationY) < 1.5 ? 0 : orientationY;
                    onScrollX(orientationX, orientationY);
                    velocityTracker.addMovement(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom mode needs exactly two fingers and more than 3 points; the move branch
                // still ignores lists of seven or fewer.
                if (event.getPointerCount() == 2 && datas.size() > 3) {
                    isZoom = true;
                    mode = ZOOM;
                    beforeLength = getDistance(event);// 获取两点的距离
                    Log.i("ACTION_POINTER_DOWN", "获取初始两点的距离");
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MOVE) {
                    // Only reached when a second finger did not start zoom mode. Drag tracking
                    // moves to the lowest remaining pointer id, so lastX and lastY do not jump.
                    int id = event.getPointerId(0);
                    for (int d = 0; d < event.getPointerCount(); d++) {
                        if (event.getPointerId(d) > id) continue;
                        id = event.getPointerId(d);
                    }
                    //获取手指抬起点对应在数组中的索引，如果跟最小索引相同，再往后取一位；
                    // 因为event可以保证至少有两位手指，所以getActionIndex（）+1这个位置是存在的
                    if (event.getPointerId(event.getActionIndex()) == id) {
                        id = event.getPointerId(event.getActionIndex() + 1);
                    }
                    lastX = event.getX(event.findPointerIndex(id));
                    lastY = event.getY(event.findPointerIndex(id));
                }
                // Any finger lift ends zoom or drag until the next ACTION_DOWN, because MOVE is
                // set only there.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Less than 20 raw pixels of travel in both axes from the down point counts as a
                // tap.
                if (mode == MOVE) {

                    //如果与按下的点之间的移动小于特定值则视为点击事件
                    if (Math.abs(event.getX() - firstX) < 20 && Math.abs(event.getY() - firstY) < 20) {
                        Log.i("点击", "点击 +　event.getX() -offset " + (event.getX() - offsetX));
                        Log.i("ContentValues", "+event.getX()++" + event.getX() + "++offsetX+++" + offsetX + "++realBetween++"
                                + realBetween + "++maxOffsetX+" + maxOffsetX
                                + "++startOffset++" + startOffset);
                        clickAction(event);
                    }
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                    velocityTracker.clear();
                    lastX = event.getX();
                    lastY = event.getY();
                }
                mode = NONE;
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Moves the chart by whole spacings toward the tapped side, then takes the selection from the
     * center line: the scroll offset and the first point's left inset are removed, and the result
     * is divided by the spacing and truncated.
     */
    private void clickAction(MotionEvent event) {

        if (isMinimumLevel) {
            return;
        }
        if (mode == ZOOM) { //如果是缩放 则不处理单点事件
            return;
        }

        centerx = (contentArea.width() - contentArea.left + radius * 2) / 2.0f;

        if (event.getX() < centerx) {

            //点击在中线左侧时，按间距整数倍向右偏移
            double subAbsOffsetx = Math.floor((centerx - event.getX()) / realBetween);
            // Example: centerx 293, spacing 50, tap at 140 gives floor(153 / 50) = 3, so the shift
            // is 150. A tap at 270 gives 0, and the shift is raised to one spacing.
            offsetX = subAbsOffsetx > 1 ? (float) (offsetX + subAbsOffsetx * realBetween) : offsetX + realBetween;
            //将点击布局点调整为中心点的偏移值
            offsetX = offsetX >= centerx ? centerx : offsetX;

        } else {
            //点击在中线右侧时，按间距整数倍向左偏移，不超过初始偏移量
            double subAbsOffsetx = Math.floor((event.getX() - centerx) / realBetween);
            // Shifting left stops at startOffset (-maxOffsetX); shifting right stops where the
            // left branch caps it at centerx.
            offsetX = subAbsOffsetx > 1 ? (float) (offsetX - subAbsOffsetx * realBetween) : offsetX - realBetween;
            offsetX = offsetX <= startOffset ? startOffset : offsetX;
        }

        //计算中线处对应的数据位置
        // Seven points or fewer start right of contentArea.left (see getXCalAxle).
        postion = (int) ((centerx - offsetX - (getXCalAxle(0) - contentArea.left)) / realBetween);
        Log.i("ContentValues", "++postion++" + postion);
        invalidate();
        // Cleared here, so only the first tap or move after setData with isFristClick set goes
        // through this snap path.
        isFrist = false;

    }

    /**
     * 计算并返回两点间的距离
     *
     * @param event
     * @return
     */
    private double getDistance(MotionEvent event) {
        // Distance between pointers 0 and 1; the event must have at least two pointers.
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    private void initOrResetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }


    /**
     * 滚动改变x轴方向的偏移量offsetX，并计算中线处对应的数据位置
     *
     * @param orientationX
     * @param orientationY
     */
    private void onScrollX(float orientationX, float orientationY) {

        // Drags are ignored while a pinch is active.
        if (mode == ZOOM) {
            return;
        }

        // The offset may run from -maxOffsetX, where the last point sits on the center line, up to
        // centerx, which lets the first point reach it.
        offsetX += orientationX;

        //在滚动中控制最左端滚动

        offsetX = offsetX > (contentArea.width() - contentArea.left + radius * 2) / 2.0f
                ?
                (contentArea.width() - contentArea.left + radius * 2) / 2.0f
                :
                offsetX < -maxOffsetX ?
                        -maxOffsetX
                        :
                        offsetX;
        Log.i("ContentValues", "+offsetX++" + offsetX);

        // The selection follows the center line on every scroll, using the same formula as
        // clickAction.
        centerx = (contentArea.width() - contentArea.left + radius * 2) / 2.0f;
        postion = (int) ((centerx - offsetX - (getXCalAxle(0) - contentArea.left)) / realBetween);
        Log.i("ContentValues", "++postion++" + postion);
        invalidate();
    }


    /**
     * 滚动器仍在计算时，按其当前位置继续滚动
     */
    @Override
    public void computeScroll() {
        // Moves by the difference between the scroller's current position and lastX, so lastX must
        // hold the scroller's previous position while it runs.
        if (scroller.computeScrollOffset()) {
            float orientationX = scroller.getCurrX() - lastX;
            float orientationY = scroller.getCurrY() - lastY;
            onScrollX(orientationX, orientationY);
            lastX = scroller.getCurrX();
            lastY = scroller.getCurrY();
            postInvalidate();
        }
    }


    /**
     * Gesture states: MOVE is set only on ACTION_DOWN, and ZOOM on a qualifying second finger.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int ZOOM = 2;
    private static final int RADIUS = 3;
    private int mode = NONE;
    /**
     * Finger distance at the last applied zoom step; the next step is measured against it.
     */
    private double beforeLength = 0.0f; // 两触点距离
    private double afterLength = 0.0f; // 两触点距离
    private double zoomScale = 1;// 放大缩小比例


}
