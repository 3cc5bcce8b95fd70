// Stand-in for the SignalStrengthView widget (eo.view.signalstrength): plain local replacement, draws four bars. See README.
package eo.view.signalstrength;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Four bars of rising height; a level of 1..100 lights level*4/100 of them, rounded up. */
public class SignalStrengthView extends View {
    private static final int BARS = 4;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int signalLevel;

    public SignalStrengthView(Context context) {
        this(context, null);
    }

    public SignalStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filledPaint.setColor(Color.DKGRAY);
        emptyPaint.setColor(Color.LTGRAY);
    }

    /** Takes a level from 0 to 100; values outside are clamped. */
    public void setSignalLevel(int level) {
        signalLevel = Math.max(0, Math.min(100, level));
        invalidate();
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    /** How many bars are filled: 0 for level 0, otherwise level*4/100 rounded up. */
    int filledBars() {
        return (signalLevel * BARS + 99) / 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = bottom - getPaddingTop();
        float slot = width / BARS;
        float barWidth = slot * 0.7f;
        int filled = filledBars();
        for (int i = 0; i < BARS; i++) {
            float barLeft = left + i * slot + (slot - barWidth) / 2;
            float barTop = bottom - height * (i + 1) / BARS;
            canvas.drawRect(barLeft, barTop, barLeft + barWidth, bottom, i < filled ? filledPaint : emptyPaint);
        }
    }
}
