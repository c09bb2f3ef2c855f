/*
 * Runs the logged-in main screen, OnTimeDriver, against the FleetServer from the AppHost rule, and
 * checks both what reaches the server and what the screen shows. It covers feed messages with
 * sounds and red icons, feed rows reused while scrolling, notes, text and voice messages, work
 * hours, tour notices, and several menu items. It also covers the about dialog, drawer items per
 * dynamic content setting, exit, and driver data held while the server is down. Most tests begin
 * with login, which confirms the startup dialogs and waits until the queued driver data is sent.
 * Time moves only when the main looper is idled, so pollUntil advances three minutes to reach the
 * next poll, and sent waits until the client's driver-data queue is empty.
 */
package com.ralrarex.ontkernel;

import static com.ralrarex.AppHost.idle;
import static com.ralrarex.AppHost.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrarex.AppHost;
import com.ralrarex.logistics.ui.activities.OnTimeDriver;
import com.ralrarex.model.Feed;
import com.ralrarex.model.Stop;
import com.ralrarex.ontkernel.navdrawer.NavDrawerItem;
import com.ralrarex.ontkernel.navdrawer.NavigationDrawerHelper;
import com.ralrarex.ontkernel.tour_db.ONT_DataSource;
import com.ralrarex.standin.FleetServer;
import com.ralrarex.utils.Constants;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The main screen's menu, drawer, messages, notes and work hours, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Shortcut to host.server, taken before each test.
     */
    private FleetServer server;
    /**
     * The screen under test, set by login or, in tests that must see the startup dialogs, straight
     * from loginAndChooseVehicle.
     */
    private OnTimeDriver a;

    @Before
    public void setUp() throws Exception {
        server = host.server;
    }

    @Test
    public void newMessagesAndAlertsArriveWithAPoll() throws Exception {
        // Feed items 1 and 2 are marked read on the account before login, so the drawer's feed
        // item still shows the plain news icon afterwards.
        JsonArray read = new JsonArray();
        read.add(1);
        read.add(2);
        server.account("anna").add("ReadFeed", read);
        login();
        assertEquals(R.drawable.news, NavigationDrawerHelper.getNavDrawerItem(3).getIcon());
        // Earlier sounds are cleared so only those from the coming poll are checked.
        ShadowSoundPool sounds = shadowOf(a.mSoundPool);
        sounds.clearPlayed();
        // A type 2 message 60 s old and a type 1 message stamped now; after the poll, the latest
        // dialog must show the type 1 message, and both sounds must have played.
        server.addFeed(feed(2, "Storm", "Drive carefully", -60));
        server.addFeed(feed(1, "Ramp", "Use ramp 4", 0));
        pollUntil(() -> "Use ramp 4".equals(String.valueOf(shadowOf(latest()).getMessage())));
        assertEquals("Ramp", shadowOf(latest()).getTitle().toString());
        assertTrue(sounds.wasResourcePlayed(R.raw.newmessage));
        assertTrue(sounds.wasResourcePlayed(R.raw.alarm));
        assertEquals(R.drawable.news_red, NavigationDrawerHelper.getNavDrawerItem(3).getIcon());
        assertEquals(R.drawable.menu_news_red, shadowOf(menuItem(R.id.menu_messages).getIcon()).getCreatedFromResId());
        // Confirming the dialog queues a type 51 record; once the queue is empty its content on
        // the server is checked.
        ok(latest());
        sent();
        assertTrue(data(51).contains("6:"));
        // Drawer code 3 opens the feed list, whose rows must hold both messages.
        drawer(3);
        List<String> rows = feedRows();
        assertTrue(rows.toString(), rows.contains("Use ramp 4") && rows.contains("Drive carefully"));
    }

    @Test
    public void aFeedRowReusedWhileScrollingShowsOnlyItsOwnIconAndReadMark() {
        login();
        // A URL taken from the login result serves as the message's icon.
        String logo = ONT_DataSource.getInstance(a).getLoginResult().getProfiles().get(0).getLogo();
        JsonObject message = feed(1, "Depot", "Call back", 0);
        message.addProperty("IconURL", logo);
        server.addFeed(message);
        server.addFeed(feed(2, "Storm", "Drive carefully", -60));
        pollUntil(() -> "Call back".equals(String.valueOf(shadowOf(latest()).getMessage())));
        okAll();
        drawer(3);
        ListAdapter ad = a.getmFeedsFragment().getListAdapter();
        ListView list = a.getmFeedsFragment().getListView();
        // The two messages' positions in the adapter are found by their text.
        int withIcon = -1, alert = -1;
        for (int i = 0; i < ad.getCount(); i++) {
            String text = ((Feed) ad.getItem(i)).getMessage();
            if (text.equals("Call back")) withIcon = i;
            if (text.equals("Drive carefully")) alert = i;
        }
        // the list hands the row of the message, its icon still loading (not in memory yet, as on
        // a first showing), to the alert
        Picasso.with(a).invalidate(logo);
        View row = ad.getView(withIcon, null, list);
        ImageView read = (ImageView) row.findViewById(R.id.img_read);
        // The message was confirmed, so its row carries the green read mark before it is reused.
        assertEquals(R.drawable.check_status_green, shadowOf(read.getDrawable()).getCreatedFromResId());
        // The adapter must hand back the same view for the alert's position.
        assertSame(row, ad.getView(alert, row, list));
        // a row of the message shown afterwards gets the icon once it is loaded
        ImageView icon = (ImageView) ad.getView(withIcon, null, list).findViewById(R.id.feed_image);
        // A fresh row for the message is polled every 250 ms of looper time until its icon leaves
        // the news placeholder, for at most 10 seconds.
        assertTrue(idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.news;
        }, 10000));
        // The reused row now belongs to the alert; it must end with the error drawable, not the
        // loaded logo, and with no read mark.
        assertEquals(R.drawable.error, shadowOf(((ImageView) row.findViewById(R.id.feed_image)).getDrawable()).getCreatedFromResId());
        assertNull(read.getDrawable());
    }

    @Test
    public void notesAndATextMessageGoToTheDispatcherAndTheStopNoteShowsInTheTourList() {
        login();
        // A general note and a text message go out from the action bar; each dialog is found
        // through its fragment's tag.
        menu(R.id.menu_note);
        type(dialog("newNote"), R.id.note_text, "Gate code 4711");
        menu(R.id.menu_text_message);
        type(dialog("newMessage"), R.id.message_text, "Running 10 min late");
        ListView stops = (ListView) a.findViewById(android.R.id.list);
        // Clicking the second stop row opens the stop dialog for a.getActualStops().get(1).
        stops.performItemClick(null, 1, 0);
        idle(300);
        Stop stop = a.getActualStops().get(1);
        // The note item is triggered on the stop dialog's own window, so this note carries the
        // stop's ID as its reference instead of 0.
        a.getStopDialog().getStopDialog().getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_note, 0);
        idle(200);
        type(dialog("stopNote"), R.id.note_text, "Ring twice");
        a.dismissStopDialog();
        sent();
        JsonObject acc = server.account("anna");
        // Each entry renders as RefID:Text, and the general note has reference 0.
        assertEquals("[0:Gate code 4711, " + stop.getID() + ":Ring twice]", notes(acc.getAsJsonArray("Notes")));
        assertEquals("[0:Running 10 min late]", notes(acc.getAsJsonArray("Messages")));
        // A freshly built row for the stop must show the note text.
        TextView note = (TextView) stops.getAdapter().getView(1, null, stops).findViewById(R.id.note);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals("Ring twice", note.getText().toString());
    }

    @Test
    public void aVoiceMessageIsRecordedUploadedAndListed() throws Exception {
        login();
        menu(R.id.menu_voice_record);
        DialogFragment voice = fragment("newVoiceMessage");
        View record = voice.getDialog().findViewById(R.id.voice_record);
        // The first click starts recording; the private mRecorder field is read by reflection to
        // reach its shadow.
        record.performClick();
        Field f = voice.getClass().getDeclaredField("mRecorder");
        f.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) f.get(voice));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        // the shadow records nothing: write what the microphone would have given
        byte[] sound = "ftypM4A voice".getBytes();
        // The bytes go to the path the recorder was given, so the upload carries known content.
        Files.write(new File(recorder.getOutputPath()).toPath(), sound);
        // A second click stops recording, and OK sends the file.
        record.performClick();
        ok(voice.getDialog());
        // The upload runs asynchronously, so the test waits until the server holds exactly one.
        assertTrue(idleUntil(() -> server.uploads().size() == 1, 10000));
        JsonObject up = server.uploads().get(0).getAsJsonObject();
        assertEquals("voice", up.get("Kind").getAsString());
        assertArrayEquals(sound, Files.readAllBytes(new File(up.get("File").getAsString()).toPath()));
        menu(R.id.menu_messages);
        // The next poll lists the voice message in the feed under its title.
        pollUntil(() -> feedRows().contains(a.getString(R.string.voice_message_title)));
    }

    @Test
    public void workHoursChangeFromTheDrawerAndTheTruckMarker() {
        login();
        // After login, work hours are stopped: a red clock, and status 0 both on the server and in
        // the stored login result.
        assertWorkhours(R.string.menu_stopped, R.drawable.clock_red, 0);
        // Drawer code 6 opens the Workhours dialog, where choosing working sets status 1.
        drawer(6);
        choose(R.id.workhours_working);
        assertWorkhours(R.string.menu_working, R.drawable.clock, 1);
        assertTrue(drawerTitles().contains(a.getString(R.string.menu_working)));
        // The fix places the truck marker at this latitude; clicking that marker opens the same
        // Workhours dialog, here used to set pause, status 2.
        locate(48.1401, 11.5601);
        GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        Marker truck = null;
        for (Marker m : map.getMarkers())
            if (m.getPosition().latitude == 48.1401) truck = m;
        map.performMarkerClick(truck);
        idle(200);
        choose(R.id.workhours_pause);
        assertWorkhours(R.string.menu_pause, R.drawable.clock_red, 2);
    }

    @Test
    public void aTourChangedUpdatedOrDeletedByTheDispatcherShowsItsNotice() {
        // This test skips login because it must see the tour notice shown at startup, which login
        // would confirm.
        a = host.loginAndChooseVehicle().get();
        assertEquals(a.getString(R.string.msg_tour_changed), noticeTitle());
        // Confirming the startup notice sends driver data that sets tour 501's status on the
        // server to 11.
        ok(notice());
        sent();
        assertEquals(11, server.tour(501).get("Status").getAsInt());
        okAll();
        // the dispatcher issues the tour anew
        server.tour(501).addProperty("ID", 511);
        // With its ID changed to 511, the tour is marked status 1 and changed, so the next poll
        // shows the updated notice with the tour's name.
        server.tour(511).addProperty("Status", 1);
        server.tourChanged(511);
        pollUntil(() -> a.getString(R.string.msg_tour_updated, "Tour North").equals(noticeTitle()));
        ok(notice());
        // Moving the vehicle from tour 511 to tour 503 brings a tour-changed notice; the wait also
        // requires the three stops of the new tour on screen.
        server.tour(511).addProperty("VehicleID", 0);
        server.tour(503).addProperty("VehicleID", 1);
        server.tourChanged(503);
        pollUntil(() -> a.getString(R.string.msg_tour_changed).equals(noticeTitle()) && a.getActualStops().size() == 3);
        ok(notice());
        sent();
        // Type 80 records list each notice answer as tourId:content: one auto for 501, then an ok
        // for each confirmed notice.
        assertEquals("[501:auto, 501:ok, 511:ok, 503:ok]", data(80).toString());
        // Taking the tour away shows the deleted notice with its name; confirming it adds no type
        // 80 record, so the count stays at four.
        server.takeTourAway(503);
        pollUntil(() -> a.getString(R.string.msg_tour_deleted, "Tour East").equals(noticeTitle()));
        ok(notice());
        sent();
        assertEquals(4, data(80).size());
    }

    @Test
    public void theMenuPhonesDimsLocatesAndShowsCoolingAndTheCustomerSite() throws Exception {
        login();
        menu(R.id.menu_phone);
        AlertDialog phone = latest();
        // The dispatcher button dials the number from settings and turns on the speakerphone; the
        // dial button starts a dial intent with no number.
        phone.findViewById(R.id.phonedispatcher).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49 89 5550100", dial.getDataString());
        assertTrue(((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        phone.findViewById(R.id.phonedial).performClick();
        assertNull(shadowOf(a).getNextStartedActivity().getData());

        // Night mode sets window brightness to 0.1 and retitles its item; a second tap restores
        // the brightness saved here.
        float brightness = a.getWindow().getAttributes().screenBrightness;
        menu(R.id.menu_night_mode);
        assertEquals(0.1f, a.getWindow().getAttributes().screenBrightness, 1e-6);
        assertEquals(a.getString(R.string.day_mode), menuItem(R.id.menu_night_mode).getTitle().toString());
        menu(R.id.menu_night_mode);
        assertEquals(brightness, a.getWindow().getAttributes().screenBrightness, 1e-6);

        // Drawer code 1 shows the map; after a fix, locate-me centers the camera on that fix at
        // zoom 15.
        drawer(1);
        locate(48.1402, 11.5602);
        menu(R.id.menu_locate_me);
        GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(48.1402, map.getCameraTarget().latitude, 1e-9);
        assertEquals(15, map.getCameraZoom(), 0);

        menu(R.id.menu_cooling);
        AlertDialog cooling = latest();
        TextView trend = (TextView) cooling.findViewById(R.id.btn_camera1);
        // Each click on the trend button switches the panel background between trend chart and
        // cooler page, and changes its own label.
        trend.performClick();
        assertEquals(R.drawable.temperaturverlauf, shadowOf(((View) trend.getParent()).getBackground()).getCreatedFromResId());
        assertEquals(a.getString(R.string.temp_trend_back), trend.getText().toString());
        trend.performClick();
        assertEquals(R.drawable.cooler_page, shadowOf(((View) trend.getParent()).getBackground()).getCreatedFromResId());
        cooling.findViewById(R.id.btn_ok).performClick();
        assertFalse(cooling.isShowing());

        menu(R.id.menu_customer_logo);
        Intent site = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.customer-portal.example/home/", site.getDataString());
    }

    @Test
    public void aboutShowsVersionAndUserAndTheAdminPasswordSwitchesTheApi() {
        login();
        drawer(10);
        AlertDialog about = latest();
        TextView name = (TextView) about.findViewById(R.id.name);
        View api = about.findViewById(R.id.apiButton);
        // The version line ends with the build type, which follows the selected API.
        assertTrue(name.getText().toString(), name.getText().toString().endsWith(" Gen. 1 Build 8 release"));
        assertEquals(a.getString(R.string.current_user, "anna"), ((TextView) about.findViewById(R.id.login)).getText().toString());
        // Tapping the name asks for a password; a wrong one shows a toast and keeps the API button
        // hidden.
        name.performClick();
        type(latest(), R.id.debugPassword, "guess");
        assertEquals("WRONG PASSWORD", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, api.getVisibility());
        name.performClick();
        type(latest(), R.id.debugPassword, AppSettings.DEBUG_PASSWORD);
        assertEquals(View.VISIBLE, api.getVisibility());
        // Each click toggles Constants.API_URL between staging and production; the second click
        // puts production back, since the static value outlives this test.
        api.performClick();
        assertEquals(BuildConfig.STAGING_API_URL, Constants.API_URL);
        assertTrue(name.getText().toString().endsWith(" staging"));
        api.performClick();
        assertEquals(BuildConfig.PRODUCTION_API_URL, Constants.API_URL);
        assertTrue(name.getText().toString().endsWith(" release"));
    }

    @Test
    public void drawerItemsFollowTheDynamicContentSettings() throws Exception {
        // The controller is kept so the same activity can log in later.
        org.robolectric.android.controller.ActivityController<OnTimeDriver> c = host.launch();
        a = c.get();
        // built-in default 0x1F87BDF: dashboard (0x20) and tour change (0x8000) off, map settings (0x10) on;
        // the stand-in's 0x6BBEF has the first two and not the third
        assertEquals("[1, 102, 3, 4, 5, 6, 9, 10]", drawerCodes().toString());
        // The server setting changes before login; after loginAndChooseVehicle(c), the drawer is
        // rebuilt, with codes 103 and 101 added and 5 removed.
        server.setting("DriverAppDynContent", Integer.toString(0x6BBEF));
        host.loginAndChooseVehicle(c);
        assertEquals("[1, 102, 3, 103, 4, 6, 101, 9, 10]", drawerCodes().toString());
        assertTrue(menuItem(R.id.menu_voice_record).isVisible());
    }

    @Test
    public void exitLogsOutAndEndsTheApp() {
        login();
        // Drawer code 9 shows the login fragment, whose negative button exits.
        drawer(9);
        DialogFragment login = fragment("login");
        ((AlertDialog) login.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(200);
        // Exit must finish the activity, kill the process, clear the stored user GUID and stop the
        // polling service; the server marks the account logged out later, hence the wait.
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals("", a.getSharedPreferences("ONTIME_PREF_FILE", Context.MODE_PRIVATE).getString("ONTIME_USER_GUID", ""));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName().endsWith("ONTPollingService"));
        assertTrue(idleUntil(() -> !server.account("anna").get("LoggedIn").getAsBoolean(), 10000));
    }

    @Test
    public void whileTheBackendIsDownDriverDataAndPositionsWaitForTheNextPoll() throws Exception {
        login();
        locate(48.1403, 11.5603);
        // The port is kept so a new server can take the same address later.
        int port = server.port();
        server.stop();
        menu(R.id.menu_note);
        type(dialog("newNote"), R.id.note_text, "Waiting at the gate");
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1234 carries the no-connection text once a poll has failed.
        pollUntil(() -> a.getString(R.string.noti_no_connection).equals(String.valueOf(
                shadowOf(nm).getNotification(1234).extras.getCharSequence("android.text"))));
        // The note stays in the client's queue until a poll succeeds.
        assertEquals(1, a.mTDS.getDriverDataRequests().size());
        // Only data sent after the restart can reach this new server's account.
        FleetServer back = new FleetServer(port);
        try {
            JsonObject acc = back.account("anna");
            // a failed poll is retried after 30 s
            assertTrue(idleUntil(() -> {
                // Each round idles 30 s of looper time to reach the retry.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
                return acc.has("Notes") && a.mTDS.getDriverDataRequests().isEmpty();
            }, 10000));
            assertEquals("[0:Waiting at the gate]", notes(acc.getAsJsonArray("Notes")));
            JsonObject cached = acc.getAsJsonArray("DriverData").get(0).getAsJsonObject();
            // The cached position goes out as a type 186 record whose content holds the fix's
            // latitude as a quoted string.
            assertEquals(186, cached.get("type").getAsInt());
            assertTrue(cached.get("content").getAsString().contains("\"Lat\":\"48.1403\""));
        } finally {
            back.stop();
        }
    }

    // ---- the screen as the driver works it ----

    private void login() {
        // Tests start from a settled screen: the startup dialogs are confirmed and the resulting
        // driver data has reached the server.
        a = host.loginAndChooseVehicle().get();
        okAll();
        sent();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The 200 ms idle lets the click's posted work run before the next step.
     */
    private static void ok(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
    }

    /**
     * Dialogs shown earlier and already closed are skipped by the isShowing check.
     */
    private static void okAll() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog) ok(d);
    }

    private static void type(Dialog d, int field, String text) {
        ((EditText) d.findViewById(field)).setText(text);
        ok(d);
    }

    /**
     * Selects a radio button in the Workhours dialog, confirms it, and waits until the status has
     * been sent.
     */
    private void choose(int radio) {
        Dialog d = dialog("Workhours");
        d.findViewById(radio).performClick();
        ok(d);
        sent();
    }

    /**
     * The drawer's item 6 title and icon, and the status number on both the server's account and
     * the stored login result.
     */
    private void assertWorkhours(int title, int icon, int status) {
        NavDrawerItem item = NavigationDrawerHelper.getNavDrawerItem(6);
        assertEquals(title, item.getTitle());
        assertEquals(icon, item.getIcon());
        assertEquals(status, server.account("anna").get("LastWorkHourStatus").getAsInt());
        assertEquals(status, ONT_DataSource.getInstance(a).getLoginResult().getLastWorkhourStatus());
    }

    /** The tour notice: the latest dialog shown whose custom title is a plain text. */
    private static AlertDialog notice() {
        AlertDialog notice = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog && shadowOf((AlertDialog) d).getCustomTitleView() instanceof TextView)
                notice = (AlertDialog) d;
        // Since later matches overwrite earlier ones, the last one shown wins; the result is null
        // when no notice is showing.
        return notice;
    }

    private static String noticeTitle() {
        // A null title makes the equals checks in pollUntil conditions false instead of throwing.
        return notice() == null ? null : ((TextView) shadowOf(notice()).getCustomTitleView()).getText().toString();
    }

    private DialogFragment fragment(String tag) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private Dialog dialog(String tag) {
        return fragment(tag).getDialog();
    }

    /** A tap on an item of the action bar's menu (the window's options panel). */
    private void menu(int id) {
        // Fails when the window's options panel did not handle the ID.
        assertTrue(a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
        idle(200);
    }

    /** The item as the action bar shows it; the window keeps the menu in its options panel. */
    private MenuItem menuItem(int id) throws ReflectiveOperationException {
        Window w = a.getWindow();
        // A call with ID 0 matches no item and makes the panel and its menu exist before they are
        // read.
        w.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
        // getPanelState is a private method of the window class; the true argument asks for the
        // state to be created if it is missing.
        Method state = w.getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
        state.setAccessible(true);
        Object panel = state.invoke(w, Window.FEATURE_OPTIONS_PANEL, true);
        Field menu = panel.getClass().getDeclaredField("menu");
        menu.setAccessible(true);
        return ((android.view.Menu) menu.get(panel)).findItem(id);
    }

    private void drawer(int code) {
        ListView list = (ListView) a.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItemId(i) == code) list.performItemClick(null, i, code);
        idle(300);
    }

    private List<Long> drawerCodes() {
        ListAdapter ad = ((ListView) a.findViewById(R.id.left_drawer)).getAdapter();
        List<Long> codes = new ArrayList<Long>();
        for (int i = 0; i < ad.getCount(); i++) codes.add(ad.getItemId(i));
        return codes;
    }

    private List<String> drawerTitles() {
        ListView list = (ListView) a.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.drawer_title)).getText().toString());
        return titles;
    }

    private List<String> feedRows() {
        ListAdapter ad = a.getmFeedsFragment().getListAdapter();
        List<String> rows = new ArrayList<String>();
        // An adapter not yet set gives an empty list instead of failing, so a poll condition can
        // read it before the feed list opens.
        for (int i = 0; ad != null && i < ad.getCount(); i++)
            rows.add(((TextView) ad.getView(i, null, a.getmFeedsFragment().getListView()).findViewById(R.id.message)).getText().toString());
        return rows;
    }

    /** A GPS fix reaches the service, which polls and passes it on to the screen. */
    private void locate(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // The wait ends only when the screen's current location has this exact latitude.
        assertTrue(idleUntil(() -> a.getCurrentLocation() != null && a.getCurrentLocation().getLatitude() == lat, 10000));
    }

    /** The next 3-minute poll of the service. */
    private static void pollUntil(BooleanSupplier condition) {
        // Three minutes of looper time, then up to 10 s of idling until the condition holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(idleUntil(condition, 10000));
    }

    private void sent() {
        // mTDS holds the queued driver-data requests; an empty queue means nothing waits to be
        // sent.
        assertTrue(idleUntil(() -> a.mTDS.getDriverDataRequests().isEmpty(), 10000));
    }

    /** "refId:content" of each driver-data request of this type that reached the stand-in. */
    private List<String> data(int type) {
        List<String> r = new ArrayList<String>();
        for (JsonElement e : server.account("anna").getAsJsonArray("DriverData")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("type").getAsInt() == type) r.add(d.get("refId").getAsInt() + ":" + d.get("content").getAsString());
        }
        return r;
    }

    private static String notes(JsonArray list) {
        List<String> r = new ArrayList<String>();
        // RefID:Text strings let whole lists be compared as one string.
        for (JsonElement e : list)
            r.add(e.getAsJsonObject().get("RefID").getAsInt() + ":" + e.getAsJsonObject().get("Text").getAsString());
        return r.toString();
    }

    private static JsonObject feed(int type, String title, String message, int ageSeconds) {
        JsonObject f = new JsonObject();
        f.addProperty("Type", type);
        f.addProperty("Title", title);
        f.addProperty("Message", message);
        // The timestamp is now plus ageSeconds in ISO form, so a negative age dates the message in
        // the past.
        f.addProperty("TimeStamp", Instant.now().plusSeconds(ageSeconds).toString());
        return f;
    }
}
