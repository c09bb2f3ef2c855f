/*
 * Drives both map back ends, Google Maps and osmdroid, through MapFactory and the IMapAdapter it
 * creates. The helper open stores the preferred type, inflates the layout into a bare host
 * activity and builds the adapter. It then adds a bitmap pin, a titled resource-icon marker and a
 * two-point route. The two map tests read the underlying GoogleMap or MapView to check that
 * markers, polylines, clicks, removal, camera moves and clear reach the real map objects. The last
 * test runs the drawer's map settings screen from the logged-in main screen and checks that only a
 * changed choice finishes it and restarts it on the other map.
 */
package com.ralrarex.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.ralrarex.AppHost;
import com.ralrarex.logistics.ui.activities.OnTimeDriver;
import com.ralrarex.map.adapter.IMapAdapter;
import com.ralrarex.map.marker.IMarker;
import com.ralrarex.map.marker.MarkerBuilder;
import com.ralrarex.map.polyline.IPolyline;
import com.ralrarex.map.polyline.PolylineBuilder;
import com.ralrarex.ontkernel.MapSettingsActivity;
import com.ralrarex.ontkernel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Both map types through MapFactory and the adapters, drawn as OnTimeDriver and BaseActivity draw. */
@RunWith(RobolectricTestRunner.class)
public class MapFactoryTest {
    /** BaseActivity's part for the map: a FragmentActivity that is the osmdroid IRegisterReceiver. */
    public static class MapHost extends FragmentActivity implements IRegisterReceiver {
    }

    /**
     * The two points lie about 6 km apart; a bounds camera move must center on their midpoint.
     */
    private static final LatLng STOP = new LatLng(48.1374, 11.5755);
    private static final LatLng POI = new LatLng(48.1925, 11.589);
    /**
     * A blank 40 by 60 bitmap; the OSM test checks that this very bitmap backs the pin's drawable.
     */
    private final Bitmap mPin = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
    /**
     * Markers handed to the click listener, in order; an entry is null when the map reported a
     * click on a marker the adapter no longer links.
     */
    private final List<IMarker> mTapped = new ArrayList<IMarker>();
    private MapHost mHost;
    private IMarker mStop, mPoi;
    private IPolyline mRoute;

    /**
     * Order matters here: the type is stored before the factory reads it, and the layout is
     * inflated before createAdapter looks for the map. The main looper is idled after
     * createAdapter so the adapter's posted work runs before the listener and markers are set.
     */
    private IMapAdapter open(String type) {
        MapFactory.setPreferredMapType(type, RuntimeEnvironment.getApplication());
        mHost = Robolectric.buildActivity(MapHost.class).setup().get();
        MapFactory factory = new MapFactory(mHost);
        factory.inflateMapLayout(mHost);
        IMapAdapter map = factory.createAdapter(mHost);
        shadowOf(Looper.getMainLooper()).idle();
        // Each click adds the adapter's IMarker to mTapped, so the tests compare wrapper objects,
        // not native markers.
        map.setOnMarkerClickListener(m -> mTapped.add(m));
        mStop = map.addMarker(new MarkerBuilder().position(STOP).icon(mPin));
        // This marker takes its position as two doubles and its icon as a resource; anchor (0,
        // 0.5) is the left edge at mid height, which OSM maps to LEFT_CENTER.
        mPoi = map.addMarker(new MarkerBuilder().position(POI.latitude, POI.longitude).title("Fuel station")
                .description("Tankweg 2, 80807 München").anchor(0, 0.5f).icon(R.drawable.truck));
        mRoute = map.addPolyline(new PolylineBuilder().width(5).color(Color.BLUE).addPoints(Arrays.asList(STOP, POI)));
        assertEquals(STOP, mStop.getPosition());
        assertEquals(POI, mPoi.getPosition());
        return map;
    }

    /**
     * A camera update that fits both points, sized to the activity's screen.
     */
    private static UpdateCamera bounds(Activity a) {
        return UpdateCamera.newBounds().bounds(new LatLngBounds.Builder().include(STOP).include(POI).build()).boundToScreenSize(a);
    }

