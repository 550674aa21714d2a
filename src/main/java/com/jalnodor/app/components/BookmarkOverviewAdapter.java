/*
 * Lists one row per issue that has bookmarks, and lets the user open or delete that issue's
 * bookmarks. getView inflates or reuses a bookmark_preview row and shows the issue's cover
 * thumbnail from disk. It binds a delete button that removes every stored BookMark for that issue
 * and then calls back into the activity. It binds a row click that starts BookmarkActivity with
 * the channel token and issue id. setThemeStyle then tints the delete icon and colours its
 * background from the channel's stored Theme, and it does this on every call.
 */
package com.jalnodor.app.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnodor.app.R;
import com.jalnodor.app.activity.BookmarkActivity;
import com.jalnodor.app.activity.BookmarkOverviewActivity;
import com.jalnodor.app.model.BookMark;
import com.jalnodor.app.model.IssuePreview;
import com.jalnodor.app.model.Theme;

import java.io.File;
import java.util.List;

/**
 * Adapter for the bookmark overview
 */
public class BookmarkOverviewAdapter extends BaseAdapter {
    /**
     * Supplies the inflater and resources, starts BookmarkActivity, and receives the
     * updateBookmarks callback after a delete.
     */
    private final BookmarkOverviewActivity activity;
    /**
     * Backs getCount and getItem directly, so a position is simply an index into this list.
     */
    private final List<IssuePreview> issuePreviews;
    /**
     * Selects the Theme row in setThemeStyle and is passed on to BookmarkActivity as the
     * "channelToken" extra.
     */
    private final String channelToken;
    private final ColorFilter filter;

    public BookmarkOverviewAdapter(BookmarkOverviewActivity activity, List<IssuePreview> issuePreviews, String channelToken, ColorFilter filter) {
        this.activity = activity;
        this.issuePreviews = issuePreviews;
        this.channelToken = channelToken;
        this.filter = filter;
    }

    @Override
    public int getCount() {
        return issuePreviews.size();
    }

    @Override
    public Object getItem(int position) {
        return issuePreviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than issue ids.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder caches only the thumbnail view; the delete button and the row layout are
        // looked up again on every call.
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bookmark_preview, parent, false);
            viewHolder = new ViewHolder();

            // preview thumbnail
            viewHolder.background = (ImageView) convertView.findViewById(R.id.bookmark_preview_background);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final IssuePreview issuePreview = (IssuePreview) getItem(position);

        // bookmark preview thumbnail
        final String fullPath = Paths.buildIssueThumbnailPath(activity, issuePreview);
        // A missing cover file sets a null drawable, so a recycled row does not keep showing the
        // previous issue's thumbnail.
        boolean fileExists = new File(fullPath).exists();
        if (fileExists) {
            viewHolder.background.setImageDrawable(new BitmapDrawable(activity.getResources(), BitmapFactory.decodeFile(fullPath)));
        } else {
            viewHolder.background.setImageDrawable(null);
        }

        // delete button
        ImageView deleteButton = (ImageView) convertView.findViewById(R.id.bookmark_menu_deletebutton);
        // The listener is created again on each call, so a recycled row always acts on the preview
        // bound at this position.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The issue id is matched as a string against the issue_id column, and every
                // matching bookmark is deleted before the activity refreshes once.
                List<BookMark> bookMarks = SugarUtils.findAll(BookMark.class, "issue_id", String.valueOf(issuePreview.getIssueId()));
                for (BookMark bookMark : bookMarks) {
                    bookMark.delete();
                }
                activity.updateBookmarks();
            }
        });

        // bookmark overview
        RelativeLayout bookMarkOverview = (RelativeLayout) convertView.findViewById(R.id.bookmark_preview);
        bookMarkOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The issue id is sent as a String, matching how it is queried elsewhere in this
                // adapter.
                Intent bookmarkIntent = new Intent(activity, BookmarkActivity.class);
                bookmarkIntent.putExtra("channelToken", channelToken); // pass channel token to bookmark view
                bookmarkIntent.putExtra("issueId", String.valueOf(issuePreview.getIssueId())); // pass issue id to bookmark view
                activity.startActivity(bookmarkIntent);
            }
        });

        // Theming runs on every bind, so each row costs one Theme query.
        return setThemeStyle(convertView);
    }

    /**
     * Uses the same colour as multiply and add in a LightingColorFilter, so each channel becomes
     * src*c/255 + c, clamped; for c = #336699 a black pixel turns exactly #336699 and a white
     * pixel's red becomes 51 + 51 = 102.
     */
    private View setThemeStyle(View view) {
        // Color.parseColor throws IllegalArgumentException when the stored icon or background
        // colour string cannot be parsed.
        Theme theme = SugarUtils.findOne(Theme.class, "channel_token", channelToken);

        // adjust color for drawable
        ColorFilter filter = new LightingColorFilter(Color.parseColor(theme.getIconColorKIcon()), Color.parseColor(theme.getIconColorKIcon()));

        Drawable openIcon = activity.getResources().getDrawable(R.drawable.btn_open);
        openIcon.setColorFilter(filter);

        Drawable deleteIcon = activity.getResources().getDrawable(R.drawable.btn_delete_small);
        deleteIcon.setColorFilter(filter);

        // Only the delete button receives the tinted icon and the themed background colour.
        ImageView delete = (ImageView) view.findViewById(R.id.bookmark_menu_deletebutton);
        delete.setImageDrawable(deleteIcon);
        delete.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));

        return view;
    }

    /**
     * Kept in the row's tag so that reused rows skip the thumbnail findViewById.
     */
    private static class ViewHolder {
        private ImageView background;
    }
}
