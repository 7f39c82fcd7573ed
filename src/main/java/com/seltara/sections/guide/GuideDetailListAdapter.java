/*
 * Backs a day-by-day itinerary list. guideDataArrayList holds one GuideItem list per period, with
 * three periods (morning, afternoon, night) per day. updateGuideDisplayItemArrayList flattens it
 * into guideDragSortArrayList, which the ListView methods read through _guideList. Each period
 * after the first gets a header row, so period 0's items open the list directly. Drag drops and
 * swipe-deletes change the flat list first, and updateGuideArrayList then regroups it into
 * periods. Edit mode shows a touch overlay that turns a left swipe into a revealed delete button.
 */
package com.seltara.sections.guide;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.TBDateFormatter;
import com.seltara.sections.poi.PoiCell;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GuideDetailListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Set in the constructor to the same object as guideDragSortArrayList, so getCount, getItem
     * and getItemViewType see every rebuild of that list without reassignment.
     */
    private ArrayList<GuideDisplayItem> _guideList;
    /**
     * Flat rows in display order: for each period index i, a header row when i > 0, then one row
     * per GuideItem, all tagged with i in sectionSeparatorIdx.
     */
    private ArrayList<GuideDisplayItem> guideDragSortArrayList = new ArrayList<GuideDisplayItem>();
    /**
     * One inner list per period, indexed day * NUM_OF_SECTIONS_PER_DAY + period; index 4, for
     * example, is the afternoon of the second day.
     */
    public ArrayList<ArrayList<GuideItem>> guideDataArrayList =	new ArrayList<ArrayList<GuideItem>>();
    /**
     * Flat positions of the rows that start each day: 0 for the first day, then the position of
     * each morning header.
     */
    public ArrayList<Integer> daySectionPositionArrayList = new ArrayList<Integer>();

    /**
     * Not final, so changing it alters how every instance splits periods into days and labels
     * headers.
     */
    public static int NUM_OF_SECTIONS_PER_DAY = 3;

    /**
     * Counts whole days only: seven period lists give 7 / 3 = 2 days by integer division.
     */
    private int NUM_OF_DAYS;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;

    private Boolean isInEditMode = false;

    private View.OnClickListener clickDeleteListener;

    /** **************************
     * Resource ID
     * ************************** **/
    private static final int rMoreThanFourItemMessage = R.string.MyGuide_More_Then_Four_POI;
    private static final int rPeriodLayout =R.id.guide_cell_period;
    private static final int rPeriodIcon =R.id.guide_period_icon;
    private static final int rDayLayout =R.id.guide_cell_day;
    private static final int rCircleLayout =R.id.timeline_circle;


    private RelativeLayout leftLineRelativeLayout;

    private int reloadCount = 0;
    private int currentSectionSeparator = 0;
    private long startAnimationTime = 0L;

    /**
     * When set, each morning header shows the arrival date plus its day index; when null, only the
     * day number is shown.
     */
    public Date arrivalDate;


    private long touchDownTimeLong;
    /**
     * Shared by every row's touch listener: ACTION_DOWN records the x position, and later move and
     * up events measure the leftward swipe from it.
     */
    private float touchDownX = 0f;

    /**
     * Cleared by the first cell animation to finish, so rows bound after that appear without the
     * fade-in.
     */
    public Boolean isAnimateCell = true;


    /**
     * Lets the host start its own work alongside the first row's fade-in, receiving that row's
     * Animation.
     */
    public static interface InitAnimationCallback {
        public void animationStart(Animation animation);
    }
    private InitAnimationCallback initAnimationCallback = null;
    public void setInitAnimationCallback(InitAnimationCallback operation) {
        this.initAnimationCallback = operation;
    }





    /**
     * Keeps the caller's list rather than a copy, so later regrouping clears and refills the
     * caller's outer list too.
     */
    public GuideDetailListAdapter(Context context, ArrayList<ArrayList<GuideItem>> guideItems) {
        this.mContext =  context;
        this.guideDataArrayList =  guideItems;

        //Prepare GuideDisplayItem from guide list
        updateGuideDisplayItemArrayList();
        this._guideList =  guideDragSortArrayList;

        this.NUM_OF_DAYS = this.guideDataArrayList.size() / NUM_OF_SECTIONS_PER_DAY;
        this.notifyDataSetChanged();
    }


    /**
     * Collapses every row swiped open, whichever way the mode switches, so no delete button stays
     * exposed when rows are rebound.
     */
    public void setEditMode(Boolean mode) {
        isInEditMode = mode;
        for(GuideDisplayItem item:guideDragSortArrayList) {
            item.isEditing = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live flat row list itself, so a caller editing it changes what the adapter shows
     * without guideDataArrayList being regrouped.
     */
    public ArrayList<GuideDisplayItem> getGuideDragSortArrayList() {
        return  guideDragSortArrayList;
    }

    /**
     * Runs after a row's delete button has removed the row and regrouped the data, receiving the
     * clicked view.
     */
    public void setDeleteItemListener(View.OnClickListener listener) {
        clickDeleteListener = listener;
    }

    /**
     * Binds a period header: the icon and label come from sectionSeparatorIdx modulo three, and
     * morning headers also show the day label. All three timeline lines are made visible first
     * because a recycled view may carry the hidden state of a last-day header.
     */
    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        View _view = convertView;
        if (_view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            _view = layoutInflater.inflate(R.layout.guide_list_header, null);
        }

        View dayLayout = _view.findViewById(R.id.guide_cell_day);
        View timelineCircleLayout = _view.findViewById(R.id.timeline_circle);
        View periodLayout = _view.findViewById(R.id.guide_cell_period);

        View topLine = _view.findViewById(R.id.top_line);
        View middleLine = _view.findViewById(R.id.middle_line);
        View bottomLine = _view.findViewById(R.id.bottom_line);
        topLine.setVisibility(View.VISIBLE);
        middleLine.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);

        //PeriodTextIcon
        ImageView periodIcon = (ImageView) _view.findViewById(rPeriodIcon);

        //hide day layout and timeline circle by default
        dayLayout.setVisibility(View.GONE);
        timelineCircleLayout.setVisibility(View.INVISIBLE);

        GuideDisplayItem currentGuideDisplayItem = _guideList.get(position);

        int resId = 0;
        String timeSectionString = "";
        // Example: sectionSeparatorIdx 5 gives 5 % 3 = 2, a night header.
        switch (currentGuideDisplayItem.sectionSeparatorIdx % NUM_OF_SECTIONS_PER_DAY) {
            case 0:
                timeSectionString = mContext.getString(R.string.MyGuide_Label_Morning);
                resId = R.drawable.icon_myguide_morning;
                break;
            case 1:
                timeSectionString = mContext.getString(R.string.MyGuide_Label_Afternoon);
                resId = R.drawable.icon_myguide_afternoon;
                break;
            case 2:
                timeSectionString = mContext.getString(R.string.MyGuide_Label_Night);
                resId = R.drawable.icon_myguide_night;
                break;
        }

        periodIcon.setImageResource(resId);

        TextView sectionTimeTextView = (TextView) periodLayout.findViewById(R.id.period_textview);
        sectionTimeTextView.setText(timeSectionString);

        // Integer division already truncates, so index 5 gives day 1, the second day.
        int dayIdx = (int) Math.floor(currentGuideDisplayItem.sectionSeparatorIdx / NUM_OF_SECTIONS_PER_DAY);
        // Headers of the final day drop the connecting lines since no later day follows.
        Boolean isLastSection = (dayIdx + 1 == NUM_OF_DAYS);
        if (isLastSection) {
            topLine.setVisibility(View.INVISIBLE);
            middleLine.setVisibility(View.INVISIBLE);
            bottomLine.setVisibility(View.INVISIBLE);
        }
        //show day layout for morning section
        if (currentGuideDisplayItem.sectionSeparatorIdx % NUM_OF_SECTIONS_PER_DAY == 0) {

            // On the last day's morning header the top line and circle are shown again to end the
            // timeline at that day's start.
            if(isLastSection) {
                topLine.setVisibility(View.VISIBLE);
                timelineCircleLayout.setVisibility(View.VISIBLE);
            }
            else {
                timelineCircleLayout.setVisibility(View.INVISIBLE);
            }

            dayLayout.setVisibility(View.VISIBLE);
            TextView sectionDayTextView = (TextView) dayLayout.findViewById(R.id.day_textview);
            int day = currentGuideDisplayItem.sectionSeparatorIdx / NUM_OF_SECTIONS_PER_DAY;

            SimpleDateFormat sdf = new SimpleDateFormat(" (yyyy-MM-dd)", Locale.ENGLISH);

            if(arrivalDate != null) {
                // The label is one-based: sectionSeparatorIdx 3 gives day 1, shown as day 2 with
                // the arrival time shifted by 1 * 86,400,000 ms.
                Date _d = new Date(arrivalDate.getTime() + day * 24L * 60 * 60 * 1000);
                sectionDayTextView.setText(
                        String.format(mContext.getResources().getString(R.string
                                                .MyGuide_Label_Day),
                                (day + 1)) + " (" +
                                TBDateFormatter
                                        .getGernalDayFormat(mContext,_d)+ ")");
            }
            else {
                sectionDayTextView
                        .setText(String.format(mContext.getResources().getString(R.string
                                .MyGuide_Label_Day), (day+1)));
            }
        }

        return _view;
    }

    /**
     * Binds an item row: loads its POI data, restores the swipe state saved in its
     * GuideDisplayItem, and wires a touch overlay shown only in edit mode. Recycled views keep
     * offsets and alpha from earlier rows, so every branch below sets them explicitly.
     */
    private View getContentView(final int position, View convertView, ViewGroup parent) {
        View _view = convertView;
        if(_view == null) {
            Log.i("TAG","PoiCell layoutInflater");
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            _view = layoutInflater.inflate(R.layout.guide_list_item, null);
        }

        //Touch overlay for drag and swipe
        final PoiCell poiCell = (PoiCell)_view.findViewById(R.id.content_cell);
        final View dragHandle = _view.findViewById(R.id.guide_list_item_draghandle_container);
        final RelativeLayout listItemContainerLayout = (RelativeLayout) _view.findViewById(R.id.guide_list_item_container);
        final RelativeLayout deleteButtonRelativeLayout = (RelativeLayout) _view.findViewById(R.id.guide_list_delete_button);
        final View touchOverlay = _view.findViewById(R.id.guide_list_touch_overlay);

        // Uses the position this view was bound at; removing the flat row, regrouping and
        // notifying re-renders the list, which rebinds each view with current positions.
        final View.OnClickListener deleteButtonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                guideDragSortArrayList.remove(position);
                updateGuideArrayList();
                notifyDataSetChanged();

                if(clickDeleteListener != null)
                    clickDeleteListener.onClick(v);
            }
        };

        // The row's GuideDisplayItem stores the swiped-open flag so that state survives view
        // recycling.
        final GuideDisplayItem currentGuideDisplayItem = guideDragSortArrayList.get(position);
        touchOverlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // A release short of the leftward threshold closes a row left open, moving
                        // container and handle back in 100 ms and detaching the delete click.
                        if(isInEditMode && touchDownX - event.getX() < mContext.getResources().getDimension(R.dimen.guide_item_delete_swipe_threshold)) {
                            //not swiped far enough left: slide back
                            if(listItemContainerLayout.getX() != 0) {
                                currentGuideDisplayItem.isEditing = false;
                                listItemContainerLayout.animate().setDuration(100).x(0);
                                dragHandle.animate().setDuration(100).alpha(1).x(0);
                                deleteButtonRelativeLayout.setOnClickListener(null);
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        touchDownTimeLong = System.currentTimeMillis();
                        touchDownX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Once the finger has moved left beyond the threshold, the container
                        // slides left by one delete-icon width to uncover the button, and the
                        // handle fades while moving right by three widths.
                        if(isInEditMode && touchDownX - event.getX() > mContext.getResources().getDimension(R.dimen.guide_item_delete_swipe_threshold)) {
                            //left swipe
                            listItemContainerLayout.animate().setDuration(300).x(-mContext.getResources().getDimension(R.dimen.guide_item_delete_icon_width));
                            dragHandle.animate().setDuration(300).alpha(0f).x(mContext.getResources().getDimension(R.dimen.guide_item_delete_icon_width) * 3);
                            currentGuideDisplayItem.isEditing = true;//Save state
                            deleteButtonRelativeLayout.setOnClickListener(deleteButtonClickListener);
                        }

                        break;
                    }
                }
                // Consuming every event keeps the whole gesture on the overlay, so the row beneath
                // does not also receive it.
                return true;

            }
        });
        final int _position = position;
        if(!isInEditMode) {
            touchOverlay.setVisibility(View.GONE);
        }
        else {
            touchOverlay.setVisibility(View.VISIBLE);
        }
        PoiCell poiCell2 = (PoiCell) _view.findViewById(R.id.content_cell);
        // Only content rows reach this method, so getItem returns their GuideItem rather than
        // null.
        GuideItem _i = (GuideItem) this.getItem(_position);
        poiCell2.reloadCell(_i.getData(),false,true);

        // Edit mode redraws the row from the saved flag rather than from the view's current
        // offset, which may belong to another row.
        if(isInEditMode) {
            dragHandle.setY(0);

            if(currentGuideDisplayItem.isEditing) {
                listItemContainerLayout.setX(-mContext.getResources().getDimension(R.dimen.guide_item_delete_icon_width));
                dragHandle.setAlpha(0.0f);
                dragHandle.setX(3 * mContext.getResources().getDimension(R.dimen.guide_item_delete_icon_width));
                deleteButtonRelativeLayout.setOnClickListener(deleteButtonClickListener);
                poiCell.resizeTextForEditMode(false);//resize text
            }
            else {
                listItemContainerLayout.setX(0);
                dragHandle.setAlpha(1.0f);
                dragHandle.setX(0);
                poiCell.resizeTextForEditMode(true);//restore text
            }

        }
        else {
            // Outside edit mode the handle is moved far above the row instead of being hidden.
            dragHandle.setY(-9999);
            poiCell.resizeTextForEditMode(false);//restore text
            listItemContainerLayout.setX(0);
        }

        // Rows on the final day hide the left line, matching the header rule.
        int dayIdx = (int) Math.floor(currentGuideDisplayItem.sectionSeparatorIdx / NUM_OF_SECTIONS_PER_DAY);
        Boolean isLastSection = (dayIdx + 1 == NUM_OF_DAYS);

        View leftLine = _view.findViewById(R.id.left_line);


        if(isLastSection) {
            leftLine.setVisibility(View.GONE);
        }
        else {
            leftLine.setVisibility(View.VISIBLE);
        }

        return _view;
    }

    /**
     * Dispatches on row type, then, while isAnimateCell holds, attaches a fade-in whose delay
     * grows with the day index.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View _view = null;

        if(position == 0) {
            reloadCount++;
        }

        int type =  getItemViewType(position);
        switch(type) {
            case TYPE_HEADER:
                _view = getHeaderView(position, convertView, parent);
                break;
            case TYPE_CONTENT:
                _view = getContentView(position, convertView, parent);
                break;
        }




        GuideDisplayItem  currentGuideDisplayItem = _guideList.get(position);

        int dayIdx = (int) Math.floor(currentGuideDisplayItem.sectionSeparatorIdx
                / NUM_OF_SECTIONS_PER_DAY);

        	  /* Add fadein animation for each cell */
        if(isAnimateCell) {

            Animation _a = AnimationUtils.loadAnimation(mContext, R.anim.guide_cell_fadein);
            // Rows of later days fade in later: day index 2 starts after 2 * 300 + 500 = 1100 ms.
            _a.setStartOffset(dayIdx*300 + 500);

            final Animation animation = _a;
            _a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                    // Only the row at position 0 forwards its animation start to
                    // initAnimationCallback.
                    if(position == 0) {
                        Log.d(this.getClass().getName(), "GuideTime Cell Start Animation:"+ Calendar
                                .getInstance().getTimeInMillis());
                        if(initAnimationCallback != null)
                            initAnimationCallback.animationStart(animation);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The first animation to end turns animation off for all later getView calls,
                    // so scrolling or rebinding does not replay it.
                    isAnimateCell = false;
                    if(position == 1) {
                        Log.d(this.getClass().getName(), "GuideTime Cell End Animation:"+
                                Calendar.getInstance().getTimeInMillis());

                    }
                }
            });
            _view.startAnimation(_a);
        }

        return _view;
    }

    /**
     * Sums fixed heights for all flat rows, using the taller size for morning headers, and applies
     * the total to the left line view if one was set. Example: one morning header, one afternoon
     * header and three items give both header heights plus three item heights.
     */
    public void updateTimelineHeight() {
        int timelineHeightInt = 0;
        for(int i=0;i<guideDragSortArrayList.size();i++) {
            GuideDisplayItem _GuideDisplayItem = guideDragSortArrayList.get(i);
            if(_GuideDisplayItem.isSectionSeparator) {
                // Morning headers are taller because they also carry the day label. Section 0 has
                // no header, so nothing is added for it.
                if(_GuideDisplayItem.sectionSeparatorIdx % NUM_OF_SECTIONS_PER_DAY == 0) {
                    timelineHeightInt += (int)mContext.getResources().getDimension(R.dimen.guide_section_with_day_height);
                }
                else {
                    timelineHeightInt += (int)mContext.getResources().getDimension(R.dimen.guide_section_without_day_height);
                }
            }
            else {
                timelineHeightInt += (int)mContext.getResources().getDimension(R.dimen.guide_item_height);
            }

        }

        if(leftLineRelativeLayout != null) {
            ViewGroup.LayoutParams layoutParams = leftLineRelativeLayout.getLayoutParams();
            layoutParams.height = timelineHeightInt;
            leftLineRelativeLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Moves the row at from to to, regroups into periods, and reverts if any period would hold
     * more than four items. A shallow copy of the outer list is enough as backup because
     * updateGuideArrayList refills the live outer list with new inner lists, leaving the old ones
     * untouched.
     */
    public void customUpdateFromDropListener(int from, int to) {
        ArrayList<ArrayList<GuideItem>> guideBackupArrayList = (ArrayList<ArrayList<GuideItem>>)guideDataArrayList.clone();

        /* Perform "drag sort" on displayed guideDragSortArrayList */
        GuideDisplayItem item = guideDragSortArrayList.get(from);
        guideDragSortArrayList.remove(item);
        guideDragSortArrayList.add(to,item);

        //Copy guideDragSortArrayList to guideDataArrayList
        updateGuideArrayList();

        /* validate each section contains not more than four items */
        for(int i = 0;i < NUM_OF_DAYS*NUM_OF_SECTIONS_PER_DAY; i++) {
            int n = guideDataArrayList.get(i).size();
            if(n > 4) {
                guideDataArrayList.clear();
                guideDataArrayList.addAll(guideBackupArrayList);
                Toast.makeText(mContext, rMoreThanFourItemMessage, Toast.LENGTH_SHORT).show();
                break;
            }
        }

        // Rebuilding the flat list from the period lists discards the move when it was reverted,
        // and refreshes header positions otherwise.
        updateGuideDisplayItemArrayList();
        notifyDataSetChanged();

    }


    /**
     * Walks the flat rows in order, starting a new period list at each header and appending each
     * item to the current period. Example: rows A, header, B, C give periods [A] and [B, C].
     */
    private void updateGuideArrayList() {
        guideDataArrayList.clear();
        int currentSectionIdx = 0;
        int currentIdx = 0;
        guideDataArrayList.add(new ArrayList<GuideItem>());
        // Stops once the period index reaches NUM_OF_DAYS * 3 or the rows run out.
        while(currentSectionIdx < NUM_OF_DAYS*NUM_OF_SECTIONS_PER_DAY && currentIdx < guideDragSortArrayList.size()) {
            if(guideDragSortArrayList.get(currentIdx).isSectionSeparator) {
                currentSectionIdx++;
                guideDataArrayList.add(new ArrayList<GuideItem>());
            }
            else {
                guideDataArrayList.get(currentSectionIdx).add(guideDragSortArrayList.get(currentIdx).guideItem);
            }
            currentIdx++;
        }
    }

    /**
     * Inverse of updateGuideArrayList: period 0 contributes only its items, each later period a
     * header followed by its items. Example: periods [A], [], [B] give A, header 1, header 2, B.
     */
    private void updateGuideDisplayItemArrayList() {
        guideDragSortArrayList.clear();
        daySectionPositionArrayList.clear();
        daySectionPositionArrayList.add(0);
        for(int i=0; i<guideDataArrayList.size(); i++) {
            if(i != 0) {
                GuideDisplayItem _guideSectionDisplayItem = new GuideDisplayItem();
                _guideSectionDisplayItem.isSectionSeparator = true;
                _guideSectionDisplayItem.sectionSeparatorIdx = i;
                guideDragSortArrayList.add(_guideSectionDisplayItem);

                // A header whose period index is a multiple of three starts a new day, so its flat
                // position is recorded.
                if(i % NUM_OF_SECTIONS_PER_DAY == 0) {
                    daySectionPositionArrayList.add(guideDragSortArrayList.size()-1);
                }
            }
            int size =  guideDataArrayList.get(i).size();
            ArrayList<GuideItem> array = guideDataArrayList.get(i);
            for(int j=0;j<size;j++) {
                GuideDisplayItem _guideDisplayItem = new GuideDisplayItem();
                _guideDisplayItem.guideItem = array.get(j);
                _guideDisplayItem.sectionSeparatorIdx = i;
                guideDragSortArrayList.add(_guideDisplayItem);
            }
        }
    }


    @Override
    public int getCount() {
        return _guideList!=null?_guideList.size():0;
    }

    /**
     * Returns null for header rows and out-of-range positions; isEnabled relies on this to make
     * headers unclickable.
     */
    @Override
    public Object getItem(int position) {
        GuideItem i = null;
        if(position >= 0 && position < _guideList.size()) {
            GuideDisplayItem item = _guideList.get(position);
            if(!item.isSectionSeparator)
                i = item.guideItem;
        }
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return _guideList.get(position).isSectionSeparator ? TYPE_HEADER : TYPE_CONTENT;
    }

    /**
     * Matches the two type constants so recycled views are reused only for rows of the same kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        if(getItem(position) == null){
            return false;
        }else{
            return true;
        }
    }
    /**
     * Sets the view that updateTimelineHeight resizes; until this is called, that method computes
     * the height but applies nothing.
     */
    public void setLeftLineRelativeLayout(RelativeLayout leftLineRelativeLayout) {
        this.leftLineRelativeLayout = leftLineRelativeLayout;
    }



}
