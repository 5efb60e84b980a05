/*
 * Fetches a fresh copy of an article by its ID in the background, marks it as translated and hands
 * it to the callback. start does nothing while a task is running, and the running flag is cleared
 * in onPostExecute.
 */
package app.tasks;

import android.os.AsyncTask;

import info.quavono.objet.Article;
import info.quavono.utils.ApiClient2;

public class TranslationLoader {
    public ApiClient2 service;
    protected TranslationCallback callback = null;
    Article article;
    boolean running = false;

    public TranslationLoader(ApiClient2 service, Article article) {
        this.service = service;
        this.article = article;
    }

    public void setCallback(TranslationCallback callback) {
        this.callback = callback;
    }

    public void start() {
        if (!running) {
            running = true;
            new TranslateTask().execute();
        }
    }

    public interface TranslationCallback {
        void onSuccess(Article article);

        void onError(String error);
    }

    private class TranslateTask extends AsyncTask<String, Void, String> {
        boolean failed = false;
        String error = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The field is replaced by the returned article, so the callback and any later
                // start use the new object; if getArticle throws, the field keeps the previous
                // article.
                article = service.getArticle(article.ID);
                article.TRAD_DONE = true;
            } catch (Exception e) {
                e.printStackTrace();
                error = e.getMessage();
                failed = true;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (error == null) {
                    error = "";
                }
                if (failed) {
                    callback.onError(error);
                }
                else if (callback != null) {
                    callback.onSuccess(article);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared after the callback, even if it throws, so start can run again.
            running = false;
        }
    }
}
