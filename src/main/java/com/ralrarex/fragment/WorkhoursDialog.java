/*
 * Lets the driver pick one of three work-hour states with radio buttons. On OK it writes the
 * choice into the shared LoginResult and hands it on to the hosting BaseActivity. newInstance puts
 * the tour ID in the fragment arguments but keeps the LoginResult only in a field, so
 * onCreateDialog has to take it from the activity after the fragment is re-created. A button's
 * index in the ids array is the status number, both when the dialog opens and when OK is pressed.
 * Cancel changes nothing.
 */
package com.ralrarex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioGroup;

import com.ralrarex.model.LoginResult;
import com.ralrarex.ontkernel.BaseActivity;
import com.ralrarex.ontkernel.DriverDataRequest;
import com.ralrarex.ontkernel.R;

/**
 * Switches the work-hour status (0 stopped, 1 working, 2 pause) of the LoginResult it is given.
 * That very object is changed, because BaseActivity.updateWorkhours stores its own instance. The
 * change is sent as driver data type 60 with the tour ID.
 */
public class WorkhoursDialog extends DialogFragment {

    /**
     * Kept only in memory and never in the arguments bundle; it is the object whose status the OK
     * button edits in place.
     */
    private LoginResult mLoginResult;

    public static WorkhoursDialog newInstance(int tourId, LoginResult loginResult) {
        WorkhoursDialog frag = new WorkhoursDialog();
        Bundle args = new Bundle();
        args.putInt("tourId", tourId);
        frag.setArguments(args);
        frag.mLoginResult = loginResult;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int tourId = getArguments().getInt("tourId");
        // After re-creation the field is gone; the activity holds the same instance.
        if (mLoginResult == null)
            mLoginResult = ((BaseActivity) getActivity()).getLoginResult();

        View view = View.inflate(getActivity(), R.layout.workhours_dialog, null);
        final RadioGroup group = (RadioGroup) view.findViewById(R.id.workhours_group);
        // A button's position in this array is its status value, so reordering the array changes
        // which number each button sends.
        final int[] ids = {R.id.workhours_stopped, R.id.workhours_working, R.id.workhours_pause};
        int current = mLoginResult.getLastWorkhourStatus();
        // A stored status outside 0..2, e.g. 5 or -1, preselects the first button (stopped)
        // instead of indexing past the array.
        group.check(ids[current >= 0 && current < ids.length ? current : 0]);

        View titleView = DialogTitle.create(this, getString(R.string.workhours_title));

        return new AlertDialog.Builder(getActivity()).setView(view).setCustomTitle(titleView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stays 0 when no button is checked: getCheckedRadioButtonId then gives
                        // -1, which matches no id.
                        int status = 0;
                        for (int i = 0; i < ids.length; i++) {
                            if (ids[i] == group.getCheckedRadioButtonId())
                                status = i;
                        }
                        // OK without a change sends no request and does not update the activity.
                        if (status == mLoginResult.getLastWorkhourStatus())
                            return;
                        BaseActivity activity = (BaseActivity) getActivity();
                        // The status is written before the request and the update, so
                        // updateWorkhours receives the object that already holds the new value.
                        mLoginResult.setLastWorkhourStatus(status);
                        activity.submitDriverDataRequest(tourId, DriverDataRequest.WORKHOUR_CHANGE, Integer.toString(status));
                        activity.updateWorkhours(mLoginResult);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
