/*
 * Gives each RecyclerView item the four gap sizes a subclass returns for its adapter position, and
 * paints those gaps beneath the items when the result is a ColorDecoration. getItemOffsets(int) is
 * called from both layout and drawing, so it should return the same answer for a position each
 * time, or the painted gaps will not match the laid-out ones.
 */
package com.solbevio.btcontrol.newversion.view.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decoration that asks getItemOffsets(position) for each item's gaps; a ColorDecoration's
 * gaps are filled with its colour.
 */
public abstract class UniversalItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();

    public abstract Decoration getItemOffsets(int position);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with NO_POSITION, such as ones being removed, get zero gaps, and so does a null
        // result.
        Decoration decoration = position == RecyclerView.NO_POSITION ? null : getItemOffsets(position);
        if (decoration == null) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(decoration.left, decoration.top, decoration.right, decoration.bottom);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Decoration decoration = getItemOffsets(position);
            if (!(decoration instanceof ColorDecoration)) {
                continue;
            }
            mPaint.setColor(((ColorDecoration) decoration).decorationColor);
            // The translation is added so the painted gaps follow items while they animate.
            int l = child.getLeft() + (int) child.getTranslationX();
            int t = child.getTop() + (int) child.getTranslationY();
            int r = child.getRight() + (int) child.getTranslationX();
            int b = child.getBottom() + (int) child.getTranslationY();
            // The top and bottom strips span the full width including the corners, and the side
            // strips cover only the item's height, so each corner is painted once; an item at
            // (0,100)-(300,200) with top 5 and left 10 gets a top strip from (-10,95) to (300 +
            // right,100).
            c.drawRect(l - decoration.left, t - decoration.top, r + decoration.right, t, mPaint);
            c.drawRect(l - decoration.left, b, r + decoration.right, b + decoration.bottom, mPaint);
            c.drawRect(l - decoration.left, t, l, b, mPaint);
            c.drawRect(r, t, r + decoration.right, b, mPaint);
        }
    }

    public static class Decoration {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public static class ColorDecoration extends Decoration {
        public int decorationColor;
    }
}
