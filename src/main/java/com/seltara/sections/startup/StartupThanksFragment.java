/*
 * Shows a thank-you greeting and, when the start button is tapped, sets the activity result to
 * TBConstant.ACTIVITY_RESULT_FROMTAC and finishes with an exit animation. The greeting uses the
 * username from SignupData.savedInstance when a sign-up stored it, and otherwise the full name
 * held by DCAccountManager.
 */
package com.seltara.sections.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.TBConstant;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.SignupData;

public class StartupThanksFragment extends Fragment implements OnClickListener {
	
	private static final int view_layout = R.layout.startup_thankyou_fragment;
    private static final int imgStaticBg = R.id.static_bg;
	private static final int START_BTN = R.id.btnStart;
	private static final int THANK_YOU = R.id.thankyou;

	public StartupThanksFragment() {
		
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        ImageView imgBg = (ImageView)view.findViewById(imgStaticBg);
        imgBg.setImageResource(Global.AppGlobal.getStaticBackgroundImage());
        TextView thankyouText = (TextView)view.findViewById(THANK_YOU);
		// Without a stored sign-up the text is only the saved full name with no prefix, and blank
		// when that name is null or empty; after a sign-up by Ann it reads "Thank you, Ann".
		if (SignupData.savedInstance == null){
			String savedName = DCAccountManager.getInstance().getUserFullName();
			if (savedName != null && savedName.length() >= 1){
				thankyouText.setText(savedName);
			}else{
				thankyouText.setText("");
			}

		}else{
			thankyouText.setText("Thank you, " + SignupData.savedInstance.username);
		}

		Button startBtn = (Button)view.findViewById(START_BTN);
		startBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case START_BTN:
			// The result is set before finish so the calling activity receives it, and the exit
			// animation is applied after finish once the activity is leaving.
			getActivity().setResult(TBConstant.ACTIVITY_RESULT_FROMTAC);
			getActivity().finish();
			DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
			break;
		}
	}
}
