/*
 * Checks the feed bookkeeping of a FeedsFragment that is never attached, using lists parsed from
 * the JSON shape the server sends. poll joins item strings into a JSON array and parses it with
 * LogisticsAPI5.GSON, so field names and timestamp parsing match the app's. JUnit makes a new test
 * object per test, so each test gets its own fragment.
 */
package com.ralrarex.fragment;

import static org.junit.Assert.*;

import com.ralrarex.logisticsapi.LogisticsAPI5;
import com.ralrarex.model.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The feed rules BaseActivity.handlePollResult rests on, while the fragment is not shown. */
@RunWith(RobolectricTestRunner.class)
public class FeedsFragmentTest {
    private final FeedsFragment f = new FeedsFragment();

    private static List<Feed> poll(String... items) {
        return Arrays.asList(LogisticsAPI5.GSON.fromJson("[" + String.join(",", items) + "]", Feed[].class));
    }

    /**
     * Every item starts unread (Status 0) and is stamped at the given hour and minute on one fixed
     * day, so the time alone orders the items; "07:00" becomes 07:00:00 UTC.
     */
    private static String item(int id, int type, String ref, String msg, String time) {
        return "{\"ID\":" + id + ",\"Type\":" + type + ",\"RefID\":\"" + ref + "\",\"Message\":\"" + msg
                + "\",\"TimeStamp\":\"2015-06-01T" + time + ":00Z\",\"Status\":0}";
    }

    @Test
    public void messagesAndAlertsForMeAndTheirReadMarks() {
        List<Feed> first = poll(item(1, 1, "11", "old", "06:00"), item(2, 1, "12", "new", "07:00"),
                item(3, 40, "0", "my note", "08:00"), item(4, 6, "14", "too warm", "08:00"), item(5, 3, "15", "job", "09:00"));
        // Of the two type-1 messages the 07:00 one wins, although the type-40 and type-6 items are
        // as late or later.
        Feed shown = f.getLatestMessageForMe(first);
        assertEquals("new", shown.getMessage());
        assertTrue(f.hasUnreadMessegesForMe(first));
        // The type-6 item is unread but is not an alert; only the type-2 item in the resent poll
        // counts as one.
        assertFalse(f.hasNewAlerts(first));
        assertEquals(1, f.getJobRequests(first).size());
        f.updateFeeds(first, null, null);
        assertTrue(f.isRedIcon());

        // The feed is resent with a new alert while the dialog for "new" is open; then both dialogs get their OK.
        first.get(0).setStatus(1);
        List<Feed> resent = poll(item(1, 1, "11", "old", "06:00"), item(2, 1, "12", "new", "07:00"), item(6, 2, "16", "storm", "09:30"));
        // The 09:30 alert is later than the 07:00 message and is returned, so alerts and messages
        // compete for the latest entry.
        Feed alert = f.getLatestMessageForMe(resent);
        assertEquals("storm", alert.getMessage());
        assertTrue(f.hasUnreadMessegesForMe(resent));
        assertTrue(f.hasNewAlerts(resent));
        f.updateFeeds(resent, null, null);
        shown.setStatus(1);
        alert.setStatus(1);
        // The icon goes grey even though the resent objects for IDs 1 and 2 are still unread,
        // which means updateFeeds keeps the objects it already holds for those IDs, along with
        // their read marks.
        assertFalse(f.isRedIcon());
        // Both items in this new list have Status 0, yet the result is false, so the check uses
        // the read marks the fragment holds for IDs 1 and 2.
        assertFalse(f.hasUnreadMessegesForMe(poll(item(1, 1, "11", "old", "06:00"), item(2, 1, "12", "new", "07:00"))));
    }

    @Test
    public void stopNotesAndTruckData() {
        // Type 40 is a note for the stop named by RefID; ref "0" keeps its own note apart from
        // stop 5012.
        f.addFeed(new Feed(40, "5012", "ring twice"));
        f.addFeed(new Feed(40, "0", "general"));
        assertEquals("ring twice", f.getStopNote("5012").getMessage());
        // The server's copy of the note replaces the local one; a newer note of the stop replaces it again.
        f.updateFeeds(poll(item(20, 40, "5012", "ring twice", "06:00")), null, null);
        // The server copy, ID 20, replaces the local note because both belong to stop 5012.
        assertEquals(20, f.getStopNote("5012").getID());
        f.addFeed(new Feed(40, "5012", "back door"));
        assertEquals("back door", f.getStopNote("5012").getMessage());
        assertNull(f.getStopNote("5013"));
        assertEquals("general", f.getStopNote("0").getMessage());

        // Of two type-20 items in one poll, the later one (06:05) is kept as the last custom feed.
        f.updateFeeds(poll(item(30, 20, "0", "{a}", "06:00"), item(31, 20, "0", "{b}", "06:05")), null, null);
        // A poll with no type-20 item leaves the last custom feed as it was.
        f.updateFeeds(poll(item(32, 1, "0", "hi", "06:10")), null, null);
        assertEquals("{b}", f.getLastCustomFeed());
        f.updateFeeds(poll(item(33, 20, "0", "{c}", "06:20")), null, null);
        assertEquals("{c}", f.getLastCustomFeed());
        // resetFeeds clears the custom feed, the stop notes and the red icon together.
        f.resetFeeds();
        assertNull(f.getLastCustomFeed());
        assertNull(f.getStopNote("5012"));
        assertFalse(f.isRedIcon());
    }
}
