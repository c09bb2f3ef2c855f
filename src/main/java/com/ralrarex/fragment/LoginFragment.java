/*
 * Runs the mandatory login as a non-cancelable dialog. onCreateDialog builds the form and prefills
 * the user name saved by the last successful login, onStart rewires the login button to login(),
 * and login() starts a LoginTask off the UI thread. The task's result arrives on the UI thread: a
 * failure shows an alert and re-enables the form, while a success saves the user name, dismisses
 * the dialog and passes the result to the activity. mTask is the shared guard that allows only one
 * request at a time.
 */
package com.ralrarex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrarex.logisticsapi.LogisticsAPI5;
import com.ralrarex.model.LoginResult;
import com.ralrarex.ontkernel.BaseActivity;
import com.ralrarex.ontkernel.R;
import com.ralrarex.utils.Constants;

/**
 * Asks for user name and password and logs in through the backend. A successful login goes to
 * BaseActivity.onLoginDialogFinished; a failed one is reported and the dialog stays open. Login is
 * mandatory, so the dialog cannot be cancelled; Exit closes the app.
 */
public class LoginFragment extends DialogFragment {

    private static final String tag = LoginFragment.class.getSimpleName();

    private EditText mUser;
    private EditText mPassword;
    private View mProgress;
    private LoginTask mTask;

    public LoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DialogFragment applies this flag to its dialog, so Back and outside taps cannot
        // dismiss the login.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BaseActivity activity = (BaseActivity) getActivity();
        View view = View.inflate(activity, R.layout.login_dialog, null);
        View titleView = DialogTitle.create(this, getString(R.string.login_title));

        mUser = (EditText) view.findViewById(R.id.login_user);
        mPassword = (EditText) view.findViewById(R.id.login_password);
        mProgress = view.findViewById(R.id.login_progress);
        mUser.setText(activity.getSharedPreferences("ONTIME_PREF_FILE", Context.MODE_PRIVATE).getString("USER", ""));
        ((TextView) view.findViewById(R.id.login_version)).setText(getString(R.string.login_version, activity.getAppVersion()));

        // Hides the close button that DialogTitle wires to dismiss, so the dialog cannot be closed
        // without logging in.
        titleView.findViewById(R.id.close).setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view)
                .setCustomTitle(titleView)
                .setCancelable(false)
                // Replaced in onStart, so a failed login does not close the dialog.
                .setPositiveButton(R.string.login_button, null)
                .setNegativeButton(R.string.login_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((BaseActivity) getActivity()).onExitClick(dialog);
                    }
                });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // A second tap while a request is in flight is ignored; onPostExecute clears mTask.
        if (mTask != null)
            return;
        setBusy(true);
        mTask = new LoginTask();
        // The parameters, in order, are the trimmed user name, the password as typed, and the app
        // version.
        mTask.execute(mUser.getText().toString().trim(), mPassword.getText().toString(),
                ((BaseActivity) getActivity()).getAppVersion());
    }

    private void setBusy(boolean busy) {
        mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!busy);
    }

    private class LoginTask extends AsyncTask<String, Void, LoginResult> {

        private String mUserName;

        @Override
        protected LoginResult doInBackground(String... params) {
            mUserName = params[0];
            return new LogisticsAPI5().Login(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            mTask = null;
            BaseActivity activity = (BaseActivity) getActivity();
            // The fragment may have been detached while the request ran; in that case the result
            // is dropped.
            if (activity == null)
                return;
            setBusy(false);
            if (result == null || !result.isLoggedIn()) {
                if (Constants.DEBUG) Log.d(tag, "login failed for " + mUserName);
                activity.showAlertDialog(R.string.login_failed);
                return;
            }
            activity.getSharedPreferences("ONTIME_PREF_FILE", Context.MODE_PRIVATE).edit()
                    .putString("USER", mUserName).commit();
            // dismissAllowingStateLoss tolerates the activity having saved its state while the
            // request ran.
            dismissAllowingStateLoss();
            activity.onLoginDialogFinished(result);
        }
    }
}
