/*
 * Shows a checklist in a caller-chosen layout and list view; on OK it reports the checklist to an
 * optional listener and queues it as a driver data request. newInstance puts title, layout id,
 * list view id and checklist into the arguments, and onCreateDialog reads them back before
 * building the view. Saving reads the login from the data source singleton and pushes the request
 * on a new thread. From onActivityCreated until onDestroyView the fragment is on the event bus, so
 * a CheckListCompletedEvent also triggers a save.
 */
package com.ralrarex.logistics.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.ui.activities.CheckListAdapter;
import com.ralrarex.logisticsapi.CheckItem;
import com.ralrarex.logisticsapi.CheckList;
import com.ralrarex.model.LoginResult;
import com.ralrarex.ontkernel.DriverDataRequest;
import com.ralrarex.ontkernel.tour_db.ONT_DataSource;
import com.ralrarex.utils.FormatUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CheckListFragment2 extends DialogFragment {

	private OnCheckListListener mCheckListListener;
	private ListView mList;

	private String mTitle = "";

	private int mLayoutId = -1;

	private int mListViewId = -1;

	private CheckList mCheckList;


    /**
     * Title, ids and checklist go into the arguments and are read again in onCreateDialog. The
     * listener is set only on this instance, so a restored dialog has none.
     */
    public static CheckListFragment2 newInstance(String title, int layoutId,
			int listViewId, CheckList checkList, OnCheckListListener checkListListener) {
		CheckListFragment2 frag = new CheckListFragment2();
		Bundle args = new Bundle();

		args.putString("title", title);
		args.putInt("layoutId", layoutId);
        args.putInt("listViewId", listViewId);
        args.putParcelable("checkList", checkList);

		frag.setArguments(args);

		frag.mTitle = title;
		frag.mLayoutId = layoutId;
		frag.mListViewId = listViewId;
		frag.mCheckList = checkList;
		frag.mCheckListListener = checkListListener;

		return frag;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Reading the arguments, not the fields, lets a recreated fragment with default fields
		// rebuild the same dialog.
		mTitle = getArguments().getString("title");
		mLayoutId = getArguments().getInt("layoutId");
		mListViewId = getArguments().getInt("listViewId");
		mCheckList = getArguments().getParcelable("checkList");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dialogView = View.inflate(getActivity(), mLayoutId, null);

		builder.setView(dialogView).setCancelable(false);

		View titleView = View.inflate(getActivity(),
				R.layout.alert_dialog_title, null);

		builder.setCustomTitle(titleView);

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        // The listener sees the checklist before saveCheckList serializes it, so
                        // changes it makes to that instance end up in the saved JSON.
                        if (mCheckListListener != null)
                            mCheckListListener.onCheckListFinished(mCheckList);
                        saveCheckList();

                        dismiss();
                    }
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
				});

		AlertDialog dialog = builder.create();

		TextView titleText = ((TextView) titleView.findViewById(R.id.title));
		titleText.setText(mTitle);
		titleText.setTextSize(15);

		((TextView) titleView.findViewById(R.id.warning)).setText("");

		titleView.findViewById(R.id.close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        dismiss();
                    }
				});

		// The list view id must exist in the layout from mLayoutId, or the lookup gives null and
		// setting the adapter fails.
		mList = (ListView) dialogView.findViewById(mListViewId);
		mList.setAdapter(new CheckListAdapter(getActivity(), mCheckList.getItems()));

        // The dialog is shown before returning so its window exists for the flag change below.
        dialog.show();

		// Allow the soft keyboard to show for the dialog's input fields.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		return dialog;
	}

    /**
     * The request, including the checklist JSON and a timestamp of the save time, is built on the
     * calling thread; only the push runs in the background.
     */
    public void saveCheckList() {
		final ONT_DataSource mTDS = ONT_DataSource.getInstance(getActivity());
		final LoginResult loginResult = mTDS.getLoginResult();

		final DriverDataRequest ddr = new DriverDataRequest();

		ddr.accountGUID = loginResult.getAccountGuid();
		ddr.accountId = loginResult.getAccountID();
		ddr.type = 126;
        ddr.refId = mCheckList.getTaskId();
        ddr.content = mCheckList.toJson();
		ddr.timeStamp = FormatUtils.formatDate(System.currentTimeMillis());

		// A plain thread per save; nothing waits for it or sees its result, so quick repeated
		// saves run independently.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				mTDS.pushDriverDataRequest(ddr);
			}
		});
		thread.start();

	}


    /**
     * Called by EventBus for each posted CheckListCompletedEvent while registered; the event's
     * list is ignored and the fragment's own checklist is saved.
     */
    public void onEvent(CheckListCompletedEvent event) {
        saveCheckList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Event wrapping a list of check items; equality and hash depend on that list alone.
     */
    public static class CheckListCompletedEvent {
        private final List<CheckItem> checklist;

        public CheckListCompletedEvent(List<CheckItem> checklist) {
            this.checklist = checklist;
        }

        public List<CheckItem> getChecklist() {
            return checklist;
        }

        /**
         * Lets a subclass refuse equality with this class; equals asks the other object, so the
         * check holds in both directions.
         */
        protected boolean canEqual(Object other) {
            return other instanceof CheckListCompletedEvent;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof CheckListCompletedEvent)) {
                return false;
            }
            CheckListCompletedEvent other = (CheckListCompletedEvent) o;
            if (!other.canEqual(this)) {
                return false;
            }
            List<CheckItem> thisChecklist = getChecklist();
            List<CheckItem> otherChecklist = other.getChecklist();
            return thisChecklist == null ? otherChecklist == null : thisChecklist.equals(otherChecklist);
        }

        @Override
        public int hashCode() {
            List<CheckItem> checklist = getChecklist();
            // A null list hashes to 0 + 59; otherwise 59 is added to the list's hash, so equal
            // events hash alike.
            return (checklist == null ? 0 : checklist.hashCode()) + 59;
        }

        @Override
        public String toString() {
            return "CheckListFragment2.CheckListCompletedEvent(checklist=" + getChecklist() + ")";
        }
    }
    /**
     * Called from the OK button with the checklist before it is saved.
     */
    public interface OnCheckListListener {
        void onCheckListFinished(CheckList checkList);
    }
}
