/*
 * Lets a user file a traffic report made of a location text, one of four status radio buttons and
 * an optional description, saved as a Parse "tbl_Traffic" object together with the device's
 * coordinates. A GoogleApiClient for the fused location API is built in onCreateView, connected in
 * onStart and disconnected in onStop. Once it connects, onConnected and later onLocationChanged
 * call displayLocation, which stores lat/lng, moves the map camera and reverse-geocodes the
 * position into etTo. Validation requires lat to be non-zero, so a report cannot be sent until a
 * location has been read. During the background save the form is hidden behind an animated loading
 * view and restored in the save callback.
 */
package com.soltadex.trafficreport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentSend extends Fragment implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener
{
    Button btnSend,btnCurrentLocation;
    EditText etFrom,etTo,etDesp;
    RadioButton rdoClear,rdoTraffic,rdoLittleTraffic,rdoLittleClear;
    Typeface tf;
    /**
     * Taken from the container in onCreateView; every toast, service lookup and CommonFunction
     * call reads it, so none of them may run before onCreateView.
     */
    Context ctx;
    AnimatedGifImageView anmGifSend;
    LinearLayout llSend;

    /**
     * Built once by createLocationRequest and reused for every requestLocationUpdates call.
     */
    private LocationRequest mLocationRequest;
    private Location mLastLocation;
    /**
     * Both start at 0.0, which Validation and getAddressFromLatLng treat as "no location yet";
     * only displayLocation overwrites them.
     */
    Double lat = 0.0,lng=0.0;
    Marker marker;

    GoogleAnalytics analytics;
    Tracker tracker;
    /**
     * Resolved from the activity's MapFragment on the first displayLocation that has a location,
     * then configured once.
     */
    GoogleMap googleMap;

    /**
     * Intervals are in milliseconds and the displacement in metres, as LocationRequest expects
     * them.
     */
    private static int UPDATE_INTERVAL = 5000, FATEST_INTERVAL = 3000,
            DISPLACEMENT=10;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Set only by togglePeriodicLocationUpdates; onResume restarts updates only while it is true.
     */
    private boolean mRequestingLocationUpdates = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_send,null);
        // ctx must be assigned before buildGoogleApiClient and initializeControls, since both read
        // it.
        ctx = container.getContext();
        // Without this, onCreateOptionsMenu below is never called and the host's menu items would
        // stay visible.
        setHasOptionsMenu(true);

        // The client is only built here; onStart connects it, and the location work begins in
        // onConnected.
        buildGoogleApiClient();

        initializeControls(v);

        return v;
    }

    void initializeControls(View v)
    {
        // A missing Play Services install only produces a warning; setup continues either way.
        if(!new CommonFunction(ctx).check_PlayServices()) {
            new CommonFunction(ctx).showCustomToast("Google Play Services \u1019\u101b\u103d\u102d\u1015\u102b!");
        }

        // When neither the GPS nor the network provider is on, the user is warned and sent to the
        // system location settings.
        if(!isLocationServiceEnabled())
        {
            new CommonFunction(ctx).showCustomToast("GPS \u1016\u103c\u1004\u1039\u1037\u1015\u102b!");
            enableLocationServices();
        }

        // Must run before any startLocationUpdates, which first happens once the client connects
        // after this view exists.
        createLocationRequest();

        analytics = GoogleAnalytics.getInstance(getActivity().getApplication());
        // Analytics hits are batched and dispatched every 1800 seconds.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(getResources().getString(R.string.analytic_id));
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("SEND SCREEN");

        // The same typeface is applied to every text control below.
        tf = new CommonFunction(ctx).getTypeFace();
        etFrom = (EditText)v.findViewById(R.id.etSendFrom);
        etFrom.setTypeface(tf);
        etTo = (EditText)v.findViewById(R.id.etSendTo);
        etTo.setTypeface(tf);
        etDesp = (EditText)v.findViewById(R.id.etSendDesp);
        etDesp.setTypeface(tf);

        rdoClear = (RadioButton)v.findViewById(R.id.rdoSendClear);
        rdoClear.setTypeface(tf);
        rdoTraffic = (RadioButton)v.findViewById(R.id.rdoSendTraffic);
        rdoTraffic.setTypeface(tf);
        rdoLittleClear = (RadioButton)v.findViewById(R.id.rdoSendLittleClear);
        rdoLittleClear.setTypeface(tf);
        rdoLittleTraffic = (RadioButton)v.findViewById(R.id.rdoSendLittleTraffic);
        rdoLittleTraffic.setTypeface(tf);

        btnSend = (Button)v.findViewById(R.id.btnSend);
        btnSend.setTypeface(tf);
        btnSend.setOnClickListener(this);

        btnCurrentLocation = (Button)v.findViewById(R.id.btnCurrentLocation);
        btnCurrentLocation.setTypeface(tf);
        btnCurrentLocation.setOnClickListener(this);

        llSend = (LinearLayout)v.findViewById(R.id.llSend);
        anmGifSend = (AnimatedGifImageView)v.findViewById(R.id.anmGifSend);
        // Prepared here but hidden; onClick shows it only while a report is being saved.
        anmGifSend.setAnimatedGif(R.mipmap.loading_100, AnimatedGifImageView.TYPE.FIT_CENTER);
    }

    void enableLocationServices()
    {
        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
        ctx.startActivity(myIntent);
    }

    public boolean isLocationServiceEnabled(){
        // A fresh local set to null, so the check below always passes and the service is fetched
        // on every call.
        LocationManager locationManager = null;
        boolean gps_enabled = false,network_enabled = false;

        if(locationManager ==null)
        {
            locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        }

        // A failing provider query is swallowed and leaves its flag false; the result is true if
        // either provider is on.
        try{
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){}

        try{
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){}

        return gps_enabled || network_enabled;

    }

    /**
     * Checks rules in order and stops at the first failure, focusing the offending control and
     * showing a toast. Example: etTo "Main St", lat 16.8, no radio checked passes the first rule,
     * fails the second, focuses rdoClear and returns false.
     */
    boolean Validation()
    {
        boolean isFlag = true;
        // lat is a boxed Double; comparing it with 0 unboxes it, so it must not be null.
        if(etTo.getText().length() <=0 || lat == 0)
        {
            isFlag = false;
            new CommonFunction(ctx).showCustomToast(getResources().getString(R.string.traffic_location) + " \u101a\u1001\u102f\u1031\u101b\u102c\u1000\u1039\u1031\u1014\u1031\u101e\u102c \u1031\u1014\u101b\u102c\u1000\u102d\u102f \u1031\u101b\u103c\u1038\u103b\u1001\u101a\u1039\u1015\u102b !");
            etTo.requestFocus();
        }
        else if(rdoLittleClear.isChecked() || rdoLittleTraffic.isChecked() || rdoClear.isChecked() || rdoTraffic.isChecked())
        {
            isFlag = true;
        }
        else {
            isFlag = false;
            rdoClear.requestFocus();
            new CommonFunction(ctx).showCustomToast("\u101c\u1019\u1039\u1038\u1015\u102d\u1010\u1039\u101e\u100a\u1039 / \u101b\u103d\u1004\u1039\u1038\u101e\u100a\u1039 \u1010\u1005\u1039\u1001\u102f\u1001\u102f \u1031\u101b\u103c\u1038\u1015\u102b !");
        }
        return isFlag;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btnSend:
                // Without a network nothing is validated; only the toast in the else branch is
                // shown.
                if(new CommonFunction(ctx).CHECK_NETWORK_AVAILABLE()) {
                    if(Validation()) {
                        // The form is hidden and the loading animation shown; done() reverses both
                        // whether the save succeeds or fails.
                        llSend.setVisibility(View.GONE);
                        anmGifSend.setVisibility(View.VISIBLE);

                        final ParseObject obj = new ParseObject("tbl_Traffic");
                        obj.put("device_id", new CommonFunction(ctx).GetDeviceID());
                        obj.put("hidden", 0);
                        obj.put("traffic_location", etTo.getText().toString());
                        // report_time is stored as text, two-digit 12-hour time plus the AM/PM
                        // marker, so 14:05 becomes 02:05 with PM; report_date keeps the full Date.
                        obj.put("report_time", DateFormat.format("hh:mm aaa", Calendar.getInstance().getTime()));
                        obj.put("report_date", new Date());
                        // Status codes are traffic 1, clear 0, little clear 2, little traffic 3.
                        // Validation guarantees at least one is checked; if several were, the
                        // first in this order wins.
                        if (rdoTraffic.isChecked()) {
                            obj.put("status", 1);
                        } else if (rdoClear.isChecked()) {
                            obj.put("status", 0);
                        } else if (rdoLittleClear.isChecked()) {
                            obj.put("status", 2);
                        } else if (rdoLittleTraffic.isChecked()) {
                            obj.put("status", 3);
                        }
                        // An empty description is stored as "...".
                        if (etDesp.getText().length() <= 0) {
                            obj.put("desp", "...");
                        } else {
                            obj.put("desp", etDesp.getText().toString());
                        }

                        obj.put("like_count", 0);
                        obj.put("unlike_count", 0);

                        // Uses whatever lat/lng the last displayLocation stored, not a fresh
                        // reading.
                        obj.put("geo_points",new ParseGeoPoint(lat,lng));

                        // The save runs in the background and done() is called later with null on
                        // success or the ParseException on failure.
                        obj.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    new CommonFunction(ctx).showCustomToast("\u1031\u1015\u1038\u1015\u102d\u102f\u1095\u107f\u1015\u102e\u1038\u1015\u102b\u107f\u1015\u102e\u104b \u101b\u103d\u102c\u1019\u100a\u1039\u1010\u103c\u1004\u1039 \u107e\u1000\u100a\u1039\u1037\u1015\u102b !");
                                    tracker.send(new HitBuilders.EventBuilder("V2_SEND", "CLICK").build());
                                    // The form is reset only on success, so a failed report keeps
                                    // its input for another try.
                                    clearControls();
                                } else {
                                    new CommonFunction(ctx).showCustomToast(e.toString());
                                }
                                anmGifSend.setVisibility(View.GONE);
                                llSend.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                else
                {
                    new CommonFunction(ctx).showCustomToast("\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1021\u101e\u1036\u102f\u1038\u103b\u1015\u1033\u101b\u1014\u1039 \u101c\u102d\u102f\u1021\u1015\u1039\u101e\u100a\u1039 !");
                }
                break;

            case R.id.btnCurrentLocation:
                // Opening settings does not block; the code below still runs with the current
                // connection state.
                if(!isLocationServiceEnabled())
                {
                    enableLocationServices();
                }
                // An unconnected client throws; onConnected reads the location once it connects.
                if (mGoogleApiClient.isConnected()) {
                    // Each tap reads the location again and registers this fragment for updates
                    // with the same request.
                    displayLocation();
                    startLocationUpdates();
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(menu !=null) {
            // Hides the items at index 1 and 0 of the menu passed in, so that menu must already
            // hold at least two items or getItem throws.
            menu.getItem(1).setVisible(false);
            menu.getItem(0).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false lets the selection fall through to other handlers.
        return false;
    }

    void clearControls()
    {
        etFrom.setText("");
        rdoClear.setChecked(false);
        rdoTraffic.setChecked(false);
        rdoLittleTraffic.setChecked(false);
        rdoLittleClear.setChecked(false);

        etDesp.setText("");
    }

    /**
     * Registers this fragment for both connection callbacks and adds only LocationServices.API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(ctx)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    protected void createLocationRequest() {
        // With these values, updates come at most every 3000 ms, nominally every 5000 ms, and only
        // after moving at least 10 m.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    private void displayLocation() {

        // Always re-reads the fused provider's last location; it can be null when none is known,
        // which leads to the toast and leaves lat/lng unchanged.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            lat = mLastLocation.getLatitude();
            lng = mLastLocation.getLongitude();

            if(googleMap == null) {
                // Obtained through the activity's framework fragment manager, so the map fragment
                // must live in the activity layout with id map.
                googleMap = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map))
                        .getMap();

                googleMap.setBuildingsEnabled(true);
                googleMap.setTrafficEnabled(true);
                googleMap.setMyLocationEnabled(true);
                googleMap.setIndoorEnabled(true);
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
            // Centres the camera on the location at zoom 17; moveCamera jumps without animating.
            CameraPosition post = new CameraPosition.Builder().target(new LatLng(lat, lng))
                    .zoom(17).build();
            CameraUpdate camUpdate = CameraUpdateFactory.newCameraPosition(post);
            googleMap.moveCamera(camUpdate);

            // Runs on every successful displayLocation, so each location update overwrites
            // whatever the user typed into etTo.
            getAddressFromLatLng();
        }
        else {
            new CommonFunction(ctx).showCustomToast("\u101c\u1000\u1039\u101b\u103d\u102d\u1010\u100a\u1039\u1031\u1014\u101b\u102c\u1000\u102d\u102f \u1019\u101e\u102d\u1031\u101e\u1038\u1015\u102b! GPS \u1000\u102d\u102f \u1016\u103c\u1004\u1039\u1037\u1015\u102b");
        }
    }

    void getAddressFromLatLng()
    {
        // Skipped when either coordinate is exactly 0, the initial "no location" value.
        if(lat !=0 && lng!=0) {
            // Address text is requested in English and limited to one result.
            Geocoder geocoder = new Geocoder(ctx, Locale.ENGLISH);
            try {
                List<Address> addresses = geocoder.getFromLocation(
                        lat,
                        lng,
                        1);

                if (addresses != null && !addresses.isEmpty()) {
                    Address returnedAddress = addresses.get(0);
                    StringBuilder strReturnedAddress = new StringBuilder("");

                    // An index of -1 means the address has no lines, so the street name from
                    // getThoroughfare is used instead.
                    if(returnedAddress.getMaxAddressLineIndex() == -1)
                    {
                        Toast.makeText(ctx, returnedAddress.getThoroughfare(), Toast.LENGTH_SHORT).show();
                        etTo.setText(returnedAddress.getThoroughfare());
                    }
                    else {
                        // Lines are joined with ", " including a trailing one: lines "12 Main St"
                        // and "Town" give "12 Main St, Town, ".
                        for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                            strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(", ");
                        }
                        Log.e("ADDRESS FROM LAT LNG", strReturnedAddress.toString());
                        etTo.setText(strReturnedAddress.toString());
                    }
                } else {
                    Log.e("ADDRESS", "NO");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void togglePeriodicLocationUpdates() {
        // Flips the flag and starts or stops updates to match, so onResume knows whether to
        // restart them.
        if (!mRequestingLocationUpdates) {
            mRequestingLocationUpdates = true;

            // Starting the location updates
            startLocationUpdates();

            Toast.makeText(ctx, "Periodic location updates started!", Toast.LENGTH_LONG).show();

        } else {
            mRequestingLocationUpdates = false;

            // Stopping the location updates
            stopLocationUpdates();

            Toast.makeText(ctx, "Periodic location updates stopped!", Toast.LENGTH_LONG).show();
        }
    }

    protected void startLocationUpdates() {
        // Needs a connected client; onLocationChanged receives each update.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only reports the error code; no reconnection is attempted here.
        Toast.makeText(ctx,"Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode(),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // After every connection, including reconnections, the location is read once and updates
        // are registered.
        displayLocation();
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnecting leads to onConnected again, which re-reads the location and re-registers
        // updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        displayLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // connect() returns at once; the location work starts in onConnected.
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Updates are restarted here only when the periodic flag is set; otherwise they come back
        // through onConnected after onStart reconnects.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart reconnects later, which triggers onConnected and a new location read.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // removeLocationUpdates needs a connected client, hence the check.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }
}
