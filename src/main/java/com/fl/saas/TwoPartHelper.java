package com.fl.saas;

/**
 * Owns the second part of a two-part expand, which the host's EnvConfig serves. The bridge only
 * asks whether that part is showing and dismisses it; while nothing has shown it, dismissing does
 * nothing.
 */
final class TwoPartHelper {

    interface DismissCallback {
        void onDismiss();
    }

    private DismissCallback dismissCallback;
    private boolean showing;

    TwoPartHelper(EnvConfig envConfig, MraidEnv mraidEnv, PlacementTypeProvider placementTypeProvider) {
    }

    void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /** The expanded part reports to the same listener as the bridge once it shows. */
    void setListener(MraidListener listener) {
    }

    boolean isShowing() {
        return showing;
    }

    void dismiss() {
        dismiss(true);
    }

    /** Hides the expanded part; the callback hears of it only when notify is set. */
    void dismiss(boolean notify) {
        if (!showing) return;
        showing = false;
        if (notify && dismissCallback != null) dismissCallback.onDismiss();
    }
}
