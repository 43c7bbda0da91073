/*
 * Business rows for the businesses under one map pin. A tap goes to the MapFragment listener, or
 * does nothing when that listener is null.
 */
package com.cytario.washoeeats.adapters;

import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.fragments.MapFragment;

import java.util.ArrayList;

/**
 * The businesses of one map pin as business rows.
 */
public class MarkerBusinessAdapter extends BusinessRecyclerViewAdapter {

    public MarkerBusinessAdapter(ArrayList<Business> businesses, MapFragment.OnListFragmentInteractionListener listener) {
        super(businesses, business -> {
            if (listener != null) {
                listener.onListFragmentInteraction(business);
            }
        });
    }
}
