/*
 * ImageView that scales its drawable up to cover the view when the view is larger in either
 * dimension, then centers it horizontally and pins it to the top, cutting off the rest. The matrix
 * is rebuilt in setFrame before the new frame is applied, and again after every layout.
 */
package com.fentaro.comp;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCenterCropImageView extends androidx.appcompat.widget.AppCompatImageView {
    public TopCenterCropImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCenterCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCenterCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix(left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        recomputeImgMatrix(l, t, r, b);
        return super.setFrame(l, t, r, b);
    }

    /**
     * Scale the image matrix to fit the view bound, and translate the matrix to align
     * the top-center corner of the image to top-center corner of the view.
     */
    private void recomputeImgMatrix(int l, int t, int r, int b) {
        if (getDrawable() != null) {
            // Compute original scale factor.
            final float originWidth = r - l;
            final float originHeight = b - t;
            final float originDrawableWidth = getDrawable().getIntrinsicWidth();
            final float originDrawableHeight = getDrawable().getIntrinsicHeight();
            float scaleFactor = 1;
            // Never scales down: a drawable at least as large as the view in both dimensions keeps
            // scale 1. Example: a 1080 x 600 view with a 540 x 400 drawable gives max(2.0, 1.5) =
            // 2.0, so the image is 1080 x 800 and its bottom 200 pixels are cut off.
            if (originWidth > originDrawableWidth || originHeight > originDrawableHeight) {
                scaleFactor = Math.max(originWidth / originDrawableWidth, originHeight / originDrawableHeight);
            }

            final float scaleWidth = originDrawableWidth * scaleFactor;

            Matrix matrix = getImageMatrix();
            matrix.setScale(scaleFactor, scaleFactor, 0, 0);
            // For a 2000-wide drawable at scale 1 in a 1080-wide view, the shift is (1080 - 2000)
            // / 2 = -460, which centers it; there is no vertical shift, so the tops stay aligned.
            matrix.postTranslate((originWidth - scaleWidth) / 2, 0);
            setImageMatrix(matrix);
        }
    }
}
