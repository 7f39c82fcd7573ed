/*
 * Expandable list adapter over a JSON array of places: each group is a SearchResultMainCell, and a
 * place's address rows appear as its children only after they are loaded. Clicking a group whose
 * show-all view is visible loads the address list, online through GetPoiAddressList or offline
 * from TBDataManager, into the shared qtsList and parent fields, then expands that group. Because
 * onGroupExpanded and notifyDataSetChanged collapse the other groups, at most one group is open
 * and qtsList serves it. In edit mode, drags slide a row's content to reveal a delete button, with
 * per-position offsets kept in offsetMap. parentListView must be set before any click that loads
 * addresses.
 */
package com.seltara.sections.guide.findplace;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.CategoryData;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.SearchResultMainCell;
import com.seltara.sections.poi.QtsCell;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearchResultAdapter extends BaseExpandableListAdapter {
	
    private static final int rUnknownErrorMessage = R.string.General_Alert_TryAgain_Unknown;
	private Context mContext;
	private JSONArray poiList, qtsList;
	/**
	 * Describe the group whose addresses are held in qtsList; they are copied into every child
	 * cell, and parentCategoryId picks the child colours.
	 */
	private String parentPoiId, parentImageUrl, parentCategoryId;
	private Drawable parentDrawable;
	
	/**
	 * Left shift in pixels of each row's content, keyed by group position; it is only created in
	 * setIsEditMode.
	 */
	private HashMap<Integer, Float> offsetMap;

	public OnClickListener itemDetailListener, deleteItemListener;
	public OnTouchListener itemOnTouchListener;
	public ExpandableListView parentListView;
	/**
	 * Both are read only in getGroupView; the sub content opens only when both equal the row's
	 * position, and -1 matches no row.
	 */
	public int currentSelection = -1, currentWillOpenCell = -1;
	public Boolean isEditMode = false, isDistanceSorting;
	
	public PoiSearchResultAdapter(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * Set this adapter refer to a data list
	 * 
	 * @param pList     JSONArray that contain datas
	 */
	public void setPoiList(JSONArray pList) {
		// Keeps the caller's array itself and does not notify, so the caller must refresh the
		// view.
		poiList = pList;
	}
	
	/**
	 * Builds a new array from the current rows followed by pList, so neither source array is
	 * changed; poiList must already be set or length() fails.
	 */
	public void addPoiList(JSONArray pList) {
		JSONArray tmpArray = new JSONArray();

		for (int i = 0; i < poiList.length(); i++) {
			try {
				tmpArray.put(poiList.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		for (int i = 0; i < pList.length(); i++) {
			try {
				tmpArray.put(pList.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		poiList = tmpArray;
		// This override also collapses every group.
		notifyDataSetChanged();
	}
	
	/**
	 * Return adapter data list.
	 *
	 * @return     JSONArray contains the data.
	 */
	public JSONArray getPoiList() {
		return poiList;
	}
	
	/**
	 * Set the address list shown as children of the expanded group.
	 * 
	 * @param qList    JSONArray contains the address data.
	 */
	public void setQtsList(JSONArray qList) {
		qtsList = qList;
	}
	
	/**
	 * Set view detail listener that will be assign to specific viewcell
	 * 
	 * @param listener
	 */
	public void setItemDetailListener(OnClickListener listener) {
		itemDetailListener = listener;
	}
	
	public void setIsEditMode(Boolean isEdit) {
		isEditMode = isEdit;
		// A fresh map on each call drops every stored swipe offset; edit-mode rendering relies on
		// this having been called.
		offsetMap = new HashMap<Integer, Float>();
	}
	
	/*
	 * To Implement ExpandableListAdapter
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		QtsCell cell = null;
		
		if (convertView != null )
			cell = (QtsCell)convertView;
		else
			cell = new QtsCell(mContext);
		
		// Colours come from the category of the group that was clicked, not from the child data.
		final CategoryData cData = new CategoryData(this.parentCategoryId);
		
		try {
			cell.bgColor = cData.subColorCode;
			// The extra last child has no matching address, so getJSONObject throws and the catch
			// block below draws it as the bottom cell.
			cell.reloadCell(qtsList.getJSONObject(childPosition));
			cell.parentDrawable = parentDrawable;
			cell.showBottom(false,0);
			cell.setParentImageUrl(parentImageUrl);
			cell.setParentPoiId(parentPoiId);
		} catch (JSONException e) {
			// No address for this position: draw the bottom cell instead
			cell.categoryColor = cData.colorCode;
			cell.arrowImg = cData.botArrowMask;
			cell.showBottom(true, 0);
		}

		final QtsCell cell1 = cell;

		cell.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The bottom row never forwards touches, and returning true consumes every event
				// on child rows.
				if (!isLastChild) {
					if (itemOnTouchListener != null) {
						itemOnTouchListener.onTouch(cell1, arg1);
					}
				}
				return true;
			}
		});
		
		return cell;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int addressCount = 0;
		if (getGroup(groupPosition) != null) {
			JSONObject thisPoi = (JSONObject)getGroup(groupPosition);
			try {
				if (!thisPoi.isNull("AddressTotal")) {
					int addressTotal = thisPoi.getInt("AddressTotal");
					// A total of 0 or 1 gives no children; a total of 3 gives 4 rows, three
					// addresses plus the closing row.
					if (addressTotal > 1)
						addressCount = addressTotal + 1; // All addresses view cell.
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return addressCount;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object thisPoi = null;
		if (poiList != null) {
			try {
				thisPoi = poiList.getJSONObject(groupPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return thisPoi;
	}

	@Override
	public int getGroupCount() {
		int cnt = 0;
		if (poiList != null) {
			cnt = poiList.length();
		}
		return cnt;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		SearchResultMainCell sCell = null;
		
		if (convertView != null )
			sCell = (SearchResultMainCell)convertView;
		else
			sCell = new SearchResultMainCell(mContext);
		
		JSONObject objgetGroup = null;
		sCell.setId(groupPosition);
		objgetGroup = this.poiList.optJSONObject(groupPosition);
		
		int intAddressTotal = 0;
		if (objgetGroup!=null)
		{
			intAddressTotal = objgetGroup.optInt("AddressTotal");
		}
		final int childCount = intAddressTotal;
		// Rows with several addresses show the extension view with the count instead of opening
		// inline.
		if (childCount > 1) {
			sCell.showExtensionView(true, childCount, isExpanded);
		} else {
			sCell.showExtensionView(false, 0, isExpanded);
		}
		
		JSONObject gObject = (JSONObject)getGroup(groupPosition);
		
		sCell.setData(gObject);
		sCell.cellContent.reloadCell(gObject, isDistanceSorting);
		
		// Multi-address rows hide the place and never show sub content; single rows show it only
		// when selected and marked to open.
		if (childCount > 1) {
			sCell.hidePlace(true);
			sCell.showSubContent(false);
		} else {
			sCell.hidePlace(false);
			if (currentSelection == groupPosition) {
				
				if (currentWillOpenCell == groupPosition) {
					sCell.showSubContent(true);
				} else {
					sCell.showSubContent(false);
				}
			} else {
				sCell.showSubContent(false);
			}
		}
		
		final SearchResultMainCell cell = sCell; 
		final int gpPosition = groupPosition;
		
		sCell.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// Clicks do nothing unless the show-all view is visible.
				if (cell.getShowAllVisibility() == View.VISIBLE) {
					if (Global.DCDialog.isNetworkConnected(mContext, true)) {
						
					if (!isExpanded) {
						JSONObject poi = (JSONObject)getGroup(gpPosition);
						// Parent fields are filled before loading so the offline branch below also
						// has them for the child cells.
						parentDrawable = cell.cellContent.getImageDrawable();
						parentPoiId = cell.getData().optString("PoiId");
						parentImageUrl = cell.getData().optString("ThumbnailUrl");
						parentCategoryId = cell.getData().optString("CategoryId");
						
						if (DCGlobal.DCData.isNetworkConnected(mContext)) {
							Global.DCDialog.showLoadingDialog(mContext);
							try {
								JSONObject sendData = new JSONObject();
								sendData.put("PoiId", poi.getString("PoiId"));
																
								TBDataManager.callOnlineAPI("GetPoiAddressList", sendData, new AbstractResponse() {

									@Override
									public void onResponse(JSONObject response) {
										try {
											qtsList = response.getJSONArray("PoiAddressList");											
											parentDrawable = cell.cellContent.getImageDrawable();
											parentPoiId = cell.getData().getString("PoiId");
											parentImageUrl = cell.getData().getString("ThumbnailUrl");
											
											// Expanding triggers onGroupExpanded, which collapses
											// every other group.
											parentListView.expandGroup(gpPosition, true);
											parentCategoryId = cell.getCellData().getString("CategoryId");
											
											Global.DCDialog.hideLoadingDialog();
										} catch (JSONException e) {
											e.printStackTrace();
											Global.DCDialog.hideLoadingDialog();
											Global.DCDialog.showAlertDialog(mContext, rUnknownErrorMessage);
										}
									}

									@Override
									public void onErrorResponse(VolleyError error) {
										error.printStackTrace();
										Global.DCDialog.hideLoadingDialog();
										Global.DCDialog.showAlertDialog(mContext, rUnknownErrorMessage);
									}

									@Override
									public void resultFalseHandler(String sStatusCode) {
										Log.d("PoiSearchResultAdpater", "Call API(GetPoiAddressList) ErrorCode:" + sStatusCode);
										Global.DCDialog.hideLoadingDialog();
										Global.DCDialog.showAlertDialog(mContext, rUnknownErrorMessage);
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
								Global.DCDialog.hideLoadingDialog();
								Global.DCDialog.showAlertDialog(mContext, rUnknownErrorMessage);
							}
						} else {
							// Offline addresses come from local storage; a null result is treated
							// as an error.
							qtsList = TBDataManager.getOfflinePoiAddressList(poi.optString("PoiId"));
							
							Global.DCDialog.hideLoadingDialog();
							if (qtsList == null) {
								Global.DCDialog.showAlertDialog(mContext, rUnknownErrorMessage);
							} else {
								// notifyDataSetChanged collapses all groups, so it must run before
								// expandGroup or the new expansion would be undone.
								notifyDataSetChanged();
								parentListView.expandGroup(gpPosition, true);
							}
						}
						
						// Each branch expands the group once its addresses are loaded.
						
					} else {
						parentListView.collapseGroup(gpPosition);
					}
					}

				}
			}
		});
		
		if (!isEditMode) {
			// A recycled view may still be shifted from edit mode, so the content is moved back to
			// 0.
			sCell.findViewById(R.id.cell_content).setX(0);
		} else {
			sCell.showSubContent(false);
			final View contentView = sCell.findViewById(R.id.cell_content);
			final View deleteButton = sCell.findViewById(R.id.delete_button);
			
			// Without a stored offset the row starts fully open: with a delete width of 60 px, X
			// is -60.
			if (offsetMap.containsKey(groupPosition)) {
				contentView.setX(-offsetMap.get(groupPosition));
			} else {
				contentView.setX(-mContext.getResources().getDimension(R.dimen.guide_item_delete_icon_width));
			}

			deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The listener is told first, while the row is still in poiList.
					if (deleteItemListener != null) {
						deleteItemListener.onClick(cell);
					}
					
					// groupPosition was captured when this view was bound, so that row is left out
					// of the new array.
					JSONArray tmpArray = new JSONArray();
					for (int i = 0; i < poiList.length(); i++) {
						if (i != groupPosition) {
							try {
								tmpArray.put(poiList.get(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					poiList = tmpArray;
					// Positions after the removed row shift down by one, so the stored offsets are
					// reset.
					setIsEditMode(isEditMode);
					notifyDataSetChanged();
				}
			});
		}
		
		sCell.setOnTouchListener(new OnTouchListener() {
			
			float touchDownX;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				if (isEditMode) {
					View contentView;
					float offset;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchDownX = event.getX();
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						contentView = v.findViewById(R.id.cell_content);
						offset = touchDownX - event.getX();		
						// Release snaps to open or closed: with a delete width of 80 px, a 50 px
						// drag becomes 80 and a 30 px drag becomes 0.
						if (offset > mContext.getResources().getDimension(R.dimen.guide_item_delete_icon_width)/ 2) {
							offset = mContext.getResources().getDimension(R.dimen.guide_item_delete_icon_width);
						} else {
							offset = 0;
						}
						// The snapped offset is stored so rebinding the row keeps its state.
						offsetMap.put(groupPosition, offset);
						contentView.setX(-offset);
						break;

					case MotionEvent.ACTION_MOVE:
						contentView = v.findViewById(R.id.cell_content);
						offset = touchDownX - event.getX();	
						// While dragging, the shift is clamped between 0 and the delete width; a
						// rightward drag gives a negative offset and becomes 0.
						if (offset > mContext.getResources().getDimension(R.dimen.guide_item_delete_icon_width)) {
							offset = mContext.getResources().getDimension(R.dimen.guide_item_delete_icon_width);
						}
						if (offset < 0) {
							offset = 0;
						}
						contentView.setX(-offset);
						break;
					}
				} else {
					// Outside edit mode, touches are forwarded only for rows that have no address
					// children.
					if (childCount <= 1) {
						if (itemOnTouchListener != null) {
							itemOnTouchListener.onTouch(cell, event);
						}
					}
				}
				// Returning false leaves the event to the row's click listener.
				return false;
			}
		});

		sCell.setViewDetailListener((itemDetailListener != null)
				? itemDetailListener
				: null);
		return sCell;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	public void collapseAllGroup(int selectedGroup){
		
		// Passing -1, as notifyDataSetChanged does, collapses every group.
		for (int i=0;i<getGroupCount();i++)
		{
			if (i!=selectedGroup)
			{
				parentListView.collapseGroup(i);
			}
		}
	}
	@Override
	public void onGroupExpanded(int groupPosition) {
		// Collapsing the others first keeps a single group open, matching the single shared
		// qtsList.
		this.collapseAllGroup(groupPosition);
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public void notifyDataSetChanged(){
		
		this.collapseAllGroup(-1);
		super.notifyDataSetChanged();
	}
	/**
	 * Only the address state and the pending open row are reset; the place rows stay.
	 */
	public void clearData() {
		currentWillOpenCell = -1;
		qtsList = null;
	}
}
