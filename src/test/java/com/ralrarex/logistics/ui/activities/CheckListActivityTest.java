/*
 * Robolectric tests that drive the check list screen for the first task of the third stop and
 * check that a remark typed in its third row is stored once for the server. The screen is paused
 * and resumed, recreated, or destroyed while the data source's monitor is held. setUp logs in
 * through the host rule and gives the check list its task's id. start launches the screen from an
 * intent that has been marshalled through a Parcel. done types the remark and presses the
 * keyboard's Done key. sent advances the main looper, waits for queued driver data to drain, and
 * counts the host server's DriverData entries that carry the remark.
 */
package com.ralrarex.logistics.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.ralrarex.AppHost;
import com.ralrarex.logistics.R;
import com.ralrarex.logistics.ui.fragments.CheckListFragment;
import com.ralrarex.logistics.ui.widgets.FloatLabelLayout;
import com.ralrarex.model.Task;
import com.ralrarex.ontkernel.tour_db.ONT_DataSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The check list screen: Done in a field stores the list for the server and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckListActivityTest {
    /**
     * An instance field rule, so JUnit 4 builds a new host for each test.
     */
    @Rule
    public final AppHost host = new AppHost();
    /**
     * The logged-in main screen, used as the Context for the data source and as the activity that
     * launches the check list.
     */
    private OnTimeDriver a;
    private Task drop;

    @Before
    public void setUp() {
        a = host.loginAndChooseVehicle().get();
        // Stops index 2 is the third stop, and tasks index 0 is its first task.
        drop = a.getFullTour().getStops().get(2).getTasks().get(0);
        drop.getCheckList().setTaskId(drop.getId());
    }

    @Test
    public void doneAfterAPauseStillStoresTheListAndCloses() {
        ActivityController<CheckListActivity> c = start();
        // The screen goes through the background once before Done, so the store path must survive
        // a pause and resume.
        c.pause().resume();
        done(c.get(), "scratched");
        assertTrue(AppHost.idleUntil(c.get()::isFinishing, 5000));
        // Destroyed before counting, so a list is counted only if it was handed off before the
        // screen went away.
        c.pause().stop().destroy();
        // Exactly one: the list is neither lost nor sent twice.
        assertEquals(1, sent("scratched"));
    }

    @Test
    public void aRecreatedScreenShowsOneListAndStoresItOnce() {
        ActivityController<CheckListActivity> c = start();
        c.recreate();
        // After recreation the container holds a single child, so the restored fragment was not
        // added a second time.
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fragment_container)).getChildCount());
        done(c.get(), "scratched");
        assertTrue(AppHost.idleUntil(c.get()::isFinishing, 5000));
        c.pause().stop().destroy();
        assertEquals(1, sent("scratched"));
    }

    @Test
    public void leavingTheScreenWhileTheListIsStoredDoesNotCrash() throws Exception {
        // The default handler catches uncaught exceptions from any thread, including the push's
        // background thread.
        List<Throwable> crashes = new ArrayList<Throwable>();
        // Kept so the finally block can restore the handler for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            ActivityController<CheckListActivity> c = start();
            // A one-element array lets the lambda below store the found thread, because lambdas
            // can only capture effectively final locals.
            Thread[] push = new Thread[1];
            // the store is busy, so the push waits while the driver leaves
            synchronized (ONT_DataSource.getInstance(a)) {
                done(c.get(), "scratched");
                // Polls until some thread is blocked inside CheckListFragment code, which shows
                // the push has reached the held monitor.
                assertTrue(AppHost.idleUntil(() -> (push[0] = pushThread()) != null, 5000));
                c.pause().stop().destroy();
            }
            // Once the lock is released the push can go on, and join waits up to five seconds for
            // it to end.
            push[0].join(5000);
            // Comparing toString with an empty list's "[]" prints any caught exceptions in the
            // failure message.
            assertEquals("[]", crashes.toString());
            assertEquals(1, sent("scratched"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The screen started for the drop-off's check list, with the marshalled intent Android hands it. */
    private ActivityController<CheckListActivity> start() {
        CheckListActivity.start(a, drop.getCheckList(), drop.getDescription());
        Parcel parcel = Parcel.obtain();
        // Writing the recorded intent to a Parcel and rewinding it sends the extras through the
        // same marshalling a real launch applies.
        shadowOf(a).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // setup takes the new activity through create, start, resume and visible.
        return Robolectric.buildActivity(CheckListActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup();
    }

    /** The remark typed and Done pressed on the keyboard. */
    private static void done(CheckListActivity screen, String remark) {
        ListView rows = (ListView) screen.findViewById(android.R.id.list);
        // The third child row of the list holds the FloatLabelLayout whose EditText takes the
        // remark.
        EditText field = ((FloatLabelLayout) rows.getChildAt(2).findViewById(R.id.etContainer)).getEditText();
        field.setText(remark);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The fragment's push, waiting for the store. */
    private static Thread pushThread() {
        // Scans every live thread and returns the first BLOCKED one with a stack frame whose class
        // name starts with CheckListFragment's name, which also matches its inner classes. It
        // returns null when there is none, so idleUntil keeps polling.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getState() == Thread.State.BLOCKED)
                for (StackTraceElement e : t.getStackTrace())
                    if (e.getClassName().startsWith(CheckListFragment.class.getName()))
                        return t;
        return null;
    }

    /** How often the stand-in got a check list with the remark, after the service's next poll. */
    private int sent(String remark) {
        // Moves the main looper's clock ahead three minutes so the service's scheduled poll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // The result is not asserted; the wait only lets queued driver data requests drain before
        // counting.
        AppHost.idleUntil(() -> ONT_DataSource.getInstance(a).getDriverDataRequests().isEmpty(), 5000);
        int n = 0;
        // The host server's data is read under its own lock because other threads may write to it.
        synchronized (host.server) {
            // Counts only entries whose type is 126 and whose content text contains the remark.
            for (JsonElement d : host.server.account("anna").getAsJsonArray("DriverData"))
                if (d.getAsJsonObject().get("type").getAsInt() == 126 && d.getAsJsonObject().get("content").getAsString().contains(remark))
                    n++;
        }
        return n;
    }
}
