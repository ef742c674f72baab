/*
 * Wraps a Context to give the screens a few small services: a connectivity check, a styled long
 * toast, the Settings.Secure ANDROID_ID, a Play services availability check and one boolean in the
 * private "TrafficReport" shared preferences. Every method that touches the system reads the
 * context passed at construction.
 */
package com.soltadex.trafficreport;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Helpers the screens share: typeface, network check, toasts, device id, Play services check, and
 * the survey flag kept in shared preferences.
 */
public class CommonFunction {

    private static final String PREFS = "TrafficReport";
    private static final String SURVEY_SAVED = "survey_saved";

    Context ctx;

    public CommonFunction(Context context) {
        ctx = context;
    }

    public Typeface getTypeFace() {
        return Typeface.DEFAULT;
    }

    /**
     * Returns true only when an active network exists and reports that it is connected. With no
     * active network the result is false.
     */
    public boolean CHECK_NETWORK_AVAILABLE() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The toast's view is a plain TextView built here, so callers can read the text back by
     * casting getView() to TextView, as the tests do.
     */
    public void showCustomToast(String message) {
        TextView text = new TextView(ctx);
        text.setText(message);
        text.setTypeface(getTypeFace());
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.DKGRAY);
        text.setPadding(24, 16, 24, 16);

        Toast toast = new Toast(ctx);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public String GetDeviceID() {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Any result other than SUCCESS counts as unavailable, including results the user could
     * resolve.
     */
    public boolean check_PlayServices() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS;
    }

    /**
     * Only ever sets the flag to true. apply() writes to disk asynchronously, but
     * checkSurveyStatus sees the new in-memory value at once.
     */
    public void saveServeyStatus() {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(SURVEY_SAVED, true).apply();
    }

    /**
     * False until a survey vote was saved, true after.
     */
    public boolean checkSurveyStatus() {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(SURVEY_SAVED, false);
    }
}
