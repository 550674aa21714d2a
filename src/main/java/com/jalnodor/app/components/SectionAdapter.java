/*
 * Supplies a view pager with one SectionFragment per Section, each built from that Section plus
 * the channel token and issue id common to all of them; getCount takes the number of slots from
 * the list size.
 */
package com.jalnodor.app.components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalnodor.app.fragment.SectionFragment;
import com.jalnodor.app.model.Section;

import java.util.List;

/**
 * Adapter for sections
 */
public class SectionAdapter extends FragmentStatePagerAdapter {

    private List<Section> sections;
    private String channelToken;
    private int issueId;

    public SectionAdapter(FragmentManager fragmentManager, List<Section> sections,
                          String channelToken, int issueId) {
        super(fragmentManager);
        this.sections = sections;
        this.channelToken = channelToken;
        this.issueId = issueId;
    }

    @Override
    public Fragment getItem(int i) {
        return SectionFragment.newInstance(sections.get(i), channelToken, issueId);
    }

    /**
     * Goes through instantiateItem so an already created fragment for the position is returned
     * rather than a new one from getItem.
     */
    public SectionFragment getCurrentFragment(ViewGroup container, int position) {
        return (SectionFragment) instantiateItem(container,position);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

}
