package com.elvedex.mobile.easyfridge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Hosts the fridge list and swaps the add and update screens into fragment_container. It also
 * keeps the product being added or edited across camera round trips and fragment changes.
 */
public class MainActivity extends Activity {

    /*Main views */
    private FridgeFragment fridgeFrag;

    /* Product picture variables */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * The request code decides which screen opens after the camera returns: 1 opens the add
     * screen, 2 opens the update screen.
     */
    private static final int REQUEST_IMAGE_CAPTURE_UPDATE = 2;
    /**
     * onRequestPermissionsResult matches this code and then retries the capture.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 11;

    /**
     * Set before the camera starts, because the camera writes to this file and the result handler
     * reads it back. processPicture overwrites the same file, and this path is what gets stored in
     * the database.
     */
    private String lastPicturePath;
    private Bitmap lastPicture;

    /* Date picker variables */
    boolean updating = false;
    /**
     * day, month and year hold the chosen expiration date. month is zero-based, as Calendar.MONTH
     * returns it and GregorianCalendar expects it.
     */
    TextView dateText;
    String dateString;
    int day, month, year;

    /* Product name/amount variables */
    EditText productName, productAmount;
    /**
     * Filled from the selected row before the update screen opens.
     */
    String productNameString, productAmountString;

    /* id of the product to update / delete */
    private String productID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Config.log("debug","Entering");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fridge);

        /* Date variables initialization */
        final Calendar c = Calendar.getInstance();
        // The expiration date defaults to today until the user picks one.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        dateText = null;

        // The system may have ended this activity while the camera had the screen: take the
        // product being added or edited back from the saved state.
        if (savedInstanceState != null) {
            lastPicturePath = savedInstanceState.getString("lastPicturePath");
            productID = savedInstanceState.getString("productID");
            productNameString = savedInstanceState.getString("productNameString");
            productAmountString = savedInstanceState.getString("productAmountString");
            dateString = savedInstanceState.getString("dateString");
        }

        /* Fridge view initialization */
        fridgeFrag = new FridgeFragment();

        /* Send message to the fragment */
        fridgeFrag.setArguments(getIntent().getExtras());

        // The "fridgeFrag" tag lets showDeleteDialog find the live instance later.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        /* Add fridgeFrag fragment to main activity, unless the system restored the screens */
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.fragment_container, fridgeFrag, "fridgeFrag");
            fragmentTransaction.commit();
        }

        Config.log("Debug","Open fridge fragment");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lastPicturePath", lastPicturePath);
        outState.putString("productID", productID);
        outState.putString("productNameString", productNameString);
        outState.putString("productAmountString", productAmountString);
        outState.putString("dateString", dateString);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared helper instance that ProductModel also uses.
        ProductDbHelper mDbHelper = ProductDbHelper.getInstance(this);
        mDbHelper.close();

    }

    /* Replaces the fridge fragment with a new one - sometimes used to refresh its data */
    void resetFridgeFragment(){

        Config.log("MainActivity", "resetFridgeFragment");
        // A fresh instance re-reads the database, so new or changed rows appear. The tag stays the
        // same so lookups by tag still work.
        fridgeFrag = new FridgeFragment();

        /* Send message to the fragment */
        fridgeFrag.setArguments(getIntent().getExtras());

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        /* Add fridgeFrag fragment to main activity */
        fragmentTransaction.replace(R.id.fragment_container, fridgeFrag, "fridgeFrag");
        fragmentTransaction.commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /* Handles clicks to edit / delete a product in the context menu */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();


        switch (item.getItemId()) {
            case R.id.action_edit:
                Config.log("debug","edit: "+info.toString());
                ProductModel pM = new ProductModel();
                // Assumes a row with this id exists; moveToFirst is not checked.
                Cursor c = pM.readProductFromDB(info.id,this);
                c.moveToFirst();

                /* Get edited product data */

                /* Get path to picture file */
                lastPicturePath = c.getString(c.getColumnIndex(Product.COLUMN_IMAGE_PATH));
                // Keeps the stored picture in lastPicture so getLastPicture has one even if no new
                // photo is taken.
                lastPicture = BitmapFactory.decodeFile(lastPicturePath);

                /* Get expiration date from string and change format */
                dateString = c.getString(c.getColumnIndex(Product.COLUMN_EXPIRATION_DATE));

                /* Get amount of product */
                productAmountString = c.getString(c.getColumnIndex(Product.COLUMN_AMOUNT));

                /* Get name of product */
                productNameString = c.getString(c.getColumnIndex(Product.COLUMN_NAME));

                /* Get id of product */
                productID = c.getString(c.getColumnIndex(Product._ID));
                c.close();

                /* Open update product fragment with the new date */
                openUpdateProductFragment();
                // All fields above must be set before the update screen opens.
                break;

            case R.id.action_delete:
                Config.log("debug","delete: "+String.valueOf(info.id));
                showDeleteDialog(info.id);
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Returning true marks the menu event as handled.
        return true;

    }



    /* Displays a confirmation dialog to confirm removal of product */
    private void showDeleteDialog(final long itemId) {
        // The product is only removed from the positive button. Cancel just dismisses the dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        //Obtenim el text pel títol
        String title = getResources().getString(R.string.remove_confirmation_question);
        //Modifiquem l'objecte
        adb.setTitle(title);

        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                FragmentManager fragmentManager = getFragmentManager();
                // Looked up by tag because resetFridgeFragment may have replaced the instance this
                // field pointed to.
                fridgeFrag = (FridgeFragment) fragmentManager.findFragmentByTag("fridgeFrag");

                /* Remove item */
                fridgeFrag.deleteProduct(itemId);

            }
        });
        adb.setNegativeButton(R.string.cancel, null);
        adb.show();
    }

    public void addFirstProductButtonListener(View v){
        /* Open again the camera */
        updating = false;
        // false sends the camera result to the add screen.
        dispatchTakePictureIntent();
    }

    /**
     * Does nothing if no app handles image capture. If no file can be created, it asks for
     * permission or shows a toast, and returns without launching the camera.
     */
    void dispatchTakePictureIntent(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                if(photoFile == null){
                    checkPermissions();
                    return;
                }
                // Stored before launch; onActivityResult and saveProduct rely on it.
                lastPicturePath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Config.log("debug","Error occurred while creating the File");

            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(photoFile));
            // The request code is what carries the add/update choice back to onActivityResult.
            if(updating) startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE_UPDATE);
            else startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

        }
    }

    /* If photo cannot be taken, check permissions */
    private void checkPermissions() {

        // If permission is denied, it is requested and the capture is retried once granted.
        // Otherwise storage itself failed, so only a toast is shown.
        int permissionCheck =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
        }else {
            String toastText = getString(R.string.storage_not_available);
            Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed captures open neither screen.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

            /* Process last picture to correct possible errors during rotation */
            processPicture();

            Config.log("debug","photopath:"+lastPicturePath);
            openAddProductFragment();

        }

        if (requestCode == REQUEST_IMAGE_CAPTURE_UPDATE && resultCode == RESULT_OK){

            /* Process last picture to correct possible errors during rotation */
            processPicture();

            Config.log("debug","photopath:"+lastPicturePath);
            openUpdateProductFragment();

        }
    }

    /* Process the picture to correct possible rotation errors */
    private void processPicture() {

        Bitmap bmp;

        try {
            File f = new File(lastPicturePath);

            FileInputStream fi = new FileInputStream(f);
            bmp = BitmapFactory.decodeStream(fi, null, null);
            fi.close();

            ExifInterface exif = new ExifInterface(f.getPath());
            // A missing tag reads as normal, which matches no branch below, so no rotation is
            // applied.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                bmp = rotateImage(bmp, 90);

            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                bmp = rotateImage(bmp, 180);

            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                bmp = rotateImage(bmp, 270);

            } else if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {

                // An undefined orientation is treated like a 90-degree rotation.
                bmp = rotateImage(bmp, 90);
            }

            lastPicture = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                    null, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 40 out of 100 keeps the rewritten file small.
            lastPicture.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
            FileOutputStream fo;

            fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();

        }
        catch (IOException e) {

            Config.log("debug","Rotation issue: Error in setting image");
        }
        catch(OutOfMemoryError oom) {
            Config.log("debug","Rotation issue: Out of memory Error in setting image");
        }

    }

    /* Rotate the picture */
    private static Bitmap rotateImage(Bitmap source, float angle) {
        // Returns a new bitmap. For 90 and 270 degrees, width and height swap; for example,
        // 4000x3000 becomes 3000x4000.
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /* Opens a new (addProduct) view */
    private void openAddProductFragment() {

        // Re-inflates the layout, then replaces the container and pushes onto the back stack, so
        // Back returns to the previous screen.
        setContentView(R.layout.activity_fridge);

        AddProductFragment addProductFrag = new AddProductFragment();

        /* Send message to the fragment */
        addProductFrag.setArguments(getIntent().getExtras());

        FragmentManager fragmentManager = getFragmentManager();

        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, addProductFrag)
                .addToBackStack(null).commit();

        Config.log("Debug","Open add product fragment");
        Config.log("Debug","backstack elements:"+fragmentManager.getBackStackEntryCount());

    }

    /* Opens a new (updateProduct) view (for an already existing product) */
    private void openUpdateProductFragment() {

        // Same pattern as openAddProductFragment, so Back leaves the update screen.
        setContentView(R.layout.activity_fridge);

        UpdateProductFragment updateProductFrag = new UpdateProductFragment();

        /* Send message to the fragment */
        updateProductFrag.setArguments(getIntent().getExtras());

        FragmentManager fragmentManager = getFragmentManager();

        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, updateProductFrag)
                .addToBackStack(null).commit();

        Config.log("Debug","Open update product fragment");
        Config.log("Debug","backstack elements:"+fragmentManager.getBackStackEntryCount());

    }

    /**
     * Creates a uniquely named file such as JPEG_yyyyMMdd_HHmmss_<random digits>.jpg in the
     * external storage root. createTempFile adds the random part. Any exception is caught and
     * turns into null, which callers treat as "ask for permission".
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        File image;

        /* If sdCard is not available*/
        try {

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            String rootAppDir = Environment.getExternalStorageDirectory().toString();

            File storageDir = new File(rootAppDir);

            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
            return image;

        }catch(Exception e) {

            Config.log("debug",e.getMessage());
            return null;

        }

    }

    /* Returns the last picture */
    Bitmap getLastPicture(){
        return lastPicture;
    }


    /* Shows date picker */
    public void showDatePickerDialog(View v) {

        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");

    }

    /* Opens again the camera to retake the picture */
    public void repeatFirstPhoto(View v) {

        updating = false;
        dispatchTakePictureIntent();

    }

    /* Opens the camera to update the picture in a existing product */
    public void updatePhoto(View v) {

        updating = true;
        dispatchTakePictureIntent();
    }

    /* Add the product to the database */
    private void saveProduct() {
        /* Add product to DB*/

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();

        // Add image path
        values.put(Product.COLUMN_IMAGE_PATH, lastPicturePath);

        // Add expiration date to model
        GregorianCalendar gc = new GregorianCalendar(year, month, day);
        // Zero-padded yyyy/MM/dd makes string order match date order. readProductsFromDB's
        // ascending sort depends on this.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        fmt.setCalendar(gc);
        String dateFormatted = fmt.format(gc.getTime());

        values.put(Product.COLUMN_EXPIRATION_DATE, dateFormatted);

        /* Add name of the product */
        values.put(Product.COLUMN_NAME, productName.getText().toString());

        /* Add amount of product (text) */
        values.put(Product.COLUMN_AMOUNT, productAmount.getText().toString());

        /* Add values to model */
        /* Insert the new row, returning the primary key value of the new row */
        ProductModel pM = new ProductModel();
        long newRowId = pM.insertProductInDB(values,this);
        Config.log("debug","row inserted, with id: "+newRowId);

        FragmentManager fragmentManager = getFragmentManager();
        // Pops the add screen off the back stack.
        fragmentManager.popBackStack();
    }

    /* Update product in database */
    private void updateProduct(){

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();

        // Add image path
        values.put(Product.COLUMN_IMAGE_PATH, lastPicturePath);

        // Add expiration date to model
        GregorianCalendar gc = new GregorianCalendar(year, month, day);
        // Must use the same format as saveProduct; PhotoGallery parses it with this pattern.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        fmt.setCalendar(gc);
        String dateFormatted = fmt.format(gc.getTime());

        values.put(Product.COLUMN_EXPIRATION_DATE, dateFormatted);

        /* Add name of the product */
        values.put(Product.COLUMN_NAME, productName.getText().toString());

        /* Add amount of product (text) */
        values.put(Product.COLUMN_AMOUNT, productAmount.getText().toString());

        /* Add values to model */
        ProductModel pM = new ProductModel();

        // Which row to update, based on the ID
        int rowsAffected = pM.updateProductInDB(productID,values,this);
        Config.log("debug","number of rows updated: "+rowsAffected);

        FragmentManager fragmentManager = getFragmentManager();
        // Pops the update screen off the back stack.
        fragmentManager.popBackStack();
        String toastText = getString(R.string.product_updated);
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();

    }

    /* Save the current product to the database and return to main fridge */
    public void saveProductAndReturnToFridge(View view) {

        // Saves first, then shows the fridge. resetFridgeFragment then swaps in a fresh instance
        // so the new row is listed.
        saveProduct();

        /* Replace fragment with fridge fragment */
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fridgeFrag, "fridgeFrag");
        fragmentTransaction.commit();
        resetFridgeFragment();
    }

    /* Save the current product to the database and create a new one */
    public void saveProductAndAddAnotherProduct(View view) {
        // Saves, then goes straight back to the camera in add mode for the next product.
        saveProduct();

        updating = false;
        dispatchTakePictureIntent();
    }

    /* Update the current product in the database and return to main fridge */
    public void updateProductAndReturnToFridge(View view) {
        updateProduct();

        /* Replace fragment with fridge fragment */
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fridgeFrag, "fridgeFrag");
        fragmentTransaction.commit();
        resetFridgeFragment();

    }

    /* Remove the current product from the database and return to the main fridge */
    public void removeProductAndReturnToFridge(View view) {

        // The dialog does not block: the fridge is shown at once, and the delete runs later from
        // the dialog's Yes button. productID must be a decimal number.
        showDeleteDialog(Long.parseLong(productID));//delete product from database + reload fridge

        /* Replace fragment with fridge fragment */
        FragmentManager fragmentManager = getFragmentManager();
        // Pops the update screen off the back stack.
        fragmentManager.popBackStack();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fridgeFrag, "fridgeFrag");
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE:
                // Retries only if the first result is granted. The updating flag keeps its earlier
                // value, so the original add or update flow continues.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent();
                }
        }
    }
}
