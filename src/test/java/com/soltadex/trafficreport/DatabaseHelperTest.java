/*
 * Exercises the local report store on a copy made by createDataBase. It checks that a keyword
 * matches part of a location regardless of case and keeps the position taken from the stored
 * point. It also checks that repeated like taps flip the stored status and flag, and that an
 * unlike-count update leaves every row in place.
 */
package com.soltadex.trafficreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class DatabaseHelperTest extends AppTestCase {

    /**
     * Builds a fresh helper and runs createDataBase before it is used. SearchTest reuses this to
     * get a ready database.
     */
    static DatabaseHelper copiedDatabase() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.createDataBase();
        return db;
    }

    @Test
    public void keywordMatchesPartOfTheLocationAndThePositionIsKept() throws Exception {
        DatabaseHelper db = copiedDatabase();
        insert(db, "a1", "Sule Pagoda Road");
        insert(db, "a2", "Insein Road");

        // An empty keyword returns every row.
        assertEquals(2, db.GetAll_Data("").size());
        List<TrafficVariables> found = db.GetAll_Data("pagoda");
        assertEquals(1, found.size());
        assertEquals("a1", found.get(0).getTf_id());
        assertEquals(16.77, found.get(0).getLat(), 1e-9);
        assertEquals(96.158, found.get(0).getLng(), 1e-9);
    }

    @Test
    public void aFirstTapIsStoredAsLikedAndLaterOnesSetTheFlag() throws Exception {
        DatabaseHelper db = copiedDatabase();
        insert(db, "b1", "Bogyoke Road");
        assertEquals(0, db.Get_Like_Status("b1"));
        assertFalse(db.GetAll_Data("").get(0).isLike());

        // Both taps pass 0. The stored status goes 0, then 1, then 0 again, and the row count
        // stays at 1.
        db.Like_Or_UnLike("b1", 0);
        assertEquals(1, db.Get_Like_Status("b1"));
        assertTrue(db.GetAll_Data("").get(0).isLike());

        db.Like_Or_UnLike("b1", 0);
        assertEquals(0, db.Get_Like_Status("b1"));
        assertFalse(db.GetAll_Data("").get(0).isLike());
        assertEquals(1, db.GetAll_Data("").size());
    }

    @Test
    public void anUnlikeCountUpdateKeepsTheReports() throws Exception {
        DatabaseHelper db = copiedDatabase();
        insert(db, "c1", "Pyay Road");
        insert(db, "c2", "Insein Road");
        // c1 comes back first with unlike count 1, and both rows survive the update.
        db.Update_Count("un_like", true, "c1");
        List<TrafficVariables> all = db.GetAll_Data("");
        assertEquals(2, all.size());
        assertEquals(1, all.get(0).getUnlike_count());
    }
}
