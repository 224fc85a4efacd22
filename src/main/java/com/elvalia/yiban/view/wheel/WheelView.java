/*
 * Shows an adapter's items as rows centred on a fractional position, currentItem plus offset,
 * which setPosition splits and then clamps or wraps. Item views are cached per index, measured and
 * drawn straight onto the canvas instead of being added as children. A drag moves the position by
 * finger distance over row height; a release or scroll() runs a decelerating animation whose
 * frames go through setPosition. Change listeners hear each new current item, and scroll listeners
 * hear the start and end of a run.
 */
package com.elvalia.yiban.view.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.elvalia.yiban.view.wheel.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel that draws its adapter's item views with the current item in the middle. It
 * turns by drag while enabled, and by scroll(items, time) in code.
 */
public class WheelView extends ViewGroup {

    /**
     * Rows shown when the parent does not fix the height.
     */
    private static final int VISIBLE_ITEMS = 3;

    private AbstractWheelAdapter viewAdapter;
    /**
     * Views by item index, handed back to the adapter for reuse; cleared when the adapter changes.
     */
    private SparseArray<View> itemViews = new SparseArray<>();
    private int currentItem;
    // how far the wheel has turned past the current item, in items (-0.5 to 0.5)
    private float offset;
    private boolean isCyclic;
    /**
     * Brackets one run of scrolling so the scroll listeners hear start and finish once each.
     */
    private boolean isScrolling;
    /**
     * Finger y of the last handled event, for the next move's delta.
     */
    private float lastY;
    /**
     * The running position animation; only the one still stored here may run its end handler.
     */
    private ValueAnimator animator;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        viewAdapter = adapter;
        // Old views came from another adapter, so they are not offered to the new one; currentItem
        // is kept as it was.
        itemViews.clear();
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Drops any part turn; with no items setPosition returns early and the index is not
        // stored.
        offset = 0;
        setPosition(index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Turns the wheel by the given number of items over the given time.
     */
    public void scroll(final int itemsToScroll, int time) {
        if (getItemsCount() == 0) {
            return;
        }
        // Starts from the fractional position, and the fraction carries into the end, e.g. item 3
        // with offset 0.2 and 5 items to scroll ends at 8.2; without cycling, a target past the
        // ends is clamped and its offset zeroed.
        final float start = currentItem + offset;
        startScrolling();
        animateTo(start, start + itemsToScroll, time);
    }

    private void animateTo(final float from, final float to, int time) {
        ValueAnimator old = animator;
        // The new animator is stored before the old is cancelled, so the old one's end call fails
        // the identity check and neither jumps to its target nor finishes scrolling.
        animator = ValueAnimator.ofFloat(from, to);
        if (old != null) {
            old.cancel();
        }
        animator.setDuration(time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPosition((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation != animator) {
                    return;
                }
                // Lands exactly on the target, then ends the scrolling run.
                setPosition(to);
                finishScrolling();
            }
        });
        animator.start();
    }

    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrolling) {
            isScrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    private void setPosition(float position) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Rounding keeps offset within -0.5 to 0.5, e.g. 2.7 gives item 3 and offset -0.3.
        int item = Math.round(position);
        offset = position - item;
        if (isCyclic) {
            // Wraps negatives too, e.g. item -1 with 5 items becomes 4; the offset is kept.
            item = ((item % count) + count) % count;
        } else if (item < 0 || item >= count) {
            // Past either end the wheel stops at the first or last item with no part turn.
            item = Math.max(0, Math.min(count - 1, item));
            offset = 0;
        }
        // Listeners hear only real changes, not every frame.
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, item);
            }
        }
        invalidate();
    }

    /**
     * The adapter gets the cached view for reuse, and whatever it returns replaces the cache
     * entry. The view is measured to the given width and its natural height and placed at the
     * origin, since it is drawn rather than hosted.
     */
    private View getItemView(int index, int width) {
        View view = itemViews.get(index);
        View item = viewAdapter.getItem(index, view, this);
        if (item != view) {
            itemViews.put(index, item);
        }
        if (item.getLayoutParams() == null) {
            item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        item.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
        return item;
    }

    private int getItemHeight(int width) {
        // Item 0's measured height sets the row height for every item; with no items it is 0.
        return getItemsCount() == 0 ? 0 : getItemView(0, width).getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Three rows plus vertical padding, e.g. row 40 and padding 10 each side give 140,
            // then resolveSize caps it by an AT_MOST limit.
            height = getItemHeight(width - getPaddingLeft() - getPaddingRight()) * VISIBLE_ITEMS
                    + getPaddingTop() + getPaddingBottom();
            height = resolveSize(height, heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int itemHeight = getItemHeight(width);
        if (itemHeight == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        // Rows drawn on each side of the centre, with one spare, e.g. height 140 and row 40 give
        // ceil(1.75) + 1 = 3, so seven rows; the clip hides what overflows.
        int half = (int) Math.ceil(getHeight() / 2f / itemHeight) + 1;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        for (int k = -half; k <= half; k++) {
            int index = currentItem + k;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            View item = getItemView(index, width);
            // Row k's top, so row 0 is centred when offset is 0; offset 0.25 lifts every row by a
            // quarter row, e.g. 10 px for a 40 px row.
            float top = centerY + (k - offset) * itemHeight - itemHeight / 2f;
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            item.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // Refusing the down leaves the gesture to others when disabled or empty.
            return false;
        }
        int itemHeight = getItemHeight(getWidth() - getPaddingLeft() - getPaddingRight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (animator != null) {
                    ValueAnimator old = animator;
                    // Clearing the field first makes the cancelled animator's end handler skip, so
                    // no snap happens and isScrolling stays set until the drag's own snap ends.
                    animator = null;
                    old.cancel();
                }
                // Keeps a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move sets the position from currentItem plus offset, e.g. a 20 px upward
                // move with 40 px rows adds 0.5.
                if (itemHeight > 0) {
                    startScrolling();
                    // dragging up brings the following items to the middle
                    setPosition(currentItem + offset - (event.getY() - lastY) / itemHeight);
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isScrolling) {
                    float position = currentItem + offset;
                    // Snaps to the nearest whole item in 200 ms, and its end handler fires
                    // onScrollingFinished. When nothing has set isScrolling, as for a plain tap on
                    // a resting wheel, no snap runs.
                    animateTo(position, Math.round(position), 200);
                }
                break;
        }
        // Every event is consumed once the down is taken, so the rest of the gesture arrives here.
        return true;
    }
}
