/*
 * Initialises the Parse SDK once per process, before any activity runs, with the application id
 * and client key below and the server URL from resources, so every ParseObject saved in the app
 * goes to that server.
 */
package com.soltadex.trafficreport;

import android.app.Application;

import com.parse.Parse;

public class ParseApplication extends Application {

    public static final String YOUR_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    public static final String YOUR_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(new Parse.Configuration.Builder(this).applicationId(YOUR_APPLICATION_ID)
                .clientKey(YOUR_CLIENT_KEY).server(getString(R.string.parse_server_url)).build());
    }
}
