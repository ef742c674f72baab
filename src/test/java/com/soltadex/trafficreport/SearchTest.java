/*
 * Drives the search tab end to end. Seeded server reports appear as cards, only recently updated
 * ones are kept, and the local database is used when the network is off or the server query fails.
 * The tests also cover the text and status filters, the refresh menu item, like and unlike taps
 * that change both the server row and the local status, and the map button that opens TripDetail.
 */
package com.soltadex.trafficreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseReset;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SearchTest extends AppTestCase {

    /**
     * Expected texts for the toast shown on an empty list and for the toast shown when a filter
     * matches nothing. Only the start of the second one is compared.
     */
    static final String EMPTY_TOAST = "\u101e\u1010\u1004\u1039\u1038\u1021\u101e\u1005\u1039 \u1019\u101b\u103d\u102d\u1031\u101e\u1038\u1015\u102b\u104b \u1000\u102d\u102f\u101a\u1039\u1010\u102d\u102f\u1004\u1039\u1031\u1015\u1038\u1015\u102d\u102f\u1095\u101c\u102d\u102f\u1015\u102b\u1000 \"\u1031\u1015\u1038\u1015\u102d\u102f\u1095\u1019\u100a\u1039\" \u1019\u103d \u1031\u1015\u1038\u1015\u102d\u102f\u1095\u1015\u102b\u104b";
    static final String NO_MATCH_TOAST_START = "\u101b\u103d\u102c\u1031\u1016\u103c\u1031\u101e\u102c\u1031\u1014\u101b\u102c\u1021\u1010\u103c\u1000\u1039 Traffic";

    /**
     * Fetches the row from the server by object id, so the counts show what the app actually
     * saved.
     */
    static ParseObject serverRow(String id) throws Exception {
        return ParseQuery.getQuery("tbl_Traffic").get(id);
    }

    @Test
    public void showsRecentServerReportsAsCards() throws Exception {
        report("Sule Pagoda Road", 3, "slow near the bridge");
        MainActivity activity = startApp();
        waitFor(() -> count(activity) == 1);

        View card = card(list(activity), 0);
        assertEquals("Sule Pagoda Road", text(card, R.id.tvSearchTo));
        // The time text starts with the stored report_time followed by a space. Whatever follows
        // is not checked.
        assertTrue(text(card, R.id.tvSearchTime).startsWith("09:15 AM "));
        // Status 3 shows as "Little traffic" on the traffic colour.
        assertEquals("Little traffic", text(card, R.id.tvStatus));
        assertEquals(activity.getResources().getColor(R.color.traffic),
                ((ColorDrawable) card.findViewById(R.id.tvStatus).getBackground()).getColor());
        assertEquals("slow near the bridge", text(card, R.id.tvSearchDesp));
        assertEquals("0", text(card, R.id.tvSearchLikeCount));
        assertEquals("0", text(card, R.id.tvSerachUnlikeCount));
    }

    @Test
    public void keepsOnlyReportsUpdatedInTheLast30Minutes() throws Exception {
        report("Kept Road", 0, "ok");
        report("Old Road", 0, "ok");
        // updatedAt is set in SQL because Parse sets it itself on save. The ages are 30 min 30 s
        // and 45 min: the first must be kept and the second dropped, so the app's cut-off lies
        // between the two.
        sql("UPDATE \"tbl_Traffic\" SET \"updatedAt\" = now() - interval '30 minutes 30 seconds' WHERE traffic_location = 'Kept Road'");
        sql("UPDATE \"tbl_Traffic\" SET \"updatedAt\" = now() - interval '45 minutes' WHERE traffic_location = 'Old Road'");
        MainActivity activity = startApp();
        // The test waits for any card, then asserts exactly one, so a list still holding Old Road
        // fails.
        waitFor(() -> count(activity) > 0);

        assertEquals(1, count(activity));
        assertEquals("Kept Road", text(card(list(activity), 0), R.id.tvSearchTo));
    }

    @Test
    public void offlineShowsTheLocalDatabaseOrTheEmptyToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, CHECK_NETWORK_AVAILABLE returns false, and the app shows
        // only what the local database holds.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = startApp();
        // The local database is still empty here, so the list is empty and the empty-list toast
        // appears.
        assertEquals(0, count(activity));
        assertTrue(toasts().contains(EMPTY_TOAST));

        // Because the network stays off, the card in the second activity can only come from this
        // local row.
        insert(new DatabaseHelper(activity), "local1", "Cached Road");
        activity = startApp();
        assertEquals(1, count(activity));
        assertEquals("Cached Road", text(card(list(activity), 0), R.id.tvSearchTo));
    }

    @Test
    public void aFailedServerQueryShowsTheLocalReports() throws Exception {
        insert(DatabaseHelperTest.copiedDatabase(), "local1", "Cached Road");
        // The Application has already initialized Parse for this test, so it is reset first. It is
        // then re-initialized with an application id the server rejects, which makes the query
        // fail while the network is still up.
        ParseReset.destroy();
        Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                .applicationId("unknown-app").server(RuntimeEnvironment.getApplication().getString(R.string.parse_server_url)).build());
        MainActivity activity = startApp();
        assertEquals(1, count(activity));
        assertEquals("Cached Road", text(card(list(activity), 0), R.id.tvSearchTo));
    }

    @Test
    public void textAndStatusFiltersNarrowTheCards() throws Exception {
        // Seeds one report for each status 0 to 3. Only status 2's location contains Sule: "Road 2
        // Sule".
        for (int status = 0; status < 4; status++)
            report("Road " + status + (status == 2 ? " Sule" : ""), status, "d");
        MainActivity activity = startApp();
        waitFor(() -> count(activity) == 4);

        ((EditText) activity.findViewById(R.id.etSearch)).setText("sule");
        assertEquals(1, count(activity));
        assertEquals("Road 2 Sule", text(card(list(activity), 0), R.id.tvSearchTo));
        ((EditText) activity.findViewById(R.id.etSearch)).setText("Insein");
        assertEquals(0, count(activity));
        assertTrue(toasts().stream().anyMatch(t -> t.startsWith(NO_MATCH_TOAST_START)));

        // The radio filters work from all four reports: Insein is still in the box, yet each
        // filter gives two cards.
        activity.findViewById(R.id.rdoClear).performClick();
        assertEquals(new HashSet<>(Arrays.asList("Clear", "Little clear")), labels(activity));
        activity.findViewById(R.id.rdoTraffic).performClick();
        assertEquals(new HashSet<>(Arrays.asList("Traffic", "Little traffic")), labels(activity));
    }

    /**
     * Collects the status label of every card, waiting for each card to be laid out in turn.
     */
    static Set<String> labels(MainActivity activity) throws Exception {
        Set<String> labels = new HashSet<>();
        for (int i = 0; i < count(activity); i++) labels.add(text(card(list(activity), i), R.id.tvStatus));
        return labels;
    }

    @Test
    public void refreshMenuItemLoadsAgainFromTheServer() throws Exception {
        report("First Road", 1, "d");
        MainActivity activity = startApp();
        waitFor(() -> count(activity) == 1);
        // The search tab shows refresh and hides action_settings.
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.refresh).isVisible());
        assertFalse(menu.findItem(R.id.action_settings).isVisible());

        // This report is seeded after the first load, so it can only appear through the refresh.
        report("Second Road", 1, "d");
        shadowOf(activity).clickMenuItem(R.id.refresh);
        waitFor(() -> count(activity) == 2);
    }

    /** The card keeps its view when another is inserted above it, and a tap still likes its own report. */
    @Test
    public void likeTogglesTheServerCountAndTheLocalFlag() throws Exception {
        String id = report("Like Road", 1, "d").getObjectId();
        MainActivity activity = startApp();
        waitFor(() -> count(activity) == 1);
        View card = card(list(activity), 0);
        View like = card.findViewById(R.id.btnLike);
        // A report with only an id is added at position 0 through the adapter, which moves the
        // Like Road card to position 1.
        TrafficVariables added = new TrafficVariables();
        added.setTf_id("added1");
        ((CustomRecyclerAdapter) list(activity).getAdapter()).add(0, added);
        assertTrue(card == card(list(activity), 1));
        DatabaseHelper db = new DatabaseHelper(activity);

        // The button was found before the insert, so this tap must still act on Like Road's id.
        // The server count, the local status and the button icon are all checked.
        like.performClick();
        waitFor(() -> "1".equals(text(card, R.id.tvSearchLikeCount)));
        assertEquals(1, serverRow(id).getInt("like_count"));
        assertEquals(1, db.Get_Like_Status(id));
        assertEquals(R.mipmap.ic_thumb_up_black_18dp, shadowOf(like.getBackground()).getCreatedFromResId());

        // A second tap undoes the first: the count, the local status and the icon all return.
        like.performClick();
        waitFor(() -> "0".equals(text(card, R.id.tvSearchLikeCount)));
        assertEquals(0, serverRow(id).getInt("like_count"));
        assertEquals(0, db.Get_Like_Status(id));
        assertEquals(R.mipmap.before_like, shadowOf(like.getBackground()).getCreatedFromResId());
    }

    @Test
    public void unlikeCountsOnTheReportRow() throws Exception {
        String id = report("Unlike Road", 1, "d").getObjectId();
        MainActivity activity = startApp();
        waitFor(() -> count(activity) == 1);

        // Only the server row's unlike count is awaited; the card text is not checked.
        card(list(activity), 0).findViewById(R.id.btnUnLike).performClick();
        waitFor(() -> serverRow(id).getInt("unlike_count") == 1);
    }

    @Test
    public void mapButtonOpensTripDetailOnTheReportsPosition() throws Exception {
        report("Map Road", 1, "d");
        MainActivity activity = startApp();
        waitFor(() -> count(activity) == 1);

        card(list(activity), 0).findViewById(R.id.btnMap).performClick();
        // Robolectric does not start the intent, so the test builds TripDetail from it directly.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TripDetail.class.getName(), opened.getComponent().getClassName());
        TripDetail trip = Robolectric.buildActivity(TripDetail.class, opened).setup().get();
        // The target must equal the position that every report() row gets: 16.8, 96.15.
        CameraPosition camera = ((MapFragment) trip.getFragmentManager().findFragmentById(R.id.map)).getMap().getCameraPosition();
        assertEquals(16.8, camera.target.latitude, 1e-9);
        assertEquals(96.15, camera.target.longitude, 1e-9);
    }
}
