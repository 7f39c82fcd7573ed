/*
 * Settings screen that lets the user switch tutorial tips on or off for three sections and launch
 * the slide tutorial. onViewCreated reads the shared TutorialSettings from AppSetting and loads
 * them. It checks each switch whose stored value is LATER and registers this fragment as the click
 * listener. onClick writes LATER or OFF back, saves, and passes the new value with a per-section
 * key to setImagePreference. viewDidAppear sets the title, clears the right action bar item and
 * wires the tutorial button to start TutorialActivity for a result.
 */
package com.seltara.sections.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.seltara.mobileapp.setting.AppSetting;
import com.seltara.mobileapp.setting.TutorialSettings;

public class SettingsTutorialFragment extends AbstractFragment implements ActionBarDelegate, View.OnClickListener
{
	// Layout XML ID
	private static final int view_layout = R.layout.settings_tutorial_fragment;
	private static final int rTutorialButtonRelativeLayout = R.id.setting_tutorial_fragment_tutorial_button;

 	/**
 	 * This holds a resource id, not the request code itself; the real integer is read with
 	 * getResources().getInteger when the tutorial is launched.
 	 */
 	protected static final int rTutorialRequestCode = R.integer.TutorialActivity;

	private static final int HOMEPAGE_SWITCH = R.id.STT_HomeSwitch;
    private static final int MYGUIDE_SWITCH = R.id.STT_MyGuideSwitch;
    private static final int FIND_MY_ACT_SWITCH = R.id.STT_FindMyActSwitch;

    // GUI
    private RelativeLayout btnHomepage = null;
	private RelativeLayout btnMyGuide = null;
	private RelativeLayout btnFindMyAct = null;
	private RelativeLayout btnMyJournal = null;
	private RelativeLayout btnWriteJournal = null;

    private Switch switchHomepage;
    private Switch switchMyGuide;
    private Switch switchFindMyAct;
    /**
     * Taken from the AppSetting singleton in onViewCreated; onClick dereferences it, so switch
     * clicks depend on onViewCreated having run first.
     */
    private TutorialSettings _tutorialSetting = null;

	// Constructor
	public SettingsTutorialFragment()
	{
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// FRAGMENT EVENT OVERRIDES
	/////////////////////////////////////////////////////////////////////////////////////////////
	// Fragment.onCreate
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Update ActionBar title
		Global.ActionBarUtils.setActionBarTitle(
				this.getActivity(),
				this.getActivity().getString(R.string.Settings_Label_SmartTips_Tutorial));
	}

	// Fragment.onCreateView
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(view_layout, container, false);

		return rootView;
	}
	
	@Override
    public void viewDidAppear()
	{
    	super.viewDidAppear();

        Global.ActionBarUtils.setActionBarTitle(
        		getActivity(),
        		getString(R.string.Settings_Label_SmartTips_Tutorial));
        Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		// The button is looked up through the activity rather than this fragment's view, and its
		// listener is replaced each time viewDidAppear runs.
		RelativeLayout tutorialButtonRelativeLayout =
			(RelativeLayout)this.getActivity().findViewById(
					R.id.setting_tutorial_fragment_tutorial_button
			);
		tutorialButtonRelativeLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TutorialActivity.class);

                // The request goes through the host activity, so the result arrives in the
                // activity's onActivityResult. The animation call comes after the start so it
                // applies to this transition.
                getActivity().startActivityForResult(intent, getResources().getInteger(rTutorialRequestCode));
                DCGlobal.FragmentActivityUtils.setActivityAnimation(
                        getActivity(),
                        DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
            }
		});
    }

	// Fragment.onViewCreated
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

        switchHomepage = (Switch)view.findViewById(HOMEPAGE_SWITCH);
        switchMyGuide = (Switch)view.findViewById(MYGUIDE_SWITCH);
        switchFindMyAct = (Switch)view.findViewById(FIND_MY_ACT_SWITCH);

        _tutorialSetting = AppSetting.getInstance().getTutorialSettings();
        //load current settings
        _tutorialSetting.loadSettings();

        // A switch is on only when the stored value equals LATER; OFF or any other stored value
        // leaves it unchecked.
        switchHomepage.setChecked(_tutorialSetting.homepage == TutorialSettings.LATER);
        switchMyGuide.setChecked(_tutorialSetting.myGuides == TutorialSettings.LATER);
        switchFindMyAct.setChecked(_tutorialSetting.findMyActivity == TutorialSettings.LATER);

        switchHomepage.setOnClickListener(this);
        switchMyGuide.setOnClickListener(this);
        switchFindMyAct.setOnClickListener(this);
	}

	@Override
	public void rightActionButtonClicked()
	{

	}

    @Override
    public void onClick(View v) {

        // Only the three switch ids are handled; clicks from any other view fall through and
        // change nothing. A Switch toggles before its click listener runs, so isChecked below is
        // already the new state.
        if(v.getId() == HOMEPAGE_SWITCH){
            if(switchHomepage.isChecked()){
                _tutorialSetting.homepage = TutorialSettings.LATER;
            }else{
                _tutorialSetting.homepage = TutorialSettings.OFF;
            }
            // Saving happens after the field is updated, and setImagePreference then receives that
            // same new value along with the section's key.
            _tutorialSetting.saveSettings();
            _tutorialSetting.setImagePreference(_tutorialSetting.homepage, "tutSetHomepage");

        }else if(v.getId() == MYGUIDE_SWITCH){
            if(switchMyGuide.isChecked()){
                _tutorialSetting.myGuides = TutorialSettings.LATER;
            }else{
                _tutorialSetting.myGuides = TutorialSettings.OFF;
            }
            _tutorialSetting.saveSettings();
            _tutorialSetting.setImagePreference(_tutorialSetting.myGuides, "tutSetGuides");

        }else if(v.getId() == FIND_MY_ACT_SWITCH){
            if(switchFindMyAct.isChecked()){
                _tutorialSetting.findMyActivity = TutorialSettings.LATER;
            }else{
                _tutorialSetting.findMyActivity = TutorialSettings.OFF;
            }
            _tutorialSetting.saveSettings();
            _tutorialSetting.setImagePreference(_tutorialSetting.findMyActivity, "tutSetfindMyAct");
        }


    }
}
