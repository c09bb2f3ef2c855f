/*
 * Standalone signature screen: it inflates its layout, stamps the current date and time, and lets
 * the reset button clear the SignatureView canvas. It takes no arguments, and the name field is
 * only looked up here.
 */
package com.ralrarex.logistics.dashboard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.util.FormatUtils;
import com.ralrarex.logistics.view.SignatureView;

import java.util.Date;

public class SignatureFragment extends Fragment implements View.OnClickListener {
	private SignatureView mSignatureView ;
	private TextView mTimestampText;
	private EditText mSignatureName;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.signature_fragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mSignatureView =(SignatureView) view.findViewById(R.id.canvas_view); 
		mTimestampText= (TextView) view.findViewById(R.id.timestamp);
		Date now = new Date();
		// Date and time are joined with a space, as of view creation; HistoryFragment uses
		// formatDateTime instead.
		mTimestampText.setText(FormatUtils.formatDate(now)+" "+FormatUtils.formatTime(now));
		mSignatureName= (EditText) view.findViewById(R.id.signaturename);
		view.findViewById(R.id.reset).setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		// Reset is the only view given this listener.
		if(v.getId() == R.id.reset){
			mSignatureView.clear();
		}
		
	}
	
}
