/*
 * Adapter that turns navigation drawer items into list rows. The constructor keeps only the items
 * that are visible at that moment. The item ID of each row is the item's code, so a click listener
 * can act on the code without looking up the position. Each row shows the item's icon and its
 * title resource, inflated from drawer_list_item and reused when the list passes in an old view.
 */
package com.ralrarex.ontkernel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarex.ontkernel.navdrawer.NavDrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer rows for the items visible when the adapter is built. Visibility changes later need a new
 * adapter; the item ID of a row is the item's code.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * A private copy of the filtered items, so later changes to the caller's list do not change
     * the rows.
     */
    private List<NavDrawerItem> mItems = new ArrayList<NavDrawerItem>();

    public NavDrawerListAdapter(Context context, List<NavDrawerItem> items) {
        mContext = context;
        for (NavDrawerItem item : items) {
            if (item.isVisible())
                mItems.add(item);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The code is used instead of the position, so the ID stays the same even when hidden
        // items shift the positions.
        return mItems.get(position).getCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both fields are set again below, so no value is left
        // over from the item the row showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_item, parent, false);
        }
        NavDrawerItem item = mItems.get(position);
        ((ImageView) convertView.findViewById(R.id.drawer_icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.drawer_title)).setText(mContext.getString(item.getTitle()));
        return convertView;
    }
}
