package com.soltadex.trafficreport;

import android.app.Application;

import com.parse.Parse;

public class ParseApplication extends Application {

    public static final String YOUR_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    public static final String YOUR_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before any activity starts, so Parse is ready before a ParseObject is saved.
        Parse.initialize(this, YOUR_APPLICATION_ID, YOUR_CLIENT_KEY);
    }
}
