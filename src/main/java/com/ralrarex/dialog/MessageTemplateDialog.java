/*
 * Builds and shows a list dialog from a string-array resource, reports the tapped entry through
 * the callback, and returns the shown AlertDialog to the caller.
 */
package com.ralrarex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralrarex.ontkernel.R;

/**
 * Lists the texts of a string array; the one tapped goes to the listener and the list closes.
 */
public class MessageTemplateDialog {

	public interface OnMessageSelected {
		void onMessageSelected(String msg);
	}

	public static AlertDialog show(Context ctx, int stringArrayResId, final OnMessageSelected listener) {
		final String[] templates = ctx.getResources().getStringArray(stringArrayResId);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.message_template_title);
		builder.setItems(templates, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// which is the tapped row's index into templates, because setItems shows the array
				// in order; the dialog is dismissed before the callback runs.
				listener.onMessageSelected(templates[which]);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.show();
	}
}
