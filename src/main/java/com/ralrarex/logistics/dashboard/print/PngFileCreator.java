/*
 * Saves a bitmap as signature.png in the external cache, replacing any earlier one, and returns
 * the file's Uri. I/O errors are passed on to the caller.
 */
package com.ralrarex.logistics.dashboard.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PngFileCreator implements PngCreator {
    private Context mContext;
    public PngFileCreator(Context ctx) {
        this.mContext = ctx;
    }

    @Override
    public Uri createPng(Bitmap bmp) throws IOException {
        File pngFile = new File(mContext.getExternalCacheDir(), FILE_NAME);
        if (!pngFile.exists()) {
            pngFile.createNewFile();
        }
        FileOutputStream fileOutStream = new FileOutputStream(pngFile);

        // PNG is lossless, so Android ignores the quality value of 90 here.
        bmp.compress(Bitmap.CompressFormat.PNG, 90, fileOutStream);

        fileOutStream.flush();
        fileOutStream.close();

        return Uri.fromFile(pngFile);
    }
}
