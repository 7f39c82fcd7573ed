/*
 * Shows one journal record held as a JSONObject, and that object is the screen's state.
 * showJournal fills every view from it. The fave and comment callbacks write their results back
 * into it before they redraw the views they change. setJournalDetail must come before viewDidLoad,
 * because showJournal and initActionBar read mJournalDetail without a null check. An edit goes
 * through JournalManageActivity; when it returns RESULT_OK, the record is read again from local
 * storage by JournalId and the whole screen is rebuilt.
 */
package com.seltara.sections.journal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.data.TBDateFormatter;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.core.delegate.TBResponse;
import com.seltara.sections.journal.manage.JournalManageActivity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One journal: its photos, name, date, place, text and tags, the fave count and the comments, with
 * a box to add a comment. On the user's own journal the fave toggles and the action bar's right
 * buttons open JournalManageActivity to edit it and delete it. setJournalDetail must be called
 * before the view loads.
 */
public class JournalDetailFragment extends AbstractFragment {

	private static final int view_layout = R.layout.journal_detail_fragment;
	private static final int rPhotoPager = R.id.journal_detail_photo_pager;
	private static final int rName = R.id.journal_detail_name;
	private static final int rDate = R.id.journal_detail_date;
	private static final int rPlace = R.id.journal_detail_place;
	private static final int rContent = R.id.journal_detail_content;
	private static final int rTags = R.id.journal_detail_tags;
	private static final int rFave = R.id.journal_detail_fave;
	private static final int rCommentCount = R.id.journal_detail_comment_count;
	private static final int rCommentList = R.id.journal_detail_comment_list;
	private static final int rCommentBox = R.id.journal_detail_comment_box;
	private static final int rEditIcon = R.drawable.icon_actionbar_editguide;
	private static final int rDeleteIcon = R.drawable.icon_titlebar_delete;
	/**
	 * Resolved through getResources().getInteger each time, so editJournal and onActivityResult
	 * compare the same request code.
	 */
	private static final int rManageRequest = R.integer.JournalManagerActivity;

	/** Only the user's own journal can be edited and faved. */
	public Boolean isUserJournal = true;

	/**
	 * The state every method below reads. The toggleFave and postComment callbacks change it in
	 * place, and onActivityResult replaces it with the stored record.
	 */
	private JSONObject mJournalDetail;
	/**
	 * Set in viewDidLoad. postComment reads and clears its input, and the failure handlers put the
	 * text back.
	 */
	private JournalCommentBox commentBox;

