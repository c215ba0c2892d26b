package com.elvedex.mobile.easyfridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that draws a shelf image under each row of items.
 */
public class MyGridView extends GridView
{
    private Bitmap background;
    private final Context context;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background = BitmapFactory.decodeResource(getResources(),
                R.drawable.shelf);
        this.context = context;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        int left = 0;
        // Rescaled on every draw to the view width and 40 px high.
        background = Bitmap.createScaledBitmap(background, getWidth(), 40, true);

        /* Draw a shelf under the first item of each row */
        for(int i = 0; i < getChildCount(); i+=getNumColumns())
        {


            // i steps by the column count, so it always points at the first child of a row. The
            // shelf is drawn 8 dp above that item's bottom.
            canvas.drawBitmap(background, left,
                    getChildAt(i).getBottom()- getPx(), null);

        }

        super.dispatchDraw(canvas);
    }

    /**
     * Converts 8 dp to pixels and rounds. For example, density 2.0 gives (int)(16 + 0.5) = 16.
     */
    private int getPx() {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (8 * scale + 0.5f);
    }
}
