package app.buffer;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * An immutable sequence of bytes held in one array. Subclasses may hold the bytes elsewhere and
 * pass null.
 */
public class ByteString implements Serializable {
    final byte[] data;
    /** Cached hash; 0 means not computed yet. */
    transient int hashCode;

    public ByteString(byte[] data) {
        this.data = data;
    }

    public int size() {
        return data.length;
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    /** A copy of the bytes. */
    public byte[] toByteArray() {
        return data.clone();
    }

    /**
     * Compares bytes of this from offset with other from otherOffset; false when out of range.
     */
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        return other.rangeEquals(otherOffset, data, offset, byteCount);
    }

    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        return offset >= 0 && byteCount >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    public ByteString substring(int beginIndex, int endIndex) {
        Util.checkOffsetAndCount(data.length, beginIndex, endIndex - beginIndex);
        return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    /** Appends these bytes to buffer. */
    void write(Buffer buffer) {
        buffer.write(data);
    }

    /** The bytes decoded as UTF-8. */
    public String a() {
        return new String(data, StandardCharsets.UTF_8);
    }

    /** Lower-case hex. */
    public String p() {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    /** Base64. */
    public String C() {
        return Base64.getEncoder().encodeToString(data);
    }

    /** MD5 digest. */
    public ByteString q() {
        return digest("MD5");
    }

    /** SHA-1 digest. */
    public ByteString v() {
        return digest("SHA-1");
    }

    /** SHA-256 digest. */
    public ByteString w() {
        return digest("SHA-256");
    }

    private ByteString digest(String algorithm) {
        try {
            return new ByteString(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    /** A copy with ASCII A-Z lower-cased. */
    public ByteString A() {
        byte[] lower = data.clone();
        for (int i = 0; i < lower.length; i++) {
            if (lower[i] >= 'A' && lower[i] <= 'Z') {
                lower[i] += 'a' - 'A';
            }
        }
        return new ByteString(lower);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        return other instanceof ByteString && ((ByteString) other).size() == data.length
                && ((ByteString) other).rangeEquals(0, data, 0, data.length);
    }

    /** Running h * 31 + byte from 1, the same as SegmentedByteString computes. */
    @Override
    public int hashCode() {
        int h = hashCode;
        if (h == 0) {
            h = 1;
            for (byte b : data) {
                h = h * 31 + b;
            }
            hashCode = h;
        }
        return h;
    }

    @Override
    public String toString() {
        return "[size=" + size() + " hex=" + (size() <= 32 ? p() : substring(0, 32).p() + "...") + "]";
    }
}
