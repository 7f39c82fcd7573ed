/*
 * Shows the confirmation after a forgot-password request and closes the host activity from a close
 * button, a back button, or an action-bar cancel button. mFromLeftMenu, read once when the view is
 * built, chooses between the layout's own header with its back button and an action-bar setup.
 * allowBack answers false.
 */
package com.seltara.sections.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.IAllowBack;

public class StartupPasswordSentFragment extends Fragment implements View.OnClickListener, IAllowBack
{
	private static final int view_layout = R.layout.startup_sent_password_fragment;
	private static final int close_btn = R.id.btnClose;
	private static final int back_btn = R.id.btnBack;
	/**
	 * Must be set before the view is created; it is read only in onViewCreated.
	 */
	public Boolean mFromLeftMenu = false; 
	
	// ======================================================================
	// Fragment Life-Cycle Methods
	// ======================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// Opened from the left menu, the layout header is hidden and the action bar supplies the
		// cancel button, so the back button is never wired.
		if (mFromLeftMenu)
		{
			RelativeLayout header = (RelativeLayout)view.findViewById(R.id.forgotpw_header);
			header.setVisibility(View.GONE);
			initActionBar();
		}
		else
		{
			// - Back button
			ImageButton imgBtnBack = (ImageButton)view.findViewById(back_btn);
			imgBtnBack.setOnClickListener(this);
		}
		
		// - Close button
		Button btnClose = (Button)view.findViewById(close_btn);
		btnClose.setOnClickListener(this);
	}
	
	private void initActionBar()
	{
		Global.ActionBarUtils.setActionBarTitle(getActivity(), R.string.Registration_Flow2_Btn_ForgotPW);
		Global.ActionBarUtils.setActionBarBackgroundColor(getActivity(), R.color.white);
		Global.ActionBarUtils.setActionBarLeftButton(getActivity(), new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		}, R.drawable.icon_titlebar_cancel_grey);
	}	

	// ======================================================================
	// Screen Events
	// ======================================================================	
	@Override
	public void onClick(View v)
	{
		// Back and close behave the same: both close the whole activity.
		switch(v.getId())
		{
			case back_btn:
			case close_btn:
				finish();
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Ends the host activity rather than popping this fragment. The exit animation is applied
	 * after finish() is called.
	 */
	private void finish()
	{
		// - Close the activity
        getActivity().finish();
		DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
	}

	@Override
	public Boolean allowBack()
	{
		// Always false; the buttons leave through finish() instead.
		return false;
	}
}