	/**
	 * Only stores the reference; nothing is drawn until showJournal runs from viewDidLoad or
	 * onActivityResult.
	 */
	public void setJournalDetail(JSONObject journalDetail) {
		mJournalDetail = journalDetail;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(view_layout, container, false);
	}

	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
		// mainView is the inflated view, which the base class provides. The box must be found here
		// because the submit listener reads its text on each tap.
		commentBox = (JournalCommentBox) mainView.findViewById(rCommentBox);
		commentBox.getSubmitButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed untrimmed, and postComment ignores only a zero-length string.
				postComment(commentBox.getInputEditText().getText().toString());
			}
		});
		mainView.findViewById(rFave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFave();
			}
		});
		// Runs after both listeners are set, so the views are filled from mJournalDetail when the
		// screen first shows.
		showJournal();
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Set on every appearance, so the title and right buttons come back when this screen is
		// shown again.
		initActionBar();
	}

	private void initActionBar() {
		Global.AppGlobal.toggleWeatherBar(false, true);
		Global.ActionBarUtils.setActionBarTitle(getActivity(), mJournalDetail.optString("JournalName"));
		// With two right buttons, the first delegate (edit) pairs with the edit icon and the
		// second (delete) with the delete icon. For another user's journal the right side gets a
		// null delegate and no icon.
		if (isUserJournal) {
			Global.ActionBarUtils.setRightActionBarTwoButton(getActivity(), new ActionBarDelegate() {
				@Override
				public void rightActionButtonClicked() {
					editJournal();
				}
			}, rEditIcon, new ActionBarDelegate() {
				@Override
				public void rightActionButtonClicked() {
					askToDeleteJournal();
				}
			}, rDeleteIcon);
		} else {
			Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		}
	}

	private void showJournal() {
		DCGlobal.DCLog.logJSONObject(mJournalDetail, "JournalDetail");
		// optJSONObject returns null when CheckinPoi is stored as a string, and that string is
		// then parsed below.
		JSONObject checkinPoi = mJournalDetail.optJSONObject("CheckinPoi");
		if (checkinPoi == null && !TextUtils.isEmpty(mJournalDetail.optString("CheckinPoi"))) {
			// The record read by id holds the place as JSON text.
			try {
				checkinPoi = new JSONObject(mJournalDetail.optString("CheckinPoi"));
			} catch (JSONException e) {
				// A malformed string leaves checkinPoi null, so the place label is blank and the
				// pager gets a null place.
				e.printStackTrace();
			}
		}

		ViewPager photoPager = (ViewPager) mainView.findViewById(rPhotoPager);
		photoPager.setAdapter(new NetworkImagePagerAdapter(getActivity(), mJournalDetail.optJSONArray("PhotoList"), checkinPoi));

		((TextView) mainView.findViewById(rName)).setText(mJournalDetail.optString("JournalName"));
		((TextView) mainView.findViewById(rContent)).setText(mJournalDetail.optString("JournalContent"));
		((TextView) mainView.findViewById(rPlace)).setText(checkinPoi == null ? "" : checkinPoi.optString("PoiName"));

		// optString gives an empty string when JournalDate is missing; the date label is then left
		// as the layout has it.
		String journalDate = mJournalDetail.optString("JournalDate");
		if (!TextUtils.isEmpty(journalDate)) {
			((TextView) mainView.findViewById(rDate)).setText(TBDateFormatter.getGernalMinuteFormat(getActivity(),
					DCGlobal.DCData.getDateFromJSONDate(journalDate)));
		}

		StringBuilder tags = new StringBuilder();
		JSONArray metaTagList = mJournalDetail.optJSONArray("MetaTagList");
		// The null check sits in the loop condition, so a missing MetaTagList gives no tags.
		// Example: ["food","night"] builds "#food #night ", and trim removes the last space.
		for (int i = 0; metaTagList != null && i < metaTagList.length(); i++) {
			tags.append("#").append(metaTagList.optString(i)).append(" ");
		}
		((TextView) mainView.findViewById(rTags)).setText(tags.toString().trim());

		showFave();

		LinearLayout commentList = (LinearLayout) mainView.findViewById(rCommentList);
		// Cleared first because showJournal runs again after an edit; without this the old cells
		// would stay and the new ones would be added after them.
		commentList.removeAllViews();
		JSONArray comments = mJournalDetail.optJSONArray("CommentList");
		for (int i = 0; comments != null && i < comments.length(); i++) {
			// optJSONObject gives null for entries that are not objects. addCommentCell skips
			// those, so they are neither shown nor counted.
			addCommentCell(comments.optJSONObject(i));
		}
		// The count comes from the cells on screen, not from the length of CommentList.
		showCommentCount();
	}

	private void showFave() {
		TextView fave = (TextView) mainView.findViewById(rFave);
		fave.setText(String.valueOf(mJournalDetail.optInt("FaveCount")));
		fave.setSelected(mJournalDetail.optBoolean("IsFaved"));
		// Disabled for other users' journals, so toggleFave can only be reached on the user's own
		// journal.
		fave.setEnabled(isUserJournal);
	}

	private void showCommentCount() {
		// Example: three cells give the comment label followed by " 3".
		int count = ((LinearLayout) mainView.findViewById(rCommentList)).getChildCount();
		((TextView) mainView.findViewById(rCommentCount)).setText(getString(R.string.General_Button_Comment) + " " + count);
	}

	private void addCommentCell(JSONObject comment) {
		if (comment != null) {
			UserCommentCell cell = new UserCommentCell(getActivity(), comment);
			// The cell is filled by initCell before it is added to the list.
			cell.initCell();
			((LinearLayout) mainView.findViewById(rCommentList)).addView(cell);
		}
	}

	private void toggleFave() {
		// The requested state is the opposite of the stored one. The record changes only when the
		// server answers, so a failed call leaves the fave as shown.
		final boolean isFaved = !mJournalDetail.optBoolean("IsFaved");
		TBDataManager.setFaveToJouranl(mJournalDetail.optString("JournalId"), isFaved, this, new TBResponse() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					mJournalDetail.put("IsFaved", isFaved);
					// The count moves by one in the requested direction and never goes below zero.
					// FaveCount 0 with isFaved false gives max(0, -1) = 0; FaveCount 4 with
					// isFaved true gives 5.
					mJournalDetail.put("FaveCount", Math.max(0, mJournalDetail.optInt("FaveCount") + (isFaved ? 1 : -1)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showFave();
			}

			@Override
			public void resultFalseHandler(String errorCode) {
				Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
			}
		});
	}

	private void postComment(final String commentString) {
		// Empty input is ignored, as on the guide's comment page.
		if (TextUtils.isEmpty(commentString)) {
			return;
		}
		// The box is cleared at once. Both failure handlers put commentString back, so the user's
		// text is not lost.
		commentBox.getInputEditText().setText("");
		// Each of the three callbacks below hides this dialog.
		Global.DCDialog.showLoadingDialog(getActivity());
		TBDataManager.postCommentToJournal(mJournalDetail.optString("JournalId"), commentString, new TBResponse() {
			@Override
			public void onResponse(JSONObject response) {
				Global.DCDialog.hideLoadingDialog();
				// Builds the new comment locally, in the fields a comment cell is given, instead
				// of reading the journal again from the server.
				JSONObject commentObject = new JSONObject();
				try {
					commentObject.put("isYou", true);
					commentObject.put("CreateTime", DCGlobal.DCData.convertDateToJSONDateString(new Date().getTime()));
					commentObject.put("Content", commentString);
					JSONObject profile = DCAccountManager.getInstance().getUserProfile();
					// A missing profile gives an empty photo URL.
					commentObject.put("ProfilePhotoUrl", profile == null ? "" : profile.optString("ProfilePhotoUrl"));
					JSONArray comments = mJournalDetail.optJSONArray("CommentList");
					// When the journal had no comments, a new list is made and attached, so the
					// record keeps the comment alongside its cell.
					if (comments == null) {
						comments = new JSONArray();
						mJournalDetail.put("CommentList", comments);
					}
					comments.put(commentObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only the new cell is added and the count redone; the rest of the screen is not
				// rebuilt.
				addCommentCell(commentObject);
				showCommentCount();
			}

			@Override
			public void resultFalseHandler(String errorCode) {
				Global.DCDialog.hideLoadingDialog();
				commentBox.getInputEditText().setText(commentString);
				Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Global.DCDialog.hideLoadingDialog();
				commentBox.getInputEditText().setText(commentString);
				Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
			}
		});
	}

	/**
	 * The editor takes the record as stored, read by the journal's id.
	 */
	private JSONObject getStoredJournal() {
		// Returns null when the result has no Journal array or its first entry is not an object.
		JSONArray journals = TBDataManager.getJournalDetailsWithJournalId(mJournalDetail.optString("JournalId")).optJSONArray("Journal");
		return journals == null ? null : journals.optJSONObject(0);
	}

	private void editJournal() {
		// Nothing opens when the journal is not found in local storage.
		JSONObject storedJournal = getStoredJournal();
		if (storedJournal != null) {
			Intent intent = new Intent(getActivity(), JournalManageActivity.class);
			intent.setAction(JournalManageActivity.ACTION_EDIT_GUIDE);
			// The record is sent as JSON text.
			intent.putExtra(JournalManageActivity.EXTRA_JOURNAL_JSON, storedJournal.toString());
			// onActivityResult matches this request code to reload the journal after the edit.
			startActivityForResult(intent, getResources().getInteger(rManageRequest));
		}
	}

	private void askToDeleteJournal() {
		Global.DCDialog.showQuestionDialog(getActivity(), getString(R.string.MyJournal_Alert_Delete), R.string.General_Btn_OK, R.string.General_Btn_Cancel, new CustomDialogCallback() {
			@Override
			public void negativeButtonClicked(DialogInterface dialog, int which) {
			}

			@Override
			public void positiveButtonClicked(DialogInterface dialog, int which) {
				// The delete is started and the screen is left at once, with no wait for a result.
				TBDataManager.deleteJournal(mJournalDetail.optString("JournalId"));
				getActivity().onBackPressed();
			}
		}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an edit that returns RESULT_OK reloads the screen; a cancelled edit keeps the
		// record as shown.
		if (requestCode == getResources().getInteger(rManageRequest) && resultCode == Activity.RESULT_OK) {
			JSONObject storedJournal = getStoredJournal();
			if (storedJournal != null) {
				// The stored record replaces the shown one entirely, comment and fave fields
				// included.
				mJournalDetail = storedJournal;
				showJournal();
				// The title is taken from the record, so the action bar is set again after an
				// edit.
				initActionBar();
			}
		}
	}
}
