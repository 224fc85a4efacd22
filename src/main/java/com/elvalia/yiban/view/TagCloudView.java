/*
 * Arranges child text labels in rows, like wrapping text. Each child goes right of the previous
 * one with a fixed gap, and starts a new row when it would pass the available width. setTags
 * rebuilds the children from a list of strings, and each label reports its list index to one
 * optional click listener. onMeasure and onLayout run the same wrapping pass, one to find the size
 * and the other to place the children, so a change to one must be matched in the other.
 */
package com.elvalia.yiban.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Shows tags as small framed labels, line after line, wrapping at the right edge.
 */
public class TagCloudView extends ViewGroup {

    private OnTagClickListener onTagClickListener;
    /**
     * The gap in pixels between labels in a row and between rows is 6 dp.
     */
    private int spacing;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(6);
    }

    private int dp(float value) {
        // Converts dp to pixels, rounding to the nearest: 1 dp at density 2.75 is 3.25, stored as
        // 3.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTags(List<String> tags) {
        // Each call replaces all earlier labels; a null list just clears them.
        removeAllViews();
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                // The index is copied to a final local so that each click listener reports its own
                // position.
                final int position = i;
                TextView tv = new TextView(getContext());
                tv.setText(tags.get(i));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv.setTextColor(0xff2fa87c);
                tv.setSingleLine(true);
                tv.setPadding(dp(10), dp(4), dp(10), dp(4));
                GradientDrawable frame = new GradientDrawable();
                frame.setColor(0xffffffff);
                frame.setStroke(dp(1), 0xff2fa87c);
                frame.setCornerRadius(dp(12));
                tv.setBackgroundDrawable(frame);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onTagClickListener != null) {
                            onTagClickListener.onTagClick(position);
                        }
                    }
                });
                addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        // A new layout pass is needed because the rows depend on the new children's sizes.
        requestLayout();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, a row never wraps, and all labels stay on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each label may be as wide as a row but no wider, and its height is unconstrained.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A row breaks only once it holds at least one label, so a label as wide as the row
            // still gets a row of its own.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth();
            usedWidth = Math.max(usedWidth, x);
            // usedWidth is taken before the trailing gap is added, so a row's last gap does not
            // count toward the width.
            x += spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // The height is the top of the last row plus that row's tallest label; with no children it
        // is just the padding.
        int height = resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are formed against the width actually given at layout time, which can differ from
        // the width used in measuring.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // Children keep their measured sizes, and each one is aligned to the top of its row.
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(int position);
    }
}
