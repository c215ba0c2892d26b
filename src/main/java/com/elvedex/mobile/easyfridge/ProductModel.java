package com.elvedex.mobile.easyfridge;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/* Manages the reading / writing of products */
class ProductModel {

    /* Reads products from database */
    Cursor readProductsFromDB(Activity activity) {

        ProductDbHelper mDbHelper = ProductDbHelper.getInstance(activity);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String[] projection = {
                Product._ID,
                Product.COLUMN_IMAGE_PATH,
                Product.COLUMN_EXPIRATION_DATE,
                Product.COLUMN_NAME,
                Product.COLUMN_AMOUNT
        };

        // Sort in ascending order of expiration date
        String sortOrder = Product.COLUMN_EXPIRATION_DATE + " ASC";
        // The expiration date is stored as text, so this is a string sort. It matches date order
        // only for the yyyy/MM/dd format.
        return db.query(Product.TABLE_NAME, projection,null,null,null,null,sortOrder);
    }

    /* Reads one product from database */
    Cursor readProductFromDB(long selectedItemId,Activity activity) {

        ProductDbHelper mDbHelper = ProductDbHelper.getInstance(activity);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // The id is concatenated as a long, so only digits can appear in the query.
        String selectQuery = "select * from "+ Product.TABLE_NAME + " where " +
                Product._ID + "=" + selectedItemId;

        return db.rawQuery(selectQuery,null);
    }

    /* Removes product from database */
    void deleteProductFromDB(long selectedItemId,Activity activity) {

        ProductDbHelper mDbHelper = ProductDbHelper.getInstance(activity);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Define 'where' part of query.
        String selection = Product._ID + " = ?";
// Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(selectedItemId)};
// Issue SQL statement.
        db.delete(Product.TABLE_NAME, selection, selectionArgs);

    }

    /* Inserts product to database */
    long insertProductInDB(ContentValues values,Activity activity) {

        ProductDbHelper mDbHelper = ProductDbHelper.getInstance(activity);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // SQLiteDatabase.insert returns the new row id, or -1 on failure.
        return db.insert(Product.TABLE_NAME, null, values);
    }

    /* Updates products in the database */
    int updateProductInDB(String id, ContentValues values,Activity activity){

        ProductDbHelper mDbHelper = ProductDbHelper.getInstance(activity);

        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Which row to update, based on the ID
        String selection = Product._ID + " = ?";
        String[] selectionArgs = {id};

        // Returns the number of rows changed, which is 0 if no row has this id.
        return db.update(
                Product.TABLE_NAME,
                values,
                selection,
                selectionArgs);

    }

}
