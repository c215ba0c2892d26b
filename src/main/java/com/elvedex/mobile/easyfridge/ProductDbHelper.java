/*
 * Opens the "Products.db" SQLite database at version 1 and creates its single product table the
 * first time it is opened. getInstance hands out one helper for each application context, so
 * callers share it instead of each opening their own.
 */
package com.elvedex.mobile.easyfridge;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates and opens the database that holds the product table.
 */
class ProductDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Products.db";

    /**
     * Replaced whenever a different application context is passed in, so that the helper never
     * outlives the application it was built for.
     */
    private static ProductDbHelper instance;
    private final Context appContext;

    /* Returns the helper shared by the whole application */
    static synchronized ProductDbHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new ProductDbHelper(appContext);
        }
        return instance;
    }

    public ProductDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except _ID is TEXT, so an amount and a date come back as strings, e.g. "2"
        // and "2099/02/03"; the INTEGER PRIMARY KEY _ID is the row id that insert returns.
        db.execSQL("CREATE TABLE " + Product.TABLE_NAME + " (" +
                Product._ID + " INTEGER PRIMARY KEY," +
                Product.COLUMN_IMAGE_PATH + " TEXT," +
                Product.COLUMN_EXPIRATION_DATE + " TEXT," +
                Product.COLUMN_NAME + " TEXT," +
                Product.COLUMN_AMOUNT + " TEXT)");
    }

    /**
     * The version is never raised, so this is not called; raising it would keep the old table
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is only one version of the schema so far.
    }
}
