package com.ralrarex.fragment;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.ralrarex.ontkernel.R;

/**
 * The custom title of this package's dialogs (alert_dialog_title): the title text, no warning, and a
 * close button that dismisses the dialog.
 */
final class DialogTitle {

    private DialogTitle() {
    }

    static View create(final DialogFragment fragment, CharSequence title) {
        View titleView = View.inflate(fragment.getActivity(), R.layout.alert_dialog_title, null);
        ((TextView) titleView.findViewById(R.id.title)).setText(title);
        titleView.findViewById(R.id.warning).setVisibility(View.GONE);
        titleView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
            }
        });
        return titleView;
    }
}
