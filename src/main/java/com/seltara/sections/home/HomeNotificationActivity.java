/*
 * Lists notifications passed in as a JSON string extra, one HomeNotificationCell per Items entry.
 * Two seconds after opening, it calls the ReadAllNotifications API with the login token and only
 * logs the outcome. Cell accept and reject actions pass through the adapter to this activity. The
 * activity returns the person's FullName and the action type as a RESULT_OK result and closes with
 * a slide-down transition. userAnswerRequest shows a loading dialog, which the accept and reject
 * handlers hide.
 */
package com.seltara.sections.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.network.AbstractResponse;
import com.seltara.sections.home.component.HomeNotificationCell;
import com.seltara.sections.home.component.HomeResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNotificationActivity extends Activity implements HomeNotificationCell.OnAnswerRequestListener {

	// ################################
	// GLOBAL VARIABLES
	// ################################

	// Response Listener
	
	public HomeResponseListener listener;

	// ################################
	// METHOD
	// ################################

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity_notification);

		// #### Back Button
		
		ImageView btnBack = (ImageView) findViewById(R.id.btnBack_HomeNotification);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onBackPressed();
			}
		});

		ListView listview = (ListView) findViewById(R.id.home_notification_list_view);
		
		Intent intent = getIntent();
		// Expects a "dataObject" extra holding a JSON string with an "Items" array. If parsing
		// fails, the exception is logged and the list is left without an adapter.
		String dataString = intent.getExtras().getString("dataObject");

		try {
			JSONObject dataObject = new JSONObject(dataString);
			JSONArray dataArray = dataObject.getJSONArray("Items");

			// Copied into an array because the ArrayAdapter constructor used here takes an object
			// array.
			JSONObject[] values = new JSONObject[dataArray.length()];
			
			for (int i = 0; i < dataArray.length(); i++) {

				JSONObject tempObject = dataArray.getJSONObject(i);
				values[i] = tempObject;
			}

			HomeNotificationArrayAdapter adapter = new HomeNotificationArrayAdapter(this, values);
			listview.setAdapter(adapter);
			// Set right after the adapter is attached, before any row can be tapped, because the
			// adapter forwards every cell callback to this listener.
			adapter.setListener(this);
			
		} catch (JSONException e) { e.printStackTrace(); }
		
		Handler handler = new Handler();
		// Marks all notifications read after a 2000ms delay; error, success and false results are
		// only logged.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				JSONObject jsonObject = new JSONObject();
				try { jsonObject.put("LoginToken", DCAccountManager.getInstance().getLoginToken()); } catch (JSONException e) { e.printStackTrace(); }
				TBDataManager.callOnlineAPI("ReadAllNotifications", jsonObject, new AbstractResponse() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						
						Log.d("HomeNotificationActivity", "ReadAllNotifications");
					}
					
					@Override
					public void onResponse(JSONObject response) {
						
						Log.d("HomeNotificationActivity", "onResponse");
					}
					
					@Override
					public void resultFalseHandler(String errorCode) {
						
						Log.d("HomeNotificationActivity", "resultFalseHandler");
					}	
				}, this);			
			}
		}, 2000);		
	}

	@Override
	public void onBackPressed() {

		// finish runs first and the transition override follows, so the screen underneath stays
		// still while this one slides out to the bottom.
		finish();
		overridePendingTransition(R.anim.stay, R.anim.slide_out_to_bottom);
	}

	/**
	 * Builds rows from the JSONObject array and relays each cell's answer callbacks to mListener,
	 * which must be set through setListener before a row reports an answer.
	 */
	private class HomeNotificationArrayAdapter extends ArrayAdapter<JSONObject> implements HomeNotificationCell.OnAnswerRequestListener {

		private Context _cContext;
		private JSONObject[] _data;
		HomeNotificationCell.OnAnswerRequestListener mListener;

		public HomeNotificationArrayAdapter(Context context, JSONObject[] data) {

			super(context, R.layout.home_notification_cell, data);
			_cContext = context;
			_data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HomeNotificationCell rowView;
			
			// A new cell gets this adapter as its listener. A recycled convertView is a cell this
			// adapter created and already has that listener, so only its data is rebound.
			if (convertView == null) {
								
				rowView = new HomeNotificationCell(_cContext);
				rowView.setOnAnswerRequestListener(this);
				
			} else {
								
				rowView = (HomeNotificationCell) convertView;
			}
								
			rowView.initData(_data[position]);
			return rowView;
		}
		
	    public void setListener(HomeNotificationCell.OnAnswerRequestListener listener) {
	    	
	      mListener = listener;
	    }

	    @Override
	    public void userAcceptRequest(JSONObject data) {
	        
	    	mListener.userAcceptRequest(data);
	    }

	    @Override
	    public void userRejectRequest(JSONObject data) {
	        
	    	mListener.userRejectRequest(data);
	    }
	    
	    @Override
	    public void userAnswerRequest() {

	    	mListener.userAnswerRequest();
	    }
	}

	@Override
	public void userAcceptRequest(JSONObject data) {
	
        Log.d("AddFriend", "[Listener]Request ACCEPT!");
        
        String s = "";
		// A missing FullName leaves s empty, and the result is still sent.
		try { s = data.getString("FullName").toString();	} catch (JSONException e) { }
        
		Intent i = new Intent();
		
        Bundle b = new Bundle();
        b.putString("FullName", s);
        b.putString("Type", "AcceptRequest");
        i.putExtras(b);
        // setResult runs before onBackPressed calls finish, so the caller receives FullName and
        // Type AcceptRequest in its result.
        setResult(RESULT_OK,i);
        
        onBackPressed();
        // Hides the loading dialog that userAnswerRequest shows.
        Global.DCDialog.hideLoadingDialog();
    }
    
    /**
     * Works the same as userAcceptRequest, except that the result Type is RejectRequest.
     */
    @Override
    public void userRejectRequest(JSONObject data) {
    	
        Log.d("AddFriend", "[Listener]Request REJECT!");
        
        String s = "";
		try { s = data.getString("FullName").toString();	} catch (JSONException e) { }
        
		Intent i = new Intent();
		
        Bundle b = new Bundle();
        b.putString("FullName", s);
        b.putString("Type", "RejectRequest");
        i.putExtras(b);
        setResult(RESULT_OK,i);
        
        onBackPressed();
        Global.DCDialog.hideLoadingDialog();
    }

    /**
     * The dialog shown here stays up until userAcceptRequest or userRejectRequest hides it.
     */
    @Override
    public void userAnswerRequest() {

    	Global.DCDialog.showLoadingDialog(this); // show loading dialog
    }
}
