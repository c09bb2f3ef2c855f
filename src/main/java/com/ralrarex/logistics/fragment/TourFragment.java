/*
 * A list fragment showing the current tour's name and stops, with all data taken from the host
 * OnTimeDriver. onAttach keeps the host, onViewCreated binds views, joins the event bus and
 * refreshes; stop visibility events rebuild only the stop list. updateTourInfo picks the header
 * for downloading, empty or named tours, rebuilds the stop adapter and sets the edit button.
 */
package com.ralrarex.logistics.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.ralrarex.logistics.DynamicContentSettings;
import com.ralrarex.logistics.R;
import com.ralrarex.logistics.StopAdapter;
import com.ralrarex.logistics.ui.activities.OnTimeDriver;
import com.ralrarex.ontkernel.StopsVisibilityChangedEvent;

import de.greenrobot.event.EventBus;

public class TourFragment extends ListFragment {

    /**
     * Marks an empty tour seen once without a header change; a tour with a non-zero ID clears it.
     */
    private boolean mFirstEmptyTour = false;
    @InjectView(R.id.tourname)
    TextView mTourNameView;
    @InjectView(R.id.btn_edit_tour)
    View mButtonEditTour;

    private OnTimeDriver mBaseActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity is an OnTimeDriver
        try {
            // Any other host type makes this cast fail and is rethrown as a ClassCastException
            // naming the activity.
            mBaseActivity = (OnTimeDriver) activity;
        } catch (ClassCastException e) {
            // The host activity is of another type, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound before the first refresh so the header and button fields are set;
        // registration pairs with unregistration in onDestroyView.
        ButterKnife.inject(this, view);
        EventBus.getDefault().register(this);
        updateTourInfo(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(StopsVisibilityChangedEvent visibilityChangedEvent) {
        updateStopList();
    }

    @OnItemClick(android.R.id.list)
    public void onStopCLicked(AdapterView<?> parent, View v, int position,
                              long id) {
        mBaseActivity.onStopsItemClick(position);
    }

    /**
     * Each call builds a new adapter from the host's current stops and settings.
     */
    public void updateStopList() {

        // Set this to the ListView for the tour legs.
        StopAdapter adapter = new StopAdapter(getActivity(), mBaseActivity.getActualStops(), mBaseActivity.getSettings());
        setListAdapter(adapter);
    }

    public void updateTourInfo(boolean isDownloadingTour) {
        if (!isAdded()) {
            return;
        }

        // While downloading only the header and stop list change; the edit button keeps its state.
        if (isDownloadingTour) {
            if (mTourNameView != null) {
                mTourNameView.setText(R.string.downloading_tour);
            }
            updateStopList();
        } else {
            if (mBaseActivity.getFullTour() == null || mBaseActivity.getFullTour().getID() == 0) {
                // Example with a tour of ID 0 and status other than 99: the first call only sets
                // the flag and leaves the header as it was; later calls show the no-tour title
                // until a tour with a non-zero ID clears the flag. A null tour or status 99 shows
                // it at once.
                if (mFirstEmptyTour || mBaseActivity.getFullTour() == null
                        || mBaseActivity.getFullTour().getStatus() == 99) {
                    if (mTourNameView != null) {
                        mTourNameView.setText(R.string.notourtitle);
                    }
                } else {
                    mFirstEmptyTour = !mFirstEmptyTour;
                }
            } else {
                mFirstEmptyTour = false;

                StringBuilder tourNameSB = new StringBuilder();
                // Name and licence plate are joined by a space, each skipped when null or empty;
                // name "T1" with plate "AB 12" gives "T1 AB 12".
                if (mBaseActivity.getFullTour().getName() != null && mBaseActivity.getFullTour().getName().length() != 0) {
                    tourNameSB.append(mBaseActivity.getFullTour().getName());
                }

                String licensePlate = mBaseActivity.getLicensePlate();
                if (licensePlate != null && licensePlate.length() != 0) {
                    tourNameSB.append(" ").append(licensePlate);
                }
                if (mTourNameView != null) {
                    mTourNameView.setText(tourNameSB.toString());
                }
            }

            // Set this to the ListView for the tour legs.
            updateStopList();

            // The Edit tour button is shown if the tour has at least 3 stops
            // and the settings enable it.
            if (mButtonEditTour != null) {
                if (mBaseActivity.getActualStops().size() >= 3
                        && DynamicContentSettings.isModifyStopOrderButtonShown(mBaseActivity.getSettings()
                        .getDriverAppDynamicContent())) {
                    mButtonEditTour.setVisibility(View.VISIBLE);
                } else {
                    mButtonEditTour.setVisibility(View.GONE);
                }
            }

        }

    }

}
