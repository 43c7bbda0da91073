/*
 * Shows the business selected in an activity-scoped BusinessViewModel: its name, status text and
 * address, buttons to dial and get directions, a map pin, an award banner, and buttons that swap
 * in the inspection history and complaint screens. After the view is filled it loads violations
 * one inspection at a time: getInspectionHistoryDetails takes the inspection at counter,
 * getViolations observes the ViolationViewModel result, files each matching violation into its
 * InspectionHistory and into the critical or non-critical list, then advances counter and calls
 * getInspectionHistoryDetails again until the last index. alertDialogShareDetails lets the user
 * share plain text with or without the per-inspection violations collected so far. Sharing and the
 * options menu read business, which is set in onActivityCreated.
 */
package com.cytario.washoeeats.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.cytario.washoeeats.Common;
import com.cytario.washoeeats.FavoriteManager;
import com.cytario.washoeeats.R;
import com.cytario.washoeeats.activities.DetailsActivity;
import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.datastructures.InspectionHistory;
import com.cytario.washoeeats.datastructures.Violation;
import com.cytario.washoeeats.viewmodels.BusinessViewModel;
import com.cytario.washoeeats.viewmodels.ViolationViewModel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class BusinessDetailFragment extends Fragment {

    SupportMapFragment map;
    Button inspectionHistory;
    Button fileComplaint;
    TextView name;
    TextView address;
    TextView phone;
    ImageButton call;
    ImageButton direction;
    ImageView statusIcon;
    TextView banner;

    /**
     * Set in onActivityCreated from the view model; null before that.
     */
    Business business;

    public static BusinessDetailFragment newInstance() {
        return new BusinessDetailFragment();
    }

    /**
     * Both violation lists are filled only by getViolations callbacks and read when sharing with
     * inspection history.
     */
    ArrayList<Violation> criticalViolations;
    ArrayList<Violation> nonCriticalViolations;
    /**
     * The business's own history list, not a copy, so violations added to its entries also show in
     * business.getInspectionHistory().
     */
    ArrayList<InspectionHistory> inspectionHistoryList;
    /**
     * Index into inspectionHistoryList of the inspection being fetched; only getViolations changes
     * it, by adding one.
     */
    private int counter = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.business_detail_fragment, container, false);
        // The host must be a DetailsActivity, otherwise this cast throws ClassCastException.
        DetailsActivity detailsActivity = (DetailsActivity) requireActivity();
        detailsActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        detailsActivity.setTitle(getString(R.string.business_details));

        // The map is a nested fragment in the inflated layout, so it is found through the child
        // fragment manager rather than the view.
        map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        inspectionHistory = view.findViewById(R.id.inspection_history);
        fileComplaint = view.findViewById(R.id.file_complaint);
        name = view.findViewById(R.id.name);
        address = view.findViewById(R.id.address);
        phone = view.findViewById(R.id.phone_number);
        call = view.findViewById(R.id.call_icon);
        direction = view.findViewById(R.id.direction_icon);
        statusIcon = view.findViewById(R.id.status_icon);
        banner = view.findViewById(R.id.banner);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getValue gives the current selection; if none was set before this screen opened,
        // business is null and the next line throws.
        business = ViewModelProviders.of(requireActivity())
                .get(BusinessViewModel.class)
                .getSelected()
                .getValue();

        if (business.isFoodSafetyAward()) {
            banner.setVisibility(View.VISIBLE);
        }


        //add the selected business data;
        name.setText(business.getName());


        // Status is matched ignoring case: pass, cond, closed, fail or failed each add a heading
        // and text, so "PASS" gets the pass text; any other status adds nothing and only the
        // address line is shown.
        StringBuilder details = new StringBuilder();
        if (business.getStatus().equalsIgnoreCase("pass")) {
            details.append("Rating Status Details:\n" + getString(R.string.text_pass_verbiage) + "\n");
        } else if (business.getStatus().equalsIgnoreCase("cond")) {
            details.append("Rating Status Details:\n" + getString(R.string.text_cond_pass_verbiage) + "\n");
        } else if (business.getStatus().equalsIgnoreCase("closed")) {
            details.append("Rating Status Details:\n" + getString(R.string.info_closed) + "\n");
        } else if (business.getStatus().equalsIgnoreCase("fail") || business.getStatus().equalsIgnoreCase("failed")) {
            details.append("Rating Status Details:\n" + getString(R.string.text_fail_verbiage) + "\n");
        }

        details.append("\nAddress: " + business.getAddress().getAbsoluteAddress() + "\n");
        address.setText(details);

        phone.setText(String.format(getString(R.string.call_label), business.getPhone()));
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
        call.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", business.getPhone(), null))));
        direction.setOnClickListener(v -> {
            // Create a Uri from an intent string. Use the result to create an Intent.
            Uri gmmIntentUri = Uri.parse("geo:?q=" + Uri.encode(business.getAddress().getAbsoluteAddress()));

            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            // Make the Intent explicit by setting the Google Maps package
            mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

            // Attempt to start an activity that can handle the Intent
            startActivity(mapIntent);
        });

        //load the map
        map.getMapAsync(googleMap -> {
            // Runs once the map is ready; the marker uses the business's own pin drawable and zoom
            // 18 gives a street-level view.
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            LatLng coordinates = new LatLng(business.getLat(), business.getLng());
            googleMap.addMarker(new MarkerOptions()
                    .position(coordinates)
                    .icon(BitmapDescriptorFactory.fromResource(business.getPinResource())));
            googleMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(coordinates, 18));
        });

        // Replacing the container with a back-stack entry lets Back return here; the four
        // animations are enter, exit, pop enter and pop exit.
        inspectionHistory.setOnClickListener(v -> requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .addToBackStack(null)
                .replace(R.id.container, InspectionHistoryFragment.newInstance())
                .commit());

        fileComplaint.setOnClickListener(v -> {

            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                    .addToBackStack(null)
                    .replace(R.id.container, FileComplaintFragment.newInstance())
                    .commit();
        });

        // Zero means no status image, so the icon is left as in the layout.
        if (business.getStatusImageResource() != 0) {
            statusIcon.setImageDrawable(requireActivity().getDrawable(business.getStatusImageResource()));
        }



        // load the violations only when none have been collected yet
        if ((criticalViolations == null || criticalViolations.isEmpty()) && (nonCriticalViolations == null || nonCriticalViolations.isEmpty())) {
            criticalViolations = new ArrayList<>();
            nonCriticalViolations = new ArrayList<>();
            inspectionHistoryList = business.getInspectionHistory();

            getInspectionHistoryDetails(); // fetch the violations inspection by inspection
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Item 0 of menu_fav is taken to be the favorite item; its icon is shown filled when the
        // business is a favorite.
        inflater.inflate(R.menu.menu_fav, menu);

        if (FavoriteManager.getInstance(requireContext()).isFavorite(business)) {
            menu.getItem(0).setIcon(R.drawable.fav_icon_filled);
        }
    }

    /**
     * Shares name, status block, address and phone as plain text through a chooser; inspection
     * data is left out.
     */
    private void shareBusinessDetails() {
        StringBuilder details = new StringBuilder();
        String sub = "Rating Status Details:\n";
        String phoneNumber = String.format(getString(R.string.call_label), business.getPhone());

        // Same status choice as in onActivityCreated; for an unknown status sub becomes "",
        // leaving an empty line between name and address.
        sub =
                business.getStatus().equalsIgnoreCase("pass") ? sub + getString(R.string.text_pass_verbiage) :
                        business.getStatus().equalsIgnoreCase("cond") ? sub + getString(R.string.text_cond_pass_verbiage) :
                                business.getStatus().equalsIgnoreCase("closed") ? sub + getString(R.string.info_closed) :
                                        business.getStatus().equalsIgnoreCase("fail") || business.getStatus().equalsIgnoreCase("failed") ? sub + getString(R.string.text_fail_verbiage) : "";


        String result = business.getName() + "\n" +
                sub + "\n" +
                business.getAddress().getAbsoluteAddress() + "\n" +
                phoneNumber;

        details.append(result + "\n");

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Share Business Details");
        share.putExtra(Intent.EXTRA_TEXT, details.toString());
        startActivity(Intent.createChooser(share, "Share via"));

    }

    /**
     * Builds the same text as shareBusinessDetails plus one block per inspection. Violations are
     * matched to an inspection by their date in server_format, as the fetch matched them, and only
     * those collected so far appear.
     */
    private void shareBusinessDetailsWithInspectionHistory() {
        StringBuilder details = new StringBuilder();
        String sub = "Rating Status Details:\n";
        String phoneNumber = String.format(getString(R.string.call_label), business.getPhone());

        sub =
                business.getStatus().equalsIgnoreCase("pass") ? sub + getString(R.string.text_pass_verbiage) :
                        business.getStatus().equalsIgnoreCase("cond") ? sub + getString(R.string.text_cond_pass_verbiage) :
                                business.getStatus().equalsIgnoreCase("closed") ? sub + getString(R.string.info_closed) :
                                        business.getStatus().equalsIgnoreCase("fail") || business.getStatus().equalsIgnoreCase("failed") ? sub + getString(R.string.text_fail_verbiage) : "";


        String result = business.getName() + "\n" +
                sub + "\n" +
                business.getAddress().getAbsoluteAddress() + "\n" +
                phoneNumber;

        details.append(result + "\n");

        // add inspection history
        ArrayList<InspectionHistory> inspectionHistories = business.getInspectionHistory();
        // Used to turn each violation's date text into the same server_format text that
        // getDateServer() returns, so the two can be compared as strings.
        SimpleDateFormat dateServerFormat = new SimpleDateFormat(getString(R.string.server_format), Locale.US);

        // With no inspections the shared text holds only the basic block.
        if (inspectionHistories != null && inspectionHistories.size() > 0) {
            details.append("\nInspection History:\n");

            for (InspectionHistory history : inspectionHistories) {

                details.append("Inspection Type: " + history.getType() + "\n");
                details.append("Permit # : " + history.getBusinessId() + "\n");
                details.append("Inspection Date : " + Common.getDateFormat(history.getDate()) + "\n");
                details.append("Score : " + history.getScore() + "\n");

                // add violations and ids

                List<Violation> criticals = criticalViolations.stream() //convert list to stream
                        .filter(c -> dateServerFormat.format(dateServerFormat.parse(c.getInspectionDate(), new ParsePosition(0))).equals(history.getDateServer()))
                        .collect(Collectors.toList());

                // criticals holds the critical violations whose date, parsed and formatted again
                // in server_format, equals this inspection's getDateServer().
                if (!criticals.isEmpty()) {

                    details.append(getString(R.string.critical_violations) + "\n");
                    for (Violation s : criticals) {
                        details.append(s.getCode() + "\n");
                        details.append(s.getDescription() + "\n");
                    }
                } else {
                    // Also printed when fetching has not reached this inspection yet or returned
                    // nothing, since only collected violations are searched.
                    details.append(getString(R.string.critical_violations) + " No violation found" + "\n");
                }

                List<Violation> nonCriticals = nonCriticalViolations.stream() //convert list to stream
                        .filter(c -> dateServerFormat.format(dateServerFormat.parse(c.getInspectionDate(), new ParsePosition(0))).equals(history.getDateServer()))
                        .collect(Collectors.toList());

                if (!nonCriticals.isEmpty()) {
                    details.append(getString(R.string.non_critical) + "\n");
                    for (Violation s : nonCriticals) {
                        details.append(s.getCode() + "\n");
                        details.append(s.getDescription() + "\n");
                    }
                } else {
                    details.append(getString(R.string.non_critical) + " No violation found" + "\n");
                }

                // A blank line separates one inspection block from the next.
                details.append("\n");
            }
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Share Business Details");
        share.putExtra(Intent.EXTRA_TEXT, details.toString());
        startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Fetches only the inspection at counter; with no network nothing is requested, so the chain
     * stops and counter stays where it is.
     */
    private void getInspectionHistoryDetails() {
        InspectionHistory history;
        if (inspectionHistoryList != null && !inspectionHistoryList.isEmpty()) {
            history = inspectionHistoryList.get(counter);
            if (Common.isNetworkAvailable(requireContext()))
                getViolations(history, inspectionHistoryList);
        }
    }

    /**
     * Each result from the observed data is filtered and filed, then the next inspection is
     * requested only after this one answered, so fetches run one after another, not in parallel.
     */
    private void getViolations(InspectionHistory requestedHistory, ArrayList<InspectionHistory> inspectionHistoryList) {
        ViolationViewModel viewModel = ViewModelProviders.of(requireActivity()).get(ViolationViewModel.class);
        viewModel.getViolations(business.getId(), requestedHistory).observe(this, violations -> {


            if (violations != null && violations.size() > 0) {
                // A first element with code "no internet" marks the batch as empty of data;
                // nothing is collected, but counter still advances below.
                if (!violations.get(0).getCode().equals("no internet")) {
                    for (int i = 0; i < violations.size(); i++) {
                        Violation violation = violations.get(i);

                        // Violations belonging to another business id are ignored.
                        if (business.getId().equals(violation.getBusinessId())) { //show violation only from downloaded business

                            String dateServer = null;
                            SimpleDateFormat dateServerFormat = new SimpleDateFormat(getString(R.string.server_format), Locale.US);
                            try {
                                // On a ParseException dateServer stays null;
                                // getInspectionHistoryByDate then finds no match and the violation
                                // is skipped.
                                dateServer = dateServerFormat.format(dateServerFormat.parse(violation.getInspectionDate()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            InspectionHistory history = getInspectionHistoryByDate(inspectionHistoryList, dateServer);
                            // A violation dated on none of the listed inspections is skipped.
                            if (history == null) {
                                continue;
                            }

                            // Compares the found inspection's date formatted in server_format with
                            // the violation's date before adding the violation to that inspection.
                            if ((dateServerFormat.format(history.getDate())).equals(dateServer)) {
                                history.addViolation(violation);
                            }
                            // The violation goes into exactly one of the two lists, by its
                            // critical flag.
                            if (history.getViolations().size() > 0) {
                                if (violation.isCritical()) {
                                    criticalViolations.add(violation);
                                }
                                if (!violation.isCritical()) {
                                    nonCriticalViolations.add(violation);
                                }
                                Log.e("criticalViolations.size()", "===> " + criticalViolations.size() );
                                Log.e("nonCriticalViolations.size()", "===> " + nonCriticalViolations.size());
                            }
                        }
                    }
                }
            }
            Log.e("Counter", "Counter ===> " + counter );
            // With three inspections counter runs 0, 1, 2: each answer below the last index adds
            // one and fetches the next, and the answer for index 2 ends the chain.
            if (counter != (inspectionHistoryList.size() - 1)) {
                counter++;
                getInspectionHistoryDetails();
            }
        });
    }

    /**
     * Returns the first inspection whose server date equals dateServer, or null if none does or
     * dateServer is null; with two inspections on one date, violations go to the earlier entry in
     * the list.
     */
    private InspectionHistory getInspectionHistoryByDate(ArrayList<InspectionHistory> list, String dateServer) {
        return list.stream()
                .filter(c -> c.getDateServer().equals(dateServer)).findFirst().orElse(null);
    }

    /**
     * No shares only the basic details, Yes adds the inspection history; each choice shares first,
     * then dismisses the dialog.
     */
    public void alertDialogShareDetails() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage("Do you want to share Inspection History details with this data ?");

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                shareBusinessDetails();
                dialogInterface.dismiss();
            }
        });

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                shareBusinessDetailsWithInspectionHistory();
                dialogInterface.dismiss();
            }
        });

        AlertDialog alert = alertDialog.create();
        // Back presses and outside taps do not close the dialog, so one of the two buttons must be
        // chosen.
        alert.setCancelable(false);
        alert.show();
    }
}
