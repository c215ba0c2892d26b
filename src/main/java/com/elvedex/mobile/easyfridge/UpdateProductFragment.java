package com.elvedex.mobile.easyfridge;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/*
 * This fragment allows the users to input product details, when they choose to add a new product or edit an existing one.
 * For example, new expiration date, product name, amount of units, etc.
 */

public class UpdateProductFragment extends Fragment {
	
    /* Thumbnail size of 100dp converted to pixels. */
    private int getPx() {
		Resources r = getResources();
		float px = 100.0f * r.getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel instead of truncating: a density
		// of 2.625 gives 262.5, which becomes 263.
		return (int)(px + 0.5f);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	Config.log("debug", "entered UpdateProductFragment:onCreateView");
        
        View activityView;
        
        MainActivity activity = (MainActivity) getActivity();
        Bitmap lastPicture = activity.getLastPicture();
        activityView = inflater.inflate(R.layout.fragment_update_product, container, false);
    	
        /* Show the last picture taken. */
        ImageView imageView = activityView.findViewById(R.id.productThumb);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.getPx(), this.getPx()); // A LinearLayout.LayoutParams is needed since this view is inside a linear layout.
        imageView.setLayoutParams(layoutParams);
     	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);	
     	imageView.setImageBitmap(lastPicture);
    	
     	activity.dateText = activityView.findViewById(R.id.textView2);
     	if (activity.dateString != null) {
     	
     		/* Display the stored expiration date formatted to the current device locale. */
	    	Date parsedDate = null;
	    	SimpleDateFormat dateFormatPattern_yyyy_MM_dd = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
	    	java.text.DateFormat dfLocale = DateFormat.getDateFormat(activity.getApplicationContext());
	    	// The cast requires the locale date format to be a SimpleDateFormat.
	    	String datePattern = ((SimpleDateFormat) dfLocale).toPattern(); // We get the date pattern of the localized device.
	    	try {
	    		// The stored string must match "yyyy/MM/dd". If parsing fails, the date text is
	    		// left unset, and day, month and year keep their previous values.
	    		parsedDate = dateFormatPattern_yyyy_MM_dd.parse(activity.dateString); // We convert the String to Date to then apply the system date format.
	    		// Order matters: the same formatter parses with "yyyy/MM/dd" first and only then
	    		// switches pattern, once for display and once for each field.
	    		dateFormatPattern_yyyy_MM_dd.applyPattern(datePattern); // We apply the date pattern to the date formatter.
	    		activity.dateText.setText(dateFormatPattern_yyyy_MM_dd.format(parsedDate));
	    		
	    		/* In case that the user edits the expiration date, we store day, month and year separately. */
	    		dateFormatPattern_yyyy_MM_dd.applyPattern("dd");
	    		activity.day = Integer.parseInt(dateFormatPattern_yyyy_MM_dd.format(parsedDate));
	    		dateFormatPattern_yyyy_MM_dd.applyPattern("MM");
	    		activity.month = Integer.parseInt(dateFormatPattern_yyyy_MM_dd.format(parsedDate)) - 1; // "MM" gives January as 1, while calendar months start at 0.
	    		dateFormatPattern_yyyy_MM_dd.applyPattern("yyyy");
	    		activity.year = Integer.parseInt(dateFormatPattern_yyyy_MM_dd.format(parsedDate));
	    			
	    	} catch (ParseException e) {
	    		e.printStackTrace();
	    	}
     	}
     	else { // No previous date was set, so the stored day, month and year are shown.
     		// This branch relies on year, month and day already holding a valid date, with month
     		// zero-based. It always shows "dd/MM/yyyy" rather than the device pattern.
     		GregorianCalendar gc = new GregorianCalendar(activity.year, activity.month, activity.day);
     		SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			fmt.setCalendar(gc);
			String dateFormatted = fmt.format(gc.getTime());
			activity.dateText.setText(dateFormatted);
     	}
     	
     	/* Create the EditText where the user writes the product name. Prepopulates product name EditText if it had a name. */
		activity.productName = activityView.findViewById(R.id.editText1);
		// A null name leaves the field as inflated; the amount below follows the same rule.
		if (activity.productNameString != null) {
			activity.productName.setText(activity.productNameString);
		}
     	
		/* Create the EditText where the user writes the amount of units left for the product. Prepopulates amount EditText if it had an amount. */
		activity.productAmount = activityView.findViewById(R.id.editText2);
		if (activity.productAmountString != null) {
			activity.productAmount.setText(activity.productAmountString);
		}
	  		
    	return activityView;
    }
}
