package com.zj.lib.guidetips;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream for bitmap decoding whose skip() skips the full count asked for, reading a byte
 * where the wrapped stream skips none, until the end of the stream.
 */
public class BitmapInputStream extends FilterInputStream {

    public BitmapInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0L;
        while (skipped < n) {
            long step = in.skip(n - skipped);
            if (step == 0L) {
                if (read() < 0) {
                    break;
                }
                step = 1L;
            }
            skipped += step;
        }
        return skipped;
    }
}
