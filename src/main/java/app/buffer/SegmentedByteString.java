/*
 * Immutable byte string that views the segment arrays of a Buffer without copying the bytes. The
 * constructor stores each segment's array and builds a directory. The first half of the directory
 * holds running end offsets, and the second half holds each segment's start position inside its
 * array. Lookups binary-search the running ends to find the segment that holds an offset, then
 * turn that offset into an array index. Operations that need one flat array first copy everything
 * into a plain ByteString: the delegating methods, toString, substring and serialization.
 */
package app.buffer;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
    /**
     * Array references taken from the buffer's segments, in order; an array may hold more bytes
     * than are used, and the directory says which ones count.
     */
    final transient byte[][] segments;
    /**
     * Holds two halves of segments.length entries each: [0, n) are running end offsets and [n, 2n)
     * are start positions within each array. The ends rise strictly because empty segments are
     * rejected, and the last one equals size(); for segments of 5, 3 and 4 readable bytes cut to
     * 10, the ends are 5, 8, 10.
     */
    final transient int[] directory;

    SegmentedByteString(Buffer buffer, int byteCount) {
        super(null);
        // byteCount is checked against buffer.size before any segment is walked.
        Util.checkOffsetAndCount(buffer.size, 0L, byteCount);
        Segment s = buffer.head;
        int covered = 0;
        int segmentCount = 0;
        // The first pass only counts how many segments from head are needed to cover byteCount, so
        // both arrays can be sized exactly; an empty segment is treated as a broken buffer.
        while (covered < byteCount) {
            int limit = s.limit;
            int pos = s.pos;
            if (limit == pos) {
                throw new AssertionError("s.limit == s.pos");
            }
            covered += limit - pos;
            segmentCount++;
            s = s.next;
        }
        this.segments = new byte[segmentCount][];
        this.directory = new int[segmentCount * 2];
        Segment segment = buffer.head;
        int index = 0;
        int total = 0;
        while (total < byteCount) {
            byte[][] segs = this.segments;
            segs[index] = segment.data;
            int limit = segment.limit;
            int pos = segment.pos;
            total += limit - pos;
            // Only the last segment can overshoot, and its end is clamped so that size() equals
            // byteCount; for example, a running total of 12 against a byteCount of 10 becomes 10.
            if (total > byteCount) {
                total = byteCount;
            }
            int[] dir = this.directory;
            dir[index] = total;
            dir[segs.length + index] = pos;
            // The arrays are referenced, not copied, so each source segment is flagged shared.
            segment.shared = true;
            index++;
            segment = segment.next;
        }
    }

    /**
     * Searches the running ends for pos + 1. An exact hit means pos is the last byte of that
     * segment, and a miss gives the insertion point, the first segment ending past pos. With ends
     * 5, 8, 10, pos 4 finds 5 at index 0, and pos 5 misses 6 and lands at index 1.
     */
    private int segmentIndex(int pos) {
        int binarySearch = Arrays.binarySearch(this.directory, 0, this.segments.length, pos + 1);
        return binarySearch < 0 ? ~binarySearch : binarySearch;
    }

    private ByteString toByteString() {
        return new ByteString(toByteArray());
    }

    /**
     * Java serialization hook: a flat ByteString is written in place of this object, which is why
     * the fields are transient.
     */
    private Object writeReplace() {
        return toByteString();
    }

    /**
     * This override and the other one-line overrides below copy the bytes into a plain ByteString
     * and delegate to it.
     */
    @Override
    public ByteString A() {
        return toByteString().A();
    }

    @Override
    public byte[] toByteArray() {
        int[] dir = this.directory;
        byte[][] segs = this.segments;
        // The output length is the last running end, which is size().
        byte[] out = new byte[dir[segs.length - 1]];
        int length = segs.length;
        int index = 0;
        int offset = 0;
        while (index < length) {
            int[] dir1 = this.directory;
            int pos = dir1[length + index];
            int limit = dir1[index];
            // Each segment contributes its running end minus the previous one; with ends 5, 8, 10,
            // this copies 5, 3 and then 2 bytes at output offsets 0, 5 and 8.
            System.arraycopy(this.segments[index], pos, out, offset, limit - offset);
            index++;
            offset = limit;
        }
        return out;
    }

    @Override
    public String C() {
        return toByteString().C();
    }

    @Override
    void write(Buffer buffer) {
        int length = this.segments.length;
        int index = 0;
        int offset = 0;
        while (index < length) {
            int[] dir = this.directory;
            int pos = dir[length + index];
            int limit = dir[index];
            // Appends new Segment objects over the same arrays instead of copying bytes; each one
            // covers pos up to pos plus that segment's share of the length.
            Segment segment = new Segment(this.segments[index], pos, pos + limit - offset, true, false);
            Segment head = buffer.head;
            // An empty buffer gets the new segment as a one-element circular list; otherwise it is
            // pushed onto the tail, head.prev.
            if (head == null) {
                segment.prev = segment;
                segment.next = segment;
                buffer.head = segment;
            } else {
                head.prev.push(segment);
            }
            index++;
            offset = limit;
        }
        // offset ends at the last running end, so the buffer grows by exactly size() bytes.
        buffer.size += (long) offset;
    }

    @Override
    public String a() {
        return toByteString().a();
    }

    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if (other == this) {
            return true;
        }
        if (other instanceof ByteString) {
            ByteString byteString = (ByteString) other;
            // Equal size and equal bytes decide equality, whether the other string is flat or
            // segmented.
            if (byteString.size() == size() && rangeEquals(0, byteString, 0, size())) {
                return result;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Zero marks a hash that has not been computed, so a string whose hash really is zero
        // recomputes it on every call.
        int cached = this.hashCode;
        if (cached != 0) {
            return cached;
        }
        int length = this.segments.length;
        int index = 0;
        int offset = 0;
        // Uses the same formula as Arrays.hashCode over the flattened bytes: start at 1, then
        // multiply by 31 and add each signed byte. It walks segment by segment without building
        // the array.
        int h = 1;
        while (index < length) {
            byte[] data = this.segments[index];
            int[] dir = this.directory;
            int pos = dir[length + index];
            int limit = dir[index];
            int end = limit - offset + pos;
            for (; pos < end; pos++) {
                h = h * 31 + data[pos];
            }
            index++;
            offset = limit;
        }
        this.hashCode = h;
        return h;
    }

    @Override
    public byte getByte(int pos) {
        // pos must lie in [0, size()).
        Util.checkOffsetAndCount(this.directory[this.segments.length - 1], pos, 1L);
        int s = segmentIndex(pos);
        // The array index is pos minus the segment's starting offset plus its start position. With
        // ends 5, 8, 10 and a start of 0 for segment 1, pos 6 reads index 1 of that array.
        int segmentOffset = s == 0 ? 0 : this.directory[s - 1];
        int[] dir = this.directory;
        byte[][] segs = this.segments;
        int segPos = dir[segs.length + s];
        return segs[s][pos - segmentOffset + segPos];
    }

    @Override
    public String p() {
        return toByteString().p();
    }

    @Override
    public ByteString q() {
        return toByteString().q();
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Only this side's range is checked here, and other's bounds are left to its byte[]
        // overload; a byteCount of zero skips the loop and returns true.
        if (offset >= 0 && offset <= size() - byteCount) {
            int s = segmentIndex(offset);
            while (byteCount > 0) {
                int segmentOffset;
                if (s == 0) {
                    segmentOffset = 0;
                } else {
                    segmentOffset = this.directory[s - 1];
                }
                // The bytes left in segment s from offset reduce to directory[s] - offset, capped
                // by what remains to compare.
                int min = Math.min(byteCount, this.directory[s] - segmentOffset + segmentOffset - offset);
                int[] dir = this.directory;
                byte[][] segs = this.segments;
                int segPos = offset - segmentOffset + dir[segs.length + s];
                // Each chunk goes to the other string's array overload, so the chunks map onto it
                // contiguously from otherOffset.
                if (!other.rangeEquals(otherOffset, segs[s], segPos, min)) {
                    return false;
                }
                offset += min;
                otherOffset += min;
                byteCount -= min;
                // After the first chunk, each chunk starts at the beginning of the next segment.
                s++;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Checks both ranges, then walks the chunks as the overload above does.
        if (offset >= 0 && offset <= size() - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount) {
            int s = segmentIndex(offset);
            while (byteCount > 0) {
                int segmentOffset;
                if (s == 0) {
                    segmentOffset = 0;
                } else {
                    segmentOffset = this.directory[s - 1];
                }
                int min = Math.min(byteCount, this.directory[s] - segmentOffset + segmentOffset - offset);
                int[] dir = this.directory;
                byte[][] segs = this.segments;
                int segPos = offset - segmentOffset + dir[segs.length + s];
                if (!Util.arrayRangeEquals(segs[s], segPos, other, otherOffset, min)) {
                    return false;
                }
                offset += min;
                otherOffset += min;
                byteCount -= min;
                s++;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return toByteString().toString();
    }

    @Override
    public ByteString v() {
        return toByteString().v();
    }

    @Override
    public ByteString w() {
        return toByteString().w();
    }

    @Override
    public int size() {
        return this.directory[this.segments.length - 1];
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return toByteString().substring(beginIndex, endIndex);
    }
}
