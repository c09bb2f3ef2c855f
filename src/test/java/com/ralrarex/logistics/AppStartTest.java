/*
 * Runs the whole app under Robolectric with AppHost as a rule, which resets the singletons and
 * starts the FleetServer before each test and stops both afterwards. The tests go through the
 * launcher intent, the login and vehicle dialogs, the polling service, alarms, telephony, push
 * delivery and the boot broadcast. They check the outcome in three places: on screen (tour header,
 * list rows, map markers), in the local ONT_DataSource store, and in the server's account state.
 * driverData reads that state directly, not through the app.
 */
package com.ralrarex.logistics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.ralrarex.AppHost;
import com.ralrarex.logistics.ui.activities.OnTimeDriver;
import com.ralrarex.model.Stop;
import com.ralrarex.ontkernel.tour_db.ONT_DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The rule's before and after wrap every test, so no test here calls start or stop itself.
     */
    @Rule
    public final AppHost host = new AppHost();

    private static String header(OnTimeDriver a) {
        return ((TextView) a.findViewById(R.id.tourname)).getText().toString();
    }

    /** The stop names the tour list shows, row by row. */
    private static List<String> rows(OnTimeDriver a) {
        // Each row is built by the adapter with no recycled view, so every stop is counted,
        // including any off screen.
        ListView list = (ListView) a.findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        return names;
    }

    private static GoogleMap map(OnTimeDriver a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Map markers standing on a stop of the tour. */
    private static int stopMarkers(OnTimeDriver a) {
        // A marker counts only when it stands exactly on a stop's position; the break stops a
        // marker on two stops with the same location from counting twice.
        int n = 0;
        for (Marker m : map(a).getMarkers())
            for (Stop s : a.getFullTour().getStops())
                if (s.getLocation().getLatLng().equals(m.getPosition())) {
                    n++;
                    break;
                }
        return n;
    }

    private int driverData(int type) {
        int n = 0;
        // Counts the records of the given type that the server holds for the demo account.
        for (JsonElement d : host.server.account("anna").getAsJsonArray("DriverData"))
            if (d.getAsJsonObject().get("type").getAsInt() == type)
                n++;
        return n;
    }

    @Test
    public void startWithNobodyLoggedInShowsTheLogin() {
        // With the statics reset and no stored login, the launch stops at the login dialog.
        OnTimeDriver a = host.launch().get();
        Fragment login = a.getSupportFragmentManager().findFragmentByTag("login");
        assertNotNull(login);
    }

    @Test
    public void loginAndVehicleBringTheTourToListAndMap() {
        OnTimeDriver a = host.loginAndChooseVehicle().get();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("login"));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("select_vehicle"));
        // The server records vehicle ID 1 for the account, which is the first entry in the vehicle
        // list.
        assertEquals(1, host.server.account("anna").get("VehicleID").getAsInt());
        // The header may be set after the tour arrives, so it is awaited instead of read once.
        assertTrue(AppHost.idleUntil(() -> header(a).equals("Tour North M-FL 101"), 10000));
        List<String> rows = rows(a);
        assertEquals(5, rows.size());
        // Rows are numbered from 1, so list index 1 reads "2. ...".
        assertEquals("2. Sunny Grain Bakery", rows.get(1));
        assertEquals("4. Café Kiosk", rows.get(3));
        // The markers are already there before any route is drawn.
        assertEquals(5, stopMarkers(a));
        // The routes come from the directions stand-in after the tour; the map redraws with them.
        assertTrue(AppHost.idleUntil(() -> map(a).getPolylines().size() == 4, 15000));
        // The redraw with routes must neither drop nor add stop markers.
        assertEquals(5, stopMarkers(a));
    }

    @Test
    public void theServicePollsAndSendsQueuedDriverData() {
        OnTimeDriver a = host.loginAndChooseVehicle().get();
        ONT_DataSource store = ONT_DataSource.getInstance(a);
        // The vehicle assignment queued at login has to be sent first, so that the count below
        // starts from an empty queue.
        assertTrue(AppHost.idleUntil(() -> store.getDriverDataRequests().isEmpty(), 10000));
        a.submitDriverDataRequest(0, 75, "Gate closed");
        // The request is only queued at this point; the service sends it later.
        assertEquals(1, store.getDriverDataRequests().size());
        // The queue must be empty and the server must hold exactly one type-75 record, so the
        // request went out once.
        assertTrue(AppHost.idleUntil(() -> store.getDriverDataRequests().isEmpty() && driverData(75) == 1, 10000));

        // A message of the dispatcher reaches the activity with the service's next periodic poll.
        JsonObject message = new JsonObject();
        message.addProperty("Type", 1);
        message.addProperty("Message", "Call the depot");
        host.server.addFeed(message);
        // 181 s of looper time passes one 3-minute poll interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Call the depot".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000));
    }

    @Test
    public void aVehicleChosenWhileTheServiceIsAwayIsAssignedWhenItIsBack() {
        // launch starts and binds the service first, so there are connections to disconnect.
        ActivityController<OnTimeDriver> c = host.launch();
        OnTimeDriver a = c.get();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, ONTPollingService.class);
        // the service's process dies; Android tells the bound activity
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        for (ServiceConnection s : bound)
            s.onServiceDisconnected(name);
        // With no service, tapping a vehicle must not finish the activity; the choice is queued as
        // a type-30 record instead.
        AppHost.loginAndTapVehicle(a);
        assertFalse(a.isFinishing());
        assertEquals(30, ONT_DataSource.getInstance(a).getDriverDataRequests().get(0).type);
        // the service is back: the choice goes out and the vehicle's tour arrives
        for (ServiceConnection s : bound)
            s.onServiceConnected(name, host.service.get().onBind(new Intent(app, ONTPollingService.class)));
        // Each check also advances 3 s of looper time, which covers the 2 s delay before the poll
        // that follows an accepted assignment; 501 is the chosen vehicle's tour.
        assertTrue(AppHost.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return a.getFullTour().getID() == 501;
        }, 10000));
    }

    @Test
    public void aDestroyedServiceLeavesNoPollCycleOrAlarmBehind() {
        host.loginAndChooseVehicle();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // While the service runs, it has an alarm scheduled.
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
        host.service.destroy();
        // the next turn of the 3-minute poll cycle would set the alarm again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aRestartWithAStoredLoginRestoresTheTour() {
        ActivityController<OnTimeDriver> c = host.loginAndChooseVehicle();
        // Statics are reset only when the test starts, so the next launch sees the login and tour
        // that were stored in this one.
        c.pause().stop().destroy();
        OnTimeDriver a = host.launch().get();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("login"));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("select_vehicle"));
        // The tour comes back without the login or vehicle dialog appearing.
        assertEquals(501, a.getFullTour().getID());
        assertTrue(header(a).startsWith("Tour North"));
        assertEquals(5, rows(a).size());
        assertEquals(5, stopMarkers(a));
    }

    @Test
    public void closingTheAppStopsListeningToTheCallState() {
        ActivityController<OnTimeDriver> c = host.launch();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE));
        PhoneStateListener listener = phone.getListener();
        // While the app runs, only call-state events are requested.
        assertEquals(PhoneStateListener.LISTEN_CALL_STATE, phone.getEventFlags());
        c.pause().stop().destroy();
        assertSame(listener, phone.getListener());
        // The same listener is registered again with LISTEN_NONE, which is how
        // TelephonyManager.listen unsubscribes.
        assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
    }

    @Test
    public void logoutWithReLoginClearsTheTourAndAsksForTheLogin() {
        OnTimeDriver a = host.loginAndChooseVehicle().get();
        ONT_DataSource store = ONT_DataSource.getInstance(a);
        // The assignment is sent first, so that the logout's record is the next item through the
        // queue.
        assertTrue(AppHost.idleUntil(() -> store.getDriverDataRequests().isEmpty(), 10000));
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        int logout = 0;
        // The logout entry is found by item ID 9, not by its position, so the order of the drawer
        // entries does not matter.
        while (drawer.getAdapter().getItemId(logout) != 9)
            logout++;
        drawer.performItemClick(null, logout, 9);
        AppHost.idle(100);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("login"));
        // After logout the tour ID is 0, and the list and map are empty.
        assertEquals(0, a.getFullTour().getID());
        assertEquals(0, rows(a).size());
        assertEquals(0, map(a).getMarkers().size());
        assertNull(store.getLoginResult());
        // The logout goes to the server as a type-130 record, and the server then marks the
        // account logged out.
        assertTrue(AppHost.idleUntil(() -> driverData(130) == 1, 10000));
        assertFalse(host.server.account("anna").get("LoggedIn").getAsBoolean());
    }

    @Test
    public void aPushMakesTheServicePollAndBringsTheAppToTheFront() throws Exception {
        host.loginAndChooseVehicle();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Intent push;
        while ((push = shadowOf(app).getNextStartedService()) != null) ;
        JsonObject message = new JsonObject();
        message.addProperty("Type", 1);
        message.addProperty("Message", "Unload at gate 3");
        host.server.addFeed(message);

        // An empty Bundle is enough; delivery turns into a start of ONTPollingService with action
        // "11".
        NotificationsManager.deliver(app, new Bundle());
        push = shadowOf(app).getNextStartedService();
        assertEquals("11", push.getAction());
        assertEquals(ONTPollingService.class.getName(), push.getComponent().getClassName());
        // Android hands the start to the running service.
        host.service.get().onStartCommand(push, 0, 2);
        assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Unload at gate 3".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000));
        // Once the poll shows the message, OnTimeDriver is started with a launcher-category
        // intent.
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(OnTimeDriver.class.getName(), front.getComponent().getClassName());
        assertTrue(front.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void theStartupReceiverStartsOnTimeDriver() {
        Application app = RuntimeEnvironment.getApplication();
        // The boot broadcast goes to the receiver in the manifest; idling 50 ms lets it run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle(50);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OnTimeDriver.class.getName(), started.getComponent().getClassName());
        // The activity is built from the receiver's intent instead of through launch(), so the
        // service and its binding are set up by hand before it.
        host.startService();
        OnTimeDriver a = Robolectric.buildActivity(OnTimeDriver.class, started).setup().get();
        AppHost.idle(100);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("login"));
    }
}
