/*
 * Registers an email address as a subscriber of a channel through the API on a background thread,
 * with no feedback to the user before or after the call.
 */
package com.jalnodor.app.components;

import android.os.AsyncTask;

import com.jalnodor.app.api.JalnodorApi;

/**
 * AsyncTask that send the subscription data to Jalnodor.
 */
public class SendSubscriptionAsyncTask extends AsyncTask<Void, Void, Void> {

    private final String email;
    private final String channel;
    private final String version;
    private final JalnodorApi jalnodorApi;

    public SendSubscriptionAsyncTask(String email, String channel, String version,
                                     JalnodorApi jalnodorApi) {
        this.email = email;
        this.channel = channel;
        this.version = version;
        this.jalnodorApi = jalnodorApi;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The API takes the channel first, then the email, not the constructor's order.
        jalnodorApi.submitSubscriber(channel, email, version);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }

}
