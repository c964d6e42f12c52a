/*
 * Draws a centred row of dots, one per adapter page of the attached ViewPager, with the current
 * page's dot blue and the others grey. Selecting a page triggers a redraw. Nothing is drawn until
 * a pager with an adapter is attached.
 */
package com.velralin.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of the attached pager, the current page's dot highlighted.
 */
public class ScrollingPagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Redraws on each page selection so the highlight follows the pager.
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        // The radius is a quarter of the height, so each dot's diameter is half the view's height
        // and centres sit 1.5 diameters apart.
        float radius = getHeight() / 4f;
        float spacing = radius * 3;
        // For example, width 300, height 20 and 4 pages give radius 5, spacing 15 and a first
        // centre at (300 - 45) / 2 = 127.5.
        float start = (getWidth() - spacing * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentItem() ? Color.rgb(0, 118, 186) : Color.rgb(189, 189, 189));
            canvas.drawCircle(start + i * spacing, getHeight() / 2f, radius, paint);
        }
    }
}
