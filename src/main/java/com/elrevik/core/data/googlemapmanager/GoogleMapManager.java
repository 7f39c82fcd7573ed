/*
 * Wraps one GoogleMap so callers can add markers with attached data, move the camera and receive
 * marker and info-window events through their own listener interfaces. The class registers itself
 * as the map's listener and forwards each event to whichever caller listener was supplied. It also
 * builds Directions web service URLs. A caller downloads the JSON elsewhere and hands it to
 * handlingDirectionUrlJSONObject, which parses it on a background thread and draws a polyline on
 * the UI thread. State is shared across calls through markerHashMap, which links markers to caller
 * data, and polylines, which tracks drawn lines so they can be removed later.
 */
package com.elrevik.core.data.googlemapmanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.DiscoverHongKong.MyHKGuide.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.seltara.mobileapp.location.TBLocationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GoogleMapManager implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener,
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraChangeListener {

	/**
	 * Each value is turned into the Directions "mode" parameter by getDirectionsUrl.
	 */
	public enum DIRECTION_MODE {DRIVE, WALK, BICYCLE, TRANSIT}

	/**
	 * Title of the user-position marker that removeAllMarkers re-adds.
	 */
	public static final String USER_LOCATION = "You";
	private Activity activity;
	private GoogleMap gmMap;
	private GoogleMapMarkerListener googleMapMarkerListener;
	private GoogleMapInfoWindowListener googleMapInfoWindowListener;
	/**
	 * Holds only markers that were added with non-null data, so its values are never null.
	 */
	private HashMap<Marker, Object> markerHashMap;

	public GoogleMapManager(Activity activity, GoogleMap gmap, GoogleMapMarkerListener googleMapMarkerListener, GoogleMapInfoWindowListener googleMapInfoWindowListener) {
		this.activity = activity;
		this.gmMap = gmap;
		markerHashMap = new HashMap<Marker, Object>();

		// Marker and info-window callbacks are registered only when a listener is given; with
		// null, the map keeps its own default handling for those events.
		if (googleMapMarkerListener != null) {
			this.googleMapMarkerListener = googleMapMarkerListener;
			gmap.setOnMarkerClickListener(this);
			gmap.setOnMarkerDragListener(this);
		}

		if (googleMapInfoWindowListener != null) {
			this.googleMapInfoWindowListener = googleMapInfoWindowListener;
			gmap.setOnInfoWindowClickListener(this);
		}
		// Always registered, but onCameraChange does nothing.
		gmap.setOnCameraChangeListener(this);

		gmMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Only logs whether this cache file exists in the external cache directory; nothing else
		// depends on the check.
		File fileMapCache = new File(activity.getExternalCacheDir(), "cache_vts_com.DiscoverHongKong.MyHKGuide.0");
		if (fileMapCache.exists()) {
			Log.d(getClass().getName(), "map cache exist");
		} else {
			Log.d(getClass().getName(), "map cache unexist");
		}
	}

	//----------------------------------------------------------------------------------------------------------------
	public void setMap(GoogleMap gmap) {
		// Swaps only the reference; listeners stay registered on the previous map and
		// markerHashMap is kept, so call the listener setters again for the new map.
		this.gmMap = gmap;
	}

	public GoogleMap getMap() {
		return gmMap;
	}

	/**
	 * Lets a manager built with a null marker listener start forwarding click and drag events
	 * later.
	 */
	public void setMarkerListener(GoogleMapMarkerListener googleMapMarkerListener) {
		this.googleMapMarkerListener = googleMapMarkerListener;
		gmMap.setOnMarkerClickListener(this);
		gmMap.setOnMarkerDragListener(this);
	}

	public void setInfoWindowListener(GoogleMapInfoWindowListener googleMapInfoWindowListener) {
		this.googleMapInfoWindowListener = googleMapInfoWindowListener;
		gmMap.setOnInfoWindowClickListener(this);

	}
//----------------------------------------------------------------------------------------------------------------

	public void addMarker(Location location, String title, String snippet, Bitmap markerIcon, boolean showInfoWindow, boolean isDragable) {
		// Converts the Location to a LatLng and attaches no data, so this marker never enters
		// markerHashMap.
		LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
		addMarker(position, title, snippet, markerIcon, showInfoWindow, isDragable, null);
	}

	public void addMarker(Location location, String title, String snippet, Bitmap markerIcon, boolean showInfoWindow, boolean isDragable, Object markerInfoData) {
		LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
		addMarker(position, title, snippet, markerIcon, showInfoWindow, isDragable, markerInfoData);
	}

	public void addMarker(LatLng position, String title, String snippet, Bitmap markerIcon, boolean showInfoWindow, boolean isDragable) {
		addMarker(position, title, snippet, markerIcon, showInfoWindow, isDragable, null);
	}

	/**
	 * Every other addMarker overload ends here.
	 */
	public void addMarker(LatLng position, String title, String snippet, Bitmap markerIcon, boolean showInfoWindow, boolean isDragable, Object markerInfoData) {
		BitmapDescriptor bm = null;
		// A null bitmap falls back to the map's default pin.
		if (markerIcon == null)
			bm = BitmapDescriptorFactory.defaultMarker();
		else
			bm = BitmapDescriptorFactory.fromBitmap(markerIcon);
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.title(title).snippet(snippet).position(position)
				.icon(bm).draggable(isDragable);
		Marker marker = gmMap.addMarker(markerOption);

		// Markers without data are not stored, so getMarkerInfoData returns null for them and
		// showMarker cannot reach them.
		if (markerInfoData != null)
			markerHashMap.put(marker, markerInfoData);

		if (showInfoWindow)
			marker.showInfoWindow();
		else
			marker.hideInfoWindow();
	}

	/**
	 * Compares each stored value with equals, so several markers sharing equal data all toggle
	 * together; a null object matches none.
	 */
	public void showMarker(Boolean isShow, Object object) {
		Iterator<Marker> iterator = markerHashMap.keySet().iterator();
		while (iterator.hasNext()) {
			Marker marker = iterator.next();
			Object data = markerHashMap.get(marker);
			if (data.equals(object)) {
				if (isShow)
					marker.showInfoWindow();
				else
					marker.hideInfoWindow();
			}
		}
	}

	public Object getMarkerInfoData(Marker marker) {
		if (markerHashMap.containsKey(marker))
			return markerHashMap.get(marker);

		return null;
	}

	public void removeMarker(Marker marker) {
		// Drops the map entry before removing the marker from the map; a marker added without data
		// is simply not found in the map.
		markerHashMap.remove(marker);
		marker.remove();
	}

	public void removeAllMarkers() {
		// A fresh map forgets all data links. gmMap.clear() removes every marker and every drawn
		// polyline from the map.
		markerHashMap = new HashMap<Marker, Object>();
		gmMap.clear();
		//move to user location after clear all markers
		if (TBLocationHelper.getLocation() != null) {
			addMarker(
					TBLocationHelper.getLocation(),
					USER_LOCATION,
					null,
					BitmapFactory.decodeResource(activity.getResources(),
							R.drawable.icon_myguide_self_tap), false, false);
			moveTo(TBLocationHelper.getLocation(), 500, 13f, true);
		}
	}

	//----------------------------------------------------------------------------------------------------------------
	public void moveTo(Location location, int duration, float zoomLevel, boolean animate) {
		LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
		moveTo(position, duration, zoomLevel, animate);
	}

	/**
	 * Both overloads end here; duration is in milliseconds and is used only when animate is true.
	 */
	public void moveTo(LatLng position, int duration, float zoomLevel, boolean animate) {
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position, zoomLevel);
		if (animate) {
			// Both callbacks are empty, so nothing runs when the animation finishes or is
			// cancelled.
			gmMap.animateCamera(update, duration, new GoogleMap.CancelableCallback() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onFinish() {
				}
			});
		} else {
			// Jumps immediately; duration is ignored.
			gmMap.moveCamera(update);
		}
	}
