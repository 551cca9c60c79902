/*
 * Draws a bitmap stretched to fill a view whose height is derived from its measured width.
 * setBitmap stores the bitmap and invalidates the view. onDraw then scales the whole bitmap into
 * the measured bounds, and draws nothing until a bitmap is set and the measured size is nonzero.
 */
package com.garvadex.utils.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ScaledWidthBitmapView extends View {
    Bitmap mBMP;
    Rect    rsrc;
    Rect    rdest;

    public ScaledWidthBitmapView(Context ctx) {
        super(ctx);
        // Without clearing this flag, the view could skip onDraw.
        setWillNotDraw(false);
        rsrc    = new Rect();
        rdest   = new Rect();
    }
    public ScaledWidthBitmapView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setWillNotDraw(false);
        rsrc    = new Rect();
        rdest   = new Rect();
    }
    public void setBitmap(Bitmap bmp) {
        mBMP = bmp;
        Log.d("TESTING", "bmp="+bmp);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        // height follows the width at a 4:3 aspect ratio
        measureHeight = (int)(measureWidth / 1.3333334f);
        setMeasuredDimension(measureWidth, measureHeight);
        // Passing the derived height as an EXACTLY spec makes the base measurement keep that
        // height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measureWidth,MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(measureHeight,MeasureSpec.EXACTLY));
    }

    @Override
    public void onDraw(Canvas c) {
        Log.d("TESTING", "ScaledView dims onDraw bmp=" + mBMP);

        if (mBMP != null) {
            Log.d("TESTING", "ScaledView dims onDraw " + getMeasuredWidth() + "/" + getMeasuredHeight() + "," + mBMP.getWidth() + "/" + mBMP.getHeight());
            if (getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
                // The source covers the whole bitmap and the destination the whole view, so the
                // bitmap is scaled to fill without keeping its own aspect ratio.
                rsrc.set(0, 0, mBMP.getWidth(), mBMP.getHeight());
                rdest.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                c.drawBitmap(mBMP, rsrc, rdest, null);
            }
        }
    }
}
