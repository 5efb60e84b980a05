package info.quavono.utils;

import android.app.Activity;
import android.app.Application;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import core.common.android.utils.FontManager;
import lib.core.common.ads.AdsManager;

/**
 * The ads client of GestionActivity.
 */
public class ApiClient extends AdsManager {
    public ApiClient(Application application, Activity activity, String userId, boolean debug, String urlApi, AppSettings settings, FontManager fontManager, AdsListener listener, ParamGestionApp paramGestionApp) {
        super(application, activity, userId, debug, urlApi, settings, fontManager, listener, paramGestionApp);
    }
}
