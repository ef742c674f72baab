/*
 * Shows traffic reports in a list that can be filtered by typed text or by status, read from a
 * local database table that is refilled from a Parse query. When the view is created and on every
 * resume, a loading animation replaces the list, and then either the server is queried (online) or
 * the local table is bound at once (offline). getDataFromServer swaps the local rows for recent
 * server rows and always ends in Select_And_Bind_Data. That method binds the adapter and swaps the
 * animation back for the list. The radio buttons and text field rebind only from the local table.
 */
package com.soltadex.trafficreport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FragmentSearch extends Fragment {

    /**
     * Taken from the container in onCreateView; every helper, database and adapter call below uses
     * it, so none of them may run before the view is created.
     */
    Context ctx;
    LinearLayout llSearch;
    RecyclerView recyclerView;
    AnimatedGifImageView anmGif;
    DatabaseHelper dbHelper;
    RadioGroup rdgSearch;
    EditText etSearch;
    RadioButton rdoSearchClear,rdoSearchTraffic;
    Typeface tf;
    /**
     * Static, so each run of initializeControls replaces the shared instances;
     * onOptionsItemSelected sends its refresh event through the current tracker.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the layout params of the layout's root are not applied against the
        // container.
        View v = inflater.inflate(R.layout.fragment_search, null);
        ctx = container.getContext();
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        initializeControls(v);
        return v;
    }

    void initializeControls(View v){

        analytics =  GoogleAnalytics.getInstance(getActivity().getApplication());
        // The value is in seconds, so hits queued on the device go out about every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(getResources().getString(R.string.analytic_id));
        tracker.enableAdvertisingIdCollection(true);

        tracker.setScreenName("V2 SEARCH SCREEN");
        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        llSearch = (LinearLayout) v.findViewById(R.id.llSearch);
        anmGif = (AnimatedGifImageView) v.findViewById(R.id.anmGif);
        anmGif.setAnimatedGif(R.mipmap.loading_100, AnimatedGifImageView.TYPE.FIT_CENTER);

        // The database must be created before any query below; an IOException is only printed, and
        // later queries still run.
        dbHelper = new DatabaseHelper(ctx);
        try {
            dbHelper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        rdgSearch = (RadioGroup)v.findViewById(R.id.rdogSearch);
        tf = new CommonFunction(ctx).getTypeFace();

        rdoSearchClear = (RadioButton) v.findViewById(R.id.rdoClear);
        rdoSearchClear.setTypeface(tf);
        rdoSearchClear.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Status 0 for the clear button, 1 for the traffic button; the text field is left
                // as it is.
                Bind_Data_By_Status(0);
            }
        });

        rdoSearchTraffic = (RadioButton) v.findViewById(R.id.rdoTraffic);
        rdoSearchTraffic.setTypeface(tf);
        rdoSearchTraffic.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Bind_Data_By_Status(1);
            }
        });

        etSearch = (EditText) v.findViewById(R.id.etSearch);
        etSearch.clearFocus();
        etSearch.setTypeface(tf);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both status buttons are unchecked so the UI doesn't show a status filter while
                // text filtering is active.
                rdoSearchClear.setChecked(false);
                rdoSearchTraffic.setChecked(false);
                // Runs a local query on every keystroke with the whole current text.
                Select_And_Bind_Data(s);

            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.rvSearch);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(ctx);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The list stays hidden until Select_And_Bind_Data runs at the end of the branch below.
        llSearch.setVisibility(View.GONE);
        anmGif.setVisibility(View.VISIBLE);

        if(!new CommonFunction(ctx).CHECK_NETWORK_AVAILABLE()) {
            Select_And_Bind_Data("");
        }
        else{
            getDataFromServer();
        }
    }
    /**
     * A field, so it is assigned once in initializeControls and kept for the fragment's life.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    void getDataFromServer(){

        // Callers have already checked the network; if it drops in between, only the toast is
        // shown and nothing is rebound.
        if(!new CommonFunction(ctx).CHECK_NETWORK_AVAILABLE())
            new CommonFunction(ctx).showCustomToast("\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1021\u101e\u1036\u102f\u1038\u103b\u1015\u1033\u101b\u1014\u1039 \u101c\u102d\u102f\u1021\u1015\u1039\u101e\u100a\u1039 !");
        else {
            // Traffic Table
            ParseQuery<ParseObject> query = ParseQuery.getQuery("tbl_Traffic");
            // Only rows with hidden equal to 0 are fetched, newest first by createdAt.
            query.whereEqualTo("hidden", 0);
            query.addDescendingOrder("createdAt");
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> trafficList, ParseException e) {
                    // On error the local table is left untouched and is bound as it is.
                    if (e == null) {
                        // An empty reply leaves the old local rows in place; they are cleared only
                        // when at least one row came back.
                        if (trafficList.size() > 0) {
                            //Delete All;
                            dbHelper.DeleteAll();
                            for (ParseObject data : trafficList) {
                                // This local tf hides the Typeface field of the same name inside
                                // the loop.
                                TrafficVariables tf = new TrafficVariables();
                                tf.setTf_id(data.getObjectId());
                                tf.setTo(data.getString("traffic_location"));
                                tf.setStatus(data.getInt("status"));
                                tf.setDesp(data.getString("desp"));
                                tf.setLike_count(data.getInt("like_count"));
                                tf.setTime(data.getString("report_time"));
                                tf.setUnlike_count(data.getInt("unlike_count"));
                                tf.setGeoPoint(data.getParseGeoPoint("geo_points"));

                                Date date = new Date();
                                // Age since the last server update, in whole minutes: updated 45
                                // minutes ago gives 2,700,000 ms, then 2,700 s, then 45, which is
                                // above 30, so the row is skipped.
                                long diffInMillis = date.getTime() - data.getUpdatedAt().getTime();
                                long timeDifference = (diffInMillis / 1000) / 60;
                                Log.e("TIME DIFFENENCE",""+timeDifference);

                                // Integer division truncates, so a row 30 minutes 59 seconds old
                                // counts as 30 and is still inserted.
                                if(timeDifference <= 30) // updated within the last 30 minutes
                                    dbHelper.Insert(tf);
                            }
                        }
                    } else {
                        Log.d(getClass().getSimpleName(), "Error: " + e.getMessage());
                    }
                    // Rebinds once with no filter, after all inserts are done, whatever the reply;
                    // this also hides the loading animation and shows the list.
                    Select_And_Bind_Data("");
                }
            });
        }
    }

    /**
     * Rebuilds the date from its local-zone fields with minute precision and parses it back, so
     * seconds and milliseconds are dropped before toString formats it.
     */
    String ChangeTimeZone(Date fromDate){
        String dt = (fromDate.getYear() + 1900)+"-"+(fromDate.getMonth() + 1) +"-" + fromDate.getDate() + " " + fromDate.getHours() + ":"+ fromDate.getMinutes();
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date parsed = null;
        try {
            parsed = sourceFormat.parse(dt);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return parsed.toString();
    }

    void Select_And_Bind_Data(CharSequence param){

        // An empty CharSequence, such as an empty Editable from the text field, becomes a plain
        // empty String.
        if(param.length() <= 0 )
            param = "";

        List<TrafficVariables> data = dbHelper.GetAll_Data(param);
        // The toast is chosen by whether a filter was typed; the empty list is still bound below,
        // so stale rows are cleared.
        if(data.size() <= 0){
            if(param.length() <= 0)
                new CommonFunction(ctx).showCustomToast("\u101e\u1010\u1004\u1039\u1038\u1021\u101e\u1005\u1039 \u1019\u101b\u103d\u102d\u1031\u101e\u1038\u1015\u102b\u104b \u1000\u102d\u102f\u101a\u1039\u1010\u102d\u102f\u1004\u1039\u1031\u1015\u1038\u1015\u102d\u102f\u1095\u101c\u102d\u102f\u1015\u102b\u1000 \"\u1031\u1015\u1038\u1015\u102d\u102f\u1095\u1019\u100a\u1039\" \u1019\u103d \u1031\u1015\u1038\u1015\u102d\u102f\u1095\u1015\u102b\u104b");
            else
                new CommonFunction(ctx).showCustomToast("\u101b\u103d\u102c\u1031\u1016\u103c\u1031\u101e\u102c\u1031\u1014\u101b\u102c\u1021\u1010\u103c\u1000\u1039 Traffic \u1031\u1015\u1038\u1015\u102d\u102f\u1095\u1011\u102c\u1038\u103b\u1001\u1004\u1039\u1038\u1019\u101b\u103d\u102d\u1015\u102b\u104b \n\u1000\u102d\u102f\u101a\u1039\u1010\u102d\u102f\u1004\u1039\u1031\u1015\u1038\u1015\u102d\u102f\u1095\u101c\u102d\u102f\u1015\u102b\u1000 \"\u1031\u1015\u1038\u1015\u102d\u102f\u1095\u1019\u100a\u1039\" \u1019\u103d \u1031\u1015\u1038\u1015\u102d\u102f\u1095\u1015\u102b\u104b");
        }

        CustomRecyclerAdapter crAdapter = new CustomRecyclerAdapter(data, ctx);
        recyclerView.setAdapter(crAdapter);

        // Every path that loads data ends here, and this is what stops the loading animation.
        anmGif.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
    }

    /**
     * Neither the text field nor the loading state is changed; the list is simply replaced with
     * the rows that match the status.
     */
    void Bind_Data_By_Status(int status){
        List<TrafficVariables> data = dbHelper.GetData_By_Status(status);
        CustomRecyclerAdapter crAdapter = new CustomRecyclerAdapter(data, ctx);
        recyclerView.setAdapter(crAdapter);
    }

    /*-------------------------------Option Menuu--------------------------*/
    @Override
    public void onResume() {
        super.onResume();
        // Every return to this fragment reloads data, from the server when online.
        Refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(menu != null) {
            // Calling onResume here runs Refresh again; the second menu item is then hidden for
            // this screen.
            onResume();
            menu.getItem(1).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        int id = item.getItemId();
        switch (id) {
            // The settings item is marked handled and does nothing.
            case R.id.action_settings:
                return true;
            // After refreshing, control falls through to return false, so the refresh event is
            // reported as unhandled.
            case R.id.refresh:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("REFRESH")
                        .setAction("CLICK")
                        .build());
                Refresh();
                break;
        }
        return false;
    }

    void Refresh(){
        // A refresh binds unfiltered data, so neither status button may stay checked.
        rdoSearchClear.setChecked(false);
        rdoSearchTraffic.setChecked(false);

        llSearch.setVisibility(View.GONE);
        anmGif.setVisibility(View.VISIBLE);

        if(!new CommonFunction(ctx).CHECK_NETWORK_AVAILABLE()) {
            Select_And_Bind_Data("");
        }
        else{
            getDataFromServer();
        }
    }

    /*--------------------SURVERY CHECK-------------------*/
    @Override
    public void onDestroy() {
        // If no survey has been submitted yet, the survey activity is started from the stored
        // context as this fragment is destroyed.
        if(!new CommonFunction(ctx).checkSurveyStatus()) {//False = No Survey data; true=already survey submit
            Intent i = new Intent(ctx,ActivitySurvery.class);
            ctx.startActivity(i);
        }
        super.onDestroy();
    }
}
