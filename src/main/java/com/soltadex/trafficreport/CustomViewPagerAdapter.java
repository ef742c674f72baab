package com.soltadex.trafficreport;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Two tabs: position 0 is search, position 1 is send.
 */
public class CustomViewPagerAdapter extends FragmentPagerAdapter {

    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created


    public CustomViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;

    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null, so NumbOfTabs must be at most 2. Titles needs
        // at least NumbOfTabs entries.
        Fragment returnResult = null;

        // Based on the current position you can instantiate the relevant class
        if (position == 0)
           returnResult = new FragmentSearch();
        else if (position == 1)
            returnResult = new FragmentSend();

        return returnResult;

    }

    // This method returns the title of the tab according to the position.
    @Override
    public CharSequence getPageTitle(int position) {

        return Titles[position];
    }

    // This method return the number of tabs for the tabs strip
    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
