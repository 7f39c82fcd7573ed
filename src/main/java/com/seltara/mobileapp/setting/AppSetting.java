/*
 * Caches a few user preferences in memory, loading them from the shared preference store and
 * writing each change back with a synchronous commit. A lazily created shared instance is the
 * usual entry point. Construction reads the store, so DCSharedPreferences.setContext must have run
 * first.
 */
package com.seltara.mobileapp.setting;

public class AppSetting {
    private static String DATA_ROAMING_ALERT = "DateRoamingAlert";
    private static String ENABLE_VIDEO_BACKGROUND = "VideoBackground";
    private static String IS_SHOW_INTRO = "UserEnterCount";
    private static String REMIND_COUNT = "RemindCount";

    public static String marketPackageName = "com.google.android.finsky";
    public static int guideSmartTipsStatus = 0;
    /**
     * These two are static, so every construction of AppSetting reloads them for all instances.
     */
    private static Boolean isShowIntroductionPage;
    private static int remindCount;

    /**
     * Field initializers run before the constructor body, so the tutorial settings are read from
     * the store before the other preferences.
     */
    private TutorialSettings _tutorialSettings = new TutorialSettings();
    private Boolean isShowDataRoamingAlert;
    private Boolean isEnableVideoBackground;

    public static AppSetting instance;

    public static AppSetting getInstance(){
        if (instance == null){
            instance = new AppSetting();
        }
        return instance;
    }

    public AppSetting(){
        // Absent keys fall back to true for the three flags and to -1 for the remind count, so a
        // count that was never written reads as -1.
        isShowDataRoamingAlert = DCSharedPreferences.getSharedPreferences().getBoolean(DATA_ROAMING_ALERT, true);
        isEnableVideoBackground = DCSharedPreferences.getSharedPreferences().getBoolean(ENABLE_VIDEO_BACKGROUND, true);
        isShowIntroductionPage = DCSharedPreferences.getSharedPreferences().getBoolean(IS_SHOW_INTRO, true);
        remindCount = DCSharedPreferences.getSharedPreferences().getInt(REMIND_COUNT, -1);
    }

    public TutorialSettings getTutorialSettings(){
        return _tutorialSettings;
    }

    /**
     * The store is written first with commit, which blocks until saved, and then the cached value
     * is updated; the getters only ever return the cache.
     */
    public void setShowIntro(Boolean isShow){
        DCSharedPreferences.getSharedPreferences().edit().putBoolean(IS_SHOW_INTRO, isShow).commit();
        isShowIntroductionPage = isShow;
    }

    public Boolean getIsShowIntro(){
        return isShowIntroductionPage;
    }

    public void setEnableVideoBackground(Boolean isEnable)
    {
        isEnableVideoBackground = isEnable;
        DCSharedPreferences.getSharedPreferences().edit().putBoolean(ENABLE_VIDEO_BACKGROUND, isEnableVideoBackground).commit();
    }

    public void setShowDataRoamingAlert(Boolean isShow) {
        isShowDataRoamingAlert = isShow;
        DCSharedPreferences.getSharedPreferences().edit().putBoolean(DATA_ROAMING_ALERT, isShowDataRoamingAlert).commit();
    }

    public void setRemindCount(int count){
        DCSharedPreferences.getSharedPreferences().edit().putInt(REMIND_COUNT, count).commit();
        remindCount = count;
    }

    public int getRemindCount(){
        return remindCount;
    }

    public Boolean getIsShowDataRoamingAlert() {
        return isShowDataRoamingAlert;
    }

    public Boolean getIsEnableVideoBackground() {
        return isEnableVideoBackground;
    }
}
