package com.elvedex.mobile.easyfridge;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/*
 * This fragment lets the users input the details of a new product: its expiration date, name and
 * amount of units, beside the picture just taken.
 */

public class AddProductFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Config.log("debug", "entered AddProductFragment:onCreateView");

        MainActivity activity = (MainActivity) getActivity();
        View activityView = inflater.inflate(R.layout.fragment_add_product, container, false);

        /* Show the last picture taken. */
        ImageView imageView = activityView.findViewById(R.id.productThumb);
        imageView.setImageBitmap(activity.getLastPicture());

        /* Show the expiration date the activity holds: today until the user picks one. */
        activity.dateText = activityView.findViewById(R.id.textView2);
        DatePickerFragment.showDate(activity);

        /* A new product starts with an empty name and amount. */
        activity.productName = activityView.findViewById(R.id.editText1);
        activity.productAmount = activityView.findViewById(R.id.editText2);

        return activityView;
    }
}
