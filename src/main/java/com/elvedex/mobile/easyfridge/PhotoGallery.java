/*
 * Shows one stored product on its own screen. It reads the product id from the launching intent,
 * loads that row from the product table, and shows the picture sized to the display. It then fills
 * in two text lines: the remaining amount, and how many days are left until the expiration date,
 * each on a coloured, partly transparent background. The cursor and database stay open until the
 * end of onCreate, and both are closed there.
 */
package com.elvedex.mobile.easyfridge;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PhotoGallery extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        /* Extra key: the app package followed by ".ITEM_ID" */
        String message = intent.getStringExtra(PhotoGallery.class.getPackage().getName() + ".ITEM_ID");

        // The extra must hold a decimal integer, since Integer.valueOf throws on a null or
        // non-numeric string.
        int itemId = Integer.valueOf(message);
        Config.log("Debug","Received item id:"+itemId);

        setContentView(R.layout.activity_photo_gallery);

        /* Display “back” button in the action bar */
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Use a cursor to collect data
        ProductDbHelper productDbHelper =
                new ProductDbHelper(this);

        SQLiteDatabase db = productDbHelper.getReadableDatabase();

        // The id is joined into the SQL text as a number, so the query returns at most the one row
        // with that id.
        String query = "select * from " + Product.TABLE_NAME + " where " +
                Product._ID + "=" + itemId;

        Cursor c = db.rawQuery(query, null);
        // The getString calls below assume this moved onto a row, so an id with no row fails
        // there.
        c.moveToFirst();

        String path = c.getString(c.getColumnIndexOrThrow(Product.COLUMN_IMAGE_PATH));
        String amount = c.getString(c.getColumnIndexOrThrow(Product.COLUMN_AMOUNT));
        String name = c.getString(c.getColumnIndexOrThrow(Product.COLUMN_NAME));
        String expirationDateString = c.getString(c.getColumnIndexOrThrow(Product.COLUMN_EXPIRATION_DATE));

        /* Change title of the activity if product has a name */
        String strMsg = "", strFormat;
        String productName = getResources().getString(R.string.product);
        // matches("") is true only for the empty string, so any non-empty name replaces the
        // generic "product" title.
        if(!name.matches("")){
            productName = name;
        }
        setTitle(productName);

        Config.log("Debug", "cursor:" + c.toString());
        Config.log("Debug","path:"+path);
        // Get the dimensions of the display
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        /* Load picture */
        ImageView productView = findViewById(R.id.productView);

        // The display's pixel size is the decode target, so a large photo is sampled down to about
        // screen size.
        Bitmap bm = ImageAdapter.decodeSampledBitmapFromFile(path,width,height);
        productView.setImageBitmap(bm);

        // An empty amount leaves the amount view untouched, with no text or colours set.
        if(!amount.matches("")) {

            TextView textAmount = findViewById(R.id.amount);

            // Only the exact text "1" picks the singular message; any other value, such as "2" or
            // "1.5", is passed to the plural format as given.
            if(amount.matches("1")) {

                strFormat = getResources().getString(R.string.you_have_one_remaining_unit);
                strMsg = String.format(strFormat, productName);

            }
            else {


                strFormat = getResources().getString(R.string.you_have_x_remaining_units);
                strMsg = String.format(strFormat, amount, productName);

            }
            //Write body with String.format(text)
            textAmount.setText(strMsg);

            textAmount.setTextColor(ContextCompat.getColor(getBaseContext(),
                    R.color.white));
            textAmount.setBackgroundColor(ContextCompat.getColor(getBaseContext(),
                    R.color.circle_dark_blue));
            // An alpha of 196 out of 255 keeps the background partly see-through over the picture.
            textAmount.getBackground().setAlpha(196);
        }


        TextView textDaysBetween = findViewById(R.id.daysBetween);

        Calendar expirationDate = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        try {
            // The stored date must be in yyyy/MM/dd form; if parsing fails, the calendar keeps the
            // current moment it was created with.
            expirationDate.setTime(sdf.parse(expirationDateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        /* Calculate days remaining till expiration date */
        Calendar todayDate = new GregorianCalendar();
        todayDate.setTime(new Date());
        // Today comes first and the expiration date second, so a past date gives a negative count
        // here.
        long daysBetween = Utils.daysBetween(todayDate, expirationDate);

        /* Generate message to user depending on how many days remain till expiration date*/
        if(daysBetween < -1) {

            strFormat = getResources().getString(R.string.you_should_have_consumed_product_x_y_days_ago);
            strMsg = String.format(strFormat, productName, String.valueOf(Math.abs(daysBetween)));

            textDaysBetween.setBackgroundColor(ContextCompat.getColor(getBaseContext(),
                    R.color.soft_red));
            textDaysBetween.getBackground().setAlpha(196);
        }
        // The five ranges (below -1, -1, 0, 1, above 1) do not overlap and together cover every
        // value. For example, -3 takes the first branch and shows "3" through Math.abs.
        if(daysBetween == -1){

            strFormat = getResources().getString(R.string.you_should_have_consumed_product_x_yesterday);
            strMsg = String.format(strFormat, productName);
            textDaysBetween.setBackgroundColor(ContextCompat.getColor(getBaseContext(),
                    R.color.soft_red));
            textDaysBetween.getBackground().setAlpha(196);
        }

        if(daysBetween == 0) {

            strFormat = getResources().getString(R.string.you_should_consume_product_x_today);
            strMsg = String.format(strFormat, productName);
            textDaysBetween.setBackgroundColor(ContextCompat.getColor(getBaseContext(),
                    R.color.soft_yellow));
            textDaysBetween.getBackground().setAlpha(196);

        }

        if(daysBetween == 1) {

            strFormat = getResources().getString(R.string.you_should_consume_product_x_tomorrow_at_the_latest);
            strMsg = String.format(strFormat, productName);

            textDaysBetween.setBackgroundColor(ContextCompat.getColor(getBaseContext(),
                    R.color.circle_light_blue));
            textDaysBetween.getBackground().setAlpha(196);

        }

        if(daysBetween > 1) {

            strFormat = getResources().getString(R.string.you_should_consume_product_x_in_the_next_y_days);
            strMsg = String.format(strFormat, productName, String.valueOf(daysBetween));

            textDaysBetween.setBackgroundColor(ContextCompat.getColor(getBaseContext(),
                    R.color.circle_light_blue));
            textDaysBetween.getBackground().setAlpha(196);

        }

        textDaysBetween.setTextColor(ContextCompat.getColor(getBaseContext(),
                R.color.white));
        // strMsg always holds the text from one of the five branches here, because every count
        // falls into exactly one of them.
        textDaysBetween.setText(strMsg);

        db.close();
        c.close();



    }

}
