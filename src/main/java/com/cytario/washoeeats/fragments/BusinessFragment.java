/*
 * Shows nearby businesses as a list and drives the shared map page from the same results.
 * onActivityCreated checks network, location services and permission, then observes the
 * activity-scoped BusinessViewModel. The try-again, load-more, turn-on-location and
 * pull-to-refresh actions can each end in getBusinesses, which puts the last known location into
 * the activity's search criteria and asks the model to fetch. Each data update arrives in
 * prepareBusinesses, which resets the activity's progress and search state, feeds the map fragment
 * and passes on to displayBusinesses for the list and error views. The isLoadMoreUsed field
 * carries whether the pending fetch is a next page across the asynchronous location lookup and
 * fetch.
 */
package com.cytario.washoeeats.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytario.washoeeats.Common;
import com.cytario.washoeeats.Constants;
import com.cytario.washoeeats.MyLinearLayoutManager;
import com.cytario.washoeeats.R;
import com.cytario.washoeeats.activities.MainActivity;
import com.cytario.washoeeats.adapters.BusinessRecyclerViewAdapter;
import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.viewmodels.BusinessViewModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class BusinessFragment extends Fragment {

    /**
     * Host activity, cast in onAttach; given to the adapter when the adapter is first built, so
     * that row callbacks reach the activity.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Built once, on the first ordinary result, over that result list; later results only call
     * notifyDataSetChanged, so they show only if the model delivers the same list object the
     * adapter already holds.
     */
    public BusinessRecyclerViewAdapter adapter;
    RecyclerView recyclerView;
    BusinessViewModel businessModel;
    /**
     * Host activity cached in onCreateView; its progressContainer, searchCriteria, canSearch and
     * fragments fields are read and written from this fragment.
     */
    MainActivity activity;
    /**
     * Assigned only in prepareBusinesses, from the activity's first fragment; the load-more click
     * and displayBusinesses call it, so they depend on a result having arrived first.
     */
    MapFragment mapFragment;

    public TextView errorMessage;
    public Button tryAgain;
    public Button loadMore;
    public Button turnOnLocation;
    private SwipeRefreshLayout refreshLayout;

    /**
     * True while the pending fetch is for the next page; each of the four actions sets it before
     * calling getBusinesses, and displayBusinesses reads it again when a network-failure result
     * comes back.
     */
    private boolean isLoadMoreUsed;


    public BusinessFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_list, container, false);
        activity = (MainActivity) requireActivity();

        recyclerView = view.findViewById(R.id.list);

        // error message instance
        errorMessage = view.findViewById(R.id.error_message);

        // try again button instance
        tryAgain = view.findViewById(R.id.try_again);

        // load more button instance
        loadMore = view.findViewById(R.id.load_more);

        refreshLayout = view.findViewById(R.id.refresh_layout);

        // Pull-to-refresh is allowed only when scrollX is 0 and the first child's top is not above
        // the list's top edge; with no children the top counts as 0, so an empty list can still be
        // refreshed. For example, a first row at top -40 disables refresh.
        recyclerView.setOnScrollChangeListener((View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {
            int topRowVerticalPosition= (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
            refreshLayout.setEnabled(scrollX == 0 && topRowVerticalPosition >= 0);
        });

        // Each new view starts in replace mode, not next-page mode.
        isLoadMoreUsed = false;

        // turn on location services button
        turnOnLocation = view.findViewById(R.id.turn_on_location_services);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // check for Internet connectivity
        if (!Common.isNetworkAvailable(requireContext())) {
            // The no-network text is set first, and the location check below is an else branch, so
            // a missing network always wins over missing location as the shown message.
            errorMessage.setText(getString(R.string.check_internet));
            errorMessage.setVisibility(View.VISIBLE);
            tryAgain.setVisibility(View.VISIBLE);
        } else if (!Common.checkLocationServices(requireContext()) || !Common.checkPermission(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.businessListTurnOnLocation, false)) {
            errorMessage.setText(getString(R.string.enable_location_services));
            errorMessage.setVisibility(View.VISIBLE);
            turnOnLocation.setVisibility(View.VISIBLE);
        }
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Scoped to the activity, so every fragment that asks with this activity gets the same
        // model; observing with this fragment as owner stops delivery once the fragment is
        // destroyed.
        businessModel = ViewModelProviders.of(requireActivity()).get(BusinessViewModel.class);
        businessModel.getLiveData().observe(this, data -> {
            // The field is read on every emission, so the mode set by the most recent action
            // applies to each result.
            prepareBusinesses(data, isLoadMoreUsed);
        });

        // try again functionality
        tryAgain.setOnClickListener(view -> {
            if (Common.isNetworkAvailable(requireContext())) {
                // Shows the activity-wide spinner; prepareBusinesses hides it again when the
                // result arrives.
                activity.progressContainer.setVisibility(View.VISIBLE);
                tryAgain.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
                isLoadMoreUsed = false;
                getBusinesses();
            } else {
                Toast.makeText(requireContext(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        });

        // load more functionality
        loadMore.setOnClickListener(view -> {
            if (Common.isNetworkAvailable(requireContext())) {
                activity.progressContainer.setVisibility(View.VISIBLE);
                loadMore.setVisibility(View.GONE);
                // The map's copy of the button is hidden too, so neither copy is offered while a
                // page is loading.
                mapFragment.showLoadMoreButton(false);
                isLoadMoreUsed = true;
                // update the offset to get new set of data
                businessModel.offset += 1;
                // The offset is advanced only here; try-again and refresh leave it at its current
                // value.
                getBusinesses();
            } else {
                Toast.makeText(requireContext(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        });

        // turn on location services functionality
        turnOnLocation.setOnClickListener(view -> {
            // The last argument is true here, while every other permission check in this class
            // passes false; the fetch starts only when permission is reported granted and location
            // services are on.
            if (Common.checkPermission(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.businessListTurnOnLocation, true)) {
                if (Common.checkLocationServices(requireContext())) {
                    turnOnLocation.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.GONE);
                    isLoadMoreUsed = false;
                    // call the getBusinesses method after some delay to load the location
                    // Skipped when the user has left the screen by then.
                    new Handler().postDelayed(() -> {
                        // requireContext inside getBusinesses throws IllegalStateException once
                        // the fragment is detached, so the delayed call checks isAdded first.
                        if (isAdded()) {
                            getBusinesses();
                        }
                    }, Constants.POST_DELAYED);
                    // The spinner shows at once, before the delayed fetch has started.
                    activity.progressContainer.setVisibility(View.VISIBLE);
                }
            }
            // Checked apart from the permission branch, so the prompt appears whenever services
            // are off, even when permission was also missing.
            if (!Common.checkLocationServices(requireContext())) {
                // prompts user to turn on location services
                Common.statusCheck(requireActivity());
            }
        });

        refreshLayout.setOnRefreshListener(() -> {
            if (Common.isNetworkAvailable(requireContext())) {
                isLoadMoreUsed = false;
                getBusinesses();
                errorMessage.setVisibility(View.GONE);
                tryAgain.setVisibility(View.GONE);
                turnOnLocation.setVisibility(View.GONE);
            } else {
                Toast.makeText(requireContext(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                // No fetch is made on this path, so nothing reaches prepareBusinesses to stop the
                // spinner; it is stopped here instead.
                refreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Lets the map's load-more button reuse this fragment's click handler, so the network check,
     * offset bump and fetch stay in one place; does nothing before the view exists.
     */
    public void callLoadMoreFromMap() {
        if (loadMore != null) {
            loadMore.performClick();
        }
    }


    /**
     * With location services on and permission granted, searches around the last known location. A
     * null or failed location keeps the criteria's earlier position. Otherwise it searches with no
     * location.
     */
    public void getBusinesses() {
        if (Common.checkLocationServices(requireContext())) {
            // Without permission, as with services off, the criteria's position is cleared to null
            // before the search.
            if (Common.checkPermission(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1, false)) {
                FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity());
                // The location arrives asynchronously, so the fetch starts from inside the
                // callbacks; both listeners are registered with the activity as scope, so they are
                // removed if the activity stops first.
                fusedLocationClient.getLastLocation().addOnSuccessListener(requireActivity(), location -> {
                    if (location != null) {
                        // pass user's current location to activity's search criteria
                        activity.searchCriteria.setLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                    // isLoadMoreUsed is read when the location returns, not when getBusinesses was
                    // called.
                    businessModel.getBusinesses(activity.searchCriteria, isLoadMoreUsed);
                }).addOnFailureListener(requireActivity(), e -> businessModel.getBusinesses(activity.searchCriteria, isLoadMoreUsed));
            } else {
                activity.searchCriteria.setLatLng(null);
                businessModel.getBusinesses(activity.searchCriteria, isLoadMoreUsed);
            }
        } else {
            activity.searchCriteria.setLatLng(null);
            businessModel.getBusinesses(activity.searchCriteria, isLoadMoreUsed);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the error text's visibility changes here; its text stays whatever was last set, and
        // the buttons are left as they are. The text hides only when services are on, permission
        // is granted and a network exists.
        if (Common.checkLocationServices(requireContext())) {
            if (Common.checkPermission(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.businessListTurnOnLocation, false)) {
                if (Common.isNetworkAvailable(requireContext())) {
                    errorMessage.setVisibility(View.GONE);
                } else {
                    errorMessage.setVisibility(View.VISIBLE);
                }
            } else {
                errorMessage.setVisibility(View.VISIBLE);
            }
        } else {
            errorMessage.setVisibility(View.VISIBLE);
        }
    }

    public void prepareBusinesses(List<Business> data, boolean isLoadMoreUsed) {
        Log.e("BusinessFragment", "prepareBusinesses call");
        // All view updates for a result are posted to the UI thread.
        requireActivity().runOnUiThread(() -> {
            // Any result, whether data, empty or a network failure, re-enables searching in the
            // activity and clears every loading indicator.
            activity.canSearch = true;
            refreshLayout.setRefreshing(false);
            loadMore.setVisibility(View.VISIBLE);
            activity.progressContainer.setVisibility(View.GONE);
            // The map fragment is fetched from the activity on every result; the map is updated
            // only once its googleMap exists, so results that arrive earlier skip the map.
            mapFragment = (MapFragment) activity.fragments.get(0);
            if (mapFragment.googleMap != null) {
                mapFragment.prepareMap(data, isLoadMoreUsed);
                mapFragment.showLoadMoreButton(true);
            }
            displayBusinesses(data);
        });
    }


    public void displayBusinesses(List<Business> data) {

        // hasMore is checked first, so when no pages remain both load-more buttons are hidden; the
        // network-failure branch below may show them again.
        if (!businessModel.hasMore) {
            // disable the load more button if there is no more result left
            loadMore.setVisibility(View.GONE);
            mapFragment.showLoadMoreButton(false);
        }
        // remove turn on location button
        turnOnLocation.setVisibility(View.GONE);
        // An empty list changes nothing else: the error text, try-again and the list keep their
        // previous state.
        if (data.size() > 0) {
            // A single item named exactly "internet not working" marks a failed fetch rather than
            // a business. During load more, the shown list is kept, the buttons return and a
            // dialog reports the failure; otherwise the inline error and try-again appear and the
            // received list is cleared in place before the adapter refreshes.
            if (data.get(0).getName().equals("internet not working") && data.size() == 1) {
                if (isLoadMoreUsed) {
                    loadMore.setVisibility(View.VISIBLE);
                    mapFragment.showLoadMoreButton(true);
                    // show Ok dialog box
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext());
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(getString(R.string.check_internet));
                    alertDialog.setPositiveButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss());
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                } else {
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(getString(R.string.check_internet));
                    tryAgain.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        data.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
                activity.progressContainer.setVisibility(View.GONE);
            } else if (data.get(0).getName().contains("Empty") && data.size() == 1) {
                // A single item whose name contains "Empty" marks a search with no results; the
                // adapter and the list are left untouched.
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(getString(R.string.no_business_found));
            } else {
                errorMessage.setVisibility(View.GONE);
                tryAgain.setVisibility(View.GONE);
                // The layout manager is set together with the adapter, on first creation only.
                if (adapter == null) {
                    adapter = new BusinessRecyclerViewAdapter(getContext(), data, mListener);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext()));
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener or attaching throws, so row callbacks always have a
        // receiver.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity; an adapter built
        // earlier still holds the value it was given.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Business item);
    }
}
