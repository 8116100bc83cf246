/*
 * Draws one circle per page in a horizontally centered row, filling the circle at the current
 * index with the active color and the rest with the inactive one. ViewFlow pushes the page count
 * and index through setState, which asks for a new layout only when the count changes, because
 * only the count affects the measured size.
 */
package com.android.dazhihui.ui.widget.flip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

/**
 * ViewFlow下方的圆点：每页一个，当前页实心高亮。
 */
public class CircleFlowIndicator extends View {

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int current;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are fixed in dp and scaled by density: at density 2 the radius is 7 px and the gap
        // 16 px.
        radius = 3.5f * density;
        spacing = 8 * density;
        activePaint.setColor(getResources().getColor(R.color.circle_flow_indicator_active));
        inactivePaint.setColor(getResources().getColor(R.color.circle_flow_indicator_inactive));
    }

    /** 由ViewFlow告知页数和当前页 */
    void setState(int count, int current) {
        boolean resize = count != this.count;
        this.count = count;
        this.current = current;
        if (resize) {
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is count diameters plus count − 1 gaps: 3 dots at density 2 give 3·14 + 2·16 = 74
        // px plus padding, and zero pages give only the padding.
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = count * 2 * radius + Math.max(0, count - 1) * spacing;
        // Starts at the center of the first dot so the row is centered in the actual width, which
        // can differ from the width asked for in onMeasure.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == current ? activePaint : inactivePaint);
            x += 2 * radius + spacing;
        }
    }
}
