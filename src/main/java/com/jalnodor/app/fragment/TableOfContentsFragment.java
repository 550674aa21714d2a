/*
 * Builds a column of page previews for one section, showing pages up to one past the last viewed
 * page. A negative top padding shifts the column upward according to that page's index. The last
 * viewed page is found from Sugar Section records matched on a page's first layer id. Tapping any
 * preview opens IssueActivity aimed at the first layer of the last viewed page, recomputed at
 * click time. onDestroyView recycles the decoded preview bitmaps.
 */
package com.jalnodor.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnodor.app.R;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.activity.TableOfContentsActivity;
import com.jalnodor.app.components.Paths;
import com.jalnodor.app.components.SugarUtils;
import com.jalnodor.app.model.Page;
import com.jalnodor.app.model.Section;

import java.util.List;

public class TableOfContentsFragment extends Fragment {
    private LinearLayout container;
    private int itemWidth;
    private Section section;
    private TableOfContentsActivity activity;
    private int issueId;
    private String channelToken;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (TableOfContentsActivity) activity;
    }

    /**
     * Has no arguments, so onViewCreated skips all setup and the view stays empty.
     */
    public static TableOfContentsFragment newDummyInstance() {
        return new TableOfContentsFragment();
    }

    public static TableOfContentsFragment newInstance(Section section, String token, int issueId) {
        TableOfContentsFragment fragment = new TableOfContentsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("section", section);
        bundle.putString("channelToken", token);
        bundle.putInt("issueId", issueId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_toc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            issueId = getArguments().getInt("issueId");
            channelToken = getArguments().getString("channelToken");
            section = (Section) getArguments().getParcelable("section");

            // Clipping is turned off so content drawn outside the frame's bounds, such as previews
            // pushed up by the negative padding below, is not cut off.
            FrameLayout frameLayout = (FrameLayout)getView();
            frameLayout.setClipChildren(false);
            frameLayout.setClipToPadding(false);

            container = (LinearLayout) view.findViewById(R.id.toc_fragment);
            // Width is 0 before the first layout pass, so the activity's spacer is sized to the
            // container only when the container has already been measured.
            if (container.getWidth() != 0) {
                View spacer = activity.findViewById(R.id.toc_overlay_spacer);
                spacer.setLayoutParams(new LinearLayout.LayoutParams(container.getWidth(), container.getHeight()));
            }

            int scrollItemCount = getResources().getInteger(R.integer.toc_fragments_count);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Screen width divided by the configured item count; for example, 1080 px and 3 items
            // give 360.
            itemWidth = (int) (displaymetrics.widthPixels * (1 / (float) scrollItemCount));
            // Minus the height of one portrait preview; for example, itemWidth 360 gives -480.
            int tocPadding = -(int) (itemWidth * (4 / 3f));
            int last = getLastPagePosition(section);

            // Adds previews 0 through last+1 and skips indexes past the end; for example, last=2
            // adds four previews from five pages, or all three from three pages.
            for (int i = 0; i <= last + 1; i++) {
                if (i < section.getPageList().size()) {
                    container.addView(buildPageView(section.getPageList().get(i), container));
                }
            }
            // Moves the column up by last portrait heights; for example, last=2 and itemWidth 360
            // give top padding -960.
            container.setPadding(0, tocPadding * last, 0, 0);
        }
    }

    /**
     * Same lookup as the section pager uses; it returns 0 both when the first page matches and
     * when nothing matches.
     */
    private int getLastPagePosition(Section section) {
        int index = 0;
        for (Page page : section.getPageList()) {
            List<Section> sectionList = SugarUtils.findAll(Section.class, "last_layer_id", page.getLayerList().get(0).getId());
            if (sectionList.size() > 0) {
                return index;
            }
            index++;
        }

        return 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                // Every child comes from buildPageView, so each has a toc_page_background; its
                // drawable is assumed to be a BitmapDrawable.
                ImageView tocPageBackground = (ImageView) container.getChildAt(i).findViewById(R.id.toc_page_background);
                if (tocPageBackground.getDrawable() != null && ((BitmapDrawable) tocPageBackground.getDrawable()).getBitmap() != null) {
                    ((BitmapDrawable) tocPageBackground.getDrawable()).getBitmap().recycle();
                    tocPageBackground.setImageDrawable(null);
                }
            }
        }
    }

    private View buildPageView(Page page, ViewGroup container) {
        View view;
        // "PagesLandscape" gives a 3:2 preview and anything else a 3:4 one; for example, itemWidth
        // 360 gives heights 240 and 480.
        if (section.getOrientation().equals("PagesLandscape")) {
            view = activity.getLayoutInflater().inflate(R.layout.toc_landscape_page, container, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, (int) (itemWidth * (2 / 3.0f))));
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.toc_portrait_page, container, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, (int) (itemWidth * (4 / 3.0f))));
        }
        ImageView tocPageBackground = (ImageView) view.findViewById(R.id.toc_page_background);
        // decodeFile returns null for a missing preview file, which leaves a drawable with no
        // bitmap; onDestroyView checks for that case.
        tocPageBackground.setImageDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(Paths.buildIssuePath
                (activity, channelToken, issueId) + page.getPreview())));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputed on every click, so it reflects records saved after this view was
                // built; the target is the same whichever preview is tapped.
                int lastPagePosition = getLastPagePosition(section);
                String lastLayerId = section.getPageList().get(lastPagePosition).getLayerList().get(0).getId();
                Intent issueIntent = new Intent(activity, IssueActivity.class);
                issueIntent.putExtra("channelToken", channelToken);
                // FLAG_ACTIVITY_NO_HISTORY keeps the issue activity out of the back stack once the
                // user leaves it.
                issueIntent.setFlags(issueIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                issueIntent.putExtra("issueId", issueId);
                issueIntent.putExtra("targetId", lastLayerId);
                activity.startActivity(issueIntent);
            }
        });
        return view;
    }
}
