/*
 * Shows one centred TextView per string of tutorial_pages in a ViewPager, with a PageIndicator
 * bound to it, and a button that asks the TutorialScreen host to start the phone verification.
 */
package com.misaza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misaza.activities.TutorialScreen;
import com.misaza.utils.PageIndicator;
import com.indiependent.hero.R;

/**
 * The tutorial pages with their page indicator, and the button that starts the phone verification.
 */
public class TutorialFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        // The page count and texts come from this array; an empty array gives no pages and no
        // dots.
        final String[] pages = getResources().getStringArray(R.array.tutorial_pages);

        // The adapter is set before the indicator is bound, because the indicator reads the
        // current item and draws from the adapter's count.
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.tutorialPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText(pages[position]);
                page.setGravity(Gravity.CENTER);
                // The view is added to the container here and removed in destroyItem, as
                // PagerAdapter requires of views it creates.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        ((PageIndicator) rootView.findViewById(R.id.indicator)).setViewPager(pager);

        // The host activity must be a TutorialScreen, because the click casts getActivity to it.
        rootView.findViewById(R.id.btnVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TutorialScreen) getActivity()).verifyNumber();
            }
        });
        return rootView;
    }
}
