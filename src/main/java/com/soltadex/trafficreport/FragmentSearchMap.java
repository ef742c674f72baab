/*
 * Inflates the map layout and takes the GoogleMap from the platform MapFragment with id map,
 * looked up through the activity.
 */
package com.soltadex.trafficreport;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

public class FragmentSearchMap extends Fragment {

    Context ctx;
    GoogleMap googleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_search_map, container, false);
        ctx = container.getContext();
        initializeControls(v);
        return v;
    }

    void initializeControls(View v){
        // MapFragment is a platform fragment, so it is found through the activity's platform
        // FragmentManager, not the support one.
        googleMap = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map)).getMap();

    }
}
