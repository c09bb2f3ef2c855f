/*
 * Shows the live chamber pages of one truck in a swipeable pager and lets the driver share a
 * signed report. It builds on IdemBaseActivity, which gathers the data into mTruckData, holds the
 * license plate and calls onDataLoaded. Each of those calls here copies the data into mLastData
 * and the page adapter. mLastData is saved in the instance state and handed back to the adapter on
 * re-creation, so the pages show the last data before the next poll. The print item sends the
 * signer's name and place, a PNG of the signature and a PDF of the cooling data in one share
 * intent.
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
import com.ralrarex.logistics.dashboard.adapter.ChambersFragmentAdapter;
import com.ralrarex.logistics.dashboard.model.TruckInfo;
import com.ralrarex.logistics.dashboard.print.PngFileCreator;
import com.ralrarex.logistics.view.SignatureView;
import com.ralrarex.utils.FormatUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class DashboardActivity extends IdemBaseActivity {
	private static final String KEY_DATA = "key_data";
	private ChambersFragmentAdapter mFragmentAdapter;
	private ViewPager mFragmentPager;
	private PngFileCreator mPngCreator;
	private TruckInfo mLastData;

	/** {@inheritDoc} */
	@Override
    protected void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        // mLastData is restored before the adapter exists and is applied once the adapter is built
        // below.
        if(savedInstance!=null) {
        	if(savedInstance.containsKey(KEY_DATA)) {
        		mLastData = savedInstance.getParcelable(KEY_DATA);
        	}
        }

        
        // The layout must be set before the pager lookup, and the base onPostCreate later looks up
        // the alerts list inside it.
        setContentView(R.layout.dashboard_main);
        mFragmentAdapter = new ChambersFragmentAdapter(getSupportFragmentManager(),this);
        mFragmentPager = (ViewPager)findViewById(R.id.viewPagerDashboard);
        mFragmentPager.setAdapter(mFragmentAdapter);
        mFragmentPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_separator));
        mFragmentPager.setPageMarginDrawable(R.color.idem_divider);
        
        if(mLastData!=null) {
        	mFragmentAdapter.setData(mLastData);
        	mFragmentAdapter.notifyDataSetChanged();
        }
        
        // mLicensePlate was already filled by the base onCreate from the saved state or the intent
        // extras.
        mFragmentAdapter.setLicensePlate(mLicensePlate);
		mPngCreator = new PngFileCreator(this);
   }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the base onPostCreate has wired the alerts list, and asks the polling module
		// to reset its message id each time the screen is created.
		mPollingModule.resetMessageId();
	}

	@Override
	protected void onDataLoaded() {
		super.onDataLoaded();
		// This runs on every resume and after each poll that yields data, so mLastData always
		// mirrors what mTruckData holds at that moment.
		mLastData = mTruckData;
		mFragmentAdapter.setData(mTruckData);
        mFragmentAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mLastData!=null) {
			outState.putParcelable(KEY_DATA, mLastData);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The super call inflates the dashboard menu first, so the history menu items are added
		// next to the about item.
		MenuInflater inflater = new MenuInflater(this);
	    inflater.inflate(R.menu.history_menu,menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    if(item.getItemId()==R.id.menuPrint && mTruckData==null) {
	    	// Nothing to print while the loading page is shown.
	    	Toast.makeText(this, R.string.msg_idem_no_data, Toast.LENGTH_LONG).show();
	    } else if(item.getItemId()==R.id.menuPrint) {
	    	try {
		    	// The share text starts with the title, then adds the signer's name and, on its
		    	// own line, the place with today's formatted date; each is added only if its field
		    	// is in the current layout.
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
				    intent.putExtra(Intent.EXTRA_STREAM, pngFile);
				    uris.add(pngFile);
				}
			    Uri pdfFile = mFileCreator.createFile(mTruckData.getCoolingData(), mLicensePlate, signaturename, signatureplace);
			    // A null PDF is skipped, so the share can carry only the signature image or
			    // nothing at all; the driver is told that the report is missing.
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
    		// Any other item, such as the about entry, is handled by the base class.
    		result = super.onOptionsItemSelected(item);
    	}
	   return result;
	}

}
