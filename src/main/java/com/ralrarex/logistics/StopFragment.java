/*
 * Shows and edits one stop inside the OnTimeDriver host activity: its title, status, address,
 * scheduled times, driver comment, tasks with checklists and a signature area. The stop comes from
 * the host by the position given to newInstance. refreshStopDialog rebuilds every view and
 * listener from that Stop object. storeStop writes the comment and signature line back into the
 * stop and hands it, with the SignatureView, to the host. The done button moves the stop between
 * status values and then either dismisses the dialog through the host or stores and redraws.
 * Checklist results come back through a CheckListFragment2 callback or an EventBus event, and both
 * write into the task last opened.
 */
package com.ralrarex.logistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarex.dialog.MessageTemplateDialog;
import com.ralrarex.fragment.EditTextFragment;
import com.ralrarex.logistics.fragment.CheckListFragment2;
import com.ralrarex.logistics.ui.activities.CheckListOverviewAdapter;
import com.ralrarex.logistics.ui.activities.OnTimeDriver;
import com.ralrarex.logistics.ui.fragments.CheckListFragment;
import com.ralrarex.logistics.util.FormatUtils;
import com.ralrarex.logistics.view.SignatureView;
import com.ralrarex.logisticsapi.CheckItem;
import com.ralrarex.logisticsapi.CheckList;
import com.ralrarex.logisticsapi.Utilities;
import com.ralrarex.model.Stop;
import com.ralrarex.model.Task;
import com.ralrarex.ontkernel.AppSettings;
import com.ralrarex.utils.Constants;
import com.ralrarex.utils.SkypeUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the listener for the signature and stop-phone menu items; onMenuItemClick returns
 * false for any other id, so the caller can still handle it.
 */
public class StopFragment extends Fragment implements MenuItem.OnMenuItemClickListener {
    /**
     * Log tag; each use is guarded by Constants.DEBUG.
     */
    private static final String tag = StopFragment.class.getSimpleName(); 

    /**
     * Host activity, cast in onAttach; it supplies stops and settings and performs storing,
     * refreshing and dismissing.
     */
    private OnTimeDriver mBaseActivity;
    private View mStopDialogView;
    private ListView mTasksList;
    /**
     * Stop being shown; replaced from the host on every refreshStopDialog, and all listeners write
     * into whichever object it holds then.
     */
    private Stop mStop;
    private AppSettings mSettings;
    /**
     * Signature block; the apply button hides it and the signature menu item toggles it, and both
     * paths tolerate null.
     */
    private View mSignatureBlockView;
    private SignatureView mSignatureView;
    private MenuItem phone;
    
    /**
     * Index into the host's stop list, read from the arguments in onCreateView; index 0 and the
     * last index change which scheduled time is shown.
     */
    private int mPosition = 0;
    
