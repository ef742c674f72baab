/*
 * Builds the launcher from activity_main and gives its pager a CustomViewPagerAdapter with two tab
 * titles, search first and send second. The tab count of 2 passed to the adapter has to match the
 * length of the titles array.
 */
package com.soltadex.trafficreport;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;

/**
 * Launcher: two tabs, search and send, with the options menu that both fragments adjust.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        CharSequence titles[] = {getString(R.string.tab_search), getString(R.string.tab_send)};
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new CustomViewPagerAdapter(getSupportFragmentManager(), titles, 2));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Calling super lets the attached fragments add their own items to the menu and change it.
        return super.onCreateOptionsMenu(menu);
    }
}
