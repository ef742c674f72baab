/*
 * Takes a position from the launching intent and adds a FragmentSearchMap under the tag "map", but
 * only on first creation. In onStart it moves that fragment's map camera to the position at zoom
 * 17. After a re-creation the fragment manager restores the existing fragment, so the tag lookup
 * still finds it.
 */
package com.soltadex.trafficreport;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Shows one report's position on the map screen (FragmentSearchMap). The position comes from the
 * "lat" and "lng" extras.
 */
public class TripDetail extends FragmentActivity {

    double lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to 0.0, which puts the camera at latitude 0, longitude 0.
        lat = getIntent().getDoubleExtra("lat", 0.0);
        lng = getIntent().getDoubleExtra("lng", 0.0);
        // Adding only when there is no saved state prevents a second map fragment stacking on the
        // one the manager restores.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FragmentSearchMap(), "map").commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The map screen has made its view, and so found its map, by the end of super.onStart().
        FragmentSearchMap searchMap = (FragmentSearchMap) getSupportFragmentManager().findFragmentByTag("map");
        CameraPosition position = new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(17).build();
        // moveCamera jumps without animating, so the camera is already on target when onStart
        // returns. The map test reads it right after setup.
        searchMap.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }
}
