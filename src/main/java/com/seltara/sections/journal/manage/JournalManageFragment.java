/*
 * Fragment where the user writes or edits one journal entry: a name, body text, date and time,
 * privacy, a check-in place, a photo count, and Facebook or Weibo sharing. viewDidLoad takes the
 * entry's JSON from JournalManageActivity into editData. Each viewDidAppear then rebuilds every
 * control from that JSON. syncEditData copies the screen back into editData before the place page
 * opens, on pause and before submit. The submit button asks the activity to finish the edit. On
 * success it returns the journal id, first photo, sharing flags, name and content as the activity
 * result.
 */
package com.seltara.sections.journal.manage;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDateFormatter;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.ui.IconTextView;
import com.elrevik.ui.NumberValueIcon;
import com.elrevik.ui.SmartTipsDialog;
import com.elrevik.ui.TextColorButton;
import com.seltara.sections.journal.photo.entity.MediaItem;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalManageFragment extends AbstractFragment {
    /**
     * Layout inflated by onCreateView; every view id below is looked up in it through mainView.
     */
    final static private int view_layout = R.layout.journal_manage_fragment;

    final static private int rPhotoButton = R.id.photo_button;
    final static private int rAddPlaceButton = R.id.add_place_button;
    final static private int rFacebookButton = R.id.facebook_button;
    final static private int rWeiboButton = R.id.weibo_button;
    final static private int rPrivacyButton = R.id.privacy_button;
    final static private int rTimePickerButton = R.id.time_picker_button;
    final static private int rDatePickerButton = R.id.date_picker_button;
    final static private int rTimePicker = 0;
    final static private int rDatePicker = 0;
    final static private int rTimeTextview = R.id.edit_time;
    final static private int rDateTextview = R.id.edit_date;
    final static private int rPlaceIconText = R.id.place_icontext;
    final static private int rContentEdittext = R.id.journal_edit_content;
    final static private int rNumberIcon = R.id.number_of_photo;

    Boolean flag = false;

    /**
     * Journal JSON taken from the activity in viewDidLoad and null until then. The init methods
     * call it without null checks, so viewDidLoad must run before viewDidAppear. syncEditData
     * returns early while it is null.
     */
    private JSONObject editData = null;

    /**
     * Two outcomes. A cancelled result while the activity's isGoPhotoPage is set closes the whole
     * activity with RESULT_CANCELED. Any other result finishes the activity if the account is
     * logged out, and then still recounts photos, because there is no return after finish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("AbstractFragment", "Fragment onActivityResult");
        JournalManageActivity a = ((JournalManageActivity)getActivity());

        if (resultCode == Activity.RESULT_CANCELED && a.isGoPhotoPage) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
            // The leave animation is applied after finish() on the same activity.
            DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
        } else {
            if ( ! DCAccountManager.getInstance().getIsLoggedIn())
                getActivity().finish();
            reloadNumberOfPhoto();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(view_layout, container, false);
    }

    /**
     * editData must be set before initActionBar, which reads JournalName from it.
     */
    @Override
    public void viewDidLoad(View view){
        super.viewDidLoad(view);
        Log.i("AbstractFragment", "Journal Manage Fragment viewDidLoad");
        JournalManageActivity a = ((JournalManageActivity)getActivity());
        editData = a.getEditJournal();
        initActionBar();

        // Left equals right and top equals bottom, so this is a zero-size rectangle at point (150,
        // 400) used as the tip's start position.
        Rect smartTipStartPosition = new Rect(150, 400, 150, 400);
        SmartTipsDialog smartTipsDialog = new SmartTipsDialog(getActivity());
        smartTipsDialog.initSmartTips(false, smartTipStartPosition, R.drawable.st_11, null, false);
        smartTipsDialog.show();
    }

    @Override
    public void onBackFromBackground(Boolean isNetworkConnected, Boolean isNetworkStateChange) {
        super.onBackFromBackground(isNetworkConnected, isNetworkStateChange);
    }

    /**
     * getTag() is dereferenced directly, so a clicked view without a tag throws a
     * NullPointerException here.
     */
    @Override
    public void onAbstractButtonClicked(View v){
        super.onAbstractButtonClicked(v);
        Log.i("AbstractFragment", "onButtonClicked:" + v.getTag().toString());
    }

    /**
     * Opening the album is left to the activity; reloadNumberOfPhoto refreshes the badge when
     * onActivityResult runs.
     */
    private void initPhotoButton(){
        final ImageButton takePictureButton = (ImageButton) mainView.findViewById(rPhotoButton);
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JournalManageActivity a = ((JournalManageActivity)getActivity());
                a.callPhotoAlbumActivity();
            }
        });
    }

    /**
     * The place page is pushed on top of this fragment. syncEditData runs first so the typed name,
     * text, date and privacy are already in editData when viewDidAppear rebuilds the screen from
     * it later.
     */
    private void initAddPlaceButton(){
        final ImageButton addPlaceButton = (ImageButton) mainView.findViewById(rAddPlaceButton);
        addPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("AbstractFragment", "activity name" + getActivity().getClass().getName());
                syncEditData();
                DCGlobal.FragmentActivityUtils.pushContentToStack(getActivity(), new JournalAddPlaceFragment(), DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
            }
        });
    }

    /**
     * Needs a network connection. A tap only turns sharing off when the button is already
     * selected; a tap on an unselected button changes nothing.
     */
    private void initFacebookButton(){
        final ImageButton button = (ImageButton) mainView.findViewById(rFacebookButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( ! DCGlobal.DCData.isNetworkConnected(getActivity())) {
                    Global.DCDialog.showAlertDialog(getActivity(), getString(R.string.General_WarningMsg_OnlineRequired));
                    return;
                }
                if (button.isSelected())
                    setFacebookSync(false);
            }
        });
    }

    /**
     * Keeps the button's selected state and the activity's isAutoSyncFacebook flag equal. The
     * submit handler reads the flag, not the button.
     */
    private void setFacebookSync(Boolean b){
        ImageButton button = (ImageButton) mainView.findViewById(rFacebookButton);
        button.setSelected(b);

        JournalManageActivity a = ((JournalManageActivity)getActivity());
        a.isAutoSyncFacebook = b;
    }

    /**
     * Weibo counterpart of setFacebookSync; isAutoSyncWeibo is what the submit handler forwards.
     */
    private void setWeiboSync(Boolean b){
        ImageButton button = (ImageButton) mainView.findViewById(rWeiboButton);
        button.setSelected(b);

        JournalManageActivity a = ((JournalManageActivity)getActivity());
        a.isAutoSyncWeibo = b;
    }

    /**
     * Offline shows an alert. A selected button turns sharing off. Otherwise sharing turns on at
     * once if Weibo is already logged in; if not, a login runs first and enables sharing only in
     * onComplete.
     */
    private void initWeiboButton(){
        final ImageButton button = (ImageButton) mainView.findViewById(rWeiboButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( ! DCGlobal.DCData.isNetworkConnected(getActivity())) {
                    Global.DCDialog.showAlertDialog(getActivity(), getString(R.string.General_WarningMsg_OnlineRequired));
                    return;
                }
                if (button.isSelected()) {
                    setWeiboSync(false);
                } else {
                    if (DCAccountManager.getInstance().getWeiboManager().isWeiboLoggedIn()) {
                        setWeiboSync(true);
                    } else {
                        // The Weibo manager is given this activity before login, which it needs to
                        // show its login screen.
                        DCAccountManager.getInstance().getWeiboManager().setActivity(getActivity());
                        DCAccountManager.getInstance().getWeiboManager().login(new WeiboAuthListener() {
                            @Override
                            public void onComplete(Bundle bundle) {
                                // The view change is posted with runOnUiThread so the button is
                                // updated on the main thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setWeiboSync(true);
                                    }
                                });
                            }

                            @Override
                            public void onWeiboException(WeiboException e) {
                                Global.DCDialog.showErrorAlertDialog(e, getActivity(), null);
                            }

                            // A cancelled login leaves the button unselected and the flag
                            // unchanged.
                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Starting state comes from PrivacyWhoCanSee. A missing or empty value, or "Everyone" in any
     * letter case, means public. Any other value, such as "Noone" written by syncEditData, means
     * private. Each tap then flips the selection.
     */
    private void initPrivacyButton(){
        final ImageButton privacyButton = (ImageButton) mainView.findViewById(rPrivacyButton);
        String privacyWhoCanSee = editData.optString("PrivacyWhoCanSee");
        if (TextUtils.isEmpty(privacyWhoCanSee)) {
            togglePrivacyButton(false);
        } else if (privacyWhoCanSee.equalsIgnoreCase("Everyone")) {
            togglePrivacyButton(false);
        } else {
            togglePrivacyButton(true);
        }
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePrivacyButton(!privacyButton.isSelected());
            }
        });
    }

    /**
     * Private (true) hides both sharing buttons and shows the privacy text; public does the
     * reverse. Hiding the buttons does not clear the activity's sharing flags; the submit handler
     * ignores them while private.
     */
    private void togglePrivacyButton(Boolean b){
        ImageButton privacyButton = (ImageButton) mainView.findViewById(rPrivacyButton);
        View wb = mainView.findViewById(rWeiboButton);
        View fb = mainView.findViewById(rFacebookButton);
        View pt = mainView.findViewById(R.id.privacy_text);
        privacyButton.setSelected(b);
        if (b) {
            wb.setVisibility(View.GONE);
            fb.setVisibility(View.GONE);
            pt.setVisibility(View.VISIBLE);
        } else {
            wb.setVisibility(View.VISIBLE);
            fb.setVisibility(View.VISIBLE);
            pt.setVisibility(View.GONE);
        }
    }

    /**
     * A modal 24-hour time picker. The shared calendar starts at the current time and is replaced
     * by JournalDate when present. Picking a time changes only hour and minute in that calendar
     * and rewrites the time text. The dialog is built once per call with the starting hour and
     * minute.
     */
    private void initTimePickerDialog() {
        final TextView timeTextView = (TextView) mainView.findViewById(rTimeTextview);
        final Calendar calendar = Calendar.getInstance();

        // JournalDate is read here only to write it to the debug log.
        try {
            String dateStr = editData.getString("JournalDate");
            String s = (String)editData.get("JournalDate");
            Log.d("AbstractFragment", "dateStr:" + dateStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If JournalDate is missing, getString throws JSONException and the calendar keeps the
        // current time.
        try {
            Date date = DCGlobal.DCData.getDateFromJSONDate(editData.getString("JournalDate"));
            calendar.setTime(date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This text is the value that counts: syncEditData parses it back through
        // getTimeFromFormatString, so its format must match that parser.
        timeTextView.setText(getTimeFormat(calendar.getTime()));
        final TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                timeTextView.setText(getTimeFormat(calendar.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        final TextColorButton button = (TextColorButton) mainView.findViewById(rTimePickerButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerDialog.show();
            }
        });
    }

    /**
     * Inline-picker variant of the time control. The button toggles the TimePicker and always
     * hides the DatePicker when opening it, so at most one shows. The change listener starts from
     * today's date and is used only to rewrite the time text.
     */
    private void initTimePickerButton() {
        final TimePicker timePicker = (TimePicker)mainView.findViewById(rTimePicker);
        final DatePicker datePicker = (DatePicker)mainView.findViewById(rDatePicker);
        final TextView timeTextView = (TextView) mainView.findViewById(rTimeTextview);
        Calendar calendar = Calendar.getInstance();

        timeTextView.setText(getTimeFormat(calendar.getTime()));

        TextColorButton button =(TextColorButton) mainView.findViewById(rTimePickerButton);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                timeTextView.setText(getTimeFormat(calendar.getTime()));
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePicker.setIs24HourView(true);
                if(timePicker.getVisibility() == View.VISIBLE)
                    timePicker.setVisibility(View.GONE);
                else {
                    datePicker.setVisibility(View.GONE);
                    timePicker.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Date counterpart of initTimePickerDialog, with the same JournalDate fallback to today.
     * Calendar.MONTH and DatePickerDialog both count months from zero, so March travels as 2 in
     * both directions with no conversion.
     */
    private void initDatePickerDialog() {
        final TextView timeTextView = (TextView) mainView.findViewById(rDateTextview);
        final Calendar calendar = Calendar.getInstance();

        try {
            Date date = DCGlobal.DCData.getDateFromJSONDate(editData.getString("JournalDate"));
            calendar.setTime(date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        timeTextView.setText(getDateFormat(calendar.getTime()));
        final TextColorButton button =(TextColorButton) mainView.findViewById(rDatePickerButton);

        // Only year, month and day are set, so the hour and minute loaded from JournalDate stay in
        // this calendar.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                timeTextView.setText(getDateFormat(calendar.getTime()));
            }
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
    }

    /**
     * Inline-picker variant of the date control. The DatePicker starts on today with its calendar
     * grid hidden. The button toggles it and hides the TimePicker when opening it. Each change
     * rewrites the date text from a fresh Calendar.
     */
    private void initDatePickerButton() {
        final TextView timeTextView = (TextView) mainView.findViewById(rDateTextview);
        final Calendar calendar = Calendar.getInstance();

        timeTextView.setText(getDateFormat(calendar.getTime()));
        final TextColorButton button =(TextColorButton) mainView.findViewById(rDatePickerButton);

        final DatePicker datePicker = (DatePicker)mainView.findViewById(rDatePicker);
        final TimePicker timePicker = (TimePicker)mainView.findViewById(rTimePicker);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        timeTextView.setText(getDateFormat(calendar.getTime()));
                    }
                });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.setCalendarViewShown(false);
                if (datePicker.getVisibility() == View.VISIBLE) {
                    datePicker.setVisibility(View.GONE);
                } else {
                    timePicker.setVisibility(View.GONE);
                    datePicker.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Must stay the exact inverse of getTimeFromFormatString, since the text it produces is parsed
     * again when saving.
     */
    private String getTimeFormat(Date date) {
        return TBDateFormatter.getInfoBarDateFormat(getActivity(), date);
    }

    /**
     * Parses the time text with the same TBDateFormatter pattern used to display it. The first
     * "HKT" in the text is replaced by the numeric offset "+0800" before parsing. If parsing
     * fails, the stack trace is printed and the current time is returned, so a bad string saves as
     * "now".
     */
    private Calendar getTimeFromFormatString(String date) {
        Calendar result = Calendar.getInstance();
        SimpleDateFormat formatter = TBDateFormatter.getInfoBarDateFormat(getActivity());
        String correctDate = date.replaceFirst("HKT", "+0800");
        try {
            result.setTime(formatter.parse(correctDate));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return result;
    }

    /**
     * Display side of getDateFromFormatString; the two must use matching patterns.
     */
    private String getDateFormat(Date date) {
        return TBDateFormatter.getGernalDayFormat(getActivity(), date);
    }

    /**
     * Reverses getDateFormat. On a ParseException the result is the current date and time, so an
     * unreadable date text saves as today.
     */
    private Calendar getDateFromFormatString(String date) {
        Calendar result = Calendar.getInstance();
        SimpleDateFormat formatter = TBDateFormatter.getGernalDayDateFormat(getActivity());
        try {
            result.setTime(formatter.parse(date));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return result;
    }

    /**
     * Runs from viewDidLoad and again on each viewDidAppear, each time on a new JournalActionBar
     * wrapper. The name field is prefilled from JournalName only when editData exists. If that key
     * is missing, the field keeps whatever it held. The left button asks before leaving, and the
     * right button submits.
     */
    private void initActionBar() {
        JournalActionBar actionBar = new JournalActionBar(getActivity());

        if (editData != null) {
            try {
                actionBar.setEditTextString(editData.getString("JournalName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        actionBar.showEditText(true);

        Global.ActionBarUtils.setActionBarLeftImage(getActivity(), R.drawable.icon_titlebar_cancel);
        actionBar.setLeftButtonListener(customBackEvent());

        actionBar.setRightActionBarButton(clickActionBarSubmitButtonListener(), R.drawable.icon_titlebar_ok);
    }

    /**
     * The confirmation dialog is made non-cancelable, so back or an outside tap cannot close it.
     * OK puts the activity's own back handler on the action bar and then calls onBackPressed.
     * Cancel just closes the dialog and keeps the edit.
     */
    private View.OnClickListener customBackEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog questionDialog =
                        Global.DCDialog.showQuestionDialog(getActivity(), getString(R.string.MyGuide_Setting_Ask_For_Leave),R.string.General_Btn_OK,R.string.General_Btn_Cancel, new CustomDialogCallback() {
                            @Override
                            public void positiveButtonClicked(DialogInterface dialog, int which) {
                                JournalActionBar actionBar = new JournalActionBar(getActivity());
                                JournalManageActivity a = ((JournalManageActivity) getActivity());
                                actionBar.setLeftButtonListener(a.customBackEvent());
                                getActivity().onBackPressed();
                            }

                            @Override
                            public void negativeButtonClicked(DialogInterface dialog, int which) {
                            }
                        });
                        questionDialog.setCancelable(false);
                        questionDialog.show();
            }
        };
    }

    /**
     * isLock belongs to this delegate instance and blocks repeat taps while the request is
     * pending. Each of the three callbacks clears it. Because initActionBar installs a new
     * delegate on every appearance, the lock does not carry over to the next one.
     */
    private ActionBarDelegate clickActionBarSubmitButtonListener() {
        return new ActionBarDelegate() {
            Boolean isLock = false;
            @Override
            public void rightActionButtonClicked() {
                if (isLock) return;
                isLock = true;
                // Fields are copied into editData before the request starts, so the submit sends
                // what the screen currently shows.
                syncEditData();
                final JournalManageActivity a = (JournalManageActivity)getActivity();

                Global.DCDialog.showLoadingDialog(getActivity());
                a.finishEditJournal(new TBResponse() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("AbstractFragment", "FinishedEditJournal - onErrorResponse");
                        Global.DCDialog.hideLoadingDialog();
                        isLock = false;
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        isLock = false;
                        Log.d("AbstractFragment", "FinishedEditJournal - onResponse");
                        DCGlobal.DCLog.logJSONObject(response, "finish edit journal");
                        Global.DCDialog.hideLoadingDialog();

                        // return result to activity
                        Intent intent = new Intent();
                        // When PhotoList has at least one item, the first photo goes in as a JSON
                        // string under "photo". A missing PhotoList is logged and skipped.
                        Bundle sendBundle = new Bundle();
                        try {
                            JSONArray photoList = a.getEditJournal().getJSONArray("PhotoList");
                            if (photoList.length() > 0)
                                sendBundle.putString("photo", photoList.getJSONObject(0).toString());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // A new journal takes its id from the server response; an edited one keeps
                        // the activity's journalId.
                        try {
                            JournalManageActivity activity = (JournalManageActivity)getActivity();
                            if (activity.isEdit == false)
                                intent.putExtra("JournalId", response.getString("JournalId"));
                            else
                                intent.putExtra("JournalId", activity.journalId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sharing flags are forwarded only when the entry is public. A private
                        // entry always reports false for both, whatever the activity flags hold.
                        ImageButton privacyButton = (ImageButton) mainView.findViewById(rPrivacyButton);
                        Boolean isFb = false;
                        Boolean isWb = false;

                        if ( ! privacyButton.isSelected()) {
                            isFb = a.isAutoSyncFacebook;
                            isWb = a.isAutoSyncWeibo;
                        }

                        // putExtras is the last statement of this block. If JournalName or
                        // JournalContent is missing, the exception skips it. The intent then
                        // carries only JournalId, without the photo or the sharing flags.
                        try {
                            sendBundle.putBoolean("isFb", isFb);
                            sendBundle.putBoolean("isWb", isWb);
                            sendBundle.putString("name", a.getEditJournal().getString("JournalName"));
                            sendBundle.putString("content",  a.getEditJournal().getString("JournalContent"));
                            intent.putExtras(sendBundle);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }

                        // The result is set before finish so the caller receives RESULT_OK with
                        // the extras.
                        a.setResult(Activity.RESULT_OK, intent);
                        a.finish();
                    }

                    // The server answered but reported failure. The lock and loading dialog are
                    // cleared so the user can try again; no message is shown here.
                    @Override
                    public void resultFalseHandler(String msg) {
                        isLock = false;
                        Log.d("AbstractFragment", "FinishedEditJournal - resultFalseHandler");
                        Global.DCDialog.hideLoadingDialog();
                    }
                }, DCGlobal.FragmentActivityUtils.getCurrentFragment(a));
            }
        };
    }

    /**
     * Fills the editor from JournalContent. A missing key leaves the editor unchanged.
     */
    private void initContentText(){
        EditText editText = (EditText)mainView.findViewById(rContentEdittext);
        try {
            editText.setText(editData.getString("JournalContent"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds all controls on every appearance. initPrivacyButton runs before initWeiboButton,
     * and its visibility choice stands. The date and time dialogs are rebuilt from JournalDate,
     * which syncEditData kept current. So a time picked before opening the place page survives the
     * return.
     */
    @Override
    public void viewDidAppear(){
        super.viewDidAppear();
        initActionBar();
        initPhotoButton();
        initAddPlaceButton();
        initFacebookButton();
        initPrivacyButton();
        initWeiboButton();
        initTimePickerDialog();
        initDatePickerDialog();
        reloadNumberOfPhoto();

        // The body text is refilled only while the inherited isInit is true; otherwise the editor
        // keeps its current text.
        if (isInit)
            initContentText();
        initPlaceIconText();
    }

    /**
     * Place label state. A missing or JSON-null CheckinPoi, or one without PoiName, hides the
     * label and unselects the place button. A PoiName shows it and selects the button. INVISIBLE
     * keeps the label's space in the layout.
     */
    private void initPlaceIconText(){
        IconTextView poiName = (IconTextView) getView().findViewById(rPlaceIconText);
        ImageButton addPlaceButton = (ImageButton) mainView.findViewById(rAddPlaceButton);
        if (!editData.isNull("CheckinPoi")) {
            DCGlobal.DCLog.logJSONObject(editData, "Checkin Poi");
            JSONObject o = editData.optJSONObject("CheckinPoi");
            if (o.has("PoiName")) {
                poiName.setVisibility(View.VISIBLE);
                poiName.setText(o.optString("PoiName"));
                addPlaceButton.setSelected(true);
            } else {
                poiName.setVisibility(View.INVISIBLE);
                addPlaceButton.setSelected(false);
            }
        } else {
            poiName.setVisibility(View.INVISIBLE);
            addPlaceButton.setSelected(false);
        }
    }

    /**
     * CheckinPoi is read here as a string and parsed as JSON. The button is selected only for a
     * non-empty object with a PoiId. Any parse or lookup failure unselects it.
     */
    private void reloadCheckinPoi() {
        final JournalManageActivity a = (JournalManageActivity)getActivity();
        ImageButton addPlaceButton = (ImageButton) mainView.findViewById(rAddPlaceButton);
        try {
            JSONObject checkinPoi = new JSONObject(a.getEditJournal().getString("CheckinPoi"));
            if ((checkinPoi.length() > 0) && (checkinPoi.has("PoiId")))
                addPlaceButton.setSelected(true);
            else
                addPlaceButton.setSelected(false);

        } catch (JSONException e) {
            e.printStackTrace();
            addPlaceButton.setSelected(false);
        }
    }

    /**
     * Counts the activity's media items whose status is not STATUS_REMOVE; a null list counts as
     * zero. For example, three items with one marked removed show 2 and select the photo button,
     * while zero unselects it.
     */
    private void reloadNumberOfPhoto() {
        JournalManageActivity a = (JournalManageActivity)getActivity();
        NumberValueIcon numberIcon = (NumberValueIcon) mainView.findViewById(rNumberIcon);
        ImageButton photoButton = (ImageButton) mainView.findViewById(rPhotoButton);

        int number = 0;
        if (a.mediaArrayList != null) {
            for (MediaItem m : a.mediaArrayList) {
                if (m.status != MediaItem.STATUS_REMOVE)
                    number++;
            }
        }
        numberIcon.setNumber(number);
        if (number > 0) {
            photoButton.setSelected(true);
        } else {
            photoButton.setSelected(false);
        }
    }

    /**
     * Saving before super.onPause means editData holds the screen's values whenever the fragment
     * leaves the foreground.
     */
    @Override
    public void onPause() {
        syncEditData();
        super.onPause();
    }

    /**
     * Writes the screen back into editData. Hashtags come from the body text: '#' followed by 1 to
     * 140 word characters, stored without the '#'. "Trip #beach #sun2" gives ["beach","sun2"], and
     * duplicates are kept. Java's \w is ASCII by default, so a non-ASCII letter ends a tag. Longer
     * runs are cut at 140.
     */
    private void syncEditData(){
        if (editData == null) return;
        EditText editText = (EditText)mainView.findViewById(rContentEdittext);
        Pattern pattern = Pattern.compile("((?:#){1}[\\w\\d]{1,140})");
        Matcher patternMatcher = pattern.matcher(editText.getText().toString());
        JSONArray metaTagList = new JSONArray();
        while (patternMatcher.find()) {
            String group = patternMatcher.group();
            group = group.substring(1, group.length());
            Log.i("TAG", "matched:" + group);
            metaTagList.put(group);
        }
        ImageButton pb = (ImageButton) mainView.findViewById(rPrivacyButton);
        JournalActionBar actionBar = new JournalActionBar(getActivity());

        // JournalDate is rebuilt from the two text views, not from the dialogs' calendars.
        Calendar calendar = getTimeFromTextView();

        // Keys are written in order; a JSONException skips the remaining keys. "Noone" and
        // "Everyone" are the values initPrivacyButton reads back.
        try {
            editData.put("JournalName", actionBar.getEditTextString());
            editData.put("JournalDate", DCGlobal.DCData.convertDateToJSONDateString(calendar.getTime().getTime()));
            editData.put("JournalContent", editText.getText().toString());
            editData.put("MetaTagList", metaTagList);
            if (pb.isSelected()) {
                editData.put("PrivacyWhoCanSee", "Noone");
            } else {
                editData.put("PrivacyWhoCanSee", "Everyone");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the two texts. Year, month and day come from the date text, and hour and minute from
     * the time text. Seconds and milliseconds stay at the current time because r starts from
     * Calendar.getInstance(). For example, a date text for the 5th and a time text of 14:30 give
     * the 5th at 14:30. An unparsable text falls back to now for its half.
     */
    private Calendar getTimeFromTextView() {
        TextView timeTextView = (TextView)mainView.findViewById(rTimeTextview);
        TextView dateTextView = (TextView)mainView.findViewById(rDateTextview);
        Calendar time = getTimeFromFormatString(timeTextView.getText().toString());
        Calendar date = getDateFromFormatString(dateTextView.getText().toString());
        Calendar r = Calendar.getInstance();
        r.set(Calendar.YEAR, date.get(Calendar.YEAR));
        r.set(Calendar.MONTH, date.get(Calendar.MONTH));
        r.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
        r.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        r.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        return r;
    }
}
