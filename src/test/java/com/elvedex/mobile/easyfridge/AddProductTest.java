/*
 * Robolectric tests that drive MainActivity as a user would while adding products. The add button
 * starts a capture intent, Fridge.takePhoto plays the camera app, and the add screen's fields,
 * date picker and buttons store rows that the tests read back from the database. Other tests check
 * that an EXIF-rotated photo is rewritten upright, that a cancelled capture opens nothing, and
 * what happens when external storage is missing, both with and without the storage permission.
 */
package com.elvedex.mobile.easyfridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;
import java.util.Calendar;

/* Adding products: the camera, the add screen, its date picker and buttons, and storage. */
@RunWith(RobolectricTestRunner.class)
public class AddProductTest {

    @Test
    public void addsTwoProductsThroughTheScreens() throws Exception {
        MainActivity activity = Fridge.start();
        // Each test starts with no products, so the fridge shows the empty layout with its add
        // button.
        activity.findViewById(R.id.addFirstProductButton).performClick();
        Fridge.takePhoto(activity, 40, 30, ExifInterface.ORIENTATION_NORMAL);
        // Retaking the photo starts a second capture, which the next takePhoto answers; the count
        // of two rows at the end shows that the discarded photo adds no product.
        activity.findViewById(R.id.imageButton2).performClick(); // Repeat photo
        Fridge.takePhoto(activity, 40, 30, ExifInterface.ORIENTATION_NORMAL);

        ((EditText) activity.findViewById(R.id.editText1)).setText("Milk");
        ((EditText) activity.findViewById(R.id.editText2)).setText("2");
        // Calendar months are zero-based, so FEBRUARY (1) is stored as "2099/02/03".
        Fridge.pickDate(activity, 2099, Calendar.FEBRUARY, 3);
        // Stores Milk and starts the next capture at once.
        activity.findViewById(R.id.button1).performClick(); // Next product
        Fridge.idle();
        Fridge.takePhoto(activity, 40, 30, ExifInterface.ORIENTATION_NORMAL);
        assertEquals("", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
        // The second product keeps an empty name and amount but gets the same date, because the
        // picked date stays in the activity between products.
        activity.findViewById(R.id.button2).performClick(); // Finished!
        Fridge.idle();

        Cursor rows = new ProductModel().readProductsFromDB(activity);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        do {
            // Row order is not relied on; each row is told apart by its name.
            boolean named = rows.getString(rows.getColumnIndex(Product.COLUMN_NAME)).equals("Milk");
            assertEquals(named ? "2" : "", rows.getString(rows.getColumnIndex(Product.COLUMN_AMOUNT)));
            assertEquals("2099/02/03", rows.getString(rows.getColumnIndex(Product.COLUMN_EXPIRATION_DATE)));
            assertTrue(new File(rows.getString(rows.getColumnIndex(Product.COLUMN_IMAGE_PATH))).isFile());
        } while (rows.moveToNext());
        // The fridge now shows both products.
        assertEquals(2, ((GridView) activity.findViewById(R.id.myGridView)).getChildCount());
    }

    @Test
    public void photoTurnedByExifIsStoredUpright() throws Exception {
        MainActivity activity = Fridge.start();
        activity.findViewById(R.id.addFirstProductButton).performClick();
        // peek leaves the capture pending, so takePhoto can still answer it; this only takes the
        // output path the camera writes to.
        String path = ((Uri) shadowOf(activity).peekNextStartedActivityForResult().intent
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        Fridge.takePhoto(activity, 40, 30, ExifInterface.ORIENTATION_ROTATE_90);

        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        // A 40x30 photo tagged ROTATE_90 ends up 30 wide and 40 tall, so the app rewrote the
        // pixels upright.
        assertEquals(30, size.outWidth);
        assertEquals(40, size.outHeight);
    }

    @Test
    public void cancelledCaptureOpensNoScreen() {
        MainActivity activity = Fridge.start();
        activity.findViewById(R.id.addFirstProductButton).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // The capture is answered with RESULT_CANCELED and no data.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        Fridge.idle();

        assertNull(activity.findViewById(R.id.editText1));
    }

    @Test
    public void withoutStorageAsksForPermissionAndRetriesOnGrant() {
        MainActivity activity = Fridge.start();
        File storage = RuntimeEnvironment.getApplication().getExternalCacheDir();
        // Points external storage at a directory that does not exist, and the permission is not
        // held, so the app asks for it instead of starting the camera.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage.getPath(), "missing"));
        activity.findViewById(R.id.addFirstProductButton).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // getNext removes the permission request, so the later check sees the activity started
        // after the grant.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, // the permission request
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Storage is restored before the grant, so the retry finds somewhere to put the photo.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void withPermissionHeldMissingStorageIsToasted() {
        MainActivity activity = Fridge.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This time the permission is granted, so missing storage cannot be blamed on it.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/nonexistent/storage"));
        activity.findViewById(R.id.addFirstProductButton).performClick();

        // No request is made; the user is told by a toast instead.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(activity.getString(R.string.storage_not_available), ShadowToast.getTextOfLatestToast());
    }
}
