package com.cytario.washoeeats.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.washoeeats.R;
import com.cytario.washoeeats.adapters.InspectionHistoryRecyclerViewAdapter;
import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.datastructures.InspectionHistory;
import com.cytario.washoeeats.viewmodels.BusinessViewModel;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class InspectionHistoryFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public InspectionHistoryFragment() {
    }

    public static InspectionHistoryFragment newInstance() {
        return new InspectionHistoryFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A business must already be selected. A null selection fails when its history is read.
        View view = inflater.inflate(R.layout.inspection_history_list, container, false);
        BusinessViewModel businessViewModel = ViewModelProviders.of(requireActivity()).get(BusinessViewModel.class);
        Business selected = businessViewModel.getSelected().getValue();
        requireActivity().setTitle(getString(R.string.inspection_history));
        // With no history, the message is shown and the list is left without an adapter.
        if (selected.getInspectionHistory().size() == 0) {
            TextView noHistory = view.findViewById(R.id.no_inspection_history);
            noHistory.setVisibility(View.VISIBLE);
        } else {
            RecyclerView recyclerView = view.findViewById(R.id.list);
            // The list's size does not change with its contents, so item updates need no
            // re-measure.
            recyclerView.setHasFixedSize(true);
            // onAttach runs before onCreateView, so the listener is already set here.
            recyclerView.setAdapter(new InspectionHistoryRecyclerViewAdapter(getContext(), selected.getInspectionHistory(), mListener));
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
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
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(InspectionHistory inspectionHistory);
    }
}
