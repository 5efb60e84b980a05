/*
 * Sends a save request for one article on a background AsyncTask and stores the saved count from
 * the reply in AppSettings; the caller gets no result or error back.
 */
package app.tasks;

import android.os.AsyncTask;

import info.quavono.objet.Divers;
import info.quavono.utils.AppSettings;
import info.quavono.utils.ApiClient2;

public class ArticleSaver {
    ApiClient2 service;
    AppSettings settings;

    public ArticleSaver(AppSettings settings, ApiClient2 service) {
        this.settings = settings;
        this.service = service;
    }

    public void save(String articleId) {
        new SaveTask().execute(articleId);
    }

    private class SaveTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Divers result = service.saveArticle(params[0]);
                // Runs only when saveArticle returns; any exception is printed and the stored
                // count stays unchanged.
                settings.setSavedCount(result.NB_SAVED);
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
