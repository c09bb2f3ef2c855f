/*
 * Fills a list of shipments: each row shows a status icon, the pickup address and getWindowStartA
 * formatted to local time. Row views are recycled, with their child views cached in a ViewHolder
 * stored as the view's tag.
 */
package com.ralrarex.ontkernel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarex.model.Shipment;
import com.ralrarex.utils.FormatUtils;

import java.util.List;

public class ShipmentBaseAdapter extends BaseAdapter
{

	private Context ctx;
	private List<Shipment> mShipments;

	/**
	 * The list is kept by reference; getCount and getView read it directly, so it must not be
	 * null.
	 */
	public ShipmentBaseAdapter(Context ctx, List<Shipment> shipmentList)
	{
		this.ctx = ctx;
		mShipments = shipmentList;
	}

	@Override
	public int getCount()
	{
		return mShipments.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mShipments.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position is used as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			// Inflated without a parent, so the layout root's own layout params are not applied.
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.shipment_item, null);
			holder = new ViewHolder();
			holder.imgStatus = (ImageView) convertView
					.findViewById(R.id.shipment_status);
			holder.txtAddress =  (TextView) convertView
					.findViewById(R.id.txt_pickup_place);
			holder.txtTime =  (TextView) convertView
					.findViewById(R.id.txt_pickup_time);
			
			convertView.setTag(holder);
		}
		else
		{
			// Recycled rows reuse their cached holder, which avoids repeated findViewById calls.
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		Shipment shipment = mShipments.get(position);
		
		holder.imgStatus.setImageResource(shipment.getStatusResource());
		holder.txtAddress.setText(shipment.getPickupAddress());
		holder.txtTime.setText(FormatUtils.formatDateTimeToLocal(shipment.getWindowStartA()));
		
		return convertView;
	}
	
	/**
	 * Replaces the list only; the view shows it after notifyDataSetChanged is called.
	 */
	public void setShipments(List<Shipment> shipmentList)
	{
		this.mShipments = shipmentList;
	}


	static class ViewHolder
	{
		TextView txtTime;
		TextView txtAddress;
		ImageView imgStatus;
	}

}
