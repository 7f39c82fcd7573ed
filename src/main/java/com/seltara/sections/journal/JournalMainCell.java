/*
 * A list cell that inflates the journal_main_cell layout into itself and fills it from one journal
 * JSON object. initCell writes the name, date, fave count and comment count. It then chooses
 * between showing a photo and showing the journal text by toggling two containers through
 * switchImageContainerView, and finally sets the check-in place name. The fields are read in two
 * separate try blocks, so a JSONException stops the rest of the first block while the check-in
 * part still runs. onMeasure stores the measured size, which getCellWidth and getCellHeight
 * return.
 */
package com.seltara.sections.journal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.TBDateFormatter;
import com.elrevik.core.data.VolleyImageCache;
import com.elrevik.ui.IconTextView;
import com.elrevik.ui.TBNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalMainCell extends LinearLayout {

    /**
     * This is a resource id passed to setText, so TextView shows the string resource it names
     * rather than the number.
     */
    private static final int no_text = R.string.empty_value;
    private static final int rImageContainer = R.id.image_container;
    private static final int rContentContainer = R.id.content_container;
    private static final int rContentView = R.id.content_text;
    private static final int view_layout = R.layout.journal_main_cell;
    private static final int name_textview = R.id.cell_name;
    private static final int date_textview = R.id.cell_date;
    private static final int place_view = R.id.cell_place;
    private static final int first_photo_imageview = R.id.cell_image;
    private static final int comment_view = R.id.cell_comment;
    private static final int fave_view = R.id.cell_fave;

    /**
     * Both sizes stay 0 until the first onMeasure pass, and afterwards hold the size from the
     * latest pass.
     */
    private int cellWidth;
    private int cellHeight;

    public JournalMainCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view makes its children descendants of the cell,
        // which the findViewById calls in initCell and switchImageContainerView depend on; the
        // other two constructors do the same.
        inflater.inflate(view_layout, this, true);
    }

    public JournalMainCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(view_layout, this, true);
    }

    public JournalMainCell(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(view_layout, this, true);
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    // init data from journal List
    public void initCell(JSONObject data) {

        // Most missing fields fall back to the empty_value string. JournalName is the exception:
        // without it, the name view keeps whatever text it already had, for example from an
        // earlier bind.
        DCGlobal.DCLog.logJSONObject(data, "Journal list");
        TextView rName = (TextView) findViewById(name_textview);
        TextView rDate = (TextView) findViewById(date_textview);
        IconTextView rCheckIn = (IconTextView) findViewById(place_view);
        IconTextView rComment = (IconTextView) findViewById(comment_view);
        IconTextView rFave = (IconTextView) findViewById(fave_view);
        TBNetworkImageView rImage = (TBNetworkImageView) findViewById(first_photo_imageview);

        // The default is set before any URL, so the image view shows this drawable when no photo
        // URL is loaded.
        rImage.setDefaultImageResId(R.drawable.default_journal_background);
        TextView rContent = (TextView) findViewById(rContentView);

        try {
            if (data.has("JournalName")) {
                rName.setText(data.getString("JournalName"));
            }
            new SimpleDateFormat("h:mm d MMM, yyyy", Locale.ENGLISH);
            if (!data.has("JournalDate")) {
                rDate.setText(no_text);
            } else {
                // The raw JournalDate string is first turned into a date by DCData and then
                // formatted for display by TBDateFormatter.
                rDate.setText(TBDateFormatter.getGernalMinuteFormat(getContext(),
                        DCGlobal.DCData.getDateFromJSONDate(data.getString("JournalDate"))));
            }

            if (data.has("FaveCount")) {
                rFave.setText(data.getString("FaveCount"));
            } else {
                rFave.setText(no_text);
            }

            if (!data.has("CommentList")) {
                rComment.setText(no_text);
            } else {
                // Only the array's size is shown, so three comments give "3". A CommentList that
                // is not an array throws here and skips the photo and content steps below.
                JSONArray list = data.getJSONArray("CommentList");
                rComment.setText("" + list.length());
            }

            // A PhotoList that is present but JSON null is handled like a missing one and goes to
            // the text branch at the end.
            if (data.has("PhotoList") && !data.isNull("PhotoList")) {
                JSONArray list = data.getJSONArray("PhotoList");
                DCGlobal.DCLog.logJSONArray(list, 0, "PhotoList");
                if (list.length() > 0) {
                    // show the first photo whose status is not 2
                    boolean photoShown = false;
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject json = list.getJSONObject(i);
                        // A photo without Status throws, which skips the remaining photos and the
                        // container switch. If every photo has Status 2, the journal text is shown
                        // instead of an image.
                        if (json.getInt("Status") != 2) {
                            Log.d("JournalMainCell",
                                    rName.getText().toString() + " length:" + list.length());
                            String url = json.getString("PhotoUrl");
                            // An empty PhotoUrl still switches to the image container, so the
                            // default journal background set above is what appears.
                            if (url.length() > 0) {
                                Log.d("JournalMainCell",
                                        " ****** url :" + json.getString("PhotoUrl"));
                                rImage.setImageUrl(json.getString("PhotoUrl"),
                                        VolleyImageCache.getInstance().getImageLoader());
                            }
                            switchImageContainerView(true);
                            photoShown = true;
                            break;
                        }
                    }
                    if (!photoShown) {
                        // optString gives an empty string when JournalContent is missing. The
                        // getString calls in the two branches below throw instead, which leaves
                        // both containers as they were.
                        rContent.setText(data.optString("JournalContent"));
                        switchImageContainerView(false);
                    }
                } else {
                    Log.d("JournalMainCell", " ****** else");
                    rContent.setText(data.getString("JournalContent"));
                    switchImageContainerView(false);
                }

            } else {
                rContent.setText(data.getString("JournalContent"));
                switchImageContainerView(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This part has its own try, so the check-in label is set even when the block above
        // failed.
        try {
            Log.d("JournalMainCell", "JournalMainCell checkinPoi:" + data.optString("CheckinPoi"));
            if (!data.has("CheckinPoi") || data.isNull("CheckinPoi") || data.length() == 0) {
                Log.d("JournalMainCell", "JournalMainCell");
                rCheckIn.setText(no_text);
                // INVISIBLE, not GONE, so the label keeps its space and the rest of the row does
                // not shift.
                rCheckIn.setVisibility(View.INVISIBLE);
            } else {
                Log.d("JournalMainCell", "JournalMainCell 2");
                // getJSONObject throws if CheckinPoi is not an object, and the catch below then
                // hides the label.
                JSONObject checkinPoi = data.getJSONObject("CheckinPoi");
                if (!checkinPoi.has("PoiName")) {
                    Log.d("JournalMainCell", "JournalMainCell 3");
                    rCheckIn.setText(no_text);
                    rCheckIn.setVisibility(View.INVISIBLE);
                } else {
                    Log.d("JournalMainCell", "JournalMainCell 4");
                    rCheckIn.setVisibility(View.VISIBLE);
                    rCheckIn.setText(checkinPoi.getString("PoiName"));
                    rCheckIn.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            rCheckIn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Exactly one of the two containers is visible at a time; the other is GONE, so it takes no
     * space.
     */
    private void switchImageContainerView(Boolean hasImage) {
        View rImageContainerView = findViewById(rImageContainer);
        View rContentContainerView = findViewById(rContentContainer);
        if (hasImage) {
            rImageContainerView.setVisibility(View.VISIBLE);
            rContentContainerView.setVisibility(View.GONE);
        } else {
            rImageContainerView.setVisibility(View.GONE);
            rContentContainerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is read after super.onMeasure, because that call is what sets the measured
        // width and height.
        cellWidth = getMeasuredWidth();
        cellHeight = getMeasuredHeight();
    }

}
