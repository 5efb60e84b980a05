package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import info.quavono.utils.AppSettings;
import info.quavono.utils.ApiClient2;

/**
 * Registers the item ID through registerGcm, then reports it to AppSettings on the background
 * thread. onItemSaved runs only if registerGcm does not throw.
 */
public class ItemSaver {
    String path;
    ApiClient2 service;
    AppSettings listener;
    String itemId;

    public ItemSaver(Context context, String path, String login, AppSettings listener) {
        this.path = path;
        this.listener = listener;
        service = new ApiClient2(context, path, login);
    }

    public void save(String itemId) {
        this.itemId = itemId;
        new SaveItemTask().execute();
    }

    private class SaveItemTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                service.registerGcm(itemId);
                listener.onItemSaved(itemId);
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
