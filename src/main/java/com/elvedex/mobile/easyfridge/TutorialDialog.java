/*
 * Shows a tutorial image in a dialog with no title and a transparent background, and closes the
 * dialog when the image is tapped. onCreateView inflates the layout, sets the picture and the
 * window look, and attaches a click listener that finds the dialog by its fragment tag and
 * dismisses it.
 */
package com.elvedex.mobile.easyfridge;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

/*
 * This dialog shows the tutorial image. Tapping the image dismisses the dialog.
 */

public class TutorialDialog extends DialogFragment {
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View dialog = null;
            
            try {
                dialog = inflater.inflate(R.layout.fragment_tutorial, container);
                
                /* Inflater of an image inside a view (xml layout). */
                ImageView mImageView = dialog.findViewById(R.id.imageView1);
                mImageView.setBackgroundResource(R.drawable.tutorial_my_fridge);
                
                /* Set dialog look to view's style */
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                // The transparent window background leaves only the image visible, without the
                // default dialog frame.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mImageView.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					FragmentManager fragmentManager = getFragmentManager();
    					// The lookup only finds this dialog if it was shown with the tag
    					// "fragment_tutorial"; otherwise the tap does nothing.
    					Fragment dialog = fragmentManager.findFragmentByTag("fragment_tutorial");
    					if (dialog instanceof TutorialDialog) {
    						((TutorialDialog) dialog).dismiss();
    					}
    				}
    			});
                

            } catch (Exception e) {
                Config.log("debug", e.getMessage());
                // Any setup failure discards the partly built view, so the dialog gets no content
                // view.
                dialog = null;
            }
            
        return dialog;
    }
}
