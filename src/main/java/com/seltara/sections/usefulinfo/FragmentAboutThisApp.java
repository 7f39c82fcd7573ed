/*
 * Shows two WebViews, each tied to a language-specific asset. The about page is loaded straight
 * from its asset URL. The disclaimer is read from its asset file into memory, gets the app's
 * version name substituted through String.format, and is then loaded as HTML text. The language
 * code comes from DCGlobal's language preference. A DisclaimerWebViewClient on the disclaimer view
 * hands its links to an external viewer.
 */
package com.seltara.sections.usefulinfo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.delegate.ActionBarDelegate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FragmentAboutThisApp extends AbstractFragment implements ActionBarDelegate {
	
	private final static String TAG = "FragmentAboutThisApp"; 
	private final static int view_layout = R.layout.userful_info_fragment_about_this_app;
	private WebView _webAboutThisApp;
	private WebView _webDisclaimer;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
        return inflater.inflate(view_layout, container, false);
    }

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
	
	private void initActionBar() {
    	Global.ActionBarUtils.setActionBarTitle(getActivity(), 
    			getActivity().getResources().getString(R.string.UsefulInfo_Title_AboutThisApp));
    	Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
    	Global.AppGlobal.toggleWeatherBar(false, false);
    }
	
	@Override 
	public void viewDidLoad(View view) {
    	super.viewDidLoad(view);
    	
    	Log.v(TAG, "viewDidLoad");
        this.initActionBar();
        
        _webAboutThisApp = (WebView) getView().findViewById(R.id.UsefulInfoAboutThisApp);
    	_webDisclaimer	 = (WebView) getView().findViewById(R.id.UsefulInfoDisclaimer);
        String aboutThisAppHTML = "";
    	String lang = "";
    	String disclaimerPath = "";
    	
    	
    	// Append the language code to the target HTML
    	switch ( DCGlobal.DCLanguage.getLanguagePref(getActivity()) ) {
    		case 0:
    			lang = "en";
    			break;
    		case 1:
    			lang = "tc";
    			break;
    		case 2:
    			lang = "sc";
    			break;
			default:
				break;
    	}
    	
    	// load the HTMLs
    	aboutThisAppHTML = "file:///android_asset/aboutThisApp/about_this_app_" + lang + ".html";
    	disclaimerPath = "aboutThisApp/disclaimer/disclaimer_" + lang + ".html";
    	String packageName = getView().getContext().getPackageName();
    	// Starting from an empty PackageInfo means a failed lookup leaves versionName null rather
    	// than pInfo null. In that case the format receives null as its argument.
    	PackageInfo pInfo = new PackageInfo();
    	try {
    		pInfo = getView().getContext().getPackageManager().getPackageInfo(packageName, 0);
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	String version = pInfo.versionName;
    	
    	// load the local HTML asset strings to one string
    	String html = "";
    	// Reads the whole asset in 1024-byte chunks, and output.toString() decodes it with the
    	// platform default charset. The text is then used as a format string, so any % in the
    	// asset must be a valid format specifier. On IOException, html stays empty and the
    	// disclaimer view shows nothing.
    	try {
    		InputStream is = getActivity().getAssets().open(disclaimerPath);
    		ByteArrayOutputStream output = new ByteArrayOutputStream();
    		byte[] buffer = new byte[1024];
    		int count;
    		while ((count = is.read(buffer)) != -1) {
    			output.write(buffer, 0, count);
    		}

    		is.close();  	
    		html = String.format(output.toString(), version);
       	} catch (IOException ie) {
    		ie.printStackTrace();
    		Log.e(TAG, ie.getMessage());
    	}

    	_webAboutThisApp.loadUrl(aboutThisAppHTML);

		// Handle the disclaimer part
		_webDisclaimer.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		// Link clicks in the disclaimer go through DisclaimerWebViewClient, which opens them with
		// an external ACTION_VIEW intent.
		_webDisclaimer.setWebViewClient(new DisclaimerWebViewClient(getActivity()));
			    		
	}
	
	 public void rightActionButtonClicked () {
	    	// nothing
	    }
}
