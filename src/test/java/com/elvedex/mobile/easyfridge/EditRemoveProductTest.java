/*
 * Robolectric tests for changing and removing stored products. Products are written straight into
 * the database with Fridge.store, and the fridge's context menu is then used to open the update
 * screen or to ask for removal. Each test checks both the database rows and what the grid or
 * container shows afterwards. The last test saves the activity's state while the camera is open
 * and delivers the photo to a new activity built from that state.
 */
package com.elvedex.mobile.easyfridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.util.Calendar;

/* Editing and removing products: the fridge's context menu, the update screen and the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class EditRemoveProductTest {

    /**
     * Positions of the items in the context menu: Edit first, Remove second.
     */
    private static final int EDIT = 0, REMOVE = 1;

    /* Long-presses the product at the position and chooses an item of its context menu */
    private static void choose(MainActivity activity, int position, int choice) {
        GridView grid = activity.findViewById(R.id.myGridView);
        // Plays a long press; Robolectric shows the context menu as a list dialog, and the item is
        // clicked in that dialog.
        assertTrue(grid.showContextMenuForChild(grid.getChildAt(position)));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
        Fridge.idle();
    }

    private static void answer(int button) {
        // Clicks a button of the newest alert dialog, e.g. BUTTON_POSITIVE to confirm a removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Fridge.idle();
    }

    private static Cursor row(MainActivity activity, long id) {
        // A cursor for one product id; moving to its first row lets callers read the columns
        // directly.
        Cursor row = new ProductModel().readProductFromDB(id, activity);
        row.moveToFirst();
        return row;
    }

    private static int count(MainActivity activity) {
        return new ProductModel().readProductsFromDB(activity).getCount();
    }

    @Test
    public void editChangesPhotoNameAmountAndDate() throws Exception {
        // Written straight into the database without going through the screens; the returned row
        // id is used to read the row back.
        long id = Fridge.store("Milk", "1", "2099/01/10");
        MainActivity activity = Fridge.start();
        Cursor before = row(activity, id);
        String oldPhoto = before.getString(before.getColumnIndex(Product.COLUMN_IMAGE_PATH));
        // The update screen opens with the product's name and amount already filled in.
        choose(activity, 0, EDIT);

        assertEquals("Milk", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
        assertEquals("1", ((EditText) activity.findViewById(R.id.editText2)).getText().toString());
        activity.findViewById(R.id.imageButton2).performClick(); // new photo
        // The new photo goes to a new file, so the stored path changes, as the first check below
        // asserts.
        Fridge.takePhoto(activity, 40, 30, ExifInterface.ORIENTATION_NORMAL);
        assertNotNull(((ImageView) activity.findViewById(R.id.productThumb)).getDrawable());
        ((EditText) activity.findViewById(R.id.editText1)).setText("Oat milk");
        ((EditText) activity.findViewById(R.id.editText2)).setText("2");
        Fridge.pickDate(activity, 2099, Calendar.MARCH, 4);
        // On the update screen button1 updates the row; on the add screen the same id means Next
        // product.
        activity.findViewById(R.id.button1).performClick(); // Update product
        Fridge.idle();

        Cursor row = row(activity, id);
        assertNotEquals(oldPhoto, row.getString(row.getColumnIndex(Product.COLUMN_IMAGE_PATH)));
        assertEquals("2099/03/04", row.getString(row.getColumnIndex(Product.COLUMN_EXPIRATION_DATE)));
        assertEquals("Oat milk", row.getString(row.getColumnIndex(Product.COLUMN_NAME)));
        assertEquals("2", row.getString(row.getColumnIndex(Product.COLUMN_AMOUNT)));
        assertEquals(activity.getString(R.string.product_updated), ShadowToast.getTextOfLatestToast());
        // Still one product, so the row was changed in place rather than inserted again.
        assertEquals(1, ((GridView) activity.findViewById(R.id.myGridView)).getChildCount());
    }

    @Test
    public void removeFromContextMenuAsksFirst() throws Exception {
        Fridge.store("Milk", "1", "2099/01/10");
        long eggs = Fridge.store("Eggs", "6", "2099/01/20");
        MainActivity activity = Fridge.start();

        choose(activity, 0, REMOVE);
        // Answering no keeps both products.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, count(activity));

        // Position 0 is Milk both times, the earlier expiry; once it is removed, Eggs moves to
        // position 0.
        choose(activity, 0, REMOVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count(activity));
        assertEquals(activity.getString(R.string.product_removed), ShadowToast.getTextOfLatestToast());
        GridView grid = activity.findViewById(R.id.myGridView);
        assertEquals(1, grid.getChildCount());
        assertEquals(eggs, grid.getItemIdAtPosition(0));
    }

    @Test
    public void updateScreenRemoveButtonAsksFirst() throws Exception {
        Fridge.store("Milk", "1", "2099/01/10");
        MainActivity activity = Fridge.start();
        choose(activity, 0, EDIT);

        // On the update screen button2 removes the product, after a confirmation.
        activity.findViewById(R.id.button2).performClick(); // Remove this product
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(activity));
        // Removing the last product brings back the empty fridge.
        assertNotNull(activity.findViewById(R.id.addFirstProductButton));

        // Back, taken as the platform's Activity.onBackPressed takes it: the back stack first.
        activity.getFragmentManager().popBackStackImmediate();
        // Exactly one view remains in the container, so popping the back stack does not leave the
        // update screen on top of the fridge.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void editGoesOnWhenTheAppWasKilledWhileTheCameraWasOpen() throws Exception {
        long id = Fridge.store("Milk", "1", "2099/01/10");
        MainActivity activity = Fridge.start();
        choose(activity, 0, EDIT);
        activity.findViewById(R.id.imageButton2).performClick(); // new photo
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The camera's file is written before the state is saved, as if the photo had been taken
        // while the app was gone.
        Fridge.writeJpeg(photo, 40, 30, ExifInterface.ORIENTATION_NORMAL);
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);

        // A new activity built from the saved bundle takes the place of the one the system killed.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        // The result reaches the new instance with the request code of the original capture.
        shadowOf(restored).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        Fridge.idle();
        // Only one screen is in the container, so the update screen is not stacked on top of a
        // copy of itself.
        assertEquals(1, ((ViewGroup) restored.findViewById(R.id.fragment_container)).getChildCount());
        assertEquals("Milk", ((EditText) restored.findViewById(R.id.editText1)).getText().toString());
        restored.findViewById(R.id.button1).performClick(); // Update product
        Fridge.idle();

        Cursor row = row(restored, id);
        // The photo path becomes the camera's output file, while the date, name and amount keep
        // their stored values.
        assertEquals(photo.getPath(), row.getString(row.getColumnIndex(Product.COLUMN_IMAGE_PATH)));
        assertEquals("2099/01/10", row.getString(row.getColumnIndex(Product.COLUMN_EXPIRATION_DATE)));
        assertEquals("Milk", row.getString(row.getColumnIndex(Product.COLUMN_NAME)));
        assertEquals("1", row.getString(row.getColumnIndex(Product.COLUMN_AMOUNT)));
    }
}
