package com.fl.saas;

/** Thrown when a SeekableSource can't be measured, moved in or read. */
public class SourceException extends Exception {

    public SourceException(String message) {
        super(message);
    }
}
