/*
 * Builds one mixed list of rows once, in the constructor. Each section is a heading string
 * followed by either its violations or a "no violation found" string, critical first, then
 * non-critical. Every row uses the same layout, and onBindViewHolder tells rows apart by their
 * runtime type.
 */
package com.cytario.washoeeats.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.washoeeats.R;
import com.cytario.washoeeats.datastructures.Violation;

import java.util.ArrayList;
import java.util.List;

/**
 * One list in two sections, critical then non-critical, each under its heading. A violation row
 * shows its code and description; an empty section shows that no violation was found.
 */
public class ViolationTypeAdapter extends RecyclerView.Adapter<ViolationTypeAdapter.ViewHolder> {

    /** Headings and "no violation" lines as Strings, the violations themselves as Violations. */
    private final List<Object> rows = new ArrayList<>();

    /**
     * Example: one critical and one non-critical violation give four rows (heading, violation,
     * heading, violation), as the details test counts. Two empty lists also give four rows, each
     * heading followed by its "none found" line.
     */
    public ViolationTypeAdapter(Context context, ArrayList<Violation> critical, ArrayList<Violation> nonCritical) {
        addSection(context.getString(R.string.critical_violations), critical, context);
        addSection(context.getString(R.string.non_critical), nonCritical, context);
    }

    private void addSection(String heading, ArrayList<Violation> violations, Context context) {
        rows.add(heading);
        // violations must not be null, since isEmpty is called on it directly.
        if (violations.isEmpty()) {
            rows.add(context.getString(R.string.no_violation_found));
        } else {
            rows.addAll(violations);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.violation_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof Violation) {
            holder.code.setText(((Violation) row).getCode());
            holder.description.setText(((Violation) row).getDescription());
            // Visibility must be restored here, because a recycled holder may last have shown a
            // heading with the description hidden.
            holder.description.setVisibility(View.VISIBLE);
        } else {
            // Any row that is not a Violation is cast to String, so rows may hold only these two
            // types.
            holder.code.setText((String) row);
            holder.description.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView code;
        final TextView description;

        ViewHolder(View view) {
            super(view);
            code = view.findViewById(R.id.code);
            description = view.findViewById(R.id.description);
        }
    }
}
