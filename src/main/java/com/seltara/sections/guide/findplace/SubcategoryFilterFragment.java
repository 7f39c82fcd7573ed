/*
 * Shows a parent category's subcategories as selectable cells and keeps a map from subcategory id
 * to selected flag, which the caller supplies through setSubCategoryList before the view appears.
 * viewDidLoad binds the views and listeners. viewDidAppear calls reloadCategories, which rebuilds
 * the container from the JSON subcategory array, adds title rows or group header cells, and sets
 * each cell from the map. Click handlers update the map and the cells, then call
 * reloadParentSelect, which recounts through checkStatus and refreshes the parent indicator and
 * the select-all icon. For the dine-drink parent, picking an item or a group clears the selections
 * outside it.
 */
package com.seltara.sections.guide.findplace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.CategoryData;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.ui.CategorySelectionCell.SelectStatus;
import com.elrevik.ui.NumberValueIcon;
import com.elrevik.ui.SubCategorySelectionCell;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubcategoryFilterFragment extends AbstractFragment {

  private static final int view_layout = R.layout.category_sub_filter_fragment;

  /**
   * Must be set before reloadCategories runs, because it drives the grouping check, the
   * subcategory lookup, the parent icon and title, and the dine-drink exclusivity rule.
   */
  public String parentCategoryId;
  /**
   * Mirrors the map's selection state; reloadParentSelect overwrites it from checkStatus after
   * every change.
   */
  private SelectStatus currentSelectAllStatus = SelectStatus.NONE;

  /**
   * Holds the reference passed to setSubCategoryList, so every put made here is visible to the
   * caller that owns the map.
   */
  private HashMap<String, Boolean> subCategoryList;

  private ImageButton backButton;
  private ImageView parentIconImageView;
  private TextView parentTitleTextView;
  private ImageView parentSelectIconImageView;
  private Button selectAllButton;
  private LinearLayout container;
  private View header;
  private View headerSpace;

  private ImageView selectAllImg;
  private LinearLayout selectAllContainer;

  private View.OnClickListener backListener;
  /**
   * Number of true entries found by the last checkStatus call; the number icon shows it when only
   * some are selected.
   */
  private int currentCount;
  private NumberValueIcon numberValueIcon;

  protected static final int rCatContainer = R.id.categories_container;

  // /////////////////////////////////////r id start
  private static final int rBackButton = R.id.back_button;
  private static final int rRequestOnlineMessage = R.string.General_WarningMsg_OnlineRequired;
  private static final int rParentTitle = R.id.parent_cat_text;
  private static final int rParentIcon = R.id.parent_cat_icon;
  private static final int rParentSelectIcon = R.id.selected_icon;
  private static final int rHeader = R.id.subcat_header;
  private static final int rHeaderSpace = R.id.subcat_header_space;
  
  private static final int rSelectAllButton = R.id.filter_subcat_selectall_button;

  private static final int rSelectAllContainer = R.id.filter_allsubcategory_container;
  private static final int rSelectAllImg = R.id.filter_allsubcategory_icon;
  private static final int rParentNumber = R.id.selected_number;
  // /////////////////////////////////////r id end

  public enum SelectionStatus {
    SelectNone, SelectSome, SelectAll
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    return inflater.inflate(view_layout, container, false);
  }

  @Override
  public void viewDidLoad(View view) {
    super.viewDidLoad(view);

    initView();
  }

  @Override
  public void viewDidAppear() {
    super.viewDidAppear();
    reloadCategories();
  }

  private void initView() {
    backButton = (ImageButton) mainView.findViewById(rBackButton);
    parentIconImageView = (ImageView) mainView.findViewById(rParentIcon);
    parentTitleTextView = (TextView) mainView.findViewById(rParentTitle);
    numberValueIcon = (NumberValueIcon)mainView.findViewById(rParentNumber);
    parentSelectIconImageView = (ImageView) mainView.findViewById(rParentSelectIcon);
    selectAllButton = (Button) mainView.findViewById(rSelectAllButton);
    container = (LinearLayout) mainView.findViewById(rCatContainer);
    header = this.getView().findViewById(rHeader);
    headerSpace = this.getView().findViewById(rHeaderSpace);
    // Looked up in the activity's view hierarchy rather than in mainView.
    selectAllImg = (ImageView) getActivity().findViewById(rSelectAllImg);
    selectAllContainer = (LinearLayout) mainView.findViewById(rSelectAllContainer);

    // Delegates to backListener at click time, so setBackListener works whether it is called
    // before or after initView.
    backButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        if (backListener != null) {
          backListener.onClick(v);
        }
      }
    });

    currentSelectAllStatus = SelectStatus.NONE;
    selectAllButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View arg0) {
        toggleSelectAll();
      }

    });

    // When the hosting activity's class name contains "FilterActivity", the header and its spacer
    // are removed from layout.
    if (getActivity().getClass().getName().contains("FilterActivity")) {
      header.setVisibility(View.GONE);
      headerSpace.setVisibility(View.GONE);
    }
  }

  /**
   * NONE and PART both select everything; ALL clears everything.
   */
  public void toggleSelectAll() {

    switch (currentSelectAllStatus) {
    case NONE:
      selectAll(true);
      break;
    case PART:
      selectAll(true);
      break;
    case ALL:
      selectAll(false);
      break;
    default:
      break;
    }

  }

  /**
   * Writes isOn into the map entry of every selection cell in the container and into the cell
   * itself. Title rows are skipped by the instanceof check.
   */
  private void selectAll(Boolean isOn) {
    for (int i = 0; i < container.getChildCount(); i++) {
      if (container.getChildAt(i) instanceof SubCategorySelectionCell) {
        SubCategorySelectionCell cell = (SubCategorySelectionCell) container.getChildAt(i);
        subCategoryList.put(cell.catId, isOn);
        cell.setSelectOn(isOn);
      }
    }
    // The status set here is provisional; reloadParentSelect recomputes it from the map straight
    // after.
    if (isOn) {
      currentSelectAllStatus = SelectStatus.ALL;
    } else {
      currentSelectAllStatus = SelectStatus.NONE;
    }
    updateSelectAllImage();
    reloadParentSelect();
  }

  /**
   * PART uses the same image as NONE, so only a full selection gets a distinct icon.
   */
  private void updateSelectAllImage() {
    switch (currentSelectAllStatus) {
    case NONE:
    case PART:
      selectAllImg.setImageResource(R.drawable.icon_filter_square_select_none);
      break;
    case ALL:
      selectAllImg.setImageResource(R.drawable.icon_filter_square_select_someone);
      break;
    default:
      break;
    }
  }

  /**
   * Status drives the parent indicator. ALL shows the tick icon, PART shows the count, and NONE
   * hides both. For example, 2 of 5 entries true gives PART, and the number icon shows 2.
   */
  private void reloadParentSelect() {
    // Check parent
    SelectStatus status = checkStatus();
    currentSelectAllStatus = status; 
    updateSelectAllImage();

    numberValueIcon.setText(""+currentCount);
    if (status == SelectStatus.ALL) {
      parentSelectIconImageView.setVisibility(View.VISIBLE);
      numberValueIcon.setVisibility(View.INVISIBLE);
    } else if (status == SelectStatus.PART) {
      numberValueIcon.setVisibility(View.VISIBLE);
      parentSelectIconImageView.setVisibility(View.INVISIBLE);
    } else {
      numberValueIcon.setVisibility(View.INVISIBLE);
      parentSelectIconImageView.setVisibility(View.INVISIBLE);

    }
  }

  /**
   * Counts the true values in the map and stores the count in currentCount. An empty map gives
   * count 0 equal to size 0, so it reports ALL rather than NONE.
   */
  public SelectStatus checkStatus() {
    int count = 0;
    Iterator<String> iter = subCategoryList.keySet().iterator();
    while (iter.hasNext()) {
      String key = iter.next();
      if (subCategoryList.get(key)) {
        count++;
      }
    }
    currentCount = count;
    // With 5 entries, 5 true gives ALL, 0 true gives NONE, and 3 true gives PART.
    return (count == subCategoryList.size() ? SelectStatus.ALL : count == 0 ? SelectStatus.NONE
        : SelectStatus.PART);
  }

  public void reloadCategories() {
    // A parent with grouping hides the select-all row.
    if(TBDataManager.hasGrouping(parentCategoryId)){
      selectAllContainer.setVisibility(View.GONE);
    }else{
      selectAllContainer.setVisibility(View.VISIBLE);
    }
    // Clearing first keeps repeated calls from stacking duplicate rows.
    container.removeAllViews();
    JSONArray arrayList = Global.AppGlobal.getSubcategory(parentCategoryId);
    // With no subcategory data, an online-required alert is shown and the container stays empty.
    if (arrayList == null) {
      Global.DCDialog.showAlertDialog(getActivity(), getResources().getString(rRequestOnlineMessage));
    } else {
      int i;
      String currentSubcategoryTitle = null;
      int selectedSize = 0;
      currentSelectAllStatus = SelectStatus.NONE;
      // Builds one cell for each index below the map's size and reads the JSON object at that same
      // index.
      for (i = 0; i < subCategoryList.size(); i++) {
        SubCategorySelectionCell cell = new SubCategorySelectionCell(getActivity());
        try {
          if(TBDataManager.hasGrouping(parentCategoryId)){
            cell.rSelectAllIcon = R.drawable.icon_filter_circle_select_some;
            cell.rSelectNoneIcon = R.drawable.icon_filter_circle_select_none;
          }
          JSONObject object = arrayList.getJSONObject(i);
          // An item counts as grouped when its "Grouping" string is not empty.
          Boolean isGroup = !DCGlobal.DCData.isStringNull(object.optString("Grouping"));
          if (isGroup == true) {
            String group = object.optString("Grouping");
            // A header is inserted only when the group name differs from the last title added. For
            // example, groups A, A, B produce headers A and B.
            if (checkIfAddSubtitle(group, currentSubcategoryTitle)) {
              currentSubcategoryTitle = group;
              addSelectCell(object, container);
            }
            cell.rSelectAllIcon = R.drawable.icon_filter_square_select_all;
            cell.rSelectNoneIcon = R.drawable.icon_filter_square_select_none;
            // Grouped items are indented, and their tag holds the group name, which links them to
            // their header cell.
            cell.catContent.setPadding((int)getActivity().getResources().getDimension(R.dimen.gap_fourty), 0, 0, 0);
            cell.setTag(group);
          } else {
            // Ungrouped items use "Label" as a string resource name for a plain title row.
            String label = object.optString("Label");
            if (checkIfAddSubtitle(label, currentSubcategoryTitle)) {
              currentSubcategoryTitle = label;
              addTitle(getString(this.getResources().getIdentifier(label, "string",
                  getActivity().getPackageName())), container);
            }
          }
          cell.handleCatJson(object);
          cell.setCustomSubfilterListener(clickItemListener());
          // Selection is read from the map by CategoryId.
          Boolean isOn = subCategoryList.get(object.getString("CategoryId"));
          cell.setSelectOn(isOn);
          // A selected grouped item turns its group's header on, so a header is on when any item
          // in its group is selected.
          if (isOn == true) {
            selectedSize++;
            if (isGroup == true) {
              for (int j = 0; j < container.getChildCount(); j++) {
                String tag = "" + container.getChildAt(j).getTag();
                SubCategorySelectionCell parentCell = (SubCategorySelectionCell) container
                    .getChildAt(j);
                if (tag.equalsIgnoreCase(object.optString("Grouping")) && parentCell.getIsGroup()) {
                  parentCell.setSelectOn(true);
                }
              }
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        container.addView(cell);
      }
      // Compares against the map's size. A count of 0 leaves the status at NONE.
      if (selectedSize == subCategoryList.size()) {
        currentSelectAllStatus = SelectStatus.ALL;
      } else if (selectedSize > 0) {
        currentSelectAllStatus = SelectStatus.PART;
      }

      updateSelectAllImage();

      CategoryData catData = new CategoryData(parentCategoryId);
      parentIconImageView.setImageResource(catData.imageId);
      parentTitleTextView.setText(catData.catTitleId);
      // Recomputes the status from the map, which replaces the value set just above.
      reloadParentSelect();
    }
  }

  /**
   * Returns true when label is not empty and either there is no previous title or label differs
   * from it, ignoring case.
   */
  private Boolean checkIfAddSubtitle(String label, String compareString) {
    Boolean isAdded = false;
    if (DCGlobal.DCData.isStringNull(label) == false) {
      if (compareString == null || compareString.equalsIgnoreCase(label) == false) {
        isAdded = true;
      }
    }
    return isAdded;
  }

  /**
   * The inflated title row has no tag, so the tag scans in the click handlers read it as the
   * string "null".
   */
  private void addTitle(String label, ViewGroup container) {
    View layout = LayoutInflater.from(getActivity()).inflate(R.layout.subcategory_title, null);
    TextView textView = (TextView) layout.findViewById(R.id.title_textview);
    textView.setText(label);
    container.addView(layout);
  }

  /**
   * Builds a group header cell whose tag and catId are both the group name. It is flagged as a
   * group and starts unselected.
   */
  private void addSelectCell(final JSONObject object, final ViewGroup container) {
    final SubCategorySelectionCell cell = new SubCategorySelectionCell(getActivity());
    TextView tv = (TextView) cell.findViewById(R.id.cat_text);
    tv.setText(getString(this.getResources().getIdentifier(object.optString("Grouping"), "string",
        getActivity().getPackageName())));
    cell.rSelectAllIcon = R.drawable.icon_filter_circle_select_some;
    cell.rSelectNoneIcon = R.drawable.icon_filter_circle_select_none;
    cell.setTag(object.optString("Grouping"));
    cell.catId = object.optString("Grouping");
    cell.setIsGroup(true);
    cell.setSelectOn(false);
    cell.setCustomSubfilterListener(new View.OnClickListener() {

      // The header's current selected state is applied to every cell sharing its tag. Map entries
      // are written only for item cells, so group names never enter the map here.
      public void onClick(View arg0) {
        Boolean isSelect = cell.getIsCatSelected();
        for (int i = 0; i < container.getChildCount(); i++) {
          String tag = "" + container.getChildAt(i).getTag();
          SubCategorySelectionCell subCell = (SubCategorySelectionCell) container.getChildAt(i);
          if (tag.equalsIgnoreCase(object.optString("Grouping"))) {
            if (subCell.getIsGroup() == false) {
              subCategoryList.put(subCell.catId, isSelect);
            }
            subCell.setSelectOn(isSelect);

          } else {
            // For dine-drink, choosing a group clears cells of every other group and their map
            // entries.
            if (parentCategoryId.equalsIgnoreCase(CategoryData.CAT_ID_DINEDRINK)) {
              subCell.setSelectOn(false);
              if (subCell.getIsGroup() == false) {
                subCategoryList.put(subCell.catId, false);
              }
            }
          }
        }
        reloadParentSelect();
      }

    });
    container.addView(cell);

  }

  /**
   * The map entry for the clicked cell is flipped first. Group header state and dine-drink
   * exclusivity are then adjusted from the clicked cell's tag.
   */
  private View.OnClickListener clickItemListener() {
    return new View.OnClickListener() {

      public void onClick(View view) {

        SubCategorySelectionCell cell = (SubCategorySelectionCell) view;
        String subCatId = cell.catId;
        Boolean isSelectedCell = subCategoryList.get(subCatId);
        subCategoryList.put(subCatId, !isSelectedCell);
        reloadParentSelect();
        String tag = "" + cell.getTag();
        // A non-empty tag means the clicked cell belongs to a group.
        if (DCGlobal.DCData.isStringNull(tag) == false) {
          // On deselect, the group header is cleared only if no other item in the same group is
          // still selected.
          if (cell.getIsCatSelected() == false) {
            // Remove Group select
            Boolean allIsSelected = false;
            for (int i = 0; i < container.getChildCount(); i++) {
              String childTag = "" + container.getChildAt(i).getTag();
              SubCategorySelectionCell tmpCell = (SubCategorySelectionCell) container.getChildAt(i);
              if (childTag.equalsIgnoreCase(tag) && (tmpCell.getIsGroup() == false)
                  && tmpCell.getIsCatSelected()) {
                allIsSelected = true;
                break;
              }
            }
            if (allIsSelected == false) {
              for (int i = 0; i < container.getChildCount(); i++) {
                String childTag = "" + container.getChildAt(i).getTag();
                SubCategorySelectionCell tmpCell = (SubCategorySelectionCell) container.getChildAt(i);
                if (childTag.equalsIgnoreCase(tag) && (tmpCell.getIsGroup() == true)) {
                  tmpCell.setSelectOn(false);
                  // Returning skips the final reload, which is harmless because the map was
                  // already recounted above and headers are not in the map.
                  return;
                }
              }
            } else {
              return;
            }
          } else {
            // On select, the header of the same group is turned on. For dine-drink, cells of other
            // groups and their map entries are cleared.
            for (int i = 0; i < container.getChildCount(); i++) {
              String childTag = "" + container.getChildAt(i).getTag();
              SubCategorySelectionCell tmpCell = (SubCategorySelectionCell) container.getChildAt(i);
              if (childTag.equalsIgnoreCase(tag)) {
                if (tmpCell.getIsGroup() == true) {
                  tmpCell.setSelectOn(true);
                }
              } else {
                if (parentCategoryId.equalsIgnoreCase(CategoryData.CAT_ID_DINEDRINK)) {
                  tmpCell.setSelectOn(false);
                  if (tmpCell.getIsGroup() == false) {
                    subCategoryList.put(tmpCell.catId, false);
                  }
                }
              }
            }
          }

        } else {
          // An ungrouped dine-drink selection clears every other cell and its map entry, leaving
          // at most that one item on.
          if (parentCategoryId.equalsIgnoreCase(CategoryData.CAT_ID_DINEDRINK)) {
            for (int i = 0; i < container.getChildCount(); i++) {
              if (!(container.getChildAt(i) instanceof SubCategorySelectionCell)) {
                continue;
              }
              SubCategorySelectionCell tmpCell = (SubCategorySelectionCell) container.getChildAt(i);
              if (tmpCell.catId.equalsIgnoreCase(subCatId) == false) {
                tmpCell.setSelectOn(false);
                if (tmpCell.getIsGroup() == false) {
                  subCategoryList.put(tmpCell.catId, false);
                }
              }
            }
          }
        }
        // A second recount is needed to pick up the entries cleared by the exclusivity rules.
        reloadParentSelect();
      }
    };
  }

  /**
   * Stores the caller's map without copying it; it must be set before the view appears.
   */
  public void setSubCategoryList(HashMap<String, Boolean> subCategoryList) {
    this.subCategoryList = subCategoryList;
  }

  public HashMap<String, Boolean> getSubCategoryList() {
    return this.subCategoryList;
  }

  public void setBackListener(View.OnClickListener listener) {
    backListener = listener;
  }

  /**
   * Collects the catId of each selected cell in display order. This includes selected group header
   * cells, whose catId is the group name.
   */
  public JSONArray getCategoryListCurrentStatus() {
    JSONArray list = new JSONArray();
    for (int i = 0; i < container.getChildCount(); i++) {
      if (!(container.getChildAt(i) instanceof SubCategorySelectionCell)) {
        continue;
      }
      SubCategorySelectionCell cell = (SubCategorySelectionCell) container.getChildAt(i);
      if (cell.getIsCatSelected()) {
        list.put(cell.catId);
      }
    }
    return list;
  }
}
