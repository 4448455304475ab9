/*
 * A row of dots for a ViewPager. setViewPager registers the view as the pager's page change
 * listener and keeps currentPage in step with it. onDraw draws one circle per adapter item,
 * filling the one for currentPage. Page events are passed on to any listener set through
 * setOnPageChangeListener.
 */
package com.misaza.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a dot for each page of a ViewPager, the current page's filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1565C0);
        // 2 dp in pixels, such as 4 px at density 2, for the outline of the other pages' dots.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is bound.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float radius = getHeight() / 4f;
        // Centres are 3 radii apart and left is the first centre, so the row is centred; for
        // example, width 200, height 20 and 3 pages give radius 5, left 85 and centres 85, 100 and
        // 115.
        float left = (getWidth() - 3 * radius * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + 3 * radius * i, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // setViewPager must run before setCurrentItem, which uses viewPager.
        viewPager.addOnPageChangeListener(this);
        currentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialIndex) {
        setViewPager(view);
        setCurrentItem(initialIndex);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs a bound pager.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    /** The page the indicator shows as current. */
    public int getCurrentItem() {
        return currentPage;
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Page changes by swipe arrive here and move the filled dot.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
