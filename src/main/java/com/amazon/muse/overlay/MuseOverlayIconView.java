/*
 * Draws one rounded rectangle in the base01 colour, sized by the width and height given at
 * construction, with borderRadius as both corner radii.
 */
package com.amazon.muse.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import com.amazon.muse.R;

public class MuseOverlayIconView extends View {
     /**
      * Package-visible and read on every draw, so a change shows after the next invalidate.
      */
     int width;
     int height;
     int borderRadius;

    /**
     * Takes height before width, the reverse of the field order.
     */
    public MuseOverlayIconView(final Context context, int height, int width, int borderRadius) {
        super(context);
        this.width = width;
        this.height = height;
        this.borderRadius = borderRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(ResourcesCompat.getColor(getResources(), R.color.base01, null));
        Rect rect = new Rect(0,0,width,height);
        RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, borderRadius, borderRadius, paint);
    }
}
