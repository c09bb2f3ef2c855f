/*
 * Builds its list from the activity's current login result each time the dialog is created. A tap
 * submits the vehicle assignment, stores the plate on the activity, dismisses the dialog and then
 * passes the login result on.
 */
package com.ralrarex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrarex.model.Vehicle;
import com.ralrarex.ontkernel.BaseActivity;
import com.ralrarex.ontkernel.DriverDataRequest;
import com.ralrarex.ontkernel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the vehicles of the current login. Choosing one assigns it (driver data type 30, content
 * the licence plate) and ends in BaseActivity.onVehicleSelectDialogFinished. Not cancelable: polling
 * waits for the choice. Without vehicles (a login restored from the database has none) the close
 * button leads to a new login, which brings them.
 */
public class SelectVehicleFragment extends DialogFragment {

    public SelectVehicleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on the fragment so that Back and outside taps cannot dismiss the choice.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BaseActivity activity = (BaseActivity) getActivity();
        final List<Vehicle> vehicles = activity.getLoginResult().getVehicles();

        View view = View.inflate(activity, R.layout.select_vehicle_dialog, null);
        View titleView = DialogTitle.create(this, getString(R.string.vehicle_title));

        List<String> rows = new ArrayList<String>();
        for (Vehicle v : vehicles) {
            String name = v.getName();
            // A name that is empty or equal to the plate is left out. For example, plate "AB-123"
            // with name "Van 2" gives "AB-123 - Van 2", while plate "AB-123" with name "AB-123"
            // gives "AB-123".
            rows.add(name == null || name.isEmpty() || name.equals(v.getLicensePlate())
                    ? v.getLicensePlate() : v.getLicensePlate() + " - " + name);
        }
        ListView list = (ListView) view.findViewById(R.id.vehicle_list);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes vehicles directly because rows was built in the same order,
                // with one entry per vehicle.
                Vehicle vehicle = vehicles.get(position);
                BaseActivity a = (BaseActivity) getActivity();
                // The vehicle ID is the request's reference and the licence plate is its content.
                a.submitDriverDataRequest(vehicle.getID().intValue(), DriverDataRequest.SELECT_VEHICLE, vehicle.getLicensePlate());
                a.setLicensePlate(vehicle.getLicensePlate());
                dismiss();
                a.onVehicleSelectDialogFinished(a.getLoginResult());
            }
        });

        View close = titleView.findViewById(R.id.close);
        // An empty list shows the empty hint and keeps the close button as the only way out, which
        // leads to a new login; when there are vehicles the close button is hidden and a choice is
        // required.
        if (vehicles.isEmpty()) {
            view.findViewById(R.id.vehicle_empty).setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity a = (BaseActivity) getActivity();
                    dismiss();
                    a.onLoginButtonClick();
                }
            });
        } else {
            close.setVisibility(View.GONE);
        }

        return new AlertDialog.Builder(activity).setView(view).setCustomTitle(titleView).setCancelable(false).create();
    }
}
