/*
 * Shows one issue's cover, title and description, and a strip with a preview of each of its
 * bookmarked pages; tapping a preview opens the issue at that page.
 */
package com.jalnodor.app.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalnodor.app.R;
import com.jalnodor.app.components.Paths;
import com.jalnodor.app.components.SugarUtils;
import com.jalnodor.app.model.BookMark;
import com.jalnodor.app.model.Issue;
import com.jalnodor.app.model.IssuePreview;
import com.jalnodor.app.model.Page;
import com.jalnodor.app.model.Section;
import com.jalnodor.app.model.Theme;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Needs the channelToken and issueId extras. issueId stays text because it is matched against the
 * issue_id columns, and it is parsed to an int only when the issue is opened.
 */
@ContentView(R.layout.activity_bookmark)
public class BookmarkActivity extends JalnodorActivity {

    @InjectExtra("channelToken") private String channelToken;
    @InjectExtra("issueId") private String issueId;
    @Inject private Gson gson;

    @InjectView(R.id.bookmark_scrollview) private View scrollview;
    @InjectView(R.id.bookmark_issue_info) private LinearLayout issueInfoContainer;
    @InjectView(R.id.bookmark_issue_preview) private ImageView issuePreviewBackground;
    @InjectView(R.id.bookmark_issue_title) private TextView issueTitle;
    @InjectView(R.id.bookmark_issue_description) private TextView issueDescription;
    @InjectView(R.id.bookmark_pages_scrollview) private HorizontalScrollView bookmarkScrollview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This call comes first because in a RoboGuice activity it is where @ContentView sets the
        // layout and the injected extras and views below are filled in.
        super.onCreate(savedInstanceState);
        styleActionBar(channelToken);
        setThemeStyles(channelToken, R.id.bookmark_scrollview);

        Theme theme = SugarUtils.findOne(Theme.class, "channel_token", channelToken);
        IssuePreview issuePreview = SugarUtils.findOne(IssuePreview.class, "issue_id", issueId);

        issueInfoContainer.setBackgroundColor(Color.parseColor(theme.getPopupBgKa()));
        // If the thumbnail file is missing or can't be decoded, decodeFile returns null, which
        // leaves the drawable empty instead of failing.
        issuePreviewBackground.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(Paths.buildIssueThumbnailPath(this, issuePreview))));
        issueTitle.setText(issuePreview.getTitle());
        issueTitle.setTextColor(Color.parseColor(theme.getTitleColorKf()));
        issueDescription.setText(issuePreview.getDescription());
        issueDescription.setTextColor(Color.parseColor(theme.getDescriptionColorKD()));

        // A page counts as bookmarked when the id of its first layer is in this list.
        List<String> bookmarkedLayerIds = new ArrayList<String>();
        for (BookMark bookMark : SugarUtils.findAll(BookMark.class, "issue_id", issueId)) {
            bookmarkedLayerIds.add(bookMark.getLayerId());
        }

        LinearLayout pages = (LinearLayout) bookmarkScrollview.findViewById(R.id.bookmark_pages);
        String issuePath = Paths.buildIssuePath(this, issuePreview);
        // The issue structure comes from the JSON already stored on the preview row, so nothing is
        // downloaded here. Previews are added in section order, then page order.
        Issue issue = gson.fromJson(issuePreview.getJson(), Issue.class);
        for (Section section : issue.getSections()) {
            for (Page page : section.getPageList()) {
                // This is final so that the click listener below can capture it.
                final String layerId = page.getLayerList().get(0).getId();
                if (bookmarkedLayerIds.contains(layerId)) {
                    ImageView pageView = new ImageView(this);
                    // The preview name is joined directly onto the issue folder path, with no
                    // separator added.
                    pageView.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(issuePath + page.getPreview())));
                    pageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent issueIntent = new Intent(BookmarkActivity.this, IssueActivity.class);
                            issueIntent.putExtra(IssueActivity.EXTRA_CHANNEL_TOKEN, channelToken);
                            // IssueActivity takes the id as an int, so a non-numeric issueId extra
                            // throws NumberFormatException here on tap.
                            issueIntent.putExtra(IssueActivity.EXTRA_ISSUE_ID, Integer.parseInt(issueId));
                            issueIntent.putExtra(IssueActivity.EXTRA_TARGET_LAYER_ID, layerId);
                            startActivity(issueIntent);
                        }
                    });
                    pages.addView(pageView);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks every item as handled. Only Up closes the screen; any other item
        // does nothing.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
