/*
 * The stroke in progress is collected in mPath and drawn over the bitmap in onDraw; on lift it is
 * burned into mBitmap through mCanvas and reset. mBitmap and mCanvas exist only after the first
 * non-empty onSizeChanged, so a setBitmap before layout parks the image in mPendingBitmap, which
 * onSizeChanged then draws scaled in. On a resize without a pending image, the old bitmap is
 * copied over unscaled at the top-left. The methods touching the bitmaps lock on the view, so
 * getBitmap can copy from another thread while a stroke is committed.
 */
package com.ralrarex.logistics.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: the finger strokes go into an off-screen bitmap. A stored signature given by
 * setBitmap is shown without counting as a change; only drawing marks the pad changed.
 */
public class SignatureView extends View {

    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * Held until the view has a size; clear() drops it and onSizeChanged uses it up.
     */
    private Bitmap mPendingBitmap;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Last point of the current stroke, used as the control point of the next curve segment.
     */
    private float mX, mY;
    private boolean mChanged = false;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 3 dp, scaled by screen density so the line looks equally thick on each screen.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** True once the user drew on the pad since the last clear() or setBitmap(). */
    public boolean hasChanged() {
        return mChanged;
    }

    /** A copy of the drawing; safe to call from a background thread. */
    public synchronized Bitmap getBitmap() {
        if (mBitmap != null) return mBitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (mPendingBitmap != null) return mPendingBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // Before any size and with nothing pending, a 1x1 bitmap is returned instead of null.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    /** Shows a stored signature, scaled into the pad; it is drawn once the view has its size. */
    public synchronized void setBitmap(Bitmap bitmap) {
        // Any stroke in progress is discarded along with the changed flag.
        mChanged = false;
        mPath.reset();
        if (mCanvas == null) {
            mPendingBitmap = bitmap;
            return;
        }
        // Earlier content, drawn or stored, is erased first; a null bitmap leaves the pad empty.
        mBitmap.eraseColor(Color.TRANSPARENT);
        drawStored(bitmap);
        invalidate();
    }

    public synchronized void clear() {
        mChanged = false;
        mPath.reset();
        // Dropping the pending image keeps a cleared pad from showing it after layout.
        mPendingBitmap = null;
        if (mBitmap != null) mBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    private void drawStored(Bitmap bitmap) {
        if (bitmap == null) return;
        Matrix m = new Matrix();
        // CENTER keeps the aspect ratio and centers the image; e.g. a 200x100 image in a 400x400
        // pad is drawn 400x200, 100 px from the top.
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), Matrix.ScaleToFit.CENTER);
        mCanvas.drawBitmap(bitmap, m, mBitmapPaint);
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap fails on a zero size, so the old bitmap is kept.
        if (w <= 0 || h <= 0) return;
        Bitmap old = mBitmap;
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        if (mPendingBitmap != null) {
            drawStored(mPendingBitmap);
            mPendingBitmap = null;
        } else if (old != null) {
            // There is no scaling here: shrinking crops the right and bottom, and growing leaves
            // the new area empty.
            mCanvas.drawBitmap(old, 0, 0, mBitmapPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        // The live stroke is drawn from the path; only a lift commits it to mBitmap.
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled pad still reports the tap, so its click listener can tell the driver why.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture mid-stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                mPath.reset();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched into this event are replayed so fast strokes stay smooth instead
                // of jumping from event to event.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // A straight segment reaches the lift point, because each curve from lineTo stops
                // at a midpoint.
                mPath.lineTo(x, y);
                // Locked like getBitmap, so a copy never sees a half-committed stroke.
                synchronized (this) {
                    if (mCanvas != null) mCanvas.drawPath(mPath, mPaint);
                    mChanged = true;
                }
                mPath.reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                mPath.reset();
                break;
            default:
                // Other actions, e.g. a second finger, change nothing and skip the redraw.
                return true;
        }
        invalidate();
        return true;
    }

    private void lineTo(float x, float y) {
        // Each segment bends toward the previous point and ends halfway to the new one, e.g. from
        // (0,0) toward (10,0) it ends at (5,0), which rounds corners between touch samples.
        mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
        mX = x;
        mY = y;
    }
}
