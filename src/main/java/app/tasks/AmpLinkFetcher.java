/*
 * Fetches a web page and looks in its HTML for an AMP link tag, then hands the link to a callback.
 * Each fetch call starts its own background task. The task downloads the page, extracts the href
 * of the amphtml link and resolves a root-relative href against the page URL, keeping the outcome
 * in its own fields. onPostExecute then reports on the main thread, calling onLink when a link was
 * found and onError otherwise, so set the callback before fetch.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import common.util.TagExtractor;

import info.quavono.utils.ApiClient2;

import java.net.URL;

public class AmpLinkFetcher {
    ApiClient2 service;
    protected AmpCallback callback = null;

    /**
     * Uses a client of its own with empty app code and user token, a 3000 ms timeout, no redirect
     * following and no cookies.
     */
    public AmpLinkFetcher(Context context) {
        service = new ApiClient2(context, "", "");
        service.httpClient.init();
        service.httpClient.timeout = 3000;
        service.httpClient.followRedirects = false;
        service.httpClient.useCookies = false;
    }

    public void setCallback(AmpCallback callback) {
        this.callback = callback;
    }

    public void fetch(String url) {
        new FetchAmpTask().execute(url);
    }

    public interface AmpCallback {
        void onLink(String link);
        void onError(String error);
    }

    private class FetchAmpTask extends AsyncTask<String, Void, String> {
        String ampLink = "";
        boolean failed = false;
        String error = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String html = service.fetchUrl(params[0]);
                TagExtractor extractor = new TagExtractor();
                // The search text is literal, so it only matches tags whose first attribute is rel
                // with exactly this quoting; the second search covers single quotes.
                String linkTag = extractor.extractBetween(html, "<link rel=\"amphtml\"", ">");
                Log.i("MY_DEBUG", "AMP amphtml="+linkTag);
                if (linkTag.isEmpty()) {
                    linkTag = extractor.extractBetween(html, "<link rel='amphtml'", ">");
                }
                String linkAmp = "";
                if (!linkTag.isEmpty()) {
                    linkAmp = extractor.extractBetween(linkTag, "href=\"", "\"");
                    if (linkAmp.isEmpty()) {
                        linkAmp = extractor.extractBetween(linkTag, "href='", "'");
                    }
                }
                linkAmp = linkAmp.trim();
                Log.i("MY_DEBUG", "AMP linkAmp="+linkAmp);
                // Relative links are resolved against the page's URL
                if (!linkAmp.isEmpty() && linkAmp.startsWith("/")) {
                    // java.net.URL keeps the page's scheme and host, so an href of /amp/x on a
                    // page at /news/x becomes that origin plus /amp/x; an href starting with //
                    // takes only the scheme. Hrefs with no leading slash stay as they are.
                    URL url = new URL(params[0]);
                    linkAmp = new URL(url, linkAmp).toString();
                }
                ampLink = linkAmp;
            } catch (Exception e) {
                e.printStackTrace();
                error = e.getMessage();
                failed = true;
                // Any failure, including a malformed page URL, discards a partly built link.
                ampLink = "";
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
                } else {
                    // A page with no amphtml tag is not marked as failed, but it is still reported
                    // through onError with an empty message.
                    if (!ampLink.isEmpty()) {
                        callback.onLink(ampLink);
                    }
                    else {
                        callback.onError("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError("");
            }
        }
    }
}
