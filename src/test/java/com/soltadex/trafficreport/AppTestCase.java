/*
 * Base class for Robolectric tests that drive the real app against a running Parse server backed
 * by PostgreSQL. Before each test the server's report table is emptied through psql, and after
 * each test the Parse client state is reset. The helpers seed server rows and local rows, start
 * the launcher, and read cards and toasts. waitFor is how every asynchronous Parse result is
 * awaited: it pumps the main looper and sleeps so background threads get time to run.
 */
package com.soltadex.trafficreport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app against the Parse server that stubs/parse-server/start.sh starts, with tbl_Traffic
 * emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void emptyServerTable() throws Exception {
        sql("DELETE FROM \"tbl_Traffic\"");
    }

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    /** Runs SQL on the Parse server's PostgreSQL database; a table not made yet is no error. */
    static void sql(String statement) throws IOException, InterruptedException {
        // Waiting for psql to exit makes the change visible before the test goes on. Output is
        // discarded and the exit status is never checked.
        new ProcessBuilder("psql", "-q", "-h", "localhost", "-p", "5433", "-U", "postgres", "-d", "trafficreport",
                "-c", statement).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start().waitFor();
    }

    /**
     * Saves synchronously, so the row is on the server before the app queries it. Every seeded row
     * gets hidden 0, the time "09:15 AM" and position 16.8, 96.15, which the map test later
     * checks.
     */
    static ParseObject report(String location, int status, String desp) throws ParseException {
        ParseObject report = new ParseObject("tbl_Traffic");
        report.put("hidden", 0);
        report.put("traffic_location", location);
        report.put("report_time", "09:15 AM");
        report.put("status", status);
        report.put("desp", desp);
        report.put("like_count", 0);
        report.put("unlike_count", 0);
        report.put("geo_points", new ParseGeoPoint(16.8, 96.15));
        report.save();
        return report;
    }

    /** Runs the main looper, where Parse posts its callbacks, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds. Each round idles the looper for 20 ms of simulated time, then
        // sleeps 20 ms of real time, so the condition is polled roughly every 40 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static MainActivity startApp() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Returns only once llSearch is visible, so each test starts after the search screen has
        // shown its content.
        waitFor(() -> activity.findViewById(R.id.llSearch).getVisibility() == View.VISIBLE);
        return activity;
    }

    static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rvSearch);
    }

    static int count(MainActivity activity) {
        RecyclerView.Adapter adapter = list(activity).getAdapter();
        // An adapter that has not been set yet counts as an empty list.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static void insert(DatabaseHelper db, String id, String location) {
        TrafficVariables report = new TrafficVariables();
        report.setTf_id(id);
        report.setTo(location);
        // Only the geo point is set, so any lat and lng read back from the database come from this
        // point.
        report.setGeoPoint(new ParseGeoPoint(16.77, 96.158));
        db.Insert(report);
    }

    /** The card at the position, once the list has laid it out. */
    static View card(final RecyclerView list, final int position) throws Exception {
        // findViewHolderForAdapterPosition stays null until layout has placed that row, which is
        // why the wait is needed.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts of all toasts shown so far. */
    static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        // Robolectric records every toast the Application shows. The cast holds because
        // showCustomToast uses a TextView as the toast's view.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            texts.add(((TextView) toast.getView()).getText().toString());
        return texts;
    }
}
