/*
 * Builds a complaint form about the business selected in the activity's BusinessViewModel and
 * sends it as a plain-text email through the system chooser. onCreateView binds the views and sets
 * the title; onActivityCreated, which needs those bindings, fills in the business, defaults the
 * incident date and time to now, registers validation and wires the submit button. Submit runs the
 * validation, replaces blank optional fields with "--" and formats every value into the email body
 * string.
 */
package com.cytario.washoeeats.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.cytario.washoeeats.R;
import com.cytario.washoeeats.activities.DetailsActivity;
import com.cytario.washoeeats.datastructures.Business;
import com.cytario.washoeeats.viewmodels.BusinessViewModel;

import io.blackbox_vision.datetimepickeredittext.view.DatePickerInputEditText;
import io.blackbox_vision.datetimepickeredittext.view.TimePickerInputEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class FileComplaintFragment extends Fragment {

    DatePickerInputEditText incidentDate;

    TimePickerInputEditText incidentTime;

    EditText description;

    Button submit;

    TextView businessName;
    TextView businessAddress;
    TextView name;
    TextView contactNumber;
    TextView email;
    TextView note;

    /**
     * Takes no arguments; the business is read from the shared model, not passed in.
     */
    public static FileComplaintFragment newInstance() {
        return new FileComplaintFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_complaint_fragment, container, false);
        // The host must be a DetailsActivity or this cast throws ClassCastException.
        DetailsActivity activity = (DetailsActivity) requireActivity();
        activity.setTitle(getString(R.string.file_complaint));
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        incidentDate = view.findViewById(R.id.incident_date);
        incidentTime = view.findViewById(R.id.incident_time);
        submit = view.findViewById(R.id.submit);
        businessAddress = view.findViewById(R.id.business_address);
        businessName = view.findViewById(R.id.business_name);
        description = view.findViewById(R.id.description);
        name = view.findViewById(R.id.name);
        contactNumber = view.findViewById(R.id.contact_no);
        email = view.findViewById(R.id.email);
        note = view.findViewById(R.id.foodborne_complaint_note);
        return  view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BusinessViewModel businessViewModel = ViewModelProviders.of(requireActivity()).get(BusinessViewModel.class);
        // The selection must be non-null; this object is also captured by the submit handler, so a
        // later change to the selection does not reach this form.
        Business business = businessViewModel.getSelected().getValue();
        businessName.setText(business.getName());
        businessAddress.setText(business.getAddress().getAbsoluteAddress());
        incidentDate.setManager(requireFragmentManager());
        incidentTime.setManager(requireFragmentManager());
        incidentDate.setDate(Calendar.getInstance());
        incidentTime.setTime(Calendar.getInstance());

        SimpleDateFormat timeFormat = new SimpleDateFormat(getString(R.string.time_format), Locale.US);
        // The displayed text is set separately from the picker value, using the time_format
        // resource with the US locale so formatting does not vary with the device locale.
        incidentTime.setText(timeFormat.format(Calendar.getInstance().getTime()));

        // date format : month/day/year
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        incidentDate.setText(dateFormat.format(Calendar.getInstance().getTime()));

        // validate email and description fields
        AwesomeValidation awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // Wraps the platform email pattern P as (P)*, which also matches zero repetitions, so an
        // empty email field passes while non-empty text must match the pattern.
        StringBuilder regexp = new StringBuilder(Patterns.EMAIL_ADDRESS.toString());
        regexp.insert(0, "(");
        regexp.insert(regexp.length(), ")*");
        Pattern pattern = Pattern.compile(regexp.toString());
        awesomeValidation.addValidation(requireActivity(), R.id.email, pattern, R.string.invalid_email);
        // The description is required: the first callback passes only with at least one character,
        // the second shows the error on the field and focuses it, the third clears the error.
        awesomeValidation.addValidation(requireActivity(), R.id.description, holder -> {
            if (description.getText().length() > 0) {
                return true;
            } else {
                return false;
            }
        }, holder -> {
            TextView desc = (TextView) holder.getView();
            desc.setError(holder.getErrMsg());
            desc.requestFocus();
        }, holder -> {
            TextView desc = (TextView) holder.getView();
            desc.setError(null);
        }, R.string.description_required);

        // send email when user click submit button
        submit.setOnClickListener((View view) -> {
            // validate checks both rules, and nothing is sent unless all pass.
            if (awesomeValidation.validate()) {
                // The optional contact fields and the time go through getEmailString; the
                // description and date are used as typed.
                String nameText = getEmailString(name);
                String contactNumberText = getEmailString(contactNumber);
                String emailText = getEmailString(email);
                String incidentTimeText = getEmailString(incidentTime);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"complaints@county.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                // The eleven format arguments fill the email_body string in order: category label,
                // description, date, time, business name, street, city and state, the three
                // contact fields, and the business id; changing the order on either side
                // mismatches the body.
                emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.email_body), getString(R.string.food_establishment), description.getText(), incidentDate.getText(), incidentTimeText,  businessName.getText().toString(), business.getAddress().getStreetName(), business.getAddress().getCity() + " " + business.getAddress().getState(), nameText, contactNumberText, emailText, business.getId()));
                // The intent is a text/plain ACTION_SEND with a fixed recipient, and the chooser
                // lets the user pick the app that sends it.
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
            }

        });

        // make the link in the note section to be clickable
        note.setMovementMethod(LinkMovementMethod.getInstance());

    }
    /**
     * An empty field gives "--".
     */
    public String getEmailString(TextView field) {
        // Length is checked on the raw text, so a field holding only spaces is sent as it is, not
        // as "--".
        return field.getText().length() > 0 ? field.getText().toString() : "--";
    }



}
