/*
 * Init must run before sendToken, which reads the stored settings and starts a PushTokenSaver for
 * the token.
 */
package info.quavono.gcm;

import android.content.Context;

import app.tasks.PushTokenSaver;

import info.quavono.economy.R;
import info.quavono.utils.AppSettings;
import info.quavono.utils.ConfigLoader;

/**
 * Registers the device's push token with the server for this user.
 */
public class GcmInstanceIDListenerService {
    Context context;

    public void init(Context context) {
        this.context = context;
    }

    public void sendToken(String token) {
        AppSettings settings = new AppSettings(new ConfigLoader(context).load());
        // An empty user id is passed when init of AppSettings never made one.
        new PushTokenSaver(context, context.getString(R.string.code_app), settings.getUserId(context), settings).save(token);
    }
}
