package com.elrevik.core.data.googlemapmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a directions response ("routes", each with "legs" of "steps") into one DirectionsData per
 * route: the decoded path points, each step's instruction, distance and duration, and the route's
 * distance text and duration in whole minutes.
 */
public class DirectionsJSONParser {

	public List<DirectionsData> parse(JSONObject jObject) throws JSONException {
		List<DirectionsData> routes = new ArrayList<DirectionsData>();
		JSONArray jRoutes = jObject.getJSONArray("routes");
		for (int i = 0; i < jRoutes.length(); i++) {
			DirectionsData data = new DirectionsData();
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			int seconds = 0;
			int meters = 0;
			for (int j = 0; j < jLegs.length(); j++) {
				JSONObject leg = jLegs.getJSONObject(j);
				JSONObject legDistance = leg.getJSONObject("distance");
				meters += legDistance.getInt("value");
				data.distance = j == 0 ? legDistance.getString("text")
						: formatDistance(meters, legDistance.getString("text"));
				seconds += leg.getJSONObject("duration").getInt("value");
				JSONArray jSteps = leg.getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					JSONObject step = jSteps.getJSONObject(k);
					data.html_instructions.add(step.optString("html_instructions"));
					data.instruction_distance.add(step.getJSONObject("distance").getString("text"));
					data.instruction_duration.add(step.getJSONObject("duration").getString("text"));
					data.addCount();
					for (double[] point : decodePoly(step.getJSONObject("polyline").getString("points"))) {
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("lat", Double.toString(point[0]));
						hm.put("lng", Double.toString(point[1]));
						data.path.add(hm);
					}
				}
			}
			data.duration = Integer.toString(Math.round(seconds / 60f));
			routes.add(data);
		}
		return routes;
	}

	private String formatDistance(int meters, String legText) {
		if (legText.endsWith(" mi") || legText.endsWith(" ft")) {
			return String.format(Locale.US, "%.1f mi", meters / 1609.344);
		}
		return String.format(Locale.US, "%.1f km", meters / 1000.0);
	}

	/**
	 * Decodes an encoded polyline: each value is a signed delta in 1e-5 degrees, written in 5-bit
	 * chunks offset by 63, with 0x20 marking that another chunk follows.
	 */
	private List<double[]> decodePoly(String encoded) {
		List<double[]> poly = new ArrayList<double[]>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int n = 0; n < 2; n++) {
				int b, shift = 0, result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				delta[n] = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			}
			lat += delta[0];
			lng += delta[1];
			poly.add(new double[] { lat / 1E5, lng / 1E5 });
		}
		return poly;
	}
}
