/*
 * Reports screen measurements and derives grid item widths from the screen width. The two Activity
 * methods read the window's default display. The two width helpers read the Context's resource
 * metrics and split the full pixel width, less a margin on each side, among columns. All
 * arithmetic is integer, so remainders are dropped.
 */
package com.talbelio.itcher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /**
     * Plain mutable pixel width and height pair, filled by getDisplaySize from the display's
     * Point.
     */
    public static class Size {

        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    @SuppressWarnings("deprecation")
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        return metrics;
    }

    public static Size getDisplaySize(Activity activity) {
        android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return new Size(size.x,size.y);
    }

    /**
     * Example: a 1080 px wide screen, an m of 24 and 3 columns give (1080 - 48) / 3 = 344; zero
     * columns throws ArithmeticException.
     */
    public static int computeItemWidth(Context context, int numberOfColumns, int m) {
        Resources resources = context.getResources();
        DisplayMetrics outMetrics = resources.getDisplayMetrics();
        return ((outMetrics.widthPixels - m * 2) / numberOfColumns);
    }

    public static int computeCellWidth(Context context, int numberOfCells, int m1, int m) {
        Resources resources = context.getResources();
        DisplayMetrics outMetrics = resources.getDisplayMetrics();
        // Example: 1080 px, m 24, 3 cells and m1 10 give 344 - 10 = 334, which the next line
        // halves to 167.
        int cellWidth = (outMetrics.widthPixels - m * 2)/numberOfCells - m1;
        return cellWidth / 2;
    }
}
