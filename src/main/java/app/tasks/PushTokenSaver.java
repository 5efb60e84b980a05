/*
 * The constructor builds its own ApiClient2 from the app code and user token. Save hands the token
 * to the task through the token field, so the task sends whatever that field holds when it runs.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import info.quavono.utils.AppSettings;
import info.quavono.utils.ApiClient2;

/**
 * Registers the push token through registerGcm, then reports it to AppSettings on the background
 * thread. setPushToken runs only if registerGcm does not throw.
 */
public class PushTokenSaver {
    String appCode;
    ApiClient2 service;
    AppSettings settings;
    String token;

    public PushTokenSaver(Context context, String appCode, String userToken, AppSettings settings) {
        this.appCode = appCode;
        this.settings = settings;
        // Each saver gets a client of its own, built with the caller's user token.
        service = new ApiClient2(context, appCode, userToken);
    }

    public void save(String token) {
        this.token = token;
        new SaveTokenTask().execute();
    }

    private class SaveTokenTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The token is read from the field here, in the background, not passed as a task
                // parameter.
                service.registerGcm(token);
                settings.setPushToken(token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is ignored, since onPostExecute does nothing with it.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
