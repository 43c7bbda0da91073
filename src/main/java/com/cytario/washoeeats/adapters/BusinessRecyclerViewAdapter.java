/*
 * Binds Business objects to business_row views and turns a tap on a row into a call on a
 * Consumer<Business>. The public constructor wraps a BusinessFragment listener in that consumer.
 * The package-private constructor lets subclasses supply their own consumer. The list is held by
 * reference and read on every bind and count.
 */
package com.cytario.washoeeats.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.washoeeats.R;
import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.fragments.BusinessFragment;

import java.util.List;
import java.util.function.Consumer;

/**
 * Rows of businesses: status icon, name, address and distance. The list given is shown as it is,
 * so changes to it appear after notifyDataSetChanged. A tapped row's business goes to onClick.
 * FavoriteAdapter and MarkerBusinessAdapter show the same rows.
 */
public class BusinessRecyclerViewAdapter extends RecyclerView.Adapter<BusinessRecyclerViewAdapter.ViewHolder> {

    private final List<Business> businesses;
    private final Consumer<Business> onClick;

    /**
     * The listener is checked for null on each tap, not here, so a null listener is accepted and
     * its rows simply ignore taps.
     */
    public BusinessRecyclerViewAdapter(Context context, List<Business> businesses, BusinessFragment.OnListFragmentInteractionListener listener) {
        this(businesses, business -> {
            if (listener != null) {
                listener.onListFragmentInteraction(business);
            }
        });
    }

    /**
     * onClick is called in onBindViewHolder's tap handler without a null check, so callers must
     * pass a non-null consumer.
     */
    BusinessRecyclerViewAdapter(List<Business> businesses, Consumer<Business> onClick) {
        this.businesses = businesses;
        this.onClick = onClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.business_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Business business = businesses.get(position);
        holder.name.setText(business.getName());
        holder.address.setText(business.getAddress().getAbsoluteAddress());
        // "-" marks an unknown distance and is shown bare. Any other value is wrapped by
        // distance_miles; for example "5.53" becomes "5.53 mi", as the favorites test expects.
        holder.distance.setText(business.getDistance().equals("-") ? business.getDistance()
                : holder.itemView.getContext().getString(R.string.distance_miles, business.getDistance()));
        // Resource 0 means the business has no status icon.
        if (business.getStatusImageResource() != 0) {
            holder.statusIcon.setImageResource(business.getStatusImageResource());
        } else {
            // Holders are recycled, so the icon must be cleared. Otherwise a business with no
            // status shows the icon of the business the view held before.
            holder.statusIcon.setImageDrawable(null);
        }
        // The listener is replaced on every bind and captures this business, so a recycled view
        // reports the business it shows now.
        holder.itemView.setOnClickListener(v -> onClick.accept(business));
    }

    @Override
    public int getItemCount() {
        return businesses.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binds do not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView statusIcon;
        final TextView name;
        final TextView address;
        final TextView distance;

        ViewHolder(View view) {
            super(view);
            statusIcon = view.findViewById(R.id.status_icon);
            name = view.findViewById(R.id.name);
            address = view.findViewById(R.id.address);
            distance = view.findViewById(R.id.distance);
        }
    }
}
