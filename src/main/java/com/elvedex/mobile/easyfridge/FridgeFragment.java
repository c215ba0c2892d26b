/*
 * Builds the fridge screen from a fresh products cursor each time its view is created. With no
 * rows it inflates the empty-fridge layout; otherwise it fills a grid through ImageAdapter, with
 * the column count read from shared preferences. The cursor is kept in a field because the adapter
 * reads it for every item, and onDestroyView closes it. The options menu starts a capture, shows
 * the tutorial, or stores a new column count and asks MainActivity to reset the fridge;
 * deleteProduct removes a row and resets it the same way.
 */
package com.elvedex.mobile.easyfridge;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

/*
 * The fridge: the products on shelves, sooner expiry first, or the empty fridge with its add
 * button. Tapping a product shows it in PhotoGallery; a long press offers to edit or remove it.
 */

public class FridgeFragment extends Fragment {

    /**
     * Column count used until a count has been stored in the preferences; FridgeMenuTest compares
     * against the current count rather than assuming this value.
     */
    private static final int DEFAULT_PRODUCTS_PER_LINE = 3;

    /**
     * Opened in onCreateView and read by ImageAdapter whenever the grid draws an item, so it has
     * to stay open while the view exists.
     */
    private Cursor products;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the platform does not call onCreateOptionsMenu or onOptionsItemSelected on
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Config.log("debug", "entered FridgeFragment:onCreateView");

        // Read again on every view creation, so the grid shows the rows as they are at this
        // moment.
        products = new ProductModel().readProductsFromDB(getActivity());
        // The empty layout gets no grid and no listeners, but the cursor is still kept in the
        // field so that onDestroyView closes it.
        if (products.getCount() == 0) {
            return inflater.inflate(R.layout.fragment_empty_fridge, container, false);
        }

        View fridgeView = inflater.inflate(R.layout.fragment_fridge, container, false);
        MyGridView gridView = fridgeView.findViewById(R.id.myGridView);
        // The stored count, e.g. the default 3, or whatever setProductsPerLine saved, which is
        // never below one.
        gridView.setNumColumns(getProductsPerLine());
        gridView.setAdapter(new ImageAdapter(getActivity(), products));
        // A long press on a grid item then opens the menu built in onCreateContextMenu.
        registerForContextMenu(gridView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /* Show the product, its amount and its days till expiration */
                Intent intent = new Intent(getActivity(), PhotoGallery.class);
                // The id is the adapter's item id, the product's _ID, sent as a String under the
                // key "com.elvedex.mobile.easyfridge.ITEM_ID", because PhotoGallery is in this
                // package.
                intent.putExtra(PhotoGallery.class.getPackage().getName() + ".ITEM_ID", String.valueOf(id));
                startActivity(intent);
            }
        });

        return fridgeView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed after the view is gone, so the adapter no longer reads it.
        products.close();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // MainActivity.onContextItemSelected handles the choice.
        getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fridge, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainActivity activity = (MainActivity) getActivity();

        switch (item.getItemId()) {
            case R.id.action_add_food:
                // Clears the activity's updating flag before starting the capture, so the result
                // is handled as a new product.
                activity.updating = false;
                activity.dispatchTakePictureIntent();
                return true;

            case R.id.action_help:
                // TutorialDialog looks itself up by this tag to close.
                new TutorialDialog().show(getFragmentManager(), "fragment_tutorial");
                return true;

            case R.id.action_view_smaller:
                // One more product per line makes each thumbnail smaller, e.g. 3 to 4 columns;
                // this path sets no upper bound.
                setProductsPerLine(getProductsPerLine() + 1);
                return true;

            case R.id.action_view_larger:
                // One fewer per line, e.g. 3 to 2; from 1 the request is 0, which
                // setProductsPerLine raises back to 1.
                setProductsPerLine(getProductsPerLine() - 1);
                return true;

            default:
                // Items not handled here go to the default handling, which reports them as not
                // consumed.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A single private preferences file; FridgeMenuTest writes the column count into the same file
     * and key.
     */
    private SharedPreferences getPreferences() {
        return getActivity().getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
    }

    private int getProductsPerLine() {
        return getPreferences().getInt(getString(R.string.preference_products_per_line_key),
                DEFAULT_PRODUCTS_PER_LINE);
    }

    /* Keeps the number of products per line, never fewer than one, and shows the fridge with it */
    private void setProductsPerLine(int productsPerLine) {
        // apply() writes to disk in the background, but it updates the in-memory value at once, so
        // the reset that follows already reads the new count.
        getPreferences().edit()
                .putInt(getString(R.string.preference_products_per_line_key), Math.max(1, productsPerLine))
                .apply();
        ((MainActivity) getActivity()).resetFridgeFragment();
    }

    /* Removes the product from the database and shows the fridge without it */
    void deleteProduct(long id) {
        MainActivity activity = (MainActivity) getActivity();
        new ProductModel().deleteProductFromDB(id, activity);
        Toast.makeText(activity, R.string.product_removed, Toast.LENGTH_SHORT).show();
        // The grid shown after the reset no longer holds the removed row, as the removal test
        // checks.
        activity.resetFridgeFragment();
    }
}
