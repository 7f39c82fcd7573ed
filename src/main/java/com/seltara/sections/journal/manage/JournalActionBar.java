/*
 * Configures an action bar whose custom view holds both a plain title and an editable title field.
 * Callers can switch between the two and read or write the edited text. The constructors fill in
 * the resource ids the base class works from through initLayout. Each text method looks its view
 * up again in the action bar's custom view on every call, so that custom view must already be in
 * place before they run.
 */
package com.seltara.sections.journal.manage;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.ui.TBActionBar;

public class JournalActionBar extends TBActionBar{
		public static final int rBarLayout  = R.layout.journal_action_bar; 
		private static final int actionbar_title_editview = R.id.actionbar_edit_title;
		
	public JournalActionBar(Context context, ActionBar mActionBar) {
			super(context, mActionBar);
			initLayout();
		}
		
	public JournalActionBar(Activity context) {
			super(context);
			initLayout(); 
		}

		@Override
		protected void initLayout() {
			action_bar_logo = R.drawable.bar_btn_nav_off;
			action_bar_layout = R.layout.journal_action_bar;
			actionbar_title_textview = R.id.actionbar_title;
			actionbar_badgenumber = R.id.actionbar_badgenumber;
			rLeftButton = R.id.bar_leftbutton;
			rRightButton = R.id.bar_rightbutton;
			bar_back = R.drawable.icon_titlebar_back;
			bar_menu = R.drawable.icon_titlebar_leftmenu;
		}

		@Override
		protected int getCustomLayout() {
			return R.layout.journal_action_bar;
		} 
		
		
		/**
		 * True hides the title with INVISIBLE, so it keeps its space, and shows the edit field.
		 * False shows the title and removes the edit field with GONE. A null argument fails when
		 * it is unboxed.
		 */
		public void showEditText(Boolean isShow){
			TextView titleTextView = (TextView) mActionBar.getCustomView().findViewById(this.actionbar_title_textview);
			EditText editTitleText = (EditText) mActionBar.getCustomView().findViewById(actionbar_title_editview);
			
			if(isShow){
				titleTextView.setVisibility(View.INVISIBLE);
				editTitleText.setVisibility(View.VISIBLE);
			}else {
				titleTextView.setVisibility(View.VISIBLE);
				editTitleText.setVisibility(View.GONE);
			}
		}
		
		public void setEditTextString(String string){
			EditText editTitleText = (EditText) mActionBar.getCustomView().findViewById(actionbar_title_editview);
			editTitleText.setText(string);
		}
		public String getEditTextString(){
			EditText editTitleText = (EditText) mActionBar.getCustomView().findViewById(actionbar_title_editview);
			
			return  editTitleText.getText().toString();
		}
		
}
