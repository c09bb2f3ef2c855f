package com.ralrarex.fragment;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.ralrarex.model.Feed;
import com.ralrarex.model.Stop;
import com.ralrarex.ontkernel.BaseActivity;
import com.ralrarex.ontkernel.FeedBaseAdapter;
import com.ralrarex.ontkernel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The feed list. It is created with the activity and gets every poll's feed whether or not it is
 * shown, so all state lives in fields. Poll items are kept as the same instances (a read mark set
 * on an item shows in the list, also after the item is resent); an item that replaces a kept one
 * (a stop's newer note, the server's copy of a local item) inherits its read mark.
 * Types 1 (message) and 2 (alert) are for the driver; type 20 (truck data) is kept apart for the
 * dashboard; a driver's note (40) replaces the earlier note of the same stop.
 */
public class FeedsFragment extends ListFragment {

    private final List<Feed> mFeeds = new ArrayList<Feed>();
    private String mLastCustomFeed;
    private Location mLocation;
    private FeedBaseAdapter mAdapter;

    private static final Comparator<Feed> NEWEST_FIRST = new Comparator<Feed>() {
        @Override
        public int compare(Feed a, Feed b) {
            long x = a.getTimeStamp() != null ? a.getTimeStamp().getTime() : 0;
            long y = b.getTimeStamp() != null ? b.getTimeStamp().getTime() : 0;
            return x < y ? 1 : (x > y ? -1 : 0);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.feeds_empty));
        mAdapter = new FeedBaseAdapter(getActivity(), mFeeds, (BaseActivity) getActivity());
        mAdapter.setLocation(mLocation);
        setListAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAdapter = null;
    }

    public void updateFeeds(List<Feed> pollFeed, Location current, List<Stop> tourStops) {
        if (current != null)
            mLocation = current;
        if (pollFeed != null) {
            for (Feed feed : pollFeed) {
                if (feed.getType() == Feed.TYPE_TRUCK_DATA)
                    mLastCustomFeed = feed.getMessage();
                else
                    merge(feed);
            }
        }
        refresh();
    }

    /**
     * Adds an item written on this device (note, text message).
     */
    public void addFeed(Feed feed) {
        merge(feed);
        refresh();
    }

    public Feed getLatestMessageForMe(List<Feed> pollFeed) {
        Feed latest = null;
        if (pollFeed != null) {
            for (Feed feed : pollFeed) {
                if (isForMe(feed) && isUnread(feed) && (latest == null || NEWEST_FIRST.compare(feed, latest) < 0))
                    latest = feed;
            }
        }
        return latest == null || indexOf(latest) < 0 ? latest : mFeeds.get(indexOf(latest));
    }

    public boolean hasUnreadMessegesForMe(List<Feed> pollFeed) {
        return hasUnread(pollFeed, Feed.TYPE_MESSAGE);
    }

    public boolean hasNewAlerts(List<Feed> pollFeed) {
        return hasUnread(pollFeed, Feed.TYPE_ALERT);
    }

    public List<Feed> getJobRequests(List<Feed> pollFeed) {
        List<Feed> result = new ArrayList<Feed>();
        if (pollFeed != null) {
            for (Feed feed : pollFeed) {
                if (feed.getType() == Feed.TYPE_JOB_REQUEST)
                    result.add(feed);
            }
        }
        return result;
    }

    /**
     * True while a message or alert for the driver is unread.
     */
    public boolean isRedIcon() {
        for (Feed feed : mFeeds) {
            if (isForMe(feed) && feed.getStatus() != 1)
                return true;
        }
        return false;
    }

    public Feed getStopNote(String stopId) {
        for (Feed feed : mFeeds) {
            if (feed.getType() == Feed.TYPE_NOTE && stopId.equals(feed.getRefID()))
                return feed;
        }
        return null;
    }

    /**
     * The message of the latest truck-data item (TruckInfo JSON), or null.
     */
    public String getLastCustomFeed() {
        return mLastCustomFeed;
    }

    public void resetLastCustomFeed() {
        mLastCustomFeed = null;
    }

    public void resetFeeds() {
        mFeeds.clear();
        mLastCustomFeed = null;
        refresh();
    }

    private static boolean isForMe(Feed feed) {
        return feed.getType() == Feed.TYPE_MESSAGE || feed.getType() == Feed.TYPE_ALERT;
    }

    private boolean hasUnread(List<Feed> pollFeed, int type) {
        if (pollFeed != null) {
            for (Feed feed : pollFeed) {
                if (feed.getType() == type && isUnread(feed))
                    return true;
            }
        }
        return false;
    }

    private boolean isUnread(Feed feed) {
        int i = indexOf(feed);
        return feed.getStatus() != 1 && (i < 0 || mFeeds.get(i).getStatus() != 1);
    }

    /**
     * The kept item that the given one repeats: same server ID, the local copy of the same text,
     * or for a stop note the note of the same stop ("0" = general notes, which stay separate).
     */
    private int indexOf(Feed feed) {
        for (int i = 0; i < mFeeds.size(); i++) {
            Feed kept = mFeeds.get(i);
            if (feed.getID() != 0 && kept.getID() == feed.getID())
                return i;
            if (kept.getType() != feed.getType() || !equal(kept.getRefID(), feed.getRefID()))
                continue;
            if (feed.getType() == Feed.TYPE_NOTE && !"0".equals(feed.getRefID())
                    || kept.getID() == 0 && kept.getMessage().equals(feed.getMessage()))
                return i;
        }
        return -1;
    }

    private void merge(Feed feed) {
        int i = indexOf(feed);
        if (i >= 0) {
            if (mFeeds.get(i).getStatus() == 1)
                feed.setStatus(1);
            if (feed.getID() != 0 && mFeeds.get(i).getID() == feed.getID())
                mFeeds.get(i).setStatus(feed.getStatus());
            else
                mFeeds.set(i, feed);
        } else {
            mFeeds.add(feed);
        }
        Collections.sort(mFeeds, NEWEST_FIRST);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private void refresh() {
        if (mAdapter != null) {
            mAdapter.setFeeds(mFeeds);
            mAdapter.setLocation(mLocation);
            mAdapter.notifyDataSetChanged();
        }
    }
}
