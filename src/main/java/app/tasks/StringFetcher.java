package app.tasks;

import android.os.AsyncTask;

import info.quavono.utils.ApiClient2;

/**
 * Records an article view for a URL in the background. Nothing is reported back, and failures are
 * only printed.
 */
public class StringFetcher {
    ApiClient2 service;

    public StringFetcher(ApiClient2 service) {
        this.service = service;
    }

    public void fetch(String url) {
        new FetchTask().execute(url);
    }

    private class FetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                service.addArticleView(params[0]);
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
