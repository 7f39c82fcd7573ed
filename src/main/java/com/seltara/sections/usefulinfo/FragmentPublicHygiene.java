/*
 * Shows the public hygiene text and turns two occurrences of a shared "here" label in it into
 * links. viewDidLoad sets the action bar like the other detail screens. It then rewrites the
 * message resource as HTML and puts it in the content TextView with a link movement method.
 */
package com.seltara.sections.usefulinfo;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.Global;
import com.elrevik.core.delegate.ActionBarDelegate;

public class FragmentPublicHygiene extends AbstractFragment implements
		ActionBarDelegate {

	private static final int view_layout = R.layout.userful_info_fragment_public_hygiene;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	    View view =inflater.inflate(view_layout, container, false);
	    return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
			
	}
	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
		//set text to actionbar
		Global.ActionBarUtils.setActionBarTitle(getActivity(), getActivity().getResources().getString(R.string.UsefulInfo_Title_PublicHygiene));
		//hide right action bar button
		Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		//toggle weather action bar
		Global.AppGlobal.toggleWeatherBar(false, false);
		
		TextView contentTextView = (TextView) getView().findViewById(R.id.content);
		String contentString = getString(R.string.UsefulInfo_Msg_PublicHygiene);
		// placeholder so the second "here" label can be linked separately from the first
		String fakeString = "qweruioupioadsfadsfgduigpo";

		// Html.fromHtml treats newlines as plain whitespace, so they become <br> to keep the
		// resource's line breaks.
		contentString = contentString.replaceAll("\n", "<br>");		
		String rubbishString = "<a href=\"" + 
				getString(R.string.UsefulInfo_Link_LitteringOffence) + "\">" + 
				fakeString + "</a>";
		
		// Worked case: "see here ... toilets: here" becomes "see <a href=L1>PLACEHOLDER</a> ...
		// toilets: here". The next replaceFirst then matches the second "here" rather than the
		// first link's text, and the last step turns PLACEHOLDER back into "here". With one label
		// no toilet link is made; with none nothing changes. The label is used as a regex and the
		// anchors as replacement text, so neither may contain regex metacharacters, $ or
		// backslashes.
		contentString = contentString.replaceFirst(
				getString(R.string.UsefulInfo_Label_Here), 
				rubbishString); 
		
		
		String toiletString = "<a href=\"" + 
				getString(R.string.UsefulInfo_Link_PublicToilets) + "\">" + 
				getString(R.string.UsefulInfo_Label_Here) + "</a>";
		contentString = contentString.replaceFirst(
				getString(R.string.UsefulInfo_Label_Here),
				toiletString);

		contentString = contentString.replace(fakeString, getString(R.string.UsefulInfo_Label_Here));
		// Without LinkMovementMethod the anchors are styled as links but do not open when tapped.
		contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
		contentTextView.setText(Html.fromHtml(contentString));
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
	}


	@Override
	public void rightActionButtonClicked() {
		
	}
}
