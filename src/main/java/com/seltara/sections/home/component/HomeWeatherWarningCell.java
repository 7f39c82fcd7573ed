/*
 * Shows one weather warning as an icon and a formatted sentence, plus an optional greeting line.
 * Each constructor calls inflateLayout, which fills two lookup tables keyed by warning code and
 * binds the child views. initData then reads a warning JSON object and uses both tables to pick
 * the icon and the display name. Tapping the warning area opens an external weather page in a
 * browser, chosen by the user's language preference.
 */
package com.seltara.sections.home.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.TBDateFormatter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWeatherWarningCell extends LinearLayout {
	
	private TextView _tvContent;
	private Context _cContext;
    private TextView _tvGreeting;
	
	private ImageView _ivMainImageView;
    private LinearLayout mLinearLayout;
	
	/**
	 * Maps a warning code to its icon drawable. The keys must stay the same as in
	 * SignalNameMapping, because initData skips any code missing from either table. Both tropical
	 * cyclone codes share one drawable.
	 */
	Map<String, Integer> messageDicMap = new HashMap<String , Integer>();
	Map<String, Integer> SignalNameMapping = new HashMap<String, Integer>();
	

	public HomeWeatherWarningCell(Context context) {
		super(context);
		inflateLayout(context);
	}	
	
	public HomeWeatherWarningCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout( context);
	}

	public HomeWeatherWarningCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout( context);
	}
	
	/**
	 * Each constructor calls this once, so both tables are filled before initData can run. The
	 * view fields are assigned only when the inflater service is found, and setGreeting and
	 * initData rely on them being set.
	 */
	private void inflateLayout(Context context) {
		_cContext = context;
		
		messageDicMap.put("TropicalCycloneWarningSignal", R.drawable.pre_8_tropical_cyclone_special_announcement);
		messageDicMap.put("Pre8TropicalSpecialAnnouncement", R.drawable.pre_8_tropical_cyclone_special_announcement);
		messageDicMap.put("RainstormWarningSignal", R.drawable.rainstorm_warning_signal);
		messageDicMap.put("FloodingInNorthernNewTerritories", R.drawable.special_announcement_on_flooding_in_northern_new_territories);
		messageDicMap.put("StrongMonsoonSignal", R.drawable.strong_monsoon_signal);
		messageDicMap.put("LandslipWarning", R.drawable.landslip_warning);
		messageDicMap.put("ThunderstormWarning", R.drawable.thunderstorm_warning);
		messageDicMap.put("FireDangerWarning", R.drawable.fire_danger_warning);
		messageDicMap.put("VeryHotWeatherWarning", R.drawable.very_hot_weather_warning);
		messageDicMap.put("ColdWeatherWarning", R.drawable.cold_weather_warning);
		messageDicMap.put("FrostWarning", R.drawable.frost_warning);
		messageDicMap.put("TsunamiWarning", R.drawable.tsunami_warning);
		
		SignalNameMapping.put("TropicalCycloneWarningSignal", R.string.TropicalCycloneWarningSignal);
		SignalNameMapping.put("Pre8TropicalSpecialAnnouncement", R.string.Pre8TropicalSpecialAnnouncement);
		SignalNameMapping.put("RainstormWarningSignal", R.string.RainstormWarningSignal);
		SignalNameMapping.put("FloodingInNorthernNewTerritories", R.string.FloodingInNorthernNewTerritories);
		SignalNameMapping.put("StrongMonsoonSignal", R.string.StrongMonsoonSignal);
		SignalNameMapping.put("LandslipWarning", R.string.LandslipWarning);
		SignalNameMapping.put("ThunderstormWarning", R.string.ThunderstormWarning);
		SignalNameMapping.put("FireDangerWarning", R.string.FireDangerWarning);
		SignalNameMapping.put("VeryHotWeatherWarning", R.string.VeryHotWeatherWarning);
		SignalNameMapping.put("ColdWeatherWarning", R.string.ColdWeatherWarning);
		SignalNameMapping.put("FrostWarning", R.string.FrostWarning);
		SignalNameMapping.put("TsunamiWarning", R.string.TsunamiWarning);
		

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		if(mInflater != null) {
			// Attaching to this makes the cell itself the layout root, so mView is this and
			// lookups on either one find the same children.
			View mView = mInflater.inflate(R.layout.home_weather_warning, this, true);
			_tvContent = (TextView)mView.findViewById(R.id.WeatherWarningCellContent);	
			_ivMainImageView = (ImageView) mView.findViewById(R.id.weather_warning_icon);
            mLinearLayout = (LinearLayout) mView.findViewById(R.id.weather_warning_linearLayout);
            _tvGreeting = (TextView) findViewById(R.id.weatherWarning_cell_greeting);

            mLinearLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Any language value other than 1 or 2 reaches the default label and gets the
                    // same page as case 0.
                    String urlString = "http://www.weather.gov.hk/contente.htm";

                    switch(DCGlobal.DCLanguage.getLanguagePref( getContext())) {
                        case 0:
                        default:
                            urlString = "http://www.weather.gov.hk/contente.htm";
                            break;
                        case 1:
                            urlString = "http://www.weather.gov.hk/contentc.htm";
                            break;
                        case 2:
                            urlString = "http://gb.weather.gov.hk/contentc.htm";
                            break;
                    }

                    // ACTION_VIEW with an http URI hands the page to the browser the system
                    // resolves, started from the cell's own context.
                    Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(urlString));
                    getContext().startActivity(browse);

                }

            });
		}
	}
    /**
     * isShow is unboxed, so it must not be null. Hiding uses INVISIBLE, which keeps the line's
     * space in the layout, so the cell does not change height.
     */
    public void setGreeting(String greeting, Boolean isShow) {
        Log.d("HomePageTesting", "Show the text:" + greeting);
        _tvGreeting.setText(greeting);
        if(isShow)
            _tvGreeting.setVisibility(View.VISIBLE);
        else
            _tvGreeting.setVisibility(View.INVISIBLE);

        _tvGreeting.invalidate();

        return;
    }
	/**
	 * Expects Code and IssueTime. A code that is absent from either table is logged and ignored,
	 * and the previous icon and text stay in place. The icon is set before IssueTime is read, so a
	 * missing IssueTime is caught after the icon has changed but before the text does.
	 */
	public void initData(JSONObject dataObj){

        try
        {
            Log.d("",dataObj.toString());
            if (!messageDicMap.containsKey(dataObj.getString("Code")) || !SignalNameMapping.containsKey(dataObj.getString("Code"))) {
                Log.d("", "Unmapped warning code: " + dataObj.getString("Code"));
                return;
            }
            _ivMainImageView.setImageResource(messageDicMap.get(dataObj.getString("Code")));

            Date msgDate = DCGlobal.DCData.getDateFromJSONDate(dataObj.getString("IssueTime"));
	        String dateString = TBDateFormatter.getInfoBarTimeFormat(getContext(), msgDate);

	        // With a template such as "%s issued at %s//more" and the name "Rainstorm", the result
	        // is "Rainstorm issued at " plus the formatted time. Text after "//" is dropped.
	        // replaceFirst treats "%s" as a pattern, which matches it literally.
	        String message =_cContext.getString(R.string.Home_Warning_Default_Format);
	        String warningName =_cContext.getString(SignalNameMapping.get(dataObj.getString("Code")));

            // Fill the two placeholders and keep only the text before the "//" separator
            message = message.replaceFirst("%s", warningName).replaceFirst("%s", dateString).split("//")[0];

            _tvContent.setText(message);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

	}

}
