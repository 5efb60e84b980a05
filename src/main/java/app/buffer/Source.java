/*
 * Readable byte source that reads into a sink Buffer given a byte count, returns a long, and is
 * closeable with a Timeout.
 */
package app.buffer;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {
    long read(Buffer sink, long byteCount) throws IOException;

    @Override
    void close() throws IOException;

    Timeout timeout();
}
