/*
 * Provides the map's routing controls: car, walk and transit buttons, a button that recenters the
 * map on the current location, and a list of turn-by-turn instructions with total distance and
 * duration. A button click picks a travel mode and calls drawRouting, which requests directions
 * between from and to through TBDataManager. When the reply arrives, the GoogleMapManager set by
 * setGoogleMap draws the polyline and hands the parsed routes to the listener from
 * directionInformationResponse, which fills the list through RoutingArrayAdapter. routeStatus and
 * routeMode carry the current selection between clicks, redraws and list toggles.
 */
package com.seltara.sections.map;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.data.googlemapmanager.DirectionInstructionData;
import com.elrevik.core.data.googlemapmanager.DirectionsData;
import com.elrevik.core.data.googlemapmanager.GoogleMapManager;
import com.google.android.gms.maps.model.LatLng;
import com.seltara.mobileapp.location.TBLocationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoutingOverlay extends RelativeLayout {
	private static final int view_layout = R.layout.routing_overlay;

	private static final int rRoutingLayout = R.id.routing_layout;
	private static final int rByCar = R.id.by_car;
	private static final int rByWalk = R.id.by_walk;
	private static final int rByTransit = R.id.by_transit;
	private static final int rRoutingListContainer = R.id.routing_list_container; 
	private static final int rDistance = R.id.distance;
	private static final int rDuration = R.id.duration;
	private static final int rDurationUnit = R.string.MyGuide_Text_Duration_Unit;
	private static final int rRoutingList = R.id.routing_list;
	private static final int rRoutingCell = R.layout.routing_table_cell;
	private static final int rRefreshButton = R.id.refresh_location;

	/**
	 * The active transport button; NONE means no list is showing, so the next click on any button
	 * fetches a route.
	 */
	enum ROUTE_SHOWING_STATUS {
		WALK, CAR, TRANSIT, NONE
	};

	RelativeLayout routingLayout;
	ImageButton btnCar, btnWalk, btnTransit;
	LinearLayout routingListContainer;
	TextView distance, duration;
	ListView routingList;
	ImageButton btnRefresh;
	private GoogleMapManager mapManager;
	private LatLng from, to;
	private int lineWidth = 6;
	private int lineColor = Color.RED;
	private Context mContext;
	private ROUTE_SHOWING_STATUS routeStatus = ROUTE_SHOWING_STATUS.NONE;
	/**
	 * The last requested travel mode, which toggleDrawRouting reuses to redraw the same kind of
	 * route.
	 */
	private GoogleMapManager.DIRECTION_MODE routeMode =
			GoogleMapManager.DIRECTION_MODE.WALK;

	public RoutingOverlay(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(view_layout, this, true);
		initView();
	}

	private void initView() {
		btnRefresh = (ImageButton) this.findViewById(rRefreshButton);
		routingLayout = (RelativeLayout) this.findViewById(rRoutingLayout);
		btnCar = (ImageButton) this.findViewById(rByCar);
		btnWalk = (ImageButton) this.findViewById(rByWalk);
		btnTransit = (ImageButton) this.findViewById(rByTransit);
		routingListContainer = (LinearLayout) this.findViewById(rRoutingListContainer);
		distance = (TextView) this.findViewById(rDistance);
		duration = (TextView) this.findViewById(rDuration);
		routingList = (ListView) this.findViewById(rRoutingList);

		btnCar.setOnClickListener(transportButtonListener(ROUTE_SHOWING_STATUS.CAR));
		btnWalk.setOnClickListener(transportButtonListener(ROUTE_SHOWING_STATUS.WALK));
		btnTransit.setOnClickListener(transportButtonListener(ROUTE_SHOWING_STATUS.TRANSIT));

		btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Recenters the map on the current fix, if TBLocationHelper has one; mapManager
				// must already be set through setGoogleMap.
				Location location = TBLocationHelper.getLocation();
				if (location != null)
					mapManager.moveTo(location, 500, 14.0f, true);
			}
		});
		routingList.setDivider(null);
	}

	/**
	 * Clicking a different mode maps the button to its DIRECTION_MODE, highlights it and requests
	 * a new route. Clicking the active mode again only hides the list and resets routeStatus to
	 * NONE, so a third click fetches again. routeStatus and routeMode are updated as soon as the
	 * request is sent, before any reply comes back.
	 */
	private OnClickListener transportButtonListener(final ROUTE_SHOWING_STATUS status) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (routeStatus != status) {
					GoogleMapManager.DIRECTION_MODE mode =
							GoogleMapManager.DIRECTION_MODE.WALK;
					
					if (status == ROUTE_SHOWING_STATUS.WALK) {
						mode = GoogleMapManager.DIRECTION_MODE.WALK;
					} else if (status == ROUTE_SHOWING_STATUS.CAR) {
						mode = GoogleMapManager.DIRECTION_MODE.DRIVE;
					} else if (status == ROUTE_SHOWING_STATUS.TRANSIT) {
						mode = GoogleMapManager.DIRECTION_MODE.TRANSIT;
					}
					transportButtonSelected(mode);
					drawRouting(from, to, mode, directionInformationResponse(),
							null, null);
					routeStatus = status;
					routeMode = mode;
				} else {
					toogleRoutingList(false);
				}
			}
		};
	}

	protected GoogleMapManager.MapDirectionListener directionInformationResponse() {
		return new GoogleMapManager.MapDirectionListener() {

			// Runs once the directions reply has been parsed. Each reply gets a fresh adapter and
			// list, so earlier instructions are dropped; rows are appended after setAdapter and
			// then published by notifyDataSetChanged.
			@Override
			public void getInformationData(List<DirectionsData> result) {
				ArrayList<DirectionInstructionData> arrayOfDirectionInstruction =
						new ArrayList<DirectionInstructionData>();
				
				RoutingArrayAdapter stringAdapter =
						new RoutingArrayAdapter(mContext,
								arrayOfDirectionInstruction);
				routingList.setAdapter(stringAdapter);
				stringAdapter.clear();
				for (DirectionsData direction : result) {
					// These are overwritten for each DirectionsData, so when there are several
					// routes the summary shows the last one.
					distance.setText(direction.distance);
					duration.setText(direction.duration + " "
							+ getResources().getString(R.string.MyGuide_Text_Duration_Unit));
					for (int j = 0; j < (direction.getCount()); j++) {
						DirectionInstructionData data =
								new DirectionInstructionData();
						// Strips HTML tags from the step text, so "Turn <b>left</b>" becomes "Turn
						// left".
						data.instruction =
								direction.getInstruction(j).replaceAll(
										"\\<[^>]*>", "");
						data.distance =
								direction.getInstructionDistance(j);
						data.duration =
								direction.getInstructionDuration(j);
						arrayOfDirectionInstruction.add(data);
					}
				}
				stringAdapter.notifyDataSetChanged();
				
				// The list is made visible only here, after a successful reply; toogleRoutingList
				// hides it again.
				routingListContainer.setVisibility(View.VISIBLE);
				routingList.setVisibility(View.VISIBLE);
			}

		};
	}

	/**
	 * Does nothing unless both endpoints are set. Otherwise it clears every polyline on the map
	 * and builds a Directions URL in the user's preferred language. On success, mapManager draws
	 * the route with lineWidth and lineColor and calls directionListener, and the raw response is
	 * then passed to apiResponseListener if one was given.
	 */
	public void drawRouting(
			LatLng startLocation,
			LatLng endLocation,
			final GoogleMapManager.DIRECTION_MODE directionMode,
			final GoogleMapManager.MapDirectionListener directionListener,
			final Response.Listener<Object> apiResponseListener, final Response.ErrorListener errorListener) {
		
		if (startLocation != null && endLocation != null) {
			mapManager.removeAllPolylines();

			String url =
					mapManager.getDirectionsUrl(startLocation, endLocation, directionMode,
							DCGlobal.DCLanguage.getLanguagePref(mContext));

			TBDataManager.callFullPathJSONObject(url, null,
					new Response.Listener<Object>() {

						@Override
						public void onResponse(Object response) {
							JSONObject result = (JSONObject) response;

							mapManager.handlingDirectionUrlJSONObject(result,
									directionListener, lineWidth, lineColor);

							if (apiResponseListener != null)
								apiResponseListener.onResponse(response);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Errors are forwarded when a listener is given. Both callers in this
							// class pass null, so the list is hidden and the mode reset instead.
							if (errorListener != null)
								errorListener.onErrorResponse(error);
							else
								toogleRoutingList(false);
						}

					}, this, null);
		}
	}

	/**
	 * Only false has an effect: it hides the list and its container and sets routeStatus to NONE.
	 * Passing true does nothing, because the directions callback is what shows the list.
	 */
	public void toogleRoutingList(Boolean isShow) {
		if (isShow == false) {
			routingListContainer.setVisibility(View.GONE);
			routingList.setVisibility(View.GONE);
			routeStatus = ROUTE_SHOWING_STATUS.NONE;
		}
	}

	/**
	 * Must be called before any button click, refresh or drawRouting, since all of them call
	 * mapManager directly.
	 */
	public void setGoogleMap(GoogleMapManager map) {
		this.mapManager = map;
	}

	public void setFrom(LatLng from) {
		this.from = from;
	}

	public void setTo(LatLng to) {
		this.to = to;
	}

	/**
	 * A null Location clears the start point, which makes drawRouting skip the request.
	 */
	public void setFrom(Location from) {
		if (from == null)
			this.from = null;
		else
			this.from = new LatLng(from.getLatitude(), from.getLongitude());
	}

	public void setTo(Location to) {
		this.to = new LatLng(to.getLatitude(), to.getLongitude());
	}

	public void toggleRouting(Boolean isRouting) {
		if (isRouting) {
			this.routingLayout.setVisibility(View.VISIBLE);
		} else {
			this.routingLayout.setVisibility(View.GONE);
		}
	}

	public int getRoutingLayoutVisibility() {
		return this.routingLayout.getVisibility();
	}

	public void toggleRefreshLocation(Boolean isRefresh) {
		if (isRefresh) {
			this.btnRefresh.setVisibility(View.VISIBLE);
		} else {
			this.btnRefresh.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Redraws the route for the last mode with the current from and to, but only while the
	 * instruction list is visible; after setFrom with a new position, for example, the route
	 * follows it.
	 */
	public void toggleDrawRouting() {
		if (routingListContainer.getVisibility() == View.VISIBLE) {
			drawRouting(from, to, routeMode, directionInformationResponse(),
					null, null);
		}
	}

	/**
	 * The selected mode's button is drawn fully opaque and the other two at 0.6 alpha.
	 */
	private void transportButtonSelected(GoogleMapManager.DIRECTION_MODE mode) {
		switch (mode) {
		case WALK:
			btnCar.setAlpha(0.6f);
			btnWalk.setAlpha(1.0f);
			btnTransit.setAlpha(0.6f);
			break;
		case DRIVE:
			btnCar.setAlpha(1.0f);
			btnWalk.setAlpha(0.6f);
			btnTransit.setAlpha(0.6f);
			break;
		case TRANSIT:
			btnCar.setAlpha(0.6f);
			btnWalk.setAlpha(0.6f);
			btnTransit.setAlpha(1.0f);
			break;
		}
	}

	/**
	 * Routing Instruction Array Adapter
	 */
	private class RoutingArrayAdapter extends ArrayAdapter<DirectionInstructionData> {
		private static final int rInstruction = R.id.routing_content;
		private static final int rDistance = R.id.instruction_distance;
		private static final int rDuration = R.id.instruction_duration;
		
		private TextView instructionTextView, distanceTextView, durationTextView;
		private ArrayList<DirectionInstructionData> data;

		public RoutingArrayAdapter(Context context, ArrayList<DirectionInstructionData> items) {
			super(context, 0, items);
			data = items;
		}

		/**
		 * Every row is disabled, so the instruction list is for display only and rows do not react
		 * to taps.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get the data item for this position
			DirectionInstructionData data = getItem(position);
			// Check if an existing view is being reused, otherwise inflate the view
			if (convertView == null) {
				// Rows are inflated with no parent and reused through convertView, and the three
				// view lookups are repeated on every call.
				convertView = LayoutInflater.from(getContext()).inflate(
						rRoutingCell, null);
			}
			// Lookup view for data population
			instructionTextView = (TextView) convertView.findViewById(rInstruction);
			distanceTextView = (TextView) convertView.findViewById(rDistance);
			durationTextView = (TextView) convertView.findViewById(rDuration);
			
			// Populate the data into the template view using the data object
			if (data.instruction != null)
				instructionTextView.setText(data.instruction);

			if (data.distance != null)
				distanceTextView.setText(data.distance);

			if (data.duration != null)
				durationTextView.setText(data.duration);

			// Return the completed view to render on screen
			return convertView;
		}
	}
}
