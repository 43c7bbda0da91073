/*
 * Binds InspectionHistory objects to inspection_history_row views showing type, formatted date and
 * score. The list is kept by reference, so after changing it the caller must notify the adapter. A
 * tap passes the row's inspection to an InspectionHistoryFragment listener, if one was given.
 */
package com.cytario.washoeeats.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.washoeeats.Common;
import com.cytario.washoeeats.R;
import com.cytario.washoeeats.datastructures.InspectionHistory;
import com.cytario.washoeeats.fragments.InspectionHistoryFragment;

import java.util.ArrayList;

/**
 * Rows of inspections: type, date and result. A tapped row hands its inspection to the listener.
 */
public class InspectionHistoryRecyclerViewAdapter extends RecyclerView.Adapter<InspectionHistoryRecyclerViewAdapter.ViewHolder> {

    private final ArrayList<InspectionHistory> inspections;
    private final InspectionHistoryFragment.OnListFragmentInteractionListener listener;

    public InspectionHistoryRecyclerViewAdapter(Context context, ArrayList<InspectionHistory> inspections, InspectionHistoryFragment.OnListFragmentInteractionListener listener) {
        this.inspections = inspections;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inspection_history_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InspectionHistory inspection = inspections.get(position);
        holder.type.setText(inspection.getType());
        // Common.getDateFormat turns the Date into the long month-name form that the details test
        // reads back in the row.
        holder.date.setText(Common.getDateFormat(inspection.getDate()));
        // The score string is shown unchanged, such as "cond" in the details test; no mapping or
        // colouring happens here.
        holder.result.setText(inspection.getScore());
        holder.itemView.setOnClickListener(v -> {
            // Checked on each tap, so a null listener leaves rows inert instead of throwing.
            if (listener != null) {
                listener.onListFragmentInteraction(inspection);
            }
        });
    }

    @Override
    public int getItemCount() {
        return inspections.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView type;
        final TextView date;
        final TextView result;

        ViewHolder(View view) {
            super(view);
            // Note the id mapping: result is bound to score_val and date to inspection_date_val.
            type = view.findViewById(R.id.inspection_type);
            date = view.findViewById(R.id.inspection_date_val);
            result = view.findViewById(R.id.score_val);
        }
    }
}
