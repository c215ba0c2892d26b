/*
 * Robolectric tests of PhotoGallery, the activity that shows one product. The item id reaches it
 * as a string extra, either from a tap in MainActivity's grid or from the show helper. The tests
 * check the title, picture, amount text, expiry message, message colours and the Up navigation
 * back to the fridge. Expiry dates are built relative to today with inDays, so the expected day
 * counts hold on whatever day the tests run.
 */
package com.elvedex.mobile.easyfridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/* Viewing a product: a tap in the fridge opens PhotoGallery with its picture and messages. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {

    /**
     * MainActivity puts this extra and PhotoGallery reads it; the id travels as a String, not a
     * long, so both sides must use that type.
     */
    private static final String ITEM_ID = "com.elvedex.mobile.easyfridge.ITEM_ID";

    private static String inDays(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        // Uses the same yyyy/MM/dd form as the fixed dates in MainActivityTest, in the default
        // time zone, so inDays(0) is today and inDays(-1) is yesterday.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date.getTime());
    }

    private static PhotoGallery show(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoGallery.class)
                .putExtra(ITEM_ID, String.valueOf(id));
        // setup() drives the activity through create, start and resume, so its views are filled in
        // before the helper returns.
        return Robolectric.buildActivity(PhotoGallery.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tapOnThumbnailShowsTheProductAndUpGoesBack() throws Exception {
        // Cheese expires later than Milk, so Milk sits at position 0 and the tap at that position
        // must carry Milk's id.
        Fridge.store("Cheese", "1", inDays(30));
        long milk = Fridge.store("Milk", "3", inDays(2));
        MainActivity fridge = Fridge.start();

        GridView grid = fridge.findViewById(R.id.myGridView);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        // Robolectric records the started intent instead of launching it, so the test builds
        // PhotoGallery from that same intent itself.
        Intent intent = shadowOf(fridge).getNextStartedActivity();
        assertEquals(String.valueOf(milk), intent.getStringExtra(ITEM_ID));

        PhotoGallery gallery = Robolectric.buildActivity(PhotoGallery.class, intent).setup().get();
        assertEquals("Milk", gallery.getTitle().toString());
        assertNotNull(((ImageView) gallery.findViewById(R.id.productView)).getDrawable());
        assertEquals("You have 3 remaining units of Milk", text(gallery, R.id.amount));
        assertEquals("You should consume Milk in the next 2 days", text(gallery, R.id.daysBetween));

        // Up is shown, and the system takes it to the manifest's parent: the fridge.
        assertTrue((gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(MainActivity.class.getName(), gallery.getParentActivityIntent().getComponent().getClassName());
        // The activity must report the home item as handled.
        assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
    }

    @Test
    public void expiryMessageAndColourFollowTheDaysLeft() throws Exception {
        // Three parallel arrays with one case per index: past days expect soft red, zero days
        // expects soft yellow and future days expect light blue. For example, index 0 stores a
        // date 3 days back and expects soft_red with "3 days ago".
        int[] days = {-3, -1, 0, 1, 5};
        int[] colours = {R.color.soft_red, R.color.soft_red, R.color.soft_yellow,
                R.color.circle_light_blue, R.color.circle_light_blue};
        String[] messages = {"You should have consumed Milk 3 days ago",
                "You should have consumed Milk yesterday", "You should consume Milk today",
                "You should consume Milk tomorrow at the latest", "You should consume Milk in the next 5 days"};
        for (int i = 0; i < days.length; i++) {
            // Each pass stores a new Milk with an empty amount and opens it directly by id,
            // bypassing the fridge screen.
            PhotoGallery gallery = show(Fridge.store("Milk", "", inDays(days[i])));
            TextView daysBetween = gallery.findViewById(R.id.daysBetween);

            assertEquals(messages[i], daysBetween.getText().toString());
            // Only the RGB bits are compared and alpha is masked off, so the same colour drawn
            // with any transparency still passes.
            assertEquals(gallery.getColor(colours[i]) & 0xFFFFFF,
                    ((ColorDrawable) daysBetween.getBackground()).getColor() & 0xFFFFFF);
            assertEquals(Color.WHITE, daysBetween.getCurrentTextColor());
        }
    }

    @Test
    public void singleUnitAndUnnamedProductMessages() throws Exception {
        // An amount of "1" switches the text to the singular "one remaining unit".
        PhotoGallery one = show(Fridge.store("Milk", "1", inDays(3)));
        assertEquals("You have one remaining unit of Milk", text(one, R.id.amount));

        // An empty name falls back to "Product" in both the title and the expiry message, while an
        // empty amount leaves the amount text blank.
        PhotoGallery unnamed = show(Fridge.store("", "", inDays(3)));
        assertEquals("Product", unnamed.getTitle().toString());
        assertEquals("", text(unnamed, R.id.amount));
        assertEquals("You should consume Product in the next 3 days", text(unnamed, R.id.daysBetween));
    }
}
