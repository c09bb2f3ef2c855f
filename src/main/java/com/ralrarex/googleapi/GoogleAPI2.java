/*
 * Builds request URLs for the directions and geocode endpoints and fetches each one through the
 * single HTTP helper get. It then turns the JSON answer into route point lists, a DirectionResult
 * or an AddressResult. get returns null on a non-200 reply or any exception, and each parser
 * catches exceptions while reading the answer, so a malformed answer also ends as a logged null.
 * Route lines come from decodePolyline, and LatLng values go into queries only through format. No
 * state is kept between calls.
 */
package com.ralrarex.googleapi;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Blocking client of Google's directions and geocoding web services (call it off the UI thread).
 * Never throws; null when the service cannot be reached or answers nonsense.
 */
public class GoogleAPI2 {

	private static final String TAG = GoogleAPI2.class.getSimpleName();
	private static final String BASE_URL = "http://maps.googleapis.com/maps/api/";
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 20000;

	public GoogleAPI2() {
	}

	/**
	 * Driving route from the first to the last point through the others in their order. Element j
	 * is the road from point j to point j+1.
	 */
	public List<List<LatLng>> routeThroughPoints(List<LatLng> points) {
		// Fewer than two points cannot give both an origin and a destination.
		if (points == null || points.size() < 2)
			return null;
		StringBuilder waypoints = new StringBuilder();
		// Only the inner points become waypoints; e.g. 4 points give two waypoints joined as
		// "a|b", and the whole string is encoded as one parameter.
		for (int i = 1; i < points.size() - 1; i++) {
			if (waypoints.length() > 0)
				waypoints.append('|');
			waypoints.append(format(points.get(i)));
		}
		// Origin and destination are left unencoded because format produces only digits, '-', '.'
		// and ','.
		String query = "origin=" + format(points.get(0)) + "&destination=" + format(points.get(points.size() - 1))
				+ (waypoints.length() > 0 ? "&waypoints=" + encode(waypoints.toString()) : "") + "&mode=driving";
		JsonObject route = firstRoute(query);
		if (route == null)
			return null;
		try {
			List<List<LatLng>> legs = new ArrayList<List<LatLng>>();
			for (JsonElement leg : route.getAsJsonArray("legs")) {
				List<LatLng> line = new ArrayList<LatLng>();
				// Each leg's steps are stitched into one continuous line.
				for (JsonElement step : leg.getAsJsonObject().getAsJsonArray("steps")) {
					List<LatLng> part = decodePolyline(step.getAsJsonObject().getAsJsonObject("polyline").get("points").getAsString());
					// Neighbouring steps share their joining point, and dropping the repeat avoids
					// duplicate vertices; e.g. steps [A,B] and [B,C] give [A,B,C].
					if (!line.isEmpty() && !part.isEmpty() && line.get(line.size() - 1).equals(part.get(0)))
						part.remove(0);
					line.addAll(part);
				}
				legs.add(line);
			}
			return legs;
		} catch (Exception e) {
			Log.e(TAG, "routeThroughPoints: bad answer", e);
			return null;
		}
	}

	/** origin and destination as an address or "lat,lng". */
	public DirectionResult getDirections(String origin, String destination) {
		// Here origin and destination are free text, so both are URL-encoded.
		JsonObject answer = get("directions/json?origin=" + encode(origin) + "&destination=" + encode(destination) + "&mode=driving");
		if (answer == null)
			return null;
		try {
			String status = answer.get("status").getAsString();
			JsonArray routes = answer.getAsJsonArray("routes");
			// A non-OK status or an empty route list still yields a result carrying the status, so
			// callers can tell a service refusal from a failed request (null).
			if (!"OK".equals(status) || routes == null || routes.size() == 0)
				return new DirectionResult(status, null, 0, 0);
			JsonObject route = routes.get(0).getAsJsonObject();
			JsonArray legs = route.getAsJsonArray("legs");
			int distance = 0, duration = 0;
			// Distance and duration are added up over all legs. The points come from the route's
			// overview polyline, not from the per-step lines that routeThroughPoints uses.
			for (JsonElement leg : legs) {
				distance += leg.getAsJsonObject().getAsJsonObject("distance").get("value").getAsInt();
				duration += leg.getAsJsonObject().getAsJsonObject("duration").get("value").getAsInt();
			}
			return new DirectionResult(status,
					decodePolyline(route.getAsJsonObject("overview_polyline").get("points").getAsString()), distance, duration);
		} catch (Exception e) {
			Log.e(TAG, "getDirections: bad answer", e);
			return null;
		}
	}

