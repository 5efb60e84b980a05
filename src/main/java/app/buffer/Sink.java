/*
 * Destination for bytes: write receives byteCount bytes from a source Buffer, and the sink can be
 * flushed, closed and timed out.
 */
package app.buffer;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface Sink extends Closeable, Flushable {
    @Override
    void close() throws IOException;

    @Override
    void flush() throws IOException;

    void write(Buffer source, long byteCount) throws IOException;

    Timeout timeout();
}
