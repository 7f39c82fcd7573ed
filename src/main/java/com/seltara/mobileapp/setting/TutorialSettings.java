/*
 * Holds the tutorial display choice for five app sections and persists it through
 * DCSharedPreferences. The five public fields are loaded from the store on construction and
 * written back together by saveSettings. Separately, getKeyFormImageName maps a guide image to a
 * section key. setImagePreference stores one value for every image entry of that section, and
 * isResetFormKey checks whether all those entries are OFF. The per-image entries live under their
 * own numeric-string keys and do not change the five section fields.
 */
package com.seltara.mobileapp.setting;

import android.content.SharedPreferences;
import android.util.Log;

import com.DiscoverHongKong.MyHKGuide.R;

public class TutorialSettings {
    private static final int rST_01 = R.drawable.st_01;
    private static final int rST_02 = R.drawable.st_02;
    private static final int rST_03 = R.drawable.st_03;
    private static final int rST_04 = R.drawable.st_04;
    private static final int rST_05 = R.drawable.st_05;
    private static final int rST_07 = R.drawable.st_07;
    private static final int rST_08 = R.drawable.st_08;
    private static final int rST_09 = R.drawable.st_09;
    private static final int rST_10 = R.drawable.st_10;
    private static final int rST_11 = R.drawable.st_11;
    private static final int rST_12 = R.drawable.st_12;
    private static final int rST_13 = R.drawable.st_13;
    private static final int rST_14 = R.drawable.st_14;
    private static final int rST_15 = R.drawable.st_15;

    /**
     * Static initializers run in declaration order, so the counter hands out EVERYTHING = 0, LATER
     * = 1, OFF = 2 and COUNT = 3, the number of choices.
     */
    private static int enumTemp = 0;
    public static final int EVERYTHING =  enumTemp++;
    public static final int LATER = enumTemp++;
    public static final int OFF = enumTemp++;
    public static final int COUNT = enumTemp++;
    public static final int DEFAULT = LATER;

    protected final String TAG = "TutorialSettings";

    /**
     * These start at DEFAULT (LATER), but the constructor immediately overwrites them from the
     * store.
     */
    public int homepage = DEFAULT;
    public int myGuides = DEFAULT;
    public int findMyActivity = DEFAULT;
    public int myJournal = DEFAULT;
    public int writeJournal = DEFAULT;

    public TutorialSettings()
    {
        loadSettings();
    }

    public void loadSettings()
    {
        SharedPreferences preference = DCSharedPreferences.getSharedPreferences();

        // A section with no stored value falls back to DEFAULT, which is 1.
        homepage = preference.getInt("tutSetHomepage", DEFAULT);
        myGuides = preference.getInt("tutSetGuides", DEFAULT);
        findMyActivity = preference.getInt("tutSetfindMyAct", DEFAULT);
        myJournal = preference.getInt("tutSetMyJournal", DEFAULT);
        writeJournal = preference.getInt("tutSetWriteJournal", DEFAULT);

        // Values are concatenated without separators; for example, all defaults log as 11111.
        Log.i(TAG, "loadSettings: " + homepage + myGuides + findMyActivity + myJournal + writeJournal);
    }

    public void saveSettings()
    {
        SharedPreferences preference = DCSharedPreferences.getSharedPreferences();
        SharedPreferences.Editor editor = preference.edit();

        editor.putInt("tutSetHomepage", homepage);
        editor.putInt("tutSetGuides", myGuides);
        editor.putInt("tutSetfindMyAct", findMyActivity);
        editor.putInt("tutSetMyJournal", myJournal);
        editor.putInt("tutSetWriteJournal", writeJournal);

        Log.i(TAG, "saveSettings: " + homepage + myGuides + findMyActivity + myJournal + writeJournal);
        // All five values are applied in one commit, which blocks until they are written.
        editor.commit();
    }

