package com.ralrarex.logistics.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.ralrarex.logistics.R;

/**
 * Asks a barcode scanner app for a scan through the "SCAN" intent; the result comes back to the
 * activity's onActivityResult under REQUEST_CODE. Without a scanner app it offers to install one.
 */
public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;
    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final String SCANNER_PACKAGE = "com.google.zxing.client.android";
    private static final String DEBUG_TAG = "IntentIntegrator";

    private final Activity mActivity;

    public IntentIntegrator(Activity activity) {
        mActivity = activity;
    }

    /** Starts the scanner; returns null, or the install offer when no scanner app is there. */
    public AlertDialog initiateScan() {
        Intent intent = new Intent(SCAN_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            return showInstallDialog();
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE);
        return null;
    }

    private AlertDialog showInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.scan_install_title);
        builder.setMessage(R.string.scan_install_message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + SCANNER_PACKAGE)));
                } catch (ActivityNotFoundException e) {
                    Log.w(DEBUG_TAG, "No app store to install the scanner from");
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.show();
    }

    /** The scan in a result for REQUEST_CODE, or null for other requests and cancelled scans. */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null) {
            return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
        }
        return null;
    }
}
