package com.seltara.sections.journal.manage;

import android.os.Bundle;
import android.view.View;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.Global;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.seltara.sections.journal.photo.PhotoPicker;
import com.seltara.view.sections.BottomMenuView;

/**
 * Override Class of {@link PhotoPicker}
 *
 * = Method for 'Journal' and with Guest check =
 * - At the right corner of the Action Bar will be 'OK' and Guest will no action in it. It will be empty button.

 * === Ovrride Header UI and Change Listener ===
 * - Hide the Bottom Button of "Journal", it is Guest Mode. ({@link #hideAction()}})
 * - Add check of Guest Mode at {@link #onCreate(android.os.Bundle)}
 */

public class JournalPhotoPicker extends PhotoPicker {
    private static final int bottomMenuId = R.id.bottom_menu;
    private static final int rTitle = R.string.Camera_Title;
    private Boolean isGuestMode;
    private final int REQUEST_CAMERA = 1;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

        // Shown before super.onCreate and hidden at the end of this method, covering the whole
        // setup.
        Global.DCDialog.showLoadingDialog(this);
        // Set different UI design for special version's Take Photo Activity
	    rLayout = R.layout.journal_photo_picker;
	    rBtnJournal = R.id.bottom_menu_button_a;
	    rBtnTakePhoto = R.id.bottom_menu_button_b;

		super.onCreate(savedInstanceState);

        // reset guest mode flag
        isGuestMode = super.getIsGuestMode();

        /* === Set UI Event === */
        JournalActionBar myActionBar = new JournalActionBar(this, getActionBar());

        // Init
	    myActionBar.initActionBar();
        myActionBar.showEditText(false);

        // Set Journal style Camera
	    Global.ActionBarUtils.setActionBarTitle(this, rTitle);

        // Set LEFT ActionBar Button Color
        // - Obtain LEFT button
        // - OnClick, GoBack the JournalManageActivity
        myActionBar.setLeftActionBarButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set result
                JournalPhotoPicker.this.setResult(RESULT_CANCELED);
                // GoBack
                JournalPhotoPicker.this.finish();
            }
        }, R.drawable.icon_titlebar_cancel);


        // set OK button of guest mode
        if (isGuestMode) {
            // Guests get a blank, no-op right button, so there is no way to confirm a selection.
            myActionBar.setRightActionBarButton(new ActionBarDelegate() {
            @Override
            public void rightActionButtonClicked() {
                // no action in guest mode
            }
        }, R.drawable.blank);
        }
        else {
            // Set ACTION be OK
            // - Obtain RIGHT button
            // - Set different action code
            // - OnClick, process 'setResultAndFinish'
            myActionBar.setRightActionBarButton(new ActionBarDelegate() {
                @Override
                public void rightActionButtonClicked() {
                    setResultAndFinish();
                }
            }, R.drawable.icon_titlebar_ok);

        }

		BottomMenuView bView = (BottomMenuView) findViewById(bottomMenuId);
        if (isGuestMode) {
            hideAction();
        }

        Global.DCDialog.hideLoadingDialog();
	}



    //----- Super Class Overrider method -----//

    /**
     * Override it, because there are only two action in this Bottom Menu, and the 'Take Photo' is on the right side
     */
    @Override
    protected void hideAction() {
        // Obtain Bottom Menu
        BottomMenuView bView = (BottomMenuView) findViewById(bottomMenuId);


        // Hide the 'Journal' button, and rearrange the position
        bView.setButton(0, R.drawable.icon_actionbar_takephoto, this
                .getString(R.string.Camera_Btn_TakePhoto));
        // The second slot gets no icon. The ids are swapped below so 'Take Photo' is handled on
        // the first button.
        bView.setButton(1, 0, this.getString(R.string.Camera_Btn_TakePhoto));

        // Re-work on the button position
        rBtnTakePhoto = R.id.bottom_menu_button_a;
        rBtnJournal = R.id.bottom_menu_button_b;
    }

    /**
     * Passes every button click to the parent click handler.
     */
    public void onAbstractButtonClicked(View v, String tagString) {
        // tagString is ignored; the parent decides by the view.
        super.onClick(v);
    }

    /**
     * Runs the parent long-click handling but does not consume the event.
     */
    @Override
    public boolean onLongClick(View v) {
        super.onLongClick(v);
        // Returning false leaves the long press unconsumed, so a normal click can still follow on
        // release.
        return false;
    }
}
