package com.ralrarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrarex.logistics.ONTPollingService;
import com.ralrarex.logistics.R;
import com.ralrarex.logistics.ui.activities.OnTimeDriver;
import com.ralrarex.ontkernel.tour_db.ONT_DataSource;
import com.ralrarex.standin.FleetServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: the stand-in server, the proxy setting, the service, GPS and the launch.
 * As a JUnit rule it starts before each test and stops after it.
 */
public final class AppHost extends ExternalResource {
    public FleetServer server;
    public ServiceController<ONTPollingService> service;

    public AppHost start() throws Exception {
        resetStatics();
        server = new FleetServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        return this;
    }

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Android's part: the service created and bound, GPS on. */
    public void startService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(ONTPollingService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ONTPollingService.class),
                service.get().onBind(new Intent(app, ONTPollingService.class)));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** OnTimeDriver started from the manifest's launcher intent. */
    public ActivityController<OnTimeDriver> launch() {
        if (service == null) startService();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<OnTimeDriver> c = Robolectric.buildActivity(OnTimeDriver.class, launcher).setup();
        idle(300);
        return c;
    }

    /** Launch, log in as anna through the login dialog, choose the first vehicle, idle until its tour arrives. */
    public ActivityController<OnTimeDriver> loginAndChooseVehicle() {
        return loginAndChooseVehicle(launch());
    }

    /** The same on an activity already launched that shows the login dialog. */
    public ActivityController<OnTimeDriver> loginAndChooseVehicle(ActivityController<OnTimeDriver> c) {
        OnTimeDriver a = c.get();
        loginAndTapVehicle(a);
        // the assignment (type 30) asks for a poll 2 s after it is accepted
        idleUntil(() -> ONT_DataSource.getInstance(a).getDriverDataRequests().isEmpty(), 10000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        if (!idleUntil(() -> !a.getActualStops().isEmpty(), 10000))
            throw new AssertionError("no tour after choosing the vehicle");
        return c;
    }

    /** Idles the main looper while background work runs, until the condition holds (false on time-out). */
    /** The demo driver logs in and taps the first vehicle; nothing after the tap is awaited. */
    public static void loginAndTapVehicle(OnTimeDriver a) {
        android.app.AlertDialog login = (android.app.AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("login")).getDialog();
        ((EditText) login.findViewById(R.id.login_user)).setText("anna");
        ((EditText) login.findViewById(R.id.login_password)).setText("anna-2015");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        if (!idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("select_vehicle") != null, 10000))
            throw new AssertionError("no vehicle dialog after login");
        ListView vehicles = (ListView) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("select_vehicle")).getDialog().findViewById(R.id.vehicle_list);
        vehicles.performItemClick(null, 0, 0);
    }

    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void idle(long millis) {
        idleUntil(() -> false, millis);
    }

    public void stop() {
        if (service != null) service.destroy();
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Process-wide singletons outlive a Robolectric test; a new test is a new process. */
    private static void resetStatics() throws Exception {
        set("com.ralrarex.ontkernel.tour_db.ONT_DataSource", "sInstance", null);
        set("com.ralrarex.ontkernel.tour_db.OntSQLiteHelper", "sHelper", null);
        ((List<?>) get("com.ralrarex.ontkernel.PollingService", "sClients")).clear();
    }

    static Object get(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(String cls, String name, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
