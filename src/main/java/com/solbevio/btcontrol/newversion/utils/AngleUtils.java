/*
 * Static helpers for list views: one-decimal value labels from 10.0 to 40.0 with a matching colour
 * list, one-decimal rounding, a RecyclerView end-of-scroll check, and capturing a view to a file
 * whose path and bitmap are logged.
 */
package com.solbevio.btcontrol.newversion.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solbevio.btlib.util.LogUtil;
import com.solbevio.code.util.ScreenUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AngleUtils{

    private static final String TAG = "AngleUtils";

    /**
     * 得到clearB65实体对到等宽分布
     * @return
     */
    public static List<String> getAngle(){

        // The outer loop steps whole numbers from 10 and the inner loop adds tenths 0.0 to 0.9,
        // with getOneValue removing the drift of the repeated 0.1f sums. The check for values
        // above 40 stops at the first value past 40, so index 40 adds only 40.0, giving 301 labels
        // from "10.0" to "40.0".
        List<String > getDot=new ArrayList<>();
        float index=10;
        for (int i = 0; i <=30 ; i++) {

            float startValue=0;
            for (int j = 0; j < 10; j++) {
                if (index+startValue>40) {
                    break;
                }
                getDot.add(getOneValue(index+startValue)+"");
                startValue+=0.1f;

            }
            index+=1;
        }

        return getDot;

    }

    /**
     * 得到颜色值
     * @param getDot
     * @return
     */
    public static List<String> getCorlor(List<String> getDot){

        // One identical colour string per input entry, so the result always has the same size as
        // getDot.
        List<String> clear=new ArrayList<>();
        Iterator<String> iter=getDot.iterator();
        while (iter.hasNext()){
            iter.next();
            clear.add("#4DC433");
        }
        return clear;
    }

    /**
     * 得到四舍五入后的值
     * @param value
     * @return
     */
    public static float getOneValue(float value) {
        // new BigDecimal(float) keeps the exact binary value, so half-up rounding applies to that
        // value rather than to the printed decimal.
        BigDecimal b   =   new   BigDecimal(value);
        return b.setScale(1,   BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 判断recyclerView滑动到底部没
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        // Bottom means visible extent plus scroll offset covers the whole range; a null view
        // counts as not at the bottom.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    public static void showShare(View view , Activity context){
        String filePath = ScreenUtils.getFilePath(context, view);
        Bitmap bitmap= BitmapFactory.decodeFile(filePath);
        LogUtil.i(TAG,"filePath:"+filePath);
        LogUtil.i(TAG,"bitmap:"+bitmap);

    }
}
