package app.buffer;

/**
 * Bytes held in a circular doubly linked list of segments; head is the first readable one.
 */
public final class Buffer {
    Segment head;
    long size;

    /**
     * Appends source, filling the tail's free space first and then new segments.
     */
    public Buffer write(byte[] source) {
        int offset = 0;
        while (offset < source.length) {
            Segment tail = writableTail();
            int count = Math.min(source.length - offset, Segment.SIZE - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, count);
            tail.limit += count;
            offset += count;
        }
        size += source.length;
        return this;
    }

    /**
     * Returns the tail if it owns its array and has room, else links a new empty segment.
     */
    private Segment writableTail() {
        if (head == null) {
            head = new Segment();
            head.next = head;
            head.prev = head;
            return head;
        }
        Segment tail = head.prev;
        if (!tail.owner || tail.limit == Segment.SIZE) {
            tail = tail.push(new Segment());
        }
        return tail;
    }

    /**
     * A byte string of the first byteCount bytes that shares the segments' arrays.
     */
    public ByteString snapshot(int byteCount) {
        return new SegmentedByteString(this, byteCount);
    }
}
