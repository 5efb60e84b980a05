package app.tasks;

import android.os.AsyncTask;

import info.quavono.objet.Divers;
import info.quavono.utils.AppSettings;
import info.quavono.utils.ApiClient2;

/**
 * Unsaves an article and stores the returned NB_SAVED in AppSettings from the background thread.
 * Failures are only printed and leave the count unchanged.
 */
public class DiversLoader {
    ApiClient2 service;
    AppSettings listener;

    public DiversLoader(AppSettings listener, ApiClient2 service) {
        this.listener = listener;
        this.service = service;
    }

    public void loadDivers(String articleId) {
        new LoadDiversTask().execute(articleId);
    }

    private class LoadDiversTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Divers result = service.unsaveArticle(params[0]);
                listener.setSavedCount(result.NB_SAVED);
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
