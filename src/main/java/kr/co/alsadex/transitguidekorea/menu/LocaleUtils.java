/*
 * Works out the app language from the default locale, switches it for an activity and keeps the
 * choice in two preference files: the "lang" file and AppPreferences' "pref_ktg". Because
 * setLocale changes Locale.getDefault, later isChinese, isJapanese, isKorean, getLocale and
 * getLangCode calls follow the applied language rather than the device one. ToastHelper holds one
 * static context shared by every showToast call.
 */
package kr.co.alsadex.transitguidekorea.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.widget.Toast;

import java.util.Locale;

public class LocaleUtils {

    public static Locale getLocale() {

        // Only Chinese and Japanese get their own locale; Korean and all others get ENGLISH.
        return isChinese() ? Locale.CHINA :
               isJapanese() ? Locale.JAPAN : Locale.ENGLISH;
    }

    public static int getLangCode() {
        // Korean and any unrecognised locale give 1, which selects the English station names in
        // SubwaySearchDbHelper; for example, "ko_KR" gives 1 and "zh_TW" gives 3.
        return isKorean() ? 1 :
               isChinese() ? 3 :
               isJapanese() ? 2 : 1;
    }

    public static String getDeviceLocale() {
        return Locale.getDefault().toString();
    }

    public static void loadSavedLocale(Activity activity) {

        SharedPreferences app =
                activity.getSharedPreferences("lang", Activity.MODE_PRIVATE);

        // Falls back to "en" when setLocale has saved no language.
        String lang = app.getString("lang", "en");

        ToastHelper.showToast("++ setLocale() : app locale : " +
                activity.getBaseContext().getResources().getConfiguration().locale +
                " ::: new locale : " + lang);

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        activity.getBaseContext().
                getResources().
                updateConfiguration(config,
                        activity.getBaseContext().getResources().
                        getDisplayMetrics());

        AppPreferences pref = AppPreferences.getInstance(activity.getApplicationContext());
        pref.setLocaleSetting(lang);
    }

    public static boolean isChinese() {
        String locale = getDeviceLocale();
        // The two-letter prefix test covers every Chinese variant, so "zh_TW" also counts.
        return locale.equals("zh_CN") || locale.substring(0, 2).equalsIgnoreCase("zh");
    }

    public static boolean isJapanese() {
        String locale = getDeviceLocale();
        return locale.equals("ja_JP") || locale.substring(0, 2).equalsIgnoreCase("ja");
    }

    public static boolean isKorean() {
        return getDeviceLocale().equals("ko_KR") || getDeviceLocale().equals("ko");
    }

    public static void setLocale(Activity activity, String lang) {

        ToastHelper.showToast("++ setLocale() : app locale : " +
                activity.getBaseContext().getResources().getConfiguration().locale +
                " ::: new locale : " + lang);

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        activity.getBaseContext().
                getResources().
                updateConfiguration(config,
                        activity.getBaseContext().getResources().
                                getDisplayMetrics());

        AppPreferences pref = AppPreferences.getInstance(activity.getApplicationContext());
        pref.setLocaleSetting(lang);

        // Saving under "lang" is what loadSavedLocale reads back on a later start.
        SharedPreferences app =
                activity.getSharedPreferences("lang", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = app.edit();
        editor.putString("lang", lang);
        editor.commit();
    }

    public static class ToastHelper {

        /**
         * Static, so each new ToastHelper replaces the context used by every showToast call.
         */
        private static Context context = null;

        public ToastHelper(Context c) {
            this.context = c;
        }

        public static void showToast(final String message) {
            Toast.makeText(context, message, Toast.LENGTH_LONG);
        }
    }

}
