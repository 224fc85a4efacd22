/*
 * Wraps one scrollable child between a header text view above it and a footer text view below it,
 * and shifts all three together by an offset taken from the finger. dispatchTouchEvent reads each
 * gesture before the child does; once the child reports it is at its top or end, moves change
 * pullDownY or pullUpY and setState relabels the header or footer. A release past a label's height
 * starts a refresh or load and calls the listener. The caller's finish call then shows a result,
 * and hideRunnable later animates the offset back to zero, which returns the state to INIT.
 */
package com.elvalia.yiban.view.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one Pullable child. Pulling it down past the header starts onRefresh, pulling it up past
 * the footer starts onLoadMore; the caller ends them with refreshFinish / loadmoreFinish and a
 * result (SUCCEED, FAIL, or NO_MORE for load more).
 */
public class PullToRefreshLayout extends ViewGroup {

    /**
     * Result codes for refreshFinish and loadmoreFinish; refreshFinish shows its failure text for
     * any code but SUCCEED, including NO_MORE.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    public static final int NO_MORE = 2;

    /**
     * Gesture states; REFRESHING, LOADING and DONE block new pulls, and DONE lasts until the hide
     * animation ends.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    // finger distance per pixel of pull
    private static final float RESISTANCE = 2f;

    /**
     * Drives the label texts and decides which moves may pull; it is written only through
     * setState.
     */
    private int state = INIT;
    private OnRefreshListener mListener;
    private TextView headView;
    private TextView loadmoreView;
    // offset of the child: pullDownY >= 0 while pulled down, pullUpY <= 0 while pulled up
    private float pullDownY;
    private float pullUpY;
    /**
     * downY is where the gesture began and serves only the touch-slop test; lastY stays there
     * until the slop is passed, so the first counted move carries the whole distance, e.g. slop 8
     * and a 10 px move give dy 10 and a 5 px pull.
     */
    private float downY, lastY;
    /**
     * True once this layout has taken the gesture from the child; from then until up or cancel,
     * every move and the up are consumed here.
     */
    private boolean pulling;
    private int touchSlop;
    /**
     * The running offset animation; animateTo replaces it, and only the one still stored here may
     * apply its end values.
     */
    private ValueAnimator animator;

    /**
     * Posted one second after a finish call; sliding both offsets to zero lets animateTo's end
     * handler move the DONE state back to INIT.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animateTo(0, 0);
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headView = createStateView(context);
        loadmoreView = createStateView(context);
        // Header and footer are added in the constructor, before any child inflated from XML, so
        // getPullableView finds the content as the first other child.
        addView(headView);
        addView(loadmoreView);
        setState(INIT);
    }

    private TextView createStateView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xff888888);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 50 dp in pixels, e.g. 100 px at density 2; this height is also the pull threshold, so
        // with RESISTANCE 2 the finger must travel 200 px.
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Ends a refresh. A load more in progress is ended instead, with the same result.
     */
    public void refreshFinish(int refreshResult) {
        if (state == LOADING) {
            loadmoreFinish(refreshResult);
            return;
        }
        // Only a running refresh can end; in any other state the call does nothing.
        if (state != REFRESHING) {
            return;
        }
        // DONE has no case in setState, so the result text set next stays until the state returns
        // to INIT.
        setState(DONE);
        headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        postDelayed(hideRunnable, 1000);
    }

    public void loadmoreFinish(int refreshResult) {
        if (state != LOADING) {
            return;
        }
        setState(DONE);
        if (refreshResult == SUCCEED) {
            loadmoreView.setText("加载成功");
        } else if (refreshResult == NO_MORE) {
            loadmoreView.setText("没有更多数据了");
        } else {
            loadmoreView.setText("加载失败");
        }
        // Same one-second delay as refreshFinish before the footer slides away.
        postDelayed(hideRunnable, 1000);
    }

    private void setState(int to) {
        state = to;
        // INIT resets both labels; each other listed case relabels only the view its gesture
        // shows.
        switch (to) {
            case INIT:
                headView.setText("下拉刷新");
                loadmoreView.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                headView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                loadmoreView.setText("释放立即加载");
                break;
            case LOADING:
                loadmoreView.setText("正在加载...");
                break;
        }
    }

