/*
 * Robolectric tests for the fridge's options menu, chosen as the action bar would choose it. Add
 * food must start a capture, and Help must show the tutorial, which a tap on its image closes. The
 * view size items must change the grid's column count, keep the new count for later launches, and
 * never go below one column.
 */
package com.elvedex.mobile.easyfridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.Window;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* The fridge's action bar menu: Add food, Help, View smaller and View larger. */
@RunWith(RobolectricTestRunner.class)
public class FridgeMenuTest {

    /* Chooses the item from the menu that the fridge shows in the action bar */
    private static void choose(MainActivity activity, int itemId) {
        // The options menu the activity last built, which includes the fridge fragment's items.
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(itemId);
        // The activity passes the item on to the fragment's onOptionsItemSelected; true means it
        // was handled.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
        Fridge.idle();
    }

    private static int columns(MainActivity activity) {
        return ((GridView) activity.findViewById(R.id.myGridView)).getNumColumns();
    }

    @Test
    public void addFoodStartsTheCapture() {
        MainActivity activity = Fridge.start();
        choose(activity, R.id.action_add_food);

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void helpShowsTheTutorialAndATapClosesIt() {
        MainActivity activity = Fridge.start();
        choose(activity, R.id.action_help);

        DialogFragment tutorial = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_tutorial");
        assertTrue(tutorial.getDialog().isShowing());
        // A tap on the tutorial image removes the dialog fragment.
        tutorial.getDialog().findViewById(R.id.imageView1).performClick();
        Fridge.idle();
        assertFalse(tutorial.isAdded());
    }

    @Test
    public void viewSmallerAddsAColumnThatStays() throws Exception {
        // A stored product makes the fridge show the grid rather than the empty layout.
        Fridge.store("Milk", "1", "2099/01/10");
        MainActivity activity = Fridge.start();
        int before = columns(activity);

        choose(activity, R.id.action_view_smaller);
        assertEquals(before + 1, columns(activity));
        // A fresh activity reads the same preference, so the new count persists.
        assertEquals(before + 1, columns(Fridge.start()));
    }

    @Test
    public void viewLargerNeverGoesBelowOneColumn() throws Exception {
        Fridge.store("Milk", "1", "2099/01/10");
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the activity started next reads 1.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putInt(app.getString(R.string.preference_products_per_line_key), 1).commit();
        MainActivity activity = Fridge.start();
        assertEquals(1, columns(activity));

        choose(activity, R.id.action_view_larger);
        // Going from 1 to 0 is raised back to 1 by setProductsPerLine.
        assertEquals(1, columns(activity));
    }
}
