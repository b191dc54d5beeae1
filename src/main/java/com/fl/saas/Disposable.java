package com.fl.saas;

/** Marks the end of a controller's life; once disposed it stays disposed. */
final class Disposable {

    private boolean disposed;

    void dispose() {
        disposed = true;
    }
}
