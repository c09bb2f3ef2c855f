/*
 * Static helpers: moving times into the Europe/Berlin zone, turning bitmaps into Base64 text and
 * back, estimating the distance between two locations, shrinking an image file in place, and
 * sizing a ListView to fit all its rows. compressImageFile reads only the image bounds first,
 * picks a target width from the two limit fields, lets calculateInSampleSize choose a power-of-two
 * decode step, then scales to the exact size and overwrites the file as JPEG. The only state is
 * the public static limits, which are not final and so can be changed by any caller.
 */
package com.ralrarex.logisticsapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralrarex.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Utilities {
	public static String TAG = Utilities.class.getSimpleName();
	/**
	 * compressImageFile leaves images this wide or narrower untouched.
	 */
	public static int MAX_IMAGE_WIDTH_IN_PIXELS = 600;
	public static int MAX_IMAGE_SIZE_IN_BYTES = 0;


	/**
	 * A null or empty string falls back to the current time; otherwise Joda parses the text as an
	 * ISO instant, and only the zone changes, so 10:00Z becomes 11:00 in winter and 12:00 in
	 * summer.
	 */
	public static DateTime UtcToGermany(String utcTime) {
		DateTime dt = new DateTime();
		if (utcTime != null && utcTime.length() > 0) {
			dt = new DateTime(utcTime);
		}
		DateTimeZone zoneBerlin = DateTimeZone.forID("Europe/Berlin");

		return dt.withZone(zoneBerlin);
	}

	public static DateTime UtcToGermany(DateTime utcDt) {

		DateTimeZone zoneBerlin = DateTimeZone.forID("Europe/Berlin");
		// The instant is kept; only the zone used for fields and printing changes.
		return utcDt.withZone(zoneBerlin);
	}

	public static Date UtcToGermany(Date utc) {
		DateTime utcDt = new DateTime(utc);
		DateTimeZone zoneBerlin = DateTimeZone.forID("Europe/Berlin");
		return utcDt.withZone(zoneBerlin).toDate();

	}

	/**
	 * PNG is lossless, so the quality 100 has no effect; Base64.DEFAULT wraps the output into
	 * lines.
	 */
	public static String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	public static Bitmap StringToBitMap(String encodedString) {
		try {
			// Invalid Base64 makes decode throw, which yields null here; bytes that are not an
			// image also give null from BitmapFactory.
			byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(encodeByte, 0,
					encodeByte.length);
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}

	/**
	 * returns current date and time
	 */
	public static DateTime GetNowUTC() {
		// DateTime.now() gives the current instant in the default time zone.
		return DateTime.now();
	}

	public static Date GetNowUTCDate() {
		return new Date();
	}

	/**
	 * Get an approximate distance between two locations.
	 *
	 * @param startLocation
	 *            Starting location (eg our current location)
	 * @param endLocation
	 *            Ending location
	 * @return Distance in Meters
	 */
	public static double getDistanceBetweenLocations(Location startLocation,
			Location endLocation) {
		// Turns each coordinate gap into meters and returns the larger of the two rather than
		// combining them: from 0,0 to 0.01,0.01 both terms are about 1113 m, so the result is
		// about 1113 m.
		double latDiff = Math.abs(startLocation.getLatitude()
				- endLocation.getLatitude());
		double longDiff = Math.abs(startLocation.getLongitude()
				- endLocation.getLongitude());

		// Longitude gaps over 180 degrees are measured the other way round, so 350 becomes 10.
		if (longDiff > 180)
			longDiff = 360 - longDiff;
		if (longDiff <= -180)
			longDiff += 360;

		// An east-west degree shrinks with latitude, so the longitude term is scaled by the cosine
		// of the mean latitude, converted to radians here; at 60 degrees the cosine is 0.5,
		// halving it.
		double theta = (startLocation.getLatitude() + endLocation.getLatitude()) / 2;
		theta = Math.PI * theta / 180;
		double metersPerDegree = 111319.0;
		double relativeDisplacement = Math.max(metersPerDegree * latDiff,
				metersPerDegree * longDiff * Math.cos(theta));

		return relativeDisplacement;
	}

	private static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Any non-null active network counts as connected.
		if (ni != null)
			return true;

		return false;
	}


    	/**
	 *
	 * @param imagePath: full path of the picture
	 * @return true if there is no error, otherwise return false
	 */
	public static boolean compressImageFile(final String imagePath) {
        if (Constants.DEBUG) Log.d(TAG, "compressImageFile imagePath:" + imagePath);

		/* check params */
		if (imagePath == null) {
			return false;
		}

		File imageFile = new File(imagePath);
		if (imageFile == null || imageFile.exists() == false) {
            if (Constants.DEBUG) Log.d(TAG, "compressImageFile file doesn't exist");
			return false;
		}

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds only the size and MIME type are read, so no pixel memory is
			// allocated yet.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);

			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;
			String imageType = options.outMimeType;
            if (Constants.DEBUG)Log.d(TAG, "compressImageFile resolution WxH:" + imageWidth + " x " + imageHeight
                    + ". File size = " + imageFile.length()
                    + "imageTipe:" + imageType );

			// Returning true here leaves the file as it is; with the size limit at 0 this test
			// never passes, so only the width test below can skip the work.
			if (imageFile.length() < MAX_IMAGE_SIZE_IN_BYTES) {
				return true;	/* no need to compress */
			}
			if (imageWidth <= MAX_IMAGE_WIDTH_IN_PIXELS) {
				return true;	/* no need to compress */
			}

			double w = imageWidth;

			// Only widths above the limit get here, so with a positive width limit the first
			// branch is taken; the size branch runs only when that limit is 0 or below and picks w
			// so that w times h times 8.25 equals the byte limit.
			if (MAX_IMAGE_WIDTH_IN_PIXELS > 0 && imageWidth > MAX_IMAGE_WIDTH_IN_PIXELS) {
				/* downsample if too wide */
				w = MAX_IMAGE_WIDTH_IN_PIXELS;
			} else if (MAX_IMAGE_SIZE_IN_BYTES > 0) {
				/* downsample if too large */
				double pixel_to_bytes_ratio = 8.25;
				w = Math.sqrt(MAX_IMAGE_SIZE_IN_BYTES * imageWidth
						/ (pixel_to_bytes_ratio * imageHeight));
			}

			// Keeps the aspect ratio: a 2400 by 1800 image with a 600 px limit gives w 600 and h
			// 450.
			double h = imageHeight * w / imageWidth;

			options.inJustDecodeBounds = false;
			// The sample size only makes the decode cheaper; the 2400 by 1800 example decodes at
			// step 2 as 1200 by 900, and the exact size comes from createScaledBitmap below.
			options.inSampleSize = calculateInSampleSize(options, (int) h,
					(int) w);
            if (Constants.DEBUG)Log.d(TAG, "compressImageFile new resolution WxH:" + w + " x " + h + "InSampleSize=" + options.inSampleSize);

			Bitmap image = BitmapFactory.decodeFile(imagePath, options);

			Bitmap tmp = Bitmap.createScaledBitmap(image, (int) w, (int) h,
					true);
			// Frees the decoded bitmap once the scaled copy exists, so only one large bitmap stays
			// in memory.
			image.recycle();

			boolean result = false;
			try {
				File f = new File(imagePath);
				// Overwrites the original path as JPEG at quality 90, whatever its earlier format;
				// if writing throws, result stays false.
				FileOutputStream out = new FileOutputStream(f);
				tmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				result = true;
                if (Constants.DEBUG) Log.d(TAG, "compressImageFile new file size:" + imageFile.length());
			} catch (IOException e) {
				e.printStackTrace();
			}
			tmp.recycle();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Stays 1 when the image already fits; otherwise, e.g. 4000 by 3000 requested at 1000 by
        // 750 gives halves 2000 by 1500, the loop doubles once to 2, and then stops because 1500/2
        // is not above 750.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Largest power of two that keeps both halves above the requested size
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

	/**
	 * Measures every row through the adapter and sets the list height to their sum plus the
	 * dividers between rows, e.g. three 100 px rows with 2 px dividers give 304 px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;

		// AT_MOST with the list's current width lets rows wrap within it; getWidth is 0 until the
		// list has been laid out.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing the previous view back lets the adapter reuse it as the convert view for the
			// next row.
			view = listAdapter.getView(i, view, listView);
			if (i == 0)
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));

			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();

	}


}
