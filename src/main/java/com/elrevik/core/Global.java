/*
 * Collects static helpers used across the app in three nested classes. AppGlobal covers package
 * info, email checks, activity launches, the weather bar, sliding message boxes, a one-thread task
 * executor, JSON conversions and analytics forwarding. ActionBarUtils builds a new TBActionBar
 * around the given activity on every call. DCDialog covers alert, selection, question and loading
 * dialogs, network checks and Facebook permission prompts. Shared state lives in static fields
 * (message-box slot bookkeeping, the subcategory map, the executor and the single progress
 * dialog), so it lasts for the whole process and every caller sees it. Several AppGlobal helpers
 * go through CoreActivity.getInstance(), and the view and dialog helpers touch Android views, so
 * they belong on the main thread.
 */
package com.elrevik.core;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.data.CategoryData;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.core.delegate.CustomDialogCallback;
import com.elrevik.core.delegate.TBResponse;
import com.elrevik.ui.TBActionBar;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.seltara.mobileapp.setting.AppSetting;
import com.seltara.mobileapp.setting.TutorialSettings;
import com.seltara.sections.checkstar.CheckStarFragment;
import com.seltara.sections.checkstar.CheckStarInfoFragment;
import com.seltara.sections.ecoupon.EcouponCompanyDetailsActivity;
import com.seltara.sections.ecoupon.EcouponDetailsActivity;
import com.seltara.sections.poi.PoiActivity;
import com.seltara.view.sections.WeatherBar;
import com.sina.weibo.sdk.exception.WeiboException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Global {
	/**
	 * Public and not final, so any class can reassign these preference names and later readers get
	 * the last value written.
	 */
	public static String SHAREDPREFS_String = "DCAndroidPref";
	public static String SHAREPREFS_LANGPREFS_KEY = "DCLangPref";
	
	/**
	 * String resource id shown by DCDialog.isNetworkConnected when the caller asks for an alert on
	 * a missing connection.
	 */
	private static int no_network_message = R.string.General_WarningMsg_OnlineRequired;

	/**
	 * Log tag used by DCDialog's token-renewal callbacks and by the data-roaming selection
	 * listener.
	 */
	private static String TAG = "Global.java";

    /**
     * tutorSettingToString
     *
     * @param value
     * @return
     */
    public static String tutorSettingToString(int value, Context context) {
        // Maps the three TutorialSettings constants to localized labels by plain equality. Any
        // other value falls through to null, so a caller passing the result to a TextView must
        // check for null first.
        if (value == TutorialSettings.EVERYTHING) {
            return context.getString(R.string.Settings_Label_Everytime);
        } else if (value == TutorialSettings.LATER) {
            return context.getString(R.string.Settings_Label_NextTime);
        } else if (value == TutorialSettings.OFF) {
            return context.getString(R.string.Settings_Label_Off);
        }

        return null;
    }

    /**
     * App-level helpers. Its static fields hold the message-box slot state, the subcategory map
     * and the lazily created executor, all shared by every caller for the life of the process.
     */
    public static class AppGlobal {

        public static String getDeviceLanguage() {
            // Locale.toString gives the language, country and variant joined by underscores (for
            // example "en_US"), not a BCP-47 tag. It follows the default locale at the moment of
            // the call.
            return Locale.getDefault().toString();
        }

        public static int getAppVersionCode(Context mContext) {
            // Stays 0 if the package manager cannot find the app's own package. The exception is
            // only printed, so callers cannot tell this case from a real version code of 0.
            int VersionCode = 0;

            try {
                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                VersionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return VersionCode;
        }
        
    	public static String getAppVersion(Context mContext) {
    		// Stays null when the package lookup fails, so callers that build strings from it must
    		// handle null.
    		String VersionName = null;

    		try {
    			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
    			VersionName = pInfo.versionName;
    		} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    		}

    		return VersionName;
        }

        /**
         * View id looked up in CoreActivity by every weather-bar method, so that activity's layout
         * must contain a WeatherBar with this id.
         */
        private static final int actionbar_weather = R.id.weather_bar;
        /**
         * Count of dynamic message boxes on screen. Each show adds one, and the hide-end path or
         * either cancel path takes one away.
         */
        private static int messagebox_onshow_count = 0;
        /**
         * Y position just below the lowest slot handed out. A show raises it to slot plus box
         * height. A hide or cancel lowers it to the box's own Y when that is smaller.
         */
        private static float messagebox_free_pos = 0;
        /**
         * Y offsets held by boxes still showing in multi mode. A slot is added when a box is
         * placed and removed on whichever end or cancel callback fires. Offsets are whole
         * multiples of the box height, so the Float keys compare exactly.
         */
        private static final Set<Float> messagebox_used_pos = new HashSet<>();
        /**
         * The most recently shown dynamic box. Single mode reads it to make the previous box
         * invisible before a new one appears.
         */
        private static View currentMessageBox = null;
        /**
         * True stacks dynamic boxes in separate slots; false lets each new box replace the last
         * one at Y 0. The field is compared with == against a primitive, which unboxes it, so it
         * must never be set to null.
         */
        public static Boolean messagebox_multi_mode = true;

        public static void setMessageBoxMultiMode(Boolean mode) {

            // Only affects later showDynamicMessageBox calls. Boxes already showing keep their
            // slots and finish their own hide animations.
            messagebox_multi_mode = mode;
        }

        public static boolean isEmailValid(String email) {
            boolean isValid = false;

            // Matches a local part of word characters, dots and hyphens, then "@", then one or
            // more labels each ending in a dot, then a final label of 2 to 4 letters. A
            // five-letter final label or a missing dot after "@" fails the match.
            String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
            CharSequence inputStr = email;

            // CASE_INSENSITIVE lets the [A-Z] class accept lower-case endings too. The pattern is
            // compiled on each call, and a null email makes the matcher throw, so callers must
            // pass a non-null string.
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                isValid = true;
            }
            return isValid;
        }

        public static void showSlidingContent() {

            // Closes the sliding menu of the live CoreActivity so its main content shows. Throws
            // if no CoreActivity instance exists.
            CoreActivity.getInstance().getSlidingMenu().showContent();
        }

        /**
         * updateLeftMenuUserProfile
         *
         */
        public static void updateLeftMenuUserProfile() {

            // Delegates to CoreActivity so the left menu redraws the current user's profile after
            // a login, logout or profile change.
            CoreActivity.getInstance().updateLeftMenuUserProfile();
        }

        /**
         * reloadWeatherBar
         *
         * @param weatherJsonObject
         * @return
         */
        public static Boolean reloadWeatherBar(JSONObject weatherJsonObject) {
            // Returns false only when reloadInfoBar throws a JSONException. Any other outcome
            // returns true. The cast assumes the weather_bar view is a WeatherBar.
            WeatherBar weatherBar = (WeatherBar) CoreActivity.getInstance().findViewById(actionbar_weather);

            try {
                weatherBar.reloadInfoBar(weatherJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * reloadWeatherBar
         *
         * @param currentTime
         * @param temperature
         * @return
         */
        public static Boolean reloadWeatherBar(Date currentTime, double temperature) {
            WeatherBar weatherBar = (WeatherBar) CoreActivity.getInstance().findViewById(actionbar_weather);

            // This overload has no checked failure, so it returns true every time it finishes
            // normally.
            weatherBar.reloadInfoBar(currentTime, temperature);
            return true;
        }

        public static void pushCheckStarInfo(Activity activity) {
            // NavigationActivity gets the fragment's class name in the "RootFragment" extra and a
            // flag saying an action bar exists. The request code comes from an integer resource,
            // so the caller's onActivityResult can tell this screen's result apart.
            Intent intent = new Intent();
            intent.setClass(activity, NavigationActivity.class);
            intent.putExtra("RootFragment", CheckStarInfoFragment.class.getName());
            intent.putExtra("isActionBarExist", true);

            activity.startActivityForResult(intent,
                    activity.getResources().getInteger(R.integer.CheckStarInfoFragment));

            // The transition animation is set right after startActivityForResult, so it applies to
            // the launch that was just made.
            DCGlobal.FragmentActivityUtils.setActivityAnimation(activity, DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
        }

        public static void pushCheckStarList(Activity activity) {
            Intent intent = new Intent();
            intent.setClass(activity, NavigationActivity.class);
            // Same launch as pushCheckStarInfo but with the list fragment and its own request
            // code, so results from the two screens stay distinct.
            intent.putExtra("RootFragment", CheckStarFragment.class.getName());
            intent.putExtra("isActionBarExist", true);

            activity.startActivityForResult(intent,
                    activity.getResources().getInteger(R.integer.CheckStarListFragment));

            DCGlobal.FragmentActivityUtils.setActivityAnimation(activity, DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
        }

        /**
         * toggleWeatherBar
         *
         * @param isShow
         * @param isAnimate
         */
        public static void toggleWeatherBar(final Boolean isShow, Boolean isAnimate) {

            // Looked up in CoreActivity rather than in a caller's activity, so the weather bar can
            // be toggled from any screen while that activity is alive.
            final View localView = CoreActivity.getInstance().findViewById(actionbar_weather);


            // Animates only when the request changes the state. Show while the bar is not VISIBLE,
            // or hide while it is VISIBLE, passes. Show while already VISIBLE, or hide while
            // INVISIBLE or GONE, does nothing, so repeated calls do not restart the animation.
            if (!(localView.getVisibility() == View.VISIBLE && isShow)
                    && !(localView.getVisibility() != View.VISIBLE && !isShow)) {

                // Showing slides the bar back to its layout position (0). Hiding moves it up by
                // its full measured height so it sits just above its slot.
                float offsetY = isShow == true ? 0 : -localView.getHeight();
                // With a duration of 0 the move is instant, but the listener still runs, so
                // visibility is set the same way in both cases.
                long duration = isAnimate ? 200 : 0;
                // The start delay is reset to 0 because this view's animator is reused, and a
                // delay left from earlier use would otherwise postpone the move.
                localView.animate().setDuration(duration).translationY(offsetY).setStartDelay(
                        0).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {

                        // Making the bar visible at the start lets a show slide in from GONE and
                        // lets a hide be seen while it moves.
                        localView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {

                        // After a hide the bar is set to GONE, so it stops taking layout space and
                        // the state check above sees it as not visible next time.
                        if (isShow) {
                            localView.setVisibility(View.VISIBLE);
                        } else {
                            localView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {


                    }
                }).start();
            }

        }

        /**
         * Inflates a fresh box from the given layout and adds it on top of the activity's content.
         * It slides the box down from above to its slot, keeps it there for 4 s, then slides it
         * back up and removes it. In multi mode the slot bookkeeping keeps concurrent boxes from
         * overlapping; in single mode every box uses Y 0.
         */
        public static void showDynamicMessageBox(Activity activity, String message,
                                                 Bitmap iconBitmap, int messageBoxLayoutId) {
            Log.v("Global", "showDynamicMessageBox:" + message);
            // In single mode the previous box is only made invisible. It stays in the content
            // view until its hide ends, and its own animation callbacks still adjust the slot counters.
            if (currentMessageBox != null && messagebox_multi_mode == false) {
                Log.v("Global", "hide prev MessageBox");
                currentMessageBox.setVisibility(View.INVISIBLE);
                currentMessageBox = null;
            }

            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated with no parent; addContentView below supplies the layout params and
            // attaches it.
            final View messageBoxView = inflater.inflate(messageBoxLayoutId, null);
            messagebox_onshow_count++;

            // The animated part is the inner global_dynamic_message_box group, not the inflated
            // root. The root is what gets added to and removed from the content view.
            final ViewGroup box = (ViewGroup) messageBoxView.findViewById(R.id.global_dynamic_message_box);
            currentMessageBox = messageBoxView;

            ImageView iv = (ImageView) messageBoxView.findViewById(R.id.global_dynamic_message_icon);
            // A null bitmap hides the icon view, so a message with no icon takes the full width of
            // the box.
            if (iconBitmap != null) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageBitmap(iconBitmap);
            } else {
                iv.setVisibility(View.GONE);
            }
            // Clears any view-level Animation on the box. The ViewPropertyAnimator used below is a
            // separate mechanism and is not affected.
            if (box.getAnimation() != null) {
                box.clearAnimation();
            }
            TextView messageTextView = (TextView) box.findViewById(R.id.global_dynamic_message);
            messageTextView.setText(message);

            // Height comes from a dimension resource rather than from measurement, because the new
            // view has not been laid out yet and would report 0. The same value sets the start
            // position and the spacing between stacked slots.
            int boxHeight = activity.getResources().getDimensionPixelSize(R.dimen.dynamic_message_box_height);
            // Starting one box height above the slot makes the box slide down into view.
            box.setTranslationY(-boxHeight);

            float finalYPos = 0;
            if (messagebox_multi_mode == true) {
                // In multi mode a new box takes the highest slot that no showing box holds.
                // With a box height of 60 px: the first box
                // (count 1) goes to Y 0 and free becomes 60. A second box (count 2) goes to Y 60
                // and free becomes 120. Once the first box hides, free drops back to 0, so a third
                // box (count 2 again) goes to Y 0 and free becomes 60.
                finalYPos = 0;
                while (messagebox_used_pos.contains(finalYPos)) {
                    finalYPos += boxHeight;
                }
                messagebox_used_pos.add(finalYPos);

                Log.v("Global", "next finalYPos:" + finalYPos);
                messagebox_free_pos = finalYPos + boxHeight;

                Log.v("Global", "next messagebox_free_pos:" + messagebox_free_pos);
            }
            // finalYPos is reassigned in the loop and cannot be captured by the listeners, so this
            // final copy lets each box release exactly the slot it claimed.
            final float slotY = finalYPos;
            // Added with WRAP_CONTENT on top of the existing content. The box stays attached until
            // the hide-end callback removes it.
            activity.addContentView(messageBoxView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The show animation uses the animator's default duration and no start delay. Its end
            // callback starts the hide.
            box.animate().translationY(finalYPos).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    // Made visible at animation start, so the box appears only as it begins to
                    // slide down.
                    box.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {


                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Y is read once the box has reached its slot. The hide callbacks use it to
                    // lower messagebox_free_pos after the box leaves.
                    final float tmpY = box.getY();

                    // Holds the box for 4000 ms, then slides it up by its measured height.
                    // setListener replaces the show listener on the same animator, so the show's
                    // end callback does not fire again and restart the hide.
                    box.animate().translationY(-box.getHeight()).setStartDelay(4000).setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator arg0) {


                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {


                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {

                            // Releases the slot so a later box can take it, then detaches the box
                            // root from the content view.
                            messagebox_onshow_count--;
                            messagebox_used_pos.remove(slotY);
                            // The parent is checked because the view may already have been
                            // detached. This removal also clears boxes that single mode only made
                            // invisible.
                            ViewGroup parent = (ViewGroup) messageBoxView.getParent();
                            if (parent != null) {
                                parent.removeView(messageBoxView);
                            }

                            // Lowers the free position when this box sat above it. For example,
                            // with free at 120 and a box at 0 finishing, free drops to 0.
                            if (tmpY < messagebox_free_pos) {
                                Log.v("Global", "tmpY:" + tmpY);
                                messagebox_free_pos = tmpY;
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {

                            // If the hide is cancelled, the counter and slot are released just as
                            // on a normal end, so the slot does not stay taken.
                            messagebox_onshow_count--;
                            messagebox_used_pos.remove(slotY);

                            if (tmpY < messagebox_free_pos) {
                                Log.v("Global", "tmpY:" + tmpY);
                                messagebox_free_pos = tmpY;
                            }
                        }
                    }).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                    // Runs when the slide-in is cancelled before the hide starts. The slot is
                    // released here, because the hide listener that would normally release it was
                    // never attached.
                    float tmpY = box.getY();
                    messagebox_onshow_count--;
                    messagebox_used_pos.remove(slotY);

                    if (tmpY < messagebox_free_pos) {
                        Log.v("Global", "tmpY:" + tmpY);
                        messagebox_free_pos = tmpY;
                    }
                }
            }).start();

        }

        /**
         * showDynamicMessageBox
         *
         * @param activity
         * @param message
         */
        public static void showDynamicMessageBox(Activity activity, String message, int iconImageResId, int messageBoxLayoutId) {
            // Decodes the drawable resource to a bitmap first, so the main overload handles
            // resource and bitmap icons the same way. If decoding yields null, the icon view is
            // hidden.
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    iconImageResId);
            showDynamicMessageBox(activity, message, bitmap,
                    messageBoxLayoutId);
        }

        /**
         * showDynamicMessageBox
         *
         * @param activity
         * @param message
         */
        public static void showDynamicMessageBox(Activity activity, String message, int iconImageResId) {
            // Uses the default dynamic_messagebox_frame layout, which must contain the ids the
            // main overload looks up.
            showDynamicMessageBox(activity, message, iconImageResId, R.layout.dynamic_messagebox_frame);
        }

        /**
         * showMessageBox
         *
         * @param activity
         * @param message
         * @param iconResId
         */
        public static void showMessageBox(Activity activity, String message, int iconResId) {
            // Uses a box already in the calling activity's layout rather than inflating one, so
            // each activity has a single box and a new message replaces the text of any message in
            // progress.
            final ViewGroup box = (ViewGroup) activity.findViewById(R.id.global_message_box);

            ImageView iv = (ImageView) activity.findViewById(R.id.global_message_icon);
            // A resource id of 0 means no icon and hides the image view.
            if (iconResId != 0) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(iconResId);
            } else {
                iv.setVisibility(View.GONE);
            }
            if (box.getAnimation() != null) {
                box.clearAnimation();
            }
            TextView messageTextView = (TextView) box.findViewById(R.id.global_message);
            messageTextView.setText(message);
            // Starts the box one measured height above its place, ready to slide down to 0.
            box.setTranslationY(-box.getHeight());
            // The start delay is reset to 0 because the previous hide left a 4000 ms delay on this
            // shared animator, which would otherwise hold back the new message.
            box.animate().translationY(0).setStartDelay(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    box.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // setListener(null) clears this listener before the hide starts. Without it
                    // the hide's end would call this onAnimationEnd again and the box would keep
                    // re-hiding.
                    box.animate().translationY(-box.getHeight()).setStartDelay(4000).setListener(null).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            }).start();

        }

        /**
         * hideSoftKeyboard
         *
         * @param activity
         */
        public static void hideSoftKeyboard(Activity activity) {
            // Passes a null receiver, so the caller gets no callback about the result of hiding.
            hideSoftKeyboard(activity, null);
        }

        /**
         * hideSoftKeyboard
         *
         * @param activity
         * @param resultReceiver
         */

        public static void hideSoftKeyboard(Activity activity, ResultReceiver resultReceiver) {
            // The input method manager hides the keyboard for the window that holds the focused
            // view. The receiver, if given, gets the outcome.
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            if (inputMethodManager != null) {
                View view = activity.getCurrentFocus();
                // With no focused view there is no window token to pass, so nothing is hidden.
                if (view != null) {
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0, resultReceiver);
                }
            }
        }

        public static TBConstant.TB_TIME_PERIOD getTimePeriod() {
            // Uses the device's local time zone. For example 05:59 gives MIDNIGHT, 06:00 MORNING,
            // 12:00 AFTERNOON, and 18:00 through 23:59 NIGHT.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour < 6) {
                return TBConstant.TB_TIME_PERIOD.MIDNIGHT;
            } else if (hour < 12) {
                return TBConstant.TB_TIME_PERIOD.MORNING;
            } else if (hour < 18) {
                return TBConstant.TB_TIME_PERIOD.AFTERNOON;
            } else if (hour < 25) {
                return TBConstant.TB_TIME_PERIOD.NIGHT;
            }
            return TBConstant.TB_TIME_PERIOD.MORNING;

        }

        public static int getStaticBackgroundImage() {
            // Returns the afternoon drawable whatever the time, so getTimePeriod has no effect on
            // this image.
            return R.drawable.afternoon_static;
        }

        public static Calendar getGMTCalendar() {
            // "GMT+0" gives a calendar with zero UTC offset, whatever the device's zone.
            Calendar currentCalendar = Calendar.getInstance(
                    TimeZone.getTimeZone("GMT+0")
            );
            return currentCalendar;
        }

        public static SimpleDateFormat getGMTSimpleDateFormat(String simpleDateFormatString, Locale locale) {
            // A new formatter is built on each call. Callers get their own instance, because
            // SimpleDateFormat keeps mutable parse state. Its zone is GMT+0, so formatting and
            // parsing ignore the device zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(simpleDateFormatString, locale);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            return simpleDateFormat;
        }

        /**
         * Created on the first addTaskToGlobalThreadPoolExecutor call and kept for the life of the
         * process.
         */
        private static ThreadPoolExecutor gblExecutor;

        /**
         * Subcategory
         */
        private static HashMap<String, JSONArray> subcategoryMap;

        public static JSONArray getSubcategory(String categoryId) {
            // Returns null both before any map is set and for an id the map lacks, so callers
            // cannot tell the two cases apart.
            if (subcategoryMap == null) {
                return null;
            }

            return subcategoryMap.get(categoryId);
        }

        public static void setSubcategoryMap(JSONArray subCategoriesJSONArray) {
            // A null array leaves the existing map in place rather than clearing it.
            if (subCategoriesJSONArray != null) {
                HashMap<String, JSONArray> listHashMap = new HashMap<>();
                for (int i = 0; i < subCategoriesJSONArray.length(); i++) {
                    try {
                        JSONObject categoryJSON = subCategoriesJSONArray.getJSONObject(i);
                        // An entry missing "CategoryId" or "SubCategoryList" is skipped after its
                        // stack trace is printed. When two entries share an id, the later one
                        // wins.
                        listHashMap.put(categoryJSON.getString("CategoryId"),
                                categoryJSON.getJSONArray("SubCategoryList"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The finished map replaces the old one in a single assignment, so readers see
                // either the old map or the complete new one.
                subcategoryMap = listHashMap;
            }
        }

        /**
         * Turns a map of category id to (subcategory id to on/off) into a flat JSON array of
         * selected ids. For example, A with x=true and y=true adds "A". B with x=true and y=false
         * adds "x". C with x=false adds nothing. Ids come out in HashMap iteration order.
         */
        public static JSONArray convertFilterListToJsonArray(
                HashMap<String, HashMap<String, Boolean>> currentFilterSelection) {
            JSONArray list = new JSONArray();

            if (currentFilterSelection != null) {
                Set<String> tmpKeySet = currentFilterSelection.keySet();
                Iterator<String> iterCatList = tmpKeySet.iterator();

                // categoryId
                while (iterCatList.hasNext()) {
                    String string = iterCatList.next();
                    // subCatId,isOn
                    HashMap<String, Boolean> hashMap = currentFilterSelection.get(string);
                    // True when the category's flags are all one value or the map is empty. Then
                    // the category id alone stands for "everything on", and only if some flag is
                    // true. Mixed flags go to the else branch, which lists the individual
                    // subcategories. Inner maps must not be null.
                    if (!hashMap.containsValue(false) || !hashMap.containsValue(true)) {
                        if (hashMap.containsValue(true)) {
                            list.put(string);
                        }
                    } else {

                        Set<String> tmpSubCatIdKeySet = hashMap.keySet();
                        Iterator<String> iterSubCatList = tmpSubCatIdKeySet.iterator();

                        while (iterSubCatList.hasNext()) {
                            String subCatId = iterSubCatList.next();
                            Boolean isOn = hashMap.get(subCatId);
                            // Unboxes the flag, so a null value in a mixed map would throw.
                            if (isOn) {
                                list.put(subCatId);
                            }
                        }
                    }
                }
            }
            return list;
        }

        public static void setCustomActionbarBackListener(CoreBackButtonListener listener) {
            // Hands the listener to CoreActivity, which handles the action-bar back button. It
            // replaces whatever listener was set before.
            CoreActivity.getInstance().setBackListener(listener);
        }

        public static void openPoiActivity(Activity activity, String poiId, String poiAddressId) {
            // Passes the POI id and address id as extras under PoiActivity's own keys, then starts
            // the activity for a result using a request code from an integer resource.
            Intent intent = new Intent();
            intent.setClass(activity, PoiActivity.class);
            intent.putExtra(PoiActivity.POI_ID, poiId);
            intent.putExtra(PoiActivity.POI_ADDRESS_ID, poiAddressId);

            activity.startActivityForResult(intent,
                    activity.getResources().getInteger(R.integer.poiActivity));
            DCGlobal.FragmentActivityUtils.setActivityAnimation(activity, DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
        }

        /**
         * Distinct request codes, so the activity's onActivityResult can tell a camera capture
         * from a gallery pick.
         */
        public static final int CAMERA_REQUEST = 0x101;
        public static final int SELECT_PICTURE = 0x102;

        public static void callDefaultCamera(Context context, Uri storeUri) {
            // The context is cast to Activity, so it must be one. The result comes back to that
            // activity under CAMERA_REQUEST.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT asks the camera app to write the full image to storeUri rather than
            // return a thumbnail in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, storeUri);
            ((Activity) context).startActivityForResult(intent, CAMERA_REQUEST);
        }

        public static void callDefaultPhotoPicker(Context context) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            // The chooser lets the user pick which gallery app handles ACTION_PICK for images. The
            // picked content arrives under SELECT_PICTURE.
            intent.setType("image/*");
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
        }

        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
        ;


		public static void setWTEventTracking(String pageName, String webTrendsEventCategory,
                                              String webTrendsEventAction){

			// Forwards to DCGlobal.DCLog unchanged. Unlike the other tracking helpers, it writes
			// no debug log.
			DCGlobal.DCLog.setWTEventTracking(pageName, webTrendsEventCategory ,webTrendsEventAction);
		}

        public static void setWTScreenView(String pageName, String webTrendsContentGroup,
                                           String webTrendsEventType, String webTrendsReferrer) {

            // Forwards the screen-view event, then logs the page name at debug level so tracking
            // calls can be followed in logcat.
            DCGlobal.DCLog.setWTScreenView(pageName, webTrendsContentGroup, webTrendsEventType, webTrendsReferrer);
            Log.d("AppGlobal","AppGlobal - setWTScreenView:"+pageName);
        }
        public static void setWTAdClick(String pageName, String webTrendsContentGroup,
                String webTrendsEventType, String webTrendsReferrer, String webTrendsAdTag) {

            // Forwards an ad-click event carrying a single ad tag.
            DCGlobal.DCLog.setWTAdClickEventTracking(pageName, webTrendsContentGroup, webTrendsEventType, webTrendsReferrer, webTrendsAdTag);
            Log.d("AppGlobal","AppGlobal - setWTAdClick:"+pageName);
        }

        public static void setWTAdImpression(String pageName, String webTrendsContentGroup,
                String webTrendsEventType, String webTrendsReferrer, String[] webTrendsAdTag) {

            // Forwards an ad-impression event. Unlike the click, it takes an array of ad tags, so
            // several ads can be reported in one call.
            DCGlobal.DCLog.setWTAdImpressionEvent(pageName, webTrendsContentGroup, webTrendsEventType, webTrendsReferrer, webTrendsAdTag);
            Log.d("AppGlobal","AppGlobal - setWTAdImpression:"+pageName);
        }


        public static void addTaskToGlobalThreadPoolExecutor(Runnable runnable) {
            // The executor is built lazily on first use. There is no locking around this check.
            if (gblExecutor == null) {
                BlockingQueue<Runnable> q = new ArrayBlockingQueue<Runnable>(20);
                // One core and one maximum thread, so tasks run one at a time in submission order.
                // Because the core and maximum counts are equal, the 20 s keep-alive does not end
                // the thread. The queue holds at most 20 waiting tasks.
                gblExecutor = new ThreadPoolExecutor(1, 1, 20, TimeUnit.SECONDS, q);

                // With one task running and 20 queued, the 22nd submission is rejected. This
                // handler only logs it, so the task is dropped without an exception reaching the
                // caller.
                gblExecutor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        Log.d("AppGlobal", "AppGlobal - addTaskToGlobalThreadPoolExecutor - rejectedExecution");
                    }
                });

            }
            Log.d("AppGlobal", "AppGlobal - addTaskToGlobalThreadPoolExecutor - before Execution");

            // Returns at once. The runnable runs later on the executor's single background thread,
            // so it must not touch views directly.
            gblExecutor.execute(runnable);

            Log.d("AppGlobal", "AppGlobal - addTaskToGlobalThreadPoolExecutor - after Execution");
        }

        public static JSONArray RemoveJSONArray(JSONArray jarray, int pos)
        {

            // Builds a new array rather than changing the input. A pos outside 0..length-1 gives a
            // full copy. Removing index 1 from [a, b, c] gives [a, c].
            JSONArray Njarray=new JSONArray();
            try
            {
                for(int i=0;i<jarray.length();i++){
                    if(i!=pos)
                        Njarray.put(jarray.get(i));

                }
            }
            catch (Exception e)
            {
                // Any failure, including a null input array, is caught here, and whatever was
                // copied so far is returned (empty for a null array).
                e.printStackTrace();
            }

            return Njarray;

        }

        public static Boolean checkOtherAppInstalled(Context context, String appPackage) {
            PackageManager pm = context.getPackageManager();
            try {
                // Counts a package as installed only when it has a launch intent. An installed
                // package with no launcher activity returns false.
                Intent i = pm.getLaunchIntentForPackage(appPackage);
                if (i == null) {
                    throw new PackageManager.NameNotFoundException();
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return true;
        }

        public static void startOtherApp(Context context, String appPackage) {
            PackageManager pm = context.getPackageManager();
            try {
                Intent i = pm.getLaunchIntentForPackage(appPackage);
                if (i == null) {
                    throw new PackageManager.NameNotFoundException();
                }

                // Adds the launcher category so the target starts as if opened from the home
                // screen.
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(i);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();

                // With no launch intent, opens the package's store details page through
                // ACTION_VIEW so the user can install it.
                String url = "http://play.google.com/store/apps/details?id=" + appPackage;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // This call is outside the try. If no app can handle the view intent, the
                // ActivityNotFoundException reaches the caller.
                context.startActivity(browserIntent);
            }
        }

        public static void openEcouponCompanyDetailsActivity(Activity activity, String companyId, Boolean isFromHome){
            // Passes the company id and the from-home flag under EcouponCompanyDetailsActivity's
            // keys, then starts it for a result with the push-from-bottom transition.
            Intent intent = new Intent();
            intent.setClass(activity, EcouponCompanyDetailsActivity.class);
            intent.putExtra(EcouponCompanyDetailsActivity.COMPANY_ID, companyId);
            intent.putExtra(EcouponCompanyDetailsActivity.FROM_HOME, isFromHome);

            activity.startActivityForResult(intent,
                    activity.getResources().getInteger(R.integer.ecouponCompanyDetailsActivity));
            DCGlobal.FragmentActivityUtils.setActivityAnimation(activity, DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
        }

        /**
         * The three flags go to EcouponDetailsActivity so it knows where it was opened from.
         * fromActivity is also unboxed below to choose the transition, so it must not be null.
         */
        public static void openEcouponDetailsActivity(Activity activity, String couponId, Boolean fromBasket, Boolean fromActivity, Boolean fromHome){
            Intent intent = new Intent();
            intent.setClass(activity, EcouponDetailsActivity.class);
            intent.putExtra(EcouponDetailsActivity.ECOUPON_ID, couponId);
            intent.putExtra(EcouponDetailsActivity.FROM_BASKET, fromBasket);
            intent.putExtra(EcouponDetailsActivity.FROM_ACTIVITY, fromActivity);
            intent.putExtra(EcouponDetailsActivity.FROM_HOME, fromHome);

            activity.startActivityForResult(intent,
                    activity.getResources().getInteger(R.integer.ecouponDetailsActivity));
            // Opening from another activity slides in from the right. Every other case pushes up
            // from the bottom.
            if(fromActivity){
                DCGlobal.FragmentActivityUtils.setActivityAnimation(activity, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
            } else {
                DCGlobal.FragmentActivityUtils.setActivityAnimation(activity, DCGlobal.FragmentActivityUtils.AnimationType.PushFromBottom);
            }
        }

        public static int getMapTap(String categoryId) {
            int tapImageResId;
            // Compares ignoring case against each CategoryData id in turn, so categoryId must be
            // non-null.
            if (categoryId.equalsIgnoreCase(CategoryData.CAT_ID_HIGHLIGHTATTRACTIONS)) {
                tapImageResId = R.drawable.icon_map_tap_highlight_1;
            } else if (categoryId.equalsIgnoreCase(CategoryData.CAT_ID_EVENTS)) {
                tapImageResId = R.drawable.icon_map_tap_events_1;
            } else if (categoryId.equalsIgnoreCase(CategoryData.CAT_ID_ARTSPERFORMANCE)) {
                tapImageResId = R.drawable.icon_map_tap_art_1;
            } else if (categoryId.equalsIgnoreCase(CategoryData.CAT_ID_CULTUREHERITAGE)) {
                tapImageResId = R.drawable.icon_map_tap_culture_1;
            } else if (categoryId.equalsIgnoreCase(CategoryData.CAT_ID_GREATOUTDOOR)) {
                tapImageResId = R.drawable.icon_map_tap_great_1;
            } else if (categoryId.equalsIgnoreCase(CategoryData.CAT_ID_TOURSWALKS)) {
                tapImageResId = R.drawable.icon_map_tap_tour_1;
            } else if (categoryId.equalsIgnoreCase(CategoryData.CAT_ID_DINEDRINK)) {
                tapImageResId = R.drawable.icon_map_tap_dine_1;
            } else if (categoryId.equalsIgnoreCase(CategoryData.CAT_ID_SHOP)) {
                tapImageResId = R.drawable.icon_map_tap_shop_1;
            } else {
                // 0 means no tap icon for unknown categories. Callers should check for 0 before
                // using it as a drawable id.
                tapImageResId = 0;
            }
            return tapImageResId;
        }

        public static ArrayList<String> convertJsonArrayToStringArrayList(JSONArray jsonArray) {
            ArrayList<String> arrayList = new ArrayList<String>();
            // An element whose getString throws is skipped after printing the trace, so the list
            // can be shorter than the array. A null array throws.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    arrayList.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return arrayList;
        }
    }

    /**
     * Action-bar helpers. Each method wraps a new TBActionBar around the given activity and keeps
     * nothing between calls, so every call acts on whatever bar the activity currently shows.
     */
    public static class ActionBarUtils {
        /**
         * setRightActionBarBadgeNumber
         * 
         * @param activity
         * @param badgeCounter
         * @param rightCallback
         */

		public static void setRightActionBarBadgeNumber(Activity activity,
                                                        String badgeCounter,
                                                        ActionBarDelegate rightCallback,
                                                        int imageResId){

			// Sets the badge button, then hides the secondary right button, so a single right
			// button remains after this call.
			TBActionBar actionBar = new TBActionBar(activity);
			actionBar.setRightActionBarBadgeNumber(badgeCounter, rightCallback, imageResId);
			actionBar.hideRightSubButton();
		}

        public static void setRightActionBarBadgeNumberSmall(Activity activity,
                                                        String badgeCounter,
                                                        ActionBarDelegate rightCallback,
                                                        int imageResId){

            TBActionBar actionBar = new TBActionBar(activity);
            // Same as the badge helper above but with the small badge variant. It also hides the
            // secondary right button.
            actionBar.setRightActionBarBadgeNumberSmall(badgeCounter, rightCallback,
                    imageResId);
            actionBar.hideRightSubButton();
        }

        public static void setRightActionBar(Activity activity,
                                             ActionBarDelegate rightCallback, int imageResId) {

            Log.i("TAG", "setRightActionBar");

            TBActionBar actionBar = new TBActionBar(activity);
            // Sets the main right button and hides the secondary one. Calling this after
            // setRightActionBarTwoButton removes the second button.
            actionBar.setRightActionBarButton(rightCallback, imageResId);
			actionBar.hideRightSubButton();

        }

        public static void setRightActionBarTwoButton(Activity activity,
                                             ActionBarDelegate rightCallbackMostRight, int imageResIdMostRight,
                                                      ActionBarDelegate rightCallbackSubRight, int imageResIdSubRight) {

            // Sets both right buttons and does not hide the secondary one, unlike the
            // single-button helpers.
            TBActionBar actionBar = new TBActionBar(activity);
            actionBar.setRightActionBarButton(rightCallbackMostRight, imageResIdMostRight);
            actionBar.setRightActionBarSubButton(rightCallbackSubRight, imageResIdSubRight);

        }


        /**
         * setActionBarTitle
         * 
         * @param activity
         * @param actionBarTitle
         */
        public static void setActionBarTitle(Activity activity, int actionBarTitle) {

            // Upper-cases the resource string using the default locale. The String overload below
            // keeps the caller's text as given.
            String capitalizedActionBarTitle = activity.getString(actionBarTitle).toUpperCase();

            TBActionBar actionBar = new TBActionBar(activity);
            actionBar.setActionBarTitle(capitalizedActionBarTitle);

        }

        /**
         * setActionBarTitle
         * 
         * @param activity
         * @param actionBarTitle
         */
        public static void setActionBarTitle(Activity activity, String actionBarTitle) {

            TBActionBar actionBar = new TBActionBar(activity);
            actionBar.setActionBarTitle(actionBarTitle);
        }


        public static String getActionBarTitle(Activity activity) {
            TBActionBar actionBar = new TBActionBar(activity);
            // Reads the title back from the bar's title view, so it returns what was last set,
            // including any upper-casing.
            return actionBar.getActionBarTitle().getText().toString();
        }

        /**
         * setActionBarBeBackButton
         * 
         * @param activity
         * @param isBeBackButton
         */
        public static void setActionBarBeBackButton(FragmentActivity activity, boolean isBeBackButton) {
            TBActionBar actionBar = new TBActionBar(activity);
            // Takes a FragmentActivity rather than a plain Activity. The TBActionBar decides how
            // the back-button mode looks.
            actionBar.setActionBarBeBackButton(isBeBackButton);
        }

        /**
         * setActionBarLeftImage
         * 
         * @param activity
         * @param imageResId
         */
        public static void setActionBarLeftImage(Activity activity, int imageResId) {
            TBActionBar actionBar = new TBActionBar(activity);
            actionBar.setLeftActionBarImage(imageResId);
        }

        /**
         * setActionBarLeftButton
         * 
         * @param activity
         * @param imageResId
         */
        public static void setActionBarLeftButton(Activity activity, View.OnClickListener callback,
                int imageResId) {
            TBActionBar actionBar = new TBActionBar(activity);
            actionBar.setLeftActionBarButton(callback , imageResId);
        }

		public static void setActionBarBackgroundColor(Activity activity, int color) {
			TBActionBar actionBar = new TBActionBar(activity);
			int colorId = color;
			// Passes the value unchanged to setBackgroundColor.
			actionBar.setBackgroundColor(colorId);
		}

    }

    /**
     * Dialog helpers. The one static field is the loading dialog, so only one loading dialog can
     * be tracked at a time across the app.
     */
    public static class DCDialog {

        /**
         * Non-null while a loading dialog is showing. showLoadingDialog sets it and
         * hideLoadingDialog clears it, so each show must be paired with a hide.
         */
        private static ProgressDialog progressDialog;

        /**
         * tutorSettingToString
         *
         * @param value
         * @return
         */
        public static String tutorSettingToString(int value, Context context) {
            // Gives the same three labels as the outer tutorSettingToString and null for any other
            // value.
            if (value == TutorialSettings.EVERYTHING) {
                return context.getString(R.string.Settings_Label_Everytime);
            } else if (value == TutorialSettings.LATER) {
                return context.getString(R.string.Settings_Label_NextTime);
            } else if (value == TutorialSettings.OFF) {
                return context.getString(R.string.Settings_Label_Off);
            }

            return null;
        }

        /*
        * showSelectionDialog
        * */
        public static void showSelectionDialog(int titleResId,
                CharSequence[] possibleSelection, final int positiveButtonTitleResId,
                final Context context, final DialogInterface.OnClickListener resultListener) {

            // -1 means no item is pre-checked, so pressing the button without tapping an item
            // reports -1.
            showSelectionDialog(titleResId, possibleSelection, positiveButtonTitleResId,
                    context, resultListener, -1);
        }

        /*
       * showSelectionDialog
       * */
        public static void showSelectionDialog(int titleResId,
                CharSequence[] possibleSelection, final int positiveButtonTitleResId,
                final Context context, final DialogInterface.OnClickListener resultListener, int defaultPosition) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (titleResId != 0) {
                builder.setTitle(titleResId);
            }

            // A null item listener means tapping a row only moves the check mark. The choice is
            // read when the positive button is pressed.
            builder.setSingleChoiceItems(possibleSelection, defaultPosition, null);

            builder.setPositiveButton(positiveButtonTitleResId,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            AlertDialog alertDialog = (AlertDialog) dialog;
                            // getCheckedItemPosition returns the checked row index, or -1 when
                            // none is checked. That index reaches resultListener as its second
                            // argument, in place of a button id.
                            int selectedItem = alertDialog.getListView().getCheckedItemPosition();
                           if (resultListener != null) {
                               resultListener.onClick(dialog, selectedItem);
                           }
                        }
                    });

            Dialog dialog = builder.create();
            dialog.show();
        }

        /*
        * showSelectionDialogWithSubheader
        * */
        public static void showSelectionDialogWithSubheader(int titleResId,
                                               int subheaderResId,
                                               CharSequence[] possibleSelection, final int positiveButtonTitleResId,
                                               final Context context, final DialogInterface.OnClickListener resultListener, int defaultPosition) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (titleResId != 0) {
                builder.setTitle(titleResId);
            }

            //set title
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflates a custom title view holding the title and a subheader line, because the
            // standard title has room for one string only.
            View titleView = inflater.inflate(R.layout.custom_alertdialog_title, null);
            TextView title = (TextView)titleView.findViewById(R.id.dialog_title);
            title.setText(titleResId);
            TextView subtitle = (TextView)titleView.findViewById(R.id.dialog_header);
            subtitle.setText(subheaderResId);
            // The custom title takes the place of the title set above, so titleResId must be a
            // valid resource here even though setTitle was skipped for 0.
            builder.setCustomTitle(titleView);

            builder.setSingleChoiceItems(possibleSelection, defaultPosition, null);

            builder.setPositiveButton(positiveButtonTitleResId,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            AlertDialog alertDialog = (AlertDialog) dialog;
                            int selectedItem = alertDialog.getListView().getCheckedItemPosition();
                            if (resultListener != null) {
                                resultListener.onClick(dialog, selectedItem);
                            }
                        }
                    });

            Dialog dialog = builder.create();
            dialog.show();
        }

        /**
         * showAlertDialog
         *
         * @param context
         * @param messageString
         * @param listener
         */
        public static void showAlertDialog(Context context, String messageString,
                                           final DialogInterface.OnClickListener listener) {
            // Shows a message with a single OK button. The listener, if any, hears about both OK
            // and cancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(messageString);

            builder.setCancelable(true);
            // Back or an outside touch cancels the dialog and calls the listener with which = 0.
            // OK calls it with BUTTON_POSITIVE, so a listener can tell the two apart.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    if (listener != null) {
                        listener.onClick(dialog, 0);
                    }
                }
            });

            builder.setPositiveButton(
                    context.getString(R.string.General_Btn_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onClick(dialog, which);
                            }
                            dialog.dismiss();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        public static Dialog showQuestionDialog(Context context, String messageString, int yesStringId, int noStringId,
                                             final CustomDialogCallback listener) {
            // Builds the dialog but does not show it. The caller must call show() on the returned
            // Dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(messageString);

            // Not cancelable, so back and outside touches are ignored and the user must pick a
            // button. The listener must be non-null, because the buttons call it directly.
            builder.setCancelable(false);
            builder.setPositiveButton(yesStringId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    listener.positiveButtonClicked(dialog, which);
                }
            });

            // -1 means no negative button, leaving the positive button as the only way out.
            if (noStringId != -1) {
                builder.setNegativeButton(noStringId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        listener.negativeButtonClicked(dialog, which);
                    }
                });

            }
            return builder.create();
        }

        public static Dialog showNetworkRetryDialog(Context context, CustomDialogCallback listener) {
            // Passes -1 for the negative button, so the dialog offers only Retry and the caller's
            // positiveButtonClicked must retry or dismiss.
            return showQuestionDialog(context, context.getString(R.string.General_Alert_Retry_NoNetwork), R.string.General_Btn_Retry, -1, listener);
        }

        public static Dialog showTimeoutRetryDialog(Context context, CustomDialogCallback listener) {
            // Same single-button retry dialog as the network one, with the timeout message.
            return showQuestionDialog(context, context.getString(R.string.General_Alert_Retry_Timeout), R.string.General_Btn_Retry, -1, listener);
        }

        public static void showErrorAlertDialog(String errorCodeString, Context context,
                                                final DialogInterface.OnClickListener listener) {

            // Per the comment below, this code marks an expired token. It is compared ignoring
            // case, so an upper-case form matches too. errorCodeString must be non-null.
            if (errorCodeString.equalsIgnoreCase("e010024")) {
                // case token expire
                DCAccountManager.getInstance().extendUserToken(DCAccountManager.getInstance().getLoginToken(),new TBResponse(){

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.w(TAG, "Renew token fail, please login again for online function.");
                    }

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.w(TAG, "Renewed token success, please refresh page.");
                    }

                    @Override
                    public void resultFalseHandler(String errorCode) {

                        Log.w(TAG, "Renew token fail, please login again for online function.");
                    }
                });

            }else{
                // Any other code is mapped to a localized message and shown in an alert that
                // reports back to the listener.
                showAlertDialog(context, context.getString(mappingTBErrorCode(errorCodeString)), listener);
            }

        }

        /**
         * Compares the code ignoring case against a fixed list. The first match picks the message
         * resource.
         */
        private static int mappingTBErrorCode(String errorCodeString) {
            //change different string
            int mappedResultString = R.string.General_Alert_DataLoadError;
            if (errorCodeString.equalsIgnoreCase("E010001")) {
                mappedResultString = R.string.SERVERERROR_USER_ID_INVALID;
            } else if (errorCodeString.equalsIgnoreCase("E010004")) {
                mappedResultString = R.string.SERVERERROR_USER_NOT_ACTIVATE;
            } else if (errorCodeString.equalsIgnoreCase("E010031")) {
                mappedResultString = R.string.SERVERERROR_LOGIN_ERROR;
            } else if (errorCodeString.equalsIgnoreCase("E010033")) {
                mappedResultString = R.string.SERVERERROR_VALIDATE_USER_FAIL;
            } else if (errorCodeString.equalsIgnoreCase("W010001")) {
                mappedResultString = R.string.SERVERERROR_USER_NAME_EMPTY;
            } else if (errorCodeString.equalsIgnoreCase("W010002")) {
                mappedResultString = R.string.SERVERERROR_USER_NAME_DUPLICATE;
            } else if (errorCodeString.equalsIgnoreCase("W010011")) {
                mappedResultString = R.string.SERVERERROR_INVALID_EMAIL;
            } else if (errorCodeString.equalsIgnoreCase("W010021")) {
                mappedResultString = R.string.SERVERERROR_PASSWORD_EMPTY;
            } else if (errorCodeString.equalsIgnoreCase("W010031")) {
                mappedResultString = R.string.SERVERERROR_NEW_PASSWORD_EMPTY;
            } else if (errorCodeString.equalsIgnoreCase("E020001")) {
                mappedResultString = R.string.SERVERERROR_USER_NOT_FOUND;
            } else if (errorCodeString.equalsIgnoreCase("W020002")) {
                mappedResultString = R.string.SERVERERROR_EMAIL_EXISTED;
            } else if (errorCodeString.equalsIgnoreCase("E030001")) {
                mappedResultString = R.string.SERVERERROR_GUIDE_NOT_FOUND;
            } else if (errorCodeString.equalsIgnoreCase("E030042")) {
                mappedResultString = R.string.SERVERERROR_GUIDE_LOCKED_BY_OTHERS;
            } else if (errorCodeString.equalsIgnoreCase("E050042")) {
                mappedResultString = R.string.SERVERERROR_EMAIL_INVITED;
            } else if (errorCodeString.equalsIgnoreCase("E080012")) {
                mappedResultString = R.string.SERVERERROR_SIGNUP_BY_FB_ERROR;
            } else if (errorCodeString.equalsIgnoreCase("E080013")) {
                mappedResultString = R.string.SERVERERROR_CONNECT_FB_ERROR;
            } else if (errorCodeString.equalsIgnoreCase("E080014")) {
                mappedResultString = R.string.SERVERERROR_FBID_EXISTED;
            } else if (errorCodeString.equalsIgnoreCase("E080022")) {
                mappedResultString = R.string.SERVERERROR_SIGNUP_BY_WEIBO_ERROR;
            } else if (errorCodeString.equalsIgnoreCase("E080023")) {
                mappedResultString = R.string.SERVERERROR_CONNECT_WEIBO_ERROR;
            } else if (errorCodeString.equalsIgnoreCase("E080024")) {
                mappedResultString = R.string.SERVERERROR_WEIBOID_EXISTED;
            }
            return mappedResultString;
        }

        /**
         * showErrorAlertDialog
         *
         * @param context
         * @param listener
         */
        public static void showErrorAlertDialog(Exception e, Context context,
                                                final DialogInterface.OnClickListener listener) {

            if(e.getMessage()=="ServerError"){
                String eMsg = e.getMessage();
            }else{
                String eMsg = e.toString();
            }

            String exceptionMsg = "";
            // The first matching exception type picks the message. Anything not named here gets
            // the common exception message.
            if (e instanceof FacebookException) {
                exceptionMsg = context.getResources().getString(R.string.exception_string_facebook);
            } else if (e instanceof VolleyError) {
                exceptionMsg = context.getResources().getString(R.string.exception_string_volley);
            } else if (e instanceof JSONException) {
                exceptionMsg = context.getResources().getString(R.string.exception_string_json);
            } else if (e instanceof WeiboException) {
                exceptionMsg = context.getResources().getString(R.string.exception_string_weibo);
            } else {
                exceptionMsg = context.getResources().getString(R.string.exception_string_common);
            }
            showAlertDialog(context, exceptionMsg, listener);

        }

        public static void showAlertDialog(Context context, String messageString) {
            // No listener, so closing the dialog has no effect beyond dismissing it.
            showAlertDialog(context, messageString, null);
        }

        public static void showAlertDialog(Context context, int messageString) {
            // Resolves the string resource id before delegating to the String overload.
            showAlertDialog(context, context.getString(messageString));
        }

        public static void showLoadingDialog(Context context) {
            // No title, with the localized loading label as the message.
            showLoadingDialog(context, null, context.getString(R.string.General_Label_Loading));
        }

        /**
         * showLoadingDialog
         *
         * @param context
         * @param title
         * @param message
         */
        public static void showLoadingDialog(Context context, String title, String message) {
            // Does nothing if a loading dialog is already tracked, so a second call with a
            // different message is ignored until hideLoadingDialog runs.
            if (progressDialog == null) {
                // Indeterminate and not cancelable, so the user cannot dismiss it with back. Only
                // hideLoadingDialog closes it.
                progressDialog = ProgressDialog.show(context, title, message, true, false);
            }
        }

        public static void hideLoadingDialog() {
            if (progressDialog != null) {
                // Clearing the field after dismiss lets the next showLoadingDialog create a new
                // dialog.
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        /**
         * showToastMessage
         *
         * @param activity
         * @param toastMessage
         */
        public static void showToastMessage(Activity activity, String toastMessage) {
            // Uses the long toast duration, so the message stays on screen longer than a short
            // toast.
            Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show();
        }

        /**
         * isNetworkConnected
         *
         * @param context
         * @param shouldShowAlert
         * @return
         */
        public static boolean isNetworkConnected(Context context, Boolean shouldShowAlert) {
            // Returns the result of DCGlobal.DCData.isNetworkConnected. When offline and
            // shouldShowAlert is true, it also shows the no-network alert. shouldShowAlert is
            // unboxed only in the offline case, where it must be non-null.
            boolean isOnline = true;

            if (!DCGlobal.DCData.isNetworkConnected(context)) {
                isOnline = false;
                if (shouldShowAlert) {
                    DCDialog.showAlertDialog(context,
                            context.getResources().getString(no_network_message));
                }
            }

            return isOnline;
        }


        /**
        * showDataRoamingAlert
        * */

        public static void showDataRoamingAlert(final Context context) {

            // Shows the roaming alert only when a connection exists and the mobile network is
            // connected or connecting. On Wi-Fi only, nothing is shown.
            if (DCGlobal.DCData.isNetworkConnected(context)) {

                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // Null when the device has no mobile network type, in which case no alert is
                // shown.
                NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobileNetwork != null) {

                    boolean isUsingMobile = cm.getNetworkInfo(
                            ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
                    // Reads the mobile network info a second time rather than reusing
                    // mobileNetwork. Both calls ask for the same network type.
                    if (isUsingMobile) {

                        // Show data roaming alert
						DCDialog.showAlertDialog(context,
                                 context.getString(R.string.Home_Alert_DataRoamingContent),
								new DialogInterface.OnClickListener() {
                                    // Stored in the anonymous listener, so the follow-up selection
                                    // dialog opens at most once per alert, whether the alert
                                    // closes through OK or cancel.
                                    Boolean isShowingSelection = false;

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        if (!isShowingSelection) {
                                            isShowingSelection = true;

                                            // Offers turning roaming alerts off or being reminded
                                            // next time. Index 0 is pre-checked, so pressing OK
                                            // without a tap counts as the first choice.
                                            DCDialog.showSelectionDialog(
                                                    R.string.Home_Title_DataRoaming,
                                                    new CharSequence[]{
                                                            context.getString(R.string.Home_Btn_TurnOffRoaming),
                                                            context.getString(R.string.Home_Btn_RemindMeNextTime)},
                                                    R.string.General_Btn_OK, context, new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Log.i(TAG, "which:" + which);
                                                            // Choice 0 stores false (stop showing the roaming
                                                            // alert). Any other value stores true.
                                                            if (which == 0) {
                                                                AppSetting.getInstance().setShowDataRoamingAlert(false);
                                                            } else {
                                                                AppSetting.getInstance().setShowDataRoamingAlert(true);
                                                            }
                                                        }
                                                    }, 0);
                                        }

                                    }
                                });
                    }

                }
            }
        }


        public static void showAskFacebookReadPermissionDialog(final Context context, List<String> reqPermissionList) {
            showAskFacebookReadPermissionDialog(context, reqPermissionList, null);
        }

        public static void showAskFacebookReadPermissionDialog(final Context context, List<String> reqPermissionList, final FacebookCallback<LoginResult> callback) {

            // Starts from the general permission message and adds one localized line for each
            // requested permission it knows ("email" and "user_friends"). Other names add nothing.
            String alertMsg = context.getResources().getString(R.string.General_FacebookPermissionRequired);
            if (reqPermissionList != null) {
                for (String permission : reqPermissionList) {
                    // Exact, case-sensitive comparison against the permission name strings.
                    if (permission.equals("email")) {
                        alertMsg = alertMsg + "\n" + context.getResources().getString(R.string.email);
                    } else if (permission.equals("user_friends")) {
                        alertMsg = alertMsg + "\n" + context.getResources().getString(R.string.user_friends);
                    }
                }
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage(alertMsg);

            // set the positive button
            alertDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    context.getResources().getString(R.string.General_EditFacebookPermission),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            // The callback, which may be null, is registered before login, so the
                            // login result goes to it.
                            DCAccountManager.getInstance().getFacebookManager().registerLoginCallback(callback);
                            DCAccountManager.getInstance().getFacebookManager().login();
                        }
                    });

            alertDialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    context.getResources().getString(R.string.General_Btn_Cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling logs the user out of Facebook rather than only closing
                            // the dialog.
                            DCAccountManager.getInstance().getFacebookManager().logout();
                        }
                    });

            alertDialog.show();
        }

        public static void showAskFacebookPublishPermissionDialog(final Context context, final FacebookCallback<LoginResult> callback) {

            // Built through create() and setButton rather than builder buttons, and shown at the
            // end of this method.
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();

            alertDialog.setMessage(context.getResources().getString(R.string.General_FacebookPostPermissionRequired));

            // set the positive button
            alertDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    context.getResources().getString(R.string.General_EditFacebookPermission),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            DCAccountManager.getInstance().getFacebookManager().registerLoginCallback(callback);
                            // Requests publish_actions as a one-element set, after registering the
                            // callback that receives the login result.
                            DCAccountManager.getInstance().getFacebookManager().loginWithPublishPermissions(new HashSet<>(Arrays.asList("publish_actions")));
                        }
                    });

            alertDialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    context.getResources().getString(R.string.General_Btn_Cancel),
                    new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond the dialog's default dismiss. The user's
                        // Facebook session is left as it was.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            alertDialog.show();
        }
    }
}
