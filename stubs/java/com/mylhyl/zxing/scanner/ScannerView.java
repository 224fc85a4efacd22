// Stand-in for zxingscanner's camera scanner view (com.mylhyl:zxingscanner); no camera here: it shows the scan frame only.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws the dimmed preview with the scan frame, its corners and the hint text. There is no camera,
 * so no scan completes; pictures are read by QRDecode.
 */
public class ScannerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnScannerCompletionListener listener;
    private int frameColor = Color.GREEN;
    private int cornerLength = 16;
    private int cornerWidth = 2;
    private int frameWidth = 222;
    private int frameHeight = 222;
    private int frameTop = 0;
    private String text;
    private int textSize;
    private int textColor;
    private boolean textBottom;
    private int textMargin;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    /**
     * Here this only redraws the frame, while in the library it opens the camera and starts the
     * preview and scanning.
     */
    public void onResume() {
        invalidate();
    }

    /**
     * This does nothing here, while in the library it stops the preview and releases the camera.
     */
    public void onPause() {
    }

    /** The beep played on a scan; no scan completes without a camera. */
    public void setMediaResId(int resId) {
    }

    /** The moving scan line; without a camera the frame stays still. */
    public void setLaserLineResId(int resId) {
    }

    public void setLaserFrameBoundColor(int color) {
        frameColor = color;
    }

    public void setLaserFrameCornerLength(int dp) {
        cornerLength = dp;
    }

    public void setLaserFrameCornerWidth(int dp) {
        cornerWidth = dp;
    }

    public void setLaserFrameSize(int widthDp, int heightDp) {
        frameWidth = widthDp;
        frameHeight = heightDp;
    }

    public void setLaserFrameTopMargin(int dp) {
        frameTop = dp;
    }

    public void setDrawText(String text, int textSizeSp, int textColor, boolean isBottom, int textMarginDp) {
        this.text = text;
        this.textSize = textSizeSp;
        this.textColor = textColor;
        this.textBottom = isBottom;
        this.textMargin = textMarginDp;
        invalidate();
    }

    /**
     * This only schedules a redraw here, while in the library it restarts the preview so that
     * scanning can begin again after the delay.
     */
    public void restartPreviewAfterDelay(long delayMillis) {
        postInvalidateDelayed(delayMillis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = dp(frameWidth), h = dp(frameHeight), c = dp(cornerLength), cw = dp(cornerWidth);
        float left = (getWidth() - w) / 2, top = frameTop > 0 ? dp(frameTop) : (getHeight() - h) / 2;
        float right = left + w, bottom = top + h;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, getWidth(), top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, getWidth(), bottom, paint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);
        paint.setColor(frameColor);
        canvas.drawRect(left, top, left + c, top + cw, paint);
        canvas.drawRect(left, top, left + cw, top + c, paint);
        canvas.drawRect(right - c, top, right, top + cw, paint);
        canvas.drawRect(right - cw, top, right, top + c, paint);
        canvas.drawRect(left, bottom - cw, left + c, bottom, paint);
        canvas.drawRect(left, bottom - c, left + cw, bottom, paint);
        canvas.drawRect(right - c, bottom - cw, right, bottom, paint);
        canvas.drawRect(right - cw, bottom - c, right, bottom, paint);
        if (text != null) {
            paint.setColor(textColor);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
            paint.setTextAlign(Paint.Align.CENTER);
            float y = textBottom ? bottom + dp(textMargin) - paint.ascent() : top - dp(textMargin) - paint.descent();
            canvas.drawText(text, getWidth() / 2f, y, paint);
        }
    }

    private float dp(int value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
