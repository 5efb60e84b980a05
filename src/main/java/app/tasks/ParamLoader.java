/*
 * Loads the app's Param on a background thread and gives it to the callback on the main thread.
 * Failures go to onError with the exception message, or with an empty string when that message is
 * null. On success, onSuccess runs only if a callback has been set.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import info.quavono.objet.Param;
import info.quavono.utils.ApiClient2;

/**
 * Fetches the app's Param with a client built from appCode and userToken. There is no running
 * guard, so every load sends its own request and gets its own callback.
 */
public class ParamLoader {
    ApiClient2 service;
    String appCode;
    protected ParamCallback callback = null;

    public ParamLoader(Context context, String appCode, String userToken) {
        this.appCode = appCode;
        service = new ApiClient2(context, appCode, userToken);
    }

    public void setCallback(ParamCallback callback) {
        this.callback = callback;
    }

    public void load() {
        new LoadParamTask().execute();
    }

    public interface ParamCallback {
        void onSuccess(Param param);

        void onError(String error);
    }

    private class LoadParamTask extends AsyncTask<String, Void, String> {
        /**
         * Placeholder that getParam's return value replaces; after a failure it is never handed
         * out.
         */
        Param param = new Param();
        boolean failed = false;
        String error = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                param = service.getParam();
            } catch (Exception e) {
                e.printStackTrace();
                error = e.getMessage();
                failed = true;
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
                } else if (callback != null) {
                    callback.onSuccess(param);
                }
            } catch (Exception e) {
                // An exception thrown by either callback is caught and printed here instead of
                // propagating out of onPostExecute.
                e.printStackTrace();
            }
        }
    }
}