    /**
     * Returns the first child that is neither label, or null when the layout holds only its own
     * two views.
     */
    private View getPullableView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child != loadmoreView) {
                return child;
            }
        }
        return null;
    }

    /**
     * Slides both offsets from their current values to down and up over 200 ms, laying out again
     * on each frame.
     */
    private void animateTo(final float down, final float up) {
        final float fromDown = pullDownY;
        final float fromUp = pullUpY;
        ValueAnimator old = animator;
        // The new animator is stored before the old one is cancelled, so the old one's end
        // callback, which cancel triggers, fails the identity check and does not snap to its stale
        // targets.
        animator = ValueAnimator.ofFloat(0f, 1f);
        if (old != null) {
            old.cancel();
        }
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Blend from the captured start, e.g. fromDown 80, down 0 and f 0.5 give 40.
                pullDownY = fromDown + (down - fromDown) * f;
                pullUpY = fromUp + (up - fromUp) * f;
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation != animator) {
                    return;
                }
                pullDownY = down;
                pullUpY = up;
                requestLayout();
                // Resting at zero ends a finished or abandoned pull; while refreshing or loading
                // the state must stay, so the finish call still matches it.
                if (down == 0 && up == 0 && state != REFRESHING && state != LOADING) {
                    setState(INIT);
                }
            }
        });
        animator.start();
    }

    /**
     * Works at dispatch level, so it sees every event even when the child would consume it, and
     * decides per move whether the child or the offset gets it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View child = getPullableView();
        Pullable pullable = child instanceof Pullable ? (Pullable) child : null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // Until the finger has moved touchSlop from the down point, the move goes to the
                // child untouched.
                if (!pulling && Math.abs(ev.getY() - downY) < touchSlop) {
                    break;
                }
                lastY = ev.getY();
                // With no Pullable child, or during REFRESHING, LOADING or DONE, moves pass
                // through to the child.
                if (pullable == null || (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD)) {
                    break;
                }
                // An existing downward pull always continues, so the finger can push it back; a
                // new one needs a downward move, no upward pull and the child at its top. Clamping
                // at 0 ends it, after which an upward move may start a pull up.
                if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && pullable.canPullDown())) {
                    pullDownY = Math.max(0, pullDownY + dy / RESISTANCE);
                    // Crossing the header's height arms the refresh; dropping back below it
                    // disarms it.
                    setState(pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
                } else if (pullUpY < 0 || (dy < 0 && pullable.canPullUp())) {
                    pullUpY = Math.min(0, pullUpY + dy / RESISTANCE);
                    setState(-pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
                }
                if (pullDownY > 0 || pullUpY < 0) {
                    if (!pulling) {
                        // the child stops its own scroll or click for the rest of this gesture
                        pulling = true;
                        // The cancel goes through super so the child gets it; the copied event is
                        // recycled after use.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // onLayout reads the new offset.
                    requestLayout();
                }
                // Once pulling, moves are kept from the child even after the offset returns to
                // zero.
                if (pulling) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release while armed holds the header open at its full height, e.g. 100 px,
                // until refreshFinish; the listener is called after the animation starts.
                if (state == RELEASE_TO_REFRESH) {
                    setState(REFRESHING);
                    animateTo(headView.getMeasuredHeight(), 0);
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    setState(LOADING);
                    animateTo(0, -loadmoreView.getMeasuredHeight());
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                } else if (state == INIT && (pullDownY > 0 || pullUpY < 0)) {
                    animateTo(0, 0);
                }
                // The child already received ACTION_CANCEL, so the up is consumed to keep it from
                // acting as a click.
                if (pulling) {
                    pulling = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Takes the full size of both specs whatever their mode and forces the child to exactly that
     * size; the labels keep their 50 dp height through measureChild.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        measureChild(headView, widthMeasureSpec, heightMeasureSpec);
        measureChild(loadmoreView, widthMeasureSpec, heightMeasureSpec);
        View child = getPullableView();
        if (child != null) {
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both offsets add into one shift, e.g. +60 moves the child down 60 px and shows the lower
        // 60 px of a 100 px header; a negative value lifts the child and shows the footer at the
        // bottom.
        int offset = (int) (pullDownY + pullUpY);
        int width = r - l;
        int height = b - t;
        // The header ends where the child begins and the footer starts where it ends, so at rest
        // both lie outside the layout's bounds.
        headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
        View child = getPullableView();
        if (child != null) {
            child.layout(0, offset, width, offset + height);
        }
        loadmoreView.layout(0, offset + height, width, offset + height + loadmoreView.getMeasuredHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending hide and stops the animator so neither changes the view after it leaves
        // the window.
        removeCallbacks(hideRunnable);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
