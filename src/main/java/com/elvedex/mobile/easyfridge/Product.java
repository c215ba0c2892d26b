/*
 * Gives the name of the product table and of its five columns, which are used when building
 * queries and row values.
 */
package com.elvedex.mobile.easyfridge;

import android.provider.BaseColumns;

abstract class Product implements BaseColumns {

    final static String TABLE_NAME = "product";
    final static String COLUMN_IMAGE_PATH = "imagePath";
    final static String COLUMN_EXPIRATION_DATE = "expirationDate";
    final static String COLUMN_NAME = "name";
    final static String COLUMN_AMOUNT = "amount";
    /**
     * This redeclaration makes Product._ID name the column "id" in place of the BaseColumns value.
     */
    final static String _ID = "id";
}
