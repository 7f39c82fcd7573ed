/*
 * Displays Hong Kong time, date, temperature and a weather icon in a bar inflated from its own
 * layout. A reload stores the given time in a Hong Kong calendar along with the temperature, then
 * redraws the bar. A single Timer then advances that calendar by one minute each minute, posting
 * every tick to the UI thread through CoreActivity. The timer is cancelled when the view leaves
 * the window and restarted from the saved calendar when the view is attached again. A temperature
 * equal to defaultTemp marks the reading as unknown and hides the temperature area.
 */
package com.seltara.view.sections;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.TBDateFormatter;
import com.elrevik.ui.IconTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherBar extends LinearLayout {
	
	static private final int rMainLayout = R.layout.weather_bar;
	
	static private final int rTimeView = R.id.time_icontext;
	static private final int rDateView = R.id.date_icontext;
	static private final int rTemperatureView = R.id.temperature_icontext;
	
	/**
	 * Constant names must exactly equal the codes in the weather JSON, since reloadWeatherIcon
	 * resolves them with valueOf.
	 */
	private enum WeatherCode{
		SU,
	    SP,
	    SI,
	    IS,
	    SS,
	    CU,
	    OV,
	    LR,
	    RN,
	    HR,
	    TS,
	    FN,
	    MC,
	    MF,
	    WS,
	    WD,
	    DR,
	    HM,
	    FG,
	    MT,
	    HZ,
	    HT,
	    WM,
	    CL,
	    CD,
	}
	
	/**
	 * This sentinel means no reading; reloadLayout compares the truncated temperature against it.
	 */
	private int defaultTemp = -9999;
	
	private double mTemperature = defaultTemp;
	private Calendar mCalendar;
	private Timer mTimer;
	
	public WeatherBar(Context context, AttributeSet attrSet){
		super(context, attrSet);
        
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(rMainLayout, this, true);
		
		Date curDate = new Date();
		// Until weather data arrives, the bar shows the device's current time with no temperature.
		reloadInfoBar(curDate, defaultTemp);
	}
	
	public void reloadInfoBar(JSONObject weatherObject)throws JSONException{
		// CurrentTime and Temperature are required: getString and getDouble throw JSONException
		// when either is missing, before anything is redrawn. WeatherCode is read with optString,
		// so a missing code does not throw here.
		reloadInfoBar(DCGlobal.DCData.getDateFromJSONDate(weatherObject.getString("CurrentTime")),
				weatherObject.getDouble("Temperature"));
		reloadWeatherIcon(weatherObject.optString("WeatherCode"));
	}
	
	public void reloadInfoBar(Date currentTime, double temperature){
		Log.d(getClass().getName(), "reloadInfoBar");

		// The "Hongkong" zone id keeps the displayed time in Hong Kong local time whatever the
		// device's zone is.
		TimeZone timezone = TimeZone.getTimeZone("Hongkong");
		mCalendar = Calendar.getInstance(timezone);
		mCalendar.setTime(currentTime);
		
		mTemperature = temperature;
		
		// Only one timer runs at a time. Later reloads replace mCalendar, and the running timer
		// advances that new calendar. The first tick comes one minute after scheduling.
		if(mTimer == null){
			final int peroid = 1000 * 60;
			
			mTimer = new Timer();
			
			// advance the displayed clock by one minute every minute
			mTimer.scheduleAtFixedRate(new TimerTask(){
				
				@Override
				public void run() {
					// A TimerTask runs on the Timer's background thread, so the calendar step and
					// the view updates are posted to the UI thread.
					CoreActivity.getInstance().runOnUiThread(new Runnable() {
							
						@Override
						public void run() {
							mCalendar.add(Calendar.MINUTE, 1);
							Log.d("View", "Time:" + mCalendar.getTime());
							reloadLayout();
						}
					});					
		        }
				
			}, peroid, peroid);
		}
		
		reloadLayout();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The clock restarts only if a detach stopped it and a calendar exists. It reuses the last
		// shown time and temperature, so time that passed while detached is not added.
		if (mTimer == null && mCalendar != null) {
			reloadInfoBar(mCalendar.getTime(), mTemperature);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Nulling the timer after cancelling it lets onAttachedToWindow create a fresh one.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	private void reloadLayout(){
		IconTextView timeIconTextView = (IconTextView) findViewById(rTimeView);
		IconTextView dateIconTextView = (IconTextView) findViewById(rDateView);
		IconTextView temperatureIconTextView = (IconTextView) findViewById(rTemperatureView);
		
		
		String curTime = getTime(mCalendar);
		// The cast truncates toward zero; for example, 23.7 becomes 23 and is shown as "23℃",
		// while the default -9999.0 becomes -9999 and matches defaultTemp.
		int temp = (int)mTemperature;
		
		LinearLayout templLayout = (LinearLayout)findViewById(R.id.temp_layout);
		if ( temp == defaultTemp ) {
			templLayout.setVisibility(View.INVISIBLE);
			// With no reading, the "HKT" text is also removed from the formatted time.
			curTime = curTime.replace("HKT", "");
		} else {
			templLayout.setVisibility(View.VISIBLE);
			temperatureIconTextView.setText(temp+"\u2103");
		}
		
		timeIconTextView.setText(curTime);
		dateIconTextView.setText(getDate(mCalendar));
		
		Log.i("TAG", "temperature:" + mTemperature);
		Log.i("TAG", "curTime:" + curTime);
		Log.d("View", "reloadLayout");
	}
	
	private void reloadWeatherIcon(String weatherCode){
		WeatherCode code;
		try {
			// valueOf throws IllegalArgumentException for any string that is not a constant name,
			// and in that case the current icon is left unchanged.
			code = WeatherCode.valueOf(weatherCode);
		} catch (IllegalArgumentException e) {
			return;
		}
		// This icon is used when no case below assigns one.
		int imgRes = R.drawable.close_icon;
		switch(code){
			case SU:
				imgRes = R.drawable.icon_weather_su;
				break;
			case SP:
				imgRes = R.drawable.icon_weather_sp;
				break;
			case SI:
				imgRes = R.drawable.icon_weather_si;
				break;
			case IS:
				imgRes = R.drawable.icon_weather_is;
				break;
			case SS:
				imgRes = R.drawable.icon_weather_ss;
				break;
			case CU:
				imgRes = R.drawable.icon_weather_cu;
				break;
			case OV:
				imgRes = R.drawable.icon_weather_ov;
				break;
			case LR:
				imgRes = R.drawable.icon_weather_lr;
				break;
			case RN:
				imgRes = R.drawable.icon_weather_rn;
				break;
			case HR:
				imgRes = R.drawable.icon_weather_hr;
				break;
			// All of these codes share one icon.
			case TS:
			case FN:
			case MC:
			case MF:
			case WD:
			case DR:
			case HM:
			case FG:
			case MT:
			case HZ:
			case HT:
			case WM:
			case CL:
			case CD:
				imgRes = R.drawable.icon_weather_cd;
				break;
		}
		
		// The icon is set on the temperature view, not on a separate image view.
		IconTextView iconTextView = (IconTextView) findViewById(rTemperatureView);
		iconTextView.setIconImageRes(imgRes);
	}
	
	private String getDate(Calendar calendar){
		return TBDateFormatter.getInfoBarTimeFormat(getContext(), calendar.getTime());
	}
	
	private String getTime(Calendar calendar){
		return TBDateFormatter.getInfoBarDateFormat(getContext(), calendar.getTime());
	}
}
