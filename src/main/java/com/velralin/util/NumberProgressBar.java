/*
 * Custom view that draws a thin bar whose filled part grows with progress out of a fixed max of
 * 100. The percentage text follows the filled part, and a thinner grey remainder runs to the right
 * edge. Each colour setter redraws the view at once through invalidate.
 */
package com.velralin.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with its percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;
    private final int max = 100;
    private OnProgressBarListener listener;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedPaint.setColor(Color.rgb(0, 118, 186));
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setColor(Color.rgb(0, 118, 186));
        // Uses 12 scaled pixels, so the text follows the user's font size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setReachedBarColor(int color) {
        reachedPaint.setColor(color);
        invalidate();
    }

    public void setProgressTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With max fixed at 100 the text is just the progress, so 37 gives "37%"; integer division
        // truncates any fraction.
        String text = progress * 100 / max + "%";
        float textWidth = textPaint.measureText(text);
        // Leaves room for the text plus a 4-pixel gap on each side of it.
        float barWidth = getWidth() - textWidth - 8;
        // For example, a width of 400, text 30 wide and progress 50 give a bar width of 362, so
        // the reached part ends at 181.
        float reached = barWidth * progress / max;
        float middle = getHeight() / 2f;
        canvas.drawRect(0, middle - 2, reached, middle + 2, reachedPaint);
        // Subtracting half the sum of ascent and descent centres the glyphs vertically on the
        // bar's middle line.
        canvas.drawText(text, reached + 4, middle - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        // The text starts at reached + 4 and ends at reached + 4 + textWidth, so the grey part
        // begins after the second 4-pixel gap.
        canvas.drawRect(reached + textWidth + 8, middle - 1, getWidth(), middle + 1, unreachedPaint);
    }
}
