package com.elvedex.mobile.easyfridge;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Fills the fridge grid from the products cursor: one thumbnail of the product's photo per item.
 * The item id is the product's id.
 */
public class ImageAdapter extends BaseAdapter {

    private final Activity activity;
    private final Cursor products;
    /* Thumbnail size of about 100dp, so a large photo is not loaded whole */
    private final int thumbPx;

    ImageAdapter(Activity activity, Cursor products) {
        this.activity = activity;
        this.products = products;
        thumbPx = (int) (100 * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public int getCount() {
        return products.getCount();
    }

    /* Returns the path to the product's picture */
    @Override
    public Object getItem(int position) {
        products.moveToPosition(position);
        return products.getString(products.getColumnIndexOrThrow(Product.COLUMN_IMAGE_PATH));
    }

    @Override
    public long getItemId(int position) {
        products.moveToPosition(position);
        return products.getLong(products.getColumnIndexOrThrow(Product._ID));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View productView = convertView;
        if (productView == null) {
            productView = activity.getLayoutInflater().inflate(R.layout.product, parent, false);
        }
        ImageView thumb = productView.findViewById(R.id.productThumb);
        thumb.setImageBitmap(decodeSampledBitmapFromFile((String) getItem(position), thumbPx, thumbPx));
        return productView;
    }

    /**
     * Decodes the picture file scaled down by a power of two, as far as it stays at least
     * reqWidth x reqHeight.
     */
    static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First read only the size of the picture.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        while (options.outHeight / (inSampleSize * 2) >= reqHeight
                && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
