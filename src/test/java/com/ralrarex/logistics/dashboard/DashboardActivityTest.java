package com.ralrarex.logistics.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.ralrarex.AppHost;
import com.ralrarex.logistics.R;
import com.ralrarex.logistics.dashboard.fragment.EmptyFragment;
import com.ralrarex.logistics.ui.activities.OnTimeDriver;
import com.ralrarex.logisticsapi.LogisticsAPI5;
import com.ralrarex.model.LoginResult;
import com.ralrarex.model.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Logs in as LoginFragment does (optionally with IDEMLight set), then picks the first vehicle when asked to. */
    private OnTimeDriver logIn(boolean idemLight, boolean pickVehicle) {
        System.out.println("T0 " + System.currentTimeMillis());
        OnTimeDriver a = host.launch().get();
        System.out.println("T1 " + System.currentTimeMillis());
        LoginResult r = new LogisticsAPI5().Login("anna", "anna-2015", a.getAppVersion());
        if (idemLight) r.getSettings().add(new Settings("IDEMLight", "true"));
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("login")).dismissAllowingStateLoss();
        a.onLoginDialogFinished(r);
        AppHost.idle(200);
        if (pickVehicle) {
            DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("select_vehicle");
            ((ListView) f.getDialog().findViewById(R.id.vehicle_list)).performItemClick(null, 0, 0);
            AppHost.idle(200);
        }
        return a;
    }

    /** Drawer item 103, as the driver taps it; returns the intent OnTimeDriver started. */
    private Intent openDashboard(OnTimeDriver a) {
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        ((android.support.v4.widget.DrawerLayout) a.findViewById(R.id.baseview)).openDrawer(drawer);
        AppHost.idle(500);
        drawer = (ListView) a.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) System.out.println("DRAWER " + drawer.getAdapter().getItemId(i) + " t=" + System.currentTimeMillis());
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (drawer.getAdapter().getItemId(i) == 103) drawer.performItemClick(null, i, 103);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The text of the page the pager shows at position i. */
    private static String page(DashboardActivity d, int i) {
        ViewPager pager = (ViewPager) d.findViewById(R.id.viewPagerDashboard);
        pager.setCurrentItem(i, false);
        AppHost.idle(50);
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, i);
        pager.getAdapter().finishUpdate(pager);
        return f.getClass().getSimpleName() + ":" + text(f.getView());
    }

    @Test
    public void withoutDataWaitsThenAPollFillsThePagesAndTheAlarmList() {
        OnTimeDriver a = logIn(false, false);
        Intent i = openDashboard(a);
        assertNull(i.getStringExtra("feed_20"));
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, i).create().start().postCreate(null).resume().visible().get();
        ViewPager pager = (ViewPager) d.findViewById(R.id.viewPagerDashboard);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(page(d, 0).startsWith(EmptyFragment.class.getSimpleName()));

        // PollingModule asks the service to resend the feed; the poll brings the truck data and the type-6 alarm
        assertTrue(AppHost.idleUntil(() -> pager.getAdapter().getCount() == 4, 10000));
        String overview = page(d, 0), history = page(d, 1), axles = page(d, 2), chamber = page(d, 3);
        assertTrue(overview, overview.contains("Set point 1|4.0 °C|") && overview.contains("Set point 2|-18.0 °C|"));
        assertTrue(overview, overview.contains("Cooling|Running|") && overview.contains("Continuous-Diesel")
                && overview.contains("Door contact|Closed|"));
        assertTrue(overview, overview.contains("T1|4.1|") && overview.contains("|9.5|") && overview.contains("T2|-18.2|"));
        assertTrue(history, history.startsWith("HistoryFragment") && history.contains("6.8|-17.9|"));
        assertTrue(axles, axles.contains("8.9|") && axles.contains("7.1|") && axles.contains("30|") && !axles.contains("-|"));
        assertTrue(chamber, chamber.contains("Lock|Locked|"));

        AlertDialog alarm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alarm.isShowing());
        assertTrue(text(alarm.getWindow().getDecorView()).contains("Chamber 1: 9.5 °C"));
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView alerts = (ListView) d.findViewById(R.id.messagesListView);
        assertEquals(View.VISIBLE, alerts.getVisibility());
        assertEquals("[Tyre pressure, Temperature alarm]", items(alerts));

        // a tap shows the alarm again; dismiss takes it off the list
        alerts.performItemClick(null, 1, 1);
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(50);
        assertEquals("[Tyre pressure]", items((ListView) d.findViewById(R.id.messagesListView)));
    }

    private static String items(ListView l) {
        ArrayList<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) r.add(String.valueOf(l.getAdapter().getItem(i)));
        return r.toString();
    }
}
