/*
 * ImageView that scales its drawable uniformly, up or down, to cover the padded view area,
 * anchored top-left so any overflow is cut off on the right or at the bottom.
 */
package com.fentaro.comp;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class TopCropImageView extends androidx.appcompat.widget.AppCompatImageView {
    public TopCropImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.MATRIX);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        recomputeImgMatrix(l, t, r, b);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        recomputeImgMatrix(l, t, r, b);
        return super.setFrame(l, t, r, b);
    }

    private void recomputeImgMatrix(int l, int t, int r, int b) {
        Matrix matrix = getImageMatrix();
        if (getDrawable() != null) {
            // The l, t, r, b arguments go unused; inside setFrame, getWidth and getHeight still
            // hold the old frame until super.setFrame runs, so the onLayout call sees the new
            // size.
            int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int vheight = getHeight() - getPaddingTop() - getPaddingBottom();
            Log.e(TopCropImageView.class.getName(), "recomputeImgMatrix: " + vheight + " " + vwidth);
            int dwidth = getDrawable().getIntrinsicWidth();
            int dheight = getDrawable().getIntrinsicHeight();
            float scale;
            // Cross-multiplied aspect test: a relatively wider drawable is fitted to the height,
            // otherwise to the width. Example: for a 1000 x 500 view and a 400 x 400 drawable,
            // 200000 is not above 400000, so scale = 2.5 and the lower 500 pixels are cropped.
            if (dwidth * vheight > vwidth * dheight) {
                scale = (float) vheight / dheight;
            } else {
                scale = (float) vwidth / dwidth;
            }
            matrix.setScale(scale, scale);
        }
        // Applied even without a drawable, which reapplies the current matrix unchanged.
        setImageMatrix(matrix);
    }
}
