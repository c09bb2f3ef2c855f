package com.ralrarex.logistics.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility functions for building photo intents
 */
public class PhotoIntentUtils {
	
	/**
	 * getDefaultUri finds the image by this display name, so the two must stay the same.
	 */
	public static final String TEMP_IMAGE_NAME = "ontime_image";
	public static final String TEMP_IMAGE_DESCRIPTION = "ontime_image_for_upload";
	
	
	public static Intent buildPickPhotoIntent (Context context) {
		List<Intent> cameraIntents = new ArrayList<Intent>();
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		ContentValues mediaValues = new ContentValues(3);
		mediaValues.put(Media.DISPLAY_NAME, TEMP_IMAGE_NAME);
		mediaValues.put(Media.DESCRIPTION, TEMP_IMAGE_DESCRIPTION);
		mediaValues.put(Media.MIME_TYPE, "image/jpeg");
		
		// The new MediaStore row gives the camera app a target to write the JPEG into. Each call
		// adds another row with the same name.
		Uri imageUri = context.getContentResolver().insert(
				Media.EXTERNAL_CONTENT_URI, mediaValues);
		
		System.out.println("Inserted temp imageuri :"+imageUri);

		// The capture app writes the full-size photo to imageUri instead of returning a thumbnail.
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		
		 cameraIntents.add(captureIntent);

		// Create a chooser intent to select the source to get image from.
		// The source can be camera's (ACTION_IMAGE_CAPTURE) or
		// gallery's (ACTION_GET_CONTENT).

		// Create intent to Open Image Picker
		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		
		Intent chooser = Intent.createChooser(i, "Pick Photo");

		// Set intial intents
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[] {}));

		// Only the camera intent is returned
		return captureIntent;	
	}
	
	/**
	 * Returns the file uri of the last temporary image in external storage
	 */
	public static Uri getDefaultUri(Context context) {
		// Only the file path column "_data" is read, from rows named TEMP_IMAGE_NAME.
		String[] selection = new String[]{"_data"};
		
		String selectStr = Media.DISPLAY_NAME+"=?";
		
		String[] selectArgs = new String[]{TEMP_IMAGE_NAME};
		
		Cursor c = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, selection, selectStr,selectArgs, Media._ID);
		// Sorted by row id, the last row is the newest image.
		c.moveToLast();
		// The result is a file uri built from the stored path, not a content uri.
		Uri uri = Uri.fromFile(new File(c.getString(0)));
		System.out.println("Got uri:"+uri);
		c.close();
		return uri;
	}

}
