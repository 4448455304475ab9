package com.misaza.utils;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * <p>
     * Bind the indicator to a ViewPager.
     *
     * @param view whose view index is to be indicated.
     */
    void setViewPager(ViewPager view);

    /**
     * <p>
     * Bind the indicator to a ViewPager.
     *
     * @param view         whose view index is to be indicated.
     * @param initialIndex The initial index for the indicator.
     */
    void setViewPager(ViewPager view, int initialIndex);

    /**
     * <p>
     * <p>Set the current page of both the ViewPager and indicator.</p>
     * <p>
     * <p>This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).</p>
     *
     * @param item index of which view to indicate.
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener whose listener to set.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * <p>
     * <p>Notify the indicator that the fragment list has changed.</p>
     */
    void notifyDataSetChanged();
}
