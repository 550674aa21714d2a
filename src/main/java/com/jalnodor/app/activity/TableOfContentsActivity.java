/*
 * Shows an issue's sections as a horizontal strip of pages, several visible at once. Text views
 * show the metadata title and headline of the selected section, and two buttons jump to the first
 * or last section. onCreate parses the issue's stored JSON with Gson, colours the views from the
 * channel's Theme and wires the pager. onResume then scrolls to the section holding the layer
 * named by the targetId extra. The adapter pads the section list with empty pages on both sides so
 * the first and last sections can sit in the centre.
 */
package com.jalnodor.app.activity;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalnodor.app.R;
import com.jalnodor.app.components.SugarUtils;
import com.jalnodor.app.fragment.TableOfContentsFragment;
import com.jalnodor.app.model.Issue;
import com.jalnodor.app.model.IssuePreview;
import com.jalnodor.app.model.Layer;
import com.jalnodor.app.model.Page;
import com.jalnodor.app.model.Section;
import com.jalnodor.app.model.Theme;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_table_of_contents)
public class TableOfContentsActivity extends JalnodorActivity {

    @InjectExtra("issueId") private int issueId;
    @InjectExtra("channelToken") private String channelToken;
    @InjectExtra("targetId") private String layerId;
    private Issue issue;
    @Inject private Gson gson;

    @InjectView(R.id.toc_viewpager) private ViewPager viewPager;
    @InjectView(R.id.toc_title) private TextView title;
    @InjectView(R.id.toc_subtitle) private TextView subTitle;
    @InjectView(R.id.toc_text) private TextView text;
    @InjectView(R.id.toc_title_container) private View tocTitleContainer;
    @InjectView(R.id.toc_previous_item) private ImageButton previousButton;
    @InjectView(R.id.toc_next_item) private ImageButton nextButton;
    @InjectView(R.id.toc_overlay_left) private RelativeLayout overlayLeft;
    @InjectView(R.id.toc_overlay_right) private RelativeLayout overlayRight;
    private TableOfContentsPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styleActionBar(channelToken);
        setThemeStyles(channelToken, R.id.toc_background);

        // The issue is rebuilt from the JSON kept in the IssuePreview row, so that row must exist
        // for issueId.
        String json = SugarUtils.findOne(IssuePreview.class, "issue_id", String.valueOf(issueId)).getJson();
        issue = gson.fromJson(json, Issue.class);
        Theme theme = SugarUtils.findOne(Theme.class, "channel_token", channelToken);
        ColorFilter colorFilter = new LightingColorFilter(Color.parseColor(theme.getIconColorKIcon()), Color.parseColor(theme.getIconColorKIcon()));

        //set views styles
        Drawable previousIcon = getResources().getDrawable(R.drawable.jump_start);
        Drawable nextIcon = getResources().getDrawable(R.drawable.jump_end);

        previousIcon.setColorFilter(colorFilter);
        nextIcon.setColorFilter(colorFilter);

        previousButton.setImageDrawable(previousIcon);
        nextButton.setImageDrawable(nextIcon);