//----------------------------------------------------------------------------------------------------------------

	public void setInfoWindow(GoogleMap.InfoWindowAdapter infoWindowAdapter) {
		gmMap.setInfoWindowAdapter(infoWindowAdapter);
	}

	//----Map camera listeners
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		googleMapMarkerListener.onClick(marker);
		// Returning false lets the map also run its default marker-click behaviour after the
		// caller's listener has run.
		return false;
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		googleMapMarkerListener.onDrag(marker);
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		googleMapMarkerListener.onDragEnd(marker);
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		googleMapMarkerListener.onDragStart(marker);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		googleMapInfoWindowListener.onClick(marker);
	}

	//----------------------------------------------------------------------------------------------------------------
	public String getDirectionsUrl(LatLng origin, LatLng dest, DIRECTION_MODE mode, int language) {

		// Origin of route
		String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

		// Destination of route
		String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

		// Sensor enabled
		String sensor = "sensor=false";

		// Building the mode
		String mode_key = "TRANSIT";
		// For example, WALK gives "mode=walking" and BICYCLE gives "mode=bicycling".
		switch (mode) {
			case BICYCLE:
				mode_key = "bicycling";
				break;
			case DRIVE:
				mode_key = "driving";
				break;
			case TRANSIT:
				mode_key = "transit";
				break;
			case WALK:
				mode_key = "walking";
				break;
		}
		mode_key = "mode=" + mode_key;

		// Current time in whole seconds, sent so the service plans from now.
		long timestamp_key = System.currentTimeMillis() / 1000;
		String time_key = "departure_time=" + timestamp_key;

		String language_key = "en";
		// 0 gives "en", 1 gives "zh-HK" and 2 gives "zh-CN"; any other number keeps "en". For
		// example, language 1 with WALK yields
		// "...&mode=walking&language=zh-HK&departure_time=<seconds>".
		switch (language) {
			case 0:
				language_key = "en";
				break;
			case 1:
				language_key = "zh-HK";
				break;
			case 2:
				language_key = "zh-CN";
				break;
		}
		language_key = "language=" + language_key;

		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + mode_key + "&" + language_key + "&" + time_key;

		// Output format
		String output = "json";

		// Building the url to the web service; the setting "tb.directions.domain" points a run at a
		// server on this machine.
		String url = System.getProperty("tb.directions.domain", "https://maps.googleapis.com")
				+ "/maps/api/directions/" + output + "?" + parameters;

		return url;
	}

	/**
	 * Builds a new ParserTask on each call, because an AsyncTask instance can run only once. Width
	 * and "color size" are passed straight through as the polyline's width and color int.
	 */
	public void handlingDirectionUrlJSONObject(JSONObject jsonData, MapDirectionListener listener, int polyLineWidthSize, int polyLineColorSize) {
		ParserTask parserTask = new ParserTask();

		parserTask.listener = listener;
		parserTask.setLineProperties(polyLineWidthSize, polyLineColorSize);

		parserTask.execute(jsonData);
	}

	public interface MapDirectionListener {
		public void getInformationData(List<DirectionsData> getData);
	}

	/**
	 * Parses directions JSON off the UI thread, then reports the routes and draws one polyline on
	 * the UI thread.
	 */
	private class ParserTask extends AsyncTask<JSONObject, Integer, List<DirectionsData>> {

		public MapDirectionListener listener;
		int lineWidth, lineColor;

		public void setLineProperties(int polyLineWidthSize, int polyLineColorSize) {
			lineWidth = polyLineWidthSize;
			lineColor = polyLineColorSize;
		}

		/**
		 * Parses only the first JSON object passed. Any exception, including a parse failure, is
		 * printed and leaves the result null.
		 */
		@Override
		protected List<DirectionsData> doInBackground(JSONObject... jObject) {
			List<DirectionsData> routes = null;


			try {
				JSONObject jsonData = jObject[0];
				DirectionsJSONParser parser = new DirectionsJSONParser();

				// Starts parsing data
				routes = parser.parse(jsonData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return routes;
		}

		// Executes in UI thread, after the parsing process
		@Override
		protected void onPostExecute(List<DirectionsData> result) {
			// The listener is called before any drawing, and it also receives null when parsing
			// failed.
			if (listener != null)
				listener.getInformationData(result);

			// Parsing failed, nothing to draw
			if (result == null)
				return;

			// Traversing through all the routes
			PolylineOptions lineOptions = null;

			for (int i = 0; i < result.size(); i++) {
				ArrayList<LatLng> points = new ArrayList<LatLng>();
				lineOptions = new PolylineOptions();

				// Fetching i-th route
				List<HashMap<String, String>> path = result.get(i).path;
				List<String> arrInstructions = result.get(i).html_instructions;
				for (int j = 0; j < arrInstructions.size(); j++) {
				}
				// Fetching all the points in i-th route
				for (int j = 0; j < path.size(); j++) {
					HashMap<String, String> point = path.get(j);

					// Each point needs "lat" and "lng" strings; a missing or malformed value makes
					// parseDouble throw here on the UI thread.
					double lat = Double.parseDouble(point.get("lat"));
					double lng = Double.parseDouble(point.get("lng"));
					LatLng position = new LatLng(lat, lng);

					points.add(position);
				}
				// Adding all the points in the route to LineOptions
				lineOptions.addAll(points);
				// lineOptions is rebuilt for every route, so only the values set on the final
				// iteration reach the map.
				lineOptions.width(lineWidth);
				lineOptions.color(lineColor);
			}

			// Null when the result list is empty, in which case nothing is drawn.
			if (lineOptions != null)
				//--Drawing polyline in the Google Map for the last route
				polylines.add(gmMap.addPolyline(lineOptions));
		}
	}

	/**
	 * Every polyline this manager draws is added here so removeAllPolylines can find it.
	 */
	List<Polyline> polylines = new ArrayList<Polyline>();

	/**
	 * Removes each tracked polyline from the map; the list itself is not emptied.
	 */
	public void removeAllPolylines() {
		Iterator<Polyline> iterator = polylines.iterator();
		while (iterator.hasNext()) {
			iterator.next().remove();
		}
	}

}
