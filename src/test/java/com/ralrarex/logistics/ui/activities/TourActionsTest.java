/*
 * Robolectric tests of the main screen's tour actions, checked against the host server's JSON
 * data. The actions are re-ordering stops by dragging in the edit dialog, choosing another tour
 * from the drawer, closing the app while the tour list fetch is held up, hiding completed stops,
 * and row reuse while scrolling in landscape. Tests read server data while holding host.server's
 * lock, and two tests hold that lock to keep the server busy on purpose. tour finds the
 * TourFragment, drag builds a long-press drag from touch events, and order reads the server's sort
 * order. routesFollow, at and near compare the map's polylines and markers with the server's stop
 * positions.
 */
package com.ralrarex.logistics.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.ralrarex.AppHost;
import com.ralrarex.logistics.R;
import com.ralrarex.logistics.TouchInterceptor;
import com.ralrarex.logistics.fragment.TourFragment;
import com.ralrarex.model.Stop;
import com.ralrarex.ontkernel.tour_db.ONT_DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The tour actions of the main screen: re-order, change tour, hide completed stops. */
@RunWith(RobolectricTestRunner.class)
public class TourActionsTest {
    /**
     * An instance field rule, so each test starts from a new host with its own server data.
     */
    @Rule
    public final AppHost host = new AppHost();
    private OnTimeDriver a;

