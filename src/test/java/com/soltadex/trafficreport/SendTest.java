/*
 * Drives the send tab against the Parse server, using a shadowed Geocoder with one address and a
 * fixed device id. A GPS fix stored as the last known location lets the app fill the location box
 * through the geocoder. The tests check the saved row and the cleared form, and the toasts for no
 * location, no status, no network and no fix. They also check the current-location button both on
 * a connected client and when pressed before the client reconnects.
 */
package com.soltadex.trafficreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Because the shadow is installed for the whole class, every Geocoder in these tests returns the
 * Pyay Road address.
 */
@Config(shadows = SendTest.PyayRoadGeocoder.class)
public class SendTest extends AppTestCase {

    /**
     * Expected toast texts for no fix, no location, no status and no network, in that order.
     */
    static final String NO_FIX_TOAST = "\u101c\u1000\u1039\u101b\u103d\u102d\u1010\u100a\u1039\u1031\u1014\u101b\u102c\u1000\u102d\u102f \u1019\u101e\u102d\u1031\u101e\u1038\u1015\u102b! GPS \u1000\u102d\u102f \u1016\u103c\u1004\u1039\u1037\u1015\u102b";
    static final String LOCATION_TOAST = "Traffic location \u101a\u1001\u102f\u1031\u101b\u102c\u1000\u1039\u1031\u1014\u1031\u101e\u102c \u1031\u1014\u101b\u102c\u1000\u102d\u102f \u1031\u101b\u103c\u1038\u103b\u1001\u101a\u1039\u1015\u102b !";
    static final String STATUS_TOAST = "\u101c\u1019\u1039\u1038\u1015\u102d\u1010\u1039\u101e\u100a\u1039 / \u101b\u103d\u1004\u1039\u1038\u101e\u100a\u1039 \u1010\u1005\u1039\u1001\u102f\u1001\u102f \u1031\u101b\u103c\u1038\u1015\u102b !";
    static final String OFFLINE_TOAST = "\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1021\u101e\u1036\u102f\u1038\u103b\u1015\u1033\u101b\u1014\u1039 \u101c\u102d\u102f\u1021\u1015\u1039\u101e\u100a\u1039 !";

