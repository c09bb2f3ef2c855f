/*
 * Contract for turning cooling data and trailer details into a file that is returned as a Uri.
 */
package com.ralrarex.logistics.dashboard.print;

import android.net.Uri;

import com.ralrarex.logistics.dashboard.model.cooling.CoolingData;

public interface FileCreator {
    String FILE_NAME = "truck-data.pdf";
    Uri createFile(CoolingData data, String licencePlate, String name, String location);
}
