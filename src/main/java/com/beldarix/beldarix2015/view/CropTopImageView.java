/*
 * Builds an image matrix that scales the drawable to cover the padded area and aligns its top
 * edge. The matrix is rebuilt when the view's frame is set and when a new drawable arrives, the
 * two moments its inputs can change.
 */
package com.beldarix.beldarix2015.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Fills the view with the image, centred horizontally and cropped at the bottom, so the top of
 * the picture (faces, titles) stays visible.
 */
public class CropTopImageView extends AppCompatImageView
{
    public CropTopImageView(Context context) { super(context); init(); }

    public CropTopImageView(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    public CropTopImageView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(); }

    private void init()
    {
        // Without the MATRIX scale type, the ImageView ignores the matrix set in updateMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b)
    {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix()
    {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first layout the size is 0, so this returns, and setFrame builds the matrix
        // later.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return;
        // The larger ratio makes the image cover both sides: a 200x100 image in a 300x200 area
        // gets scale 2, becomes 400x200 and is shifted by (300 - 400) / 2 = -50, cropping 50 on
        // each side.
        float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f, 0);
        setImageMatrix(matrix);
    }
}
