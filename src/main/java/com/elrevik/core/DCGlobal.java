/*
 * Groups static Android helpers into nested classes: date, email, hash and font utilities; JSON
 * debug logging plus Webtrends analytics calls; a language preference stored in shared preferences
 * and applied to the locale; fragment navigation on the support back stack; a cache of display
 * metrics; and small view tools. State shared across calls is limited to the outer static fields
 * (preference file name and key, and debugFlag) and the metrics cached by DeviceUtil.init. The
 * fragment helpers depend on a tag scheme: the root fragment is tagged with the activity class
 * name, and each pushed fragment uses the same string for its tag and its back stack entry name.
 * fragmentActivityInit must run first so that getCurrentFragment can find that root fragment.
 */
package com.elrevik.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elrevik.utils.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCGlobal {

    public static class DCData {

        public static String convertDateToJSONDateString(long date)
        {
            String jsonDateString="";
            // Wraps epoch milliseconds in the /Date(ms)/ form that getDateFromJSONDate parses, so
            // 0 becomes "/Date(0)/".
            jsonDateString = "/Date("+date+")/";
            return jsonDateString;
        }

        public static boolean validateEmail(String emailAddress) {
            String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
            Pattern pattern = Pattern.compile(EMAIL_PATTERN);
            Matcher matcher = pattern.matcher(emailAddress);
            return matcher.matches();
        }

        public static String getUDID(Context context)
        {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        public static Date getDateFromJSONDate(String strJSONDate)
        {
            // Only a leading "/Date(" is stripped, and the digits end at the first ')'.
            // "/Date(1500000000000)/" gives 1500000000000 ms. A string with no ')' makes substring
            // throw. An offset such as "123+0200" makes parseLong throw NumberFormatException.
            String newstr = strJSONDate.replaceAll("^/Date\\(", "");
            long longDate = Long.parseLong(newstr.substring(0, newstr.indexOf(')')));
            return new Date(longDate);
        }

        public static int getDp(int datatoConvert, Context aContext)
        {
            // Despite the method name, this converts a dip value to pixels for the context's
            // display and truncates the result. For example, 10 dip at density 1.5 gives 15.
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, datatoConvert, aContext.getResources().getDisplayMetrics());
            return pixels;
        }

        public static String md5(String s) {
            String md5 = null;
            try{
                java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
                byte[] bytes = s.getBytes();
                md.update(bytes,0,bytes.length);
                // BigInteger with signum 1 treats the digest as unsigned, and toString(16) writes
                // no leading zeros, so a digest whose first byte is zero yields fewer than 32 hex
                // digits. The result stays null if the MD5 algorithm is unavailable.
                md5 = new BigInteger(1, md.digest()).toString(16);
            }catch(NoSuchAlgorithmException e){
                e.printStackTrace();
            }
            return md5;
        }

        /*
         * Replaces the given static Typeface field with a font loaded from assets
         */
        public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
            final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            replaceFont(staticTypefaceFieldName, regular);
        }

        private static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {
            try {
                // Looks up a static Typeface field by the given name and overwrites it for the
                // whole process. If the name is missing or access is refused, the trace is printed
                // and the font is left unchanged.
                final Field StaticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
                StaticField.setAccessible(true);
                StaticField.set(null, newTypeface);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        @SuppressLint("NewApi")
        public static Boolean isStringNull(String s)
        {
            // Returns true for an empty string or the text "null" in any letter case. A null
            // reference is not accepted, because isEmpty is called on it directly.
            if(s.isEmpty() ||  s.equalsIgnoreCase("null") )
                return true;
            else
                return false;
        }

        private static void showToastMessage(String msg,Context aContext)
        {
            // Toasts appear only while debugFlag is set.
            if(DCGlobal.debugFlag)
                Toast.makeText(aContext, msg, Toast.LENGTH_LONG).show();
        }

        public static boolean isNetworkConnected(Context context) {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo ni = cm.getActiveNetworkInfo();
            // The result depends only on whether an active network entry is reported. Its
            // connection state is not checked.
            if (ni != null) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static class DCLog {

        public static void logJSONObject(JSONObject object)
        {
            logJSONObject(object, 0, "JSON Log-", null, true);
        }

        public static void logJSONObject(JSONObject object, String tag) {
            logJSONObject(object, 0, tag, null, true);
        }

        public static void logJSONObject(JSONObject object, String tag, String specificKey) {
            logJSONObject(object, 0, tag, specificKey, false);
        }

        /**
         * Walks the object's keys recursively, increasing level by one for each nested object or
         * array. Lines that report a nested object or array are always written. A scalar is
         * written only when print is true, or once the key equals specificKey; that flag then
         * carries down into everything nested under the key. For {"a":1,"b":{"c":2}} with
         * specificKey "b", "a" is skipped, "b" logs Detect JSONObject, and "c" is printed at level
         * 1.
         */
        private static void logJSONObject(JSONObject object, int level, String tag, String specificKey, Boolean print)
        {
            if(debugFlag)
            {
                Iterator<String> keys = object.keys();
                while(keys.hasNext())
                {
                    String key = keys.next();
                    Boolean shouldPrint = print;
                    if(shouldPrint == false)
                    {
                        if(specificKey!=null && specificKey.equals(key))
                        {
                            shouldPrint = true;
                        }
                    }

                    try {
                        Object myobject = object.get(key);
                        String s = tag+" "+key+" level "+level+":\t     ";
                        // The exact class is compared, so a subclass of JSONObject or JSONArray is
                        // logged through toString instead of being walked.
                        if(myobject.getClass().equals(JSONObject.class))
                        {
                            Log.i("JSONObject", s+"Detect JSONObject");
                            logJSONObject((JSONObject)myobject, level+1, tag, specificKey, shouldPrint);
                        }
                        else
                        {
                            if(myobject.getClass().equals(JSONArray.class))
                            {
                                Log.i("JSONObject", s+"Detect JSONArray");
                                logJSONArray((JSONArray)myobject, level+1, tag, specificKey, shouldPrint);
                            }
                            else if(shouldPrint)
                                Log.i("JSONObject", s+myobject.toString());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public static void logJSONArray(JSONArray object, int level)
        {
            logJSONArray(object, level, "JSON Log-", null, true);
        }

        public static void logJSONArray(JSONArray object, int level, String tag)
        {
            logJSONArray(object, level, tag, null, true);
        }

        /**
         * Mirrors logJSONObject for arrays and passes print and specificKey on unchanged. Unlike
         * the object walker, it performs no debugFlag check of its own.
         */
        public static void logJSONArray(JSONArray object, int level, String tag, String specificKey, Boolean print)
        {
            for(int i=0;i<object.length();i++)
            {
                try {
                    Object myobject = object.get(i);
                    String s = tag+" Array level "+level+":\t     ";
                    if(myobject.getClass().equals(JSONObject.class))
                    {
                        Log.i("JSONArray", s+"Detect JSONObject");
                        logJSONObject((JSONObject)myobject, level+1, tag, specificKey, print);
                    }
                    else
                    {
                        if(myobject.getClass().equals(JSONArray.class))
                        {
                            Log.i("JSONArray", s+"Detect JSONArray");
                            logJSONArray((JSONArray)myobject, level+1, tag, specificKey, print);
                        }
                        else if(print)
                            Log.i("JSONArray", s+myobject.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public static void setWTEventTracking(String screenID, String pageType, String eventID)
        {
            try {
                Map<String,String> params = new HashMap<String,String>();
                // The event id goes to Webtrends as the WT.ev parameter. A rejected parameter is
                // logged and does not propagate.
                params.put("WT.ev", eventID);
                WebtrendsDataCollector.getInstance().onCustomEvent(screenID, pageType, params);
            } catch (IllegalWebtrendsParameterValueException e) {
                Log.d("DCGlobal", "addWTEventTracking - Exception");
                e.printStackTrace();
            }
        }

        public static void setWTScreenView(String screenID, String pageType, String contentTitle, String contentGroup) {
            try
            {
                // The fourth argument is passed as null, and contentTitle and contentGroup are
                // forwarded unchanged.
                WebtrendsDataCollector.getInstance().onScreenView(screenID, pageType, contentTitle, null, contentGroup);
            }
            catch (IllegalWebtrendsParameterValueException e)
            {
                Log.d("DCGlobal", "addWTEventTracking - Exception");
                e.printStackTrace();
            }
        }

        public static void setWTAdClickEventTracking(String screenID, String pageType, String contentTitle, String adTag, String contentGroup) {
            try
            {
                Map<String,String> params = new HashMap<String,String>();
                params.put("WT.ad", adTag);
                WebtrendsDataCollector.getInstance().onAdClickEvent(screenID, pageType, contentTitle, params, contentGroup);
            } catch (IllegalWebtrendsParameterValueException e) {
                WebtrendsDataCollector.getLog().e(e.getMessage());
            }
        }

        public static void setWTAdImpressionEvent(String screenID, String pageType, String contentTitle, String contentGroup, String[] adImpressionList)
        {
            Map<String,String> params = new HashMap<String,String>();
            // contentGroup, not an ad tag, is sent as WT.ad here, while the ad ids go in
            // adImpressionList.
            params.put("WT.ad", contentGroup);

            try {
                WebtrendsDataCollector.getInstance().onAdImpressionEvent(screenID, pageType, contentTitle, params, adImpressionList);
            } catch (IllegalWebtrendsParameterValueException e) {
                WebtrendsDataCollector.getLog().e(e.getMessage());
            }
        }
    }



    /**
     * The stored int is 0 for English, 1 for Traditional Chinese and 2 for Simplified Chinese.
     * Reading it returns -1 when no value has been saved yet.
     */
    public static class DCLanguage {
        public static void setLanguagePref(int intLang, Context context)
        {
            Log.i("DCLanguage", "setLanguagePref:"+intLang);
            // commit writes synchronously, so getLanguagePref sees the new value right after this
            // returns.
            SharedPreferences settings = context.getSharedPreferences(SHAREDPREFS_String, Context.MODE_PRIVATE);
            settings.edit().putInt(SHAREPREFS_LANGPREFS_KEY, intLang).commit();
            // The locale is applied only after the value is saved, so resources and the stored
            // preference agree.
            setLocale(intLang, context);
        }

        public static void setLocale(int langValue, Context contexttoset)
        {
            Locale locale;

            // Unknown values, including the -1 meaning unset, fall back to English. Case 1 takes
            // only the language part of TRADITIONAL_CHINESE, which is "zh" with no country.
            switch (langValue) {
                case 0: // English
                    locale = new Locale(Locale.ENGLISH.getLanguage());
                    break;
                case 1: // Traditional Chinese
                    locale = new Locale(Locale.TRADITIONAL_CHINESE.getLanguage());
                    break;
                case 2: // Simplified Chinese
                    locale = new Locale("cn");
                    break;
                default:
                    locale = new Locale(Locale.ENGLISH.getLanguage());
                    Log.d("DCGlobal", "Loading default Language");
                    break;
            }
            Log.i("DCLanguage", "setLocale:"+locale.getLanguage());
            // Sets the JVM default locale and then pushes a fresh Configuration carrying only that
            // locale into the context's resources, so later resource lookups use it.
            Locale.setDefault(locale);

            Configuration config = new Configuration();
            config.locale = locale;
            contexttoset.getResources().updateConfiguration(config, contexttoset.getResources().getDisplayMetrics());
        }

        public static int getLanguagePref(Context context)
        {
            Log.i("DCLanguage", "getLanguagePref:"+context.getSharedPreferences(SHAREDPREFS_String, Context.MODE_PRIVATE).getInt(SHAREPREFS_LANGPREFS_KEY, -1));
            return context.getSharedPreferences(SHAREDPREFS_String, Context.MODE_PRIVATE).getInt(SHAREPREFS_LANGPREFS_KEY, -1);
        }

        public static String getLanguageCode(Context context)
        {
            int langI= getLanguagePref(context);
            // An unset preference (-1) or an unknown value keeps the initial "en-US".
            String strLangCode="en-US";
            switch (langI) {
                case 0:
                    strLangCode = "en-US";
                    break;
                case 1:
                    strLangCode = "zh-HK";
                    break;
                case 2:
                    strLangCode = "zh-CN";
                    break;
                default:
                    break;
            }
            return strLangCode;
        }
    }

    public static class FragmentActivityUtils {

        public enum AnimationType {
            PushFromBottom,
            SlideinFromRight,
            LeaveFromTop,
            SlideoutToRight,
            FadeIn,
            NONE
        }

        public static int getFragmentContainerId(FragmentActivity activity)
        {
            Fragment vFragment = getCurrentFragment(activity);
            // Requires a current fragment whose view is attached to a parent. If no fragment
            // matches the expected tag, or it has no view yet, this throws NullPointerException.
            ViewGroup parentViewGroup = (ViewGroup)vFragment.getView().getParent();
            return parentViewGroup.getId();
        }

        public static Fragment getCurrentFragment(FragmentActivity activity)
        {
            Fragment vFragment;
            // With a non-empty stack, the top entry's name is used as a fragment tag. This works
            // only because pushContentToStack gives each entry the same name as its fragment's
            // tag. With an empty stack, the root fragment is found under the activity class name
            // used by fragmentActivityInit and switchContent.
            if(activity.getSupportFragmentManager().getBackStackEntryCount()>0)
            {
                Log.i("TAG", "Current Activity:" + activity.getClass().getName());
                String stackName = activity.getSupportFragmentManager().getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                Log.i("TAG", "Current Fragment:" + stackName);
                vFragment = activity.getSupportFragmentManager().findFragmentByTag(stackName);
            }
            else
                vFragment = activity.getSupportFragmentManager().findFragmentByTag(activity.getClass().getName());
            return vFragment;
        }

        public static void pushContentToStack(FragmentActivity activity, Fragment newfragment)
        {
            pushContentToStack(activity, newfragment, AnimationType.NONE);
        }

        public static void pushContentToStack(FragmentActivity activity, Fragment newfragment, AnimationType animation)
        {
            Fragment vFragment = getCurrentFragment(activity);

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction = addTransactionAnimation(transaction, animation);
            // The current fragment is hidden rather than removed, so it keeps its view. Popping
            // this entry reverses both the hide and the add.
            transaction.hide(vFragment);
            // Tag and back stack name are both the fragment class name plus the entry count read
            // before commit. For example, pushing DetailFragment onto an empty stack gives
            // "…DetailFragment0" for both, which is what getCurrentFragment later matches.
            transaction.add(getFragmentContainerId(activity), newfragment, newfragment.getClass().getName()+activity.getSupportFragmentManager().getBackStackEntryCount())
                    .addToBackStack(newfragment.getClass().getName()+activity.getSupportFragmentManager().getBackStackEntryCount())
                    .commit();
        }

        public static void removeTopContentFromStack(FragmentActivity fragmentActivity, Fragment vFragment)
        {
            FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            // The removal is committed without addToBackStack, so it is not recorded as a back
            // stack entry.
            transaction.remove(vFragment);
            transaction.commit();
        }

        private static FragmentTransaction addTransactionAnimation(FragmentTransaction transaction, AnimationType type)
        {
            switch (type)
            {
                case PushFromBottom:
                    // The arguments are enter, exit, popEnter and popExit animations.
                    // PushFromBottom and LeaveFromTop set identical animations, as do
                    // SlideinFromRight and SlideoutToRight.
                    transaction = transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down, R.anim.none, R.anim.slide_out_down);
                    break;
                case LeaveFromTop:
                    transaction = transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down, R.anim.none, R.anim.slide_out_down);
                    break;
                case FadeIn:
                    transaction = transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                case SlideoutToRight:
                    transaction = transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.none, R.anim.slide_out_right);
                    break;
                case SlideinFromRight:
                    transaction = transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.none, R.anim.slide_out_right);
                    break;
                default:
                    break;
            }
            // Every transaction gets the fade transition, including NONE.
            transaction = transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            return transaction;
        }

        public static Boolean switchContent(FragmentActivity _fragmentActivity, Fragment newFragment, String strCallingActivityMethodNameBeforeSwitchPage)
        {
            Boolean switchPageSucess=false;

            // Returns false without any change when the new fragment has the same class as the
            // current one.
            if(newFragment.getClass() == getCurrentFragment(_fragmentActivity).getClass())
            {
                Log.d("DBLOG", "switchContent - same class");
                switchPageSucess=false;
            }
            else
            {
                if(strCallingActivityMethodNameBeforeSwitchPage!=null)
                {
                    try {
                        // getMethod finds only public no-argument methods, including inherited
                        // ones. Any failure to find or call the method is printed, and the switch
                        // still goes ahead.
                        Method DoSomething = _fragmentActivity.getClass().getMethod(strCallingActivityMethodNameBeforeSwitchPage);
                        if(DoSomething!=null)
                            DoSomething.invoke(_fragmentActivity);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }

                // Clears every back stack entry so the new fragment becomes the root. The pop is
                // queued rather than run immediately, so getFragmentContainerId below still reads
                // the container from the fragment that was on top.
                _fragmentActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction transaction = _fragmentActivity.getSupportFragmentManager().beginTransaction();
                transaction = addTransactionAnimation(transaction, AnimationType.FadeIn);

                // Tagging with the activity class name lets getCurrentFragment find this fragment
                // once the stack is empty.
                transaction.replace(getFragmentContainerId(_fragmentActivity), newFragment, _fragmentActivity.getClass().getName())
                        .commit();
                switchPageSucess=true;
            }
            return switchPageSucess;
        }

        public static void setActivityAnimation(Activity activity, AnimationType type)
        {
            switch (type)
            {
                case PushFromBottom:
                    // overridePendingTransition takes effect only when called right after
                    // startActivity or finish. The arguments are the enter and exit animations for
                    // the two activities. NONE sets nothing.
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                    break;
                case LeaveFromTop:
                    activity.overridePendingTransition(R.anim.none, R.anim.slide_out_down);
                    break;
                case SlideinFromRight:
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case SlideoutToRight:
                    activity.overridePendingTransition(R.anim.none, R.anim.slide_out_right);
                    break;
                case FadeIn:
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                default:
                    break;
            }
        }


        public static void fragmentActivityInit(FragmentActivity _fragmentActivity, Fragment newFragment, int viewLayoutId, int rootViewContainerId)
        {
            // The layout must be set first so that rootViewContainerId exists when the transaction
            // runs.
            _fragmentActivity.setContentView(viewLayoutId);

            FragmentTransaction transaction = _fragmentActivity.getSupportFragmentManager().beginTransaction();
            transaction = addTransactionAnimation(transaction, AnimationType.FadeIn);

            // The root fragment is tagged with the activity class name, which is where
            // getCurrentFragment looks when the back stack is empty.
            transaction.replace(rootViewContainerId, newFragment, _fragmentActivity.getClass().getName())
                    .commit();
        }

        public static Boolean isMainFragment(FragmentActivity _fragmentActivity)
        {
            // An empty back stack means the root fragment is showing.
            if(_fragmentActivity.getSupportFragmentManager().getBackStackEntryCount()> 0)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    public static class DeviceUtil
    {
        public static void init(Activity _vActivity)
        {
            //Get device screen width and height
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Caches size and density once. The getters return these values until init is called
            // again, so they do not follow rotation or later display changes.
            _vActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            widthPX = displayMetrics.widthPixels;
            heightPX = displayMetrics.heightPixels;
            densityDpi = displayMetrics.densityDpi;
            // The factor is density divided by 160, e.g. 240 dpi gives 1.5. Densities not listed,
            // such as 280 or 420, take the factor from the reported display density.
            switch(densityDpi)
            {
                case DisplayMetrics.DENSITY_LOW:
                    scaleFactor=0.75f;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    scaleFactor=1.0f;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    scaleFactor=1.5f;
                    break;
                case DisplayMetrics.DENSITY_TV:
                    scaleFactor=displayMetrics.density;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    scaleFactor=2.0f;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    scaleFactor=3.0f;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH://640
                    scaleFactor=4.0f;
                    break;
                default :
                    scaleFactor=displayMetrics.density;
                    break;
            }

        }

        /**
         * Before init these read 0 and scaleFactor reads 1. scaleFactor is public and can be
         * overwritten by any caller.
         */
        private static int widthPX;
        private static int heightPX;
        private static int densityDpi=0;
        public static float scaleFactor=1;

        public static int getScreenWidth() {
            return widthPX;
        }

        public static int getScreenHeight() {
            return heightPX;
        }

        public static int getDPI()
        {
            return densityDpi;
        }
    }

    public static class DCView
    {
        /**
         * Recurses through every descendant. The group passed in keeps its own enabled state.
         */
        public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = viewGroup.getChildAt(i);
                view.setEnabled(enabled);
                if (view instanceof ViewGroup) {
                    enableDisableViewGroup((ViewGroup) view, enabled);
                }
            }
        }

        public static void setListViewHeightBasedOnChildren(ListView mListView) {
            ListAdapter listAdapter = mListView.getAdapter();
            if (listAdapter == null) {
                // pre-condition
                return;
            }

            int totalHeight = 0;
            int len = listAdapter.getCount();

            for (int i = 0; i < len; i++) {
                // Each row is inflated without a recycled view, and measure(0, 0) passes
                // UNSPECIFIED specs, so each row reports its natural height. This needs the list
                // to already have layout params.
                View listItem = listAdapter.getView(i, null, mListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            // Total = item heights + dividers between items. For example, 3 items of 100 px with a
            // 2 px divider give 304. With an empty adapter no divider is counted, so the result
            // is 0.
            params.height = totalHeight + (mListView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
            mListView.setLayoutParams(params);
        }

        /**
         * Reads the display each call, unlike the values cached by DeviceUtil.init.
         */
        public static Pair<Integer, Integer> getScreenSize(Activity vActivity) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            vActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            return new Pair<Integer, Integer>(displaymetrics.widthPixels, displaymetrics.heightPixels);
        }

        public static void setKeyboardAppearListener(final View activityRootView, final OnKeyboardShowStateChangedListener listener)
        {
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                // Starts at the maximum int so the first layout pass becomes the baseline. It then
                // holds the smallest gap ever seen between the root view and this view.
                private int minimumDifference = Integer.MAX_VALUE;

                @Override
                public void onGlobalLayout()
                {
                    // For example, with a 75 px baseline, an open keyboard might give 800 and
                    // report shown, and a return to 75 reports hidden. Any gap above the minimum,
                    // even by one pixel, counts as shown.
                    int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                    if(heightDiff<minimumDifference)
                    {
                        minimumDifference = heightDiff;
                    }

                    if(heightDiff > minimumDifference)
                    {
                        // root view shrank: keyboard shown
                        if(listener!=null)
                            listener.onKeyboardShowStateChanged(true);
                    }
                    else
                    {
                        // back to the smallest difference: keyboard hidden
                        if(listener!=null)
                            listener.onKeyboardShowStateChanged(false);
                    }
                }
            });
        }

        /**
         * The listener is called on every global layout pass, not only when the state changes, so
         * repeated equal values are possible.
         */
        public interface OnKeyboardShowStateChangedListener {

            public void onKeyboardShowStateChanged(Boolean isKeyboardShown);
        }
    }

    /**
     * Names the shared preferences file used by DCLanguage. The field is not final, so reassigning
     * it would make later reads use a different file.
     */
    public static String SHAREDPREFS_String = "DCAndroidPref";
    // Application language configuration
    public static String SHAREPREFS_LANGPREFS_KEY = "DCLangPref";

    /**
     * Gates logJSONObject and showToastMessage. It defaults to true, and the array logger ignores
     * it.
     */
    protected static boolean debugFlag = true;
}
