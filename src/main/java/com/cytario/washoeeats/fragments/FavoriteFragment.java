/*
 * Lists the user's saved favorites and refreshes their data against the device's last known
 * location. The adapter is built over the list read from the FavoriteManager singleton when the
 * view is created, and later changes are signalled to it with notifyDataSetChanged.
 * updateFavorites runs on activity creation and on pull-to-refresh: it asks the activity-scoped
 * FavoriteViewModel for new data, and observeFavorites writes the list back through
 * FavoriteManager when that data arrives.
 */
package com.cytario.washoeeats.fragments;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytario.washoeeats.Common;
import com.cytario.washoeeats.FavoriteManager;
import com.cytario.washoeeats.R;
import com.cytario.washoeeats.adapters.FavoriteAdapter;
import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.viewmodels.FavoriteViewModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class FavoriteFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;
    /**
     * Read once in onCreateView; later updates pass this same reference to updateAllFavorites, and
     * onResume uses its size for the empty-state text.
     */
    List<Business> favorites;
    public FavoriteAdapter adapter;
    TextView noFavorite;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FavoriteFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_list, container, false);

        // Set the adapter
        noFavorite = view.findViewById(R.id.no_favorite);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        favorites = FavoriteManager.getInstance(requireContext()).getFavorites();
        // onAttach has already run by now, so mListener is set when the adapter is built.
        adapter = new FavoriteAdapter(requireContext(), favorites, mListener);
        recyclerView.setAdapter(adapter);

        // pull to refresh functionality
        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(() -> {
            updateFavorites();
            // The spinner stops right away; the update goes on in the background and refreshes the
            // adapter when its data arrives.
            refreshLayout.setRefreshing(false);
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateFavorites();
    }

    public void updateFavorites() {
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity());
        // Without location permission nothing is fetched and the list keeps its stored contents.
        if (Common.checkPermission(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1, false)) {
            fusedLocationClient.getLastLocation().addOnSuccessListener(requireActivity(), location -> {
                // A null location still requests an update, passing null as the position.
                FavoriteViewModel favoriteViewModel = ViewModelProviders.of(requireActivity()).get(FavoriteViewModel.class);
                if (location != null) {
                    LiveData<List<Business>> data = favoriteViewModel.updateFavorites(new LatLng(location.getLatitude(), location.getLongitude()));
                    observeFavorites(data);
                } else {
                    LiveData<List<Business>> data = favoriteViewModel.updateFavorites(null);
                    observeFavorites(data);

                }
            });
        }
    }

    private void observeFavorites(LiveData<List<Business>> data) {
            // Each call adds another observer on the returned LiveData with this fragment as
            // owner. The emitted list is not read; the fragment's own favorites list is what goes
            // to updateAllFavorites before the adapter refreshes.
            data.observe(this, favoriteData -> {
                FavoriteManager.getInstance(requireContext()).updateAllFavorites(favorites);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The empty-state text is set only here, so it reflects the list as of the last resume,
        // not later background updates.
        if (favorites != null) {
            if (favorites.size() == 0) {
                noFavorite.setVisibility(View.VISIBLE);
            } else {
                noFavorite.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {

        void onListFragmentInteraction(Business business);
    }
}
