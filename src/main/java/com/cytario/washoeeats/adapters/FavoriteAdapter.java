/*
 * Business rows for the favorites tab. A tap goes to a FavoriteFragment listener; when that
 * listener is null, taps do nothing.
 */
package com.cytario.washoeeats.adapters;

import android.content.Context;

import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.fragments.FavoriteFragment;

import java.util.List;

/**
 * The favorites as business rows.
 */
public class FavoriteAdapter extends BusinessRecyclerViewAdapter {

    public FavoriteAdapter(Context context, List<Business> favorites, FavoriteFragment.OnListFragmentInteractionListener listener) {
        super(favorites, business -> {
            if (listener != null) {
                listener.onListFragmentInteraction(business);
            }
        });
    }
}
