/*
 * Random-access byte input: length query, repositioning, reads into a buffer, release.
 */
package com.fl.saas;

public interface SeekableSource {
    long length() throws SourceException;
    void seek(long pos) throws SourceException;
    int read(byte[] dst) throws SourceException;
    void close();
}
