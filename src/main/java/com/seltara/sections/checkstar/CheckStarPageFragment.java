/*
 * Shows one how-to-play step as a single TextView, taking its text from the CheckStar_HowToPlay
 * string array at the "position" argument.
 */
package com.seltara.sections.checkstar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

/**
 * One page of the how-to-play pager: the step of CheckStar_HowToPlay at the "position" argument.
 */
public class CheckStarPageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TextView view = (TextView) inflater.inflate(R.layout.checkstar_page_fragment, container, false);
		// The fragment must have arguments holding a "position" within the array's bounds, or the
		// lookup below throws.
		int position = getArguments().getInt("position");
		view.setText(getResources().getStringArray(R.array.CheckStar_HowToPlay)[position]);
		return view;
	}
}