    //
    //  Return the setting name (key in preference)
    //
    public String getKeyFormImageName(int rImage)
    {
        // Stays null when the image belongs to no group. For example, rST_05 yields the
        // find-my-activity key and rST_13 the write-journal key.
        String key = null;
        if (rImage == rST_01 || rImage == rST_02)
            key = "tutSetHomepage";
        else if (rImage == rST_12 || rImage == rST_03 || rImage == rST_04 || rImage == rST_09 || rImage == rST_10)
            key = "tutSetGuides";
        else if (rImage == rST_07 || rImage == rST_05 || rImage == rST_08)
            key = "tutSetfindMyAct";
        else if (rImage == rST_14 || rImage == rST_15 )
            key = "tutSetMyJournal";
        else if (rImage == rST_13 || rImage == rST_11 )
            key = "tutSetWriteJournal";

        return key;
    }

    public void setImagePreference(int value, String key)
    {
        Log.i(TAG, "setImagePreference: " + key + ": " + value);

        SharedPreferences preference = DCSharedPreferences.getSharedPreferences();
        SharedPreferences.Editor editor = preference.edit();

        // Keys are compared by reference with ==. This matches the literal strings returned by
        // getKeyFormImageName because Java interns literals. An unmatched key writes nothing,
        // though commit still runs. The groups hold two, five, three, two and two entries,
        // matching the image groups above.
        if (key == "tutSetHomepage")
        {
            editor.putInt("2130838104", value);
            editor.putInt("2130838105", value);
        }
        else if (key == "tutSetGuides")
        {
            editor.putInt("2130838106", value);
            editor.putInt("2130838107", value);
            editor.putInt("2130838111", value);
            editor.putInt("2130838112", value);
            editor.putInt("2130838114", value);
        }
        else if (key == "tutSetfindMyAct")
        {
            editor.putInt("2130838108", value);
            editor.putInt("2130838109", value);
            editor.putInt("2130838110", value);
        }
        else if (key == "tutSetMyJournal")
        {
            editor.putInt("2130838116", value);
            editor.putInt("2130838117", value);
        }
        else if (key == "tutSetWriteJournal")
        {
            editor.putInt("2130838113", value);
            editor.putInt("2130838115", value);
        }
        editor.commit();
    }

    //
    //  All guideImage are off, then return true, else return false
    //
    public boolean isResetFormKey(String key)
    {
        // Unwritten entries read as DEFAULT (LATER), not OFF, so a group never passed to
        // setImagePreference never reports a reset. After setImagePreference(OFF,
        // "tutSetHomepage"), both homepage entries read 2 and the homepage check returns true.
        boolean reset = false;
        SharedPreferences preference = DCSharedPreferences.getSharedPreferences();

        if (key == "tutSetHomepage" && preference.getInt("2130838104", DEFAULT) == OFF && preference.getInt("2130838105", DEFAULT) == OFF)
        {
            reset = true;
            Log.i(TAG, "isResetFormKey: " + key);
        }
        else if (key == "tutSetGuides" && preference.getInt("2130838106", DEFAULT) == OFF && preference.getInt("2130838107", DEFAULT) == OFF && preference.getInt("2130838111", DEFAULT) == OFF && preference.getInt("2130838112", DEFAULT) == OFF && preference.getInt("2130838114", DEFAULT) == OFF)
        {
            reset = true;
            Log.i(TAG, "isResetFormKey: " + key);
        }
        else if (key == "tutSetfindMyAct" && preference.getInt("2130838108", DEFAULT) == OFF && preference.getInt("2130838109", DEFAULT) == OFF && preference.getInt("2130838110", DEFAULT) == OFF)
        {
            reset = true;
            Log.i(TAG, "isResetFormKey: " + key);
        }
        else if (key == "tutSetMyJournal" && preference.getInt("2130838116", DEFAULT) == OFF && preference.getInt("2130838117", DEFAULT) == OFF)
        {
            reset = true;
            Log.i(TAG, "isResetFormKey: " + key);
        }
        else if (key == "tutSetWriteJournal" && preference.getInt("2130838113", DEFAULT) == OFF && preference.getInt("2130838115", DEFAULT) == OFF)
        {
            reset = true;
            Log.i(TAG, "isResetFormKey: " + key);
        }

        return reset;
    }
}
