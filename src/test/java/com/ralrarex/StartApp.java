/*
 * Drives the app through AppHost's login-and-vehicle path, waits for the map to get its routes,
 * then prints what the screen holds as SCREEN lines and renders the window into a PNG. The host is
 * started by hand, not as a rule, and is stopped in the finally block, so the FleetServer and the
 * proxy properties are released even when a wait or a cast fails. The only checks are the waits
 * inside AppHost; the output is meant to be read.
 */
package com.ralrarex;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralrarex.logistics.R;
import com.ralrarex.logistics.ui.activities.OnTimeDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the stand-in server and the app under Robolectric, logged in as anna with the first
 * vehicle. Prints what the screen shows and writes target/start-screen.png.
 * Run: mvn -B test -Dtest=StartApp (kept out of the normal test run by the pom).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().start();
        try {
            OnTimeDriver a = host.loginAndChooseVehicle().get();
            GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            // The result is ignored, so after 10 s the dump goes ahead even with no route on the
            // map; the extra 500 ms lets queued main-looper work finish.
            AppHost.idleUntil(() -> !map.getPolylines().isEmpty(), 10000);
            AppHost.idle(500);

            System.out.println("SCREEN title: " + a.getTitle());
            System.out.println("SCREEN tour: " + ((TextView) a.findViewById(R.id.tourname)).getText());
            ListView list = (ListView) a.findViewById(android.R.id.list);
            ListAdapter rows = list.getAdapter();
            // Rows is tested inside the loop condition, so a list with no adapter prints no rows
            // instead of failing.
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                // Each row is built by the adapter with no recycled view, so it shows what the
                // adapter binds now, including rows off screen.
                View row = rows.getView(i, null, list);
                System.out.println("SCREEN row: " + ((TextView) row.findViewById(R.id.name)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.city)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.arrival)).getText());
            }
            // ShadowDialog keeps every dialog shown during the test, dismissed ones too; isShowing
            // keeps only those still open.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing())
                    System.out.println("SCREEN dialog: " + texts(d.getWindow().getDecorView()));
            }
            System.out.println("SCREEN map: " + map.getMarkers().size() + " markers, " + map.getPolylines().size()
                    + " routes, camera " + map.getCameraTarget() + " zoom " + map.getCameraZoom());

            View root = a.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so this relies on setup() having laid
            // out the decor view.
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // The NATIVE graphics mode on the class is what makes draw produce real pixels.
            root.draw(new Canvas(b));
            // The relative path resolves against the working directory, and FileOutputStream fails
            // if the target directory does not exist.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("SCREEN png: " + png.getAbsolutePath() + " " + root.getWidth() + "x" + root.getHeight());
        } finally {
            host.stop();
        }
    }

    /**
     * Walks the view tree depth first and joins the text of each shown, non-empty TextView in
     * brackets; a title and an OK button give "[Title][OK]". A TextView returns before the child
     * loop, so a Button is read as text, and a hidden or empty one adds "".
     */
    private static String texts(View v) {
        if (v instanceof TextView)
            return v.isShown() && ((TextView) v).length() > 0 ? "[" + ((TextView) v).getText() + "]" : "";
        StringBuilder sb = new StringBuilder();
        // The instanceof test sits in the loop condition, so a leaf that is neither a TextView nor
        // a ViewGroup yields an empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
