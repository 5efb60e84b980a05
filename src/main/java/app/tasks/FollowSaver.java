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
public class FollowSaver {
    String path;
    ApiClient2 service;
    AppSettings listener;
    boolean followed;

    public FollowSaver(Context context, String path, String login, AppSettings listener) {
        this.path = path;
        this.listener = listener;
        service = new ApiClient2(context, path, login);
    }

    public void saveFollowed(boolean followed) {
        this.followed = followed;
        new SaveFollowTask().execute();
    }

    private class SaveFollowTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                service.setNotif(followed);
                listener.setNotifEnabled(followed);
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
