/*
 * Binds a list of Feed items to rows inflated from R.layout.feed, reusing row views through a
 * ViewHolder kept in the view tag. Each row shows a title and a message, which is replaced by a
 * voice-message label when the text holds an mp4 link. It also shows an age or distance text
 * computed against the last location given to setLocation, and a read-status tick for messages
 * only. Icons start as a local resource; when the feed has a URL, Picasso loads the image and
 * CircleTransformation cuts it into a ringed circle.
 */
package com.ralrarex.ontkernel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.ralrarex.model.Feed;

import java.util.List;

/**
 * Feed for passing Message,Announcement and Events to the driver
 */
public class FeedBaseAdapter extends BaseAdapter {

	private static final String INTENT_ACTION_START_MN = "android.intent.action.navigon.START_PUBLIC";

	/**
	 * Static, so every adapter instance reads the same list; constructing another adapter or
	 * calling setFeeds on any one replaces the rows of all.
	 */
	private static List<Feed> feedsList;
	private LayoutInflater mInflater;
	private AppSettings mSettings;

	/**
	 * Null until setLocation is called, and passed as is to Feed.getFromattedAge.
	 */
	private Location mLocation;

	protected Context ctx;

	/**
	 * parent supplies both the settings and the Context that Picasso uses for icon loading.
	 */
	public FeedBaseAdapter(Context context, List<Feed> results, BaseActivity parent) {
		feedsList = results;

		ctx = context;

		mInflater = LayoutInflater.from(context);
		mSettings = parent.mSettings;
		this.mParent = parent;
	}

	@Override
	public int getCount() {
		return feedsList.size();
	}

	@Override
	public Object getItem(int position) {
		return feedsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setFeeds(List<Feed> feeds) {
		// Does not call notifyDataSetChanged, so the caller must do so for the list to redraw.
		feedsList = feeds;
	}

	public void setLocation(Location location) {
		mLocation = location;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A null convertView means no row is being recycled: inflate one and cache its child views
		// in the tag. Otherwise reuse the cached holder.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.feed, null);

			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.txtMessage = (TextView) convertView.findViewById(R.id.message);
			holder.txtTime = (TextView) convertView.findViewById(R.id.time_or_distance);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.feed_image);
			holder.imgStatus = (ImageView) convertView.findViewById(R.id.img_read);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		final Feed currentFeed = feedsList.get(position);

		if (currentFeed != null) {
			holder.txtTitle.setText(currentFeed.getTitle(ctx));
			// Both substrings must appear; for example, a message holding an http link ending in
			// .mp4 shows the voice-message label instead of the URL.
			if (currentFeed.getMessage().contains(".mp4") && currentFeed.getMessage().contains("http")) {
				holder.txtMessage.setText(ctx.getResources().getString(R.string.voice_message_title));
			} else {
				holder.txtMessage.setText(currentFeed.getMessage());
			}

			holder.txtTime.setText(currentFeed.getFromattedAge(convertView.getContext(), mLocation));

			String iconUrl = currentFeed.getIconURL();

			// Setting the local icon first means a recycled row does not keep showing the previous
			// feed's image while Picasso loads.
			holder.imgIcon.setImageResource(currentFeed.getIconResource());

			if (iconUrl != null && iconUrl.length() > 0) {
				Picasso.with(mParent).load(iconUrl).placeholder(currentFeed.getIconResource()).transform(new CircleTransformation()).into(holder.imgIcon);
			} else {
				// A recycled row may still wait for the icon of the feed it showed before.
				Picasso.with(mParent).cancelRequest(holder.imgIcon);
			}

			if (currentFeed.isMessage()) {
				// Status 1 shows the green tick; any other value shows the grey one.
				holder.imgStatus.setImageResource(currentFeed.getStatus() == 1 ? R.drawable.check_status_green : R.drawable.check_status_grey);
			} else {
				// Non-message feeds clear the image, so the tick from a recycled message row does
				// not remain.
				holder.imgStatus.setImageDrawable(null);
			}
		}

		return convertView;
	}

	static class ViewHolder {
		TextView txtTitle;
		TextView txtMessage;
		TextView txtTime;
		ImageView imgIcon;
		ImageView imgStatus;
	}

	private BaseActivity mParent;

	public class CircleTransformation implements Transformation {

		@Override
		public Bitmap transform(Bitmap source) {
			int size = ctx.getResources().getDimensionPixelSize(R.dimen.feed_icon_width);
			int circleRadius = ctx.getResources().getDimensionPixelSize(R.dimen.feed_icon_circle_radius);
			int circleRingWidth = ctx.getResources().getDimensionPixelSize(R.dimen.feed_icon_ring_width);
			// Example with size 48, radius 22 and ring width 2 px: circleWidth is 20, the source
			// is scaled to 40x40, and a white disc of radius 22 is drawn at (24,24). The canvas
			// then shifts by 24 - 20 = 4, so the image disc of radius 20 lands centred at (24,24)
			// and leaves a 2 px white ring.
			int circleWidth = circleRadius - circleRingWidth;

			Bitmap output = Bitmap.createBitmap(size, size, source.getConfig());

			Bitmap circularsource = Bitmap.createScaledBitmap(source, circleWidth * 2, circleWidth * 2, false);
			Canvas canvas = new Canvas(output);

			final int color = Color.WHITE;
			final Paint paint = new Paint();

			paint.setColor(color);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawCircle(size / 2.0f, size / 2.0f, circleRadius, paint);
			 
			float difference =  size / 2.0f - circleWidth;
			canvas.translate(difference, difference);
			 
			
			final BitmapShader shader = new BitmapShader(circularsource, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			// After the translate, the shader's origin matches the scaled image's top-left corner,
			// so the image fills the disc.
			canvas.drawCircle(circleWidth, circleWidth, circleWidth, paint);
			
			// Picasso expects a transformation that returns a new bitmap to recycle the source.
			// The scaled copy is freed too, since output already holds the drawn pixels.
			source.recycle();
			circularsource.recycle();
			return output;
		}

		@Override
		public String key() {
			// Picasso includes this key in its cache key, so circled icons are cached apart from
			// plain ones.
			return "circle";
		}
	}
}
