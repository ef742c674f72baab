/*
 * Runs a one-question survey screen with two radio choices and a submit button. A tap on submit
 * first checks the network through CommonFunction, then requires a choice, and only then bumps one
 * counter on a fixed row of the Parse class tbl_Survey. The save runs in the background. When it
 * succeeds, the callback records the survey status through CommonFunction, shows a toast and
 * finishes the activity.
 */
package com.soltadex.trafficreport;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

public class ActivitySurvery extends Activity {
    RadioButton rbtnOldVersion, rbtnNewVersion;
    Button btnSurvery;
    Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_servey);
        initializeControls();
        
    }

    void initializeControls() {
        // One typeface is fetched once and applied to all three controls.
        tf = new CommonFunction(ActivitySurvery.this).getTypeFace();
        rbtnOldVersion = (RadioButton) findViewById(R.id.rbtnOldVersion);
        rbtnOldVersion.setTypeface(tf);

        rbtnNewVersion = (RadioButton) findViewById(R.id.rbtnNewVersion);
        rbtnNewVersion.setTypeface(tf);

        btnSurvery = (Button) findViewById(R.id.btnSurvery);
        btnSurvery.setTypeface(tf);
        btnSurvery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each failed check shows a toast and ends the tap without any server write, and
                // the network check runs before the selection check.
                if (!new CommonFunction(ActivitySurvery.this).CHECK_NETWORK_AVAILABLE()) {
                    new CommonFunction(ActivitySurvery.this).showCustomToast("\u1021\u1004\u1039\u1010\u102c\u1014\u1000\u1039 \u1021\u101e\u1036\u102f\u1038\u103b\u1015\u1033\u101b\u1014\u1039 \u101c\u102d\u102f\u1021\u1015\u1039\u101e\u100a\u1039 !");
                } else if (!rbtnOldVersion.isChecked() && !rbtnNewVersion.isChecked()) {
                    new CommonFunction(ActivitySurvery.this).showCustomToast("Version \u1021\u1031\u101f\u102c\u1004\u1039\u1038 Version \u1021\u101e\u1005\u1039 \n\u1010\u1005\u1039\u1001\u102f\u1001\u102f \u1031\u101b\u103c\u1038\u1015\u102b");
                } else {
                    // increment sends an increment operation instead of a new value, so
                    // submissions from several devices add up on the server row.
                    ParseObject point = ParseObject.createWithoutData("tbl_Survey", "rjavTG5Oju");

                    // One of the two buttons is known to be checked here, because of the guard
                    // above, so each submit bumps exactly one field.
                    if (rbtnNewVersion.isChecked())
                        point.increment("ver_one_one");
                    else if (rbtnOldVersion.isChecked())
                        point.increment("ver_one");

                    point.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // On a failed save nothing happens: no toast, and the screen stays
                            // open so the user can tap again.
                            if (e == null) {
                                new CommonFunction(ActivitySurvery.this).saveServeyStatus();
                                new CommonFunction(ActivitySurvery.this).showCustomToast("\u1031\u1015\u1038\u1015\u102d\u102f\u1095\u107f\u1015\u102e\u1038\u1015\u102b\u107f\u1015\u102e");
                                Exit();
                            }
                        }
                    });
                }
            }
        });
    }

    void Exit() {
        finish();
    }
}
