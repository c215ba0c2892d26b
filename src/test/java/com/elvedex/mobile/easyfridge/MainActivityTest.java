/*
 * Robolectric tests of MainActivity's fridge screen. An empty fridge shows the add-first-product
 * button, products appear in the grid ordered by expiry date, and recreating the activity leaves a
 * single child in its fragment container. Products are created with Fridge.store, and its returned
 * id is compared with the grid's item ids.
 */
package com.elvedex.mobile.easyfridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* The start: MainActivity, the manifest's launcher, on its fridge screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void emptyFridgeShowsItsAddButton() {
        MainActivity activity = Fridge.start();

        assertNotNull(activity.findViewById(R.id.addFirstProductButton));
        // When the add button is shown, the grid must be absent from the layout, not just empty.
        assertNull(activity.findViewById(R.id.myGridView));
    }

    @Test
    public void fridgeShowsProductsSoonerExpiryFirst() throws Exception {
        // Milk is stored first but expires later, so the order checked below can only come from
        // the dates, not from insertion order.
        long later = Fridge.store("Milk", "1", "2027/03/01");
        long sooner = Fridge.store("Eggs", "6", "2027/01/15");

        MainActivity activity = Fridge.start();

        GridView grid = activity.findViewById(R.id.myGridView);
        assertEquals(2, grid.getChildCount());
        assertEquals(sooner, grid.getItemIdAtPosition(0));
        assertEquals(later, grid.getItemIdAtPosition(1));
    }

    @Test
    public void rotationKeepsOneFridge() throws Exception {
        Fridge.store("Milk", "1", "2099/01/10");

        // recreate() stands in for a rotation; a count of one catches a fragment being added again
        // when the activity is created a second time.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();

        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
    }
}
