/*
 * Helpers for the Robolectric tests. start registers an activity that answers ACTION_IMAGE_CAPTURE
 * before launching MainActivity. takePhoto then answers the pending capture by writing a JPEG with
 * an EXIF orientation into the requested output file and returning RESULT_OK. store inserts rows
 * directly through the shared ProductDbHelper, and pickDate drives the add and update screens'
 * date dialog. Each step that posts work to the main looper is followed by idle, so the assertions
 * see its effects.
 */
package com.elvedex.mobile.easyfridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/* Test helpers: the fridge started as the launcher starts it, a camera app, and stored products. */
final class Fridge {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private Fridge() {
    }

    /* Installs the camera app, then starts MainActivity */
    static MainActivity start() {
        // A camera activity registered in the package manager, matching ACTION_IMAGE_CAPTURE in
        // the default category, so that the capture intent has an activity to resolve to.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit intents are matched only by filters that include CATEGORY_DEFAULT.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(camera, capture);
        // setup() takes the activity through create, start and resume, as a launch does.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /* Plays the camera app: answers the pending capture with a real JPEG in its output file */
    static void takePhoto(MainActivity activity, int width, int height, int exifOrientation) throws IOException {
        // getNext removes the pending capture, so each call answers the next capture the app
        // starts.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes where EXTRA_OUTPUT asks; the result below carries no data, so the app has
        // to read the file.
        writeJpeg(new File(output.getPath()), width, height, exifOrientation);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Lets the fragment changes the result triggers run before the caller continues.
        idle();
    }

    static File writeJpeg(File file, int width, int height, int exifOrientation) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the requested size, compressed as JPEG at quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is written afterwards, because compress writes no EXIF data;
        // saveAttributes rewrites the file with the tag.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return file;
    }

    /* Stores a product row with a photo, as saveProduct does */
    static long store(String name, String amount, String expirationDate) throws IOException {
        File photo = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        ContentValues values = new ContentValues();
        // Orientation 1 is ExifInterface's ORIENTATION_NORMAL, so stored photos need no turning.
        values.put(Product.COLUMN_IMAGE_PATH, writeJpeg(photo, 40, 30, 1).getPath());
        values.put(Product.COLUMN_EXPIRATION_DATE, expirationDate);
        values.put(Product.COLUMN_NAME, name);
        values.put(Product.COLUMN_AMOUNT, amount);
        // Returns the new row id, or -1 if the insert failed.
        return ProductDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insert(Product.TABLE_NAME, null, values);
    }

    /* Picks a date in the screen's date picker */
    static void pickDate(MainActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.imageButton1).performClick();
        Fridge.idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // The month is zero-based, e.g. Calendar.MARCH is 2.
        picker.updateDate(year, month, day);
        // The OK button calls onDateSet, which stores the date in the activity and shows it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fridge.idle();
    }

    static void idle() {
        // Runs every task queued on the main looper, such as fragment transactions and dialog
        // dismissals.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
