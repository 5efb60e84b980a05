package app.tasks;

import android.os.AsyncTask;

import info.quavono.utils.ApiClient2;

/**
 * Records a view of an article in the background. Nothing is reported back, and failures are
 * only printed.
 */
public class ArticleViewRecorder {
    ApiClient2 service;

    public ArticleViewRecorder(ApiClient2 service) {
        this.service = service;
    }

    public void record(String articleId) {
        new RecordViewTask().execute(articleId);
    }

    private class RecordViewTask extends AsyncTask<String, Void, String> {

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