    /**
     * The position travels in the arguments Bundle, so it is still available when the framework
     * recreates the fragment.
     */
    public static StopFragment newInstance(int position) {
    	StopFragment f = new StopFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
    	f.setArguments(args);
        return f;
    }

    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception        
        try {
            mBaseActivity = (OnTimeDriver) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
        
        // mStop and mSettings are taken from the host here; refreshStopDialog later replaces mStop
        // with getCurrentStop(mPosition) once the position argument has been read.
        mStop = mBaseActivity.getActualStops().get(mPosition);
        mSettings = mBaseActivity.getSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    	// Must be read before refreshStopDialog below, because the position selects both the stop
    	// and the time format.
    	mPosition = getArguments().getInt("position");
        mStopDialogView = inflater.inflate(R.layout.stop_details_fragment, container, false);
        mSignatureView = (SignatureView) mStopDialogView.findViewById(R.id.canvas_view);
        mSignatureBlockView = mStopDialogView.findViewById(R.id.signature_block);
        mTasksList = (ListView) mStopDialogView.findViewById(R.id.driver_tasks);
        // The apply button may be missing from a layout, hence the null check; it only hides the
        // block, and the signature itself is read later by storeStop.
        ImageButton applySignature = (ImageButton) mStopDialogView.findViewById(R.id.applySignatureButton);
        if (applySignature != null) {
        	applySignature.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
	              mSignatureBlockView.setVisibility(View.GONE);
	            }
        	});
        }	
        // Fills the freshly inflated view before it is returned; findViewById works on it even
        // though it is not attached yet.
        refreshStopDialog();


        return mStopDialogView;

    }
    
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // onViewCreated can run again for the same instance, but unregister happens only in
        // onDestroy, and EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
        	EventBus.getDefault().register(this);
        }
        
        mStopDialogView.findViewById(R.id.comment_templates).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The chosen template replaces the whole comment text; it reaches mStop only
                // through an editor action or storeStop.
                MessageTemplateDialog.show(mBaseActivity, R.array.comment_templates, new MessageTemplateDialog.OnMessageSelected() {
                    public void onMessageSelected(final String msg) {
                        EditText txtCommentV = (EditText) mStopDialogView.findViewById(R.id.stopmessage);
                        txtCommentV.setText(msg);
                    }
                });
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("MyApp", "Resume fragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onDestroy() {
    	// Undoes the registration made in onViewCreated, so events stop reaching a destroyed
    	// fragment.
    	EventBus.getDefault().unregister(this);
    	super.onDestroy();
    }
    
    /**
     * Copies the view state into mStop and passes it to the host. The signature line has the form
     * "name; stamp; HH:mm", for example "Muster; <timestamp text>; 14:05".
     */
    public void storeStop() {
        // Store changes of a stop in stop object
	    Editable txt = ((EditText) mStopDialogView.findViewById(R.id.stopmessage)).getText();
	    // A null Editable leaves the stop's existing driver comment unchanged.
	    if (txt != null) {
	    	mStop.setDriverComment(txt.toString());
	    }
        
	    TextView txtSignV = (TextView) mStopDialogView.findViewById(R.id.signaturename);
	    String signatureStringT = txtSignV.getText().toString();
	
	    TextView txtStampV = (TextView) mStopDialogView.findViewById(R.id.timestamp);
	    // refreshStopDialog splits this string on ";" and shows part 0, so a name containing ";"
	    // is shown only up to that character.
	    signatureStringT += "; " + txtStampV.getText().toString();
	    
		// HH gives a 24-hour clock; the locale only affects formatting.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMANY);
		GregorianCalendar cal = new GregorianCalendar();		
		signatureStringT += "; " + sdf.format(cal.getTime());
		mStop.setSignatureTimestamp(signatureStringT);
		
		// The text fields go through mStop, while the drawn signature is passed separately as the
		// view.
		mBaseActivity.storeStop(mStop, mSignatureView);
         
    }


	/**
	 * Rebuilds all content from the host's current stop. It is called at view creation, after
	 * done-button changes and after a long click. Every call sets new listeners and a new task
	 * adapter, which replace the old ones.
	 */
	public void refreshStopDialog() {
		// Fetched again so changes the host made through its own refresh are shown.
		mStop = mBaseActivity.getCurrentStop(mPosition);
		View v;
	    
	    View resetSignatureView = mStopDialogView.findViewById(R.id.reset);

        final TextView txtSignV = (TextView) mStopDialogView.findViewById(R.id.signaturename);        
		txtSignV.setFocusableInTouchMode(true);
        // The toast appears only when the view reports disabled; the comment field, stop comment
        // and signature view get the same guard below.
        txtSignV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isEnabled()) {
                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.job_closed_message), Toast.LENGTH_LONG).show();
                }
            }
        });
 
	    /* stop title */
	    TextView stopTitleV = (TextView) mStopDialogView.findViewById(R.id.txt_stop_title);
        // For example, sort order 3 and name "Depot" give "Stop 3 - Depot".
        stopTitleV.setText("Stop " + mStop.getSortOrder() + " - " + mStop.getName());
        
	    /* stop status */
	    TextView stopStatusV = (TextView) mStopDialogView.findViewById(R.id.stop_status);
	    // Returns a string resource id, which setText(int) resolves.
	    stopStatusV.setText(getStopStatusIcon(mStop));
	    
	    /* address */
	    TextView addressV = (TextView) mStopDialogView.findViewById(R.id.stopaddress);
	    addressV.setText(mStop.getLocation().toString());

	    /* time */
	    StringBuilder stringBufferTime = new StringBuilder(getString(R.string.arrival));
        stringBufferTime.append(" ");
        stringBufferTime.append(FormatUtils.formatTime(mStop.getScheduledArrival()));
        
        // Setting 2 appends the departure after the arrival, e.g. arrival text, four spaces, then
        // departure text.
        if (mSettings.getShowTimesOnStop() == 2) {
        	stringBufferTime.append("    ");
        	stringBufferTime.append(getString(R.string.departure));
        	stringBufferTime.append(" ");
        	stringBufferTime.append(FormatUtils.formatTime(mStop.getScheduledDeparture()));
        }	       
        // Setting 1, or the first stop, discards the arrival text built above and shows only the
        // departure.
        if ((mSettings.getShowTimesOnStop() == 1) || (mPosition == 0)) {
        	stringBufferTime = new StringBuilder(getString(R.string.departure));
        	stringBufferTime.append(" ");
        	stringBufferTime.append(FormatUtils.formatTime(mStop.getScheduledDeparture()));	        	
        }	        
        // Runs last, so it wins: the last stop shows only the arrival, even when it is also stop 0
        // in a one-stop list.
        if (mPosition == mBaseActivity.getActualStops().size() - 1) {
           	stringBufferTime = new StringBuilder(getString(R.string.arrival));
        	stringBufferTime.append(" ");
        	stringBufferTime.append(FormatUtils.formatTime(mStop.getScheduledArrival()));	        	
        }
	    TextView stopTimesV = (TextView) mStopDialogView.findViewById(R.id.arrival_time);
	    stopTimesV.setText(stringBufferTime.toString());
	    
	    /* comment */
	    String stopMsg = mStop.getDriverComment();	    
	    ((EditText) mStopDialogView.findViewById(R.id.stopmessage)).setText(stopMsg);
        ((EditText) mStopDialogView.findViewById(R.id.stopmessage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isEnabled()) {
                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.job_closed_message), Toast.LENGTH_LONG).show();
                }
            }
        });
        ((EditText) mStopDialogView.findViewById(R.id.stopmessage)).
                setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    // event is null when the action comes from an IME action button, so such
                    // actions store the text and return false.
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Store text
                        mStop.setDriverComment(v.getText().toString());
                        // The comment is stored for every editor action, but only Enter closes
                        // the keyboard and consumes the event.
                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            // Hide keyboard
                            InputMethodManager imm = (InputMethodManager) v.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keyboard, then moves focus to ll_focus so the comment
                            // field no longer holds focus.
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            // Set focus to zero focus layout
                            mStopDialogView.findViewById(R.id.ll_focus).requestFocus();
                            return true;
                        }
                        return false;
                    }
                });

        // The comment is rendered as HTML; null, empty and the literal "0" all hide the view.
        String stopComment = mStop.getComment();
        TextView stopCommentV = (TextView) mStopDialogView
                .findViewById(R.id.stop_comment);
        if ((stopComment != null) && (stopComment.length() > 0)
                && (!stopComment.equalsIgnoreCase("0"))) {
            stopCommentV.setText(Html.fromHtml(stopComment));
            stopCommentV.setVisibility(View.VISIBLE);
        } else {
            stopCommentV.setVisibility(View.GONE);
        }
	    
        ((TextView) mStopDialogView.findViewById(R.id.stop_comment)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isEnabled()) {
                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.job_closed_message), Toast.LENGTH_LONG).show();
                }

            }
        });


        /* tasks */
	    mTasksList.setAdapter(new DriverTaskBaseAdapter(mStopDialogView.getContext(), mStop
	          .getTasks(), mStop.getCompleted(), mSettings.getDriverAppDynamicContent(),
            new DriverTaskBaseAdapter.OnDriverTaskEditListener() {

                @Override
	            public void onEditComment(View v, final Task t) {
	            	EditTextFragment editTextFragment = EditTextFragment.newInstance(t.getDescription(),
	                        R.layout.edittext_dlg2, R.id.edit_text,
	                        t.getDriverComment(), new EditTextFragment.OnEditTextListener() {
	
	                            @Override
	                            public void onEditTextFinished(String text) {
	                            	t.setDriverComment(text);
	                                mTasksList.invalidateViews();
	                                t.setChanged(true);
	                            }
	                        });
	            	editTextFragment.show(StopFragment.this.getChildFragmentManager(), "editText");
	
	            }

	            @Override
	            public void onCheckEdit(Task t, ListView listView) {
                    if (Constants.DEBUG) Log.d(tag,"onCheckEdit:" + t.describeContents());
	            	CheckList checkList = t.getCheckList();
	                if (checkList != null) {
	                    // Stamps the task id onto the checklist before it is handed to the dialog.
	                    checkList.setTaskId(t.getId());
                        String title = t.getDescription();
                        if (Constants.DEBUG) Log.d(tag,"onCheckEdit: start activity - " +checkList);
	                    task = t;
	                    mCheckListOverview = listView;
                        CheckListFragment2 checkListFragment = CheckListFragment2.newInstance(title,
                                R.layout.checklist_fragment, R.id.check_list,
                                t.getCheckList(), new CheckListFragment2.OnCheckListListener() {
                            @Override
                            public void onCheckListFinished(CheckList checkList) {
                            		// Uses the task field, not t, so the result goes to the task
                            		// opened last.
                            		task.setCheckList(checkList);
	                                mTasksList.invalidateViews();
	                                task.setChanged(true);
	                                // The row's overview list becomes visible and shows the
	                                // returned items.
	                                mCheckListOverview.setVisibility(View.VISIBLE);
	                                mCheckListOverview.setAdapter(new CheckListOverviewAdapter(mBaseActivity, checkList.getItems()));
                            }
                        });
                        checkListFragment.show(getChildFragmentManager(), "checkList");

	                }
	            }

	        }));
	
	    // Skipped when the isTablet boolean resource is true.
	    if (!getResources().getBoolean(R.bool.isTablet)) {
	    	Utilities.setListViewHeightBasedOnChildren(mTasksList);
	    }
	
	
	    TextView txtStampV = (TextView) mStopDialogView.findViewById(R.id.timestamp);
	    TextView signWarn = (TextView) mStopDialogView.findViewById(R.id.signature_warning);
	    
	    
	    // Any exception here, such as a null signature timestamp, is printed and skipped, so the
	    // rest of the refresh still runs.
	    try {
            String signatureStringT;
            // Cleared first so a stop without a timestamp does not keep a name shown for an
            // earlier stop.
            txtSignV.setText("");
            mSignatureView = (SignatureView) mStopDialogView.findViewById(R.id.canvas_view);
            mSignatureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!v.isEnabled()) {
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.job_closed_message), Toast.LENGTH_LONG).show();
                    }
                }
            });
            
            if (mStop.getSignatureTimestamp().length() > 0) {
            	// Takes the name part of the "name; stamp; HH:mm" string built by storeStop, e.g.
            	// "Muster; ...; 14:05" gives "Muster".
            	signatureStringT = mStop.getSignatureTimestamp().split(";")[0];
            	txtSignV.setText(signatureStringT);
            }

            String signStr = mStop.getSignature();
            Bitmap myBitmap = Utilities.StringToBitMap(signStr);
        	// Cleared before loading so an earlier drawing does not stay under the stored one; a
        	// null bitmap leaves the view empty.
        	mSignatureView.clear();
		    if (myBitmap != null) {
			    if (mSignatureView != null) {
		            mSignatureView.setEnabled(true);
		            mSignatureView.setFocusable(true);
		            mSignatureView.setBitmap(myBitmap);	
				}
		    } else {
			    mSignatureView.clear();
				
		    }
		    
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }		
	
	
	    // Builds the stamp as city, the intermediate string, a space, then today's date as
	    // dd.MM.yyyy; an empty or null city leaves only the date. It is recomputed on every
	    // refresh.
	    GregorianCalendar dateNow = new GregorianCalendar();
	    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);	    
	    try {
	            StringBuilder strb = new StringBuilder();
	            if ((mStop.getLocation().getCity() != null) && (mStop.getLocation().getCity().length() != 0)) {
	            	strb.append(mStop.getLocation().getCity());
	            	strb.append(getString(R.string.intermediate));
	            	strb.append(" ");
	            }
	            strb.append(dateFormat.format(dateNow.getTime()));
	    		txtStampV.setText(strb.toString());
	    	}
	    	catch (Exception e) {
	    		e.printStackTrace();
	    	}
	
	    // The confirmation area shows only when the stop asks for a signature and the settings
	    // allow it; INVISIBLE keeps its space in the layout.
	    if ((mStop.askForSignature() == true) && (DynamicContentSettings.showSignature(mSettings.getDriverAppDynamicContent()))) {
	    	v = mStopDialogView.findViewById(R.id.confirmationOuter);
	        if (v != null) v.setVisibility(View.VISIBLE);
	
	        v = mStopDialogView.findViewById(R.id.img_vertical_separator);
	        if (v != null) v.setVisibility(View.VISIBLE);
	    }
	    else {
	    	v = mStopDialogView.findViewById(R.id.confirmationOuter);
	        if (v != null) v.setVisibility(View.INVISIBLE);
	        v = mStopDialogView.findViewById(R.id.img_vertical_separator); 
	        if (v != null) v.setVisibility(View.INVISIBLE);
	
	    }
	    	
	    // The warning shows when a signature is compulsory and the signature view reports no
	    // change.
	    if ((mStop.isSignatureCompulsory() == true) && (mSignatureView.hasChanged() != true)) {
	    	signWarn.setVisibility(View.VISIBLE);
	    }
	    else {
	    	signWarn.setVisibility(View.GONE);        
	    }    
	
	
	    // Customize the UI according to contents
	    customizeStopDialog();
	
	    // Clears only the drawing; the stored signature changes at the next storeStop.
	    resetSignatureView.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		mSignatureView.clear();
	    	}
	
	    });
        
        
	    View btn_close = mStopDialogView.findViewById(R.id.btn_close);
	    btn_close.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
                    // Stores first so edits survive the dismiss; a failing dismiss is printed.
                    storeStop();
	            try {
	            	mBaseActivity.dismissStopDialog();		    	    
	            }
	            catch (Exception e) {
	            	e.printStackTrace();
	            }
	    	}
	    });
	    
	    // The adapter is told separately because the host call acts on the dialog view, while task
	    // rows are created by the adapter.
	    mBaseActivity.disableEnableControls(mStop.getViewEnabled(), mStopDialogView);

        ((DriverTaskBaseAdapter) mTasksList.getAdapter()).setEnabled(mStop.getViewEnabled());
        ((DriverTaskBaseAdapter) mTasksList.getAdapter()).notifyDataSetChanged();

	    ImageView btnStopDone = (ImageView) mStopDialogView
	            .findViewById(R.id.btn_stop_done);
	    btnStopDone.setImageResource(getStopDoneImage(mStop));
	
	    // Moves the stop between status values. Status 0 and 2 go to 9 and stay open. Status 1
	    // goes to 9 unless the settings freeze the dialog. Status 9 closes as status 1 only when
	    // every checklist is visited. Any other status closes without change.
	    btnStopDone.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	boolean close = true;
	            View stopCompleteWarningView = null;
	        	List<Task> tasks;

	            // The completion warning lives inside the signature block, so it is absent when
	            // the block is.
	            if (mSignatureBlockView != null) {
	                stopCompleteWarningView = mSignatureBlockView.findViewById(R.id.stop_completed_warning);
	            }

	        	switch(mStop.getStatus()) {
	        	case 0:
	        		mStop.setStatus(9);
	        		close = false;
	        		break;
	        	case 1:
                    // With freezing on, status 1 is kept and the dialog is only stored and
                    // redrawn.
                    if (DynamicContentSettings.freezeStopDialog(mSettings.getDriverAppDynamicContent()) != true) {
                        mStop.setStatus(9);
                        tasks = mStop.getTasks();
                        // Task status follows the stop only when the stop has exactly one task.
                        if ((tasks != null) && (tasks.size() == 1)) {
                            tasks.get(0).setStatus(0);
                            tasks.get(0).setChanged(true);
                        }
                        if (stopCompleteWarningView != null) {
                            stopCompleteWarningView.setVisibility(View.GONE);
                        }

                        // Clears both the drawing and the stored signature, so closing again needs
                        // a new one.
                        mSignatureView.clear();
                        mStop.setSignature("");

                        // Marks every checklist unvisited, so the next close asks again.
                        for (int i = 0; tasks != null && i < tasks.size(); i++)
                            if (tasks.get(i).getCheckList() != null) {
                                tasks.get(i).getCheckList().setVisited(false);
                            }
                    }
	        		close = false;
	        		break;
	        	case 2:
	        		mStop.setStatus(9);
	        		close = false;
	        		break;
	        	case 9:
					tasks = mStop.getTasks();
					if (stopCompleteWarningView != null) {
                        stopCompleteWarningView.setVisibility(View.VISIBLE);
                    }
					// The break inside this branch leaves the switch before close is set to true,
					// so storing and redrawing follow while the alert is shown.
					if (!checklistsVisited(tasks)) {
	            		buildAlertMessageChecklists();
	            		close = false;
	            		break;
					} else {
						mStop.setStatus(1);
						if ((tasks != null) && (tasks.size() == 1)) {
							tasks.get(0).setStatus(1);
							tasks.get(0).setChanged(true);
	                    }
					}
	        		close = true;
	        		break;
	        	}
	        		        	
	            ((TextView) mStopDialogView.findViewById(R.id.stop_status)).setText(getStopStatusIcon(mStop));
	        	
			    if (close) {
			    	// Dismisses without calling storeStop; the status changes stay only in the
			    	// mStop object.
			    	mBaseActivity.dismissStopDialog();		    	    
				    
				} else {
					 // Stores first, then the host refreshes, then this fragment redraws from the
					 // host's current stop.
					 storeStop();
					 mBaseActivity.refreshStopDialog();
					 refreshStopDialog();
				}
			    
			    
	        }
	    });
	    
	    btnStopDone.setOnLongClickListener(new View.OnLongClickListener() {

	        @Override
	        public boolean onLongClick(View v) {
	        	// Only status 9 reacts, moving to 2 with a store and redraw. Returning true
	        	// consumes the long press, so the click listener does not also fire.
	        	switch(mStop.getStatus()) {
	        	case 9:
	                mStop.setStatus(2);
	        		storeStop();
	        		refreshStopDialog();
	                break;
	        	}
	            return true;
	        }
	    });

	    // Re-enabled after disableEnableControls, so the done button works even on a disabled
	    // stop.
	    btnStopDone.setEnabled(true);
	    btnStopDone.setImageResource(getStopDoneImage(mStop));

       // Focus goes to ll_focus so no text field takes it when the dialog is drawn.
       View focusView = mStopDialogView.findViewById(R.id.ll_focus);
       focusView.requestFocus();
	}
	
	/**
	 * The description uses GONE and frees its space; the task list uses INVISIBLE and keeps it.
	 */
	private void customizeStopDialog() {
		// Show/hide description
		View v;
		if (DynamicContentSettings.showStopDescription(mSettings.getDriverAppDynamicContent()) == true) {
			v = mStopDialogView.findViewById(R.id.ll_stopmessage);
			if (v != null) v.setVisibility(View.VISIBLE);
		}
		else {
			v = mStopDialogView.findViewById(R.id.ll_stopmessage);
			if (v != null) v.setVisibility(View.GONE);
		}
		
		// Show/hide tasks
		if (DynamicContentSettings.showTasks(mSettings.getDriverAppDynamicContent()) == true) {
			v = mStopDialogView.findViewById(R.id.driver_tasks);
			if (v != null) v.setVisibility(View.VISIBLE);
		}				
		else {
			v = mStopDialogView.findViewById(R.id.driver_tasks);
			if (v != null) v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Maps status to a string resource: 9, 1 and 2 have their own text, and every other value
	 * falls back to stop_not_done.
	 */
	protected int getStopStatusIcon(Stop stop) {
		int resId;
		switch(stop.getStatus()) {
		case 9:
			resId = R.string.stop_open;
			break;
		case 1:
			resId = R.string.stop_done;
			break;
		case 2:
			resId = R.string.stop_done_problems;
			break;
		default:
			resId = R.string.stop_not_done;
			break;
		}
		return resId;
		
	}
	
	/**
	 * Maps status to the done-button drawable; unknown values share the image of status 1.
	 */
	protected int getStopDoneImage(Stop stop) {
		int id;
		switch(stop.getStatus()) {
		case 9:
			id = R.drawable.check;
			break;
		case 0:
			id = R.drawable.check_grey;
			break;
		case 1:
			id = R.drawable.check_green;
			break;
		case 2:
			id = R.drawable.check_red;
			break;
		default:
			id = R.drawable.check_green;
			break;
		}

		return id;
		
	}


	/**
	 * Task whose checklist was opened last; null until onCheckEdit runs, and set only when that
	 * task had a checklist.
	 */
	protected Task task;
	protected ListView mCheckListOverview;

    /**
     * EventBus delivers events to public methods named onEvent by parameter type, so renaming this
     * method or making it private stops delivery.
     */
    public void onEvent(CheckListFragment.CheckListCompletedEvent event) {
        updateChecks(event.getChecklist());
    }

	/**
	 * Does nothing when no checklist was opened yet or when checks is null. Otherwise the items
	 * replace those of the last task's checklist, which is flagged same-as-pickup and changed
	 * before the list redraws.
	 */
	public void updateChecks(List<CheckItem> checks) {
		if (task != null) {
			if (checks != null) {
				 task.getCheckList().setItems(checks);
				 task.getCheckList().setSameAsPickup(true);
		         task.setChanged(true);
		         ((BaseAdapter)mTasksList.getAdapter()).notifyDataSetChanged();
		         mTasksList.invalidate();
			}
		}
	}
	
    @SuppressWarnings("unused")
	private String getTextResult(List<CheckItem> checks){
    	
    	StringBuilder sb = new StringBuilder();
    	for (CheckItem item : checks) {
    		if (item.getValue() != null) {
    			if ((item.getValue().length()> 0) && (!item.getValue().equalsIgnoreCase("NOK"))) {
    				sb.append(item.getCaption());
    				sb.append(" ");
    				sb.append(item.getValue());
    				sb.append(", ");
    			}
    		}
    	}
    	return sb.toString();
    }//end getTextResult
	
	/**
	 * Redraws the task rows from the adapter's current data.
	 */
	public void updateTasksList() {
		((DriverTaskBaseAdapter)mTasksList.getAdapter()).notifyDataSetChanged();
	}

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean rc = false;

        if (Constants.DEBUG) Log.d(tag, "onMenuItemClick()" + item.getItemId());

        // Toggles the signature block; when it opens, the completion warning follows the stop's
        // completed flag.
        if (item.getItemId() == R.id.menu_signature) {
            if (mSignatureBlockView != null) {
                if (mSignatureBlockView.getVisibility() == View.VISIBLE) {
                    mSignatureBlockView.setVisibility(View.GONE);
                } else {
                    mSignatureBlockView.setVisibility(View.VISIBLE);
                    View warning = mSignatureBlockView.findViewById(R.id.stop_completed_warning);
                    warning.setVisibility(mStop.getCompleted() ? View.VISIBLE : View.GONE);
                }
            }
            rc = true;
        } else if (item.getItemId() == R.id.menu_stop_phone) {
            onStopPhoneClick();
            rc = true;
        }

        return rc;
    }

    /**
     * Builds a popup anchored to the phone menu item, found from the root view. All stop numbers
     * share item id 0, so the click handler recovers the number from the title. Ids 1, 2 and 3 are
     * dispatcher, dial and the checkable notified flag.
     */
    public void onStopPhoneClick() {
        final Stop stop = mStop;

        View menuItemView = mStopDialogView.getRootView().findViewById(R.id.menu_stop_phone);
        if (Constants.DEBUG) Log.d(tag, "onStopPhoneClick() menuItemView=" + menuItemView);

        PopupMenu popup = new PopupMenu(getActivity(), menuItemView);
        for (String pn : stop.getPhoneNumbers()) {
            // Null and empty numbers get no menu entry.
            if (pn != null && pn.length() > 0) {
                popup.getMenu().add(0, 0, 0, pn);
            }
        }
        popup.getMenu().add(0, 1, 0, getString(R.string.dispatcher));
        popup.getMenu().add(0, 2, 0, getString(R.string.dial));
        popup.getMenu().add(0,3,0,R.string.notified).setCheckable(true).setChecked(stop.isNotified());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                String phoneNo = "";

                switch (item.getItemId()) {
                    case 0:
                        // The title is cleaned by getPhoneNumber before it is used.
                        phoneNo = getPhoneNumber(item.getTitle().toString());
                        break;
                    case 1:
                        phoneNo = mSettings.getDispatcherPhoneNumber();
                        break;
                    case 2:
                        // Only a fixed prefix is used here.
                        phoneNo = "+41";
                        break;
                    case 3:
                        // Toggles the flag and passes it to the host with the phone menu;
                        // returning here skips any call.
                        item.setChecked(!item.isChecked());

                        OnTimeDriver activity = (OnTimeDriver) getActivity();
                        activity.updateNotified(item.isChecked(), mStop, mBaseActivity.getStopDialog().getStopDialog().getPhoneMenu());
                        return true;
                }

                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
                    Context.TELEPHONY_SERVICE);
                // Without telephony the number goes to SkypeUtils as "skype:<number>?call";
                // otherwise the dialer opens.
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                    SkypeUtils.initiateSkypeUri(getActivity().getApplicationContext(),
                            "skype:" + phoneNo + "?call");
                } else {
                    AudioManager audiomanager = (AudioManager) getActivity()
                        .getApplicationContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                    // Speakerphone is switched on before the dialer opens and is not switched back
                    // here.
                    audiomanager.setSpeakerphoneOn(true);
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phoneNo));
                    startActivity(callIntent);
                }

                return true;
            }

        });
        popup.show();
    }

    /**
     * For example "044 123 45 67 (office)" becomes "0441234567(office)", then "0441234567". "+41
     * (0)44 123" becomes "+41(0)44123" and is kept, because its last bracket pair is exactly
     * "(0)".
     */
    protected String getPhoneNumber(String phoneText) {
        // All whitespace is removed before the bracket positions are read and anything is cut.
        String rc = phoneText.replaceAll("\\s+", "");
        int parenPos = rc.lastIndexOf('(');
        int closeParenPos = rc.lastIndexOf(')');

        // strip a trailing "(...)" part unless it is just "(0)"
        if (closeParenPos != -1 && parenPos != -1) {
        	// A difference of 2 means one character between the brackets; any other distance, or a
        	// ')' before the '(', cuts at the last '('.
        	if ( closeParenPos-parenPos != 2 || rc.charAt(parenPos+1)!='0') {
           	 rc = rc.substring(0, parenPos);
        	}
        }

        return rc;
    }

    /**
     * Returns false at the first task whose checklist has a non-null item list and is not marked
     * visited. Null tasks, tasks without a checklist and checklists with null items count as
     * visited.
     */
    private boolean checklistsVisited(List<Task> tasks) {
		boolean complete = true;
		
		if (tasks != null) {
			//all tasks
			for (int i=0; i<tasks.size(); i++) {
				CheckList checklist = tasks.get(i).getCheckList();
				if (checklist != null && checklist.getItems()!=null && !checklist.isVisited()) {
					for (int j=0; j<checklist.getItems().size();j++) {
						if (checklist.getItems().get(j).getValue() != null && !checklist.getItems().get(j).getValue().trim().equals("")) {
						}
					}
					return false;
				}
			}
		}
		return complete;
	}
    
	/**
	 * Yes marks the stop status 1 and syncs a single task, then dismisses without storeStop. No
	 * leaves the status at 9, which the done button has already stored.
	 */
	private void buildAlertMessageChecklists() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
	    builder.setMessage(R.string.msg_checklist_incomplete)
	           .setCancelable(true)
	           .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	        		   mStop.setStatus(1);
						List<Task> tasks = mStop.getTasks();
						if ((tasks != null) && (tasks.size() == 1)) {
							tasks.get(0).setStatus(1);
							tasks.get(0).setChanged(true);
                        }
						mBaseActivity.dismissStopDialog();
	               }
	           })
	           .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	               }
	           });
	    final AlertDialog alert = builder.create();
	    alert.show();
   }
	
    
}
