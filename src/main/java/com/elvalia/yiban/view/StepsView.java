/*
 * Draws a horizontal step indicator. The width is split into one equal cell per label, a circle
 * numbered from 1 sits at each cell's centre with its label below, and bar segments join
 * neighbouring centres. The chained setters only store values, so drawView must be called
 * afterwards to remeasure and redraw. Line height and circle radius are in dp and multiplied by
 * density when used. textSize goes to the Paint unchanged, in pixels.
 */
package com.elvalia.yiban.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of numbered circles joined by a bar, with a label under each. Steps up to the completed
 * position are drawn in the progress colour, their labels in the label indicator colour.
 */
public class StepsView extends View {

    private String[] labels = new String[0];
    private int barColor = 0xffd3d3d3;
    private int progressColor = 0xff2fa87c;
    private int labelColorIndicator = 0xff2fa87c;
    private int labelColor = 0xff838383;
    /**
     * This is the index of the last finished step. Circles up to and including it, and the
     * segments leading into them, use the progress colour.
     */
    private int completedPosition;
    private float lineHeight = 3;
    private float circleRadius = 15;
    private float textSize = 30;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StepsView(Context context) {
        this(context, null);
    }

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepsView setLabels(String[] labels) {
        this.labels = labels;
        return this;
    }

    public StepsView setBarColorIndicator(int color) {
        barColor = color;
        return this;
    }

    public StepsView setProgressColorIndicator(int color) {
        progressColor = color;
        return this;
    }

    public StepsView setLabelColorIndicator(int color) {
        labelColorIndicator = color;
        return this;
    }

    public StepsView setLabelColor(int color) {
        labelColor = color;
        return this;
    }

    public StepsView setCompletedPosition(int position) {
        completedPosition = position;
        return this;
    }

    public StepsView setLineHeight(float height) {
        lineHeight = height;
        return this;
    }

    public StepsView setCircleRadius(float radius) {
        circleRadius = radius;
        return this;
    }

    public StepsView setTextSize(float size) {
        textSize = size;
        return this;
    }

    /**
     * Layout is requested as well as a redraw, since text size and circle radius change the
     * measured height.
     */
    public void drawView() {
        requestLayout();
        invalidate();
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float radius = circleRadius * density();
        // The height is the circle, an 8 dp gap, one line of label text and the padding, plus 1 so
        // truncation never goes below the sum. For example, 15 dp at density 2 with a 35 px line
        // gives 60 + 16 + 35 + 1 = 112 plus padding.
        int height = (int) (getPaddingTop() + radius * 2 + 8 * density() + (fm.descent - fm.ascent) + getPaddingBottom() + 1);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = labels.length;
        if (count == 0) {
            return;
        }
        float radius = circleRadius * density();
        float line = lineHeight * density();
        // The content width is split into one cell per label: 300 px and 3 labels give 100 px
        // cells, with centres at 50, 150 and 250 past the left padding.
        float cellWidth = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / count;
        float cy = getPaddingTop() + radius;
        paint.setStyle(Paint.Style.FILL);
        // There is one segment per gap between circles, from one centre to the next. Segments are
        // drawn before the circles, so the circles cover their ends.
        for (int i = 0; i < count - 1; i++) {
            float x1 = getPaddingLeft() + cellWidth * (i + 0.5f);
            // Segment i leads into step i + 1, so it gets the progress colour only when that step
            // is at or below completedPosition.
            paint.setColor(i < completedPosition ? progressColor : barColor);
            canvas.drawRect(x1, cy - line / 2, x1 + cellWidth, cy + line / 2, paint);
        }
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < count; i++) {
            float cx = getPaddingLeft() + cellWidth * (i + 0.5f);
            boolean done = i <= completedPosition;
            paint.setColor(done ? progressColor : barColor);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(0xffffffff);
            // The step number uses the label size, capped at 1.2 times the radius.
            float numberSize = Math.min(textSize, radius * 1.2f);
            paint.setTextSize(numberSize);
            Paint.FontMetrics nfm = paint.getFontMetrics();
            // Offsetting by half of ascent plus descent centres the number on the circle's middle.
            canvas.drawText(String.valueOf(i + 1), cx, cy - (nfm.ascent + nfm.descent) / 2, paint);
            // The label size is restored because the shared Paint was switched to the number size,
            // and fm was measured at the label size.
            paint.setTextSize(textSize);
            paint.setColor(done ? labelColorIndicator : labelColor);
            // The label baseline sits one ascent below the circle's bottom plus 8 dp, so the text
            // starts at the gap that onMeasure reserved.
            canvas.drawText(labels[i], cx, cy + radius + 8 * density() - fm.ascent, paint);
        }
    }
}
