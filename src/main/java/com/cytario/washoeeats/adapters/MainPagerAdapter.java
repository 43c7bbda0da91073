/*
 * Supplies the main ViewPager's pages from a fixed list of fragments and names them with three tab
 * strings read once from resources. Titles are looked up by position, so the list must hold
 * exactly three pages in map, list, favorites order. A fourth fragment would make getPageTitle
 * throw ArrayIndexOutOfBoundsException.
 */
package com.cytario.washoeeats.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cytario.washoeeats.R;

import java.util.List;

/**
 * The main screen's pages in the order given: map, list, favorites.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final String[] titles;

    public MainPagerAdapter(Context context, FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
        // Strings are resolved with the given context at construction and are not read again.
        titles = new String[]{context.getString(R.string.tab_map), context.getString(R.string.tab_list),
                context.getString(R.string.tab_favorites)};
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
