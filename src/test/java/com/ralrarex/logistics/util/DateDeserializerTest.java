/*
 * Tests for DateDeserializer, first registered with Gson for the Date fields inside a TruckInfo
 * message, then called directly on single JSON values. T is one instant in epoch milliseconds, and
 * every accepted form in both tests must yield that same instant. Values it does not accept must
 * give null rather than an exception.
 */
package com.ralrarex.logistics.util;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralrarex.logistics.dashboard.model.TruckInfo;

import org.junit.Test;

import java.time.Instant;
import java.util.Date;

public class DateDeserializerTest {

    /**
     * In epoch milliseconds, so it compares directly with Date.getTime.
     */
    private static final long T = Instant.parse("2015-06-01T06:00:00Z").toEpochMilli();

    /** The Message of a type-20 feed item, read as IdemBaseActivity.getTruckInfo reads it. */
    @Test
    public void truckDataFromAFeedItemParses() {
        // The dates come in four forms: a string with an offset, the /Date(ms)/ form, a string
        // with no zone, and plain milliseconds.
        String message = """
            {"AssetID":"TR-4711","Repushed":false,"Date":"2015-06-01T08:00:00+02:00",
             "Alerts":[{"Type":2,"Title":"Tyre pressure","TimeStamp":"/Date(1433138400000)/"}],
             "Tpms":{"TrailerAxels":[{"Tires":[]},{"Tires":[{"Temperature":30.5,"Pressure":7.1,"ShowErr":true}]}]},
             "Cooling":{"Closed":true,"SetPoints":[4.0],"Temperatures":[9.5],
                        "Status":{"Mode":1,"On":true,"OverallState":2,"StatusName":"Running"},
                        "HistoryTemp1":[{"Date":"2015-06-01T06:00:00","Temp":4.1},{"Date":1433138400000,"Temp":9.5}]}}""";
        // Registered for Date.class, so Gson sends every nested Date field of TruckInfo through
        // the deserializer.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
        TruckInfo info = gson.fromJson(message, TruckInfo.class);
        assertEquals("TR-4711", info.getAssetId());
        // 08:00 at +02:00 is 06:00 UTC, which is T.
        assertEquals(T, info.getTimestamp().getTime());
        // Axle index 1 is read because the first axle has an empty tire list; the 1e-6 tolerance
        // covers reading 7.1 as a float.
        assertEquals(7.1f, info.getTpmsData().getAxles().get(1).getTires().get(0).getPressure(), 1e-6);
        assertEquals("Tyre pressure", info.getAlerts().get(0).getTitle());
        assertEquals("Running", info.getCoolingData().getStatus().getStatusName());
        assertEquals(T, info.getCoolingData().getHistoryTemp1().get(0).getDate().getTime());
        // The zoneless string and the plain number in the history both give T.
        assertEquals(T, info.getCoolingData().getHistoryTemp1().get(1).getDate().getTime());
    }

    @Test
    public void acceptsTheServersDateFormsAndGivesNullForTheRest() {
        DateDeserializer d = new DateDeserializer();
        assertEquals(T, d.deserialize(new JsonPrimitive("2015-06-01T06:00:00Z"), Date.class, null).getTime());
        // A string with no zone is read as UTC.
        assertEquals(T, d.deserialize(new JsonPrimitive("2015-06-01T06:00:00"), Date.class, null).getTime());
        assertEquals(T, d.deserialize(new JsonPrimitive("2015-06-01T06:00:00.000Z"), Date.class, null).getTime());
        assertEquals(T, d.deserialize(new JsonPrimitive("2015-06-01T08:00:00+02:00"), Date.class, null).getTime());
        assertEquals(T, d.deserialize(new JsonPrimitive(T), Date.class, null).getTime());
        // A string of digits is read as milliseconds, just like a JSON number.
        assertEquals(T, d.deserialize(new JsonPrimitive(Long.toString(T)), Date.class, null).getTime());
        assertEquals(T, d.deserialize(new JsonPrimitive("/Date(" + T + ")/"), Date.class, null).getTime());
        // In the /Date()/ form the milliseconds fix the instant; the +0200 suffix does not shift
        // it.
        assertEquals(T, d.deserialize(new JsonPrimitive("/Date(" + T + "+0200)/"), Date.class, null).getTime());
        // Unparseable text, an empty string, JSON null and a JSON object all give null instead of
        // throwing.
        assertNull(d.deserialize(new JsonPrimitive("yesterday"), Date.class, null));
        assertNull(d.deserialize(new JsonPrimitive(""), Date.class, null));
        assertNull(d.deserialize(JsonNull.INSTANCE, Date.class, null));
        assertNull(d.deserialize(new JsonObject(), Date.class, null));
    }
}
