/*
 * Shows a check list for editing inside CheckListActivity and saves it. onAttach reads the
 * CheckList parcel from the activity's intent, and onViewCreated binds the views, registers for
 * EventBus events and hands the items to a CheckListAdapter. When the adapter posts a
 * CheckListCompletedEvent, onEvent runs saveCheckList. That method sends the serialized list as a
 * DriverDataRequest on a background thread and closes the activity once the request returns.
 */
package com.ralrarex.logistics.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.ui.activities.CheckListActivity;
import com.ralrarex.logistics.ui.activities.CheckListAdapter;
import com.ralrarex.logisticsapi.CheckItem;
import com.ralrarex.logisticsapi.CheckList;
import com.ralrarex.model.LoginResult;
import com.ralrarex.ontkernel.DriverDataRequest;
import com.ralrarex.ontkernel.tour_db.ONT_DataSource;
import com.ralrarex.utils.FormatUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

public class CheckListFragment extends Fragment {

    private static final String TAG = CheckListFragment.class.getName();

    @InjectView(android.R.id.list)
    ListView mList;
    @InjectView(R.id.progress)
    ProgressBar mProgress;
    Button mBackButton;
    private CheckListAdapter adapter;
    private CheckList mCheckList;

    public static CheckListFragment newInstance() {
        return new CheckListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read here so mCheckList is set before onViewCreated calls init, which dereferences it.
        mCheckList = activity.getIntent().getParcelableExtra(CheckListActivity.EXTRA_CHECK_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        return inflater.inflate(R.layout.checklist_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        // This registration is paired with the unregister in onDestroyView, so the fragment
        // receives events while its view exists, also after a pause and resume.
        EventBus.getDefault().register(this);
        init();
        String title = getActivity().getIntent().getStringExtra(CheckListActivity.EXTRA_TITLE);
        // Keeps the first half of the title, rounded down, and appends "..."; a 9-character title
        // keeps 4 characters.
        title = title.substring(0,(title.length() / 2));
        title = title + "...";
        getActivity().setTitle(title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        // The adapter writes the answers into the CheckItem objects returned by getItems.
        adapter = new CheckListAdapter(getActivity(), mCheckList.getItems());
        mList.setAdapter(adapter);
    }


    public void saveCheckList() {
        // Touches a view, so this must run on the main thread; the adapter posts its event from
        // the editor callback, which runs there.
        mProgress.setVisibility(View.VISIBLE);

        final ONT_DataSource mTDS = ONT_DataSource.getInstance(getActivity());

        final LoginResult loginResult = mTDS.getLoginResult();
        final DriverDataRequest ddr = new DriverDataRequest();
        // Tags the request with the logged-in account's GUID and id, and refId ties it to the
        // check list's task.
        ddr.accountGUID = loginResult.getAccountGuid();
        ddr.accountId = loginResult.getAccountID();
        ddr.type = 126;
        ddr.refId = mCheckList.getTaskId();
        ddr.content = mCheckList.toJson();
        ddr.timeStamp = FormatUtils.formatDate(System.currentTimeMillis());

        // The push runs off the main thread, and the activity is finished from that thread once
        // pushDriverDataRequest returns. The progress bar stays visible until then. The activity
        // is taken now, as the fragment may be detached by the time the push returns.
        final Activity activity = getActivity();
        final Thread thread = new Thread(new Runnable() { @Override public void run() {
            mTDS.pushDriverDataRequest(ddr);
            activity.finish();
        }
        });
        thread.start();

    }

    /**
     * EventBus finds this handler by its name and event type and, by default, calls it on the
     * posting thread. The event's own list is not read; the save always uses mCheckList.
     */
    public void onEvent(CheckListCompletedEvent event) {
        saveCheckList();
    }

    @Data
    @AllArgsConstructor
    public static class CheckListCompletedEvent {
        private final List<CheckItem> checklist;
    }
}
