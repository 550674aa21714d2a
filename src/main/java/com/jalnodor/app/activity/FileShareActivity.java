/*
 * Lists the share contents of one issue with a check box each, takes recipients' addresses, and
 * sends a mail with the issue's cover attached whose body links the checked contents.
 */
package com.jalnodor.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalnodor.app.R;
import com.jalnodor.app.components.Paths;
import com.jalnodor.app.components.ShareContentAdapter;
import com.jalnodor.app.components.SugarUtils;
import com.jalnodor.app.model.IssuePreview;
import com.jalnodor.app.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_file_share)
public class FileShareActivity extends JalnodorActivity {

    @InjectExtra("channelToken") private String channelToken;
    /**
     * Here the id is an int, so it is converted to text for each issue_id lookup.
     */
    @InjectExtra("issueId") private int issueId;
    @Inject private Gson gson;

    @InjectView(R.id.file_share_list) private ListView container;
    @InjectView(R.id.file_share_input) private EditText textInput;
    @InjectView(R.id.file_share_add_contact) private ImageButton addContact;
    @InjectView(R.id.file_share_receivers) private TextView receiver;

    /**
     * Addresses are kept in the order added. Duplicates are kept, and the only check is that the
     * trimmed text is not blank.
     */
    private final List<String> receivers = new ArrayList<String>();
    /**
     * send reads each entry's checked flag from this list, the same list given to the adapter.
     */
    private List<ShareContent> shareContents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styleActionBar(channelToken);
        setThemeStyles(channelToken, R.id.file_share_background);

        shareContents = SugarUtils.findAll(ShareContent.class, "issue_id", String.valueOf(issueId));
        container.setAdapter(new ShareContentAdapter(this, shareContents, channelToken));

        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, and blank input is ignored. Two added entries
                // show as "first, second" in the label, and the input is then emptied for the next
                // one.
                String address = textInput.getText().toString().trim();
                if (!address.isEmpty()) {
                    receivers.add(address);
                    receiver.setText(TextUtils.join(", ", receivers));
                    textInput.setText("");
                }
            }
        });

        findViewById(R.id.file_share_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Mails the issue's cover to the recipients, with a body linking each checked share content.
     */
    private void send() {
        // The preview is looked up at send time for its title and cover path.
        IssuePreview issuePreview = SugarUtils.findOne(IssuePreview.class, "issue_id", String.valueOf(issueId));
        StringBuilder text = new StringBuilder();
        for (ShareContent shareContent : shareContents) {
            // Each checked entry adds one anchor ending in <br>. Only the title is HTML-escaped,
            // so "A & B" appears as "A &amp; B". With nothing checked, the body is empty text.
            if (shareContent.isChecked()) {
                text.append("<a href=\"").append(shareContent.getLink()).append("\">")
                        .append(TextUtils.htmlEncode(shareContent.getTitle())).append("</a><br>");
            }
        }
        // The recipient array is empty if no address was added.
        copyAndShare(String.valueOf(issueId), Paths.buildIssueThumbnailPath(this, issuePreview), IssueActivity.SHARE_APP_EMAIL,
                receivers.toArray(new String[receivers.size()]), getString(R.string.file_share_subject, issuePreview.getTitle()), text.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // As in the other screens, every item counts as handled and only Up closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
