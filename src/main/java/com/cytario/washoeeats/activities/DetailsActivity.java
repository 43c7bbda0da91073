/*
 * Shows one business and its inspection records. The Business arrives as the "business" intent
 * extra, is selected into an activity-scoped BusinessViewModel, and BusinessDetailFragment fills
 * the container. Picking an inspection history entry stores it in the same model and pushes a
 * ViolationFragment onto the back stack. Menu items either share through the detail fragment or
 * toggle the favorite, and leaving returns the business as the result under "favorite".
 */
package com.cytario.washoeeats.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.cytario.washoeeats.FavoriteManager;
import com.cytario.washoeeats.R;
import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.datastructures.InspectionHistory;
import com.cytario.washoeeats.fragments.BusinessDetailFragment;
import com.cytario.washoeeats.fragments.InspectionHistoryFragment;
import com.cytario.washoeeats.fragments.ViolationFragment;
import com.cytario.washoeeats.viewmodels.BusinessViewModel;

public class DetailsActivity extends AppCompatActivity implements InspectionHistoryFragment.OnListFragmentInteractionListener {

    Business business;
    BusinessDetailFragment businessDetailFragment;
    private BusinessViewModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_detail_activity);

        // On recreation the fragment manager restores the detail fragment, even from the back
        // stack; the field must hold that copy, whose menu calls back here.
        businessDetailFragment = savedInstanceState == null ? BusinessDetailFragment.newInstance()
                : (BusinessDetailFragment) getSupportFragmentManager().findFragmentByTag("details");

        // Only a first launch adds the fragment; commitNow attaches it synchronously, so it is in
        // place before the business is selected below.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, businessDetailFragment, "details")
                    .commitNow();
        }
        // The launching intent must carry a Serializable Business under "business", as
        // MainActivity.onListFragmentInteraction supplies.
        business = (Business) getIntent().getExtras().getSerializable("business");
        model = ViewModelProviders.of(this).get(BusinessViewModel.class);
        model.select(business);

        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                businessDetailFragment.alertDialogShareDetails();
                break;
            case R.id.fav:
                // Favorite state is read from the icon itself: drawables loaded from the same
                // resource share a constant state, so a filled icon means the business is a
                // favorite and gets removed, otherwise it gets added.
                if (item.getIcon().getConstantState().equals(getDrawable(R.drawable.fav_icon_filled).getConstantState())) {
                    item.setIcon(R.drawable.fav_icon);
                    FavoriteManager.getInstance(this).removeFavorite(business);
                } else {
                    item.setIcon(R.drawable.fav_icon_filled);
                    FavoriteManager.getInstance(this).addFavorite(business);
                }
                break;
            default:
                // Any other item, such as the home arrow, acts as back: with no pushed fragment it
                // leaves through onBackPressed, otherwise it pops the violation screen back to the
                // details.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    onBackPressed();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, getIntent().putExtra("favorite", business));
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public void onListFragmentInteraction(InspectionHistory item) {

        model.selectInspectionHistory(item);

        // The four animations cover enter, exit and their reverse on pop; addToBackStack is what
        // lets the default menu branch and the back key return to the details.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .addToBackStack(null)
                .replace(R.id.container, new ViolationFragment())
                .commit();
    }
}
