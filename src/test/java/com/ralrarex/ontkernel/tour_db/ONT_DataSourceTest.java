/*
 * Checks that ONT_DataSource keeps a polled tour, the login result and the queue of driver data
 * requests when the database is closed and opened again, with LogisticsAPI5 answering as the
 * server. setUp logs in once for each test, and every request built by request carries that
 * login's account ID and GUID. pollTour submits a type 30 request and then takes the first tour of
 * the poll answer. Each test writes through the store from getInstance, then calls reopen and
 * reads through the new store, so the checks cover what was written to the database and not
 * objects still held in memory.
 */
package com.ralrarex.ontkernel.tour_db;

import static org.junit.Assert.*;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.ralrarex.AppHost;
import com.ralrarex.logisticsapi.CheckItem;
import com.ralrarex.logisticsapi.LogisticsAPI5;
import com.ralrarex.model.LoginResult;
import com.ralrarex.model.Stop;
import com.ralrarex.model.Task;
import com.ralrarex.model.Tour;
import com.ralrarex.ontkernel.DriverDataRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store with the stand-in's login and tour, as the activity and the polling service get them. */
@RunWith(RobolectricTestRunner.class)
public class ONT_DataSourceTest {
    /**
     * Objects are compared as JSON made by the API's own Gson, so nested check lists, settings and
     * tasks compare field by field without needing equals.
     */
    private static final Gson GSON = LogisticsAPI5.GSON;
    @Rule
    public final AppHost host = new AppHost();
    private Context ctx;
    private final LogisticsAPI5 api = new LogisticsAPI5();
    private LoginResult login;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        login = api.Login("anna", "anna-2015", "1");
    }

    /** What a new process finds: the database closed and opened again by a new data source. */
    private ONT_DataSource reopen() {
        // Closing the shared helper first is what makes the new data source open the database
        // again, as a process started after an exit would.
        OntSQLiteHelper.getInstance(ctx).close();
        return new ONT_DataSource(ctx);
    }

    private DriverDataRequest request(int type, int refId, String content) {
        DriverDataRequest r = new DriverDataRequest();
        r.type = type;
        r.refId = refId;
        r.content = content;
        r.accountId = login.getAccountID();
        r.accountGUID = login.getAccountGuid();
        // Fixed coordinates and time stamp make every request built here serialise the same way,
        // so the JSON comparisons are exact.
        r.lat = 48.15;
        r.lng = 11.58;
        r.timeStamp = "2015-06-01T06:00:00Z";
        return r;
    }

    private Tour pollTour() {
        // A null reply fails the test here instead of later, as a missing tour in the poll answer.
        assertNotNull(api.SubmitDriverData(request(30, 1, "")));
        return api.Poll(login.getAccountID(), login.getAccountGuid(), 48.15, 11.58, 0, false).getTours().get(0);
    }

    @Test
    public void tourWithStopsTasksCheckListsAndRoutesOutlivesTheProcess() {
        ONT_DataSource store = ONT_DataSource.getInstance(ctx);
        Tour tour = pollTour();
        store.updateTour(tour, true);
        Stop bakery = tour.getStops().get(1);
        List<LatLng> route = Arrays.asList(new LatLng(48.15, 11.58), new LatLng(48.16, 11.6));
        bakery.setRouteTo(route);
        // The route is written through its own call before the stop changes, so updateStop below
        // is not what stores it.
        store.updateStopRoutes(bakery);
        bakery.setStatus(Stop.STATUS_COMPLETED);
        bakery.setDriverComment("left at the door");
        Task bread = bakery.getTasks().get(0);
        bread.setQuantityActual(18);
        bread.getCheckList().getItems().get(0).setValue(CheckItem.OK);
        // One updateStop carries the status, the comment, the actual quantity and the check-list
        // value, and the reopened store must return each of them.
        store.updateStop(bakery);

        ONT_DataSource again = reopen();
        final boolean[] routed = {false};
        again.setRouteListener(() -> routed[0] = true);
        Tour back = again.getTour();
        assertEquals(tour.getID(), again.getTourId());
        assertEquals(tour.getID(), back.getID());
        assertEquals(tour.getName(), back.getName());
        assertEquals(tour.getVehicle().getLicensePlate(), back.getVehicle().getLicensePlate());
        assertEquals(names(tour.getStops()), names(back.getStops()));
        assertTrue(back.getStops().get(0).isFirstLastStop());
        Stop s = back.getStops().get(1);
        assertEquals(bakery.getLocation().getLatLng(), s.getLocation().getLatLng());
        assertEquals(bakery.getPhoneNumbers(), s.getPhoneNumbers());
        assertEquals(bakery.getScheduledArrival(), s.getScheduledArrival());
        assertTrue(s.getCompleted());
        assertEquals("left at the door", s.getDriverComment());
        assertEquals(2, s.getTasks().size());
        Task t = s.getTasks().get(0);
        assertEquals(18, t.getQuantityActual());
        // 20 comes from the poll and is never edited, so this shows that untouched fields survive
        // next to the edited 18.
        assertEquals(20, t.getQuantityRequired());
        assertEquals(GSON.toJson(bread.getCheckList()), GSON.toJson(t.getCheckList()));
        assertEquals(GSON.toJson(tour.getStops().get(2).getTasks()), GSON.toJson(back.getStops().get(2).getTasks()));
        assertTrue("the restored route reaches the listener", AppHost.idleUntil(() -> routed[0], 5000));
        assertEquals(route, s.getRouteTo());
    }

    @Test
    public void erasingTheTourLeavesAnEmptyTourAndKeepsTheLoginAndQueue() {
        ONT_DataSource store = ONT_DataSource.getInstance(ctx);
        store.putLoginResult(login);
        store.pushDriverDataRequest(request(74, 5012, "late"));
        store.updateTour(pollTour(), true);
        // Erasing clears only the tour: getTour still returns an object, with ID 0, and the login
        // and the single queued type 74 request remain.
        store.eraseTourDB();
        assertEquals(0, store.getTourId());
        assertEquals(0, store.getTour().getID());
        assertNotNull(store.getLoginResult());
        assertEquals(1, store.getDriverDataRequests().size());
    }

    @Test
    public void loginWithSettingsAndPoisOutlivesTheProcessAndLogoutErasesIt() {
        ONT_DataSource store = ONT_DataSource.getInstance(ctx);
        assertNull(store.getLoginResult());
        store.putLoginResult(login);
        login.setLastWorkhourStatus(1);
        store.putUserDetails(login);
        store.pushDriverDataRequest(request(130, 0, ""));

        ONT_DataSource again = reopen();
        LoginResult back = again.getLoginResult();
        assertTrue(back.isLoggedIn());
        assertEquals(login.getAccountID(), back.getAccountID());
        assertEquals(login.getAccountGuid(), back.getAccountGuid());
        assertEquals(1, back.getLastWorkhourStatus());
        assertEquals(login.getLastWorkhourTimeStamp(), back.getLastWorkhourTimeStamp());
        assertFalse(login.getSettings().isEmpty());
        assertEquals(GSON.toJson(login.getSettings()), GSON.toJson(back.getSettings()));
        assertFalse(login.getPois().isEmpty());
        assertEquals(GSON.toJson(login.getPois()), GSON.toJson(back.getPois()));
        assertEquals(GSON.toJson(login.getProfiles()), GSON.toJson(back.getProfiles()));

        again.eraseLoginInfo();
        assertNull(again.getLoginResult());
        assertEquals(1, again.getDriverDataRequests().size());
    }

    @Test
    public void driverDataQueueOutlivesTheProcessInOrderAndASentRequestGoes() {
        ONT_DataSource store = ONT_DataSource.getInstance(ctx);
        // Three requests of different types are queued in this order, and the reopened queue must
        // match them in order and in content.
        List<DriverDataRequest> sent = Arrays.asList(request(172, 5012, "1"), request(74, 5012, "Ring twice, nobody came"),
                request(51, 77, ""));
        for (DriverDataRequest r : sent)
            store.pushDriverDataRequest(r);

        ONT_DataSource again = reopen();
        List<DriverDataRequest> queue = again.getDriverDataRequests();
        assertEquals(GSON.toJson(sent), GSON.toJson(queue));
        // Removing the middle request, type 74, by its database ID must leave 172 and then 51.
        again.removeDDR(queue.get(1).getDbID());
        List<Integer> types = new ArrayList<Integer>();
        for (DriverDataRequest r : again.getDriverDataRequests())
            types.add(r.type);
        assertEquals(Arrays.asList(172, 51), types);
    }

    private static List<String> names(List<Stop> stops) {
        List<String> names = new ArrayList<String>();
        for (Stop s : stops)
            names.add(s.getID() + " " + s.getSortOrder() + " " + s.getName());
        return names;
    }
}
