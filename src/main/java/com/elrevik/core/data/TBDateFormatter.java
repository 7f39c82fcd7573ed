/*
 * Turns Dates into display strings, or returns configured SimpleDateFormat objects, picking
 * pattern and locale from DCGlobal.DCLanguage.getLanguagePref on every call. Each public method
 * switches on that value. Values 1 and 2 take day-month-year number patterns with Chinese locales,
 * and anything else takes English patterns with abbreviated month names. Every formatter is built
 * by getTimeFormat, and only the info bar methods pin the zone to Asia/Hong_Kong, so the rest use
 * the device's default zone.
 */
package com.elrevik.core.data;

import android.content.Context;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TBDateFormatter
{
    /**
     * h is the 12-hour clock without padding and a is the locale's AM/PM marker, so 16:05 renders
     * as 4:05 PM before the date. The Chinese cases use d-M-yyyy, which pads neither day nor
     * month, while English writes a three-letter month.
     */
    public static String getLastSyncTimeFormat (Context context, Date date)
    {
        String output;
        // Any value other than 1 or 2, including unknown ones, falls to the English default
        // branch.
        switch(DCGlobal.DCLanguage.getLanguagePref(context)) {
            case 1: // Traditional Chinese
                SimpleDateFormat formatTW = getTimeFormat("h:mm a, d-M-yyyy", Locale.CHINESE);
                output = formatTW.format(date);
                break;
            case 2: // Simplified Chinese
                SimpleDateFormat formatCN = getTimeFormat("h:mm a, d-M-yyyy", Locale.CHINA);
                output = formatCN.format(date);
                break;
            default:
                SimpleDateFormat formatEN = getTimeFormat("h:mm a, d MMM yyyy", Locale.ENGLISH);
                output = formatEN.format(date);
                break;
        }
        return output;
    }

    public static String getCheckStarHistory (Context context, Date date)
    {
        String output;
        switch(DCGlobal.DCLanguage.getLanguagePref(context)) {
            case 1:
                // The Chinese pattern is the string resource General_TimeFormat_Type3, looked up
                // from the context's resources on each call, so it follows the app's resource
                // configuration.
                SimpleDateFormat formatTW = getTimeFormat(context.getResources().getString(R.string.General_TimeFormat_Type3), Locale.CHINESE);
                output = formatTW.format(date);
                break;
            case 2:
                SimpleDateFormat formatCN = getTimeFormat(context.getResources().getString(R.string.General_TimeFormat_Type3), Locale.CHINA);
                output = formatCN.format(date);
                break;
            default:
                // English keeps only the abbreviated month and the year, so a March instant
                // renders as Mar, a comma, then the four-digit year.
                SimpleDateFormat formatEN = getTimeFormat("MMM, yyyy", Locale.ENGLISH);
                output = formatEN.format(date);
                break;
        }
        return output;
    }

    /**
     * Date-only form of the same per-language patterns, with no time of day.
     */
    public static String getGernalDayFormat (Context context, Date date)
    {
        String output;
        switch(DCGlobal.DCLanguage.getLanguagePref(context)) {
            case 1:
                SimpleDateFormat formatTW = getTimeFormat("d-M-yyyy", Locale.CHINESE);
                output = formatTW.format(date);
                break;
            case 2:
                SimpleDateFormat formatCN = getTimeFormat("d-M-yyyy", Locale.CHINA);
                output = formatCN.format(date);
                break;
            default:
                SimpleDateFormat formatEN = getTimeFormat("d MMM yyyy", Locale.ENGLISH);
                output = formatEN.format(date);
                break;
        }
        return output;
    }

    /**
     * Gives the same strings as getGernalDayFormat for every language value, since both switches
     * use identical patterns and locales.
     */
    public static String getEventDateFormat(Context context, Date date)
    {
        String output;
        switch (DCGlobal.DCLanguage.getLanguagePref(context))
        {
            case 1:
                SimpleDateFormat formatTW = getTimeFormat("d-M-yyyy", Locale.CHINESE);
                output = formatTW.format(date);
                break;
            case 2:
                SimpleDateFormat formatCN = getTimeFormat("d-M-yyyy", Locale.CHINA);
                output = formatCN.format(date);
                break;
            default:
                SimpleDateFormat formatEN= getTimeFormat("d MMM yyyy",Locale.ENGLISH);
                output = formatEN.format(date);
                break;
        }
        return output;
    }

    /**
     * Returns the formatter rather than a string, with the getGernalDayFormat patterns and the
     * device's default time zone, because none is set here.
     */
    public static SimpleDateFormat getGernalDayDateFormat (Context context)
    {
        SimpleDateFormat dateFormat;

        switch(DCGlobal.DCLanguage.getLanguagePref(context)) {
            case 1:
                dateFormat = getTimeFormat("d-M-yyyy",Locale.CHINESE);
                break;
            case 2:
                dateFormat = getTimeFormat("d-M-yyyy",Locale.CHINA);
                break;
            default:
                dateFormat = getTimeFormat("d MMM yyyy",Locale.ENGLISH);
                break;
        }
        return dateFormat;
    }

    /**
     * Uses the same patterns and locales as getLastSyncTimeFormat: time first, then date.
     */
    public static String getGernalMinuteFormat (Context context, Date date)
    {
        String output;
        switch(DCGlobal.DCLanguage.getLanguagePref(context)) {
            case 1:
                SimpleDateFormat formatTW = getTimeFormat("h:mm a, d-M-yyyy", Locale.CHINESE);
                output = formatTW.format(date);
                break;
            case 2:
                SimpleDateFormat formatCN = getTimeFormat("h:mm a, d-M-yyyy", Locale.CHINA);
                output = formatCN.format(date);
                break;
            default:
                SimpleDateFormat formatEN = getTimeFormat("h:mm a, d MMM yyyy",Locale.ENGLISH);
                output = formatEN.format(date);
                break;
        }
        return output;
    }

    /**
     * @return Info bar date in Hong Kong time, formatted by language.
     */
    public static String getInfoBarTimeFormat (Context context, Date date)
    {
        SimpleDateFormat format;
        String output;
        switch(DCGlobal.DCLanguage.getLanguagePref(context)) {
            case 1:
                // dd and MM zero-pad, unlike the other date patterns, so day 5 of month 3 shows as
                // 05-03 before the year.
                format = getTimeFormat("dd-MM-yyyy", Locale.CHINESE);
                // Pinning the zone gives the Hong Kong calendar day whatever the device zone is,
                // so near midnight the day can differ from the local one.
                format.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
                output = format.format(date);
                break;
            case 2:
                format = getTimeFormat("dd-MM-yyyy", Locale.CHINA);
                format.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
                output = format.format(date);
                break;
            default:
                format = getTimeFormat("dd MMM yyyy", Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
                output = format.format(date);
                break;
        }

        return output;
    }

    /**
     * @return Info bar time in Hong Kong time, formatted by language.
     */
    public static String getInfoBarDateFormat (Context context,Date date)
    {
        /* Return value example :
         *  Chinese: HKT 16:05
         *  Others: HKT 4:15 PM
         */
        SimpleDateFormat dateFormat;

        // Both Chinese values share the 24-hour pattern, and Locale.ENGLISH is used throughout, so
        // a in the default branch prints AM or PM.
        switch(DCGlobal.DCLanguage.getLanguagePref(context)) {
            case 1:
            case 2:
                dateFormat = getTimeFormat("Z H:mm",Locale.ENGLISH);
                break;
            default:
                dateFormat = getTimeFormat("Z h:mm a",Locale.ENGLISH);
                break;
        }
        // The zone is set before formatting so Z prints the Hong Kong offset +0800, which is the
        // exact text the replace turns into HKT.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        return dateFormat.format(date).replace("+0800", "HKT");
    }

    /**
     * @return Info bar time format in Hong Kong time.
     */
    public static SimpleDateFormat getInfoBarDateFormat(Context context)
    {
        SimpleDateFormat dateFormat;

        switch(DCGlobal.DCLanguage.getLanguagePref(context)) {
            case 1:
            case 2:
                // Chinese gets the 24-hour H pattern and English the 12-hour h with a marker, as in
                // the Date overload. Its output keeps the numeric offset, because the "HKT" substitution
                // happens only in the Date overload.
                dateFormat = getTimeFormat("Z H:mm",Locale.ENGLISH);
                break;
            default:
                dateFormat = getTimeFormat("Z h:mm a",Locale.ENGLISH);
                break;
        }
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        return dateFormat;
    }

    /**
     * Every formatter here comes from this factory, and a new instance per call means none is
     * shared, which matters because SimpleDateFormat keeps mutable state while formatting.
     */
    public static SimpleDateFormat getTimeFormat(String format, Locale locale)
    {
        return new SimpleDateFormat(format,locale);
    }
}
