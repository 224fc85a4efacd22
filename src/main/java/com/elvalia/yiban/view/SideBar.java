/*
 * Draws 27 index letters in equal rows and turns the height of a touch into one of them. While the
 * finger is down or moving, the letter appears in the optional text view. The attached ListView
 * also jumps to the position its adapter's SectionIndexer returns. Lifting hides the text view.
 * With no list or no indexer, only the label changes.
 */
package com.elvalia.yiban.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A column of letters beside a list. Touching a letter shows it in the text view and moves the
 * list to the position its SectionIndexer adapter gives for that letter ('!' is the top).
 */
public class SideBar extends View {

    /**
     * '!' is drawn and shown as '#', but the character itself, widened to int, is what
     * getPositionForSection receives, as for every other letter.
     */
    private static final char[] LETTERS = {'!', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    private ListView list;
    private TextView mDialogText;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff666666);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        list = listView;
    }

    public void setTextView(TextView textView) {
        mDialogText = textView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch height maps to a row: on a 540 px bar, y = 110 gives 110 / 540 × 27 = 5.5,
        // truncated to 5, the letter E.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Touches dragged above or below the bar clamp to the first or last letter.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mDialogText != null) {
                    mDialogText.setVisibility(View.VISIBLE);
                    mDialogText.setText(label(LETTERS[index]));
                }
                SectionIndexer indexer = getIndexer();
                if (indexer != null) {
                    int position = indexer.getPositionForSection(LETTERS[index]);
                    // -1 means the indexer has no position for this letter, so the list stays
                    // where it is.
                    if (position != -1) {
                        list.setSelection(position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDialogText != null) {
                    mDialogText.setVisibility(View.INVISIBLE);
                }
                break;
        }
        return true;
    }

    private SectionIndexer getIndexer() {
        if (list == null) {
            return null;
        }
        ListAdapter adapter = list.getAdapter();
        // A list with headers or footers wraps its adapter, so the indexer is looked for on the
        // wrapped adapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private String label(char letter) {
        return letter == '!' ? "#" : String.valueOf(letter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal row, and the text is 80% of the row height or of the width,
        // whichever is smaller.
        float itemHeight = (float) getHeight() / LETTERS.length;
        paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            // Each baseline sits 20% of a row above the bottom of that letter's row.
            canvas.drawText(label(LETTERS[i]), x, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
        }
    }
}
