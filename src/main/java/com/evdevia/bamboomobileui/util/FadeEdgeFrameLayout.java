/*
 * Makes a frame layout's children fade out toward one edge, but only when the helper reports a TV
 * screen; elsewhere it draws as a plain FrameLayout. The fade direction comes from the
 * fadeDirection attribute. onSizeChanged rebuilds a gradient shader for the new height, and
 * dispatchDraw draws the children into an offscreen layer and then masks that layer with the
 * shader.
 */
package com.evdevia.bamboomobileui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;

/**
 * A FrameLayout that, on TV screens, fades its top or bottom edge to black.
 */
public class FadeEdgeFrameLayout extends FrameLayout {
    Paint shaderPaint = new Paint();

    /**
     * Compared against the integer read from fadeDirection; any other value gets a zero-length
     * gradient.
     */
    private static final int TOP = 16, BOTTOM = 1;

    PvpHelper pvpHelper = null;

    int direction = BOTTOM;

    public FadeEdgeFrameLayout(Context context) {
        super(context);
        // DST_IN keeps the already drawn children scaled by the paint's alpha, so the gradient's
        // transparent end hides content and its black end keeps it.
        shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        pvpHelper = PvpHelper_.getInstance_(context);
    }

    public FadeEdgeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        pvpHelper = PvpHelper_.getInstance_(context);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.FadeEdgeFrameLayout, 0, 0);
        direction = a.getInteger(R.styleable.FadeEdgeFrameLayout_fadeDirection, BOTTOM);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (pvpHelper.isTvScreen()) {
            LinearGradient shader;
            switch (direction) {
                case TOP:
                    // Alpha rises from 0 at the top to full at h/6; for h = 600 the top 100 pixels
                    // fade in.
                    shader = new LinearGradient(0, 0, 0, h/6, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP);
                    break;
                case BOTTOM:
                    // Full alpha until h - h/4, then falling to 0 at the bottom; for h = 600 the
                    // fade covers rows 450 to 600.
                    shader = new LinearGradient(0, h-h/4, 0, h, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
                    break;
                default:
                    shader = new LinearGradient(0, 0, 0, 0, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
            }
            shaderPaint.setShader(shader);
        } else
            super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (pvpHelper.isTvScreen()) {
            // The offscreen layer confines the DST_IN mask to this view's children; without it the
            // mask would also erase whatever was drawn beneath the view.
            canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            super.dispatchDraw(canvas);
            canvas.drawRect(0, 0, getWidth(), getHeight(), shaderPaint);

            canvas.restore();
        } else
            super.dispatchDraw(canvas);
    }
}
