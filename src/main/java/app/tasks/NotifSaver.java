package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import info.quavono.utils.AppSettings;
import info.quavono.utils.ApiClient2;

/**
 * Sends the notification setting, then reports it to AppSettings on the background thread.
 * setNotifEnabled runs only when setNotif does not throw, so a failed call leaves the setting as
 * it was.
 */
public class NotifSaver {
    String appCode;
    ApiClient2 service;
    AppSettings settings;
    boolean enabled;

    public NotifSaver(Context context, String appCode, String userToken, AppSettings settings) {
        this.appCode = appCode;
        this.settings = settings;
        service = new ApiClient2(context, appCode, userToken);
    }

    public void saveNotifEnabled(boolean enabled) {
        this.enabled = enabled;
        new SaveNotifTask().execute();
    }

    private class SaveNotifTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                service.setNotif(enabled);
                settings.setNotifEnabled(enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
