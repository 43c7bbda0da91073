/*
 * Small working replacement for the AwesomeValidation form library (no registry serves it): each
 * validation checks one view of an activity and shows its error string when the check fails.
 */
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}
