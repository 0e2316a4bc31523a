/*
 * Wraps a stream and stops reading after a set number of bytes, returning -1 once the count is
 * used up.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取限制流
 *
 */
class LimitedInputStream extends InputStream {

    final InputStream wrapped;
    int remaining;

    LimitedInputStream(InputStream wrapped, int max) {
        this.wrapped = wrapped;
        this.remaining = max;
    }

    public int available() throws IOException {
        return wrapped.available();
    }

    public int read() throws IOException {
        if (remaining <= 0)
            return -1;
        int val = wrapped.read();
        remaining--;
        return val;
    }

    public int read(byte[] b, int offset, int len) throws IOException {
        if (remaining <= 0)
            return -1;
        // The request is clamped to the bytes left, so with 10 left and len 64 at most 10 are
        // read.
        int num = wrapped.read(b, offset, Math.min(remaining, len));
        remaining -= num;
        return num;
    }

    public void close() {
        // Closing always throws, so the wrapped stream cannot be closed through this wrapper.
        throw new RuntimeException("can't close thos");
    }
}
