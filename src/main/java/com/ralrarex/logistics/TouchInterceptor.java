/*
 * Reorders list rows by dragging. dispatchTouchEvent records the touch-down point and schedules
 * mStartDrag after the long-press timeout; moving past the touch slop first cancels it. Once
 * startDrag has captured the row into mDragBitmap, that bitmap's presence is the drag state: moves
 * go to dragTo, up or cancel goes to stopDrag, and these events are kept from the list.
 * dispatchDraw paints the bitmap over the rows at the finger's height, and the rows themselves
 * stay put until the listener reorders the data. Without a DropListener every touch goes straight
 * to the ListView.
 */
package com.ralrarex.logistics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be moved: a long press lifts the row, it follows the finger (the list
 * scrolls near its edges) and on release the DropListener gets the old and the new position.
 */
public class TouchInterceptor extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * While null, dragging is off altogether.
     */
    private DropListener mDropListener;
    private Bitmap mDragBitmap;
    /**
     * Alpha 200 of 255 draws the lifted row slightly see-through.
     */
    private final Paint mDragPaint = new Paint();
    private int mSrcDragPos;
    /**
     * Position under the finger, updated on every move; mSrcDragPos keeps the row where the drag
     * began.
     */
    private int mDragPos;
    /**
     * Keeps the image where it was grabbed; e.g. a press 30 px below the row's top draws the
     * image's top at mY - 30.
     */
    private int mDragPointOffset;
    private int mDownX, mDownY, mY;
    private final int mTouchSlop;

    private final Runnable mStartDrag = new Runnable() {
        public void run() {
            startDrag();
        }
    };

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDragPaint.setAlpha(200);
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDropListener == null) return super.dispatchTouchEvent(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mY = y;
                // The row lifts only if the finger stays within the slop until the timeout.
                postDelayed(mStartDrag, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragBitmap != null) {
                    dragTo(y);
                    return true;
                }
                // Moving beyond the slop before the timeout counts as scrolling, so the pending
                // drag is dropped.
                if (Math.abs(y - mDownY) > mTouchSlop || Math.abs(x - mDownX) > mTouchSlop) {
                    removeCallbacks(mStartDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mStartDrag);
                if (mDragBitmap != null) {
                    // Only a lift reports a drop; CANCEL just discards the drag.
                    stopDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag() {
        int pos = pointToPosition(mDownX, mDownY);
        if (pos == INVALID_POSITION) return;
        // pointToPosition gives an adapter position, so the first visible position is subtracted
        // to get the child index.
        View row = getChildAt(pos - getFirstVisiblePosition());
        // createBitmap rejects a zero width or height.
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) return;

        // The list stops its own handling of this touch (pressed state, long press, scrolling).
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mDownX, mY, 0);
        // Sent through super so this class's own CANCEL handling is skipped.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();

        mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        // A snapshot of the row as it looks at lift time; it is not redrawn during the drag.
        row.draw(new Canvas(mDragBitmap));
        mSrcDragPos = pos;
        mDragPos = pos;
        mDragPointOffset = mDownY - row.getTop();
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        invalidate();
    }

    private void dragTo(int y) {
        mY = y;
        // Sampling the horizontal middle finds the row wherever the finger is across it.
        int pos = pointToPosition(getWidth() / 2, y);
        if (pos != INVALID_POSITION) {
            mDragPos = pos;
        } else if (getChildCount() > 0) {
            // Over a gap or off the rows, the target snaps to the visible range: above the first
            // child gives the first visible position, anything else the last.
            mDragPos = y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        // The top and bottom sixth scroll faster the deeper the finger is; e.g. height 600 gives
        // edge 100, and y=40 scrolls by -60 px over 50 ms.
        int edge = getHeight() / 6;
        if (y < edge) {
            smoothScrollBy(y - edge, 50);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(y - getHeight() + edge, 50);
        }
        invalidate();
    }

    private void stopDrag(boolean drop) {
        // Set to null right after recycling, because dispatchDraw and the touch handling test for
        // null.
        mDragBitmap.recycle();
        mDragBitmap = null;
        invalidate();
        // A drop onto the source row still calls drop, with equal from and to.
        if (drop && mDragPos >= 0 && mDragPos < getCount()) {
            mDropListener.drop(mSrcDragPos, mDragPos);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, 0, mY - mDragPointOffset, mDragPaint);
        }
    }
}
