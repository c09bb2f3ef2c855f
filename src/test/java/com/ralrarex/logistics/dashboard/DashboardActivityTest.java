/*
 * Exercises the truck dashboard reached from the driver screen's drawer and the temperature
 * history screen built from its data. Tests log in directly through LogisticsAPI5, wait for the
 * first feed, then rebuild DashboardActivity from the intent the driver screen started, so the
 * screen sees the extras the app put in. page reads a pager page as its fragment class plus all
 * texts joined with "|", print drives the print menu and reduces the result to a toast and a share
 * summary, and items lists an adapter. The tests cover pages and alarms, signing and printing,
 * later feeds with state restore, and the IDEMLight path that opens a waiting dashboard.
 */
package com.ralrarex.logistics.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lowagie.text.pdf.PdfReader;
import com.ralrarex.AppHost;
import com.ralrarex.logistics.R;
import com.ralrarex.logistics.dashboard.fragment.EmptyFragment;
import com.ralrarex.logistics.ui.activities.OnTimeDriver;
import com.ralrarex.logisticsapi.LogisticsAPI5;
import com.ralrarex.model.LoginResult;
import com.ralrarex.model.PollResult;
import com.ralrarex.model.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    /** Logs in as LoginFragment does (the backend's settings, IDEMLight as given), then picks the first vehicle. */
    private OnTimeDriver logIn(boolean idemLight) {
        // The Login result is handed to onLoginDialogFinished after the login dialog is dismissed,
        // then vehicle 0 is chosen from the select_vehicle dialog.
        OnTimeDriver a = host.launch().get();
        LoginResult r = new LogisticsAPI5().Login("anna", "anna-2015", a.getAppVersion());
        // With idemLight, an IDEMLight setting of "true" is added to the result before the screen
        // reads it.
        if (idemLight) r.getSettings().add(new Settings("IDEMLight", "true"));
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("login")).dismissAllowingStateLoss();
        a.onLoginDialogFinished(r);
        AppHost.idle(100);
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("select_vehicle");
        ((ListView) f.getDialog().findViewById(R.id.vehicle_list)).performItemClick(null, 0, 0);
        return a;
    }

    /** After the first poll, the driver opens the drawer and taps item 103; the dashboard started with OnTimeDriver's intent. */
    private DashboardActivity dashboardWithData() {
        return openDashboard().get();
    }

    private ActivityController<DashboardActivity> openDashboard() {
        OnTimeDriver a = logIn(false);
        // Waits until the account has DeliveredFeed; the extra idle lets the screen handle the
        // feed before the drawer opens.
        assertTrue(AppHost.idleUntil(() -> host.server.account("anna").has("DeliveredFeed"), 10000));
        AppHost.idle(300);
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        ((DrawerLayout) a.findViewById(R.id.baseview)).openDrawer(drawer);
        AppHost.idle(300);
        // The item is found by its id 103 across all adapter positions rather than by a fixed
        // position.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (drawer.getAdapter().getItemId(i) == 103) drawer.performItemClick(null, i, 103);
        Intent i = shadowOf(a).getNextStartedActivity();
        // The started intent must target DashboardActivity and carry the plate and the type-20
        // feed as a string holding the asset id.
        assertEquals(DashboardActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("M-FL 101", i.getStringExtra("license_plate"));
        assertTrue(i.getStringExtra("feed_20").contains("\"AssetID\":\"TR-4711\""));
        // setup runs create, start and resume; the controller is returned so a test can drive
        // pause, stop and state saving itself.
        return Robolectric.buildActivity(DashboardActivity.class, i).setup();
    }

    private static String text(View v) {
        // Each TextView, EditText and Button included, adds its text plus "|"; groups recurse in
        // child order and other views add nothing, so a label and its value read "Door|Closed|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The class and text of the page the pager shows at position i. */
    private static String page(Activity d, int pagerId, int i) {
        ViewPager pager = (ViewPager) d.findViewById(pagerId);
        // Without smooth scrolling, then an idle, so the page at i is created.
        pager.setCurrentItem(i, false);
        AppHost.idle(50);
        // instantiateItem returns the adapter's fragment for i and finishUpdate commits any
        // transaction it began; a fragment without a view yields just "Name:".
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, i);
        pager.getAdapter().finishUpdate(pager);
        return f.getClass().getSimpleName() + ":" + text(f.getView());
    }

    /** Prints while the named file (if any) cannot be written, a folder standing in its way: the toast shown, the type and the files of the share started. */
    private static String print(Activity a, String blocked) {
        // With blocked null the name "-" is used and nothing is created; otherwise any file of
        // that name is deleted and a folder made in its place, so the app's write to that path
        // fails.
        File f = new File(a.getExternalCacheDir(), blocked == null ? "-" : blocked);
        if (blocked != null) assertTrue((!f.isFile() || f.delete()) && f.mkdir());
        int toasts = ShadowToast.shownToastCount();
        while (shadowOf(a).getNextStartedActivity() != null) ; // what the app started before
        shadowOf(a).clickMenuItem(R.id.menuPrint);
        // The folder is removed right after, leaving the next print unblocked.
        f.delete();
        Intent send = shadowOf(a).getNextStartedActivity();
        ArrayList<String> files = new ArrayList<>();
        if (send != null)
            for (Uri u : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) files.add(u == null ? null : u.getLastPathSegment());
        return (ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : "no toast") + " " + (send == null ? "nothing sent" : send.getType() + " " + files);
    }

    private static String items(ListView l) {
        ArrayList<String> r = new ArrayList<>();
        // Gives "[]" when the list has no adapter.
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) r.add(String.valueOf(l.getAdapter().getItem(i)));
        return r.toString();
    }

    @Test
    public void openedWithTheTruckDataShowsItsPagesAndThePollsAlarm() {
        DashboardActivity d = dashboardWithData();
        int pager = R.id.viewPagerDashboard;
        // Pages 0 to 3 are checked by fragment class and by label and value pairs.
        String overview = page(d, pager, 0), history = page(d, pager, 1), axles = page(d, pager, 2), chamber = page(d, pager, 3);
        assertTrue(overview, overview.startsWith("ChamberOverview") && overview.contains("Set point 1|4.0 °C|Set point 2|-18.0 °C|"));
        assertTrue(overview, overview.contains("Cooling|Running|") && overview.contains("Operating mode 1|Continuous-Diesel|")
                && overview.contains("Door|Closed|"));
        assertTrue(overview, overview.contains("T1|4.1|") && overview.contains("|9.5|") && overview.contains("T2|-18.2|"));
        assertTrue(history, history.startsWith("HistoryFragment") && history.contains("6.8|-17.9|"));
        assertTrue(axles, axles.startsWith("TrailerFragment") && axles.contains("30|8.9|") && axles.contains("7.1|"));
        assertTrue(chamber, chamber.startsWith("ChamberFragment") && chamber.contains("Lock|Locked|"));

        // PollingModule has the service resend the feed: the type-6 alarm pops up and joins the list
        assertTrue(AppHost.idleUntil(() -> items((ListView) d.findViewById(R.id.messagesListView)).contains("Temperature alarm"), 10000));
        AlertDialog alarm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(text(alarm.getWindow().getDecorView()).contains("Chamber 1: 9.5 °C"));
        // The positive button keeps the alarm in the list, which then shows both entries.
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView alerts = (ListView) d.findViewById(R.id.messagesListView);
        assertEquals(View.VISIBLE, alerts.getVisibility());
        assertEquals("[Tyre pressure, Temperature alarm]", items(alerts));
        // Opening entry 1 and answering negative removes it, leaving one entry.
        alerts.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(50);
        assertEquals("[Tyre pressure]", items((ListView) d.findViewById(R.id.messagesListView)));
    }

    @Test
    public void signAndPrintSendsThePngAndThePdf() throws Exception {
        DashboardActivity d = dashboardWithData();
        page(d, R.id.viewPagerDashboard, 1);
        View pad = d.findViewById(R.id.canvas_view);
        long t = SystemClock.uptimeMillis();
        // A single stroke across the pad on the history page, with name and place set before
        // printing.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 90, 60, 0));
        ((EditText) d.findViewById(R.id.signaturename)).setText("Anna Berg");
        ((EditText) d.findViewById(R.id.signatureplace)).setText("Munich");
        shadowOf(d).clickMenuItem(R.id.menuPrint);

        Intent send = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Chamber temperature history\nAnna Berg\nMunich, "));
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("[signature.png, truck-data.pdf]", "[" + files.get(0).getLastPathSegment() + ", " + files.get(1).getLastPathSegment() + "]");
        byte[] png = Files.readAllBytes(new File(files.get(0).getPath()).toPath());
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        // In a PNG the width is the big-endian int at byte 16, after the 8-byte signature and the
        // IHDR chunk's length and type, so the image must be as wide as the pad.
        assertEquals(pad.getWidth(), ByteBuffer.wrap(png, 16, 4).getInt());
        String pdf = new String(new PdfReader(files.get(1).getPath()).getPageContent(1), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.contains("(Trailer:  M-FL 101)") && pdf.contains("(Set point 0 :4.0)") && pdf.contains("(Munich, "));
        // The regex removes the ET, BT, Tm and Tf operators between text runs so consecutive shown
        // strings join; the T1 row then reads as its label and values side by side.
        assertTrue(pdf, pdf.replaceAll("\\s*ET\\s*BT\\s*1 0 0 1 [0-9. ]+Tm\\s*/F1 12 Tf\\s*", "").contains("(T1:)Tj(4.1)Tj(9.5)Tj(6.7)Tj"));

        // a file that cannot be written is reported: without the signature nothing goes out, without the report the signature alone
        assertEquals("The report could not be written. nothing sent", print(d, "signature.png"));
        assertEquals("The report could not be written. */* [signature.png]", print(d, "truck-data.pdf"));
    }

    @Test
    public void tempHistoryScreenShowsTheTruckDataItIsGiven() {
        DashboardActivity d = dashboardWithData();
        // The history screen is built from the dashboard's mTruckData and the plate.
        Intent i = new Intent(d, TempHistoryActivity.class).putExtra(TempHistoryActivity.KEY_LAST_TRUCK_INFO, d.mTruckData)
                .putExtra("license_plate", "M-FL 101");
        TempHistoryActivity h = Robolectric.buildActivity(TempHistoryActivity.class, i).setup().get();
        // It has two pages, the overview and the history.
        assertEquals(2, ((ViewPager) h.findViewById(R.id.viewPagerHistory)).getAdapter().getCount());
        String overview = page(h, R.id.viewPagerHistory, 0), history = page(h, R.id.viewPagerHistory, 1);
        assertTrue(overview, overview.contains("M-FL 101") && overview.contains("Set point 1|4.0 °C|"));
        assertTrue(history, history.startsWith("HistoryFragment") && history.contains("6.8|-17.9|"));
        assertEquals("[Tyre pressure]", items((ListView) h.findViewById(R.id.messagesListView)));

        // Printing here gives both files without a toast, and fails the same way as the dashboard
        // when a file is blocked.
        assertEquals("no toast */* [signature.png, truck-data.pdf]", print(h, null));
        assertEquals("The report could not be written. nothing sent", print(h, "signature.png"));
        assertEquals("The report could not be written. */* [signature.png]", print(h, "truck-data.pdf"));
    }

    @Test
    public void laterTruckDataUpdatesThePagesAndTheyOutliveTheProcess() {
        ActivityController<DashboardActivity> c = openDashboard();
        DashboardActivity d = c.get();
        int pager = R.id.viewPagerDashboard;
        assertTrue(page(d, pager, 0).contains("Cooling|Running|"));

        // the backend sends an unreadable truck-data feed, then one with a new T1 history, a T5 sensor (T3, T4 absent) and no cooling unit
        long now = System.currentTimeMillis();
        for (String message : new String[] {"{\"Cooling\":", "{\"Date\":" + now + ",\"Cooling\":{\"NoCooling\":true,"
                + "\"Temperatures\":[283.15,255.15,null,null,260.15],\"HistoryTemp1\":[{\"Date\":" + now + ",\"Temp\":283.15}],"
                + "\"HistoryTemp5\":[{\"Date\":" + now + ",\"Temp\":260.15}]}}"}) {
            JsonObject feed = new JsonObject();
            feed.addProperty("Type", 20);
            feed.addProperty("Message", message);
            host.server.addFeed(feed);
        }
        // Moves the main looper 181 seconds ahead so work timed within that span runs; 283.15 K is
        // the 10.0 °C shown for T1 and 260.15 K the -13.0 °C shown for T5, and NoCooling removes
        // the cooling rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertTrue(AppHost.idleUntil(() -> page(d, pager, 0).contains("T5|"), 10000));
        String overview = page(d, pager, 0);
        assertTrue(overview, overview.contains("T1|10.0|10.0|10.0|10.0|") && overview.contains("T5|-13.0|-13.0|-13.0|-13.0|")
                && !overview.contains("Cooling|"));

        // the screen is rebuilt from its state saved in a parcel, as after the system ended the process
        Bundle saved = new Bundle();
        c.pause().stop().saveInstanceState(saved).destroy();
        // Saved state goes through a Parcel into a new Bundle, so only parcelled data survives;
        // the class loader lets the app's own parcelables be read from it.
        Parcel p = Parcel.obtain();
        saved.writeToParcel(p, 0);
        p.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(p);
        restored.setClassLoader(DashboardActivity.class.getClassLoader());
        // While the lock is held the rebuilt page can only come from the restored state, and it
        // must match the earlier overview text.
        synchronized (host.server) { // before the backend answers again
            DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class, d.getIntent()).setup(restored).get();
            assertEquals(overview, page(again, pager, 0));
        }
        // only the live screen listens for the charger
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getName().startsWith(IdemBaseActivity.class.getName())).count());
    }

    @Test
    public void idemLightOpensTheWaitingDashboardAfterLoginAndLeavingAsksForLoginAgain() {
        OnTimeDriver a = logIn(true);
        // With IDEMLight the dashboard is started for a result with request code 200 and without a
        // feed_20 extra.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertNull(started.intent.getStringExtra("feed_20"));
        DashboardActivity d;
        synchronized (host.server) { // the backend has not answered yet: the waiting page
            d = Robolectric.buildActivity(DashboardActivity.class, started.intent).setup().get();
            AppHost.idle(200);
            assertTrue(page(d, R.id.viewPagerDashboard, 0).startsWith(EmptyFragment.class.getSimpleName()));
            // Before any data the page is EmptyFragment and printing sends nothing.
            assertEquals("No truck data has been received yet. nothing sent", print(d, null));

            // a temperature alarm and an unreadable truck-data feed come before any data; the driver dismisses the alarm
            long now = System.currentTimeMillis();
            // handlePollResult is fed a type-6 alarm valid for one hour (3600000 ms) and a type-20
            // feed whose message is cut off.
            d.handlePollResult(LogisticsAPI5.GSON.fromJson("{\"Feed\":[{\"ID\":90,\"Type\":6,\"Message\":\"Chamber 2: -12.0 °C\",\"TimeStamp\":"
                    + now + ",\"Expiry\":" + (now + 3600000) + "},{\"ID\":91,\"Type\":20,\"Message\":\"{\\\"Cooling\\\":\"}]}", PollResult.class));
            AlertDialog alarm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(text(alarm.getWindow().getDecorView()).contains("Chamber 2: -12.0 °C"));
            // Negative closes the alarm; the unreadable truck data leaves the empty page in place.
            alarm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppHost.idle(50);
            assertFalse(alarm.isShowing());
            assertTrue(page(d, R.id.viewPagerDashboard, 0).startsWith(EmptyFragment.class.getSimpleName()));
        }
        ViewPager pager = (ViewPager) d.findViewById(R.id.viewPagerDashboard);
        // Once the lock is released the server answers and the pager grows to four pages.
        assertTrue(AppHost.idleUntil(() -> pager.getAdapter().getCount() == 4, 10000));
        assertTrue(page(d, R.id.viewPagerDashboard, 3).contains("Lock|Locked|"));

        d.onBackPressed();
        assertTrue(d.isFinishing());
        // Back finishes the dashboard without showing login; login returns only after the driver
        // screen receives RESULT_CANCELED for the request.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("login"));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        AppHost.idle(100);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("login"));
    }
}
