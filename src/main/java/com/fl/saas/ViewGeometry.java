/*
 * Converts view and screen measurements from physical pixels to density-independent pixels for
 * MRAID reports. viewRect takes a view's on-screen position and laid-out size, screenRect takes
 * the display's full size from the origin, and both pass through toDp.
 */
package com.fl.saas;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/** Measures views and the screen in density-independent pixels. */
final class ViewGeometry {

    private ViewGeometry() {
    }

    /** The view's position on screen and its size. */
    static ViewRect viewRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float density = view.getResources().getDisplayMetrics().density;
        return toDp(location[0], location[1], view.getWidth(), view.getHeight(), density);
    }

    static ViewRect screenRect(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return toDp(0, 0, metrics.widthPixels, metrics.heightPixels, metrics.density);
    }

    /**
     * Each value is divided by the density and rounded to the nearest whole number: at density
     * 2.0, 301 px gives 150.5, which rounds to 151.
     */
    static ViewRect toDp(int x, int y, int width, int height, float density) {
        return new ViewRect(Math.round(x / density), Math.round(y / density),
                Math.round(width / density), Math.round(height / density));
    }
}
