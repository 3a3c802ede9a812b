/*
 * A stand-in for the swipe row of the library cn.bingoogolapple:bga-swipeitemlayout
 * (not served by the registries this build uses), with only the members this app calls.
 */
package cn.bingoogolapple.swipeitemlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row of exactly two children: the first (bottom) sits at the right edge under the second
 * (top). Swiping the top child to the left uncovers the bottom one; the delegate hears when an
 * opening starts, when the row is open and when it is closed again.
 */
public class BGASwipeItemLayout extends FrameLayout {
    private BGASwipeItemLayoutDelegate mDelegate;
    private float mOffset;
    private boolean mOpened;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    public BGASwipeItemLayout(Context context) {
        this(context, null);
    }

    public BGASwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The custom attributes in attrs, such as swipe direction, bottom mode, spring distance and
     * whether swiping is allowed, reach only FrameLayout here and are never read. The library
     * reads them from XML. So in this stub every row swipes to the left, with its bottom child
     * pinned at the right edge.
     */
    public BGASwipeItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(BGASwipeItemLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int end = right - left - getPaddingRight();
        View bottomView = getChildAt(0);
        bottomView.layout(end - bottomView.getMeasuredWidth(), bottomView.getTop(), end, bottomView.getBottom());
    }

    private int range() {
        return getChildAt(0).getWidth();
    }

    private void setOffset(float offset) {
        mOffset = Math.max(0, Math.min(offset, range()));
        getChildAt(1).setTranslationX(-mOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startDrag(ev);
        }
        return false;
    }

    private void down(MotionEvent ev) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mDownX = ev.getX();
        mDownY = ev.getY();
        mLastX = mDownX;
        mDragging = false;
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            mLastX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
            if (mOffset == 0 && dx < 0 && mDelegate != null) {
                mDelegate.onBGASwipeItemLayoutStartOpen(this);
            }
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startDrag(ev)) {
                    cancelPress(ev);
                }
                if (mDragging) {
                    setOffset(mOffset - (ev.getX() - mLastX));
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mOffset > range() / 2f) {
                        slideTo(range());
                    } else {
                        closeWithAnim();
                    }
                    return true;
                }
                if (mOffset > 0) {
                    // A tap on an open row closes it instead of clicking it.
                    cancelPress(ev);
                    closeWithAnim();
                    return true;
                }
                super.onTouchEvent(ev);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void cancelPress(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void slideTo(final float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    settled(target > 0);
                }
            }
        });
        mAnimator.start();
    }

    private void settled(boolean open) {
        boolean changed = open != mOpened;
        mOpened = open;
        if (changed && mDelegate != null) {
            if (open) {
                mDelegate.onBGASwipeItemLayoutOpened(this);
            } else {
                mDelegate.onBGASwipeItemLayoutClosed(this);
            }
        }
    }

    public void closeWithAnim() {
        slideTo(0);
    }

    /**
     * Closes at once; the delegate hears of it after the current call, so a caller may close
     * rows while walking its list of open ones.
     */
    public void close() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setOffset(0);
        post(new Runnable() {
            @Override
            public void run() {
                if (mOffset == 0) {
                    settled(false);
                }
            }
        });
    }

    public interface BGASwipeItemLayoutDelegate {
        void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout);
    }
}
