/*
 * Reports how much of a view is visible, recomputing on every global layout and scroll change once
 * started, and on demand through refresh. The started flag makes start and stop idempotent. The
 * active flag lets a paused host mute reports without unregistering. Both flags must allow it for
 * refresh to report anything.
 */
package com.fl.saas;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports how much of a view is visible on screen: the visible percentage of its area and the
 * visible rect, on layout and scroll changes and on refresh().
 */
final class ExposureTracker {

    interface ExposureListener {
        void onExposureChanged(float exposure, ViewRect geometry);
    }

    private final View view;
    private final ExposureListener listener;
    private boolean started;
    private boolean active = true;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    refresh();
                }
            };

    private final ViewTreeObserver.OnScrollChangedListener scrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                public void onScrollChanged() {
                    refresh();
                }
            };

    ExposureTracker(View view, ExposureListener listener) {
        this.view = view;
        this.listener = listener;
    }

    void start() {
        if (started) return;
        started = true;
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(layoutListener);
        observer.addOnScrollChangedListener(scrollListener);
        // Reports once right away, so the listener has a value without waiting for the next layout
        // or scroll.
        refresh();
    }

    void stop() {
        if (!started) return;
        started = false;
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(layoutListener);
        observer.removeOnScrollChangedListener(scrollListener);
    }

    /** While inactive (the host is paused) nothing is reported; becoming active reports again. */
    void setActive(boolean active) {
        this.active = active;
        if (active) refresh();
    }

    void refresh() {
        if (!started || !active) return;
        Rect visible = new Rect();
        int area = view.getWidth() * view.getHeight();
        // A zero-sized, hidden or fully clipped view reports 0 with no geometry rather than a
        // rect.
        if (area <= 0 || !view.isShown() || !view.getGlobalVisibleRect(visible)) {
            listener.onExposureChanged(0f, null);
            return;
        }
        // 100f comes first so the arithmetic is done in float. For example, a 200×100 view with a
        // visible 200×50 rect gives 100 × 200 × 50 / 20000 = 50.
        float exposure = 100f * visible.width() * visible.height() / area;
        // The visible rect is in pixels; the display density is passed along with it to
        // ViewGeometry.toDp.
        float density = view.getResources().getDisplayMetrics().density;
        listener.onExposureChanged(exposure, ViewGeometry.toDp(visible.left, visible.top,
                visible.width(), visible.height(), density));
    }
}