    @Test
    public void googleMap() {
        IMapAdapter map = open(MapFactory.MapType.GOOGLE);
        // The GoogleMap comes from the SupportMapFragment inflated under R.id.map; its markers are
        // listed in the order added, pin first.
        GoogleMap g = ((SupportMapFragment) mHost.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(2, g.getMarkers().size());
        Marker pin = g.getMarkers().get(0), poi = g.getMarkers().get(1);
        assertNotNull(pin.getIcon());
        assertEquals("Fuel station", poi.getTitle());
        assertEquals("Tankweg 2, 80807 München", poi.getSnippet());
        assertNotNull(poi.getIcon());
        assertEquals(Arrays.asList(STOP, POI), g.getPolylines().get(0).getPoints());

        // A click on the native marker reaches the listener as the adapter's own IMarker for it.
        g.performMarkerClick(poi);
        assertEquals(Arrays.asList(mPoi), mTapped);
        // After remove, the native pin leaves the map; a click still sent for it reaches the
        // listener with null.
        mStop.remove();
        assertEquals(Arrays.asList(poi), g.getMarkers());
        g.performMarkerClick(pin);
        assertNull("a removed marker is no longer linked", mTapped.get(1));

        map.animateCamera(UpdateCamera.newZoom().point(STOP).zoom(11));
        assertEquals(STOP, g.getCameraTarget());
        assertEquals(11, g.getCameraZoom(), 0);
        map.animateCamera(bounds(mHost));
        // The bounds move puts the camera at the two points' mean latitude, and the zoom that fits
        // about 6 km on screen falls between 9 and 14.
        assertEquals((STOP.latitude + POI.latitude) / 2, g.getCameraTarget().latitude, 1e-6);
        assertTrue(g.getCameraZoom() > 9 && g.getCameraZoom() < 14);

        map.removePolyline(mRoute);
        assertTrue(g.getPolylines().isEmpty());
        // The route was removed already, so clear only has the POI marker left to take away.
        map.clear();
        assertTrue(g.getMarkers().isEmpty());
    }

    @Test
    public void openStreetMap() {
        IMapAdapter map = open(MapFactory.MapType.OSM);
        // On OSM the adapter's view is the MapView, placed as the first child of R.id.map_parent.
        MapView v = (MapView) map.getView();
        assertSame(v, ((android.view.ViewGroup) mHost.findViewById(R.id.map_parent)).getChildAt(0));
        // Each marker gets its own ItemizedIconOverlay and the route a PathOverlay, in the order
        // added, giving three overlays.
        assertEquals(3, v.getOverlays().size());
        OverlayItem pin = ((ItemizedIconOverlay<?>) v.getOverlays().get(0)).getItem(0);
        OverlayItem poi = ((ItemizedIconOverlay<?>) v.getOverlays().get(1)).getItem(0);
        assertSame(mPin, ((BitmapDrawable) pin.getDrawable()).getBitmap());
        assertEquals("Fuel station", poi.getTitle());
        assertEquals("Tankweg 2, 80807 München", poi.getSnippet());
        assertNotNull(poi.getDrawable());
        assertEquals(OverlayItem.HotspotPlace.LEFT_CENTER, poi.getMarkerHotspot());
        assertEquals(2, ((PathOverlay) v.getOverlays().get(2)).getNumberOfPoints());

        // The move animates, so settle must run before zoom and center are read.
        map.animateCamera(UpdateCamera.newZoom().point(POI).zoom(11));
        settle(v);
        assertEquals(11, v.getZoomLevel());
        assertNear(POI, v.getMapCenter());
        // The projected pixel is made relative to the view by removing the scroll and adding half
        // the view's size. It is then shifted 10 px right, because with the LEFT_CENTER hotspot
        // the icon extends to the right of the point.
        Point p = v.getProjection().toPixels(new GeoPoint(POI.latitude, POI.longitude), null);
        tap(v, p.x - v.getScrollX() + v.getWidth() / 2 + 10, p.y - v.getScrollY() + v.getHeight() / 2);
        assertEquals(Arrays.asList(mPoi), mTapped);

        // Removing the pin takes its overlay away, leaving the POI overlay and the route.
        mStop.remove();
        assertEquals(2, v.getOverlays().size());
        map.animateCamera(bounds(mHost));
        settle(v);
        // The bounds move must center within 0.01 degrees of the midpoint in both coordinates, and
        // the visible box must hold both points.
        assertNear(new LatLng((STOP.latitude + POI.latitude) / 2, (STOP.longitude + POI.longitude) / 2), v.getMapCenter());
        assertTrue(v.getZoomLevel() > 9 && v.getBoundingBox().contains(new GeoPoint(STOP.latitude, STOP.longitude))
                && v.getBoundingBox().contains(new GeoPoint(POI.latitude, POI.longitude)));
        map.clear();
        // clear empties every overlay, the route included; enabling my location then adds a single
        // MyLocationNewOverlay.
        assertTrue(v.getOverlays().isEmpty());
        map.setMyLocationEnabled(true);
        assertEquals(1, v.getOverlays().size());
        assertTrue(((MyLocationNewOverlay) v.getOverlays().get(0)).isMyLocationEnabled());
    }

    /** The scroll animation runs its course and the view draws its next frame. */
    private static void settle(MapView v) {
        // Two seconds of main-looper time let the animation's posted steps run; computeScroll then
        // applies the scroller's position to the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        v.computeScroll();
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void assertNear(LatLng expected, IGeoPoint actual) {
        // osmdroid gives microdegrees, hence the division by 1E6; 0.01 degrees of latitude is
        // about 1.1 km.
        assertEquals(expected.latitude, actual.getLatitudeE6() / 1E6, 0.01);
        assertEquals(expected.longitude, actual.getLongitudeE6() / 1E6, 0.01);
    }

    private static void tap(MapView v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot 50 ms apart form a tap; idling afterwards runs any
        // click handling the view posted.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the drawer test uses the logged-in screen, but as a JUnit rule it is set up for every
     * test in the class.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void mapSettingsFromTheDrawerRestartTheMainScreenOnTheChosenMap() {
        OnTimeDriver a = host.loginAndChooseVehicle().get();
        // Choosing Google, the map already in use, gives RESULT_CANCELED and leaves the screen
        // running. Choosing OSM gives RESULT_OK, finishes the screen and starts OnTimeDriver
        // again.
        assertEquals(Activity.RESULT_CANCELED, chooseMap(a, R.id.map_type_google));
        assertFalse(a.isFinishing());
        assertEquals(Activity.RESULT_OK, chooseMap(a, R.id.map_type_osm));
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(OnTimeDriver.class.getName(), restart.getComponent().getClassName());
        // The restarted screen, built from that same intent, must hold a MapView as its map
        // parent's first child.
        OnTimeDriver b = Robolectric.buildActivity(OnTimeDriver.class, restart).setup().get();
        assertTrue(((ViewGroup) b.findViewById(R.id.map_parent)).getChildAt(0) instanceof MapView);
    }

    /** Drawer item 5, the map type chosen there, the answer handed back to the main screen. */
    private static int chooseMap(OnTimeDriver a, int button) {
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        // Rows are found by item ID, not position, since which drawer rows exist depends on the
        // dynamic content settings.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (drawer.getAdapter().getItemId(i) == 5)
                drawer.performItemClick(null, i, 5);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        MapSettingsActivity s = Robolectric.buildActivity(MapSettingsActivity.class, request.intent).setup().get();
        ((RadioGroup) s.findViewById(R.id.map_type_group)).check(button);
        s.findViewById(R.id.map_settings_ok).performClick();
        assertTrue(s.isFinishing());
        // The result is handed back to the main screen by hand, as the system would do on return.
        shadowOf(a).receiveResult(request.intent, shadowOf(s).getResultCode(), null);
        return shadowOf(s).getResultCode();
    }
}
