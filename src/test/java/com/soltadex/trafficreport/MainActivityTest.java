/*
 * Smoke test of the launcher with one server report seeded. It checks that both tab fragments are
 * attached, that the GIF view has a drawable, and that the search list ends with that one card
 * while llSearch is visible.
 */
package com.soltadex.trafficreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {

    @Test
    public void launcherShowsBothTabsAndTheSearchList() throws Exception {
        report("Sule Pagoda Road", 1, "jammed");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        boolean search = false, send = false;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            search |= f instanceof FragmentSearch;
            send |= f instanceof FragmentSend;
        }
        assertTrue(search && send);
        // The Movie playback path never sets a drawable, so a drawable here comes from the
        // first-frame fallback or from the layout.
        assertNotNull(((AnimatedGifImageView) activity.findViewById(R.id.anmGif)).getDrawable());

        waitFor(() -> count(activity) == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSearch).getVisibility());
    }
}
