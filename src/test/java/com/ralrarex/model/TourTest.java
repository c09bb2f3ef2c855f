/*
 * Checks the model Tour against JSON shaped as the backend sends it. The JSON is parsed with the
 * Gson instance that LogisticsAPI5 keeps in its private RESPONSE_GSON field, so the same type
 * adapters apply. Each test starts from the tour parsed in the @Before method. One test reads
 * stops, tasks and embedded check lists; one sends tours and a check list through Parcels and
 * checks that absent values stay null. The last asks for routes between stops against a separately
 * started host and waits for the listener to be called.
 */
package com.ralrarex.model;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.ralrarex.AppHost;
import com.ralrarex.logisticsapi.CheckList;
import com.ralrarex.logisticsapi.LogisticsAPI5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

    /** A tour as the backend sends it; the third stop has an address but no position, the fourth a cut-off check list. */
    private static final String TOUR = """
        {"ID":501,"Name":"Tour North","TimeStamp":"2015-06-01T05:00:00Z","ScheduledStart":"2015-06-01T06:00:00Z",
         "ScheduledEnd":"2015-06-01T12:00:00Z","Status":1,"Changes":0,
         "Shipments":[{"ID":9001,"Status":0,"PickupAddress":"Muehlenweg 11, Muenchen","WindowStartA":"2015-06-01T06:30:00Z"}],
         "Vehicle":{"ID":1,"LicensePlate":"M-FL 101","Name":"Van 1","RefID":"V101","Type":1},
         "Stops":[
          {"ID":1,"SortOrder":1,"Name":"Depot","Status":0,"Completed":false,"DriverTasks":[],
           "Location":{"Streetaddr":"Am Gueterbahnhof 4","City":"Muenchen","Lat":48.2031,"Lng":11.6152}},
          {"ID":2,"SortOrder":2,"Name":"Bakery","Status":1,"Completed":true,"AskForSignature":true,"ScheduledArrival":"2015-06-01T07:00:00",
           "Location":{"Streetaddr":"Muehlenweg 11","City":"Muenchen","Lat":48.1702,"Lng":11.5921},
           "DriverTasks":[{"ID":21,"StopID":2,"ShipmentID":9001,"Type":1,"Status":0,"Description":"Bread {chilled}","QuantiyRequired":20,
            "RefStr":"9001","CheckList":"{\\"items\\":[{\\"Caption\\":\\"Cooling checked\\",\\"Type\\":\\"BOOL\\",\\"Value\\":\\"NOK\\"},{\\"Caption\\":\\"Pallets\\",\\"Type\\":\\"INT\\"}],\\"sameAsPickup\\":1}"}]},
          {"ID":3,"SortOrder":3,"Name":"Address only","DriverTasks":[],"Location":{"Streetaddr":"Nowhere 1","City":"Muenchen"}},
          {"ID":4,"SortOrder":4,"Name":"Market","Location":{"Lat":48.1374,"Lng":11.5755},
           "DriverTasks":[{"ID":41,"StopID":4,"ShipmentID":9001,"Type":2,"Description":"Bread","CheckList":"{\\"items\\":[{\\"Caption\\":"},
            {"ID":42,"StopID":4,"Type":2,"Description":"Rolls","CheckList":""}]}]}""";

    private Gson mGson;
    private Tour mTour;

    @Before
    public void parse() throws Exception {
        // The field is private and static, so reflection opens it and reads it with get(null).
        Field f = LogisticsAPI5.class.getDeclaredField("RESPONSE_GSON");
        f.setAccessible(true);
        mGson = (Gson) f.get(null);
        mTour = mGson.fromJson(TOUR, Tour.class);
    }

    @Test
    public void theBackendsTourParsesWithStopsTasksAndCheckList() {
        assertEquals(501, mTour.getID());
        assertEquals("M-FL 101", mTour.getVehicle().getLicensePlate());
        List<Stop> stops = mTour.getStops();
        assertEquals(4, stops.size());
        Stop bakery = stops.get(1);
        assertTrue(bakery.getCompleted());
        assertTrue(bakery.askForSignature());
        // The arrival carries no zone in the JSON and must equal the instant 07:00Z, so it is read
        // as UTC.
        assertEquals(Instant.parse("2015-06-01T07:00:00Z").toEpochMilli(), bakery.getScheduledArrival().getTime());
        assertEquals(new LatLng(48.1702, 11.5921), bakery.getLocation().getLatLng());
        // A location with an address but no coordinates gives a null LatLng.
        assertNull(stops.get(2).getLocation().getLatLng());
        Task task = bakery.getTasks().get(0);
        assertEquals(20, task.getQuantityRequired());
        CheckList list = task.getCheckList();
        assertTrue(list.getSameAsPickup());
        // The BOOL item keeps its value NOK, while the INT item, sent without one, reads null.
        assertEquals("NOK", list.getItems().get(0).getValue());
        assertNull(list.getItems().get(1).getValue());
        // the local form (driver data type 126, the store) reads back the same
        CheckList back = CheckList.fromJson(list.toJson());
        assertTrue(back.getSameAsPickup());
        assertEquals("INT", back.getItems().get(1).getType());
        assertEquals("", back.getItems().get(1).getValue());
        // a check list string that is cut off or empty gives the task no check list
        assertNull(stops.get(3).getTasks().get(0).getCheckList());
        assertNull(stops.get(3).getTasks().get(1).getCheckList());
    }

    @Test
    public void aParcelledTourComesBackWithWhatItHadAndWithoutWhatItLacked() {
        // Vehicle, shipments, stops, tasks and check lists must all survive one flat Parcel
        // written by writeToParcel and read by the CREATOR.
        Tour back = roundTrip(mTour, Tour.CREATOR);
        assertEquals(501, back.getID());
        assertEquals(1, back.getStatus());
        assertEquals(mTour.getTimeStamp(), back.getTimeStamp());
        assertEquals(mTour.getScheduledEnd(), back.getScheduledEnd());
        assertEquals("M-FL 101", back.getVehicle().getLicensePlate());
        assertEquals(1, back.getShipments().size());
        assertEquals("Muehlenweg 11, Muenchen", back.getShipments().get(0).getPickupAddress());
        assertEquals(mTour.getShipments().get(0).getWindowStartA(), back.getShipments().get(0).getWindowStartA());
        Stop depot = back.getStops().get(0), bakery = back.getStops().get(1), address = back.getStops().get(2);
        // The depot has no times in the JSON, so both must read back null after the Parcel.
        assertNull(depot.getScheduledArrival());
        assertNull(depot.getRefTime());
        assertEquals(mTour.getStops().get(1).getScheduledArrival(), bakery.getScheduledArrival());
        assertTrue(bakery.getCompleted());
        assertTrue(bakery.askForSignature());
        assertTrue(bakery.getTasks().get(0).getCheckList().getSameAsPickup());
        assertEquals(3, address.getID());
        // The third stop has no Status or Changes in the JSON; it comes back as STATUS_NEW with
        // null changes.
        assertEquals(Stop.STATUS_NEW, address.getStatus());
        assertNull(address.getChanges());

        // a tour the backend sends with names only
        Tour bare = roundTrip(mGson.fromJson("{\"Name\":\"Tour South\",\"Stops\":[{\"Name\":\"Depot\"}]}", Tour.class), Tour.CREATOR);
        assertEquals("Tour South", bare.getName());
        assertNull(bare.getScheduledStart());
        assertNull(bare.getChanges());
        assertEquals("Depot", bare.getStops().get(0).getName());
        assertNull(bare.getStops().get(0).getScheduledDeparture());

        // a check list as the store reads it back, copied for a drop-off task through a Parcel
        CheckList stored = CheckList.fromJson("{\"items\":[{\"Caption\":\"Pallets\",\"Type\":\"INT\"}]}");
        Parcel parcel = Parcel.obtain();
        // writeParcelable stores the class name ahead of the data, so readParcelable needs a class
        // loader that can find CheckList.
        parcel.writeParcelable(stored, 0);
        parcel.setDataPosition(0);
        CheckList copy = parcel.readParcelable(CheckList.class.getClassLoader());
        parcel.recycle();
        assertEquals("Pallets", copy.getItems().get(0).getCaption());
        // A list stored without sameAsPickup keeps it null through the Parcel rather than turning
        // it false.
        assertNull(copy.getSameAsPickup());
    }

    /**
     * The read must start again at position 0 after writing; the parcel is recycled once the
     * object is built.
     */
    private static <T> T roundTrip(Parcelable p, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    @Test
    public void directionsFillEachStopsRouteFromThePreviousPlaceAndCallTheListener() throws Exception {
        // This class has no rule, so a host is started here and stopped in finally even when an
        // assertion fails.
        AppHost host = new AppHost().start();
        try {
            // A one-element array, because the lambda cannot assign a local variable.
            boolean[] done = {false};
            mTour.startDirectionsToStops(() -> done[0] = true);
            // The lookups finish asynchronously; idleUntil keeps running until the listener has
            // set the flag, for at most 15 seconds.
            assertTrue(AppHost.idleUntil(() -> done[0], 15000));
            List<Stop> stops = mTour.getStops();
            // The bakery's route starts at the depot; the address-only stop gets none, and the
            // market's route starts at the bakery, skipping the stop with no position.
            assertRoute(stops.get(0), stops.get(1), stops.get(1).getRouteTo());
            assertNull(stops.get(2).getRouteTo());
            assertRoute(stops.get(1), stops.get(3), stops.get(3).getRouteTo());
        } finally {
            host.stop();
        }
    }

    /**
     * Both ends of the route must match the stops' coordinates within 1e-5 degrees, about a metre.
     */
    private static void assertRoute(Stop from, Stop to, List<LatLng> route) {
        assertNotNull(route);
        LatLng a = from.getLocation().getLatLng(), b = to.getLocation().getLatLng();
        assertEquals(a.latitude, route.get(0).latitude, 1e-5);
        assertEquals(a.longitude, route.get(0).longitude, 1e-5);
        assertEquals(b.latitude, route.get(route.size() - 1).latitude, 1e-5);
        assertEquals(b.longitude, route.get(route.size() - 1).longitude, 1e-5);
    }
}
