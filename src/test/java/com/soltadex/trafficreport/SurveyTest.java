/*
 * Exercises the survey screen under Robolectric against the live tbl_Survey row. The first test
 * shows that taking MainActivity through its whole lifecycle starts ActivitySurvery, but only
 * until CommonFunction has saved the survey status. The other two tests click btnSurvery on a
 * fresh survey screen. With a radio button checked, the vote should raise one count on the row,
 * finish the screen and mark the status saved. With none checked, only the toast should appear,
 * and neither the row nor the status should change.
 */
package com.soltadex.trafficreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SurveyTest extends AppTestCase {

    /**
     * The test finds this text with contains(), so it must equal the toast text exactly, including
     * the space and newline in the middle.
     */
    static final String NOTHING_CHOSEN_TOAST = "Version \u1021\u1031\u101f\u102c\u1004\u1039\u1038 Version \u1021\u101e\u1005\u1039 \n\u1010\u1005\u1039\u1001\u102f\u1001\u102f \u1031\u101b\u103c\u1038\u1015\u102b";

    /**
     * Fetches the row by object id on every call, so a read before and a read after give the
     * counts stored at those two moments. ParseQuery.get blocks, and it throws if the row is
     * missing.
     */
    static ParseObject surveyRow() throws Exception {
        return ParseQuery.getQuery("tbl_Survey").get("rjavTG5Oju");
    }

    @Test
    public void closingTheSearchScreenOpensTheSurveyUntilAVoteIsSaved() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        app.pause().stop().destroy();
        assertEquals(ActivitySurvery.class.getName(),
                shadowOf(app.get()).getNextStartedActivity().getComponent().getClassName());

        // Once the status is saved, a fresh MainActivity taken through the same lifecycle should
        // start nothing.
        new CommonFunction(app.get()).saveServeyStatus();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        app.pause().stop().destroy();
        assertNull(shadowOf(app.get()).getNextStartedActivity());
    }

    @Test
    public void aVoteCountsOnTheSurveyRowIsRememberedAndClosesTheScreen() throws Exception {
        ParseObject before = surveyRow();
        // Each vote opens its own survey screen. The two choices are expected to raise different
        // columns, so each column rises by exactly one.
        vote(R.id.rbtnOldVersion);
        vote(R.id.rbtnNewVersion);
        ParseObject after = surveyRow();
        assertEquals(before.getInt("ver_one") + 1, after.getInt("ver_one"));
        assertEquals(before.getInt("ver_one_one") + 1, after.getInt("ver_one_one"));
    }

    static void vote(int choice) throws Exception {
        ActivitySurvery survey = Robolectric.setupActivity(ActivitySurvery.class);
        ((RadioButton) survey.findViewById(choice)).setChecked(true);
        survey.findViewById(R.id.btnSurvery).performClick();
        // The click is not assumed to finish the screen at once, so the test waits for finishing
        // before it checks the saved status.
        waitFor(survey::isFinishing);
        assertTrue(new CommonFunction(survey).checkSurveyStatus());
    }

    @Test
    public void withNothingChosenItShowsItsToastAndSendsNothing() throws Exception {
        ParseObject before = surveyRow();
        ActivitySurvery survey = Robolectric.setupActivity(ActivitySurvery.class);
        survey.findViewById(R.id.btnSurvery).performClick();
        // Waiting for the toast gives the screen time to act before the checks below, which assert
        // that nothing else happened.
        waitFor(() -> toasts().contains(NOTHING_CHOSEN_TOAST));

        assertFalse(survey.isFinishing());
        assertFalse(new CommonFunction(survey).checkSurveyStatus());
        ParseObject after = surveyRow();
        assertEquals(before.getInt("ver_one"), after.getInt("ver_one"));
        assertEquals(before.getInt("ver_one_one"), after.getInt("ver_one_one"));
    }
}
