package com.ralrarex.logistics.ui.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.TouchInterceptor;
import com.ralrarex.model.Stop;

import java.util.List;

/**
 * Drag-and-drop reordering of a tour's stops. The adapter works on an array copy made by
 * toArray(), so reordering never changes the caller's List.
 */
public class EditTourBaseAdapter extends BaseAdapter {

	// Instances
	private Object[] mStopList;
	private LayoutInflater mInflater;
	private boolean mFirstHasJobs = true;
	private boolean mLastHasJobs = true;

    public TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener()
    {
        // Moves the stop at from to index to and shifts the stops in between one place back toward
        // from. For example, moving from 1 to 3 turns [A,B,C,D] into [A,C,D,B].
        public void drop(int from, int to)
        {

            System.out.println("Droplisten from:"+from+" to:"+to);
            //dragging down or up?
            int dir = (from <= to ? 1 : -1);

            //remember the moved element
            Object o  = mStopList[from];

            // Ending on i != to lets one loop handle both directions. When from equals to, nothing
            // moves.
            for (int i = from; i != to; i+=dir) {
                mStopList[i] = mStopList[i + dir];
            }

            //put the moved element back into place
            mStopList[to] = o;

            notifyDataSetChanged();
        }
    };

	static class ViewHolder
	{
		TextView txtName;
		TextView txtCity;
		TextView txtNumber;
	}

	public EditTourBaseAdapter(Context context, List<Stop> list, boolean firstHasJobs, boolean lastHasJobs)
	{
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mStopList = list.toArray();
		mInflater = LayoutInflater.from(context);
		mFirstHasJobs = firstHasJobs;
		mLastHasJobs = lastHasJobs;
	}

	/**
	 * The number of items in the list is determined by the number of items in our array.
	 */
	public int getCount()
	{
		return mStopList.length;
	}

	/**
	 * Since the data comes from an array, just returning the element at the index works here.
	 */
	public Object getItem(int index)
	{
		return mStopList[index];
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Make a view to hold each row.
	 *
	 * @param position - The position of the item within the adapter's data set of the item whose view we want.
	 * @param convertView - The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
	 * @param parent - The parent that this view will eventually be attached to.
	 */
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		ViewHolder holder;
		// Views are looked up only when a row is newly inflated. Recycled rows take their holder
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.edit_tour_stop, null);

			holder = new ViewHolder();

			holder.txtName = (TextView)convertView.findViewById(R.id.name);
			holder.txtCity = (TextView)convertView.findViewById(R.id.city);
			holder.txtNumber = (TextView)convertView.findViewById(R.id.number_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.txtName.setText(((Stop)mStopList[position]).getName());
		holder.txtCity.setText(((Stop) mStopList[position]).getLocation().getCity());

		// && binds tighter than ||. The first and last rows show no number when the constructor
		// flags say their stop has no jobs, and all other rows show the stop's sort order.
		if (position <= 0 && !mFirstHasJobs || position >= (mStopList.length - 1) && !mLastHasJobs) {
			holder.txtNumber.setText("");
		} else {
			holder.txtNumber.setText(Integer.toString(((Stop) mStopList[position]).getSortOrder()));
		}


		holder.txtNumber.setBackgroundResource(((Stop) mStopList[position]).getCompleted() ?
				R.drawable.circle_green : R.drawable.circle);

		return convertView;
	}

	/**
	 * Lists the stop IDs in the current display order, each followed by ", ", so the result ends
	 * with a trailing separator, e.g. "4, 7, 2, ".
	 */
	public String getNewOrder() {
		StringBuilder ids = new StringBuilder();

		for (int i = 0; i < mStopList.length; i++) {
			ids.append(((Stop)mStopList[i]).getID());
			ids.append(", ");
		}

		return ids.toString();
	}

	/**
	 * Returns true as soon as any stop has a lower sort order than the one before it, so equal
	 * neighbours count as unchanged. With fewer than two stops, the result is false.
	 */
	public boolean orderChanged() {
		boolean rc = false;

		for (int i = 1; i < mStopList.length; i++) {
			if(((Stop) mStopList[i]).getSortOrder() < ((Stop) mStopList[i - 1]).getSortOrder()) {
				rc = true;
                break;
			}
		}

		return rc;
	}
}
