/*
 * Loads the details of one POI address, from the GetPoiDetails API when the network is connected
 * and from the local database otherwise, and draws them in showDetails. showDetails then starts
 * two more lookups, the POI's other addresses and nearby places of its category, each online or
 * offline by the same network check. Their online callbacks draw only while the fragment is still
 * added. setData must be called before viewDidLoad.
 */
package com.seltara.sections.poi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.CategoryData;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.ui.TBNetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one POI address (GetPoiDetails online, the local database offline): photo, name and
 * facts, one accreditation cell per award in its sub-categories, a QTS cell for each of its other
 * addresses, a wishlist toggle and the nearby places of its category.
 */
public class PoiFragment extends AbstractFragment {

	private static final int view_layout = R.layout.poi_fragment;
	private static final int rBackImage = R.drawable.icon_titlebar_back_grey;
	private static final int rUnknownErrorMessage = R.string.General_Alert_TryAgain_Unknown;

	/**
	 * Set by setData. poiAddressId is compared, ignoring case, with each address and nearby POI so
	 * this one can be left out, and it is also the wishlist key.
	 */
	private String poiId, poiAddressId;
	/**
	 * The details last drawn; addToWishList is given this whole object.
	 */
	private JSONObject poiData;

	public void setData(String poiId, String poiAddressId) {
		this.poiId = poiId;
		this.poiAddressId = poiAddressId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);
	}

	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
		// Set before the load starts, so the bar is ready while the loading dialog shows.
		initActionBar();
		// The network check picks the source once; the offline path draws at once, with no loading
		// dialog.
		if (DCGlobal.DCData.isNetworkConnected(getActivity())) {
			JSONObject params = new JSONObject();
			try {
				params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
				params.put("PoiId", poiId);
				params.put("PoiAddressId", poiAddressId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each of the three callbacks hides this dialog.
			Global.DCDialog.showLoadingDialog(getActivity());
			TBDataManager.callOnlineAPI("GetPoiDetails", params, new TBResponse() {
				@Override
				public void onResponse(JSONObject response) {
					Global.DCDialog.hideLoadingDialog();
					JSONObject details = response.optJSONObject("PoiDetails");
					// isAdded keeps a reply that arrives after the fragment has gone from drawing,
					// since showDetails uses getView. A reply without PoiDetails draws nothing and
					// shows no error.
					if (details != null && isAdded()) {
						try {
							// Online details carry the title under "Name".
							details.put("PoiName", details.optString("Name"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showDetails(details);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					Global.DCDialog.hideLoadingDialog();
					Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
				}

				@Override
				public void resultFalseHandler(String errorCode) {
					Global.DCDialog.hideLoadingDialog();
					Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
				}
			}, this);
		} else {
			// Offline lookup by address id. A null result means the place is not stored locally,
			// so the user is told to go online.
			JSONObject details = TBDataManager.getPoiDetails(poiAddressId);
			if (details != null) {
				showDetails(details);
			} else {
				Global.DCDialog.showAlertDialog(getActivity(), R.string.General_WarningMsg_OnlineRequired);
			}
		}
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// viewDidLoad already set the bar; it is set again here only when the base class's isInit
		// flag is false.
		if (!isInit) {
			initActionBar();
		}
	}

	private void initActionBar() {
		// Empty title and a white background; the right side is cleared with a null listener and
		// no icon.
		Global.ActionBarUtils.setActionBarTitle(getActivity(), "");
		Global.ActionBarUtils.setActionBarBackgroundColor(getActivity(), R.color.white);
		Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		Global.ActionBarUtils.setActionBarLeftButton(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity is null once the fragment is detached, and the tap is then ignored.
				if (getActivity() != null)
					getActivity().onBackPressed();
			}
		}, rBackImage);
	}

	private void showDetails(JSONObject details) {
		poiData = details;
		View v = getView();
		TBNetworkImageView image = (TBNetworkImageView) v.findViewById(R.id.poi_image);
		image.setDefaultImageResId(R.drawable.default_guide_image);
		image.setImageUrl(details.optString("ThumbnailUrl"), null);
		TextView name = (TextView) v.findViewById(R.id.poi_name);
		name.setText(details.optString("PoiName"));
		String catId = details.optString("CategoryId");
		// The category of CategoryId gives the name's text colour here, and the cells' background
		// colour in loadAddressList.
		CategoryData catData = new CategoryData(catId);
		name.setTextColor(catData.colorCode);
		setText(v, R.id.poi_district, details.optString("DistrictName"));
		setText(v, R.id.poi_address, details.optString("Address"));
		setText(v, R.id.poi_tel, details.optString("Tel"));
		setText(v, R.id.poi_hours, details.optString("OpeningHours"));
		setText(v, R.id.poi_how_to_get_there, details.optString("HowToGetThere"));
		setText(v, R.id.poi_description, details.optString("MobileDescription"));

		// accreditation: the award sub-categories, which may come as an array or as array text
		LinearLayout accreditation = (LinearLayout) v.findViewById(R.id.poi_accreditation_container);
		accreditation.removeAllViews();
		// optJSONArray is null when the value is a string, and the string is then parsed. A
		// missing or malformed value becomes an empty array, so the loop never sees null.
		JSONArray subCats = details.optJSONArray("SubCategoryList");
		if (subCats == null) {
			try {
				subCats = new JSONArray(details.optString("SubCategoryList"));
			} catch (JSONException e) {
				subCats = new JSONArray();
			}
		}
		for (int i = 0; i < subCats.length(); i++) {
			String subCat = subCats.optString(i);
			// Matches ignore case. Any sub-category other than the three award IDs leaves text at
			// 0, so no cell is added for it.
			int image2 = 0, text = 0;
			if (subCat.equalsIgnoreCase(CategoryData.CAT_ID_BOB)) {
				image2 = R.drawable.icon_bob;
				text = R.string.POIDetail_Accreditation_BOB;
			} else if (subCat.equalsIgnoreCase(CategoryData.CAT_ID_MICHELIN)) {
				image2 = R.drawable.icon_michelin;
				text = R.string.POIDetail_Accreditation_Michelin;
			} else if (subCat.equalsIgnoreCase(CategoryData.CAT_ID_OPENRICE)) {
				image2 = R.drawable.icon_openrice;
				text = R.string.POIDetail_Accreditation_OpenRice;
			}
			if (text != 0) {
				PoiAccreditationCell cell = new PoiAccreditationCell(getActivity());
				cell.reloadCell(image2, getString(text));
				accreditation.addView(cell);
			}
		}

		// Each of these starts its own lookup once the main details are on screen.
		loadAddressList(catData);
		loadNearbyList(details);

		// Final so the click listener can hand it back to updateWishlistButton.
		final Button wishlist = (Button) v.findViewById(R.id.poi_wishlist_button);
		updateWishlistButton(wishlist);
		wishlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Wishlist state is read again on each tap rather than kept in a field.
				if (TBDataManager.checkIsPoiAddedToWishList(poiAddressId)) {
					// Removal waits for the callback before the label changes; on an error the
					// label stays as it was.
					TBDataManager.removeFromWishList(poiAddressId, new TBResponse() {
						@Override
						public void onResponse(JSONObject response) {
							updateWishlistButton(wishlist);
						}

						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void resultFalseHandler(String errorMessage) {
						}
					});
				} else {
					// Adding takes the whole details object and changes the label at once, with no
					// callback.
					TBDataManager.addToWishList(poiData);
					updateWishlistButton(wishlist);
				}
			}
		});
	}

	private void updateWishlistButton(Button wishlist) {
		wishlist.setText(TBDataManager.checkIsPoiAddedToWishList(poiAddressId)
				? R.string.POIDetail_Btn_RemoveFromWishList : R.string.POIDetail_Btn_AddToWishList);
	}

	private void setText(View root, int id, String text) {
		TextView textView = (TextView) root.findViewById(id);
		// An empty value hides the row instead of leaving a blank line; any other value sets the
		// text and shows the row.
		if (DCGlobal.DCData.isStringNull(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the POI's other addresses as QTS cells; a tap opens that address.
	 */
	private void loadAddressList(final CategoryData catData) {
		// Offline, the locally stored addresses are drawn the same way.
		if (!DCGlobal.DCData.isNetworkConnected(getActivity())) {
			showAddressList(TBDataManager.getOfflinePoiAddressList(poiId), catData);
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("PoiId", poiId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Errors are ignored, and the address container then stays empty.
		TBDataManager.callOnlineAPI("GetPoiAddressList", params, new TBResponse() {
			@Override
			public void onResponse(JSONObject response) {
				// Draws only while the fragment is added, since showAddressList uses getView.
				if (isAdded())
					showAddressList(response.optJSONArray("PoiAddressList"), catData);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void resultFalseHandler(String errorMessage) {
			}
		}, this);
	}

	private void showAddressList(JSONArray addresses, CategoryData catData) {
		LinearLayout container = (LinearLayout) getView().findViewById(R.id.poi_address_container);
		container.removeAllViews();
		// Fewer than two addresses means this is the only one, so no cells are shown. Example:
		// three addresses, one of them poiAddressId, give two cells.
		if (addresses == null || addresses.length() < 2)
			return;
		for (int i = 0; i < addresses.length(); i++) {
			final JSONObject address = addresses.optJSONObject(i);
			// Skips entries that are not objects and the address already on screen.
			if (address == null || poiAddressId.equalsIgnoreCase(address.optString("PoiAddressId")))
				continue;
			QtsCell cell = new QtsCell(getActivity());
			cell.bgColor = catData.subColorCode;
			cell.reloadCell(address);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap pushes a new PoiFragment for the same POI and the tapped address, so
					// the full detail load runs again there.
					PoiFragment poiFragment = new PoiFragment();
					poiFragment.setData(poiId, address.optString("PoiAddressId"));
					DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), poiFragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
				}
			});
			container.addView(cell);
		}
	}

	/**
	 * Nearby places of the same category, nearest to this POI first (GetPOIListM sorted by
	 * distance online, the local search offline).
	 */
	private void loadNearbyList(final JSONObject details) {
		final Button nearby = (Button) getView().findViewById(R.id.poi_nearby_button);
		// Hidden until showNearbyButton finds at least one other place, so an empty, failed or
		// ignored search leaves no button.
		nearby.setVisibility(View.GONE);
		if (!DCGlobal.DCData.isNetworkConnected(getActivity())) {
			// The offline result holds its list under PoiList, as the online reply does; a null
			// result keeps the button hidden.
			JSONObject result = TBDataManager.getOfflineNearbyPoiList(poiAddressId);
			showNearbyButton(nearby, result == null ? null : result.optJSONArray("PoiList"), details);
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("Keyword", "");
			// An empty keyword, only this POI's category, sorted by distance from its coordinates,
			// first 10 results. This POI can be among them and is removed in showNearbyButton.
			params.put("CategoryList", new JSONArray().put(details.optString("CategoryId")));
			params.put("SortBy", "Distance");
			params.put("Latitude", details.optDouble("Latitude"));
			params.put("Longitude", details.optDouble("Longitude"));
			params.put("ListFrom", 0);
			params.put("ListSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TBDataManager.callOnlineAPI("GetPOIListM", params, new TBResponse() {
			@Override
			public void onResponse(JSONObject response) {
				if (isAdded())
					showNearbyButton(nearby, response.optJSONArray("PoiList"), details);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void resultFalseHandler(String errorMessage) {
			}
		}, this);
	}

	private void showNearbyButton(Button nearby, JSONArray list, final JSONObject details) {
		if (list == null)
			return;
		// Copies the list without this address. Example: 10 results that include this POI give 9
		// others, while a list holding only this POI keeps the button hidden.
		final JSONArray others = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject poi = list.optJSONObject(i);
			if (poi != null && !poiAddressId.equalsIgnoreCase(poi.optString("PoiAddressId")))
				others.put(poi);
		}
		if (others.length() == 0)
			return;
		nearby.setVisibility(View.VISIBLE);
		nearby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PoiNearbyFragment fragment = new PoiNearbyFragment();
				// The pushed fragment gets the filtered list, this POI's category, and this POI's
				// name as its title.
				fragment.setPoiListArray(others);
				fragment.setCategoryId(details.optString("CategoryId"));
				fragment.setTitle(details.optString("PoiName"));
				DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), fragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
			}
		});
	}
}
