package com.elvedex.mobile.easyfridge;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.util.GregorianCalendar;

/*
 * Date picker dialog for the expiration date. It opens on the date the activity holds, and the
 * picked date goes back into the activity.
 */

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        return new DatePickerDialog(activity, this, activity.year, activity.month, activity.day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        MainActivity activity = (MainActivity) getActivity();
        // month is zero-based, as saveProduct and updateProduct read it.
        activity.year = year;
        activity.month = month;
        activity.day = day;
        showDate(activity);
    }

    /* Shows the activity's day, month and year in its date text, in the device's date format */
    static void showDate(MainActivity activity) {
        GregorianCalendar gc = new GregorianCalendar(activity.year, activity.month, activity.day);
        activity.dateText.setText(DateFormat.getDateFormat(activity).format(gc.getTime()));
    }
}
