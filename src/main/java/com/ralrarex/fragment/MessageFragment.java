/*
 * Shows a dialog with one text field. OK sends the trimmed text and also adds a local copy to the
 * feed list, so the message is listed before the server's item arrives; empty input does nothing.
 */
package com.ralrarex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.ralrarex.model.Feed;
import com.ralrarex.ontkernel.BaseActivity;
import com.ralrarex.ontkernel.R;

/**
 * Writes a text message to the dispatcher: driver data type 76, kept in FeedsFragment as a
 * type-41 item.
 */
public class MessageFragment extends DialogFragment {

    private FeedsFragment mFeeds;

    public static MessageFragment newInstance(FeedsFragment feeds) {
        MessageFragment frag = new MessageFragment();
        frag.mFeeds = feeds;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mFeeds set by newInstance is lost when the fragment is recreated, so it is fetched again
        // from the activity.
        if (mFeeds == null)
            mFeeds = ((BaseActivity) getActivity()).getmFeedsFragment();

        View view = View.inflate(getActivity(), R.layout.message_dialog, null);
        final EditText text = (EditText) view.findViewById(R.id.message_text);

        View titleView = DialogTitle.create(this, getString(R.string.message_title));

        return new AlertDialog.Builder(getActivity()).setView(view).setCustomTitle(titleView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String message = text.getText().toString().trim();
                        // A message made only of spaces trims to empty and is neither sent nor
                        // listed.
                        if (message.length() > 0) {
                            ((BaseActivity) getActivity()).submitDriverDataRequest(0, 76, message);
                            // The local item has ID 0 and ref "0"; FeedsFragment replaces it once
                            // an item with the same type, ref and text arrives from the server.
                            mFeeds.addFeed(new Feed(Feed.TYPE_TEXT_MESSAGE, "0", message));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
