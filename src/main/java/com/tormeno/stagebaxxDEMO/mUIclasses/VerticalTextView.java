/*
 * Text view that draws its text turned a quarter turn. Bottom vertical gravity set in layout
 * selects top-down reading and is swapped for top gravity. onMeasure swaps the two axes, and
 * onDraw rotates the canvas before drawing the laid-out text.
 */
package com.tormeno.stagebaxxDEMO.mUIclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

public class VerticalTextView extends AppCompatTextView {
    /**
     * True when the text reads from top to bottom, decided once from the gravity at construction.
     */
    final boolean topDown;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int gravity = getGravity();
        // For example bottom|center_horizontal becomes top|center_horizontal with topDown true;
        // any other vertical gravity keeps reading bottom-up.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = true;
        } else
            topDown = false;
    }

    private int _width, _height;

    // Sirka a vyska sa vymenia, lebo text sa kresli otoceny o 90 stupnov
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        _height=getMeasuredWidth();
        _width=getMeasuredHeight();
        setMeasuredDimension(_width, _height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        // Copying the drawable state lets state-dependent text colours apply, since the layout is
        // drawn directly rather than through the superclass.
        textPaint.drawableState = getDrawableState();

        canvas.save();

        if (topDown) {
            // Moving the origin to the top-right corner and turning 90 degrees makes the text run
            // downward; the other branch moves to the bottom-left and turns 270 degrees so it runs
            // upward.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(270);
        }

        // Padding is applied after rotation, so left and top refer to the text's own rotated
        // frame.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        getLayout().draw(canvas);
        canvas.restore();
    }
}
