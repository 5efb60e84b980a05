/*
 * Loads one page of groups for a search query in the background and passes the Groups to the
 * callback on the main thread. Only one task runs at a time: load starts a task only when running
 * is false, and onPostExecute clears it.
 */
package app.tasks;

import android.os.AsyncTask;

import info.quavono.objet.Groups;
import info.quavono.utils.ApiClient2;

public class GroupsLoader {
    public ApiClient2 service;
    String page;
    protected GroupsCallback callback = null;
    boolean running = false;
    String query = "";

    public GroupsLoader(ApiClient2 service) {
        this.service = service;
    }

    public void setCallback(GroupsCallback callback) {
        this.callback = callback;
    }

    public void load(int pageNumber) {
        page = String.valueOf(pageNumber);

        if (!running) {
            running = true;
            // The query travels as the task parameter, so a setQuery after this call does not
            // change this request, while page is read later in doInBackground.
            new LoadGroupsTask().execute(query);
        }
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public interface GroupsCallback {
        void onSuccess(Groups result);

        void onError(String error);
    }

    private class LoadGroupsTask extends AsyncTask<String, Void, String> {
        Groups result = new Groups();
        boolean failed = false;
        String error = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                result = service.getGroups(params[0], page);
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
                }
                else if (callback != null) {
                    callback.onSuccess(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared whatever the outcome, so the next load can start.
            running = false;
        }
    }
}
