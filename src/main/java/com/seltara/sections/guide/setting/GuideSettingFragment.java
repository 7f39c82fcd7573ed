/*
 * Edits the settings of a guide: its name, start date, a one-to-seven-day duration, who can see
 * it, and its participants. It creates a new guide when isEditMode is false and updates an
 * existing one when it is true. setGuideDetail, setGuideParticipantList and setIsEditMode must be
 * called before the view loads, because viewDidLoad and viewDidAppear read them. viewDidLoad
 * starts the friend-list fetch and sets up the action bar. On first appearance viewDidAppear fills
 * the widgets from guideDetail and wires the date picker, calendar, log and remove buttons.
 * saveData writes the widgets back into guideDetail on pause and on submit, and the submit handler
 * sends guideDetail plus the participant list to createGuide or updateGuideDetails and then
 * finishes the activity with a result.
 */
package com.seltara.sections.guide.setting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.core.network.AbstractResponse;
import com.elrevik.ui.SmartTipsDialog;
import com.elrevik.ui.TBNetworkImageView;
import com.seltara.mobileapp.setting.DCSharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideSettingFragment extends AbstractFragment{
	/**
	 * Layout inflated by onCreateView; all view ids below are looked up inside it.
	 */
	private static final int view_layout = R.layout.guide_setting_fragment;
	/**
	 * Tag for every Log call in this fragment.
	 */
	protected String TAG = "GuideSettingFragment";
	private static final int rAddCalendarButtonLinearLayout = R.id.guide_setting_fragment_add_calendar_button_linear;
	private static final int rGuideLogButtonLinearLayout = R.id.guide_setting_fragment_guide_log_button_linear;
	private static final int rRemoveGuideButtonLinearLayout = R.id.guide_setting_fragment_remove_guide_button;
	/**
	 * Same id as rEditDate; both constants name the start-date text field, which holds a date
	 * formatted by getDateFormat.
	 */
	private static final int rStartTimeEditText = R.id.guide_setting_fragment_start_date_edit_text;
	private static final int rDayNumberSpinner = R.id.guide_setting_fragment_duration_spinner;
	private static final int rAddFriendButtonLinearLayout = R.id.guide_setting_fragment_add_friend_button_linear;
	private static final int rFriendListLinearLayout = R.id.guide_setting_fragment_friend_list_linear;
	private static final int rEditDate = R.id.guide_setting_fragment_start_date_edit_text;

	/**
	 * Labels for the two privacy spinner positions: position 0 is saved as "Everyone" and position
	 * 1 as "Noone" by saveData.
	 */
	private static final int rEveryOne = R.string.MyGuide_Setting_List_PrivacyEveryone;
	private static final int rOnlyMe = R.string.MyGuide_Setting_List_PrivacyGroup;

	/**
	 * Singular and plural suffixes for the duration spinner: position 0 gets the singular suffix
	 * and every other position the plural one.
	 */
	private static final int rDurationDay = R.string.MyGuide_Setting_Label_Duration_Day;
	private static final int rDurationDays = R.string.MyGuide_Setting_Label_Duration_Days;
	private static final int rAddFriendText = R.string.MyGuide_Setting_Btn_AddFriend;

	private static final CharSequence rRemoveFriendText = "Remove";

	/**
	 * Icons for the action bar: the right button submits and the left button goes back.
	 */
	private static final int rTickDrawable = R.drawable.icon_titlebar_ok_grey;
	private static final int rBackDrawable = R.drawable.icon_titlebar_cancel_grey;
	private static final int rEditName = R.id.edit_name;

	/**
	 * Guide being edited, stored by reference through setGuideDetail. initData reads it, saveData
	 * writes into it, and the submit handler copies it into the request, so it must be set before
	 * the view appears.
	 */
	private JSONObject guideDetail;
	/**
	 * Arrival date as loaded in edit mode; submit uses it to accept a past start date only when
	 * the user left that date unchanged.
	 */
	private Date storedDateBeforeEdit;
	/**
	 * Participant objects as JSON; initFriendList draws them, the swipe Remove handler replaces
	 * the field with a filtered copy, and submit sends them as ParticipantList.
	 */
	private JSONArray guideParticipantList;
	/**
	 * Friends of the current user from GetFriendList; it stays null until that call succeeds, and
	 * while it is null initFriendList draws no participant rows.
	 */
	private JSONArray friendList;
	/**
	 * User id of the guide owner, derived in initFriendList; it decides who may add or
	 * swipe-remove participants and whether the remove button deletes or leaves.
	 */
	private String ownerId;

	/**
	 * X position of the last ACTION_DOWN, shared by every row's touch listener; swipe distance is
	 * touchDownX minus the current x, so positive means leftward.
	 */
	private float touchDownX = 0;

	/**
	 * Last confirmed duration in days: loaded from Duration, raised only when a shorter pick is
	 * confirmed, and used to restore the spinner on cancel. It stays 0 when Duration is missing,
	 * which turns the shorten prompt off.
	 */
	private int initDuration = 0;

	/**
	 * False means a new guide is being created. The submit handler reads GuideSettingActivity's
	 * own isEditMode field, while the layout and delete button logic read this one.
	 */
	private Boolean isEditMode = false;
	public void setIsEditMode(Boolean _isEditMode) {
		isEditMode = _isEditMode;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching; the container adds the returned view itself.
		View view = inflater.inflate(view_layout, container, false);
		return view;
	}
	
	@Override
	public void viewDidLoad(View v) {
		super.viewDidLoad(v);
		DCGlobal.DCLog.logJSONObject(guideDetail, "Guide Setting Json");
		DCGlobal.DCLog.logJSONArray(guideParticipantList, 0, "Guide setting");

		// Offline, friendList stays null, so participant rows are not drawn until a later
		// initFriendList runs after the add-friend button has fetched the list.
		if (DCGlobal.DCData.isNetworkConnected(getActivity())) {
			loadFriendList();
		}
		
		// The add-friend cell is inflated only here, so it is added once per view creation and not
		// again on each appearance.
		initAddFriendButtonView();
		
		initActionBar();
		
		// Runs after the view exists because it looks up children through getView().
		hideInCreateMode();
		
		
		// Shows a tips overlay each time viewDidLoad runs, placed by a fixed rectangle.
		Rect positionRect = new Rect (250,800,250,800);
		SmartTipsDialog stdTest = new SmartTipsDialog ( getActivity() );
		stdTest.initSmartTips(false, positionRect,  R.drawable.st_03, null, false);
		stdTest.show();

		
	}
	
	/**
	 * Shows the loading dialog and posts GetFriendList with the login token. On success it stores
	 * FriendList and redraws the participants. On a false result or a network error it hides the
	 * dialog and shows the error.
	 */
	private void loadFriendList() {
		try{
		Global.DCDialog.showLoadingDialog(this.getActivity());
		TBDataManager.callOnlineAPI("GetFriendList", 
				new JSONObject().put("LoginToken",DCAccountManager.getInstance().getLoginToken()),  
				new AbstractResponse() {
			
			@Override
			public void onResponse(JSONObject response) {
				Global.DCDialog.hideLoadingDialog();
				try {
					// getJSONArray throws when FriendList is missing; friendList then keeps its
					// old value and the redraw is skipped.
					friendList = response.getJSONArray("FriendList");
					initFriendList(guideParticipantList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void resultFalseHandler(String errorCode) {
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				Global.DCDialog.hideLoadingDialog();
				Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
			}
		});
		}catch(JSONException e){
			Global.DCDialog.hideLoadingDialog();
			e.printStackTrace();
		}
	}

	/**
	 * In create mode it hides the calendar, log and remove buttons and their dividers and spacers.
	 * In edit mode it leaves them as the layout defines; refreshDeleteButton later decides the
	 * remove button there.
	 */
	private void hideInCreateMode() {
		View space1 = getView().findViewById(R.id.space1);
		View space2 = getView().findViewById(R.id.space2);
		View line1 = getView().findViewById(R.id.line1);
		View line2 = getView().findViewById(R.id.line2);
		View addCalendarButtonLayout = getView().findViewById(rAddCalendarButtonLinearLayout);
		View guideLogButtonLayout = getView().findViewById(rGuideLogButtonLinearLayout);
		View removeGuideButtonLayout = getView().findViewById(rRemoveGuideButtonLinearLayout);
		if(!isEditMode){
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			space1.setVisibility(View.GONE);
			space2.setVisibility(View.GONE);
			addCalendarButtonLayout.setVisibility(View.GONE);
			guideLogButtonLayout.setVisibility(View.GONE);
			removeGuideButtonLayout.setVisibility(View.GONE);
		}

	}
	/**
	 * Reuses the participant cell layout with an add icon and label. The click handler is attached
	 * to the container later by initAddFriendButton. It looks up through the activity, so the
	 * fragment view must already be attached.
	 */
	private void initAddFriendButtonView(){
		LinearLayout addFriendButtonLinearLayout = 
				(LinearLayout) getActivity().findViewById(R.id.guide_setting_fragment_add_friend_button_linear);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.guide_setting_friend_cell, null);
		addFriendButtonLinearLayout.addView(v);
		TBNetworkImageView iv = (TBNetworkImageView)v.findViewById(R.id.profile_image);
		TextView tv = (TextView) v.findViewById(R.id.profile_name);
		iv.setImageResource(R.drawable.btn_setting_add_friends);
		tv.setText(rAddFriendText);
	}
	/**
	 * Fills the two spinners. In the duration spinner position p means p + 1 days; for example i =
	 * 3 gives "3 " plus the plural label at position 2. initData must run after this, since its
	 * setSelection calls need these adapters.
	 */
	private void initView() {
		Spinner durationSpinner = (Spinner) getActivity().findViewById(rDayNumberSpinner);
		ArrayList<String> durationList = new ArrayList<String>();
		int maxDay = 7;
		for (int i = 1; i <= maxDay; i++) {
			String _durationSpinnerString = "" + i;
			if (i == 1) {
				_durationSpinnerString += " " + getString(rDurationDay);
			} else {
				_durationSpinnerString += " " + getString(rDurationDays);
			}
			durationList.add(_durationSpinnerString);
		}
		ArrayAdapter<String> durationSpinnerAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, durationList);
		durationSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		durationSpinner.setAdapter(durationSpinnerAdapter);


		Spinner privacySpinner = (Spinner) getActivity().findViewById(R.id.guide_setting_fragment_privacy_spinner);
		ArrayList<String> privacyList = new ArrayList<String>();
		privacyList.add(getString(rEveryOne));
		privacyList.add(getString(rOnlyMe));
		ArrayAdapter<String> privacySpinnerAdapter = 
				new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, privacyList);
		privacySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		privacySpinner.setAdapter(privacySpinnerAdapter);

	}


	/**
	 * Copies the guide's fields into the widgets. Each field has its own try block, so a missing
	 * key leaves only that widget at its default. It then wires the date picker through
	 * initTimeText.
	 */
	private void initData(JSONObject dataObject) {
		TextView editName =  (TextView) getView().findViewById(R.id.edit_name);
		try {			
			editName.setText(dataObject.getString("GuideName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TextView editDate = (TextView) getView().findViewById(rEditDate);
		Date date = null;
		try {
			String dateString = dataObject.getString("ArrivalDate");
			date = DCGlobal.DCData.getDateFromJSONDate(dateString);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only a parsed date is shown; a missing or unparsable ArrivalDate leaves the field empty,
		// and submit then skips the past-date check.
		if(date != null) {
			if (isEditMode) {
				storedDateBeforeEdit = date;
			}
			editDate.setText(getDateFormat(date));
		}
		else
			editDate.setText("");
		// Called even with a null date; the picker then opens on the calendar's own current date.
		initTimeText(date);

		Spinner durationSpinner = (Spinner) getActivity().findViewById(R.id.guide_setting_fragment_duration_spinner);
		// Default of 3 days, used when Duration is missing; initDuration then stays 0.
		int duration = 3;
		try {
			duration = dataObject.getInt("Duration");
			initDuration = duration;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Duration to position: Duration 4 selects position 3, the "4" entry.
		durationSpinner.setSelection(duration-1);

		// Because the check is strictly less than, any callback for the initial selection, which
		// equals initDuration, asks nothing.
		durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> par, View v, final int pos, long id) {
				// Example: initDuration 5 and position 2 picked gives 3 < 5, so the user is asked.
				// OK stores 3; Cancel resets the spinner to position 4. Lengthening asks nothing
				// and leaves initDuration alone, so after moving 5 to 7, picking 6 is not
				// questioned.
				final int Pos2Duration = pos + 1;
				if(Pos2Duration < initDuration){
					Global.DCDialog.showQuestionDialog(getActivity(), getString(R.string.MyGuide_Setting_Alert_ShortenDuration), R.string.ok, R.string.cancel, new CustomDialogCallback() {
						@Override
						public void positiveButtonClicked(DialogInterface dialog, int which) {
							initDuration = Pos2Duration;
						}

						@Override
						public void negativeButtonClicked(DialogInterface dialog, int which) {
							Spinner durationSpinner = (Spinner) getActivity().findViewById(R.id.guide_setting_fragment_duration_spinner);
							// Restoring the selection triggers this listener again with a duration
							// equal to initDuration, so no second prompt follows.
							durationSpinner.setSelection(initDuration - 1);
						}
					}).show();
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}            
		});

		Spinner privacySpinner = (Spinner) getActivity().findViewById(R.id.guide_setting_fragment_privacy_spinner);
		// "EveryOne" in any letter case selects position 0 and any other value selects position 1.
		// A missing key keeps position 0.
		String whoCanSee = "Everyone";
		int privacyIndex = 0;
		try {
			privacyIndex = 0;
			whoCanSee = dataObject.getString("PrivacyWhoCanSee");
			privacyIndex = 0;
			if (whoCanSee.equalsIgnoreCase("EveryOne"))
				privacyIndex = 0;
			else
				privacyIndex = 1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		privacySpinner.setSelection(privacyIndex);
	}
	/**
	 * Formats as day, abbreviated English month and four-digit year, using the GMT-based format
	 * from Global so that getDateFromFormatString can parse it back.
	 */
	private String getDateFormat(Date date) {
		SimpleDateFormat format = Global.AppGlobal.getGMTSimpleDateFormat("d MMM, yyyy", Locale.ENGLISH);

		return format.format(date);
	}
	/**
	 * Inverse of getDateFormat. The parsed day starts at midnight in the format's zone. If parsing
	 * fails, the calendar is returned as getGMTCalendar produced it.
	 */
	private Calendar getDateFromFormatString (String dateString) {

		Calendar calendar = Global.AppGlobal.getGMTCalendar();
		SimpleDateFormat format = Global.AppGlobal.getGMTSimpleDateFormat("d MMM, yyyy", Locale.ENGLISH);
		Log.i(TAG, "getDateFromFormatString:"+dateString);
		try {
			Date date = format.parse(dateString);
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;

	}

	/**
	 * The submit flow: write the widgets into guideDetail, reject an empty name, reject a start
	 * day before today unless it is the unchanged edit-mode date, build LoginToken, GuideSetting
	 * and ParticipantList, then either update or create the guide.
	 */
	private ActionBarDelegate submitDataListener() {
		ActionBarDelegate submitListener = new ActionBarDelegate() {
			@Override
			public void rightActionButtonClicked() {
				DCGlobal.DCLog.logJSONObject(guideDetail, "GuideSetting");
				DCGlobal.DCLog.logJSONArray(guideParticipantList, 0, "GuideSetting Participant");
				
				// Must come first so that the checks and the request see the current widget
				// values, not the values loaded at start.
				saveData();
				try {
					// An empty name and a missing GuideName key both show the same alert and stop
					// the submit.
					if (guideDetail.getString("GuideName").equalsIgnoreCase("")) {
						Global.DCDialog.showAlertDialog(getActivity(), R.string.MyGuide_Alert_EmptyGuideName);
						return;
					}
				} catch (JSONException e){
					Global.DCDialog.showAlertDialog(getActivity(), R.string.MyGuide_Alert_EmptyGuideName);
					return;					
				}
				TextView editDate = (TextView) getView().findViewById(rEditDate);
				String editDateString = editDate.getText().toString();
				if (!TextUtils.isEmpty(editDateString)) {

					Calendar calendar = getDateFromFormatString(editDate.getText().toString());
					// Today's midnight in the same GMT calendar as the parsed start day, which is
					// also at midnight. So a start date of today passes and only earlier days
					// fail.
					Calendar nowCalendar = Global.AppGlobal.getGMTCalendar();
					nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
					nowCalendar.set(Calendar.MINUTE, 0);
					nowCalendar.set(Calendar.SECOND, 0);
					nowCalendar.set(Calendar.MILLISECOND, 0);

					if(calendar.getTimeInMillis() < nowCalendar.getTimeInMillis()){
						//	檢查用來修改的時候進行擋板
						Boolean isNeedAlert = true;
						// The exemption compares day, month and year only. A guide whose stored
						// start is already past can still be saved as long as the date was not
						// changed.
						if(isEditMode && storedDateBeforeEdit!=null){
							Calendar storedCalendar = Global.AppGlobal.getGMTCalendar();
							storedCalendar.setTime(storedDateBeforeEdit);

							//	兩個時間相同時就不需要做動作
							if(storedCalendar.get(Calendar.DAY_OF_MONTH)==calendar.get(Calendar.DAY_OF_MONTH)
									&&storedCalendar.get(Calendar.YEAR)==calendar.get(Calendar.YEAR)
									&&storedCalendar.get(Calendar.MONTH)==calendar.get(Calendar.MONTH))
								isNeedAlert = false;
						}
						if(isNeedAlert){
							Global.DCDialog.showAlertDialog(getActivity(), "Start Date of Guide fail");
							return;
						}
					}
				}

				GuideSettingActivity activity = (GuideSettingActivity) getActivity();
				JSONObject jsParameter = new JSONObject();
				try {
					jsParameter.put("LoginToken", DCAccountManager.getInstance().getLoginToken());


					// A full copy of guideDetail through toString keeps every other field, and the
					// four edited keys are then set explicitly. optString gives an empty
					// ArrivalDate when no date was ever set.
					JSONObject guideSetting = new JSONObject (guideDetail.toString());
					guideSetting.put("GuideName", guideDetail.getString("GuideName"));
					guideSetting.put("ArrivalDate", guideDetail.optString("ArrivalDate"));
					guideSetting.put("Duration", guideDetail.getInt("Duration"));
					guideSetting.put("PrivacyWhoCanSee", guideDetail.getString("PrivacyWhoCanSee"));
					jsParameter.put("GuideSetting", guideSetting);

					// Participants are copied into a new array, so adding the owner profile below
					// leaves guideParticipantList unchanged.
					JSONArray participantList = new JSONArray();
					for(int i=0;i<guideParticipantList.length();i++) {
						participantList.put(guideParticipantList.getJSONObject(i));
					}
					// When creating, the current user's profile is added with IsOwner true, and
					// initFriendList later reads that flag to find ownerId.
					if (!activity.isEditMode) {
						JSONObject profile = DCAccountManager.getInstance().getUserProfile();
						profile.put("IsOwner", true);
						participantList.put(profile);
					}
					
					jsParameter.put("ParticipantList", participantList);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The update needs GuideId and GuideSlots. If either is missing, getString throws
				// before the loading dialog opens, and only a toast appears.
				if (activity.isEditMode) {
					try {
						jsParameter.put("GuideId", guideDetail.getString("GuideId"));
						jsParameter.put("GuideSlots", guideDetail.getString("GuideSlots"));
						Log.d("TBDB", "Guide Settings Fragemnt, params: " + jsParameter.toString());
						Global.DCDialog.showLoadingDialog(getActivity());
						// Every outcome hides the loading dialog, sets the activity result and
						// finishes with the LeaveFromTop animation. Success returns RESULT_OK with
						// the guide id, and the failures return RESULT_CANCELED after a toast.
						TBDataManager.updateGuideDetails(jsParameter, new TBResponse() {

							@Override
							public void resultFalseHandler(String errorCode) {
								Toast.makeText(getActivity(), "Update resultFalseHandler"+errorCode, Toast.LENGTH_LONG).show();
								Global.DCDialog.hideLoadingDialog();
								getActivity().setResult(Activity.RESULT_CANCELED);
								getActivity().finish();
								DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), 
										DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
							}
							
							@Override
							public void onResponse(JSONObject response) {
								Intent returnIntent = new Intent();
								Bundle returnBundle = new Bundle();
								try {
									// A response without GuideId still finishes with RESULT_OK,
									// but the GuideIdKey extra is absent.
									returnBundle.putString("GuideIdKey", response.getString("GuideId"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								returnIntent.putExtras(returnBundle);
								Global.DCDialog.hideLoadingDialog();
								getActivity().setResult(Activity.RESULT_OK,returnIntent);
								getActivity().finish();
								DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(),
										DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
							}
							
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(getActivity(), "Update onErrorResponse"+error.toString(), Toast.LENGTH_LONG).show();
								Global.DCDialog.hideLoadingDialog();
								getActivity().setResult(Activity.RESULT_CANCELED);
								getActivity().finish();
								DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), 
										DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
							}
						});

					} catch (JSONException e) {
						Toast.makeText(getActivity(), "Update JSONException "+e.toString(), Toast.LENGTH_LONG).show();
					}
				} else {
					Global.DCDialog.showLoadingDialog(getActivity());
					
					// The create path has the same finishing pattern as the update but shows no
					// toast on failure.
					TBDataManager.createGuide(jsParameter, new TBResponse() {

						@Override
						public void resultFalseHandler(String errorCode) {
							Global.DCDialog.hideLoadingDialog();
							getActivity().setResult(Activity.RESULT_CANCELED);
							getActivity().finish();
							DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), 
									DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
						}

						@Override
						public void onResponse(JSONObject response) {
							DCGlobal.DCLog.logJSONObject(response, "GuideSettingEnd");
							Intent returnIntent = new Intent();
							Bundle returnBundle = new Bundle();
							try {
								returnBundle.putString("GuideIdKey", response.getString("GuideId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							returnIntent.putExtras(returnBundle);
							Global.DCDialog.hideLoadingDialog();
							getActivity().setResult(Activity.RESULT_OK,returnIntent);
							getActivity().finish();
							DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), 
									DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							Global.DCDialog.hideLoadingDialog();
							getActivity().setResult(Activity.RESULT_CANCELED);
							getActivity().finish();
							DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), 
									DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
						}
					});
				}
			}
		};
		return submitListener;
	}
	/**
	 * The title depends on mode. It is called from viewDidLoad and again on later appearances in
	 * viewDidAppear, so the submit and back buttons are re-attached each time.
	 */
	private void initActionBar() {
		if (isEditMode)
			Global.ActionBarUtils.setActionBarTitle(getActivity(), R.string.MyGuide_Setting_Title_Setting);
		else
			Global.ActionBarUtils.setActionBarTitle(getActivity(), R.string.MyGuide_Btn_CreateGuide);

		Global.ActionBarUtils.setRightActionBar(getActivity(), submitDataListener(),rTickDrawable);
		Global.ActionBarUtils.setActionBarLeftButton(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}

		},rBackDrawable);
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		initFriendList(guideParticipantList);
		if(isInit){
			// initView must precede initData, because initData selects spinner positions that
			// exist only after the adapters are set.
			initView();
			initData(guideDetail);
			initCalendar();
			LinearLayout guideLogButtonLinearLayout;
			//	history
			guideLogButtonLinearLayout = 
					(LinearLayout) getActivity().findViewById(rGuideLogButtonLinearLayout);
			guideLogButtonLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goHistoryList();
				}
			});
			LinearLayout removeGuideButtonLinearLayout;
			//	Remove Me
			removeGuideButtonLinearLayout =
					(LinearLayout) getActivity().findViewById(rRemoveGuideButtonLinearLayout);
			removeGuideButtonLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Owners get the delete question and others the leave question. Both confirm
					// into the same deleteGuide request for this GuideId.
					if (DCAccountManager.getInstance().getUserId().equalsIgnoreCase(ownerId))
						removeGuide(true);
					else
						removeGuide(false);
				}
			});
		} else {
			initActionBar();
		}
	}
	/**
	 * Keeps the friends whose UserId, compared case-insensitively, matches no participant, then
	 * pushes the add-friend page with that list. friendList must be non-null here; both callers
	 * check it.
	 */
	private void goAddFriendPage() {
		JSONArray noGuideMemberFriendList = new JSONArray();
		for(int i=0;i<friendList.length();i++){
			String friendId = friendList.optJSONObject(i).optString("UserId");
			Log.i(TAG, "friendId:"+friendId);
			Boolean isAdded = false;
			for(int j=0;j<guideParticipantList.length();j++){
				String partId = guideParticipantList.optJSONObject(j).optString("UserId");
				Log.i(TAG, "partId:"+partId);
				if(partId.equalsIgnoreCase(friendId)){
					isAdded = true;
				}				
			}
			if(!isAdded)
				noGuideMemberFriendList.put(friendList.optJSONObject(i));
		}
		
		GuideAddFriendFragment guideAddFriend = new GuideAddFriendFragment();
		guideAddFriend.setFriendList(noGuideMemberFriendList);
		DCGlobal.FragmentActivityUtils.pushContentToStack(
				getActivity(), 
				guideAddFriend, 
				DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
	}
	/**
	 * Called at the end of each initFriendList, once ownerId is known. It replaces the container's
	 * click listener: the owner can add friends and others get an owner-only alert.
	 */
	private void initAddFriendButton() {
		LinearLayout addFriendButtonLinearLayout = 
				(LinearLayout) getActivity().findViewById(rAddFriendButtonLinearLayout);
		if (DCAccountManager.getInstance().getUserId().equalsIgnoreCase(ownerId)) {
			addFriendButtonLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the friends are not loaded yet, GetFriendList is fetched on demand
					// without a loading dialog. optJSONArray returns null for a missing key, and
					// then the page is not opened.
					if(friendList!=null)
						goAddFriendPage();
					else {
						try {
							TBDataManager.callOnlineAPI("GetFriendList", 
									new JSONObject().put("LoginToken",DCAccountManager.getInstance().getLoginToken() ), 
									new AbstractResponse() {
										@Override
										public void onErrorResponse(VolleyError error) {
											Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
										}
										
										@Override
										public void resultFalseHandler(String errorCode) {
											Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
										}
										@Override
										public void onResponse(JSONObject response) {
											friendList = response.optJSONArray("FriendList");
											if (friendList != null)
												goAddFriendPage();
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		else {
			addFriendButtonLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.DCDialog.showAlertDialog(getActivity(), R.string.MyGuide_Msg_AddParti_OwnerOnly);
				}
			});
		}
	}


	/**
	 * Inserts an event straight into the device calendar through CalendarContract, which needs
	 * calendar write permission. The title comes from the name field and the start from the date
	 * field's midnight.
	 */
	private void initCalendar () {
		LinearLayout guideAddToCalendarLinearLayout;
		guideAddToCalendarLinearLayout = 
				(LinearLayout) getActivity().findViewById(rAddCalendarButtonLinearLayout);
		guideAddToCalendarLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				TextView editDate = (TextView) getView().findViewById(R.id.guide_setting_fragment_start_date_edit_text);
				// With no start date chosen, it shows an alert and inserts nothing.
				if (TextUtils.isEmpty(editDate.getText().toString())) {
					Global.DCDialog.showAlertDialog(getActivity(), getString(R.string.MyGuide_Msg_AddToCalender_Date));
				} else {

					Calendar date = getDateFromFormatString(editDate.getText().toString());
					TextView editName =  (TextView) getView().findViewById(R.id.edit_name);
					Spinner durationSpinner = (Spinner) getActivity().findViewById(R.id.guide_setting_fragment_duration_spinner);

					// The duration comes from the spinner, not from guideDetail, so unsaved
					// changes count.
					int selectedDay = durationSpinner.getSelectedItemPosition() + 1;
					long startTime = date.getTimeInMillis();
					// The end is the start plus the days in milliseconds. For example 3 days adds
					// 259,200,000, and the 7-day maximum adds 604,800,000, which still fits the
					// int arithmetic before widening to long.
					long endTime = date.getTimeInMillis() + (selectedDay * 24 * 60 * 60 * 1000);

					ContentResolver cr = getActivity().getContentResolver();
					ContentValues values = new ContentValues();
					TimeZone timeZone = TimeZone.getDefault();
					values.put(CalendarContract.Events.DTSTART, startTime);
					values.put(CalendarContract.Events.DTEND, endTime);
					values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
					values.put(CalendarContract.Events.TITLE, editName.getText().toString());
					values.put(CalendarContract.Events.DESCRIPTION, "");
					values.put(CalendarContract.Events.CALENDAR_ID, 1);

					cr.insert(CalendarContract.Events.CONTENT_URI, values); 

					Toast.makeText(getActivity(), getString(R.string.MyGuide_Setting_Btn_AddGuideToCal), Toast.LENGTH_SHORT).show();

				}
			}
		});
	}
	/**
	 * Builds one DatePickerDialog per call, preset to date2 if given, with earlier days blocked. A
	 * pick rewrites the field through getDateFormat. The dialog is built between the activity's
	 * setLocal and setBackLocal calls.
	 */
	private void initTimeText(Date date2) {
		final TextView timeTextView = (TextView) mainView
				.findViewById(R.id.guide_setting_fragment_start_date_edit_text);
		final Calendar calendar = Global.AppGlobal.getGMTCalendar();

		if (date2 != null)
			calendar.setTime(date2);

		final GuideSettingActivity activity = (GuideSettingActivity) getActivity();
		activity.setLocal(3);
		Log.d(TAG,"Year:"+calendar.get(Calendar.YEAR)+
				" Month:"+calendar.get(Calendar.MONTH)+
				" Date:"+calendar.get(Calendar.DAY_OF_MONTH));
		Log.d(TAG, calendar.getTimeZone().getDisplayName());
		final DatePickerDialog dialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// Only the year, month and day change; the time of day stays in the
						// captured calendar, but the text format drops it anyway.
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						timeTextView.setText(getDateFormat(calendar.getTime()));
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		Calendar todayCalendar = Global.AppGlobal.getGMTCalendar();
		todayCalendar.set(Calendar.MINUTE, 0);
		todayCalendar.set(Calendar.MILLISECOND, 0);
		todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		todayCalendar.set(Calendar.SECOND, 0);
		
		
		
		Log.i(TAG, todayCalendar.getTime()+"");
		// The picker blocks days before today's GMT midnight. Submit repeats the check, because
		// the field can also hold a loaded past date.
		dialog.getDatePicker().setMinDate(todayCalendar.getTimeInMillis());
		
		// Focus opens the dialog on the first tap, which only focuses the field; the click
		// listener covers later taps while it is already focused.
		timeTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
					if (hasFocus) dialog.show();
			}
		});
		timeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
					dialog.show();
			}
		});
		activity.setBackLocal();

	}

	/**
	 * The first pass finds ownerId; the second pass builds one row per participant other than the
	 * current user, and builds none while friendList is null. Each row is a red RelativeLayout
	 * with a Remove label on the right, covered by a white content strip that slides left to
	 * uncover it.
	 */
	private void initFriendList(final JSONArray partList) {
		final LinearLayout friendListLinearLayout = 
				(LinearLayout) getActivity().findViewById(rFriendListLinearLayout);
		friendListLinearLayout.removeAllViews();

		// With zero or one participant the current user is taken as owner, unless an IsOwner flag
		// in the loop below says otherwise.
		if (partList.length() <= 1)
			ownerId = DCAccountManager.getInstance().getUserId();

		for(int i=0;i<partList.length();i++) {
			JSONObject friend = null;
			try {
				friend = partList.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DCGlobal.DCLog.logJSONObject(friend, "Friend "+i);
			if(friend.optBoolean("IsOwner")){
				ownerId = friend.optString("UserId");
			}
		}

		// The current user is matched case-insensitively by UserId and gets no row.
		for(int i=0;i<partList.length();i++) {
			final JSONObject friend = partList.optJSONObject(i);
			if(friendList!=null && !friend.optString("UserId").equalsIgnoreCase(DCAccountManager.getInstance().getUserId())){
		
				final RelativeLayout friendCellRelativeLayout = new RelativeLayout(getActivity());
				friendCellRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				friendCellRelativeLayout.setBackgroundColor(Color.RED);
				
				final TextView removeTextView = new TextView(getActivity());
				removeTextView.setGravity(Gravity.CENTER);
				removeTextView.setTextColor(Color.WHITE);
				final RelativeLayout.LayoutParams layoutParam = 
						new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.guide_setting_fragment_delete_button_width),
								ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
				removeTextView.setText(getString(R.string.MyGuide_Setting_Btn_Remove));
				removeTextView.setLayoutParams(layoutParam);
				friendCellRelativeLayout.addView(removeTextView);

				final LinearLayout friendContentLinearLayout = new LinearLayout(getActivity());
				friendContentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				friendContentLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				friendContentLinearLayout.setBackgroundColor(Color.WHITE);
				
				ViewGroup v = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.guide_setting_friend_cell, null);


				TBNetworkImageView iv = (TBNetworkImageView)v.findViewById(R.id.profile_image);
				TextView tv = (TextView) v.findViewById(R.id.profile_name);
				try {
					iv.setImageUrl(friend.getString("ProfilePhotoUrl"), null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					tv.setText(friend.getString("FullName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Tapping the photo opens that participant's page with the loaded friend list.
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Log.d(TAG, "Hello World");
						goFriendPage(friend.optString("UserId"), friendList);
					}
				});

				friendContentLinearLayout.addView(v);
				// index is this participant's position in partList when the rows were built. The
				// Remove handler drops this participant's entry from guideParticipantList.
				final int index = i;
				// Only the owner can swipe a non-owner participant to reveal the remove button
				if (DCAccountManager.getInstance().getUserId().equalsIgnoreCase(ownerId) 
						&& !friend.optBoolean("IsOwner")) {
					// The listener returns true for every event so that the MOVE and UP events of
					// the gesture keep arriving. A left move past the threshold slides the strip
					// left by the Remove width; a right move past it slides the strip back.
					friendContentLinearLayout.setOnTouchListener(new
							View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								touchDownX = event.getX();
								break;
							case MotionEvent.ACTION_MOVE:
								if (touchDownX - event.getX() > 
								getResources().getDimension(R.dimen.guide_setting_fragment_friend_delete_swipe_threshold))
								{
									friendContentLinearLayout.animate().setDuration(300).x(-getResources().getDimension(R.dimen.guide_setting_fragment_delete_button_width));
									// Remove becomes clickable only after the strip has been slid
									// away. The handler matches the participant by object
									// identity, so partList and guideParticipantList must hold the
									// same JSONObject instances, as when initFriendList is given
									// guideParticipantList.
									removeTextView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											JSONArray newPartList = new JSONArray ();
											for(int i=0;i<guideParticipantList.length();i++) {
												if (guideParticipantList.optJSONObject(i) != friend) {
													try {
														newPartList.put(guideParticipantList.getJSONObject(i));
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											}
											// The field is replaced by the filtered copy and only
											// this row is removed, without a full redraw.
											// refreshDeleteButton then re-evaluates the owner's
											// delete option against the new count.
											guideParticipantList = newPartList;
											friendListLinearLayout.removeView(friendCellRelativeLayout);
											refreshDeleteButton();
											if (guideParticipantList.length() <= 1) {
											}
										}
									});
								}
								else if (touchDownX - event.getX() < 0 &&
										(-touchDownX + event.getX()) > 
								getResources().getDimension(R.dimen.guide_setting_fragment_friend_delete_swipe_threshold)) {
									if (friendContentLinearLayout.getX() != 0)
										friendContentLinearLayout.animate().setDuration(100).x(0);
								}
								break;
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_UP:
								// On release, a leftward travel shorter than this threshold closes
								// an open row. For example, a tap with no movement gives 0, which
								// is below the threshold, so the strip slides back to x 0.
								if (touchDownX - event.getX() < getResources().getDimension(R.dimen.guide_item_delete_swipe_threshold) &&
										friendContentLinearLayout.getX() != 0) {
									friendContentLinearLayout.animate().setDuration(100).x(0);
								}
								break;
							default:
								break;
							}
							return true;
						}
					});

				}
				friendCellRelativeLayout.addView(friendContentLinearLayout);
				friendListLinearLayout.addView(friendCellRelativeLayout);
			}
		}

		// Both run after ownerId is settled, because the add-friend handler and the delete button
		// visibility depend on it.
		initAddFriendButton();
		refreshDeleteButton();
	}
	/**
	 * Chack if IsEdit && if the user is the owner 顯示不同刪除按鈕和內文
	 */
	private void refreshDeleteButton() {
		// Acts only in edit mode. The owner sees delete only when exactly one participant,
		// presumably themself, remains; a non-owner always sees the button relabelled to leave. In
		// create mode it stays hidden by hideInCreateMode.
		View deleteLayout = getView().findViewById(R.id.guide_setting_fragment_remove_guide_button);
		if(isEditMode){//	如果是編輯模式
			// 如果Owner為自己
			if (DCAccountManager.getInstance().getUserId().equalsIgnoreCase(ownerId)) {
				if (guideParticipantList.length() == 1) {
					deleteLayout.setVisibility(View.VISIBLE);
				} else {
					deleteLayout.setVisibility(View.GONE);
				}
			} else {
				TextView textView = (TextView) getView().findViewById(R.id.guide_setting_fragment_delete_button_text);
				textView.setText(getString(R.string.MyGuide_Setting_Btn_LeaveGroup));
				deleteLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onBackFromBackground(Boolean isNetworkConnected, Boolean isNetworkStateChange) {
		super.onBackFromBackground(isNetworkConnected, isNetworkStateChange);

	}
	@Override
	public void onAbstractButtonClicked(View view) {
		super.onAbstractButtonClicked(view);
	}
	
	/**
	 * Stores the caller's object itself, so saveData's puts are visible to whoever passed it in.
	 */
	public void setGuideDetail(JSONObject guideDetailJsonObject) {
		guideDetail = guideDetailJsonObject;
		
	}
	/**
	 * Stores the caller's array. A swipe removal swaps in a new array, so the caller's array keeps
	 * the removed entry.
	 */
	public void setGuideParticipantList(JSONArray partList){
		guideParticipantList = partList;
	}
	/**
	 * Asks for confirmation and, on OK, posts deleteGuide for this GuideId. Success finishes with
	 * RESULT_OK and a DeleteGuide extra of true; a false result or an error only hides the loading
	 * dialog and leaves the screen open. isDelete only selects the question text.
	 */
	public void removeGuide(Boolean isDelete) {
		Global.DCDialog.showQuestionDialog(
				getActivity(),
				(isDelete == true)?
						getString(R.string.MyGuide_Setting_Ask_For_Delete):getString(R.string.MyGuide_Setting_Ask_For_Leave),
						R.string.General_Btn_OK,R.string.General_Btn_Cancel,
						new CustomDialogCallback() {

					@Override
					public void positiveButtonClicked(DialogInterface dialog, int which) {
						Global.DCDialog.showLoadingDialog(getActivity());
						TBDataManager.deleteGuide(new TBResponse() {

							@Override
							public void resultFalseHandler(String errorCode) {
								// TODO DeleteFail
								Global.DCDialog.hideLoadingDialog();
							}

							@Override
							public void onResponse(JSONObject response) {
								Log.e("DELETE Response", "Response:"+response.toString());
								Intent returnIntent = new Intent();
								Bundle returnBundle = new Bundle();
								returnBundle.putBoolean("DeleteGuide", true);
								returnIntent.putExtras(returnBundle);
								Global.DCDialog.hideLoadingDialog();
								getActivity().setResult(Activity.RESULT_OK,returnIntent);
								getActivity().finish();
								DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(),
										DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								// TODO deleteFail
								Global.DCDialog.hideLoadingDialog();
							}
						}, guideDetail.optString("GuideId"));
					}

					@Override
					public void negativeButtonClicked(DialogInterface dialog, int which) {

					}
				}).show();
	}
	public void goHistoryList() {
		// Shown before branching, so both the online and the offline paths must hide it.
		Global.DCDialog.showLoadingDialog(getActivity());
		if(DCGlobal.DCData.isNetworkConnected(getActivity())){
			JSONObject jsParameter = new JSONObject();
			try {
				jsParameter.put("LoginToken",DCAccountManager.getInstance().getLoginToken());
				jsParameter.put("GuideId", guideDetail.getString("GuideId"));
				// The same timestamp is sent as ListFromTimeStamp and handed to the log fragment,
				// so the list and its reference time agree.
				final String date = DCGlobal.DCData.convertDateToJSONDateString(Global.AppGlobal.getGMTCalendar().getTimeInMillis());
				jsParameter.put("ListFromTimeStamp", date);
				TBDataManager.callOnlineAPI("GetGuideHistoryList", jsParameter, new AbstractResponse() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Global.DCDialog.hideLoadingDialog();
						Global.DCDialog.showErrorAlertDialog(error, getActivity(), null);
					}
					@Override
					public void resultFalseHandler(String errorCode) {
						Global.DCDialog.hideLoadingDialog();
						Global.DCDialog.showErrorAlertDialog(errorCode, getActivity(), null);
					}
					@Override
					public void onResponse(JSONObject response) {
						DCGlobal.DCLog.logJSONObject(response, "History List");
						GuideLogFragment history = new GuideLogFragment();
						history.setTimeStampString(date);
						try {
							history.setHistoryList(response.getJSONObject("GuideHistoryList")
									.getJSONArray("Items"));
							DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(),
									history, DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);

							// Each successful fetch overwrites the per-guide cache that the
							// offline branch below reads.
							DCSharedPreferences.saveJSONArray("OfflineGuideLogKey-"+guideDetail.getString("GuideId") , 
									response.getJSONObject("GuideHistoryList")
									.getJSONArray("Items"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
						Global.DCDialog.hideLoadingDialog();
					}
				});
			} catch (JSONException e) {
				Global.DCDialog.hideLoadingDialog();
				e.printStackTrace();
			}
		} else {
			// Offline, the cached items are shown if any exist; with no cache nothing opens and
			// only the dialog closes.
			JSONArray offlineHistoryList = 
					DCSharedPreferences.loadJSONArray("OfflineGuideLogKey-"+guideDetail.optString("GuideId"));
			if( offlineHistoryList != null){
				GuideLogFragment history = new GuideLogFragment();
				String date = DCGlobal.DCData.convertDateToJSONDateString(Global.AppGlobal.getGMTCalendar().getTimeInMillis());
				history.setTimeStampString(date);
				history.setHistoryList(offlineHistoryList);
				DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(),
						history, DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
			}
			Global.DCDialog.hideLoadingDialog();
		}
	}

	
	
	/**
	 * Copies the widgets into guideDetail. ArrivalDate changes only when the field has text, so an
	 * empty field keeps any earlier value. Duration is position plus one. Privacy positions 0 and
	 * 1 map to two strings, and any other position, such as no selection, keeps "Everyone".
	 */
	private void saveData() {
		TextView editName =  (TextView) getView().findViewById(R.id.edit_name);
		try {			
			guideDetail.put("GuideName", editName.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		TextView editDate = (TextView) getView().findViewById(R.id.guide_setting_fragment_start_date_edit_text);
		String editDateString = editDate.getText().toString();
		if (!TextUtils.isEmpty(editDateString)) {
			Calendar date = getDateFromFormatString(editDate.getText().toString());
			// Time fields are cleared so that the stored value is the start of the parsed day
			// before it is converted to the JSON date string.
			date.set(Calendar.HOUR,0);
			date.set(Calendar.MINUTE,0);
			date.set(Calendar.SECOND,00);
			date.set(Calendar.MILLISECOND,00);
			
			// The formatted string is only logged; the stored value comes from the millisecond
			// conversion below.
			String dateString = getDateFormat(date.getTime());
			Log.i(TAG, "getDateFormat:"+dateString);
			try {
				Log.i(TAG, "Guide ArrivalDate save:"+date.getTimeInMillis());
				guideDetail.put("ArrivalDate", DCGlobal.DCData.convertDateToJSONDateString(date.getTimeInMillis()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Spinner durationSpinner = (Spinner) getActivity().findViewById(R.id.guide_setting_fragment_duration_spinner);
		int selectedDay = durationSpinner.getSelectedItemPosition() + 1;
		try {
			guideDetail.put("Duration", selectedDay);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Spinner privacySpinner = 
			(Spinner) getActivity().findViewById(R.id.guide_setting_fragment_privacy_spinner);
		int selectedPrivacy = privacySpinner.getSelectedItemPosition();
		String selectedPrivacyString = "Everyone";
		switch (selectedPrivacy) {
		case 0:
			selectedPrivacyString = "Everyone";
			break;
		case 1:
			selectedPrivacyString = "Noone";
		}
		try {
			guideDetail.put("PrivacyWhoCanSee", selectedPrivacyString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Writing on pause keeps guideDetail current when another page is pushed or the app is
		// backgrounded without submitting.
		saveData();
	}
}
