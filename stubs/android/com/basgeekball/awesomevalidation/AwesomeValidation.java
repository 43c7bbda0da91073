/*
 * Small working replacement for the AwesomeValidation form library (no registry serves it): each
 * validation checks one view of an activity and shows its error string when the check fails.
 */
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AwesomeValidation {

    private final List<Validation> validations = new ArrayList<>();

    public AwesomeValidation(ValidationStyle style) {
    }

    /** The view's whole text must match the pattern, else the view shows the error string. */
    public void addValidation(Activity activity, int viewId, Pattern pattern, int errMsgId) {
        addValidation(activity, viewId,
                holder -> pattern.matcher(holder.getView().getText()).matches(),
                holder -> holder.getView().setError(holder.getErrMsg()),
                holder -> holder.getView().setError(null), errMsgId);
    }

    public void addValidation(Activity activity, int viewId, Check check, Reaction onFail,
                              Reaction onPass, int errMsgId) {
        ValidationHolder holder = new ValidationHolder(activity.findViewById(viewId), activity.getString(errMsgId));
        validations.add(new Validation(holder, check, onFail, onPass));
    }

    /** Runs every validation in the order added; true only when all pass. */
    public boolean validate() {
        boolean valid = true;
        for (Validation validation : validations) {
            if (validation.check.isValid(validation.holder)) {
                validation.onPass.react(validation.holder);
            } else {
                validation.onFail.react(validation.holder);
                valid = false;
            }
        }
        return valid;
    }

    public interface Check {
        boolean isValid(ValidationHolder holder);
    }

    public interface Reaction {
        void react(ValidationHolder holder);
    }

    public static class ValidationHolder {

        private final EditText view;
        private final String errMsg;

        ValidationHolder(EditText view, String errMsg) {
            this.view = view;
            this.errMsg = errMsg;
        }

        public EditText getView() {
            return view;
        }

        public String getErrMsg() {
            return errMsg;
        }
    }

    private static class Validation {

        final ValidationHolder holder;
        final Check check;
        final Reaction onFail;
        final Reaction onPass;

        Validation(ValidationHolder holder, Check check, Reaction onFail, Reaction onPass) {
            this.holder = holder;
            this.check = check;
            this.onFail = onFail;
            this.onPass = onPass;
        }
    }
}
