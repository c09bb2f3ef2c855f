/*
 * Builds a text-entry dialog from the values that newInstance stores as arguments. onCreateDialog
 * reads them back, inflates the caller's layout, finds the field by the given id, and prefills it
 * with the cursor placed at the end. OK passes the untrimmed text to the listener. The title bar
 * reuses alert_dialog_title with its warning text blanked and its close button wired to dismiss.
 */
package com.ralrarex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrarex.ontkernel.R;

/**
 * A dialog with one text field in a layout chosen by the caller. OK hands the text to the
 * listener; Cancel and close only dismiss.
 */
public class EditTextFragment extends DialogFragment {

	public interface OnEditTextListener {
		void onEditTextFinished(String text);
	}

	private OnEditTextListener mEditTextListener;
	private EditText mEditText;

	private String mTitle = "";

	private String mText = "";

	private int mLayoutId = -1;

	private int mEditTextId = -1;

	/**
	 * Title, ids and text go into the arguments and are read again in onCreateDialog. The listener
	 * is set only on this instance.
	 */
	public static EditTextFragment newInstance(String title, int layoutId, int editTextId,
			String text, OnEditTextListener editTextListener) {
		EditTextFragment frag = new EditTextFragment();
		Bundle args = new Bundle();

		args.putString("title", title);
		args.putInt("layoutId", layoutId);
		args.putInt("editTextId", editTextId);
		args.putString("text", text);

		frag.setArguments(args);

		frag.mEditTextListener = editTextListener;

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Arguments survive recreation of the fragment, so the title, ids and text are read from
		// them here rather than from fields set in newInstance.
		mTitle = getArguments().getString("title");
		mLayoutId = getArguments().getInt("layoutId");
		mEditTextId = getArguments().getInt("editTextId");
		mText = getArguments().getString("text");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dialogView = View.inflate(getActivity(), mLayoutId, null);

		builder.setView(dialogView).setCancelable(false);

		View titleView = View.inflate(getActivity(), R.layout.alert_dialog_title, null);

		builder.setCustomTitle(titleView);

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mEditTextListener.onEditTextFinished(mEditText.getText().toString());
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
		// A size of 15 is in scaled pixels, which is the TextView default unit.
		titleText.setTextSize(15);

		((TextView) titleView.findViewById(R.id.warning)).setText("");

		titleView.findViewById(R.id.close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		// mEditTextId must name an EditText inside the inflated layout; otherwise findViewById
		// returns null and the setText below fails.
		mEditText = (EditText) dialogView.findViewById(mEditTextId);
		mEditText.setText(mText);
		// Putting the selection at the text length places the cursor after the prefilled text, for
		// example at 5 for "Hello".
		mEditText.setSelection(mEditText.getText().length());

		// The dialog is shown before its window flag is changed, so the flag is cleared on a
		// window that already exists.
		dialog.show();

		// Allow the soft keyboard to show for the text field.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		return dialog;
	}
}
