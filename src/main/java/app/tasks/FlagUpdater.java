package app.tasks;

import android.os.AsyncTask;

import info.quavono.utils.ApiClient2;

public class FlagUpdater {
    ApiClient2 service;
    boolean enabled;

    public FlagUpdater(ApiClient2 service) {
        this.service = service;
    }

    /**
     * type and id travel with the task, and the task takes enabled from the field when it is made.
     * execute queues tasks on AsyncTask's serial executor, so they run in call order.
     */
    public void updateFlag(String type, String id, boolean enabled) {
        this.enabled = enabled;
        new UpdateFlagTask().execute(type, id);
    }

    private class UpdateFlagTask extends AsyncTask<String, Void, String> {
        final boolean enabled = FlagUpdater.this.enabled;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                service.setConfig(params[0], params[1], enabled);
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
