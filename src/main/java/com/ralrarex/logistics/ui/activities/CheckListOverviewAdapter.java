/*
 * Read-only summary of a check list that shows caption and value only for answered items. A BOOL
 * item counts as answered when its value is "OK", ignoring case, and any other type when its value
 * is non-empty. Every other item is rendered as a list_null_item row instead.
 */
package com.ralrarex.logistics.ui.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrarex.logistics.R;
import com.ralrarex.logisticsapi.CheckItem;

import java.util.List;

public class CheckListOverviewAdapter extends BaseAdapter {

    private List<CheckItem> mCheckItems;
    private LayoutInflater mInflater;

    public CheckListOverviewAdapter(Context context, List<CheckItem> checkItems) {
        this.mCheckItems = checkItems;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            count = mCheckItems.size();
        } catch (Exception e) {
        }
        return count;
    }

    @Override
    public CheckItem getItem(int position) {

        return mCheckItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled list_null_item view has no label or value, so it is not reused.
        if (convertView == null || convertView.findViewById(R.id.label) == null) {
            view = mInflater.inflate(R.layout.check_list_overview_item, parent, false);
        } else {
            view = convertView;
        }
        TextView label = ButterKnife.findById(view, R.id.label);
        TextView value = ButterKnife.findById(view, R.id.value);

        CheckItem item = getItem(position);

        // && binds before ||, so the test reads (BOOL and OK) or (not BOOL and non-empty): a BOOL
        // "NOK" and a text "" are both replaced, while a text "12" is shown.
        if (item.getType().equalsIgnoreCase("BOOL") &&
                (item.getValue() != null && item.getValue().equalsIgnoreCase("OK"))
                || !item.getType().equalsIgnoreCase("BOOL") && item.getValue() != null && item
                .getValue().length() != 0) {
            label.setText(item.getCaption());
            value.setText(item.getValue());
        } else {
            view.setVisibility(View.INVISIBLE);
            // Inflated without a parent and returned in place of the row, so unanswered items take
            // the list_null_item layout, which the recycling check above will not reuse.
            view = mInflater.inflate(R.layout.list_null_item, null);
        }

        return view;
    }
}
