/*
 * Supplies the guide pages to a ViewPager from a fixed list of fragments: position n is the nth
 * list entry, and the page count is the list size.
 */
package com.pelsabex.yiwifi.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

class GuidePagerAdapter extends FragmentPagerAdapter {
    final GuideActivity guideActivity;
    private List<Fragment> fragments;

    public GuidePagerAdapter(GuideActivity guideActivity, FragmentManager fm, List fragments) {
        super(fm);
        
        this.guideActivity = guideActivity;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside the list throw IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
