/*
 * Wraps the target stream of each writeTo call in a counting filter, so the byte copy done by
 * InputStreamEntity reports progress. Each writeTo builds a new counter starting at zero.
 */
package com.quabetro.izdorov.utils;

import org.apache.http.entity.InputStreamEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A streamed request body that tells its listener how many bytes have gone out so far.
 */
public class CustomInputStreamEntity extends InputStreamEntity {

    /**
     * May be null; the counting stream checks before each report.
     */
    private final ProgressListener listener;

    public CustomInputStreamEntity(InputStream instream, long length, ProgressListener listener) {
        super(instream, length);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A new counter each call, so a repeated write starts again from zero.
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    public interface ProgressListener {
        /**
         * num is the total written so far, not the size of the last chunk.
         */
        void transferred(long num);
    }

    /**
     * Counts the bytes written through it and reports the running total after each write.
     */
    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;

        private long transferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * Overridden because FilterOutputStream's own array write sends bytes one by one through
         * write(int); here the chunk goes out in one call and len is counted once.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            // Example: chunks of 4096 and then 1000 bytes report 4096 and then 5096.
            transferred += len;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            if (listener != null) {
                listener.transferred(transferred);
            }
        }
    }
}
