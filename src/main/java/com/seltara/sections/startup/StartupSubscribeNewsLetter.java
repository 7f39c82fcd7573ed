/*
 * Offers an e-newsletter subscription using the user's name, email, preferred language and
 * country. onViewCreated fills the name from SignupData.savedInstance, builds the language and
 * country pick lists from two bundled JSON assets in the app's display language, then calls
 * loadEmail to fetch the account email from the server. The selection dialogs record positions in
 * _selectedLang and _selectedCountry, which index the parallel data lists when
 * sendSubscribeRequest builds the EnewsSubscription call. The No button and a successful
 * subscription both end the hosting StartupActivity.
 */
package com.seltara.sections.startup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.IAllowBack;
import com.elrevik.core.StartupActivity;
import com.elrevik.core.data.CountryData;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.LanguageData;
import com.elrevik.core.data.SignupData;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.network.AbstractResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartupSubscribeNewsLetter extends Fragment implements OnClickListener, IAllowBack {
	private static final int view_layout = R.layout.startup_subscribe_fragment;
	private static final int LANGUAGE = R.id.language;
	private static final int COUNTRY = R.id.country;
	private static final int NAME = R.id.name;
	private static final int EMAIL = R.id.email;
	private static final int TERMS = R.id.terms;
	private static final int BTN_YES = R.id.btnYes;
	private static final int BTN_NO = R.id.btnNo;
	private static final int SELECT_LANGUAGE = R.id.btnSelectLanguage;
	private static final int SELECT_COUNTRY = R.id.btnSelectCountry;
	
	private TextView _language = null;
	private TextView _country = null;
	private TextView _name = null;
	private TextView _email = null;
	private TextView _terms = null;
	private Button _btnYes = null;
	private Button _btnNo = null;
	private Button _btnSelectLanguage = null;
	private Button _btnSelectCountry = null;
	/**
	 * Display names for the selection dialogs; position i matches entry i of _lstCountry or
	 * _lstLanguage, since both are filled in the same loop.
	 */
	private CharSequence[] _arCountryNames = null;
	private CharSequence[] _arLanguageNames = null;

	private Vector<CountryData> _lstCountry = new Vector<CountryData>();
	private Vector<LanguageData> _lstLanguage = new Vector<LanguageData>();
	
	/**
	 * Positions chosen in the dialogs; both start at 0, the entry shown by default after parsing.
	 */
	private int _selectedLang = 0;
	private int _selectedCountry = 0;
	
	public StartupSubscribeNewsLetter() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		_language = (TextView)view.findViewById(LANGUAGE);
		_country = (TextView)view.findViewById(COUNTRY);
		_name = (TextView)view.findViewById(NAME);
		_email = (TextView)view.findViewById(EMAIL);
		_terms = (TextView)view.findViewById(TERMS);
		_btnYes = (Button)view.findViewById(BTN_YES);
		_btnNo = (Button)view.findViewById(BTN_NO);
		// LinkMovementMethod makes links in the disclaimer tappable, and Html.fromHtml turns the
		// string resource's markup into styled text.
		_terms.setMovementMethod(LinkMovementMethod.getInstance());
		_terms.setText(Html.fromHtml(getActivity().getString(R.string.Registration_Android_Flow6_Msg_Disclaimer)));
		
		
		_btnSelectLanguage = (Button)view.findViewById(SELECT_LANGUAGE);
		_btnSelectCountry = (Button)view.findViewById(SELECT_COUNTRY);
		
		// Needs SignupData.savedInstance from the signup screen. If it is null the name stays blank.
		// The email starts blank and loadEmail fills it in later.
		if (SignupData.savedInstance != null)
			_name.setText(SignupData.savedInstance.username);
		_email.setText("");
		
		// If an asset cannot be opened readTextFromAsset returns an empty string, the JSONObject
		// constructor throws, and the catch below skips filling the lists and default labels.
		String countryJson = readTextFromAsset("country.json");
		String languageJson = readTextFromAsset("language.json");
		
		// The stored language preference picks which name field is shown: 0 uses en, 1 uses tc, 2
		// uses sc; any other value leaves that array slot null.
		int currentLang = DCGlobal.DCLanguage.getLanguagePref(getActivity());
		
		try
		{
			JSONObject countryObj = new JSONObject(countryJson);
			JSONObject languageObj = new JSONObject(languageJson);
			
			JSONArray countryList = countryObj.getJSONArray("Country");
			JSONArray languageList = languageObj.getJSONArray("Language");
					
			//process country data
			int length = countryList.length();
			_arCountryNames = new CharSequence[length];
			for (int i = 0; i < length; i++)
			{
				JSONObject item = countryList.getJSONObject(i);
				if (item != null)
				{
					CountryData currentData = new CountryData(item);
					_lstCountry.add(currentData);
					switch (currentLang)
					{
						case 0: _arCountryNames[i] = currentData.en; break;
						case 1: _arCountryNames[i] = currentData.tc; break;
						case 2: _arCountryNames[i] = currentData.sc; break;
					}
				}
			}
			
			//process language data
			length = languageList.length();
			_arLanguageNames = new CharSequence[length];
			for (int i = 0; i < length; i++)
			{
				JSONObject item = languageList.getJSONObject(i);
				if (item != null)
				{
					LanguageData currentData = new LanguageData(item);
					_lstLanguage.add(currentData);
					switch (currentLang)
					{
						case 0: _arLanguageNames[i] = currentData.en; break;
						case 1: _arLanguageNames[i] = currentData.tc; break;
						case 2: _arLanguageNames[i] = currentData.sc; break;
					}
				}
			}
			
			// Shows the first entry of each list as the default, matching the initial index 0;
			// this expects both JSON arrays to be non-empty.
			_language.setText(_arLanguageNames[0]);
			_country.setText(_arCountryNames[0]);
		}
		catch (JSONException e)
		{
			
		}
		
		// Listeners are attached even when parsing failed above, so the buttons stay active either
		// way.
		_btnSelectLanguage.setOnClickListener(this);
		_btnSelectCountry.setOnClickListener(this);
		_btnYes.setOnClickListener(this);
		_btnNo.setOnClickListener(this);

		loadEmail();
	}

	/**
	 * Requests GetAccountSetting with the current login token and, on success, writes
	 * AccountSetting.UserEmail into the email field; each callback hides the loading dialog, and
	 * the error paths leave the field blank.
	 */
	private void loadEmail()
	{
		try
		{
			Global.DCDialog.showLoadingDialog(getActivity());
			String apiName = "GetAccountSetting";
			JSONObject apiParam = new JSONObject();
			apiParam.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
			TBDataManager.callOnlineAPI(apiName, apiParam, new AbstractResponse() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Global.DCDialog.hideLoadingDialog();
				}

				@Override
				public void onResponse(JSONObject response) {
					// optString yields an empty string when UserEmail is missing inside
					// AccountSetting, so the field can stay blank even on success.
					_email.setText(response.optJSONObject("AccountSetting").optString("UserEmail"));
					Global.DCDialog.hideLoadingDialog();
				}

				@Override
				public void resultFalseHandler(String errorCode) {
					Global.DCDialog.hideLoadingDialog();
				}
			}, this);
		}catch (JSONException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Reads a whole asset into a string one byte at a time, returning an empty string when the
	 * file cannot be opened; a read error keeps only the bytes read so far.
	 */
	private String readTextFromAsset (String filename)
	{
		AssetManager am = getActivity().getAssets();
		
		InputStream is = null;
		try 
		{
			is = am.open(filename);
		} 
		catch (IOException e) {}
		
		if (is == null)
			return "";
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		try 
        {
            int i = is.read();
            while (i != -1) 
            {
                os.write(i);
                i = is.read();
            }
        } 
        catch (IOException e) {}
        finally
        {
            try
            {
                // The stream is closed in finally so it is released even when a read fails midway.
                is.close();
            }
            catch (IOException e) {}
        }
		
		// ByteArrayOutputStream.toString() decodes the bytes with the platform default charset,
		// which is UTF-8 on Android.
		return os.toString();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case SELECT_LANGUAGE:
                Global.DCDialog.showSelectionDialog(com.prisavex.socialmedialibrary.R.string.app_name, _arLanguageNames, R.string.General_Btn_OK, getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The choice is taken from the list's checked position; a position
                                // of -1 (nothing checked) or past the array end is ignored,
                                // keeping the previous choice.
                                ListView lw = ((AlertDialog) dialog).getListView();

                                int index = lw.getCheckedItemPosition();
                                if ((index >= 0) && (index < _arLanguageNames.length)) {
                                    _language.setText(_arLanguageNames[index]);
                                    _selectedLang = index;
                                }
                            }
                        });
			break;
		case SELECT_COUNTRY:
                Global.DCDialog.showSelectionDialog(com.prisavex.socialmedialibrary.R.string.app_name, _arCountryNames, R.string.General_Btn_OK, getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ListView lw = ((AlertDialog) dialog).getListView();

                                int index = lw.getCheckedItemPosition();
                                // Same bounds check as the language dialog; for example checking
                                // row 3 sets _selectedCountry to 3, so the request later sends
                                // _lstCountry.get(3).code.
                                if ((index >= 0) && (index < _arCountryNames.length)) {
                                    _country.setText(_arCountryNames[index]);
                                    _selectedCountry = index;
                                }
                            }
                        });
			break;
		case BTN_YES:
			sendSubscribeRequest();
			break;
		case BTN_NO:
			((StartupActivity)getActivity()).endActivity();
			break;
		}
	}
	
	/**
	 * Reads the login token and username from SignupData.savedInstance, so that shared instance
	 * must already be set by the signup screen.
	 */
	private void sendSubscribeRequest ()
	{
		String ApiName = "EnewsSubscription";
		JSONObject param = new JSONObject();
		
		try
		{
			param.put("LoginToken", SignupData.savedInstance.loginToken);
							
			param.put("UserName", SignupData.savedInstance.username);
			// The email comes from the field, so it is whatever loadEmail filled in or the user
			// typed over it.
			param.put("Email", _email.getText().toString());
	
			// The saved positions index the data lists, not the display arrays, so the code of the
			// chosen entry is sent rather than its shown name.
			param.put("CountryCode", _lstCountry.get(_selectedCountry).code);
			Log.v("country code", _lstCountry.get(_selectedCountry).code);
			
			param.put("Language", _lstLanguage.get(_selectedLang).code);
			Log.v("language code", _lstLanguage.get(_selectedLang).code);
			
			param.put("Remarks", "");
		}
		catch (JSONException e) {}
		
        Global.DCDialog.showLoadingDialog(getActivity());
		
		// A network error only dismisses the spinner and leaves the user on this screen, a false
		// result shows the server's description, and success ends the activity only if the
		// fragment is still attached.
		TBDataManager.callOnlineAPI(ApiName, param, new AbstractResponse() {
			@Override
			public void onErrorResponse(VolleyError error) {
                Global.DCDialog.hideLoadingDialog();
				error.printStackTrace();
			}

			@Override
			public void onResponse(JSONObject response) {
                Global.DCDialog.hideLoadingDialog();
				if (getActivity() != null)
					((StartupActivity)getActivity()).endActivity();
			}
			
			@Override
			public void resultFalseHandler (String description)
			{
                Global.DCDialog.hideLoadingDialog();
                Global.DCDialog.showErrorAlertDialog(description, getActivity(), null);
			}
		});
	}

	/**
	 * Answers false whenever the host asks through IAllowBack whether back is allowed from this
	 * screen.
	 */
	@Override
	public Boolean allowBack() {
		return false;
	}

}
