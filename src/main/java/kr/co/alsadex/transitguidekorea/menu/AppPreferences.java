/*
 * Keeps app settings in the private "pref_ktg" preferences file behind a lazily built shared
 * instance: getInstance creates it once, and resetInstance drops it so the next call rebuilds it.
 * Building an instance also hands its context to LocaleUtils.ToastHelper, whose static context
 * every showToast call uses.
 */
package kr.co.alsadex.transitguidekorea.menu;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static volatile AppPreferences instance = null;

    private Context context = null;
    private SharedPreferences prefs = null;
    public LocaleUtils.ToastHelper toastHelper = null;

    public AppPreferences(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("pref_ktg", Context.MODE_PRIVATE);  // 로컬 앱 설정 파일
        toastHelper = new LocaleUtils.ToastHelper(this.context);
    }

    public static AppPreferences getInstance(Context context){
        // Double-checked locking on the volatile field: only the first call's context is kept, and
        // later contexts are ignored until resetInstance.
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences(context);
                }
            }
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private void putInt(String key, Integer value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously before returning; its success flag is ignored.
        editor.commit();
    }

    private void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public int getLastTransportation(){
        // Returns 0 when nothing has been stored.
        return prefs.getInt("pref_last_using_transportation", 0);
    }

    public void setLastTransportation(int traffic) {
        LocaleUtils.ToastHelper.showToast(String.valueOf(traffic));
        putInt("pref_last_using_transportation", traffic);
    }

    public void setLocaleSetting(String locale) {
        putString("pref_locale_setting", locale);
    }

}
