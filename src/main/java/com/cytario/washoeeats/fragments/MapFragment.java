/*
 * Shows businesses as pins on a Google map inside the main activity. When the asynchronous map
 * callback has stored googleMap, prepareMap clears the map and sorts a list of businesses by
 * latitude. It groups neighbours that share a latitude into one pin per group through
 * addMultipleBusinessMarker, then fits the camera to every point it placed. Tapping a pin opens a
 * dialog listing every business at that latitude, and tapping its info window opens
 * DetailsActivity for the tagged business. The load more button hands the request to the
 * BusinessFragment at index 1 of the activity's fragment list, and the host activity supplies the
 * listener passed to the dialog's adapter.
 */
package com.cytario.washoeeats.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.washoeeats.Common;
import com.cytario.washoeeats.R;
import com.cytario.washoeeats.activities.DetailsActivity;
import com.cytario.washoeeats.activities.MainActivity;
import com.cytario.washoeeats.adapters.MarkerBusinessAdapter;
import com.cytario.washoeeats.datastructures.Business;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapFragment extends Fragment {

    /**
     * Null until the getMapAsync callback runs. prepareMap calls it without a null check, so
     * prepareMap may only run after the map is ready.
     */
    public GoogleMap googleMap;
    SupportMapFragment map;
    Button loadMore;
    MainActivity activity;
    /**
     * Last known device position, filled later by setMapToCurrentLocation's success listener. It
     * stays null if permission was missing or no fix came back, and prepareMap then has no
     * fallback point for the camera.
     */
    LatLng currentLocation;
    /**
     * Replaced on every prepareMap call, so the camera bounds cover only points from the latest
     * list.
     */
    LatLngBounds.Builder latLngBuilder;
    /**
     * Set in onAttach and cleared in onDetach; it is handed to each marker dialog's adapter.
     */
    private OnListFragmentInteractionListener mListener;
    private boolean isLoadMoreUsed;
    /**
     * Reset to 0 at the start of prepareMap, so the marker loop always begins at the first item;
     * it is set to the last index when a run ends.
     */
    int offset = 0;
    public MapFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);

        // The map is a child fragment of this one, so it is found through the child fragment
        // manager, not the activity's.
        map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        loadMore = rootView.findViewById(R.id.load_more_button);
        isLoadMoreUsed = false;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast is needed because the load more button reaches BusinessFragment through
        // MainActivity's fragments list.
        activity = (MainActivity) requireActivity();
        // The map loads asynchronously. Location setup waits for this callback so that
        // setMyLocationEnabled has a map to act on.
        map.getMapAsync(googleMap -> {
            this.googleMap = googleMap;
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            setMapToCurrentLocation();
        });

        // The loading itself is done by the BusinessFragment at index 1 of the activity's fragment
        // list; this fragment only forwards the tap.
        loadMore.setOnClickListener(view -> {
            ((BusinessFragment) activity.fragments.get(1)).callLoadMoreFromMap();
        });
    }

    //show or hide load more button
    public void showLoadMoreButton(boolean status) {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        if (status) {
            loadMore.setVisibility(View.VISIBLE);
        } else {
            loadMore.setVisibility(View.GONE);
        }
    }
    /**
     * Asks for the last known location only when fine location permission is granted, checked
     * through Common.checkPermission with request code 1. The fix arrives later through the
     * success listener, so currentLocation is not yet set when this method returns. The
     * my-location layer is switched on only if the map is already ready.
     */
    public void setMapToCurrentLocation() {
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity());
        if (Common.checkPermission(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1, false)) {
            fusedLocationClient.getLastLocation().addOnSuccessListener(requireActivity(), location -> {
                // getLastLocation can succeed with a null location when the device has no recent
                // fix; currentLocation then keeps its earlier value.
                if (location != null) {
                    currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                }
            });
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * Redraws all markers for visibleItems. It needs at least one item, because the first is read
     * for the placeholder check, and it needs googleMap to be ready.
     */
    public void prepareMap(List<Business> visibleItems, boolean isLoadMore) {
        offset = 0;

        //remove all marker
        googleMap.clear();

        latLngBuilder = new LatLngBounds.Builder();

        // When the first item is the "Empty" placeholder, the camera bounds fall back to the
        // user's location, if one is known.
        if (visibleItems.get(0).getName().equalsIgnoreCase("Empty")) {
            if (currentLocation != null) {
                latLngBuilder.include(currentLocation);
            }
        }
        // The list is written out and read back under the key R.string.clone_business_map_key. The
        // returned list, not visibleItems, is what gets sorted, drawn and later scanned by the
        // marker click handler.
        String cloneStoreName = getString(R.string.clone_business_map_key);
        Common.serializeObject(requireContext(),cloneStoreName, visibleItems);
        List<Business> adapterItems = (List<Business>) Common.deserializeObject(requireContext(), cloneStoreName, visibleItems);
        if (adapterItems != null && adapterItems.size() > 0) {

            //sort all items by latitude.
            Collections.sort(adapterItems, (o1, o2) -> Double.toString(o1.getLat()).compareTo(Double.toString(o2.getLat())));

            // The sort compares latitudes as strings. Equal latitudes give equal strings, so
            // businesses sharing one end up side by side, which the grouping below relies on.
            // Different values are ordered by character: 39.5 comes before 9.5 because '3'
            // precedes '9', and 0.0 comes before 39.x. multiItem holds the current run of equal
            // latitudes, and the click handler later reuses it.
            final ArrayList<Business> multiItem = new ArrayList<>();
            // previous starts at the first item, so the first item opens the first group.
            Business current, previous = adapterItems.get(0);

            //start adding marker from offset
            for (int i = offset; i < adapterItems.size(); i++) {
                current = adapterItems.get(i);

                LatLng latLng = new LatLng(current.getLat(), current.getLng());
                // A latitude that prints as 0.0 marks a business without coordinates. It is left
                // out of the bounds and out of every group.
                if (!Double.toString(latLng.latitude).equals("0.0")) {
                    latLngBuilder.include(latLng);
                    // Grouping tests latitude only, so two businesses at the same latitude but
                    // different longitudes share one group and one pin.
                    if (current.getLat() == previous.getLat()) {
                        multiItem.add(adapterItems.get(i));
                    } else {
                        // The latitude changed, so the finished group becomes one marker and
                        // current opens the next group. The group is empty when previous has no
                        // coordinates, as items without them sort first.
                        if (multiItem.size() > 0) {
                            addMultipleBusinessMarker(multiItem);
                        }
                        multiItem.clear();
                        multiItem.add(current);
                        previous = current;
                    }
                }
                // This runs on each pass of the loop, and each call replaces the map's single
                // info-window listener with the same handler. The handler opens DetailsActivity
                // for the Business stored as the marker's tag, using a slide transition.
                googleMap.setOnInfoWindowClickListener(marker -> {
                    Intent intent = new Intent(requireActivity(), DetailsActivity.class).putExtra("business",(Business)marker.getTag());
                    startActivity(intent);
                    requireActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                });
                // On a pin tap, multiItem is refilled with every item whose latitude equals the
                // tapped business's, found by scanning the whole sorted list, and the items are
                // shown in a dialog. Returning false lets the map also run its default action of
                // centring on the marker and opening its info window.
                googleMap.setOnMarkerClickListener(marker -> {
                    Business business = (Business) marker.getTag();
                    multiItem.clear();
                    for (int x = 0; x < adapterItems.size(); x++) {
                        if (business.getLat() == adapterItems.get(x).getLat()) {
                            multiItem.add(adapterItems.get(x));
                        }
                    }
                    AlertDialog.Builder b = new AlertDialog.Builder(getContext());
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.marker_business_list, null);
                    RecyclerView listView = view.findViewById(R.id.list);
                    listView.setLayoutManager(new LinearLayoutManager(getContext()));
                    b.setTitle(getString(R.string.business_list));
                    b.setView(view);
                    AlertDialog dialog = b.create();
                    dialog.show();
                    // The adapter is attached after show() and is given multiItem itself, so the
                    // dialog lists what the scan just collected.
                    listView.setAdapter(new MarkerBusinessAdapter(multiItem,mListener));
                    return false;
                });

            }

            //in case there are items still pending that needs add to map
            //below line of code is meant for handling just one marker,because the above loop create marker after got new items instead of this first one
            if (multiItem.size() > 0) {
                addMultipleBusinessMarker(multiItem);
                multiItem.clear();
            }
            try {
                // Pads the bounds by 50 pixels. build() throws IllegalStateException when no point
                // was included, for example when every item lacks coordinates and no current
                // location was added. The catch then leaves the camera where it was.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), 50);
                googleMap.animateCamera(cameraUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Records the index of the last item; the next call resets offset to 0 before using
            // it.
            offset = adapterItems.size() - 1;
        }
    }


    /**
     * Turns one group into a single marker. Its icon is the map_pin layout rendered to a bitmap,
     * showing the group size as a count. The pin image comes from the first business and switches
     * to pin_multi when any two neighbouring items differ in status image. Statuses A, A, B give
     * the count 3 and the multi pin.
     */
    private void addMultipleBusinessMarker(ArrayList<Business> listItems) {
        IconGenerator iconFactory = new IconGenerator(requireContext());
        @SuppressLint("InflateParams") View iconView = LayoutInflater.from(requireContext()).inflate(R.layout.map_pin, null);
        Business business = listItems.get(0);

        ImageView pin = iconView.findViewById(R.id.pin);
        TextView textView = iconView.findViewById(R.id.pin_count);
        textView.setText(Integer.toString(listItems.size()));

        iconFactory.setContentView(iconView);
        iconFactory.setBackground(new ColorDrawable(Color.TRANSPARENT));

        pin.setImageResource(business.getPinResource());
        if (listItems.size() > 1) {
            for (int i=0;i<listItems.size()-1;i++){
                business = listItems.get(i);
                if (business.getStatusImageResource() != listItems.get(i+1).getStatusImageResource()) {
                    pin.setImageResource(R.drawable.pin_multi);
                }
            }
        }

        // makeIcon renders the view handed over above in its current state, so the count and pin
        // image set earlier all appear in the bitmap.
        BitmapDescriptor iconBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon());
        // business is the last item the loop read: item 0 for a one-item group, otherwise the
        // second-to-last item. Its position places the marker, and it becomes the tag the click
        // handlers read.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(business.getLat(), business.getLng()))
                .icon(iconBitmapDescriptor);
        googleMap.addMarker(markerOptions).setTag(business);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is checked against BusinessFragment's listener interface and then cast to this
        // class's interface. A host that fails the check stops the attach with a RuntimeException.
        if (context instanceof BusinessFragment.OnListFragmentInteractionListener) {
            mListener = (MapFragment.OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback the host activity implements; it is passed on to MarkerBusinessAdapter for the
     * marker dialog.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Business business);
    }

}
