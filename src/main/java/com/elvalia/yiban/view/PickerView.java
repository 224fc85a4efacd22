/*
 * Draws a list of strings around a selected index, with the view's middle showing the selection
 * shifted by the current drag offset. Touch moves add up in mMoveLen. Whenever it passes half an
 * item, the index steps and the offset is pulled back by one item height, so onDraw needs only the
 * index and the offset. On release the offset resets and the chosen string is reported.
 */
package com.elvalia.yiban.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of strings with the selected one in the middle. Dragging moves the selection;
 * on release the new selection is reported through onSelectListener.
 */
public class PickerView extends View {

    private List<String> mDataList = new ArrayList<>();
    private int mCurrentSelected;
    // drag offset of the list in pixels, within half an item of the selection
    private float mMoveLen;
    private float mLastDownY;
    private onSelectListener mSelectListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> datas) {
        mDataList = datas;
        // The selection starts in the middle: 5 items select index 2, 4 items also select index 2,
        // and an empty list selects 0, which performSelect then skips.
        mCurrentSelected = datas.size() / 2;
        mMoveLen = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Reports the current selection to the listener.
     */
    public void performSelect() {
        // The size check covers an empty list, where the index stays at 0.
        if (mSelectListener != null && mCurrentSelected < mDataList.size()) {
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
        }
    }

    private float itemHeight() {
        // Each item is 36 dp tall, converted to pixels by screen density; measuring, touch
        // handling and drawing all use this height.
        return 36 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view asks for five item heights unless the parent fixes or caps the height; the
        // width follows the parent.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * 5), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                // Stops a scrolling parent from taking over the drag once it has begun here.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the distance moved since the previous event, then makes this position the
                // new reference.
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                float item = itemHeight();
                // dragging down shows earlier items
                while (mMoveLen > item / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= item;
                }
                while (mMoveLen < -item / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += item;
                }
                // At either end of the list the loops cannot step further, so the clamp keeps the
                // offset within half an item: at index 0 with 36 px items, a 50 px drag down
                // leaves 18 px.
                mMoveLen = Math.max(-item / 2, Math.min(item / 2, mMoveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The selection snaps to the middle with no animation, and the listener is called
                // on every release, even when the index did not change.
                mMoveLen = 0;
                invalidate();
                performSelect();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float item = itemHeight();
        // This is where the selected item's centre falls: the view's middle moved by the drag
        // offset.
        float centerY = getHeight() / 2f + mMoveLen;
        float x = getWidth() / 2f;
        for (int i = 0; i < mDataList.size(); i++) {
            // Item i sits (i - selected) item heights from the selected item's centre.
            float y = centerY + (i - mCurrentSelected) * item;
            float distance = Math.abs(y - getHeight() / 2f) / item;
            // Items more than three item heights from the middle are not drawn.
            if (distance > 3) {
                continue;
            }
            // scale falls from 1 at the middle to 0 three items away. One item away it is about
            // 0.67, giving text of about 0.57 item height and alpha 196.
            float scale = Math.max(0f, 1 - distance / 3);
            mPaint.setTextSize(item * (0.4f + 0.25f * scale));
            // The RGB part stays fixed, and the computed alpha goes into the top byte.
            mPaint.setColor(0x333333 | ((int) (80 + 175 * scale) << 24));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Shifting by half of ascent plus descent centres the glyphs on y instead of sitting
            // them on it as a baseline.
            canvas.drawText(mDataList.get(i), x, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
