/*
 * Loads one page of articles in the background, using the filters held in the fields, and delivers
 * the Articles to the callback on the main thread. loadPage sets the page and starts a task only
 * when none is running. The setters change the filters, and the task reads them when it sends its
 * request, so set them before loadPage.
 */
package app.tasks;

import android.os.AsyncTask;

import info.quavono.economy.menu.ArticleListMenu;
import info.quavono.objet.Articles;
import info.quavono.objet.Flux;
import info.quavono.utils.ApiClient2;

public class ArticlesLoader {
    public ApiClient2 service;
    String page;
    protected ArticlesCallback callback = null;
    boolean followedOnly = false;
    String query = "";
    boolean includeHidden = false;
    ArticleListMenu.Period mode = ArticleListMenu.Period.LIVE;
    /**
     * Set by loadPage and cleared in onPostExecute; a loadPage call while it is true starts
     * nothing and only overwrites page.
     */
    boolean running = false;
    Flux flux;

    public ArticlesLoader(ApiClient2 service, boolean followedOnly, Flux flux) {
        this.followedOnly = followedOnly;
        this.service = service;
        this.flux = flux;
    }

    public void setCallback(ArticlesCallback callback) {
        this.callback = callback;
    }

    public void loadPage(int pageNumber) {
        page = String.valueOf(pageNumber);

        if (!running) {
            running = true;
            new LoadArticlesTask().execute();
        }
    }

    public void setIncludeHidden(boolean include) {
        includeHidden = include;
    }

    public void setMode(ArticleListMenu.Period period) {
        mode = period;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public interface ArticlesCallback {
        void onSuccess(Articles result);

        void onError(String error);
    }

    private class LoadArticlesTask extends AsyncTask<String, Void, String> {
        Articles result = new Articles();
        boolean failed = false;
        String error = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A null flux means no flux filter and sends an empty ID.
                result = service.getArticles(page, mode, followedOnly, flux!=null ? flux.ID : "", query, includeHidden);
            } catch (Exception e) {
                // Retry once before reporting the error
                try {
                    result = service.getArticles(page, mode, followedOnly, flux!=null ? flux.ID : "", query, includeHidden);
                }
                catch (Exception ee) {
                    ee.printStackTrace();
                    // getMessage may return null; onPostExecute turns that into an empty string.
                    error = ee.getMessage();
                    failed = true;
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                if (error == null) {
                    error = "";
                }
                if (failed) {
                    callback.onError(error);
                }
                else if (callback != null) {
                    callback.onSuccess(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared after the callback, even when the callback throws, so the next loadPage can
            // start a task.
            running = false;
        }
    }
}