    /** The device's geocoder, which knows one address. */
    @Implements(Geocoder.class)
    public static class PyayRoadGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "Pyay Road");
            address.setAddressLine(1, "Kamayut");
            return Arrays.asList(address);
        }
    }

    @Before
    public void setDeviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
    }

    static void giveFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix is only stored as the last known GPS location and no listener is called, so the
        // app has to ask for it.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static void fill(MainActivity activity, String location, int statusId) {
        ((EditText) activity.findViewById(R.id.etSendTo)).setText(location);
        // A statusId of 0 leaves the radio buttons as they are.
        if (statusId != 0)
            ((RadioButton) activity.findViewById(statusId)).setChecked(true);
    }

    /**
     * The table is emptied before each test, so these are exactly the rows this test sent.
     */
    static List<ParseObject> sent() throws Exception {
        return ParseQuery.getQuery("tbl_Traffic").find();
    }

    /** Starts the app with a fix, once the geocoder's address has filled the location. */
    static MainActivity startAppWithFix() throws Exception {
        giveFix(16.78, 96.16);
        MainActivity activity = startApp();
        // Waiting for the box to fill means the geocoder lookup has finished, so a later fill()
        // overwrites its text rather than being overwritten.
        waitFor(() -> text(activity, R.id.etSendTo).length() > 0);
        return activity;
    }

    @Test
    public void sendSavesTheReportAndClearsTheForm() throws Exception {
        MainActivity activity = startAppWithFix();
        fill(activity, "Hledan Junction", R.id.rdoSendLittleTraffic);
        ((EditText) activity.findViewById(R.id.etSendFrom)).setText("Insein");

        activity.findViewById(R.id.btnSend).performClick();
        // The from box emptying shows that the send went through and the form was reset. llSend
        // becoming visible again ends the wait.
        waitFor(() -> text(activity, R.id.etSendFrom).isEmpty());
        waitFor(() -> activity.findViewById(R.id.llSend).getVisibility() == View.VISIBLE);

        // The sent location is the typed text, not the geocoded one, and "Little traffic" is sent
        // as status 3.
        ParseObject row = sent().get(0);
        assertEquals("device-1", row.getString("device_id"));
        assertEquals(0, row.getInt("hidden"));
        assertEquals("Hledan Junction", row.getString("traffic_location"));
        // report_time uses a 12-hour form with two-digit hours and minutes, such as 09:15 AM.
        assertTrue(row.getString("report_time").matches("\\d\\d:\\d\\d [AP]M"));
        assertNotNull(row.getDate("report_date"));
        assertEquals(3, row.getInt("status"));
        // With no description typed, "..." is stored.
        assertEquals("...", row.getString("desp"));
        assertEquals(0, row.getInt("like_count") + row.getInt("unlike_count"));
        ParseGeoPoint point = row.getParseGeoPoint("geo_points");
        // The saved geo point is the GPS fix itself.
        assertEquals(16.78, point.getLatitude(), 1e-9);
        assertEquals(96.16, point.getLongitude(), 1e-9);
        assertFalse(((RadioButton) activity.findViewById(R.id.rdoSendLittleTraffic)).isChecked());
    }

    @Test
    public void incompleteOrOfflineSendsShowTheirToastAndSaveNothing() throws Exception {
        MainActivity activity = startAppWithFix();

        // Each case breaks one rule at a time: no location, then no status, then no network. Only
        // the last toast is checked.
        fill(activity, "", R.id.rdoSendClear);
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(LOCATION_TOAST, lastToast());

        ((RadioButton) activity.findViewById(R.id.rdoSendClear)).setChecked(false);
        fill(activity, "Hledan Junction", 0);
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(STATUS_TOAST, lastToast());

        fill(activity, "Hledan Junction", R.id.rdoSendClear);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(OFFLINE_TOAST, lastToast());

        // None of the three sends reached the server.
        assertEquals(0, sent().size());
    }

    @Test
    public void currentLocationWithoutAFixShowsItsToastAndWithOneMovesTheMap() throws Exception {
        MainActivity activity = startApp();
        // With no fix set, the no-fix toast appears. Typing a location does not help: the send is
        // still refused with the location toast and nothing is saved.
        waitFor(() -> toasts().contains(NO_FIX_TOAST));
        fill(activity, "Hledan Junction", R.id.rdoSendClear);
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(LOCATION_TOAST, lastToast());
        assertEquals(0, sent().size());

        giveFix(16.8, 96.13);
        // With a fix now stored, the tap moves the camera to it and fills the box from the
        // geocoder, both before performClick returns.
        activity.findViewById(R.id.btnCurrentLocation).performClick();
        CameraPosition camera = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap().getCameraPosition();
        assertEquals(16.8, camera.target.latitude, 1e-9);
        assertEquals(96.13, camera.target.longitude, 1e-9);
        assertEquals("Pyay Road, Kamayut, ", text(activity, R.id.etSendTo));
    }

    @Test
    public void currentLocationBeforeTheClientReconnectsWaitsForTheConnection() throws Exception {
        // Setup followed by pause, stop and start leaves the activity started but not resumed, so
        // the tap comes before the client reconnects.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        app.pause().stop().start();
        giveFix(16.8, 96.13);
        app.get().findViewById(R.id.btnCurrentLocation).performClick();
        app.resume();
        // The address arrives only after resume, so the box is awaited instead of read at once.
        waitFor(() -> "Pyay Road, Kamayut, ".equals(text(app.get(), R.id.etSendTo)));
    }

    static String text(MainActivity activity, int id) {
        // Reads from the decor view so that fields in either tab's fragment are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String lastToast() {
        List<String> toasts = toasts();
        // Throws if no toast has been shown yet.
        return toasts.get(toasts.size() - 1);
    }
}
