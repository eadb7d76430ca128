// Stand-in for the material-design library's ButtonRectangle, written for this project.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button that draws a ripple growing from the touch point by rippleSpeed pixels a frame.
 */
public class ButtonRectangle extends Button {
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleSpeed = 10f;
    private float rippleX, rippleY, radius = -1;

    public ButtonRectangle(Context context) {
        this(context, null);
    }

    /**
     * Only the plain Button reads the layout attributes, so the library's own ripple attributes,
     * such as rippleSpeed, are ignored here, unlike the library, which applies them.
     */
    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setColor(0x30000000);
    }

    public void setRippleSpeed(float rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            rippleX = event.getX();
            rippleY = event.getY();
            radius = 0;
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius >= 0) {
            canvas.drawCircle(rippleX, rippleY, radius, ripplePaint);
            radius += rippleSpeed;
            if (radius > getWidth() + getHeight()) {
                radius = -1;
            }
            invalidate();
        }
    }
}
