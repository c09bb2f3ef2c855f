/*
 * Exercises LogisticsAPI5 against the backend that the AppHost rule provides for each test. It
 * covers login, vehicle choice, polls for tours and feed, driver-data submission and stop
 * reordering. It also checks the logisticsapi Stop's time strings and pickup-time ordering, the
 * distance helper across the date line, and null results once the backend is gone. The helpers
 * submit and poll take the account ID and GUID from a LoginResult, so every call after Login
 * carries that session. The first test depends on its calls running in order, because each poll is
 * checked against what earlier calls changed on the server.
 */
package com.ralrarex.logisticsapi;

import static org.junit.Assert.*;

import android.location.Location;
import android.location.LocationManager;

import com.ralrarex.AppHost;
import com.ralrarex.model.Feed;
import com.ralrarex.model.LoginResult;
import com.ralrarex.model.PollResult;
import com.ralrarex.model.Stop;
import com.ralrarex.model.StopSortOrderComparator;
import com.ralrarex.model.Tour;
import com.ralrarex.ontkernel.DriverDataRequest;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogisticsAPI5Test {
    /**
     * The rule's server keeps the backend state that the assertions read through host.server, so a
     * call's effect is checked on the server side as well as in the returned result.
     */
    @Rule
    public final AppHost host = new AppHost();
    private final LogisticsAPI5 api = new LogisticsAPI5();

    /**
     * Wraps one driver-data record with the session's account fields and returns the API's answer;
     * a result code of 0 is what the vehicle choice is expected to give.
     */
    private SubmitDriverDataResult submit(LoginResult login, int type, int refId, String content) {
        DriverDataRequest r = new DriverDataRequest();
        r.type = type;
        r.refId = refId;
        r.content = content;
        r.accountId = login.getAccountID();
        r.accountGUID = login.getAccountGuid();
        return api.SubmitDriverData(r);
    }

    /**
     * The latitude sent here is what the server stores as the account position, which the first
     * test checks; tourId names the tour the caller already holds, 0 for none.
     */
    private PollResult poll(LoginResult login, int tourId, boolean resend) {
        return api.Poll(login.getAccountID(), login.getAccountGuid(), 48.2031, 11.6152, tourId, resend);
    }

    @Test
    public void loginVehiclePollAndDriverDataWorkAgainstTheBackend() {
        // A wrong password gives null, not a LoginResult whose isLoggedIn is false.
        assertNull(api.Login("anna", "wrong", "1"));
        LoginResult login = api.Login("anna", "anna-2015", "1");
        assertTrue(login.isLoggedIn());
        assertEquals(0, submit(login, DriverDataRequest.SELECT_VEHICLE, 1, "M-FL 101").getResult());

        // With resend true and no known tour, the whole tour 501 arrives, with its five stops, the
        // three-item check list on the second stop's first task, and feed of types 1, 2, 6 and 20.
        PollResult first = poll(login, 0, true);
        Tour tour = first.getTours().get(0);
        assertEquals(501, tour.getID());
        assertEquals(5, tour.getStops().size());
        assertEquals(3, tour.getStops().get(1).getTasks().get(0).getCheckList().getItems().size());
        List<Integer> types = new ArrayList<Integer>();
        for (Feed f : first.getFeed())
            types.add(f.getType());
        assertTrue(types.containsAll(List.of(1, 2, 6, 20)));
        assertEquals(48.2031, host.server.account("anna").getAsJsonObject("Position").get("Lat").getAsDouble(), 1e-9);

        // Nothing changed since the full poll, so naming tour 501 without resend gives empty tours
        // and feed.
        PollResult nothingNew = poll(login, 501, false);
        assertTrue(nothingNew.getTours().isEmpty());
        assertTrue(nothingNew.getFeed().isEmpty());

        // Type 172 for stop 5012 with content 1 sets that stop's status to 1 on the server; the
        // later poll reports it as Stop.STATUS_COMPLETED.
        submit(login, 172, 5012, "1");
        assertEquals(1, host.server.stop(5012).get("Status").getAsInt());
        // Type 73 carries the new stop order for tour 501 as a comma list with a trailing
        // separator; 5013 now precedes 5012, so after sorting, positions 1 and 2 hold 5013 and
        // 5012.
        submit(login, 73, 501, "5011, 5013, 5012, 5014, 5015, ");
        // Sorting a copy leaves the tour's own stop list in its received order.
        List<Stop> stops = new ArrayList<Stop>(poll(login, 501, false).getTours().get(0).getStops());
        stops.sort(new StopSortOrderComparator());
        assertEquals(5013, stops.get(1).getID());
        assertEquals(5012, stops.get(2).getID());
        assertEquals(Stop.STATUS_COMPLETED, stops.get(2).getStatus());

        // An unknown session GUID makes Poll return null.
        assertNull(api.Poll(login.getAccountID(), "not-a-session", 0, 0, 0, false));
    }

    @Test
    public void aStopWithoutScheduledTimesShowsNoneAndSortsAfterTheTimedOnes() {
        // Fully qualified because this is the logisticsapi Stop, not the model Stop imported
        // above.
        com.ralrarex.logisticsapi.Stop timed = new com.ralrarex.logisticsapi.Stop(), untimed = new com.ralrarex.logisticsapi.Stop();
        timed.setScheduledArrival(new DateTime(2015, 6, 1, 9, 30));
        // Only the timed stop gets a reference time; the untimed one is listed first, so the
        // comparator must move it behind.
        timed.setRefTime(DateTime.now().plusHours(2));
        assertEquals("09:30", timed.getArrivalAsString());
        // A stop with no scheduled times gives empty strings, not null.
        assertEquals("", untimed.getArrivalAsString());
        assertEquals("", untimed.getDepartureAsString());
        List<com.ralrarex.logisticsapi.Stop> stops = new ArrayList<com.ralrarex.logisticsapi.Stop>(List.of(untimed, timed));
        stops.sort(new StopPickupTimeComparator());
        assertEquals(List.of(timed, untimed), stops);
    }

    @Test
    public void aGapAcrossTheDateLineIsMeasuredTheShortWayRound() {
        // A point at 179.6 E, one 0.8 degrees west of it, and one at 179.6 W, also 0.8 degrees
        // away but across the 180th meridian.
        Location suva = fix(-17.8, 179.6), west = fix(-17.8, 178.8), eastAcross = fix(-17.8, -179.6);
        double d = Utilities.getDistanceBetweenLocations(suva, west);
        // At 17.8 degrees south, 0.8 degrees of longitude is about 111.3 km × 0.8 × cos 17.8 ≈
        // 84.8 km, checked to within 100 m.
        assertEquals(84800, d, 100);
        // The long way round would span 359.2 degrees, so an equal distance shows the gap is
        // measured the short way.
        assertEquals(d, Utilities.getDistanceBetweenLocations(suva, eastAcross), 1e-3);
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Test
    public void anUnreachableBackendGivesNullAndThrowsNothing() {
        // With the server stopped, each call below must return null; any exception fails the test.
        host.server.stop();
        assertNull(api.Login("anna", "anna-2015", "1"));
        assertNull(api.Poll(1001, "3f2b8c1e-5a7d-4e10-9c61-0d4be7a91001", 48.2, 11.6, 0, false));
        DriverDataRequest r = new DriverDataRequest();
        r.type = 74;
        assertNull(api.SubmitDriverData(r));
        assertNull(api.getAvailableTours("3f2b8c1e-5a7d-4e10-9c61-0d4be7a91001"));
    }
}
