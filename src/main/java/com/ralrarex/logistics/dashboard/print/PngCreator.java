/*
 * Contract for saving a bitmap as a PNG file and returning its Uri.
 */
package com.ralrarex.logistics.dashboard.print;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

public interface PngCreator {
    String FILE_NAME = "signature.png";

    Uri createPng(Bitmap bmp) throws IOException;
}
