package com.allerio.android.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * An InputStream that recognises a Unicode byte order mark (BOM) at the start of the stream.
 * The mark stays in the stream until {@link #skipBOM()} is called.
 */
public class UnicodeBOMInputStream extends InputStream {

    /**
     * The byte order marks that can be recognised.
     */
    public enum BOM {
        NONE(new byte[] {}),
        UTF_32_LE(new byte[] { (byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00 }),
        UTF_32_BE(new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFF }),
        UTF_8(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }),
        UTF_16_LE(new byte[] { (byte) 0xFF, (byte) 0xFE }),
        UTF_16_BE(new byte[] { (byte) 0xFE, (byte) 0xFF });

        private final byte[] bytes;

        BOM(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] getBytes() {
            return bytes.clone();
        }
    }

    private final PushbackInputStream in;
    private final BOM bom;
    private boolean skipped = false;

    public UnicodeBOMInputStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            throw new NullPointerException("invalid input stream: null is not allowed");
        }
        in = new PushbackInputStream(inputStream, 4);
        byte[] head = new byte[4];
        int read = 0;
        int count;
        while (read < head.length && (count = in.read(head, read, head.length - read)) != -1) {
            read += count;
        }
        BOM found = BOM.NONE;
        // The longer marks come first in the enum, so UTF-32 LE wins over UTF-16 LE.
        for (BOM candidate : BOM.values()) {
            if (candidate != BOM.NONE && startsWith(head, read, candidate.bytes)) {
                found = candidate;
                break;
            }
        }
        bom = found;
        if (read > 0) {
            in.unread(head, 0, read);
        }
    }

    private static boolean startsWith(byte[] head, int length, byte[] prefix) {
        if (length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (head[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the byte order mark found at the start of the stream, or BOM.NONE
     */
    public BOM getBOM() {
        return bom;
    }

    /**
     * Skips the byte order mark, if any and not yet skipped.
     */
    public synchronized UnicodeBOMInputStream skipBOM() throws IOException {
        if (!skipped) {
            long toSkip = bom.bytes.length;
            while (toSkip > 0) {
                long n = in.skip(toSkip);
                if (n <= 0) {
                    break;
                }
                toSkip -= n;
            }
            skipped = true;
        }
        return this;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
