/*
 * Shows the app's privacy policy, stored as an HTML raw resource, in a WebView under an action bar
 * themed for the channel named by the channelToken extra.
 */
package com.jalnodor.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import com.jalnodor.app.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;

@ContentView(R.layout.activity_privacy_policy)
public class PrivacyPolicyActivity extends JalnodorActivity{

    @InjectExtra("channelToken") private String channelToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styleActionBar(channelToken);

        WebView privacyPolicy = (WebView) findViewById(R.id.privacy_policy);
        // The page is loaded from a string rather than a URL, with no base URL for resolving
        // relative links.
        privacyPolicy.loadDataWithBaseURL(null, readTextFromRawFile(R.raw.privacy_policy), "text/html", "utf-8", null);
    }

    /**
     * Reads a text file from the raw folder
     */
    private String readTextFromRawFile(int textFileResourceId) {
        // On an IOException the empty string is returned, so the page shows blank;
        // IOUtils.toString decodes with the platform default charset.
        InputStream inputStream = null;
        String text = "";
        try {
            inputStream = getResources().openRawResource(textFileResourceId);
            text = IOUtils.toString(inputStream);
        }
        catch (IOException ioe) {
            Log.e("jalnodor", "Failed to read raw text file", ioe);
        } finally {
            if (inputStream != null){
                IOUtils.closeQuietly(inputStream);
            }
        }
        return text;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        // Every item counts as handled, even ones other than Home.
        return true;
    }
}
