/*
 * Lists alerts in rows whose title text is bound by ArrayAdapter and whose icon comes from the
 * alert's URL through Picasso. When there is no URL, or while the image loads or if it fails, the
 * row shows a default drawable chosen per alert by AlertUtils. The list given to the constructor
 * is also kept so callers can check membership and read it back.
 */
package com.ralrarex.logistics.dashboard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ralrarex.logistics.R;
import com.ralrarex.logistics.util.AlertUtils;
import com.ralrarex.model.Alert;

import java.util.List;

public class AlertMessagesAdapter extends ArrayAdapter<Alert> {

    List<Alert> mAlerts;

    public AlertMessagesAdapter(Context context, List<Alert> objects) {
        // ArrayAdapter inflates alert_list_item for each row and writes the item's toString() into
        // alarmTitleTextView, so the title text is whatever Alert.toString() returns.
        super(context, R.layout.alert_list_item, R.id.alarmTitleTextView, objects);

        // Kept for contains and getAlerts.
        mAlerts = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View view;
        // super.getView reuses convertView when given and sets the title, so only the icon is
        // handled below.
        view = super.getView(position, convertView, parent);

        String iconUrl =  getItem(position).getUrl();
        if(iconUrl==null || iconUrl.isEmpty()){
            ImageView iconView = (ImageView) view.findViewById(R.id.alertIcon);
            // A recycled row may still be loading the icon of the alert it showed before.
            Picasso.with(getContext()).cancelRequest(iconView);
            iconView.setImageResource(AlertUtils.getDefaultIconId(getItem(position)));
        } else {
            // fit() scales the image to the ImageView's measured size, and the same default
            // drawable serves as placeholder and as error image.
            Picasso.with(getContext())
                    .load(iconUrl)
                    .fit()
                    .placeholder(AlertUtils.getDefaultIconId(getItem(position)))
                    .error(AlertUtils.getDefaultIconId(getItem(position)))
                    .into((ImageView)view.findViewById(R.id.alertIcon));

        }

        return view;
    }

    /**
     * Linear scan using Alert.equals, so the cost grows with list size and the result depends on
     * how Alert defines equality.
     */
    public boolean contains(Alert alert) {
        for (Alert item : mAlerts) {
            if (item.equals(alert))
                return true;
        }
        return false;
    }

    public List<Alert> getAlerts() {
        return mAlerts;
    }
}