	public AddressResult geocode(String address) {
		return toAddress(get("geocode/json?address=" + encode(address)));
	}

	public AddressResult reverseGeocode(LatLng latLng) {
		// A null position returns null without any request.
		return latLng == null ? null : toAddress(get("geocode/json?latlng=" + format(latLng)));
	}

	private AddressResult toAddress(JsonObject answer) {
		if (answer == null)
			return null;
		try {
			AddressResult result = new AddressResult(answer.get("status").getAsString());
			JsonArray results = answer.getAsJsonArray("results");
			// Same split as in getDirections: a status-only result when nothing matched, null only
			// on failure.
			if (!result.isOk() || results == null || results.size() == 0)
				return result;
			JsonObject first = results.get(0).getAsJsonObject();
			result.setFormattedAddress(first.get("formatted_address").getAsString());
			JsonObject location = first.getAsJsonObject("geometry").getAsJsonObject("location");
			result.setLatLng(new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble()));
			return result;
		} catch (Exception e) {
			Log.e(TAG, "geocode: bad answer", e);
			return null;
		}
	}

	private JsonObject firstRoute(String query) {
		JsonObject answer = get("directions/json?" + query);
		try {
			// Unlike getDirections, a non-OK status is only logged and the status itself is not
			// returned.
			if (answer == null || !"OK".equals(answer.get("status").getAsString())) {
				Log.w(TAG, "directions: no route");
				return null;
			}
			// Only the first route is used.
			return answer.getAsJsonArray("routes").get(0).getAsJsonObject();
		} catch (Exception e) {
			Log.e(TAG, "directions: bad answer", e);
			return null;
		}
	}

	private JsonObject get(String pathAndQuery) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(BASE_URL + pathAndQuery).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			// A non-200 reply is logged and its body is not read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, pathAndQuery + " answered HTTP " + con.getResponseCode());
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			// The bytes are decoded only after the whole body has been read, so a multi-byte
			// character split across reads stays intact. A body that is not a JSON object throws
			// here and ends in the catch.
			return JsonParser.parseString(new String(out.toByteArray(), "UTF-8")).getAsJsonObject();
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + pathAndQuery, e);
			return null;
		} finally {
			// Runs on every path, including the early non-200 return.
			if (con != null)
				con.disconnect();
		}
	}

	private static String format(LatLng p) {
		// Locale.US keeps a '.' decimal point on devices whose locale uses a comma, which would
		// break the "lat,lng" pair; e.g. 52.5 and 13.4 become "52.500000,13.400000".
		return String.format(Locale.US, "%.6f,%.6f", p.latitude, p.longitude);
	}

	private static String encode(String s) {
		try {
			// A null string is sent as an empty value.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Google's encoded polyline format: zig-zag, 5-bit chunks, 1e5 precision. */
	static List<LatLng> decodePolyline(String encoded) {
		List<LatLng> points = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		// Each pass reads one point as two deltas, latitude then longitude, and adds them to
		// running totals.
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					// Each character carries 5 bits plus 63, lowest chunk first. A chunk with bit
					// 0x20 set means more chunks follow.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// The low bit is the sign; e.g. 3 decodes to -2 and 4 decodes to 2.
				delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			// The totals count 1e-5 degrees, e.g. 3850000 becomes 38.5.
			points.add(new LatLng(lat / 1e5, lng / 1e5));
		}
		return points;
	}
}
