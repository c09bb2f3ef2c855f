/*
 * Both factory variants share one dialog. newInstance(refId, feeds) creates a general note; the
 * Stop overload also carries the stop, its current note and the menu item used for the notified
 * update. onCreateDialog prefills the old note text and, for a stop, the checkbox state. On OK the
 * note is submitted only if the trimmed text differs from the old one, and updateNotified is
 * called only if the checkbox changed, so either part can change on its own.
 */
package com.ralrarex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralrarex.model.Feed;
import com.ralrarex.model.Stop;
import com.ralrarex.ontkernel.BaseActivity;
import com.ralrarex.ontkernel.R;

/**
 * Writes a note: a general one (ref "0") or the note of a stop (ref = stop ID). It is sent as
 * driver data type 75 and kept in FeedsFragment as a type-40 item, where the tour list finds it.
 * The stop variant also has the stop's "customer notified" toggle.
 */
public class NoteFragment extends DialogFragment {

    private FeedsFragment mFeeds;
    private Stop mStop;
    private Feed mExistingNote;
    private MenuItem mPhoneMenu;

    public static NoteFragment newInstance(String refId, FeedsFragment feeds) {
        NoteFragment frag = new NoteFragment();
        Bundle args = new Bundle();
        args.putString("refId", refId);
        frag.setArguments(args);
        frag.mFeeds = feeds;
        return frag;
    }

    public static NoteFragment newInstance(Stop stop, FeedsFragment feeds, Feed existingNote, MenuItem phoneMenu) {
        // The stop's numeric ID becomes the ref string, for example 17 becomes "17", which is
        // parsed back to an int when the note is sent.
        NoteFragment frag = newInstance(Integer.toString(stop.getID()), feeds);
        frag.mStop = stop;
        frag.mExistingNote = existingNote;
        frag.mPhoneMenu = phoneMenu;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String refId = getArguments().getString("refId");
        if (mFeeds == null)
            mFeeds = ((BaseActivity) getActivity()).getmFeedsFragment();
        // Without an existing note the field starts empty, so any non-empty text counts as a
        // change.
        final String oldText = mExistingNote != null ? mExistingNote.getMessage() : "";

        View view = View.inflate(getActivity(), R.layout.note_dialog, null);
        final EditText text = (EditText) view.findViewById(R.id.note_text);
        final CheckBox notified = (CheckBox) view.findViewById(R.id.note_notified);
        text.setText(oldText);
        if (mStop != null) {
            notified.setVisibility(View.VISIBLE);
            notified.setChecked(mStop.isNotified());
        }

        View titleView = DialogTitle.create(this, mStop != null ? getString(R.string.note_title) + ": " + mStop.getName() : getString(R.string.note_title));

        return new AlertDialog.Builder(getActivity()).setView(view).setCustomTitle(titleView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseActivity activity = (BaseActivity) getActivity();
                        String note = text.getText().toString().trim();
                        // The comparison uses the trimmed input, so clearing an existing note
                        // sends an empty note and stores an empty item.
                        if (!note.equals(oldText)) {
                            // refId must be numeric, either "0" for a general note or a stop ID;
                            // otherwise parseInt throws.
                            activity.submitDriverDataRequest(Integer.parseInt(refId), 75, note);
                            if (mFeeds != null)
                                mFeeds.addFeed(new Feed(Feed.TYPE_NOTE, refId, note));
                        }
                        // The checkbox is visible only for a stop and mStop is null otherwise, so
                        // general notes skip the toggle.
                        if (mStop != null && notified.isChecked() != mStop.isNotified())
                            activity.updateNotified(notified.isChecked(), mStop, mPhoneMenu);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
