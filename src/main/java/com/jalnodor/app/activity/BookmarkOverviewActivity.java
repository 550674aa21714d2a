/*
 * Shows, for the channel named by the channelToken extra, a grid of the issues that have
 * bookmarks. Tapping one opens its bookmarks; its delete button removes them.
 */
package com.jalnodor.app.activity;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.GridView;

import com.jalnodor.app.R;
import com.jalnodor.app.components.BookmarkOverviewAdapter;
import com.jalnodor.app.components.SugarUtils;
import com.jalnodor.app.model.BookMark;
import com.jalnodor.app.model.IssuePreview;
import com.jalnodor.app.model.Theme;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_bookmark_overview)
public class BookmarkOverviewActivity extends JalnodorActivity {

    @InjectExtra("channelToken") private String channelToken;
    @InjectView(R.id.bookmark_grid) private GridView bookMarkGrid;
    /**
     * Final because updateBookmarks clears and refills this same list, which was handed to the
     * adapter, and then notifies the adapter.
     */
    private final List<IssuePreview> issuePreviews = new ArrayList<IssuePreview>();
    private BookmarkOverviewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styleActionBar(channelToken);
        setThemeStyles(channelToken, R.id.bookmark_overview_background);

        Theme theme = SugarUtils.findOne(Theme.class, "channel_token", channelToken);
        // With the same colour as multiplier and addend, each channel becomes 2×c, clamped. For
        // #336699, a black icon pixel becomes #336699 and a white one becomes #66CCFF, since
        // 0x99×2 clamps to 0xFF.
        int iconColor = Color.parseColor(theme.getIconColorKIcon());
        adapter = new BookmarkOverviewAdapter(this, issuePreviews, channelToken, new LightingColorFilter(iconColor, iconColor));
        bookMarkGrid.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so issues whose bookmarks were removed elsewhere
        // drop out. onCreate has already built the adapter by then.
        updateBookmarks();
    }

    /**
     * Lists again the channel's issues that have at least one bookmark.
     */
    public void updateBookmarks() {
        issuePreviews.clear();
        for (IssuePreview issuePreview : SugarUtils.findAll(IssuePreview.class, "channel_token", channelToken)) {
            // This makes one bookmark query per preview of the channel. The numeric issue id is
            // turned into text to match the column.
            if (!SugarUtils.findAll(BookMark.class, "issue_id", String.valueOf(issuePreview.getIssueId())).isEmpty()) {
                issuePreviews.add(issuePreview);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