    @Test
    public void reorderedStopsGoToTheServerAndComeBackWithTheNextPoll() {
        a = host.loginAndChooseVehicle().get();
        View edit = tour().getView().findViewById(R.id.btn_edit_tour);
        // checkedPerformClick fails if the edit button is not clickable, then clicks it.
        assertTrue(shadowOf(edit).checkedPerformClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TouchInterceptor stops = (TouchInterceptor) dialog.findViewById(R.id.stoplist);
        // Gives the dialog time to settle before drag reads the positions of its rows.
        AppHost.idle(200);
        // Moves row 1 down to row 3: 5011 5012 5013 5014 5015 becomes 5011 5013 5014 5012 5015,
        // the order expected below.
        drag(stops, 1, 3);
        dialog.findViewById(R.id.btn_change_tour).performClick();
        assertFalse(dialog.isShowing());
        // Once the edit dialog closes, the latest dialog is the progress dialog shown while the
        // change is sent.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // The new order is first checked on the server, through its SortOrder values.
        assertTrue(AppHost.idleUntil(() -> order().equals("5011 5013 5014 5012 5015 "), 5000));

        // the stand-in issues the tour anew; list, map and store show the new order
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // The progress dialog closes only after the poll brings the re-issued tour back.
        assertTrue(AppHost.idleUntil(() -> !wait.isShowing(), 5000));
        int[] order = {5011, 5013, 5014, 5012, 5015};
        GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Polylines may be drawn after the list updates, so the check polls.
        assertTrue(AppHost.idleUntil(() -> routesFollow(map, order), 5000));
        for (int i = 0; i < order.length; i++) {
            // List row, data source stop and map marker i must all be stop order[i].
            assertEquals(order[i], ((Stop) tour().getListView().getAdapter().getItem(i)).getID());
            assertEquals(order[i], ONT_DataSource.getInstance(a).getTour().getStops().get(i).getID());
            assertTrue(near(at(order[i]), map.getMarkers().get(i).getPosition()));
        }
        // acknowledged under the new ID
        int id = a.getFullTour().getID();
        // A re-issued tour carries a new id, so the old 501 must be gone.
        assertNotEquals(501, id);
        // Confirms every alert still showing, which sends the acknowledgement.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog)
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the server records Status 11 for the new id.
        assertTrue(AppHost.idleUntil(() -> host.server.tour(id).get("Status").getAsInt() == 11, 5000));
    }

    /** Each drawn route leads from one stop to the next, in this order. */
    private boolean routesFollow(GoogleMap map, int[] order) {
        // n stops in a row need n - 1 routes, so 5 stops need 4 polylines; any other count fails
        // at once.
        if (map.getPolylines().size() != order.length - 1)
            return false;
        for (int i = 1; i < order.length; i++) {
            List<LatLng> route = map.getPolylines().get(i - 1).getPoints();
            // Route i - 1 must start at stop i - 1 and end at stop i; points in between are not
            // checked.
            if (!near(at(order[i - 1]), route.get(0)) || !near(at(order[i]), route.get(route.size() - 1)))
                return false;
        }
        return true;
    }

    /** A stop's position as the stand-in holds it. */
    private LatLng at(int stopId) {
        synchronized (host.server) {
            JsonObject l = host.server.stop(stopId).getAsJsonObject("Location");
            return new LatLng(l.get("Lat").getAsDouble(), l.get("Lng").getAsDouble());
        }
    }

    private static boolean near(LatLng p, LatLng q) {
        // Each coordinate may differ by less than 1e-5 degrees, which is about a metre of
        // latitude.
        return Math.abs(p.latitude - q.latitude) < 1e-5 && Math.abs(p.longitude - q.longitude) < 1e-5;
    }

    @Test
    public void changingTheTourSendsTheChoiceAndLoadsTheNewTour() {
        a = host.loginAndChooseVehicle().get();
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        // Clicks the drawer entry whose item id is 101, wherever it sits in the list.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (drawer.getAdapter().getItemId(i) == 101)
                drawer.performItemClick(null, i, 101);
        AppHost.idle(200);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("availableTours");
        Spinner tours = (Spinner) dialog.getDialog().findViewById(R.id.tour_list);
        // The spinner gets its adapter only after the tour list arrives, so the test polls for it.
        assertTrue(AppHost.idleUntil(() -> tours.getAdapter() != null, 5000));
        assertEquals(2, tours.getAdapter().getCount());
        assertEquals("Tour North", tours.getAdapter().getItem(0));
        assertEquals("Tour East", tours.getAdapter().getItem(1));
        // Selects the second entry, Tour East.
        tours.setSelection(1);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        // Just after the choice the current tour's id reads 0, before the new tour has arrived.
        assertEquals(0, a.getFullTour().getID());

        // The server first records vehicle 1 on tour 503.
        assertTrue(AppHost.idleUntil(() -> host.server.tour(503).get("VehicleID").getAsInt() == 1, 5000));
        // Advancing three seconds lets the next scheduled poll fetch the new tour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(AppHost.idleUntil(() -> a.getFullTour().getID() == 503, 5000));
        // The new tour's list shows three stops.
        assertEquals(3, tour().getListView().getAdapter().getCount());
    }

    @Test
    public void toursArrivingAfterTheAppClosedGoNowhere() {
        ActivityController<OnTimeDriver> c = host.loginAndChooseVehicle();
        a = c.get();
        // Set by a task queued after the app closes; it tells the test when that task has run.
        AtomicBoolean fetched = new AtomicBoolean();
        // the stand-in is busy, so the list of tours is still on its way when the app closes
        synchronized (host.server) {
            ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
            for (int i = 0; i < drawer.getAdapter().getCount(); i++)
                if (drawer.getAdapter().getItemId(i) == 101)
                    drawer.performItemClick(null, i, 101);
            AppHost.idle(200);
            // The tour dialog must already be open, so the fetch started before the app closed.
            assertNotNull(a.getSupportFragmentManager().findFragmentByTag("availableTours"));
            // The activity is destroyed while the fetch is still held up.
            c.pause().stop().destroy();
            // AsyncTask's serial executor runs tasks one at a time in the order queued, so this
            // flag is set only after the tasks queued on it before this one.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> fetched.set(true));
        }
        assertTrue(AppHost.idleUntil(fetched::get, 5000));
        // Runs whatever the fetch posted to the main thread; the test passes if delivering it to
        // the closed app throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hidingCompletedStopsChangesListAndMap() throws Exception {
        host.server.stop(5012).addProperty("Status", 1);
        // Stop 5012 is completed on the server before login, so the tour loads with one completed
        // stop.
        host.server.stop(5012).addProperty("Completed", true);
        a = host.loginAndChooseVehicle().get();
        GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The current marker count is kept and later counts are compared with it, not with a fixed
        // number.
        int markers = map.getMarkers().size();
        assertEquals(5, tour().getListView().getAdapter().getCount());

        toggleHideCompleted();
        assertEquals(4, tour().getListView().getAdapter().getCount());
        // With 5012 hidden, the stop after it, 5013, moves up to position 1.
        assertEquals(5013, ((Stop) tour().getListView().getAdapter().getItem(1)).getID());
        assertEquals(markers - 1, map.getMarkers().size());
        // A second toggle shows the hidden stop and its marker again.
        toggleHideCompleted();
        assertEquals(5, tour().getListView().getAdapter().getCount());
        assertEquals(markers, map.getMarkers().size());
    }

    @Test
    @Config(qualifiers = "land")
    public void rowsScrolledIntoViewShowOnlyTheirOwnStop() {
        // both jobs of stop 2 have a colour, the one of stop 4 has none
        host.server.task(50122).addProperty("Color", Color.BLUE);
        a = host.loginAndChooseVehicle().get();
        // stop 3 gets a note and its customer is marked notified, in its stop dialog
        tour().getListView().performItemClick(null, 2, 2);
        AppHost.idle(300);
        Window stop = a.getStopDialog().getDialog().getWindow();
        // Runs the note entry of the stop dialog's options menu without opening the menu.
        assertTrue(stop.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_note, 0));
        AppHost.idle(200);
        AlertDialog note = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("stopNote")).getDialog();
        ((EditText) note.findViewById(R.id.note_text)).setText("Ring at the back door");
        ((CheckBox) note.findViewById(R.id.note_notified)).setChecked(true);
        // Saving the note must happen before the stop dialog is closed.
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(stop.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_close_stop, 0));
        AppHost.idle(300);

        // two rows fit on the screen: scrolling down, the rows leaving at the top come back below
        ListView list = tour().getListView();
        // Scrolling by one pixel less than the list height moves nearly a full page, so rows
        // scrolled off the top are reused for rows coming in below.
        list.scrollListBy(list.getHeight() - 1);
        // The row for position 2 now shows the note that was entered.
        assertEquals("Ring at the back door", ((TextView) row(list, 2).findViewById(R.id.note)).getText().toString());
        // Keeps paging until position 4, the last stop, is on screen.
        while (list.getLastVisiblePosition() < 4)
            list.scrollListBy(list.getHeight() - 1);
        // The row for position 3 must not keep a background from a reused row.
        assertNull(row(list, 3).findViewById(R.id.joboverview).getBackground());
        View destination = row(list, 4);
        assertEquals(View.GONE, destination.findViewById(R.id.note).getVisibility());
        // The last row shows no note and normal text colour, so nothing carries over from the stop
        // that has a note.
        assertEquals(a.getResources().getColor(R.color.text_normal), ((TextView) destination.findViewById(R.id.name)).getCurrentTextColor());
    }

    private static View row(ListView list, int position) {
        // A ListView has child views only for the rows on screen, so the child index is the
        // position minus the first visible one; first visible 3 and position 4 give child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void toggleHideCompleted() {
        // Runs the hide-completed item of the options menu without opening the menu.
        assertTrue(a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_recent_stops, 0));
        AppHost.idle(200);
    }

    private TourFragment tour() {
        // The tour list lives in the fragment with id expander_fragment.
        return (TourFragment) a.getSupportFragmentManager().findFragmentById(R.id.expander_fragment);
    }

    /** Long press on one row, move to another, release. */
    private static void drag(ListView list, int from, int to) {
        // from and to are indexes of on-screen children, not adapter positions.
        View src = list.getChildAt(from), dst = list.getChildAt(to);
        int x = src.getWidth() / 2, y = src.getTop() + src.getHeight() / 2;
        // All three events share this down time, as one gesture must.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for ten milliseconds past the long-press timeout lets the long press start the
        // drag before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        int y2 = dst.getTop() + dst.getHeight() / 2;
        // The move and release land on the centre of the destination row, 700 and 800 ms after the
        // press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x, y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y2, 0));
    }

    /** The stand-in's stops of the first tour by sort order. */
    private String order() {
        // The stops are deep-copied under the lock and sorted afterwards, so the lock is held only
        // while copying.
        List<JsonObject> stops = new ArrayList<JsonObject>();
        synchronized (host.server) {
            for (int id = 5011; id <= 5015; id++)
                stops.add(host.server.stop(id).deepCopy());
        }
        // Subtracting the small SortOrder values cannot overflow, so the difference works as a
        // comparator.
        stops.sort((p, q) -> p.get("SortOrder").getAsInt() - q.get("SortOrder").getAsInt());
        StringBuilder sb = new StringBuilder();
        // Each id is followed by a space, trailing one included, which is the exact form matched
        // in the re-order test.
        for (JsonObject s : stops)
            sb.append(s.get("ID").getAsInt()).append(' ');
        return sb.toString();
    }
}
