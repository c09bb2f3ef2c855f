/*
 * Shows the temperature history pages for the truck data passed in the launching intent and lets
 * the driver share a signed report of it. The intent parcel replaces whatever the base onCreate
 * loaded into mTruckData, and the history adapter gets that data together with the license plate.
 * Later refreshes from the base class, on resume or after a poll, pass mTruckData to the adapter
 * again through onDataLoaded. Printing sends the signer fields, a PNG of the signature and a PDF
 * of the cooling data in one share intent.
 */
package com.ralrarex.logistics.dashboard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.dashboard.adapter.AlertMessagesAdapter;
import com.ralrarex.logistics.dashboard.adapter.TempHistoryFragmentAdapter;
import com.ralrarex.logistics.dashboard.print.PngFileCreator;
import com.ralrarex.logistics.view.SignatureView;
import com.ralrarex.utils.FormatUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class TempHistoryActivity extends IdemBaseActivity {
	public static final String KEY_LAST_TRUCK_INFO = "key_chamber";
	private TempHistoryFragmentAdapter mFragmentAdapter;
	private ViewPager mFragmentPager;
	private PngFileCreator mPngCreator;

	/** {@inheritDoc} */
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Read after super, so the intent's truck data wins over any restored or parsed data; it
        // must be present, because setData and the alert adapter below use it.
        mTruckData = intent.getParcelableExtra(KEY_LAST_TRUCK_INFO);

        setContentView(R.layout.history_main);
        mFragmentAdapter = new TempHistoryFragmentAdapter(getSupportFragmentManager(),this,mLicensePlate);
        mFragmentPager = (ViewPager)findViewById(R.id.viewPagerHistory);
        mFragmentPager.setAdapter(mFragmentAdapter);
        mFragmentPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_separator));
        mFragmentPager.setPageMarginDrawable(R.color.idem_divider);
        mFragmentAdapter.setData(mTruckData);
        mFragmentAdapter.notifyDataSetChanged();

		// The alert adapter is made here, before the base onPostCreate wires up the list.
		mAdapter = new AlertMessagesAdapter(this,mTruckData.getAlerts());
		mPngCreator = new PngFileCreator(this);
   }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The super call inflates the dashboard menu first, so the history items are added beside
		// the about item.
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
	    inflater.inflate(R.menu.history_menu,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    if(item.getItemId()==R.id.menuPrint) {
	    	try {
		    	// The share text starts with the title, then adds the signer's name and, on its
		    	// own line, the place with today's formatted date, each only if its field exists
		    	// in this layout.
		    	String message = getString(R.string.chamber_verlauf);
				EditText edit = (EditText) findViewById(R.id.signaturename);
				String signaturename = "";
				if(edit!=null) {
					signaturename = edit.getText().toString();
					message += "\n" + signaturename;
				}
				edit = (EditText) findViewById(R.id.signatureplace);
				String signatureplace = "";
				if(edit!=null) {
					signatureplace = edit.getText().toString();
					message += "\n" + signatureplace + ", " + FormatUtils.formatDate(DateTime.now());
				}

		    	// Several files go out in one share, so the multiple-send action is used with a
		    	// list of stream URIs.
		    	Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		    	ArrayList<Uri> uris = new ArrayList<>();
			    // The stream carries a PNG and a PDF.
			    intent.setType("*/*");

			    SignatureView signatureView = (SignatureView)findViewById(R.id.canvas_view);
			    if(signatureView!=null) {
				    Bitmap bitmap = signatureView.getBitmap();
				    Uri pngFile = mPngCreator.createPng(bitmap);
				    uris.add(pngFile);
				}

		    	// An IOException from createPng skips startActivity, so nothing is shared. A null
		    	// PDF is left out of the stream, and the driver is told in both cases.
		    	Uri pdfFile = mFileCreator.createFile(mTruckData.getCoolingData(), mLicensePlate, signaturename, signatureplace);
			    if(pdfFile!=null) {
			    	uris.add(pdfFile);
			    } else {
			    	Toast.makeText(this, R.string.msg_print_failed, Toast.LENGTH_LONG).show();
			    }

	            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			    intent.putExtra(Intent.EXTRA_TEXT, message);
			    intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.chamber_verlauf));

			    startActivity(intent);
			} catch (IOException ex) {
				ex.printStackTrace();
				Toast.makeText(this, R.string.msg_print_failed, Toast.LENGTH_LONG).show();
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}
	   return result;
	}

	@Override
	protected void onDataLoaded() {
		// The base call rebuilds the alert list first, and mTruckData must be non-null here
		// because it is dereferenced.
		super.onDataLoaded();
		mTruckData.setCoolingData(mTruckData.getCoolingData());
		mFragmentAdapter.setData(mTruckData);
		mFragmentAdapter.notifyDataSetChanged();
	}
}
