/*
 * Stand-in for the datetimepicker-edittext library (no registry serves it): a text field that keeps
 * the picker's fragment manager and the value it is given; it opens no picker.
 */
package io.blackbox_vision.datetimepickeredittext.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

public class DatePickerInputEditText extends EditText {

    private FragmentManager manager;
    private Calendar date;

    public DatePickerInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setManager(FragmentManager manager) {
        this.manager = manager;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }
}
