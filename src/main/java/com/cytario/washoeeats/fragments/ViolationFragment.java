/*
 * Shows the violations found in one inspection of the business selected in the activity-scoped
 * BusinessViewModel, and lets the user share them as plain text. onActivityCreated fills the
 * header from the selected inspection history and colours the score. When a network is available,
 * it also observes ViolationViewModel for that business. Each violation in the result is attached
 * to the business's inspection histories by matching dates. The selected history's violations are
 * then split into critical and non-critical lists that feed ViolationTypeAdapter.
 * shareBusinessDetails reads the same header data and lists, so it reports no violations until the
 * observer has filled them.
 */
package com.cytario.washoeeats.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.washoeeats.Common;
import com.cytario.washoeeats.R;
import com.cytario.washoeeats.adapters.ViolationTypeAdapter;
import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.datastructures.InspectionHistory;
import com.cytario.washoeeats.datastructures.Violation;
import com.cytario.washoeeats.viewmodels.BusinessViewModel;
import com.cytario.washoeeats.viewmodels.ViolationViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ViolationFragment extends Fragment {
    RecyclerView recyclerView;
    TextView noViolationFound, errorMessage, type, permit, date, score;
    ProgressBar progressBar;
    ConstraintLayout layoutHeader;
    ImageView buttonShare;
    /**
     * Taken from BusinessViewModel in onActivityCreated. The share button and the observer both
     * read it, so sharing depends on onActivityCreated having run.
     */
    InspectionHistory inspectionHistory;
    /**
     * Null until the observer first splits a non-empty violation list; shareBusinessDetails treats
     * null the same as empty.
     */
    ArrayList<Violation> criticalViolations;
    ArrayList<Violation> nonCriticalViolations;
    public ViolationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_violation, container, false);
        recyclerView = rootView.findViewById(R.id.list);
        buttonShare = rootView.findViewById(R.id.share_button);

        requireActivity().setTitle(getString(R.string.violations));

        progressBar = rootView.findViewById(R.id.progress_circular);
        noViolationFound = rootView.findViewById(R.id.no_violation_found);
        layoutHeader = rootView.findViewById(R.id.layout_header);
        errorMessage = rootView.findViewById(R.id.error_message);

        //header views
        type = rootView.findViewById(R.id.inspection_type);
        permit = rootView.findViewById(R.id.permit_no_val);
        date = rootView.findViewById(R.id.inspection_date_val);
        score = rootView.findViewById(R.id.score_val);

        // Sharing reads inspectionHistory and the violation lists at tap time, so the text
        // reflects whatever the observer has loaded by then.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                shareBusinessDetails();
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Builds lines for the inspection type, permit, formatted date and score, then each list under
     * its heading with code and description per violation. A null or empty list becomes its
     * heading followed by "No violation found". The text goes to a chooser for a plain-text
     * ACTION_SEND.
     */
    private void shareBusinessDetails()
    {
        StringBuilder message = new StringBuilder();

        message.append("Inspection Type: " + inspectionHistory.getType() + "\n");
        message.append("Permit: " + inspectionHistory.getBusinessId() + "\n");
        // Uses the same Common.getDateFormat as the header, so the shared date matches the shown
        // one.
        message.append("Inspection Date: " + Common.getDateFormat(inspectionHistory.getDate()) + "\n");
        message.append("Score: " + inspectionHistory.getScore() + "\n");

        if(criticalViolations == null || criticalViolations.isEmpty())
        {
            message.append(getString(R.string.critical_violations) + " No violation found\n");
        }
        else
        {
            message.append(getString(R.string.critical_violations)+"\n");
            for (Violation violation : criticalViolations) {
                message.append(violation.getCode()+ "\n");
                message.append(violation.getDescription()+"\n");
            }
        }

        if(nonCriticalViolations == null || nonCriticalViolations.isEmpty())
        {
            message.append(getString(R.string.non_critical)+" No violation found\n");
        }
        else
        {
            message.append(getString(R.string.non_critical)+"\n");
            for (Violation violation : nonCriticalViolations) {
                message.append(violation.getCode()+ "\n");
                message.append(violation.getDescription()+"\n");
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share Business Details");
        intent.putExtra(Intent.EXTRA_TEXT, message.toString());
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so the business and inspection chosen on an earlier screen are
        // visible here.
        BusinessViewModel model = ViewModelProviders.of(requireActivity()).get(BusinessViewModel.class);
        Business business = model.getSelected().getValue();
        inspectionHistory = model.getSelectedInspectionHistory().getValue();
        // The header reads inspectionHistory without a null check, so a selected inspection must
        // exist before this fragment is shown; the later null test only guards the fetch.
        type.setText(inspectionHistory.getType());
        permit.setText(inspectionHistory.getBusinessId());
        date.setText(Common.getDateFormat(inspectionHistory.getDate()));
        score.setText(inspectionHistory.getScore());

        // Scores are matched ignoring case: pass is green, cond is yellow, and closed, fail or
        // failed are red. Any other value, an empty one included, is replaced by the text NO
        // VIOLATION FOUND on black.
        if(inspectionHistory.getScore().equalsIgnoreCase("pass"))
        {
            score.setBackgroundColor(getActivity().getColor(R.color.green));
        }
        else if(inspectionHistory.getScore().equalsIgnoreCase("cond"))
        {
            score.setBackgroundColor(getActivity().getColor(R.color.yellow));
        }
        else if(inspectionHistory.getScore().equalsIgnoreCase("closed"))
        {
            score.setBackgroundColor(getActivity().getColor(R.color.red));
        }
        else if(inspectionHistory.getScore().equalsIgnoreCase("fail") || inspectionHistory.getScore().equalsIgnoreCase("failed"))
        {
            score.setBackgroundColor(getActivity().getColor(R.color.red));
        }
        else
        {
            score.setText("NO VIOLATION FOUND");
            score.setBackgroundColor(getActivity().getColor(R.color.black));
        }
        // A null selected business skips the fetch, so this method changes neither the progress
        // bar nor the result views.
        if (inspectionHistory != null &&
                business != null) {
            // The selected history's violation list starts empty for each fetch, so what it holds
            // afterwards comes only from this result.
            inspectionHistory.setViolations(new ArrayList<>());
            if (Common.isNetworkAvailable(requireContext())) {
                ViolationViewModel violationViewModel = ViewModelProviders.of(requireActivity()).get(ViolationViewModel.class);
                // Tied to this fragment's view, so results arriving after the view is destroyed
                // are not delivered, and a new view does not add to an old view's observer.
                violationViewModel.getViolations(business.getId(), inspectionHistory).observe(getViewLifecycleOwner(), violations -> {
                    // The spinner hides on any delivered result, whether data or the failure
                    // marker.
                    progressBar.setVisibility(View.GONE);
                    if (violations != null && violations.size() > 0) {
                        // A first violation whose code is the string no internet is treated as the
                        // fetch's failure marker rather than data; the header is still shown
                        // further down.
                        if (violations.get(0).getCode().equals("no internet")) {
                            errorMessage.setText(getString(R.string.check_internet));
                            progressBar.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < violations.size(); i++) {
                                Violation violation = violations.get(i);
                                // Violations in the result that belong to other businesses are
                                // ignored.
                                if (business.getId().equals(violation.getBusinessId())) {
                                    //add to relative inspection history
                                    ArrayList<InspectionHistory> inspectionHistories = business.getInspectionHistory();
                                    for (int j = 0; j < inspectionHistories.size(); j++) {
                                        // Both dates go through the same server_format pattern:
                                        // the history's Date is formatted, and the violation's
                                        // string is parsed and formatted again, so only equal
                                        // strings in that pattern match. A string that fails to
                                        // parse leaves inspectionDate null, equals returns false,
                                        // and that violation joins no history.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.server_format), Locale.US);
                                        String businessDate = simpleDateFormat.format(business.getInspectionHistory().get(j).getDate());
                                        String inspectionDate = null;
                                        try {
                                            inspectionDate = simpleDateFormat.format(simpleDateFormat.parse(violation.getInspectionDate()));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        if (businessDate.equals(inspectionDate)) {
                                            // One violation can join several histories if they
                                            // share the same formatted date.
                                            business.getInspectionHistory().get(j).addViolation(violation);
                                        }
                                    }

                                    // For every history that now holds violations, the lists are
                                    // rebuilt from the selected inspectionHistory, not from
                                    // history b, so each pass yields the same split. Each pass
                                    // also sets a new adapter, so the lists and adapter left in
                                    // place come from the last pass.
                                    for (int b = 0; b < business.getInspectionHistory().size(); b++) {
                                        if (business.getInspectionHistory().get(b).getViolations().size() > 0) {
                                            //process violation list according to the type
                                            criticalViolations = new ArrayList<>();
                                            for (int v = 0; v < inspectionHistory.getViolations().size(); v++) {
                                                Violation selectedViolation = inspectionHistory.getViolations().get(v);
                                                // isCritical alone decides the list, so each
                                                // violation of the selected history lands in exactly
                                                // one of the two.
                                                if (selectedViolation.isCritical()) {
                                                    criticalViolations.add(selectedViolation);
                                                }
                                            }

                                            nonCriticalViolations = new ArrayList<>();
                                            for (int v = 0; v < inspectionHistory.getViolations().size(); v++) {
                                                Violation selectedViolation = inspectionHistory.getViolations().get(v);
                                                if (!selectedViolation.isCritical()) {
                                                    nonCriticalViolations.add(selectedViolation);
                                                }
                                            }

                                            ViolationTypeAdapter violationAdapter = new ViolationTypeAdapter(requireContext(), criticalViolations,nonCriticalViolations);

                                            recyclerView.setAdapter(violationAdapter);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // An empty or null result shows the no-violation text. Any non-empty result,
                    // including the "no internet" marker, shows the header.
                    if (violations == null || violations.size() == 0) {
                        noViolationFound.setVisibility(View.VISIBLE);
                    } else {
                        layoutHeader.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Without a network no fetch is made. The check-internet message replaces the
                // spinner, and the header and list stay as they were.
                errorMessage.setText(getString(R.string.check_internet));
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
