/*
 * Final signup screen showing the email address from SignupData.savedInstance and a close button.
 * Close marks the hosting activity's result as RESULT_OK, finishes it and sets a leave-from-top
 * animation.
 */
package com.seltara.sections.startup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.SignupData;

public class StartupEmailConfirmFragment extends Fragment implements
        View.OnClickListener
{
    private static final int CLOSE_BTN = R.id.btnClose;
    /**
     * The view id of the TextView that shows the address.
     */
    private static final int EMAIL = R.id.email;

    private Button _btnClose = null;

    private static final int view_layout = R.layout.startup_email_confirm_fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(view_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null)
        {
            _btnClose = (Button) view.findViewById(CLOSE_BTN);
            _btnClose.setOnClickListener(this);

            TextView email = (TextView) view.findViewById(EMAIL);
            // Requires SignupData.savedInstance to be non-null when the view is created, or this
            // line throws.
            email.setText(SignupData.savedInstance.email);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == CLOSE_BTN) {
            // The result is set before finish() so the activity that started this one receives
            // RESULT_OK.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
        }
    }
}
