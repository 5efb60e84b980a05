package app.buffer;

/**
 * A slice of a byte array, linked into a Buffer's circular list of segments. Readable bytes are
 * data[pos..limit).
 */
final class Segment {
    /** Capacity of a newly allocated segment's array. */
    static final int SIZE = 8192;

    final byte[] data;
    int pos;
    int limit;
    /** True when another segment or a byte string also references data. */
    boolean shared;
    /** True when this segment allocated data and may write past limit. */
    boolean owner;
    Segment next;
    Segment prev;

    Segment() {
        this(new byte[SIZE], 0, 0, false, true);
    }

    Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }

    /**
     * Links segment into the list right after this one and returns it.
     */
    Segment push(Segment segment) {
        segment.prev = this;
        segment.next = this.next;
        this.next.prev = segment;
        this.next = segment;
        return segment;
    }
}
