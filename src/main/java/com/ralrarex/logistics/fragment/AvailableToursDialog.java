/*
 * A non-cancelable dialog for picking one of an account's available tours. The account GUID
 * arrives in the arguments; onStart runs a background task with it, and the task's callback keeps
 * the tour list and fills the spinner with names. On OK, if the host is an OnTimeDriver, the
 * chosen tour's id goes out as a driver data request and the host's tour id is reset. OK, the
 * close button and onStop each cancel the task.
 */
package com.ralrarex.logistics.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrarex.background_workers.GetAvailableToursAsyncTask;
import com.ralrarex.logistics.R;
import com.ralrarex.logistics.ui.activities.OnTimeDriver;
import com.ralrarex.logisticsapi.AvailableTour;
import com.ralrarex.ontkernel.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AvailableToursDialog extends DialogFragment implements
        GetAvailableToursAsyncTask.OnAvailableToursListener {

    private String mAccountGUID;

    private List<AvailableTour> mTours;
    private Spinner mTourSpinner;
    private GetAvailableToursAsyncTask mTask;

    /**
     * The GUID is stored in the arguments so a recreated fragment can read it back in
     * onCreateDialog.
     */
    public static AvailableToursDialog newInstance(String accountGUID) {
        AvailableToursDialog frag = new AvailableToursDialog();
        Bundle args = new Bundle();

        args.putString("accountGUID", accountGUID);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mAccountGUID = getArguments().getString("accountGUID");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.available_tours, null);
        View titleView = View.inflate(getActivity(),
                R.layout.alert_dialog_title, null);

        builder.setView(view)
                .setCancelable(false)
                .setCustomTitle(titleView)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (getActivity() instanceof OnTimeDriver) {
                                    // For an ArrayAdapter the item id equals the position, so it
                                    // works as an index into mTours.
                                    int idx = (int) mTourSpinner
                                            .getSelectedItemId();

                                    // Nothing is sent before the task has delivered a list, and
                                    // the index must fall inside it: with 3 tours only 0 to 2
                                    // pass.
                                    if (mTours != null && mTours.size() > idx) {
                                        int id = mTours.get(idx).getId();

                                        ((BaseActivity) getActivity())
                                                .submitDriverDataRequest(
                                                        id,
                                                        190,
                                                        "");
                                        ((OnTimeDriver) getActivity())
                                                .resetTourID();
                                    }
                                }

                                // OK closes the dialog even when nothing was sent, so the fetch is
                                // stopped in every case.
                                mTask.cancel(true); // Stop updating.
                            }

                        });

        mTourSpinner = (Spinner) view.findViewById(R.id.tour_list);

        final Dialog dlg = builder.create();

        TextView title = ((TextView) titleView.findViewById(R.id.title));
        title.setText(R.string.title_available_tours);

        View warning = titleView.findViewById(R.id.warning);
        warning.setVisibility(View.GONE);

        // Closing through the title button dismisses without sending anything.
        titleView.findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        mTask.cancel(true); // Stop updating.

                    }
                });

        return dlg;
    }

    @Override
    public void onStart() {
        super.onStart();

        // An AsyncTask can run only once, so each start creates a fresh task with this fragment as
        // its listener.
        mTask = new GetAvailableToursAsyncTask(this);
        mTask.execute(mAccountGUID);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The fetch of this start ends here; the next start fetches again.
        mTask.cancel(true);
    }

    @Override
    public void onAvailableToursReceived(List<AvailableTour> result) {

        // Kept so the OK handler can map the spinner position back to a tour.
        mTours = result;

        mTourSpinner.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, getToursAsString(result)));
    }

    /**
     * One name per tour in list order, so spinner position i matches mTours.get(i).
     */
    private List<String> getToursAsString(List<AvailableTour> tours) {
        List<String> result = new ArrayList<>();

        for (AvailableTour availableTour : tours) {
            result.add(availableTour.getName());
        }

        return result;
    }
}
