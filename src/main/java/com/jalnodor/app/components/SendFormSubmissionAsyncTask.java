/*
 * Sends form answers, as label/value pairs, through the API off the main thread while telling the
 * user with toasts. AsyncTask runs onPreExecute on the UI thread, doInBackground on a worker
 * thread, then onPostExecute back on the UI thread, so the "sending" toast precedes the request
 * and the "sent" toast follows it.
 */
package com.jalnodor.app.components;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalnodor.app.R;
import com.jalnodor.app.api.JalnodorApi;

import java.util.List;

/**
 * AsyncTask that send the form submission data to Jalnodor.
 */
public class SendFormSubmissionAsyncTask extends AsyncTask<Void, Void, Void> {

    private final String recipient;
    private final String appName;
    private final List<LabelValuePair> labelValueList;
    private final String issueId;
    private final JalnodorApi jalnodorApi;
    private final Context context;

    public SendFormSubmissionAsyncTask(String recipient, String appName,
                                       List<LabelValuePair> labelValueList, String issueId,
                                       JalnodorApi jalnodorApi, Context context) {
        this.recipient = recipient;
        this.appName = appName;
        this.labelValueList = labelValueList;
        this.issueId = issueId;
        this.jalnodorApi = jalnodorApi;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(context,
                context.getResources().getString(R.string.form_sending), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The API takes the app name first and the recipient second, swapped from the
        // constructor's order.
        jalnodorApi.sendFormSubmission(appName, recipient, labelValueList, issueId);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Shown once sendFormSubmission returns without throwing; its outcome is not inspected.
        Toast.makeText(context,
                context.getResources().getString(R.string.form_sent), Toast.LENGTH_SHORT).show();
    }

}
