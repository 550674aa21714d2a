/*
 * Holds the pages of one section in a vertical pager and forwards start and stop calls to the page
 * fragments as the pager moves. It also remembers the last viewed page of the section in a Sugar
 * Section record, keyed by that page's first layer id. onViewCreated builds the PageAdapter from
 * the arguments and then applies a selection or restores the remembered page. onStartFragment
 * replays page selection so the current page gets started. onStopFragment stops media and saves
 * the position.
 */
package com.jalnodor.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnodor.app.R;
import com.jalnodor.app.activity.IssueActivity;
import com.jalnodor.app.components.PageAdapter;
import com.jalnodor.app.components.SugarUtils;
import com.jalnodor.app.components.ViewPagerFragmentLifecycle;
import com.jalnodor.app.model.Page;
import com.jalnodor.app.model.Section;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.List;

public class SectionFragment extends Fragment implements ViewPagerFragmentLifecycle<IssueActivity> {

    private Section section;
    private List<Page> pageList;
    private VerticalViewPager verticalViewPager;
    private PageAdapter pageAdapter;
    private IssueActivity issueActivity;

    /**
     * Each selection stops the fragment at the previously selected position, then starts the new
     * one; for example, with currentPosition 0, selecting 2 stops page 0 and starts page 2.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Starts at 0, matching the pager's initial item.
        private int currentPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }


        @Override
        public void onPageSelected(int position) {
            PageFragment currentFragment = (PageFragment) pageAdapter.instantiateItem(verticalViewPager, currentPosition);
            currentFragment.onStopFragment(issueActivity);

            PageFragment nextFragment = (PageFragment) pageAdapter.instantiateItem(verticalViewPager, position);
            nextFragment.onStartFragment(issueActivity);

            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public static Fragment newInstance(Section section, String token, int issueId) {
        Fragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("section", section);
        args.putString("channelToken", token);
        args.putInt("issueId", issueId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        issueActivity = (IssueActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_section, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int issueId = getArguments().getInt("issueId");
        String token = getArguments().getString("channelToken");
        section = (Section) getArguments().getParcelable("section");
        pageList = section.getPageList();

        verticalViewPager = (VerticalViewPager) view.findViewById(R.id.verticalviewpager);

        pageAdapter = new PageAdapter(getChildFragmentManager(), pageList, token, issueId);
        verticalViewPager.setAdapter(pageAdapter);
        verticalViewPager.setOnPageChangeListener(onPageChangeListener);
        // Runs after the adapter is set, because setCurrentItem needs an adapter to move to a
        // page.
        applySelection();
    }

    /**
     * Scans the pages in order and returns the index of the first one whose first layer id is
     * stored as some Section record's last_layer_id. For example, with pages A, B, C and a record
     * holding B's id, it returns 1; with no match it returns 0. This takes one query per page
     * until a match.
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

    private void applySelection() {
        // A selection for this section (compared by reference) moves the pager to its page and is
        // kept, so the PageFragment can apply its layer and clear it. An unknown page clears it.
        // With no selection the remembered page is restored, and a selection for another section
        // is left alone.
        if (issueActivity != null && issueActivity.selection != null && issueActivity.selection.getSection() == section) {
            int pageToSelect = section.getPageList().indexOf(issueActivity.selection.getPage());
            if (pageToSelect != -1) {
                verticalViewPager.setCurrentItem(pageToSelect);
            } else {
                issueActivity.selection = null;
                Log.e("jalnodor", "Failed to apply selection. Can not find page.");
            }
            //Keep selection
        } else  {
            if (issueActivity != null && issueActivity.selection == null) {
                verticalViewPager.setCurrentItem(getLastPagePosition(section));
            }
        }
    }

    public void onStartFragment(IssueActivity activity) {
        applySelection();

        if (verticalViewPager != null) {
            // Posted so it runs after pending pager work. It calls onPageSelected directly, so the
            // current page is started even when the position did not change and the pager fires no
            // event.
            verticalViewPager.post(new Runnable() {
                @Override
                public void run() {
                    onPageChangeListener.onPageSelected(verticalViewPager.getCurrentItem());
                }
            });
        }
    }

    @Override
    public void onStopFragment(IssueActivity activity) {
        // The pager is null until onViewCreated has run, in which case nothing is saved.
        if (verticalViewPager != null) {
            PageFragment pageFragment = getCurrentPageFragment();
            pageFragment.stopMedias();

            saveLastSectionPosition(pageFragment.getPage().getLayerList().get(0).getId());
        }
    }

    /**
     * Updates the first Section record whose last_layer_id matches the first layer of any page in
     * this section; for example, a record holding page A's id becomes page C's id. Only when none
     * matches is a new record created.
     */
    public void saveLastSectionPosition(String layerId) {
        for (Page page : section.getPageList()) {
            List<Section> sectionList = SugarUtils.findAll(Section.class, "last_layer_id", page.getLayerList().get(0).getId());
            if (sectionList.size() > 0) {
                sectionList.get(0).setLastLayerId(layerId);
                sectionList.get(0).save();
                return;
            }
        }

        // This local variable shadows the field; the new record holds only the last layer id.
        Section section = new Section();
        section.setLastLayerId(layerId);
        section.save();
    }

    public String getCurrentLayerId() {
        PageFragment currentPageFragment = getCurrentPageFragment();
        return currentPageFragment != null ? currentPageFragment.getCurrentLayerId() : null;
    }

    public PageFragment getCurrentPageFragment() {
        // Returns null before onViewCreated has created the adapter.
        return pageAdapter != null ? pageAdapter.getCurrentFragment(verticalViewPager,  verticalViewPager.getCurrentItem()) : null;
    }
}
