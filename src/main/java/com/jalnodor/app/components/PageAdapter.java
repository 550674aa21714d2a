/*
 * Supplies a view pager with one PageFragment per Page, each built from that Page plus the channel
 * token and issue id shared by the whole issue.
 */
package com.jalnodor.app.components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalnodor.app.fragment.PageFragment;
import com.jalnodor.app.model.Page;

import java.util.List;

public class PageAdapter extends FragmentStatePagerAdapter {
    private List<Page> pageList;
    private String channelToken;
    private int issueId;



    public PageAdapter(FragmentManager fm, List<Page> pageList, String channelToken,
                       int issueId) {

        super(fm);
        this.pageList = pageList;
        this.channelToken = channelToken;
        this.issueId = issueId;
    }






    @Override
    public Fragment getItem(int i) {
        return PageFragment.newInstance(pageList.get(i), channelToken, issueId);
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    /**
     * instantiateItem returns the fragment already held for this position or creates one through
     * getItem, so the pager's live fragment can be fetched without building a duplicate.
     */
    public PageFragment getCurrentFragment(ViewGroup container, int position) {
        return (PageFragment) instantiateItem(container,position);
    }





}
