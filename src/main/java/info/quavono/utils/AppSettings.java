package info.quavono.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import info.quavono.objet.Param;
import lib.core.common.tools.RatingListener;

import java.util.UUID;

/**
 * The app's stored settings. The user id is the token the API paths carry: it is made once, on
 * the first launch, and kept. The push token is stored apart once the server has registered it.
 */
public class AppSettings implements RatingListener {
    /**
     * Version of the app that wrote the settings.
     */
    static final int VERSION = 1;

    SharedPreferences prefs;

    public AppSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean isFirstLaunch() {
        return !prefs.contains("USER_ID");
    }

    /**
     * Makes the user id on the first launch.
     */
    public void init() {
        if (isFirstLaunch())
            prefs.edit().putString("USER_ID", UUID.randomUUID().toString()).apply();
    }

    public String getUserId(Context context) {
        return prefs.getString("USER_ID", "");
    }

    public boolean isNewVersion() {
        return prefs.getInt("VERSION", 0) != VERSION;
    }

    public void saveVersion() {
        prefs.edit().putInt("VERSION", VERSION).apply();
    }

    public Param getParam() {
        return new Gson().fromJson(prefs.getString("PARAM", "{}"), Param.class);
    }

    public void setParam(Param param) {
        prefs.edit().putString("PARAM", new Gson().toJson(param)).apply();
    }

    public void clearParam() {
        prefs.edit().remove("PARAM").apply();
    }

    public ParamGestionApp getAdParams() {
        return new Gson().fromJson(prefs.getString("PARAM_GESTION_APP", "{}"), ParamGestionApp.class);
    }

    public boolean isAdsRemoved() {
        return prefs.getBoolean("ADS_REMOVED", false);
    }

    public void setAdsRemoved(boolean removed) {
        prefs.edit().putBoolean("ADS_REMOVED", removed).apply();
    }

    public void setSavedCount(int count) {
        prefs.edit().putInt("NB_SAVED", count).apply();
    }

    public String getSavedCountText() {
        return String.valueOf(prefs.getInt("NB_SAVED", 0));
    }

    public boolean isNotifEnabled() {
        return prefs.getBoolean("NOTIF", true);
    }

    public void setNotifEnabled(boolean enabled) {
        prefs.edit().putBoolean("NOTIF", enabled).apply();
    }

    public boolean isNotifSoundEnabled() {
        return prefs.getBoolean("NOTIF_SOUND", true);
    }

    public void setNotifSoundEnabled(boolean enabled) {
        prefs.edit().putBoolean("NOTIF_SOUND", enabled).apply();
    }

    public boolean isNotifVibrationEnabled() {
        return prefs.getBoolean("NOTIF_VIBRATION", true);
    }

    public void setNotifVibrationEnabled(boolean enabled) {
        prefs.edit().putBoolean("NOTIF_VIBRATION", enabled).apply();
    }

    public int getTextZoom(int defaultZoom) {
        return prefs.getInt("TEXT_ZOOM", defaultZoom);
    }

    /**
     * The push token, once the server has registered it.
     */
    public void setPushToken(String pushToken) {
        prefs.edit().putString("PUSH_TOKEN", pushToken).apply();
    }

    @Override
    public void onRate() {
        prefs.edit().putBoolean("RATED", true).apply();
    }
}
