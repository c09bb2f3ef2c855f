/*
 * Screen where the driver picks Google or OSM maps. It reads the stored preference from
 * MapFactory, saves a new choice only on OK, and closes. The result code tells the caller whether
 * the map type actually changed.
 */
package com.ralrarex.ontkernel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.ralrarex.map.MapFactory;

/**
 * Lets the driver choose the map implementation. RESULT_OK only when the type changed, so the
 * caller restarts with the new map.
 */
public class MapSettingsActivity extends Activity {

    /**
     * Read again in every onCreate. It is only written back when the activity is about to finish,
     * so after a re-creation it still holds the value the screen started with.
     */
    private String mInitialType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_settings);
        setTitle(R.string.map_settings_title);

        mInitialType = MapFactory.getPreferredMapType(this);
        final RadioGroup group = (RadioGroup) findViewById(R.id.map_type_group);
        // After a re-creation the RadioGroup restores its own checked button, so the preset runs
        // only on the first creation. Any stored type other than GOOGLE selects the OSM button.
        if (savedInstanceState == null)
            group.check(MapFactory.MapType.GOOGLE.equals(mInitialType) ? R.id.map_type_google : R.id.map_type_osm);

        findViewById(R.id.map_settings_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any checked button other than the Google one counts as OSM.
                String type = group.getCheckedRadioButtonId() == R.id.map_type_google ? MapFactory.MapType.GOOGLE : MapFactory.MapType.OSM;
                // For example, starting on GOOGLE and confirming GOOGLE cancels without writing;
                // picking OSM stores OSM and returns RESULT_OK.
                if (type.equals(mInitialType)) {
                    setResult(RESULT_CANCELED);
                } else {
                    MapFactory.setPreferredMapType(type, MapSettingsActivity.this);
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }
}
