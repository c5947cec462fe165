/*
 * Stand-in for Vitamio's library set-up task (io.vov.vitamio.InitializeAsyncTask). It has no
 * decoders to unpack; it marks Vitamio initialized and reports onStart and onSuccess.
 */
package io.vov.vitamio;

import android.content.Context;
import android.os.AsyncTask;

public class InitializeAsyncTask extends AsyncTask<Object, Void, Boolean> {

    public interface Callback {
        void onStart();

        void onSuccess();

        void onError();
    }

    private final Callback callback;

    public InitializeAsyncTask(Context context, Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Vitamio.setInitialized();
        return Boolean.TRUE;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            callback.onSuccess();
        } else {
            callback.onError();
        }
    }
}
