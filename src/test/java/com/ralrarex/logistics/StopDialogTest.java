/*
 * Drives the stop dialog of the logged-in driver screen through Robolectric and checks both the
 * screen and what the server held by the AppHost rule has stored. Each test opens a stop from the
 * tour list or a map marker, and works it with taps, long presses, menu items and child dialogs.
 * It then closes the stop and waits for the server's stop, task and driver-data records to change.
 * The helpers split into screen access (open, menu, tap, row, text, routeTo) and server reads
 * (stop, task, sent, count, content), the latter locked on the server object while they read.
 * MediaStandIn answers the media store inserts and queries made when a photo is taken.
 */
package com.ralrarex.logistics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrarex.AppHost;
import com.ralrarex.logistics.fragment.TourFragment;
import com.ralrarex.logistics.ui.activities.CheckListActivity;
import com.ralrarex.logistics.ui.activities.OnTimeDriver;
import com.ralrarex.logistics.ui.widgets.FloatLabelLayout;
import com.ralrarex.model.Stop;
import com.ralrarex.model.Task;
import com.ralrarex.ontkernel.tour_db.ONT_DataSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.imageio.ImageIO;

/** Working a stop in the stop dialog of the tour on screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StopDialogTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * The driver screen after setUp has logged in and chosen a vehicle; every helper reaches the
     * tour list and the stop dialog through it.
     */
    private OnTimeDriver a;

    @Before
    public void setUp() throws Exception {
        a = host.loginAndChooseVehicle().get();
    }

    @Test
    public void opensFromListAndMarkerAndSwipeStoresTheStopLeft() {
        ListView list = tourList();
        // Positions 0 and 4 are stops without tasks, so each click only shows a toast: two toasts
        // and no stop dialog.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 4, 4);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.msg_stop_without_tasks), ShadowToast.getTextOfLatestToast());
        assertNull(a.getStopDialog());

        // Positions count from 0 while titles count from 1, so position 1 shows "Stop 2".
        StopFragment sf = open(1);
        assertEquals("Stop 2 - Sunny Grain Bakery", text(sf, R.id.txt_stop_title));
        // Each stop page is a child of the dialog's ViewPager; moving to item 2 swipes to "Stop 3"
        // and leaves stop 2.
        ViewPager pager = (ViewPager) sf.getView().getParent();
        pager.setCurrentItem(2);
        AppHost.idle(200);
        assertEquals("Stop 3 - Market stall Huber", text(a.getStopDialog().getStopFragment(2), R.id.txt_stop_title));
        // Leaving stop 2 by the swipe must send two driver-data records for stop 5012, type 172
        // with content "0" and type 74 with empty content, within 5 seconds.
        assertTrue(AppHost.idleUntil(() -> sent(172, 5012, "0") && sent(74, 5012, ""), 5000));
        menu(R.id.menu_close_stop);
        assertFalse(a.getStopDialog().isAdded());

        // the two stops at the market square have stacked pins; the second one is stop 4
        GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // performMarkerClick returns true when the click is handled; the dialog then sits on page
        // 3.
        assertTrue(map.performMarkerClick(map.getMarkers().get(3)));
        AppHost.idle(300);
        assertEquals("Stop 4 - Café Kiosk", text(a.getStopDialog().getStopFragment(3), R.id.txt_stop_title));
    }

    @Test
    public void taskQuantitiesStatusCommentAndTemplateGoToTheServer() {
        StopFragment sf = open(1);
        tap(sf, R.id.btn_stop_done);
        // Two increments and one decrement on row 0 must leave 1 in its actual-quantity field, the
        // value the server later stores as QuantityActual.
        tap(row(sf, 0), R.id.plus);
        tap(row(sf, 0), R.id.plus);
        tap(row(sf, 0), R.id.minus);
        assertEquals("1", text(row(sf, 0), R.id.quantityActual));
        // A tap on row 0's confirm area labels it load_done; the long press after it leaves that
        // task at server status 2, while a plain tap on row 1 leaves its task at status 1.
        tap(row(sf, 0), R.id.confirm_layout);
        assertEquals(a.getString(R.string.load_done), text(row(sf, 0), R.id.action));
        row(sf, 0).findViewById(R.id.confirm_layout).performLongClick();
        tap(row(sf, 1), R.id.confirm_layout);

        // Focusing the comment field opens the child dialog fragment tagged "editText"; the idle
        // lets it show before its AlertDialog is read.
        row(sf, 0).findViewById(R.id.comment).requestFocus();
        AppHost.idle(200);
        AlertDialog edit = (AlertDialog) ((DialogFragment) sf.getChildFragmentManager().findFragmentByTag("editText")).getDialog();
        ((EditText) edit.findViewById(R.id.edit_text)).setText("Two crates dented");
        // The positive button copies the typed text back into row 0's comment and later into the
        // task's DriverComment.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(200);
        assertEquals("Two crates dented", text(row(sf, 0), R.id.comment));

        tap(sf, R.id.comment_templates);
        // Item 2 of the template list is compared with entry 2 of comment_templates, the same
        // index; it lands in the stop message field and in the stop's DriverComment.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        String template = a.getResources().getStringArray(R.array.comment_templates)[2];
        assertEquals(template, text(sf, R.id.stopmessage));

        tap(sf, R.id.btn_close);
        // The wait covers only task 50122 reaching status 1; the checks after it read task 50121
        // and the stop without waiting further.
        assertTrue(AppHost.idleUntil(() -> task(50122).get("Status").getAsInt() == 1, 5000));
        JsonObject t = task(50121);
        assertEquals(1, t.get("QuantityActual").getAsInt());
        assertEquals(2, t.get("Status").getAsInt());
        assertEquals("Two crates dented", t.get("DriverComment").getAsString());
        assertEquals(template, stop(5012).get("DriverComment").getAsString());
        // After closing by btn_close the stop's server status is 9.
        assertEquals(9, stop(5012).get("Status").getAsInt());
    }

    @Test
    public void statusChangesAndClosingWithTheCheckListWarningCompleteTheStop() {
        GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The route may be drawn after the map opens, so the search is retried for up to 10
        // seconds; the line starts as argb(255, 62, 48, 130).
        assertTrue(AppHost.idleUntil(() -> routeTo(map, 5012) != null, 10000));
        assertEquals(Color.argb(255, 62, 48, 130), routeTo(map, 5012).getColor());
        StopFragment sf = open(1);
        // Tap, long press, tap move the status text stop_open, stop_done_problems, stop_open: a
        // long press sets the problem status and the next tap undoes it.
        tap(sf, R.id.btn_stop_done);
        assertEquals(a.getString(R.string.stop_open), text(sf, R.id.stop_status));
        v(sf, R.id.btn_stop_done).performLongClick();
        assertEquals(a.getString(R.string.stop_done_problems), text(sf, R.id.stop_status));
        tap(sf, R.id.btn_stop_done);
        assertEquals(a.getString(R.string.stop_open), text(sf, R.id.stop_status));
        // Three increments on the pickup row give quantity 3, which the drop-off task at the next
        // stop later shows as both its required and its actual quantity.
        for (int i = 0; i < 3; i++)
            tap(row(sf, 0), R.id.plus);

        // the pickup's check list was not opened: the warning; "no" keeps the stop open
        tap(sf, R.id.btn_stop_done);
        // The latest dialog must carry msg_checklist_incomplete; BUTTON_NEGATIVE keeps the dialog
        // added.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.msg_checklist_incomplete), shadowOf(warning).getMessage());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(a.getStopDialog().isAdded());
        // Asked again, BUTTON_POSITIVE closes the stop and removes the dialog after the idle.
        tap(sf, R.id.btn_stop_done);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(300);
        assertFalse(a.getStopDialog().isAdded());

        // Stops 1 and 2 of the full tour are the pickup and its drop-off; after the close the
        // pickup's status is 1.
        Stop pickupStop = a.getFullTour().getStops().get(1), dropStop = a.getFullTour().getStops().get(2);
        assertEquals(1, pickupStop.getStatus());
        Task pickup = pickupStop.getTasks().get(0), drop = dropStop.getTasks().get(0);
        assertEquals(3, drop.getQuantityRequired());
        assertEquals(3, drop.getQuantityActual());
        // The drop-off gets its own check list object with the same captions, so editing one does
        // not change the other.
        assertNotSame(pickup.getCheckList(), drop.getCheckList());
        assertEquals(pickup.getCheckList().getItems().get(0).getCaption(), drop.getCheckList().getItems().get(0).getCaption());

        View row = tourList().getChildAt(1);
        // The tour row's confirm icon is built from check_status_green and the route turns
        // argb(255, 68, 170, 0).
        assertEquals(R.drawable.check_status_green,
                shadowOf(((ImageView) row.findViewById(R.id.confirmstop)).getDrawable()).getCreatedFromResId());
        assertEquals(Color.argb(255, 68, 170, 0), routeTo(map, 5012).getColor());
        // On the server the stop reaches status 1 and Completed true; the required quantity is
        // read under the key QuantiyRequired as the server stores it.
        assertTrue(AppHost.idleUntil(() -> stop(5012).get("Status").getAsInt() == 1, 5000));
        assertEquals(3, task(50121).get("QuantityActual").getAsInt());
        assertEquals(3, task(50131).get("QuantiyRequired").getAsInt());
        assertTrue(stop(5012).get("Completed").getAsBoolean());
    }

    @Test
    public void aLongPressOnDoneStoresTheProblemsAndKeepsTheTypedComment() {
        StopFragment sf = open(1);
        tap(sf, R.id.btn_stop_done);
        ((EditText) v(sf, R.id.stopmessage)).setText("Ramp blocked");
        // performLongClick returns true when the long press is handled; the typed message must
        // stay in the field and go out as the stop's DriverComment with status 2 once sentAll has
        // seen the send queue drain.
        assertTrue(v(sf, R.id.btn_stop_done).performLongClick());
        assertEquals("Ramp blocked", text(sf, R.id.stopmessage));
        sentAll();
        assertEquals(2, stop(5012).get("Status").getAsInt());
        assertEquals("Ramp blocked", stop(5012).get("DriverComment").getAsString());
    }

    @Test
    public void signatureSendsPictureAndSignerOnlyWhenDrawn() {
        StopFragment sf = open(1);
        tap(sf, R.id.btn_stop_done);
        menu(R.id.menu_signature);
        assertEquals(View.VISIBLE, v(sf, R.id.signature_block).getVisibility());
        View pad = v(sf, R.id.canvas_view);
        // One stroke from (10,10) through (60,40) to (90,20), 20 ms apart, so the pad has
        // something drawn before closing.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 90, 20, 0));
        ((EditText) v(sf, R.id.signaturename)).setText("Max Muster");
        tap(sf, R.id.btn_close);
        sentAll();
        // The MIME decoder accepts line breaks in the Base64 text; in any PNG file bytes 1 to 3
        // read "PNG" after the leading 0x89 byte.
        byte[] png = Base64.getMimeDecoder().decode(stop(5012).get("Signature").getAsString());
        assertEquals("PNG", new String(png, 1, 3));
        // SignatureTimestamp begins with the typed signer name followed by "; München, ".
        assertTrue(stop(5012).get("SignatureTimestamp").getAsString().startsWith("Max Muster; München, "));

        // opened again, the stored signature shows but is not sent again
        int signers = count(71), signatures = count(70);
        open(1);
        menu(R.id.menu_close_stop);
        sentAll();
        assertTrue(count(71) > signers);
        assertEquals(signatures, count(70));
    }

    @Test
    public void checkListsOfTheTaskAndOfTheCheckListScreenAreSent() {
        StopFragment sf = open(1);
        tap(sf, R.id.btn_stop_done);
        // The checklist button opens the child dialog fragment tagged "checkList"; the idle lets
        // its ListView lay out rows before getChildAt reads them.
        tap(row(sf, 0), R.id.checklist_button);
        AlertDialog dlg = (AlertDialog) ((DialogFragment) sf.getChildFragmentManager().findFragmentByTag("checkList")).getDialog();
        ListView items = (ListView) dlg.findViewById(R.id.check_list);
        AppHost.idle(200);
        ((CheckBox) items.getChildAt(0).findViewById(R.id.checkbox)).performClick();
        // Item 0 is ticked and item 1 gets "4"; the ticked item is later read back as "OK" from
        // the drop-off's copy, and both values appear in the task's CheckList on the server.
        field(items.getChildAt(1)).setText("4");
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(200);
        // Once the dialog is confirmed, row 0 shows its check list overview.
        assertEquals(View.VISIBLE, row(sf, 0).findViewById(R.id.checklist).getVisibility());

        // visited: closes without the warning; the drop-off gets the filled check list
        tap(sf, R.id.btn_stop_done);
        assertFalse(a.getStopDialog().isAdded());
        assertEquals("OK", a.getFullTour().getStops().get(2).getTasks().get(0).getCheckList().getItems().get(0).getValue());
        // The server's CheckList field is a JSON string, so the quoted "\"OK\"" and "\"4\"" match
        // values inside it.
        assertTrue(AppHost.idleUntil(() -> task(50121).get("CheckList").getAsString().contains("\"OK\""), 5000));
        assertTrue(task(50121).get("CheckList").getAsString().contains("\"4\""));

        Task drop = a.getFullTour().getStops().get(2).getTasks().get(0);
        // The check list is tied to the drop-off task's id before the screen starts; the server
        // later stores the remark under that id.
        drop.getCheckList().setTaskId(drop.getId());
        CheckListActivity.start(a, drop.getCheckList(), drop.getDescription());
        // Android hands the started activity a marshalled copy of the intent
        Parcel parcel = Parcel.obtain();
        // The round trip makes any extra that cannot be parcelled fail here; setDataPosition(0)
        // rewinds the parcel before it is read.
        shadowOf(a).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent started = Intent.CREATOR.createFromParcel(parcel);
        Activity screen = Robolectric.buildActivity(CheckListActivity.class, started).setup().get();
        ListView rows = (ListView) screen.findViewById(android.R.id.list);
        // Row 2 holds a text field; IME_ACTION_DONE on it must finish the screen within 5 seconds.
        EditText remark = field(rows.getChildAt(2));
        remark.setText("dented");
        remark.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(AppHost.idleUntil(screen::isFinishing, 5000));
        // Three minutes of main-looper time let work posted with delays run before type 126
        // records are searched for the remark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(AppHost.idleUntil(() -> content(126).contains("dented"), 5000));
        // The remark also reaches the drop-off task's CheckList on the server.
        assertTrue(task(drop.getId()).get("CheckList").getAsString().contains("dented"));
    }

    @Test
    public void taskRowsShowOnlyTheirOwnTask() {
        // the bread's note does not make the rolls' row taller: no gap under the last row
        StopFragment sf = open(1);
        ListView tasks = (ListView) v(sf, R.id.driver_tasks);
        // The list's height must equal two row heights plus one divider, so it holds exactly these
        // two rows and no blank space.
        assertEquals(row(sf, 0).getHeight() + tasks.getDividerHeight() + row(sf, 1).getHeight(), tasks.getHeight());

        // the drop-off's check list, filled on the next page, leaves the pickup's overview alone
        ViewPager pager = (ViewPager) sf.getView().getParent();
        // Page 2 is the drop-off; its check list is filled there and the pager then returns to
        // page 1.
        pager.setCurrentItem(2);
        AppHost.idle(200);
        StopFragment drop = a.getStopDialog().getStopFragment(2);
        tap(drop, R.id.btn_stop_done);
        tap(row(drop, 0), R.id.checklist_button);
        AlertDialog dlg = (AlertDialog) ((DialogFragment) drop.getChildFragmentManager().findFragmentByTag("checkList")).getDialog();
        AppHost.idle(200);
        ((CheckBox) ((ListView) dlg.findViewById(R.id.check_list)).getChildAt(0).findViewById(R.id.checkbox)).performClick();
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(200);
        pager.setCurrentItem(1);
        AppHost.idle(200);
        Task pickup = a.getFullTour().getStops().get(1).getTasks().get(0);
        // assertSame checks that the pickup row's overview adapter holds the pickup check list's
        // own first item object, not the drop-off's.
        assertSame(pickup.getCheckList().getItems().get(0), ((ListView) row(sf, 0).findViewById(R.id.checklist)).getAdapter().getItem(0));
    }

    @Test
    public void scanMarksMatchingTasksOffersUnknownCodesAndRejectsWrongFormat() {
        StopFragment sf = open(1);
        tap(sf, R.id.btn_stop_done);
        menu(R.id.menu_scan);
        // With no scanner app registered, the scan menu shows the scan_install_title dialog
        // instead of starting a scan.
        assertEquals(a.getString(R.string.scan_install_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        Intent scanner = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        // addResolveInfoForIntent makes the shadow package manager resolve the scanner intent, so
        // later scan menus start it for a result.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(scanner, app("com.google.zxing.client.android"));
        // Fields are split by "|"; this code sets the first task's status to 1 and its actual
        // quantity to the fourth field, 7.
        scan("9001|Bread|x|7|y");
        Task bread = a.getFullTour().getStops().get(1).getTasks().get(0);
        assertEquals(1, bread.getStatus());
        assertEquals(7, bread.getQuantityActual());
        assertEquals("7", text(row(sf, 0), R.id.quantityActual));

        ((ViewPager) sf.getView().getParent()).setCurrentItem(2);
        AppHost.idle(200);
        tap(a.getStopDialog().getStopFragment(2), R.id.btn_stop_done);
        // The message for an unknown code is built from fields 1, 3, 5, 7, 6 and 8 of the code, in
        // that order.
        scan("4711|Cheese|x|2|Kiosk|Marktplatz 1|80331|München|DE");
        AlertDialog unknown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Product Cheese (quantity 2) for Marktplatz 1, München 80331, DE is not part of this stop.", shadowOf(unknown).getMessage());
        unknown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting it adds a Scans record to the account with the full code and ShipmentID 9001.
        assertTrue(AppHost.idleUntil(() -> host.server.account("anna").has("Scans"), 5000));
        JsonObject scan = host.server.account("anna").getAsJsonArray("Scans").get(0).getAsJsonObject();
        assertEquals(9001, scan.get("ShipmentID").getAsInt());
        assertEquals("4711|Cheese|x|2|Kiosk|Marktplatz 1|80331|München|DE", scan.get("Code").getAsString());

        // The text "garbage" is rejected with msg_code_wrong_format.
        scan("garbage");
        assertEquals(a.getString(R.string.msg_code_wrong_format), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void stopPhotoFromTheCameraIsCompressedAndUploaded() throws Exception {
        // Registers MediaStandIn under the media store authority so the content uris the app
        // inserts resolve to files in the cache folder.
        MediaStandIn media = Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        tap(open(1), R.id.btn_stop_done);
        // the camera answers with no data, then with the photo's content uri
        for (int n = 1; n <= 2; n++) {
            // Round n = 1 answers the camera with a null Intent, round n = 2 with the target uri
            // as data; both must lead to an upload.
            menu(R.id.menu_take_photo);
            ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            // EXTRA_OUTPUT is the uri the app inserted; media.file maps it to the file the picture
            // is written to.
            Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // A 1200 × 900 JPEG is written; the upload's width must be 600, half the original.
            ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", media.file(target));
            shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, n == 1 ? null : new Intent().setData(target));
            // A copy of n, because the lambda may only capture effectively final locals; the wait
            // ends when the upload count equals the round.
            int uploads = n;
            assertTrue(AppHost.idleUntil(() -> host.server.uploads().size() == uploads, 5000));
            JsonObject upload = host.server.uploads().get(n - 1).getAsJsonObject();
            assertEquals(5012, upload.get("StopID").getAsInt());
            assertEquals(600, ImageIO.read(new File(upload.get("File").getAsString())).getWidth());
        }
    }

    @Test
    public void navigationStartsWithTheAddressFromTheMenuAndTheCoordinatesFromTheRow() {
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        // The stop menu's navigation uses the full address with its postal code, URI-encoded into
        // a google.navigation query.
        Intent google = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode("Mühlenweg 11, 80805 München")));
        pm.addResolveInfoForIntent(google, app("com.google.android.apps.maps"));
        open(1);
        menu(R.id.menu_navigation);
        assertEquals(google.getData(), shadowOf(a).getNextStartedActivity().getData());
        menu(R.id.menu_close_stop);

        // the row: with only Google Maps it searches the address, with Navigon it passes the coordinates
        Intent rowGoogle = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(" Mühlenweg 11, München")));
        pm.addResolveInfoForIntent(rowGoogle, app("com.google.android.apps.maps"));
        tourList().getChildAt(1).findViewById(R.id.navigation).performClick();
        assertEquals(rowGoogle.getData(), shadowOf(a).getNextStartedActivity().getData());
        // Once a second app resolves the START_PUBLIC action, the row's button starts that one
        // instead and passes latitude, longitude and the free-text address as extras.
        pm.addResolveInfoForIntent(new Intent("android.intent.action.navigon.START_PUBLIC"), app("com.navigon.navigator"));
        tourList().getChildAt(1).findViewById(R.id.navigation).performClick();
        Intent navigon = shadowOf(a).getNextStartedActivity();
        // A delta of 1e-9 means the coordinates must match the stored values to nine decimals.
        assertEquals(48.1702, navigon.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(11.5921, navigon.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(" Mühlenweg 11, München", navigon.getStringExtra("free_text_address"));
    }

    @Test
    public void phoneMenuDialsStopAndDispatcherAndMarksTheStopNotified() {
        open(1);
        // The phone icon lives in the dialog window's decor view; performClick returns true when a
        // listener handles it, here by opening a PopupMenu.
        assertTrue(a.getStopDialog().getDialog().getWindow().getDecorView().findViewById(R.id.menu_stop_phone).performClick());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu items = popup.getMenu();
        assertEquals("+49 (0)89 5550202", items.getItem(0).getTitle().toString());
        assertEquals("+49 151 2223334 (Night)", items.getItem(1).getTitle().toString());
        PopupMenu.OnMenuItemClickListener click = shadowOf(popup).getOnMenuItemClickListener();
        click.onMenuItemClick(items.getItem(0));
        // Dialling item 0 drops the spaces of its title in the tel: uri; item 1 also drops the
        // "(Night)" suffix.
        assertEquals("tel:+49(0)895550202", shadowOf(a).getNextStartedActivity().getDataString());
        click.onMenuItemClick(items.getItem(1));
        assertEquals("tel:+491512223334", shadowOf(a).getNextStartedActivity().getDataString());
        click.onMenuItemClick(items.getItem(2));
        // Item 2's number keeps its spaces in the tel: uri.
        assertEquals("tel:+49 89 5550100", shadowOf(a).getNextStartedActivity().getDataString());

        // Item 4 marks the stop notified in the tour, in ONT_DataSource's tour and by a phone icon
        // built from menu_phone_green.
        click.onMenuItemClick(items.getItem(4));
        assertTrue(a.getFullTour().getStops().get(1).isNotified());
        assertEquals(R.drawable.menu_phone_green,
                shadowOf(a.getStopDialog().getStopDialog().getPhoneMenu().getIcon()).getCreatedFromResId());
        assertTrue(ONT_DataSource.getInstance(a).getTour().getStops().get(1).isNotified());
        menu(R.id.menu_close_stop);
        // After closing, the tour row's name shows in alarm_text_green.
        assertEquals(a.getResources().getColor(R.color.alarm_text_green),
                ((TextView) tourList().getChildAt(1).findViewById(R.id.name)).getCurrentTextColor());
    }

    private static ResolveInfo app(String packageName) {
        // Gives the shadow package manager an activity to resolve an intent to; its name is the
        // package name plus ".Main".
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = packageName;
        ri.activityInfo.name = packageName + ".Main";
        return ri;
    }

    /** Android's media store, as far as the camera intent uses it: a row and a file per inserted image. */
    public static class MediaStandIn extends ContentProvider {
        /**
         * One entry per insert, {display name, file path}; the row's uri id is its index plus 1.
         */
        private final List<String[]> mRows = new ArrayList<String[]>();

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Example: the first insert gets IMG_1.jpg in the cache folder and a uri ending in 1;
            // the file itself exists only once the test writes the picture.
            File file = new File(getContext().getCacheDir(), "IMG_" + (mRows.size() + 1) + ".jpg");
            mRows.add(new String[] {values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME), file.getPath()});
            return ContentUris.withAppendedId(uri, mRows.size());
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            // Without selection args the uri names a row and its path is returned; with args,
            // args[0] is matched against every row's display name, which may give no row or
            // several.
            if (args == null) {
                // a row asked for by its own uri
                c.addRow(new Object[] {file(uri).getPath()});
                return c;
            }
            for (String[] row : mRows)
                if (row[0].equals(args[0]))
                    c.addRow(new Object[] {row[1]});
            return c;
        }

        /** Where the camera writes the picture for this row. */
        File file(Uri uri) {
            // parseId gives the 1-based id from insert; an id of 0 or past the last row throws
            // IndexOutOfBoundsException.
            return new File(mRows.get((int) ContentUris.parseId(uri) - 1)[1]);
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever deleted or updated, so 0 rows are reported.
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void scan(String code) {
        menu(R.id.menu_scan);
        // A scanner must be registered first, or no request is found here; the request code must
        // be 49374 and the answer carries the code in SCAN_RESULT.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(49374, request.requestCode);
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        AppHost.idle(200);
    }

    // ---- the screen ----

    private ListView tourList() {
        // The tour list is the ListView of the TourFragment in R.id.expander_fragment.
        return ((TourFragment) a.getSupportFragmentManager().findFragmentById(R.id.expander_fragment)).getListView();
    }

    private StopFragment open(int position) {
        // The returned page has the same index as the row; a row that opens no dialog leaves
        // getStopDialog null and throws here.
        tourList().performItemClick(null, position, position);
        AppHost.idle(300);
        return a.getStopDialog().getStopFragment(position);
    }

    /** A menu item of the stop dialog, visible as the dialog prepares its menu, chosen. */
    private void menu(int id) {
        // A throw-away menu filled from stop_menu lets onPrepareOptionsMenu be checked for the
        // item's visibility; the click itself goes through the dialog window's options panel.
        Menu menu = new PopupMenu(a, null).getMenu();
        new MenuInflater(a).inflate(R.menu.stop_menu, menu);
        a.getStopDialog().getStopDialog().onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(id).isVisible());
        assertTrue(a.getStopDialog().getDialog().getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
        AppHost.idle(200);
    }

    private static View v(StopFragment sf, int id) {
        return sf.getView().findViewById(id);
    }

    private static View row(StopFragment sf, int i) {
        // getChildAt counts laid-out children, so i indexes rows on screen, not adapter positions.
        return ((ListView) v(sf, R.id.driver_tasks)).getChildAt(i);
    }

    private static String text(StopFragment sf, int id) {
        return text(sf.getView(), id);
    }

    private static String text(View parent, int id) {
        // Casts to TextView, so the id must name a TextView or a subclass such as EditText.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static EditText field(View checkItem) {
        // Check-list rows keep their text field inside the FloatLabelLayout with id etContainer.
        return ((FloatLabelLayout) checkItem.findViewById(R.id.etContainer)).getEditText();
    }

    private static void tap(StopFragment sf, int id) {
        tap(sf.getView(), id);
    }

    private static void tap(View parent, int id) {
        View target = parent.findViewById(id);
        // checkedPerformClick, unlike performClick, throws when the view is not shown or not
        // enabled; the idle lets posted work run.
        assertTrue(shadowOf(target).checkedPerformClick());
        AppHost.idle(150);
    }

    /** The drawn route that ends at the stop. */
    private Polyline routeTo(GoogleMap map, int stopId) {
        // The stop's Lat and Lng are compared with each line's last point within 1e-4 degrees; the
        // first match wins and null means no line ends there yet. A polyline with no points would
        // throw here.
        JsonObject at = stop(stopId).getAsJsonObject("Location");
        for (Polyline line : map.getPolylines()) {
            LatLng end = line.getPoints().get(line.getPoints().size() - 1);
            if (Math.abs(end.latitude - at.get("Lat").getAsDouble()) < 1e-4 && Math.abs(end.longitude - at.get("Lng").getAsDouble()) < 1e-4)
                return line;
        }
        return null;
    }

    // ---- the stand-in's state ----

    /** What the closed stop sends, from threads of its own, has reached the stand-in. */
    private void sentAll() {
        // Idles 300 ms, then waits up to 5 seconds for ONT_DataSource's pending driver-data
        // requests to empty.
        AppHost.idle(300);
        assertTrue(AppHost.idleUntil(() -> ONT_DataSource.getInstance(a).getDriverDataRequests().isEmpty(), 5000));
    }

    private JsonObject stop(int id) {
        synchronized (host.server) {
            // deepCopy gives a snapshot the assertions can read after the lock is released.
            return host.server.stop(id).deepCopy();
        }
    }

    private JsonObject task(int id) {
        synchronized (host.server) {
            return host.server.task(id).deepCopy();
        }
    }

    private boolean sent(int type, int refId, String content) {
        // True if any DriverData entry matches type, refId and content exactly; content "" matches
        // only an empty content.
        synchronized (host.server) {
            for (JsonElement e : host.server.account("anna").getAsJsonArray("DriverData")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("type").getAsInt() == type && d.get("refId").getAsInt() == refId && content.equals(d.get("content").getAsString()))
                    return true;
            }
            return false;
        }
    }

    private int count(int type) {
        // Counts DriverData entries of the type, whatever their refId.
        int n = 0;
        synchronized (host.server) {
            for (JsonElement e : host.server.account("anna").getAsJsonArray("DriverData"))
                if (e.getAsJsonObject().get("type").getAsInt() == type)
                    n++;
        }
        return n;
    }

    private String content(int type) {
        // Joins the content of each entry of the type in list order without separators, so
        // contains() can search across all of them.
        StringBuilder sb = new StringBuilder();
        synchronized (host.server) {
            for (JsonElement e : host.server.account("anna").getAsJsonArray("DriverData"))
                if (e.getAsJsonObject().get("type").getAsInt() == type)
                    sb.append(e.getAsJsonObject().get("content").getAsString());
        }
        return sb.toString();
    }
}