        previousButton.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));
        nextButton.setBackgroundColor(Color.parseColor(theme.getIconBgKb()));

        title.setTextColor(Color.parseColor(theme.getDescriptionColorKD()));
        subTitle.setTextColor(Color.parseColor(theme.getTitleColorKf()));
        text.setTextColor(Color.parseColor(theme.getDescriptionColorKD()));

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Each overlay takes half the width that one page does not use, so two overlays plus one
        // page fill the screen; e.g. width 1080 and toc_fragments_count 3 give (1080 - 360) / 2 =
        // 360 pixels.
        int overlayWidth = (displaymetrics.widthPixels - (displaymetrics.widthPixels / (getResources().getInteger(R.integer.toc_fragments_count))))/2;
        overlayLeft.setLayoutParams(new LinearLayout.LayoutParams(overlayWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        overlayRight.setLayoutParams(new LinearLayout.LayoutParams(overlayWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        //set view pager and page view adapter
        pagerAdapter = new TableOfContentsPagerAdapter(getSupportFragmentManager(), issue.getSections(), channelToken, issueId);
        viewPager.setClipToPadding(false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With fewer than three sections both jump buttons stay hidden. Otherwise previous
                // hides at positions 0 and 1, and next hides from size - 2 on; e.g. with 5
                // sections, position 1 shows only next, 2 shows both and 3 shows only previous.
                if(issue.getSections().size() <= 2){
                    previousButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                }else {
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);

                    if (position <= 1) {
                        previousButton.setVisibility(View.GONE);
                    } else if (position >= issue.getSections().size() - 2) {
                        nextButton.setVisibility(View.GONE);
                    }

                }

                // The selected position equals the index of the centred section, because count/2
                // empty pages come before the first section; positions past the last section leave
                // the texts unchanged.
                if(position < issue.getSections().size()) {
                    subTitle.setText(issue.getSections().get(position).getMetadata().getTitle());
                    text.setText(issue.getSections().get(position).getMetadata().getHeadline());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to position 0, the first section, and does nothing when already
                // there.
                int selection =  viewPager.getCurrentItem();
                if(selection > 0){
                    viewPager.setCurrentItem(0, true);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to getCount() - 3, the last section, unless the pager is already there;
                // e.g. with 5 sections and count 3, getCount() is 7, so positions 0 to 3 jump to 4.
                int selection =  viewPager.getCurrentItem();
                if(selection < (pagerAdapter.getCount() - 3)){
                    viewPager.setCurrentItem(pagerAdapter.getCount() - 3, true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the screen moves the pager back to the
        // section of layerId.
        showLayer(layerId);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Searches every page of every section for a layer whose id equals layerId. The loop keeps
     * going after a match, so the last matching layer wins, and nothing moves when none matches.
     */
    private void showLayer(String layerId) {
        for (Section section: issue.getSections()) {
            for (Page page: section.getPageList()) {
                for (Layer layer: page.getLayerList()) {
                    if (layer.getId().equals(layerId)) {
                        int sectionPosition = issue.getSections().indexOf(section);
                        // Selecting item 1 first makes the next call a change of item whenever
                        // sectionPosition is not 1, so onPageSelected fires and refreshes the
                        // texts and buttons even if the pager already sat on the target.
                        viewPager.setCurrentItem(1);
                        viewPager.setCurrentItem(sectionPosition);
                    }
                }
            }
        }
    }

    /**
     * Each page is 1/count of the pager width. Positions 0 to count/2 - 1 hold empty pages, then
     * the sections follow, and empty pages fill the tail up to sections.size() + count - 1 pages.
     * With count 3 and 5 sections there are 7 pages: 0 and 6 are empty, and position p in 1..5
     * shows section p - 1.
     */
    public class TableOfContentsPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Section> sections;
        private final String channelToken;
        private final int issueId;
        private int count;

        public TableOfContentsPagerAdapter(FragmentManager fm, List<Section> sections, String channelToken, int issueId) {
            super(fm);
            this.sections = sections;
            this.channelToken = channelToken;
            this.issueId = issueId;
            // count is read once from toc_fragments_count and is the number of pages that fill the
            // width side by side.
            count = getResources().getInteger(R.integer.toc_fragments_count);
        }

        @Override
        public Fragment getItem(int position) {
            if(position > ((count/2) - 1) && position < (sections.size() + (count/2))){
                return TableOfContentsFragment.newInstance(sections.get(position - (count/2)), channelToken, issueId);
            }else{
                //instantiate an empty fragment
                return TableOfContentsFragment.newDummyInstance();
            }
        }

        @Override
        public int getCount() {
            return sections.size() + count - 1;
        }

        @Override
        public float getPageWidth(int position) {
            return 1f/count;
        }

        @Override
        public Parcelable saveState() {
            //no saved state is kept for the pages
            return null;
        }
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
