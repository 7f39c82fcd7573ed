/*
 * A sectioned list adapter. Each section is a named sub-adapter and takes one header row followed
 * by its items. Every row position is resolved by walking the sections in insertion order and
 * subtracting each section's size (item count plus one) until the position falls inside one.
 * Section titles are kept in a parallel ArrayAdapter and indexed by section number to build header
 * views. Item rows render JSON objects as either badge rows or check-star rows, with a date read
 * from a Date stored under CreateDate.
 */
package com.seltara.sections.checkstar;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.data.TBDateFormatter;
import com.elrevik.ui.TBNetworkImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckStarHistoryListAdapter extends BaseAdapter {
    private static final String TAG="CheckStarHistoryListAdapter";
    /**
     * Insertion order sets row order. headers and sections stay in step only while names are
     * distinct, since a repeated name replaces the map entry but adds another title.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final ArrayAdapter<String> headers;
    /**
     * Item view types start at 1, above this header type.
     */
    public final static int TYPE_SECTION_HEADER = 0;
    /**
     * Set only by the two-argument constructor and read only by getServerListArrayLength.
     */
    private JSONArray data;
    private Activity activity;
    /**
     * The inflater belongs to this instance and is set by each constructor.
     */
    private LayoutInflater inflater = null;

    public CheckStarHistoryListAdapter(Activity a){
        super();
        activity=a;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headers  = new ArrayAdapter<String>(a.getApplicationContext(), R.layout.checkstar_history_list_header);
    }

    public CheckStarHistoryListAdapter(Activity a,JSONArray array){
        super();
        activity=a;
        data=array;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headers  = new ArrayAdapter<String>(a.getApplicationContext(), R.layout.checkstar_history_list_header);
    }

    public void addSection(String section, Adapter adapter) {
        Log.d(TAG,"addSection:"+section);
        headers.add(section);
        sections.put(section, adapter);
    }

    public int getServerListArrayLength() {
        return (data == null) ? 0 : data.length();
    }

    // Position 0 is the section header and yields the section key itself
    public Object getItem(int position,Object sectionCode) {
        // Position is relative to the section. Example: a section with 2 items has size 3, so
        // position 2 returns sub-item 1 and position 3 returns null.
        Adapter adapter =  sections.get(sectionCode);
        int size = adapter.getCount() + 1;
        Log.d(TAG,"getItem-position, size:"+position+", "+size);
        if(position!=0){
            if(position < size){
                sectionCode=adapter.getItem(position-1);
            }else{
                sectionCode=null;
            }
        }
        return sectionCode;

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Example: sections with 2 and 1 items give (2+1)+(1+1)=5 rows.
        int total = 0;
        for (Adapter adapter : sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // One type for headers plus each section's own types.
        int total = 1;
        for (Adapter adapter : sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: sections with 2 and 1 items, position 4. The first section has size 3, so 4
        // becomes 1 and type becomes 2. In the second section 1 is less than its size of 2, so the
        // result is 2 plus the ArrayAdapter's item type 0, which is 2. Positions past the end give
        // -1.
        int type = 1;
        for (Object sectionCode : sections.keySet()) {
            Adapter adapter = sections.get(sectionCode);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return TYPE_SECTION_HEADER;
            if (position < size)
                return type + adapter.getItemViewType(position - 1);

            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are not selectable.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG,"getView-position:"+position);
        int sectionnum = 0;

        View view=null;
        for (Object sectionCode: sections.keySet()) {
            Adapter adapter = sections.get(sectionCode);
            int size = adapter.getCount() + 1;
            Log.d(TAG,"getView-section:"+sectionCode);
            Log.d(TAG,"getView-size:"+size);

            if (position == 0) {
                view=headers.getView(sectionnum, convertView, parent);
                return view;
            }

            if (position < size) {
                Log.d(TAG,"getView-sectionnum:"+sectionnum);
                Log.d(TAG,"getView-position:"+position);
                JSONObject item=(JSONObject)getItem(position,sectionCode);
                    if(item==null){
                        view=inflater.inflate(R.layout.checkstar_history_empty, parent, false);
                        return view;
                    }
                    if(item.optString("BadgeId").isEmpty()){
                    view=inflater.inflate(R.layout.checkstar_history_item, parent, false);
                    }else{
                        view=inflater.inflate(R.layout.checkstar_history_item2, parent, false);
                    }
                    // The fragment stores a Date here. A raw string would fail this cast.
                    Date createDate= (Date) item.opt("CreateDate");
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(createDate.getTime());
                    String dateStr= TBDateFormatter.getGernalMinuteFormat(activity, cal.getTime());

                    TextView dateTxt = (TextView) view.findViewById(R.id.checkstar_dateTxt);
                    dateTxt.setText(dateStr);

                    // Rows without a PoiName are drawn as badges. The thumbnail URL is the first
                    // BadgeObject whose id matches case-insensitively, or null when none matches.
                    if(item.optString("PoiName").isEmpty()){
                        item.optInt("resId");
                        Log.d(CheckStarHistoryListAdapter.TAG,"Item:"+item.toString());
                        String imageString = null;

                        ArrayList<BadgeObject> badgeArrayList = TBDataManager.getBadgeObjectList(activity);
                        for (BadgeObject badgeObject: badgeArrayList){
                            if (badgeObject.getBadgeId().equalsIgnoreCase(item.optString("BadgeId"))){
                                imageString = badgeObject.getMobileThumbnailUrl();
                                break;
                            }
                        }

                        TBNetworkImageView imageView = (TBNetworkImageView) view.findViewById(R.id.checkstarLevelImage);
                        if (imageView != null){
                            imageView.setImageUrl(imageString, null);
                        }

                        TextView checkstarTxt = (TextView) view.findViewById(R.id.checkstarTxt);
                        checkstarTxt.setText(item.optString("BadgeName"));
                    }else {
                        TextView addressTxt = (TextView) view.findViewById(R.id.addressTxt);
                        addressTxt.setText(item.optString("PoiName"));


                        // For non-zero languages, measure(0, 0) gives unconstrained widths. These
                        // are compared with the parent's content width minus the row padding.
                        // Example: a 400 address plus a 150 star row needs 550, so with 600
                        // available the inline row shows, and with 500 the second row shows.
                        if(DCGlobal.DCLanguage.getLanguagePref(activity)!=0){
                            LinearLayout contentView=(LinearLayout) view.findViewById(R.id.checkStarHistoryContent);
                            LinearLayout checkStarView=(LinearLayout) view.findViewById(R.id.checkStarLinearLayout);
                            LinearLayout checkStarView2=(LinearLayout) view.findViewById(R.id.checkStarLinearLayout2);
                            view.measure(0, 0);
                            contentView.measure(0, 0);
                            checkStarView.measure(0, 0);
                            addressTxt.measure(0, 0);
                            int total=addressTxt.getMeasuredWidth()+checkStarView.getMeasuredWidth();
                            int available=parent.getWidth()-parent.getPaddingLeft()-parent.getPaddingRight()
                                    -view.getPaddingLeft()-view.getPaddingRight();

                            // Show the inline star row only if it fits beside the address
                            if(available>total) {
                                checkStarView.setVisibility(View.VISIBLE);
                                checkStarView2.setVisibility(View.GONE);
                            }else{
                                checkStarView.setVisibility(View.GONE);
                                checkStarView2.setVisibility(View.VISIBLE);
                            }
                        }



                    }

                    return view;
                }
            position -= size;
            sectionnum++;
        }
        // Null when the position lies past every section.
        return view;
    }
}
