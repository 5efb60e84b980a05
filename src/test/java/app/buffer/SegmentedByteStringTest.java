/*
 * Checks that a snapshot taken from a Buffer filled by two writes behaves exactly like a
 * ByteString over one flat array. It compares their bytes, single bytes, equality in both
 * directions, hash codes, a substring that crosses segment ends, range comparisons and a copy
 * written back into a new buffer. The constructor fills one shared buffer, and each test reads its
 * own snapshot of it, so no test changes the data another test sees.
 */
package app.buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Random;
import org.junit.Test;

public class SegmentedByteStringTest {
    /** Two writes of 10000 and 9000 bytes give segments ending at 8192, 16384 and 19000. */
    private final byte[] bytes = new byte[19000];
    private final Buffer buffer = new Buffer();

    public SegmentedByteStringTest() {
        // The fixed seed 7 gives the same bytes on every run, so a failing comparison repeats
        // exactly.
        new Random(7).nextBytes(bytes);
        buffer.write(Arrays.copyOfRange(bytes, 0, 10000));
        buffer.write(Arrays.copyOfRange(bytes, 10000, 19000));
    }

    @Test
    public void snapshotMatchesFlatByteString() {
        // 18000 stops inside the third segment (16384 to 19000), so the snapshot ends partway
        // through a segment rather than at a segment end.
        ByteString segmented = buffer.snapshot(18000);
        ByteString flat = new ByteString(Arrays.copyOf(bytes, 18000));
        assertArrayEquals(flat.toByteArray(), segmented.toByteArray());
        // Positions 8191 and 8192 are the last byte of the first segment and the first byte of the
        // second.
        assertEquals(bytes[8191], segmented.getByte(8191));
        assertEquals(bytes[8192], segmented.getByte(8192));
        assertEquals(flat, segmented);
        assertEquals(segmented, flat);
        assertEquals(flat.hashCode(), segmented.hashCode());
        // A 19000-byte snapshot starts with the same 18000 bytes but is longer, so it must not be
        // equal to flat.
        assertFalse(flat.equals(buffer.snapshot(19000)));
        // The range 8000 to 16500 starts in the first segment, covers the whole second one and
        // ends in the third.
        assertArrayEquals(Arrays.copyOfRange(bytes, 8000, 16500),
                segmented.substring(8000, 16500).toByteArray());
        assertEquals(flat.w(), segmented.w());

        // Writing the snapshot into an empty buffer and taking all 18000 bytes back out must give
        // a string equal to the flat one.
        Buffer copy = new Buffer();
        segmented.write(copy);
        assertEquals(flat, copy.snapshot(18000));
    }

    @Test
    public void segmentBoundaries() {
        ByteString segmented = buffer.snapshot(19000);
        ByteString flat = new ByteString(bytes);
        // These are the first byte, the bytes on both sides of each segment end, and the last
        // byte.
        for (int pos : new int[] {0, 8191, 8192, 16383, 16384, 18999}) {
            assertEquals("pos " + pos, bytes[pos], segmented.getByte(pos));
        }
        // 9000 bytes from offset 8000 reach 17000, crossing two segment ends; both the ByteString
        // and the byte[] forms are checked.
        assertTrue(segmented.rangeEquals(8000, flat, 8000, 9000));
        assertTrue(segmented.rangeEquals(8000, bytes, 8000, 9000));
        // Moving the other side's offset by one compares each byte with its neighbour, which the
        // random data makes differ.
        assertFalse(segmented.rangeEquals(8000, flat, 8001, 9000));
        assertFalse(segmented.rangeEquals(8000, bytes, 8001, 9000));
    }

    @Test
    public void outOfRange() {
        ByteString segmented = buffer.snapshot(19000);
        byte[] head = Arrays.copyOf(bytes, 500);
        byte[] longer = Arrays.copyOf(bytes, 20000);
        // 18000 + 1001 = 19001 is one past this string's 19000 bytes, while longer (20000 bytes)
        // has room: the overrun must give false, not an exception.
        assertFalse(segmented.rangeEquals(18000, longer, 18000, 1001));
        assertFalse(segmented.rangeEquals(18000, new ByteString(longer), 18000, 1001));
        assertFalse(segmented.rangeEquals(-1, bytes, 0, 1));
        // head holds 500 bytes, so a count of 501 overruns only the other side.
        assertFalse(segmented.rangeEquals(0, head, 0, 501));
        assertFalse(segmented.rangeEquals(0, new ByteString(head), 0, 501));
        try {
            // Reading at the length, 19000, must throw rather than return a byte.
            segmented.getByte(19000);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        try {
            // Asking for one byte more than the buffer holds must throw.
            buffer.snapshot(19001);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}
