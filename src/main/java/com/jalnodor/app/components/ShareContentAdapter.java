/*
 * Fills a list with one checkbox row per shareable item, tinted with the channel's title colour.
 * Each row's check state lives on its ShareContent object, so it survives rows being rebuilt:
 * ticking the box or tapping anywhere in the row writes back to that object.
 */
package com.jalnodor.app.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalnodor.app.R;
import com.jalnodor.app.activity.FileShareActivity;
import com.jalnodor.app.model.ShareContent;
import com.jalnodor.app.model.Theme;

import java.util.List;

/**
 * Adapter for the files that can be shared.
 */
public class ShareContentAdapter extends BaseAdapter {

    private final FileShareActivity activity;
    private final List<ShareContent> shareContents;
    private final String channelToken;

    public ShareContentAdapter(FileShareActivity activity, List<ShareContent> shareContents,
                               String channelToken) {
        this.activity = activity;
        this.shareContents = shareContents;
        this.channelToken = channelToken;
    }

    @Override
    public int getCount() {
        return shareContents.size();
    }

    @Override
    public Object getItem(int position) {
        return shareContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids; the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so no old listeners
        // carry over.
        View view = layoutInflater.inflate(R.layout.share_file_item, parent, false);

        // The theme is looked up in the database for each row; findOne expects at least one Theme
        // stored for this channel token.
        Theme theme = SugarUtils.findOne(Theme.class, "channel_token", channelToken);
        // Using the title colour as both multiplier and additive term pushes every colour channel
        // of the drawable toward that colour, tinting all of the checkbox's states.
        ColorFilter filter = new LightingColorFilter(
                Color.parseColor(theme.getTitleColorKf()), Color
                .parseColor(theme.getTitleColorKf()));

        final ShareContent shareContent = (ShareContent) getItem(position);


        final CheckBox checkBox = (CheckBox) view
                .findViewById(R.id.file_share_item_checkbox);

        StateListDrawable drawable =
                (StateListDrawable) activity.getResources().getDrawable(R.drawable.file_share_checkbox);


        drawable.setColorFilter(filter);
        checkBox.setBackground(drawable);
        // The saved state is applied before the listener is attached, so restoring it does not
        // call back into setChecked on the model.
        checkBox.setChecked(shareContent.isChecked());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shareContent.setChecked(isChecked);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the checkbox fires its listener, so a row tap updates the model through
                // the same path as a direct tick.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        TextView itemTitle = (TextView) view.findViewById(R.id.file_share_item_title);
        itemTitle.setText(shareContent.getTitle());
        itemTitle.setTextColor(Color.parseColor(theme.getTitleColorKf()));

        return view;
    }

}
